package com.selrivio.seller.entity;

/**
 * One order row of GET v1/orders. isChecked is the list's own tick, never sent.
 */
public class OrderEntity {
    public int id;
    public String orderSn;
    public String name;
    public String memberName;
    public String mobile;
    /* file name under the image host */
    public String avatar;
    public double moneyPaidReality;
    /* 1 delivery, other self-pickup */
    public int deliveryType;
    /* ALIPAY, OFFLINE, other WeChat */
    public String paymentCode;
    public int orderState;
    public boolean isChecked;
}
