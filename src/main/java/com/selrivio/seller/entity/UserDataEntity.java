package com.selrivio.seller.entity;

/**
 * One customer row; lastTime is a long timestamp, source follows the codes below.
 */
public class UserDataEntity {

    /*客户ID*/
    public int memberId;

    /*客户手机号*/
    public String mobile;

    /*客户姓名*/
    public String name;

    /*客户总购买金额*/
    public double money;

    /*客户浏览数*/
    public int visitView;

    /*客户购买次数*/
    public int orderCount;

    /*客户最后一次访问时间*/
    public long lastTime;

    /*客户来源*/
    /*0平台  1microo  2MBD  3Seller(商家创建)*/
    public int source;
}
