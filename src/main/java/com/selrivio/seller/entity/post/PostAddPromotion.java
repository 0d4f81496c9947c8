/*
 * Request body for creating a promotion: one PromotionBean with its type, time window and
 * settings, plus a list of product entries. Each product entry holds its rules as a JSON array
 * encoded inside a string rather than as nested objects, so that array must be serialized to text
 * before it is put in productContent.
 */
package com.selrivio.seller.entity.post;

import java.util.List;

public class PostAddPromotion {

    /**
     * promotionProducts : [{"productContent":"[{\"id\":1,\"reductionMoney\":10,\"reductionNumber\":1,\"fullNumberPrice\":1,\"fullNumber\":1},{\"id\":2,\"reductionMoney\":10,\"reductionNumber\":1,\"fullNumberPrice\":2,\"fullNumber\":2}]","productRange":1}]
     * promotion : {"type":1,"startTime":1507473005042,"endTime":1507473005042,"alarmValue":1,"content":"微店|11100|0|0|0|-2|-2","name":"促销","description":"描述","parentId":null}
     */

    public PromotionBean promotion;

    public List<PromotionProductsBean> promotionProducts;


    public static class PromotionBean {
        /**
         * type : 1
         * startTime : 1507473005042
         * endTime : 1507473005042
         * alarmValue : 1
         * content : 微店|11100|0|0|0|-2|-2
         * name : 促销
         * description : 描述
         * parentId : null
         */

        public int type;
        /**
         * Start and end are long timestamps; the sample uses the same 13-digit value for both.
         */
        public long startTime;
        public long endTime;
        public int alarmValue;
        public String content;
        public String name;
        public String description;
        /**
         * Boxed Integer so that it can be null, as in the sample.
         */
        public Integer parentId;
    }

    public static class PromotionProductsBean {
        /**
         * productContent : [{"id":1,"reductionMoney":10,"reductionNumber":1,"fullNumberPrice":1,"fullNumber":1},{"id":2,"reductionMoney":10,"reductionNumber":1,"fullNumberPrice":2,"fullNumber":2}]
         * productRange : 1
         */

        public String productContent;
        public int productRange;
    }
}
