/*
 * Declares the contract between the goods search screen and its presenter: the view shows loading,
 * the result list together with the listener for row actions, an empty state and a loading flag,
 * while the presenter adds nothing beyond BasePresenter.
 */
package com.selrivio.seller.func.goods.searchresulet;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.func.goods.manage2.GoodsActionListener;

import java.util.List;

public interface GoodsSearchContract {
    interface GoodsSearchView extends BaseView<GoodsSearchPresenter>{
        void showLoading();
        void showGoods(List<GoodsManageEntity> goodsList, GoodsActionListener listener);
        void showEmpty(boolean show);
        void setLoading(boolean isShow);
    }

    interface GoodsSearchPresenter extends BasePresenter{

    }
}
