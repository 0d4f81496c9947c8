/*
 * Holds traffic totals: pv counts all visits, uv counts distinct customers.
 */
package com.selrivio.seller.entity;

public class StatisticFlowEntity {

    /*总访问量*/
    public int pv;

    /*总客户数*/
    public int uv;
}
