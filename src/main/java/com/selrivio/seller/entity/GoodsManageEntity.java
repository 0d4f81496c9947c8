/*
 * Serializable holder of a product for management screens: price, stock, images, state, brand,
 * category, codes, times and a checked flag. toString starts with a newline and leaves out
 * updateTime, upTime, sku, isChecked and promotionSales.
 */
package com.selrivio.seller.entity;

import java.io.Serializable;

public class GoodsManageEntity implements Serializable {
    public int id;
    public String name;
    public double price;
    public int stock;
    public String masterImg;
    public int state;
    public String normName;
    public String productCode;
    public long updateTime;
    public long upTime;
    public String brandName;
    public int productBrandId;
    /**
     * sellerId and templateStatus are Integer, unlike the int fields, so they can be null and
     * toString then prints null.
     */
    public Integer sellerId;
    /**
     * Starts as an empty string rather than null, so callers can read it without a null check.
     */
    public String errMsg = "";
    public double marketPrice;
    public String packing;
    public int productCateId;
    public int isTop;
    public Integer templateStatus;
    public String sku;
    /**
     * Not set by any code here; it starts false.
     */
    public boolean isChecked;
    public int promotionSales;

    @Override
    public String toString() {
        return "\nGoodsManageEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", stock=" + stock +
                ", masterImg='" + masterImg + '\'' +
                ", state=" + state +
                ", normName='" + normName + '\'' +
                ", productCode='" + productCode + '\'' +
                ", brandName='" + brandName + '\'' +
                ", productBrandId=" + productBrandId +
                ", sellerId=" + sellerId +
                ", errMsg='" + errMsg + '\'' +
                ", marketPrice=" + marketPrice +
                ", packing='" + packing + '\'' +
                ", productCateId=" + productCateId +
                ", isTop=" + isTop +
                ", templateStatus=" + templateStatus +
                '}';
    }
}
