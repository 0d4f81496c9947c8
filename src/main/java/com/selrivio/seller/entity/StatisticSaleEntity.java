/*
 * Holds sales totals: the completed transaction amount and the number of completed orders.
 */
package com.selrivio.seller.entity;

public class StatisticSaleEntity {

    /*成交金额*/
    public double money;

    /*成交订单数*/
    public int orderCount;
}
