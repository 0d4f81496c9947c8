/*
 * Row callbacks from UnconfirmedOrderAdapter: a check-box change and a row tap.
 */
package com.selrivio.seller.func.order.unconfirmed;

import com.selrivio.seller.entity.OrderEntity;

public interface UnconfirmedOrderListener {

    void onOrderChecked(OrderEntity order, boolean check);

    void onOrderClicked(OrderEntity order);
}
