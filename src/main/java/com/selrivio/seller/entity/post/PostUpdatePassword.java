/*
 * Password change request body; source defaults to the int 3, the mobile-app value, whereas
 * PostLogin holds it as a string.
 */
package com.selrivio.seller.entity.post;

public class PostUpdatePassword {

    public String name;
    public String password;
    public String pushId;
    /**
     * 来源(1 未webapp   2 代表pc版 3 代表移动端app)
     */
    public int source = 3;
    /**
     * 验证码
     */
    public String code;
}
