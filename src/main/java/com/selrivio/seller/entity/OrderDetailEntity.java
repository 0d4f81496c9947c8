/*
 * Holds one order's detail as public fields: identifiers and states, amounts, the delivery
 * address, logistics and codconfirm data, seller and payment data, and the list of ordered
 * products. Amounts are doubles and most times are longs. Unset fields stay at Java's defaults of
 * 0, false or null. toString prints every field except finishTime and houseNo.
 */
package com.selrivio.seller.entity;

import java.util.List;

public class OrderDetailEntity {

    public int id;
    public String orderSn;
    public String relationOrderSn;
    public int orderType;
    public int sellerId;
    public int memberId;
    public String memberName;
    public int orderState;
    public int paymentStatus;
    /**
     * All amounts are doubles, so adding them can leave binary rounding residue; for example, 0.1
     * + 0.2 gives 0.30000000000000004.
     */
    public double moneyProduct;
    public double moneyLogistics;
    public double moneyOrder;
    public double moneyPaidReality;
    public double moneyDiscount;
    public String name;
    public String sellerMobile;
    /**
     * The location is split into int ids for province, city and area, plus the String fields town,
     * addressInfo and houseNo.
     */
    public int provinceId;
    public int cityId;
    public int areaId;
    public String town;
    public String addressInfo;
    public String mobile;
    public String email;
    public String zipCode;
    public String remark;
    public String tradeSn;
    public int source;
    public int logisticsId;
    public String logisticsName;
    public String logisticsNumber;
    public int isCodconfim;
    public int codconfirmId;
    public String codconfirmName;
    public String codconfirmRemark;
    public int codconfirmState;
    /**
     * createTime, updateTime, payTime and finishTime are longs, whereas deliveryTime is held as a
     * String.
     */
    public long createTime;
    public long updateTime;
    public String deliveryTime;
    public int deliveryType;
    public int getCode;
    public int active;
    public String sellerName;
    public String sellerAddress;
    public long payTime;
    public int invoiceStatus;
    public double moneyPaidBalance;
    public double moneyCoupon;
    public double moneyActFull;
    public double moneyBack;
    public double moneyIntegral;
    public int integral;
    public int couponUserId;
    public int actFullId;
    public String ip;
    public String paymentName;
    /**
     * Starts as an empty string, the only String field here with a preset value, so it is not null
     * unless set to null.
     */
    public String paymentCode = "";
    public long finishTime;
    public String houseNo;
    /**
     * Stays null until set, and toString then prints null for it.
     */
    public List<OrderProductEntity> orderProductList;

    @Override
    public String toString() {
        // The list prints through each OrderProductEntity.toString, which starts with a newline,
        // so each product appears on its own line.
        return "OrderDetailEntity{" +
                "id=" + id +
                ", orderSn='" + orderSn + '\'' +
                ", relationOrderSn='" + relationOrderSn + '\'' +
                ", orderType=" + orderType +
                ", sellerId=" + sellerId +
                ", memberId=" + memberId +
                ", memberName='" + memberName + '\'' +
                ", orderState=" + orderState +
                ", paymentStatus=" + paymentStatus +
                ", moneyProduct=" + moneyProduct +
                ", moneyLogistics=" + moneyLogistics +
                ", moneyOrder=" + moneyOrder +
                ", moneyPaidReality=" + moneyPaidReality +
                ", moneyDiscount=" + moneyDiscount +
                ", name='" + name + '\'' +
                ", sellerMobile='" + sellerMobile + '\'' +
                ", provinceId=" + provinceId +
                ", cityId=" + cityId +
                ", areaId=" + areaId +
                ", town='" + town + '\'' +
                ", addressInfo='" + addressInfo + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", remark='" + remark + '\'' +
                ", tradeSn='" + tradeSn + '\'' +
                ", source=" + source +
                ", logisticsId=" + logisticsId +
                ", logisticsName='" + logisticsName + '\'' +
                ", logisticsNumber='" + logisticsNumber + '\'' +
                ", isCodconfim=" + isCodconfim +
                ", codconfirmId=" + codconfirmId +
                ", codconfirmName='" + codconfirmName + '\'' +
                ", codconfirmRemark='" + codconfirmRemark + '\'' +
                ", codconfirmState=" + codconfirmState +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", deliveryTime='" + deliveryTime + '\'' +
                ", deliveryType=" + deliveryType +
                ", getCode=" + getCode +
                ", active=" + active +
                ", sellerName='" + sellerName + '\'' +
                ", sellerAddress='" + sellerAddress + '\'' +
                ", payTime=" + payTime +
                ", invoiceStatus=" + invoiceStatus +
                ", moneyPaidBalance=" + moneyPaidBalance +
                ", moneyCoupon=" + moneyCoupon +
                ", moneyActFull=" + moneyActFull +
                ", moneyBack=" + moneyBack +
                ", moneyIntegral=" + moneyIntegral +
                ", integral=" + integral +
                ", couponUserId=" + couponUserId +
                ", actFullId=" + actFullId +
                ", ip='" + ip + '\'' +
                ", paymentName='" + paymentName + '\'' +
                ", paymentCode='" + paymentCode + '\'' +
                ", orderProductList=" + orderProductList +
                '}';
    }
}
