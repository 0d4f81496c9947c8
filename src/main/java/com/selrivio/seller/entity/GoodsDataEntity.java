/*
 * Plain holder of a product's chickNum, price and sales, with its image, norm, category and brand
 * names.
 */
package com.selrivio.seller.entity;

public class GoodsDataEntity {
    public int chickNum;
    public double price;
    public String name1;
    public int sales;
    public String image;
    public String normName;
    public String cateName;
    public String brandName;
}
