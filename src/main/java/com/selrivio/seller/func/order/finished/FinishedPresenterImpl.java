/*
 * Fetches orders from the seller order API page by page and keeps them in one list that the view's
 * adapter shows. subscribe gives the view that list and this object as click listener, then
 * fetches page 1. refresh and loadMore set the page, and refresh also sets a reload flag, before
 * fetching again. Each response is merged on the main thread: a reload clears the list first, a
 * short page marks the end, and the empty placeholder follows the list size. Tapping an order
 * opens its detail screen.
 */
package com.selrivio.seller.func.order.finished;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.OrderApi;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.base.OnItemClickedListener;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.func.order.orderdetail.OrderDetailActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class FinishedPresenterImpl implements OnItemClickedListener<OrderEntity>, FinishedContract.Presenter {

    private final Activity activity;
    private final Context context;
    private final CompositeDisposable disposables;
    private final FinishedContract.View view;

    /**
     * The same instance goes to showOrders and is only changed in place, by clear and addAll.
     */
    private List<OrderEntity> orders;
    private final int pageSize = 20;
    /**
     * Page to request, starting at 1; loadMore raises it before the request and onError lowers any
     * page above 1 again.
     */
    private int page = 1;
    /**
     * Set by refresh so the next successful page replaces the list instead of being appended.
     */
    private boolean reloading = false;


    public FinishedPresenterImpl(FinishedContract.View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        // The application context serves the API observer and the detail Intent, while the
        // Activity is kept to start that Intent.
        this.context = activity.getApplicationContext();
        disposables = new CompositeDisposable();
        view.setPresenter(this);
        orders = new ArrayList<>(0);
    }

    @Override
    public void subscribe() {
        view.showOrders(orders, this);
        loadOrders();
    }

    @Override
    public void unsubscribe() {
        disposables.dispose();
    }

    private void loadOrders() {
        view.setRefreshing(true);
        // Fetches one page of pageSize orders on an io thread and delivers it on the main thread,
        // where the list and view may be touched.
        ApiClient.createSellerApi(OrderApi.class)
                .getOrders(6, 2, null, pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<OrderEntity>>(context, disposables) {

                    @Override
                    public void onNextCorrect(List<OrderEntity> orders) {
                        onOrdersLoaded(orders);
                    }

                    public void onOrdersLoaded(List<OrderEntity> orders) {
                        // Clearing only once the new page has arrived keeps the old orders on
                        // screen while the reload is in flight.
                        if (reloading) {
                            FinishedPresenterImpl.this.orders.clear();
                            view.refreshAdapter();
                            reloading = false;
                        }
                        // With pageSize 20, a reply of 12 orders marks the end; exactly 20 keeps
                        // load-more on, and the next page may come back empty.
                        if (orders.size() < pageSize) {
                            view.showNoMoreData();
                        }

                        FinishedPresenterImpl.this.orders.addAll(orders);
                        view.finishRefresh();

                        // Checked after the merge, so an empty first page shows the placeholder
                        // while an empty later page leaves earlier orders visible.
                        view.setEmptyVisible(FinishedPresenterImpl.this.orders.size() == 0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed load-more asks for the same page next time, and the adapter is
                        // told the load ended so it may request again.
                        if (page > 1) page--;
                        view.finishRefresh();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.setRefreshing(false);
                        // Also cleared here, so that a refresh which ends without data does not
                        // make a later load-more wipe the list.
                        reloading = false;
                    }
                });
    }

    @Override
    public void onItemClicked(OrderEntity order) {
        openDetail(order);
    }

    public void refresh() {
        reloading = true;
        page = 1;
        loadOrders();
    }

    public void loadMore() {
        page += 1;
        loadOrders();
    }

    public void openDetail(OrderEntity order) {
        // Built with the application context but started from the Activity, which needs no
        // new-task flag.
        Intent intent = new Intent(context, OrderDetailActivity.class)
                .putExtra("key:order:id", order.id);
        activity.startActivity(intent);
    }

}
