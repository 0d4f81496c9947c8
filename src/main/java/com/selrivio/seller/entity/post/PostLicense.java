/*
 * Request body holding only the business license image path.
 */
package com.selrivio.seller.entity.post;

public class PostLicense {

    /**
     * 营业执照图片路径  (审核状态为2时需要)
     */
    public String bussinessLicenseImage;
}
