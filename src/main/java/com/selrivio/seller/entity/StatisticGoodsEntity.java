/*
 * Holds one product's sales summary: its name, main image, total sales amount as a double and
 * number of units sold.
 */
package com.selrivio.seller.entity;

public class StatisticGoodsEntity {

    /*商品名*/
    public String name;

    /*商品图片*/
    public String masterImg;

    /*销售总额*/
    public double moneyAmount;

    /*销售数*/
    public int number;

    /**
     * The output starts with a newline, so when a list of these is printed, each entry begins on
     * its own line.
     */
    @Override
    public String toString() {
        return "\nStatisticGoodsEntity{" +
                "name='" + name + '\'' +
                ", masterImg='" + masterImg + '\'' +
                ", moneyAmount=" + moneyAmount +
                ", number=" + number +
                '}';
    }
}
