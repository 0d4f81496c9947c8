package com.selrivio.seller.entity.post;

/**
 * Boxed fields let each store setting be left null.
 */
public class PostStoreCommonInfo {

    /*店铺LOGO*/
    public String sellerLogo;

    /*店铺名称*/
    public String sellerName;

    /*起订金额*/
    public Double initialFee;

    /*起送金额*/
    public Double initialDeliveryFee;

    /*是否配送(0不配送 1配送)*/
    public Integer isDelivery;
}
