package com.selrivio.seller.entity;

/**
 * Seller licence image paired with its review status; status codes listed below.
 */
public class SellerLicenseEntity {

    /*营业执照图片路径*/
    public String licenseImg;

    /*审核状态*/
    /*0待审核    1审核通过    2审核不通过*/
    public int status;
}
