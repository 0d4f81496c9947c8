/*
 * Promotion type plus nested content; boxed price and count can hold null, unlike primitive
 * goodsType.
 */
package com.selrivio.seller.func.prommanage.add.jsonhelper;

import android.support.annotation.Keep;

@Keep
public class SendBean {

    public SendContent content;
    public int type;

    public static class SendContent {

        public Double price;
        public Integer count;
        public String goodsName;
        public int goodsType;
    }
}
