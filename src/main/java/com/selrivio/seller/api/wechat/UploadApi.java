package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;

import io.a.f_2;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UploadApi {

    /**
     * Expects a multipart form such as the ones built by ApiClient's buildMultipart helpers, and
     * returns a String.
     */
    @POST("v1/upload/pics")
    f_2<BaseEntity<String>> uploadPics(@Body MultipartBody body);
}
