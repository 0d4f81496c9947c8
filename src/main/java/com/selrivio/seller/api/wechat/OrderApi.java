/*
 * Declares the Retrofit endpoints for orders: a filtered, paged list, the detail of one order
 * looked up by a string id, and an update that takes a JSON body.
 */
package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;
import com.selrivio.seller.entity.OrderDetailEntity;
import com.selrivio.seller.entity.OrderEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OrderApi {
    /**
     * deliveryType is a boxed Integer, so passing null makes Retrofit leave that query parameter
     * out. The primitive filters are always sent.
     */
    @GET("v1/orders")
    Observable<BaseEntity<List<OrderEntity>>> getOrders(@Query("orderState") int orderState,
                                                 @Query("userType") int userType,
                                                 @Query("deliveryType") Integer deliveryType,
                                                 @Query("pageSize") int pageSize,
                                                 @Query("pageIndex") int pageIndex);

    @GET("v1/orders/{Id}")
    Observable<BaseEntity<OrderDetailEntity>> getOrderDetail(@Path("Id") String orderId);

    @PUT("v1/orders")
    Observable<BaseEntity<Boolean>> updateOrder(@Body RequestBody body);

}
