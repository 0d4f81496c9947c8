/*
 * Pairs the order detail screen with its presenter. The view side receives the loaded detail, a
 * label for the submit button and the spinner state; the presenter side loads an order from the
 * launching intent and confirms receipt.
 */
package com.selrivio.seller.func.order.orderdetail;

import android.content.Intent;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.entity.OrderDetailEntity;

public interface OrderDetailContract
{
    interface OrderDetailView extends BaseView<OrderDetailPresenter>
    {
        void showOrderDetail(OrderDetailEntity orderDetail);

        void showSubmitButton(String submitButtonLabel);

        void setRefreshing(boolean setting);

    }


    interface OrderDetailPresenter extends BasePresenter
    {
        void confirmReceipt();

        /**
         * Receives the intent that started the screen; the order list starts it with the order id
         * under the extra key:order:id.
         */
        void loadOrder(Intent intent);
    }


}
