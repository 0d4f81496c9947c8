/*
 * Declares the Retrofit endpoints for listing cooperation records page by page, filtered by
 * status, and for updating one from a JSON body. Each call returns an RxJava Observable wrapped in
 * BaseEntity.
 */
package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;
import com.selrivio.seller.entity.CooperationEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface CooperationApi {

    /**
     * All three parameters are primitives, so every request carries pageSize, pageIndex and
     * status.
     */
    @GET("v1/cooperation")
    Observable<BaseEntity<List<CooperationEntity>>> getCooperations(@Query("pageSize") int pageSize,
                                                             @Query("pageIndex") int pageIndex,
                                                             @Query("status") int status);

    @PUT("v1/cooperation")
    Observable<BaseEntity<Boolean>> updateCooperation(@Body RequestBody body);
}
