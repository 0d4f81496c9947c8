/*
 * Holds one line of an order: order id and number, seller, category and product ids, product name,
 * sku, picture and spec info, price, number and amount, and ids for groups, gifts, activities,
 * flash sales, logistics and member product back and exchange records.
 */
package com.selrivio.seller.entity;

public class OrderProductEntity {

    public int id;
    public int ordersId;
    public String ordersSn;
    public int sellerId;
    public int productCateId;
    public int productId;
    public String productName;
    public String productSku;
    public int packageGroupsId;
    public int mallGroupsId;
    public int giftId;
    public int isGift;
    /**
     * moneyPrice, moneyAmount and moneyActSingle are doubles, while number is an int count.
     */
    public double moneyPrice;
    public int number;
    public double moneyAmount;
    public double moneyActSingle;
    public int actSingleId;
    public int activityId;
    public int actFlashSaleId;
    public int actFlashSaleProductId;
    public int logisticsId;
    public int memberProductBackId;
    public int memberProductExchangeId;
    public long createTime;
    public String pic;//产品主图
    public long updateTime;
    public String specInfo;

    @Override
    public String toString() {
        // The leading newline puts each entry on its own line when OrderDetailEntity prints its
        // list; specInfo is not printed.
        return "\nOrderProductEntity{" +
                "id=" + id +
                ", ordersId=" + ordersId +
                ", ordersSn='" + ordersSn + '\'' +
                ", sellerId=" + sellerId +
                ", productCateId=" + productCateId +
                ", productId=" + productId +
                ", productName='" + productName + '\'' +
                ", productSku='" + productSku + '\'' +
                ", packageGroupsId=" + packageGroupsId +
                ", mallGroupsId=" + mallGroupsId +
                ", giftId=" + giftId +
                ", isGift=" + isGift +
                ", moneyPrice=" + moneyPrice +
                ", number=" + number +
                ", moneyAmount=" + moneyAmount +
                ", moneyActSingle=" + moneyActSingle +
                ", actSingleId=" + actSingleId +
                ", activityId=" + activityId +
                ", actFlashSaleId=" + actFlashSaleId +
                ", actFlashSaleProductId=" + actFlashSaleProductId +
                ", logisticsId=" + logisticsId +
                ", memberProductBackId=" + memberProductBackId +
                ", memberProductExchangeId=" + memberProductExchangeId +
                ", createTime=" + createTime +
                ", pic='" + pic + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }
}
