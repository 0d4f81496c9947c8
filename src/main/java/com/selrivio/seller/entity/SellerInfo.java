package com.selrivio.seller.entity;

import io.realm.RealmObject;

/**
 * The seller's store from GET v1/seller, cached in Realm. name is the seller's mobile number.
 */
public class SellerInfo extends RealmObject {
    public String sellerLogo;
    public String sellerName;
    public String name;
    public String openId;
    public String qrcode;
    public String alipay;
    public String alipayName;
    public String companyadd;
    /* 1 delivers, 2 doesn't */
    public int isDelivery;
    public double initialDeliveryFee;
    public double initialFee;
}
