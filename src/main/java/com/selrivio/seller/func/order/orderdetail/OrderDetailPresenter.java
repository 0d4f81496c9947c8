/*
 * Drives the order detail screen. It fetches one order by id, shows it, picks the action button
 * label from the order's state, and on confirmation sends the next state to the server. loadOrder
 * must run first to read the id from the launching Intent; subscribe then loads the order and
 * records orderState, and confirmReceipt derives the target state from that recorded value. Both
 * network calls run on the io scheduler, deliver on the main thread, and share one
 * CompositeDisposable that unsubscribe disposes. A successful update posts EventOrderStateChanged
 * on the default EventBus and closes the activity.
 */
package com.selrivio.seller.func.order.orderdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.OrderDetailEntity;
import com.selrivio.seller.entity.event.EventOrderStateChanged;
import com.selrivio.seller.entity.post.PostOrderState;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.OrderApi;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class OrderDetailPresenter implements OrderDetailContract.OrderDetailPresenter {
    private final OrderDetailContract.OrderDetailView view;
    private final Context context;
    private final Activity activity;
    private final CompositeDisposable disposables;

    private int orderId;

    /**
     * Stays -1 until a load succeeds, so confirmReceipt depends on a finished load.
     */
    private int orderState = -1; //订单当前状态

    /**
     * The view must be an Activity, because it is cast here for finish() and for the application
     * context; any other view type throws ClassCastException.
     */
    public OrderDetailPresenter(OrderDetailContract.OrderDetailView view) {
        this.view = view;
        activity = ((Activity) view);
        disposables = new CompositeDisposable();
        context = activity.getApplicationContext();

        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        loadOrderDetail();
    }

    private void loadOrderDetail() {
        view.setRefreshing(true);
        ApiClient.createSellerApi(OrderApi.class)
                .getOrderDetail(orderId + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<OrderDetailEntity>(context, disposables, "加载中...") {
                    @Override
                    public void onNextCorrect(@NonNull OrderDetailEntity orderDetailEntity) {
                        onOrderLoaded(orderDetailEntity);
                    }

                    // Button rules: state 2 gets the confirm-order label. State 3 gets a delivery
                    // label when deliveryType is 1 and a pickup label otherwise. Any other state
                    // adds no button here.
                    public void onOrderLoaded(OrderDetailEntity entity) {
                        view.showOrderDetail(entity);
                        // Recorded here because confirmReceipt computes the next state from it.
                        orderState = entity.orderState;
                        Logger.log("home_ic_order： " + entity.toString());
                        switch (entity.orderState) {
                            case 2:
                                view.showSubmitButton("确认订单");
                                break;
                            default:
                                break;
                        }
                        if (entity.orderState == 3)
                            if (entity.deliveryType == 1) {
                                view.showSubmitButton("确认送达");
                            } else view.showSubmitButton("确认取货");
                    }

                    // Turns off the refresh indicator that loadOrderDetail switched on before the
                    // request.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.setRefreshing(false);
                    }
                });
    }

    @Override
    public void unsubscribe() {
        disposables.dispose();
    }

    @Override
    public void loadOrder(Intent data) {
        // When the extra is absent the default -1 comes back. The toast is the only reaction, so
        // orderId stays -1 and a later subscribe still requests that id.
        orderId = data.getIntExtra("key:order:id", -1);
        if (orderId == -1) ToastUtil.showToast(context, "获取订单信息失败，请重试");
    }

    @Override
    public void confirmReceipt() {
        // Target state: 3 jumps to 5 and any other state goes up by one, e.g. 2 → 3 and 3 → 5. The
        // id is sent as a string.
        ApiClient.createSellerApi(OrderApi.class)
                .updateOrder(ApiClient.toJsonBody(new PostOrderState(orderId + "", 2, orderState == 3 ? (orderState + 2) : (orderState + 1))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>(context, disposables) {
                    @Override
                    public void onNextCorrect(@NonNull Boolean aBoolean) {
                        onUpdateResult(aBoolean);
                    }

                    public void onUpdateResult(Boolean success) {
                        // Only a true result acts; on false this method leaves the screen open and
                        // shows nothing.
                        if (success) {
                            // The event carries the state as it was loaded, not the new state that
                            // was sent.
                            EventBus.getDefault().post(new EventOrderStateChanged(orderState));
                            ToastUtil.showToast(context, "更新成功");
                            activity.finish();
                        }
                    }
                });
    }

}
