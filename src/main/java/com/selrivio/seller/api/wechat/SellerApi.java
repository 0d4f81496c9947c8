/*
 * Declares the Retrofit endpoints for the seller account: login and logout, reading and updating
 * the profile and license, password change, seller application, binding Alipay and WeChat, WeChat
 * purse lookup and balance transfer. The methods that take a body expect a JSON RequestBody, such
 * as the one ApiClient.toJsonBody builds.
 */
package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;
import com.selrivio.seller.entity.PurseInfo;
import com.selrivio.seller.entity.SellerInfo;
import com.selrivio.seller.entity.SellerLicenseEntity;
import com.selrivio.seller.entity.UserInfo;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * 用户相关接口
 */

public interface SellerApi {

    /**
     * The seller client's cookie jar ignores response cookies. A session from login therefore
     * reaches later requests only if it is stored through CookieStore.saveCookie.
     */
    @POST("v1/seller/login")
    Observable<BaseEntity<UserInfo>> login(@Body RequestBody body);

    /**
     * logout and transferBalance send a PUT with no request body, so the request carries only its
     * URL and cookies.
     */
    @PUT("v1/seller/logout")
    Observable<BaseEntity<Object>> logout();

    @GET("v1/seller")
    Observable<BaseEntity<SellerInfo>> getSellerInfo();

    /**
     * Password change is a POST and returns UserInfo, like login.
     */
    @POST("v1/seller/updatePassword")
    Observable<BaseEntity<UserInfo>> updatePassword(@Body RequestBody body);

    @GET("v1/seller/license")
    Observable<BaseEntity<SellerLicenseEntity>> getLicense();

    @PUT("v1/seller/license")
    Observable<BaseEntity<Object>> updateLicense(@Body RequestBody body);

    @PUT("v1/seller/sellerApply")
    Observable<BaseEntity<Object>> submitSellerApply(@Body RequestBody body);

    @PUT("v1/seller/bindAliPay")
    Observable<BaseEntity<Object>> bindAliPay(@Body RequestBody body);

    @PUT("v1/seller")
    Observable<BaseEntity<Object>> updateSeller(@Body RequestBody body);

    @GET("v1/seller/wechat")
    Observable<BaseEntity<PurseInfo>> getWechatPurse();

    @PUT("v1/seller/transfers")
    Observable<BaseEntity<Object>> transferBalance();

    @PUT("v1/seller/bindWeChat")
    Observable<BaseEntity<Object>> bindWeChat(@Body RequestBody body);
}
