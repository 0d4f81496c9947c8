/*
 * Request body with WeChat account details, openId, unionId and logo, plus a verification code and
 * password.
 */
package com.selrivio.seller.entity.post;

public class PostWeChatPay {

    /**
     * 微信号
     */
    public String wechatName;

    public String openId;
    public String name;

    /**
     * 验证码
     */
    public String code;

    /**
     * 密码
     */
    public String password;

    public String wechatLogo;


    public String unionId;
}
