/*
 * Store address request body: street address, area, city and town strings, plus latitude and
 * longitude as doubles that default to 0.0.
 */
package com.selrivio.seller.entity.post;

public class PostSellerAddress {

    /**
     * 店铺地址
     */
    public String companyAdd;

    /**
     * 区域
     */
    public String companyArea;

    /**
     * 市
     */
    public String companyCity;

    /**
     * 街道/乡村
     */
    public String companyTown;
    /**
     * 经纬度
     */
    public double latitude;

    public double longitude;
}
