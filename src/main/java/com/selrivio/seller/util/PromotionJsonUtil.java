/*
 * Each rule method parses the content JSON with Gson into its bean and formats the bean as Chinese
 * rule text.
 */
package com.selrivio.seller.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivio.seller.func.prommanage.add.jsonhelper.CouponBean;
import com.selrivio.seller.func.prommanage.add.jsonhelper.DiscountBean;
import com.selrivio.seller.func.prommanage.add.jsonhelper.NewConsumerBean;
import com.selrivio.seller.func.prommanage.add.jsonhelper.ReduceBean;
import com.selrivio.seller.func.prommanage.add.jsonhelper.SendBean;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.List;

/**
 * Turns a promotion's content JSON into the rule text shown to the seller; bad or missing content
 * gives "".
 */
public class PromotionJsonUtil {

    /**
     * Any Gson runtime failure, such as malformed JSON, becomes null. Gson itself returns null for
     * a null string.
     */
    private static <T> T parse(String content, Type type) {
        try {
            return new Gson().fromJson(content, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 0.8 reads "8折".
     */
    public static String getDiscountRule(String content) {
        DiscountBean bean = parse(content, DiscountBean.class);
        // movePointRight(1) turns the fraction into tenths and stripTrailingZeros drops the
        // leftover scale, so 0.85 gives 8.5折 and 0.80 gives 8折 rather than 8.0折.
        return bean == null ? "" : BigDecimal.valueOf(bean.discount).movePointRight(1).stripTrailingZeros().toPlainString() + "折";
    }

    /**
     * type 2 counts goods, type 1 counts money; goodsType holds the number of gifts.
     */
    public static String getSendRule(String content) {
        SendBean bean = parse(content, SendBean.class);
        if (bean == null || bean.content == null) return "";
        // With type 2, count 3 and goodsType 1 this gives 满3件送1件. Any other type uses price
        // instead, so price 50 gives 满50元送1件.
        String full = bean.type == 2 ? bean.content.count + "件" : bean.content.price + "元";
        return "满" + full + "送" + bean.content.goodsType + "件";
    }

    public static String getReductionRule(String content) {
        // Here the content is a JSON array, and the TypeToken keeps the element type so each item
        // becomes a ReduceBean.
        List<ReduceBean> list = parse(content, new TypeToken<List<ReduceBean>>() {}.getType());
        if (list == null) return "";
        StringBuilder rule = new StringBuilder();
        for (ReduceBean bean : list) {
            // A separator goes before every tier but the first, so two tiers read 满a元减b, 满c元减d,
            // and an empty array gives "".
            if (rule.length() > 0) rule.append(", ");
            rule.append("满").append(bean.full).append("元减").append(bean.reduction);
        }
        return rule.toString();
    }

    public static String getCouponRule(String content) {
        // parseCoupon never returns null, so only the missing content object needs a check.
        CouponBean bean = parseCoupon(content);
        return bean.content == null ? "" : "面值" + bean.content.amount + "元，满" + bean.content.threshold + "元可用";
    }

    public static String getNewConsumerRule(String content) {
        NewConsumerBean bean = parse(content, NewConsumerBean.class);
        return bean == null ? "" : "新客满" + bean.full + "减" + bean.reduction + "元";
    }

    /**
     * Never null: bad content gives an empty bean.
     */
    public static CouponBean parseCoupon(String content) {
        CouponBean bean = parse(content, CouponBean.class);
        return bean == null ? new CouponBean() : bean;
    }
}
