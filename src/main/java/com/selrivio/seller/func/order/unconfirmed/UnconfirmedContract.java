/*
 * Declares the calls for a selectable order list: the view shows pages, the empty state, refresh
 * progress and a select-all box, while the presenter confirms selected orders, selects all,
 * reloads and loads the next page.
 */
package com.selrivio.seller.func.order.unconfirmed;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.entity.OrderEntity;

import java.util.List;

public interface UnconfirmedContract {

    interface View extends BaseView<Presenter> {

        void showNoMoreData();

        void showOrders(List<OrderEntity> orders, UnconfirmedOrderListener listener);

        void setEmptyVisible(boolean visible);

        void finishRefresh();

        /**
         * Only mirrors the presenter's computed state on the box.
         */
        void setSelectAllChecked(boolean check);

        void refreshAdapter();

        void setRefreshing(boolean refreshing);

        /**
         * Lets load-more fire again after a reload, even where the last page had been reached.
         */
        void resetLoadState();
    }

    interface Presenter extends BasePresenter {
        void confirmOrders();

        void selectAll(boolean check);

        void refresh();

        void loadMore();
    }
}
