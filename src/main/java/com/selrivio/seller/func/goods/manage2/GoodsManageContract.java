/*
 * The contract between the product management screen and its presenter. The view gets the category
 * and product lists with the listener for their rows, and exposes the empty hint, refresh spinner,
 * progress bar and scroll controls so the presenter can drive them.
 */
package com.selrivio.seller.func.goods.manage2;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.entity.CateEntity;
import com.selrivio.seller.entity.GoodsManageEntity;

import java.util.List;

/**
 * 商品管理页面契约类
 */
public interface GoodsManageContract {

    /**
     * The fragment implements this, and showGoodsList also hands the wrapped adapter back to its
     * presenter.
     */
    interface View extends BaseView<Presenter> {

        /**
         * 显示分类列表
         */
        void showCateList(List<CateEntity> list, GoodsActionListener listener);

        /**
         * 显示商品列表
         */
        void showGoodsList(List<GoodsManageEntity> list, GoodsActionListener listener);

        /**
         * 是否显示空列表提示
         */
        void setEmptyVisible(boolean visible);

        /**
         * 分类列表有刷新
         */
        void notifyCateListChanged();

        /**
         * 刷新布局
         */
        void setRefreshing(boolean visible);

        /**
         * 滚动商品列表到顶部
         */
        void scrollGoodsToTop();

        /**
         * 滚动分类列表到指定索引
         */
        void scrollToPosition(int position);

        /**
         * 是否显示进度条
         */
        void setLoadingVisible(boolean visible);
    }

    /**
     * Adds nothing to BasePresenter. The fragment casts to GoodsListPresenter to reach refresh,
     * loadMore and the other calls it needs.
     */
    interface Presenter extends BasePresenter {

    }

}
