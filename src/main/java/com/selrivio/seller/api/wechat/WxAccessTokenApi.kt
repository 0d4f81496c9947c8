/*
 * Retrofit interface that exchanges a WeChat login code, app id and secret for an OAuth2 access
 * token, emitting the parsed WXLoginResp through an Observable.
 */
package com.selrivio.seller.api.wechat

import com.selrivio.seller.entity.WXLoginResp
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface WxAccessTokenApi {
    @GET("sns/oauth2/access_token")
    fun getAccessToken(@Query("appid") appid: String, @Query("secret") secret: String,
                       @Query("code") code: String, @Query("grant_type") grant_type: String): Observable<WXLoginResp>
}
