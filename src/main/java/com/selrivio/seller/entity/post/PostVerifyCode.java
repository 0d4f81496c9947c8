/*
 * Request body for a verification code: the mobile number and a purpose type from 1 to 4.
 */
package com.selrivio.seller.entity.post;

public class PostVerifyCode {


    public String mobile;

    /**
     * 1注册    2忘记密码    3修改密码    4自动登录
     */
    public int type;

    public PostVerifyCode(String mobile, int type) {
        this.mobile = mobile;
        this.type = type;
    }
}
