/*
 * Login request body with the account, password and push ID.
 */
package com.selrivio.seller.entity.post;

public class PostLogin {

    /**
     * 账户（手机号码）
     */
    public String name;
    /**
     * 密码
     */
    public String password;
    /**
     * 消息推送推送ID
     */
    public String pushId;
    /**
     * 来源(1 未webapp   2 代表pc版 3 代表移动端app)
     */
    public String source = "3";

    /**
     * source is not a parameter; it keeps its default "3", the mobile-app value.
     */
    public PostLogin(String name, String password, String pushId) {
        this.name = name;
        this.password = password;
        this.pushId = pushId;
    }
}
