/*
 * Declares the MVP contract for the statistics search screen. The view renders orders, product
 * statistics, the date range, a total, an empty state and a loading flag, and it receives its
 * presenter through setPresenter from BaseView.
 */
package com.selrivio.seller.func.statistics.statisticsearch;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.entity.StatisticGoodsEntity;

import java.util.List;

public interface StatisticSearchContract {

    /**
     * Adds nothing to BasePresenter; the extra calls such as setDateRange and loadNextPage are
     * public methods of StatisticSearchPresenterImpl.
     */
    interface StatisticSearchPresenter extends BasePresenter {

    }

    interface StatisticSearchView extends BaseView<StatisticSearchPresenter> {

        /**
         * 显示所有订单信息
         * @param orders
         */
        void showOrders(List<OrderEntity> orders);

        /**
         * 显示所有 统计商品
         * @param list
         */
        void showGoods(List<StatisticGoodsEntity> list);

        /**
         * 显示日期范围
         * @param text
         */
        void showDateRange(String text);

        /**
         * 显示合计
         * @param sum
         */
        void showSum(double sum);

        /**
         * 展示空布局
         */
        void showEmpty(boolean show);

        /**
         * 设置加载状态
         * @param loading
         */
        void setLoading(boolean loading);
    }
}
