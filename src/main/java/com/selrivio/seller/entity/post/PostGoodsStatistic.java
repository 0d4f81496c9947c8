/*
 * Holds a sales total together with per-product StatisticGoodsEntity entries.
 */
package com.selrivio.seller.entity.post;

import com.selrivio.seller.entity.StatisticGoodsEntity;

import java.util.List;

public class PostGoodsStatistic {

    /*商品销量总和*/
    public double sum;

    /*商品集合*/
    public List<StatisticGoodsEntity> list;

    /**
     * Each list entry's own toString starts with a newline, so entries print one per line.
     */
    @Override
    public String toString() {
        return "GoodsStatisticEntity{" +
                "sum=" + sum +
                ", list=" + list +
                '}';
    }
}
