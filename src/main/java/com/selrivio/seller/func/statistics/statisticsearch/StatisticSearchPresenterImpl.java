/*
 * Loads the statistics search results page by page and hands them to the view. The screen starts
 * in order mode: subscribe shows the orders list and fetches order summaries for the date range.
 * The first category, supplier or keyword filter switches to product statistics, and nothing here
 * switches back. Paging state, the filter fields and both result lists live here, and the view
 * shares the list objects themselves. The date range and both wrapping adapters must be set before
 * replies arrive, because requests read the dates and reply handlers call the adapters.
 */
package com.selrivio.seller.func.statistics.statisticsearch;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.StatisticApi;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.CateEntity;
import com.selrivio.seller.entity.CooperationEntity;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.entity.OrderStatisticEntity;
import com.selrivio.seller.entity.StatisticGoodsEntity;
import com.selrivio.seller.entity.post.PostGoodsStatistic;
import com.selrivio.seller.func.statistics.StatisticOrderAdapter;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;

public class StatisticSearchPresenterImpl implements StatisticSearchContract.StatisticSearchPresenter {

    /**
     * Items per request; a reply with fewer items than this marks the end of the list.
     */
    private final int pageSize = 20;

    /**
     * The view cast to Activity, so the view passed to the constructor must be an Activity.
     */
    private final Activity activity;
    /**
     * 需要注意，这个context只是application的，不能启动dialog
     */
    private final Context context;

    private final StatisticSearchContract.StatisticSearchView view;

    private final CompositeDisposable disposables;

    /**
     * These list objects are handed to the view through showOrders and showGoods; replies append
     * to them and then tell the adapters to refresh.
     */
    private final List<OrderEntity> orders;

    private final List<StatisticGoodsEntity> goodsList;

    /**
     * Set from outside; each must be set before its first reply, because the reply handlers call
     * it without a null check.
     */
    private RefreshWrapperAdapter<StatisticOrderAdapter> statisticAdapter;
    private RefreshWrapperAdapter<StatisticGoodsAdapter> goodsAdapter;

    /**
     * Query bounds built by setDateRange and sent with every order and product request.
     */
    private String startDate, endDate;

    /**
     * Page numbers start at 1. loadNextPage increments the page, and a new filter or the switch to
     * product mode sets it back to 1.
     */
    private int page = 1;

    /**
     * 当前是否正在加载
     */
    private boolean loading = false;

    /**
     * 是否仍在显示订单统计，切换到商品统计后为false
     */
    private boolean showingOrders = true;

    /**
     * At most one of these three is non-null once any filter is applied, because each filter
     * method sets one and clears the other two; all three are passed to getOrderProductStatistics.
     */
    private Integer cateId = null;
    private Integer supplierId = null;
    private String keyword = null;

    public StatisticSearchPresenterImpl(StatisticSearchContract.StatisticSearchView view) {
        // Throws ClassCastException if the view is not an Activity; only the application context
        // is kept, for toasts and observers.
        activity = (Activity) view;
        context = activity.getApplicationContext();
        this.view = view;
        disposables = new CompositeDisposable();
        orders = new ArrayList<>();
        goodsList = new ArrayList<>();

        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // The list is handed over before loading, so orders appended by later replies appear in
        // the same list.
        view.showOrders(orders);
        loadOrders();
    }

    @Override
    public void unsubscribe() {
        disposables.clear();
    }


    public void setDateRange(long start, long end) {
        Date startDate = new Date(start);
        // The yy pattern gives a two-digit year, so "20" is prefixed and a year yy is sent as
        // 20yy. The start is pinned to 00:00:01 and the end to 23:59:59 of their days, using the
        // default time zone.
        this.startDate = "20" + new SimpleDateFormat("yy-MM-dd 00:00:01").format(startDate);

        Date endDate = new Date(end);
        this.endDate = "20" + new SimpleDateFormat("yy-MM-dd 23:59:59").format(endDate);

        // The label joins both ends in yy.MM.dd form with a hyphen.
        view.showDateRange(new SimpleDateFormat("yy.MM.dd").format(startDate) + "-" + new SimpleDateFormat("yy.MM.dd").format(endDate));
        Logger.log("时间： " + this.startDate + "   " + this.endDate);
    }

    public void setGoodsAdapter(RefreshWrapperAdapter<StatisticGoodsAdapter> adapter) {
        this.goodsAdapter = adapter;
    }

    public void setStatisticAdapter(RefreshWrapperAdapter<StatisticOrderAdapter> adapter) {
        this.statisticAdapter = adapter;
    }

    public void loadNextPage() {
        // The page advances before the request, which goes to whichever mode is active.
        page ++;
        if (showingOrders) {
            loadOrders();
        } else {
            loadGoods();
        }
    }

    public void filterByCate(CateEntity cate) {
        // Shows -1 as the sum while the new query runs; the reply then shows its own sum.
        view.showSum(-1);
        supplierId = null;
        keyword = null;
        cateId = cate.id;
        resetPaging();
        loadGoods();
    }

    public void filterBySupplier(CooperationEntity cooperation) {
        view.showSum(-1);
        cateId = null;
        keyword = null;
        supplierId = cooperation.supplierId;
        resetPaging();
        loadGoods();
    }

    public void searchGoods(String keyword) {
        // The trimmed text is checked, so input of only spaces shows a toast and leaves the
        // filters and results unchanged.
        keyword = keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast(context, "请输入搜索内容");
        } else {
            view.showSum(-1);
            this.keyword = keyword;
            cateId = null;
            supplierId = null;
            resetPaging();
            loadGoods();
        }
    }

    private void resetPaging() {
        this.page = 1;
        // Previous results and the replies still in flight are dropped, so the first reply of the
        // new query starts from an empty list.
        disposables.clear();
        goodsList.clear();
        view.setLoading(true);
        // The null check covers a reset before setGoodsAdapter; otherwise the adapter's load state
        // is reset and the emptied list is redrawn.
        if (goodsAdapter != null) {
            goodsAdapter.resetLoadState();
            goodsAdapter.updateAllData();
        }
    }

    /**
     * Fetches one page of order summaries between startDate and endDate.
     */
    private void loadOrders() {
        ApiClient.createSellerApi(StatisticApi.class).getOrderSummary(pageSize, page, startDate, endDate)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, disposables) {
                    @Override
                    public void onNextCorrect(Object object) {
                        handleOrders((OrderStatisticEntity) object);
                    }

                    public void handleOrders(OrderStatisticEntity data) {
                        Logger.log("data查询一起： " + data.toString());
                        // Shows the sum from the reply, which is replaced by 0 when no orders have
                        // been gathered at all.
                        view.showSum(data.sum);
                        orders.addAll(data.list);
                        statisticAdapter.updateData();
                        if (orders.size() == 0) {
                            view.showEmpty(true);
                            view.showSum(0);
                        }
                        // With pageSize 20, a reply of 12 orders marks no more data on the
                        // adapter.
                        if (data.list.size() < pageSize) {
                            statisticAdapter.setNoMoreData(true);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.setLoading(false);
                    }
                });
    }

    private void loadGoods() {
        // Hides the empty state before each product request.
        view.showEmpty(false);
        // The first product load switches the screen from orders to products: page restarts at 1,
        // the view receives goodsList, and showingOrders stays false after that.
        if (showingOrders) {
            this.page = 1;
            view.showGoods(goodsList);
            showingOrders = false;
        }

        ApiClient.createSellerApi(StatisticApi.class).getOrderProductStatistics(cateId, null, supplierId, null, keyword, startDate, endDate, pageSize, page)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, disposables) {
                    @Override
                    public void onNextCorrect(Object object) {
                        handleGoods((PostGoodsStatistic) object);
                    }

                    public void handleGoods(PostGoodsStatistic data) {
                        Logger.log("查询商品：" + data.toString());
                        view.showSum(data.sum);
                        // Replies accumulate; only resetPaging empties goodsList.
                        goodsList.addAll(data.list);
                        if (goodsList.size() == 0) {
                            view.showEmpty(true);
                            view.showSum(0);
                        } else {
                            view.showEmpty(false);
                        }
                        // Same end-of-list rule as for orders, applied before the adapter
                        // refreshes.
                        if (data.list.size() < pageSize) {
                            goodsAdapter.setNoMoreData(true);
                        }
                        goodsAdapter.updateData();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the loading state when each request ends.
                        view.setLoading(false);
                    }


                });
    }
}
