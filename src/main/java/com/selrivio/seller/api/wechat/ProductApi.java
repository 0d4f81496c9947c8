/*
 * Declares the Retrofit endpoints for product management: category lookup by grade, paged
 * templates, filtered product listings, create, update and delete, and lookup by product code.
 * getProducts and getProductsByPromotion call the same GET path and differ only by the extra
 * promotionId parameter.
 */
package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;
import com.selrivio.seller.entity.CateEntity;
import com.selrivio.seller.entity.GoodsManageEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 商品管理接口
 */

public interface ProductApi {

    /**
     * grade is a primitive, so it is always sent.
     */
    @GET("v1/cates")
    Observable<BaseEntity<List<CateEntity>>> getCates(@Query("grade") int grade);

    /**
     * Paged like the other listings, with pageSize before pageIndex.
     */
    @GET("v1/products/template")
    Observable<BaseEntity<List<GoodsManageEntity>>> getProductTemplates(@Query("pageSize") int pageSize,
                                                                 @Query("pageIndex") int pageIndex);

    /**
     * Only pageSize and pageIndex are primitives. state, name, cateId, middleCateId and sort are
     * left out of the URL when null, so a caller passing nulls for all of them gets an unfiltered
     * page.
     */
    @GET("v1/products")
    Observable<BaseEntity<List<GoodsManageEntity>>> getProducts(@Query("pageSize") int pageSize,
                                                         @Query("pageIndex") int pageIndex,
                                                         @Query("state") Integer state,
                                                         @Query("name") String name,
                                                         @Query("cateId") String cateId,
                                                         @Query("middleCateId") String middleCateId,
                                                         @Query("sort") String sort);

    /**
     * When promotionId is null, the request is identical to getProducts called with the same other
     * arguments.
     */
    @GET("v1/products")
    Observable<BaseEntity<List<GoodsManageEntity>>> getProductsByPromotion(@Query("pageSize") int pageSize,
                                                         @Query("pageIndex") int pageIndex,
                                                         @Query("state") Integer state,
                                                         @Query("name") String name,
                                                         @Query("cateId") String cateId,
                                                         @Query("middleCateId") String middleCateId,
                                                         @Query("promotionId") String promotionId,
                                                         @Query("sort") String sort);

    /**
     * Update and create share the path v1/products and differ only by HTTP method, PUT versus
     * POST. Both take a prebuilt JSON RequestBody.
     */
    @PUT("v1/products")
    Observable<BaseEntity<Boolean>> updateProduct(@Body RequestBody body);

    @POST("v1/products")
    Observable<BaseEntity<Boolean>> createProduct(@Body RequestBody body);

    /**
     * The int is placed in the path, so product 7 gives DELETE v1/products/7.
     */
    @DELETE("v1/products/{productId}")
    Observable<BaseEntity<Boolean>> deleteProduct(@Path("productId") int productId);

    /**
     * The code is sent as the productCode query parameter. A null code drops the parameter
     * entirely.
     */
    @GET("v1/products/code")
    Observable<BaseEntity<GoodsManageEntity>> getProductByCode(@Query("productCode") String code);
}
