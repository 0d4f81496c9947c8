/*
 * Request body carrying an Alipay account and its name, plus a verification code and password.
 */
package com.selrivio.seller.entity.post;

public final class PostAliPay {

    /**
     * 支付宝账号
     */
    public String alipay;

    public String alipayName;
    /**
     * 验证码
     */
    public String code;

    public String name;

    /**
     * 密码
     */
    public String password;
}
