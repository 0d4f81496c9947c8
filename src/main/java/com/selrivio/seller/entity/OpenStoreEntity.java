/*
 * Holds the company, location, image, mobile, password and code fields sent when opening a store.
 */
package com.selrivio.seller.entity;

/**
 * Description:注册参数实体
 */

public class OpenStoreEntity {
    public String company;
    public String companyAdd;
    public String logo;
    public String bussinessLicenseImage;
    public String smsVerifyCode;
    public String inviteCode;
    public String mobile;
    public String password;
    public String companyArea;
    public String companyCity;
    public String companyTown;
    /**
     * The only field with a preset value; every other field starts null or 0.
     */
    public String source = "3";
    public String bankPic;
    public double latitude;
    public double longitude;
}
