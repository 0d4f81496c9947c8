/*
 * Loads orders page by page into one list shown by the view, tracks which are checked, and submits
 * the checked ones in a single update request. subscribe registers on EventBus, gives the list and
 * this listener to the view and fetches page 1. refresh, loadMore and the EventBus handler all
 * reuse loadOrders. A successful confirm posts an order-state event that this presenter's own
 * handler receives, reloading the list from page 1. unsubscribe unregisters from EventBus and
 * disposes pending requests.
 */
package com.selrivio.seller.func.order.unconfirmed;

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
import com.selrivio.seller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnconfirmedPresenterImpl implements UnconfirmedOrderListener, UnconfirmedContract.Presenter {

    private final Activity activity;
    private final Context context;
    private final CompositeDisposable disposables;
    private final UnconfirmedContract.View view;

    /**
     * One instance, handed to the view in subscribe and changed only in place; isChecked on its
     * elements is the selection used by both the rows and confirmOrders.
     */
    private List<OrderEntity> orders;
    private final int pageSize = 20;
    private int page = 1;
    /**
     * Raised by refresh so the next successful page replaces the list; onFinish lowers it whatever
     * the outcome.
     */
    private boolean reloading = false;


    public UnconfirmedPresenterImpl(UnconfirmedContract.View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        disposables = new CompositeDisposable();
        view.setPresenter(this);
        orders = new ArrayList<>(0);
    }

    @Override
    public void subscribe() {
        // Paired with unregister in unsubscribe; EventBus throws if the same object registers
        // twice, so subscribe must not run again before unsubscribe.
        EventBus.getDefault().register(this);
        view.showOrders(orders, this);
        loadOrders();
    }

    @Override
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
        disposables.dispose();
    }

    @Override
    public void selectAll(boolean check) {
        // Marks every loaded order, including ones not yet bound to a row, then redraws all rows.
        for (OrderEntity order : orders) {
            order.isChecked = check;
        }
        view.refreshAdapter();
    }

    @Override
    public void confirmOrders() {
        // Builds a comma list: checked ids 5 and 9 give "5,9," and the trailing comma is cut below
        // to "5,9".
        String orderIds = "";
        for (OrderEntity order : orders) {
           if(order.isChecked){
               orderIds += order.id + ",";
           }
        }
        // With nothing checked the string stays empty, so a toast is shown and no request is sent.
        if(TextUtils.isEmpty(orderIds)){
            ToastUtil.showToast(context,"没有被选中订单");
            return;
        }
        orderIds = orderIds.substring(0,orderIds.length()-1);
        // Sends the id list with two fixed state values as one JSON body.
        ApiClient.createSellerApi(OrderApi.class)
                .updateOrder(ApiClient.toJsonBody(new PostOrderState(
                        orderIds,2,3)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>(context,disposables,"正在提交"){
                    @Override
                    public void onNextCorrect(Boolean result) {
                        onSubmitted(result);
                    }

                    public void onSubmitted(Boolean aBoolean){
                        // A false result shows nothing and leaves the list as it is.
                        if(aBoolean){
                            ToastUtil.showToast(context,"确认成功");
                            // Every subscriber of this event type receives it, not just this
                            // presenter.
                            EventBus.getDefault().post(new EventOrderStateChanged(2));
                        }
                    }
                });
    }

    private void loadOrders() {
        view.setRefreshing(true);
        ApiClient.createSellerApi(OrderApi.class)
                .getOrders(2, 2, null, pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<OrderEntity>>(context, disposables) {

                    @Override
                    public void onNextCorrect(List<OrderEntity> orders) {
                        onOrdersLoaded(orders);
                    }

                    public void onOrdersLoaded(List<OrderEntity> orders) {
                        // The clear is announced to the adapter at once, before the new orders are
                        // added and finishRefresh updates the wrapper.
                        if (reloading) {
                            UnconfirmedPresenterImpl.this.orders.clear();
                            view.refreshAdapter();
                            reloading = false;
                        }
                        // With pageSize 20, a full page of 20 keeps load-more available; 19 or
                        // fewer mark the last page.
                        if (orders.size() < pageSize) {
                            view.showNoMoreData();
                        }
                        UnconfirmedPresenterImpl.this.orders.addAll(orders);
                        view.finishRefresh();
                        // In the fragment this also hides or shows the bottom bar.
                        view.setEmptyVisible(UnconfirmedPresenterImpl.this.orders.size() == 0);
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
                        // Lowered even when the request fails, so a failed reload cannot make a
                        // later load-more replace the list.
                        reloading = false;
                    }
                });
    }

    @Override
    public void refresh() {
        reloading = true;
        page = 1;
        // Load-more may fire again for the reloaded list, whoever asked for the reload.
        view.resetLoadState();
        loadOrders();
    }

    @Override
    public void loadMore() {
        // The request uses the raised page; onError lowers it again if loading fails.
        page += 1;
        loadOrders();
    }

    @Override
    public void onOrderChecked(OrderEntity order, boolean check) {
        // Written before the scan so this order counts: with three orders, checking the last while
        // the other two are checked makes all true.
        order.isChecked = check;
        boolean all = true;
        for (OrderEntity e : orders) {
            if (!e.isChecked) {
                all = false;
                break;
            }
        }
        view.setSelectAllChecked(all);
    }

    @Override
    public void onOrderClicked(OrderEntity order) {
        Intent intent = new Intent(context, OrderDetailActivity.class)
                .putExtra("key:order:id", order.id);
        activity.startActivity(intent);
    }



    /**
     * Delivered on the main thread, where refresh may touch the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateChanged(EventOrderStateChanged event){
        // Only events carrying state 2 reload this list, which includes the one confirmOrders
        // posts after a successful submit.
        if(event.orderState == 2)
        refresh();
    }
}
