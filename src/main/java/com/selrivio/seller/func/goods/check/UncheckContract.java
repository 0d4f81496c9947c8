/*
 * Pairs the goods list screen with its presenter: the view shows or hides its empty state and
 * refresh spinner, and receives the list, listener and mode it needs to build its rows.
 */
package com.selrivio.seller.func.goods.check;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.entity.GoodsManageEntity;

import java.util.List;

public interface UncheckContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {
        void showEmpty(boolean on);

        void showRefreshing(boolean on);

        void showList(List<GoodsManageEntity> data, CheckGoodsListener listener, int mode);
    }
}
