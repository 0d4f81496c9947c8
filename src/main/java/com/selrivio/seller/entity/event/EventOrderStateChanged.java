/*
 * Event carrying one int order state, set once through the constructor.
 */
package com.selrivio.seller.entity.event;

public class EventOrderStateChanged {

    public int orderState;

    public EventOrderStateChanged(int orderState) {
        this.orderState = orderState;
    }
}
