/*
 * Holds brokerage, moneyMin, moneyReal, num and moneyOrder figures with a wechat logo and name.
 */
package com.selrivio.seller.entity;

public class PurseInfo {

    public double brokerage;
    public double moneyMin;
    public double moneyReal;
    public int num;
    public double moneyOrder;
    public String wechatLogo;
    public String wechatName;

    @Override
    public String toString() {
        // wechatLogo and wechatName are printed under the labels weChatPic and weChatName.
        return "PurseInfo{" +
                "brokerage=" + brokerage +
                ", moneyMin=" + moneyMin +
                ", moneyReal=" + moneyReal +
                ", num=" + num +
                ", moneyOrder=" + moneyOrder +
                ", weChatPic='" + wechatLogo + '\'' +
                ", weChatName='" + wechatName + '\'' +
                '}';
    }
}
