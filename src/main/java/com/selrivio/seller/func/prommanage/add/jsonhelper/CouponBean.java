/*
 * JSON data holder for a coupon promotion: receive flag, count, and nested threshold and amount.
 */
package com.selrivio.seller.func.prommanage.add.jsonhelper;

import android.support.annotation.Keep;

@Keep
public class CouponBean {

    public int canReceive;
    public CouponContent content;
    public int count;

    public static class CouponContent {

        public double threshold;
        public double amount;
    }
}
