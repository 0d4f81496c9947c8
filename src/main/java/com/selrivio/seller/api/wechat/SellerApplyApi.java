/*
 * Declares the Retrofit endpoints for submitting a seller application and requesting an SMS
 * message. Each posts a JSON body and receives a Boolean result.
 */
package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SellerApplyApi {

    @POST("v1/seller/apply")
    Observable<BaseEntity<Boolean>> applySeller(@Body RequestBody body);

    @POST("v1/sms")
    Observable<BaseEntity<Boolean>> sendSms(@Body RequestBody body);
}
