/*
 * Declares the Retrofit endpoints for store statistics: sales and traffic series, member and
 * product rankings, an order summary over a time range, and per-product order figures. The sort
 * order is passed as a string under the order_conditions query key. Time bounds are plain strings
 * passed through unformatted.
 */
package com.selrivio.seller.api.wechat;

import com.selrivio.seller.base.BaseEntity;
import com.selrivio.seller.entity.GoodsDataEntity;
import com.selrivio.seller.entity.OrderStatisticEntity;
import com.selrivio.seller.entity.StatisticFlowEntity;
import com.selrivio.seller.entity.StatisticSaleEntity;
import com.selrivio.seller.entity.UserDataEntity;
import com.selrivio.seller.entity.post.PostGoodsStatistic;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StatisticApi {

    /**
     * Sale and flow statistics take no parameters and return lists.
     */
    @GET("v1/statistics/sale")
    Observable<BaseEntity<List<StatisticSaleEntity>>> getSaleStatistics();

    @GET("v1/statistics/flow")
    Observable<BaseEntity<List<StatisticFlowEntity>>> getFlowStatistics();

    /**
     * The Java parameter sort maps to the query key order_conditions. A null sort omits the key.
     */
    @GET("v1/statistics/member")
    Observable<BaseEntity<List<UserDataEntity>>> getMemberStatistics(@Query("pageSize") int pageSize,
                                                              @Query("pageIndex") int pageIndex,
                                                              @Query("order_conditions") String sort);

    /**
     * Although it lives under v1/orders, it returns a single OrderStatisticEntity summary.
     * startTime and endTime are sent as given, and a null bound drops that parameter.
     */
    @GET("v1/orders/sum")
    Observable<BaseEntity<OrderStatisticEntity>> getOrderSummary(@Query("pageSize") int pageSize,
                                                          @Query("pageIndex") int pageIndex,
                                                          @Query("startTime") String startTime,
                                                          @Query("endTime") String endTime);

    /**
     * Only pageIndex is sent for paging. There is no pageSize parameter here, unlike the other
     * paged statistics.
     */
    @GET("v1/statistics/product")
    Observable<BaseEntity<List<GoodsDataEntity>>> getProductStatistics(@Query("pageIndex") int pageIndex,
                                                                @Query("order_conditions") String sort);

    /**
     * Every filter is boxed, so each null one is left out of the query, and only pageSize and
     * pageIndex are always present. The result arrives as one PostGoodsStatistic object rather
     * than a list.
     */
    @GET("v1/order_products")
    Observable<BaseEntity<PostGoodsStatistic>> getOrderProductStatistics(@Query("middleCateId") Integer middleCateId,
                                                                  @Query("brandId") Integer brandId,
                                                                  @Query("supplierId") Integer supplierId,
                                                                  @Query("cateId") Integer cateId,
                                                                  @Query("name") String name,
                                                                  @Query("startTime") String startTime,
                                                                  @Query("endTime") String endTime,
                                                                  @Query("pageSize") int pageSize,
                                                                  @Query("pageIndex") int pageIndex);
}
