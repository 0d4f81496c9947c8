/*
 * Pairs a double sum with a list of OrderEntity; toString prints the list under the label
 * orderList.
 */
package com.selrivio.seller.entity;

import java.util.List;

public class OrderStatisticEntity {
    public double sum;
    public List<OrderEntity> list;

    @Override
    public String toString() {
        return "OrderStatisticEntity{" +
                "sum=" + sum +
                ", orderList=" + list +
                '}';
    }
}
