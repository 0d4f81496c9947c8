/*
 * Declares the calls between a paged order-list screen and its presenter: the view shows the list,
 * marks its end, toggles the empty placeholder and ends refresh or load-more.
 */
package com.selrivio.seller.func.order.finished;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.base.OnItemClickedListener;
import com.selrivio.seller.entity.OrderEntity;

import java.util.List;

public interface FinishedContract {

    interface View extends BaseView<Presenter> {

        void showNoMoreData();

        void showOrders(List<OrderEntity> orders, OnItemClickedListener<OrderEntity> listener);

        void setEmptyVisible(boolean visible);

        void finishRefresh();

        void setRefreshing(boolean refreshing);

        void refreshAdapter();
    }

    /**
     * Adds no methods, so FinishedFragment casts to FinishedPresenterImpl to reach refresh and
     * loadMore.
     */
    interface Presenter extends BasePresenter {

    }
}
