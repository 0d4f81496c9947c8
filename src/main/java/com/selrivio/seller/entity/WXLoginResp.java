/*
 * Holds the fields of a WeChat login token response. The field names copy the snake_case keys
 * shown in the samples, so a mapper that matches by name can fill them directly. A failed call
 * carries errcode and errmsg, as in the second sample.
 */
package com.selrivio.seller.entity;

public class WXLoginResp {
    /**
     * access_token : ACCESS_TOKEN
     * expires_in : 7200
     * refresh_token : REFRESH_TOKEN
     * openid : OPENID
     * scope : SCOPE
     * unionid : o6_bmasdasdsad6_2sgVt7hMZOPfL
     */
    public String access_token;
    /**
     * Lifetime of access_token; the sample value is 7200.
     */
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
    /**
     * errcode : 40029
     * errmsg : invalid code
     */
    public String errcode;
    public String errmsg;

    /**
     * Lists all eight fields in declaration order, the two tokens included.
     */
    @Override
    public String toString() {
        return "WXLoginResp{" +
                "access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionid + '\'' +
                ", errcode='" + errcode + '\'' +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }
}
