/*
 * Loads the seller's orders page by page into one list it owns, hands that list to the view once,
 * and afterwards mutates it and tells the view to redraw. refresh restarts at page 1, and the flag
 * it sets makes the next successful response replace the list instead of appending to it; loadMore
 * appends the next page. It also keeps each order's checked flag and syncs the view's select-all
 * box. It sends the checked ids for confirmation, opens an order's detail on tap and refreshes
 * when a matching order-state event arrives. subscribe starts the work and unsubscribe ends it.
 */
package com.selrivio.seller.func.order.list.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.OrderApi;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.entity.event.EventOrderStateChanged;
import com.selrivio.seller.entity.post.PostOrderState;
import com.selrivio.seller.func.order.orderdetail.OrderDetailActivity;
import com.selrivio.seller.func.order.unconfirmed.UnconfirmedOrderListener;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListPresenterImpl implements UnconfirmedOrderListener, OrderListContract.OrderListPresenter {

    private final OrderListContract.OrderListView view;
    private final Activity activity;
    private final Context context;
    private final CompositeDisposable disposables;
    /**
     * A response with fewer than this many orders is taken as the last page.
     */
    private final int pageSize = 20;
    /**
     * Pages are 1-based. refresh() resets the page to 1 and loadMore() increments it before
     * requesting; a failed load-more steps it back.
     */
    private int page = 1;
    /**
     * Set by refresh, so the old list stays on screen until the new first page arrives; cleared
     * after that.
     */
    private boolean refreshing = false;
    private List<OrderEntity> orders;


    public OrderListPresenterImpl(OrderListContract.OrderListView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        // The application context goes to the observers and toasts; the activity is kept only to
        // start the detail screen.
        this.context = activity.getApplicationContext();
        disposables = new CompositeDisposable();

        // This is how the fragment gets its presenter reference.
        view.setPresenter(this);

        orders = new ArrayList<>(0);
    }

    @Override
    public void subscribe() {
        EventBus.getDefault().register(this);
        // The view is given the list before any data arrives, so later loads only fill it and
        // notify.
        view.showOrders(orders, this);
        loadOrders();
    }

    @Override
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
        disposables.dispose();
    }

    private void loadOrders() {
        view.setRefreshing(true);
        ApiClient.createSellerApi(OrderApi.class).getOrders(3, 2, 1, pageSize, page)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<List<OrderEntity>>(context, disposables) {

            public void onNextCorrect(List<OrderEntity> t) {
                handleOrders(t);
            }
            public void handleOrders(List<OrderEntity> orderEntities) {
                // Clearing happens here rather than in refresh, so the old orders stay visible
                // until a response arrives.
                if (refreshing) {
                    orders.clear();
                    view.notifyDataChanged();
                    refreshing = false;
                }

                // For example, with pageSize 20, a page of 13 marks the end, while a full page of
                // 20 lets load-more fire again.
                if (orderEntities.size() < pageSize) view.showNoMoreData();
                orders.addAll(orderEntities);

                view.onDataLoaded();

                // Emptiness is judged on the whole list, so an empty later page does not bring up
                // the empty prompt.
                view.showEmptyView(orders.size() == 0);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed load-more asks for the same page next time, and the adapter is told the
                // load ended so it may request again.
                if (page > 1) page--;
                view.onDataLoaded();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.setRefreshing(false);
                // Also cleared here, so that a refresh which ends without data does not make a
                // later load-more wipe the list.
                refreshing = false;
            }
        });
    }

    @Override
    public void refresh() {
        refreshing = true;
        page = 1;
        // Load-more may fire again for the reloaded list, whoever asked for the refresh.
        view.resetLoadState();
        loadOrders();
    }

    @Override
    public void loadMore() {
        // For example, with page at 2 this asks for page 3; if that request fails, onError steps
        // back to 2.
        page++;
        loadOrders();
        Logger.log("代发货requestLoadMore;  ");
    }

    /**
     * Delivered on the main thread, since refresh touches the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateChanged(EventOrderStateChanged eventOrderStateChanged) {
        // 订单状态为 3 或 2 时刷新列表
        if (eventOrderStateChanged.orderState == 3 || eventOrderStateChanged.orderState == 2) {
            refresh();
        }
    }

    @Override
    public void onOrderChecked(OrderEntity orderEntity, boolean checked) {
        orderEntity.isChecked = checked;

        // Stops at the first unchecked order; an empty list leaves all set to true.
        boolean all = true;
        for (OrderEntity order : orders) {
            if (!order.isChecked) {
                all = false;
                break;
            }
        }

        view.setSelectAll(all);
    }

    @Override
    public void onOrderClicked(OrderEntity orderEntity) {
        // The detail screen receives only the order id, under this extra key.
        activity.startActivity(new Intent(context, OrderDetailActivity.class).putExtra("key:order:id", orderEntity.id));
    }


    @Override
    public void selectAll(boolean select) {
        for (OrderEntity order: orders) {
            order.isChecked = select;
        }

        view.notifyDataChanged();
    }

    @Override
    public void confirmOrders() {
        // orderIds
        String ids = "";
        // Collects the checked ids, each followed by a comma; for example, ids 7 and 9 give
        // "7,9,".
        for (OrderEntity order: orders) {
            ids = order.isChecked ? ids + order.id + "," : ids;
        }

        if (TextUtils.isEmpty(ids)) {
            ToastUtil.showToast(context, "没有被选中订单");
        }
        else {
            // Drops the trailing comma, turning "7,9," into "7,9"; the no-selection case was
            // handled above.
            ids = ids.substring(0, ids.length() - 1);

            // 改变的是state
            ApiClient.createSellerApi(OrderApi.class).updateOrder(ApiClient.toJsonBody(new PostOrderState(ids, 2, 5)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<Boolean>(context, disposables, "正在提交"){
                public void onNextCorrect(Boolean t) {
                    handleResult(t);
                }

                public void handleResult(Boolean result) {
                    // Only a true result shows a toast and reloads the list from page 1; false
                    // shows no message here.
                    if (result) {
                        ToastUtil.showToast(context, "确认成功");
                        refresh();
                    }
                }
            });
        }
    }
}
