/*
 * Defines the two sides of the order list screen. The presenter pages orders, tracks selection and
 * confirms receipt. The view shows the list, its paging and empty states and the select-all box.
 * The view gets the orders and a listener for row checks and clicks in one call, and is then told
 * to update or redraw the list as pages arrive.
 */
package com.selrivio.seller.func.order.orderlist;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.func.order.unconfirmed.UnconfirmedOrderListener;

import java.util.List;

public interface OrderListContract
{
    interface OrderListView extends BaseView<OrderListPresenter>
    {
        void showOrders(List<OrderEntity> orders, UnconfirmedOrderListener orderListener);

        void showNoMoreData();

        void updateList();

        void refreshList();

        void setRefreshing(boolean setting);

        void showEmptyView(boolean isShow);

        /**
         * Only sets the state of the select-all box; no order's checked flag changes through this
         * call.
         */
        void setAllChecked(boolean isChecked);

        /**
         * Lets load-more fire again after a reload, even where the last page had been reached.
         */
        void resetLoadState();
    }


    interface OrderListPresenter extends BasePresenter
    {
        void confirmReceipt();

        void checkAll(boolean isChecked);

        void loadMore();

        void refresh();
    }


}
