/*
 * Declares the single image-upload endpoint, which posts a multipart body and receives a string
 * result.
 */
package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UploadApi {

    /**
     * Takes a body such as the one from ApiClient.buildMultipartFromList or
     * buildMultipartFromArray.
     */
    @POST("v1/upload/pics")
    Observable<BaseEntity<String>> uploadPics(@Body MultipartBody body);
}
