/*
 * Pairs the order-list screen with its presenter. The presenter loads pages and tracks selection,
 * then pushes results back through the view callbacks below.
 */
package com.selrivio.seller.func.order.list.mvp;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.func.order.unconfirmed.UnconfirmedOrderListener;

import java.util.List;

public interface OrderListContract {

    interface OrderListView extends BaseView<OrderListPresenter> {

        /**
         * Receives the list to display, together with the listener that row check and tap events
         * go to.
         */
        void showOrders(List<OrderEntity> orders, UnconfirmedOrderListener listener);

        void showNoMoreData();

        void onDataLoaded();

        void notifyDataChanged();

        /**
         * True replaces the list's bottom bar with the empty prompt.
         */
        void showEmptyView(boolean show);

        void setSelectAll(boolean checked);

        void setRefreshing(boolean refresh);

        /**
         * Lets load-more fire again after a refresh, even where the last page had been reached.
         */
        void resetLoadState();
    }

    interface OrderListPresenter extends BasePresenter {

        void loadMore();

        void refresh();

        /**
         * 选中所有订单
         */
        void selectAll(boolean select);

        /**
         * 确认选中的订单
         */
        void confirmOrders();
    }
}
