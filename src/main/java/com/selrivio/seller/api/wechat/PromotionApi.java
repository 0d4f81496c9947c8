/*
 * Declares the Retrofit endpoints for promotions: a paged listing by type, a detail fetch by
 * numeric id, and create and update calls that share one path and differ by POST versus PUT.
 */
package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;
import com.selrivio.seller.entity.PromotionDetailEntity;
import com.selrivio.seller.entity.PromotionEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PromotionApi {

    /**
     * type, pageSize and pageIndex are primitives, so every request carries all three.
     */
    @GET("v1/promotion")
    Observable<BaseEntity<List<PromotionEntity>>> getPromotions(@Query("type") int type,
                                                         @Query("pageSize") int pageSize,
                                                         @Query("pageIndex") int pageIndex);

    /**
     * Returns PromotionDetailEntity rather than the PromotionEntity used by the list, so the
     * detail model and the list model are separate types.
     */
    @GET("v1/promotion/{id}")
    Observable<BaseEntity<PromotionDetailEntity>> getPromotion(@Path("id") int promotionId);

    @POST("v1/promotion")
    Observable<BaseEntity<Boolean>> createPromotion(@Body RequestBody body);

    @PUT("v1/promotion")
    Observable<BaseEntity<Boolean>> updatePromotion(@Body RequestBody body);
}
