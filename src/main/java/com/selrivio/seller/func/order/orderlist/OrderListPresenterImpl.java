/*
 * Drives the order list: it fetches orders a page at a time, keeps the accumulated list and each
 * order's checked flag, and sends receipt confirmation for the checked ones. subscribe registers
 * for order-state events, hands the list to the view and starts the first page. refresh resets to
 * page 1 and marks the next result to replace the list, while loadMore asks for the following
 * page. A successful confirmation, or an order-state event of 2 or 3, triggers refresh.
 * unsubscribe unregisters and disposes pending requests, and any request added to the disposed
 * container afterwards is cancelled at once.
 */
package com.selrivio.seller.func.order.orderlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrivio.seller.api.wechat.OrderApi;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.entity.event.EventOrderStateChanged;
import com.selrivio.seller.entity.post.PostOrderState;
import com.selrivio.seller.func.order.unconfirmed.UnconfirmedOrderListener;
import com.selrivio.seller.func.order.orderdetail.OrderDetailActivity;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListPresenterImpl implements UnconfirmedOrderListener, OrderListContract.OrderListPresenter
{
    private final OrderListContract.OrderListView view;
    private final Context context;
    private final int pageSize = 20;
    /**
     * The same list object is passed to the view in subscribe. After that it is only cleared or
     * appended to, never reassigned.
     */
    private List<OrderEntity> orders;
    /**
     * 1-based page to request next; loadMore raises it before a request, and a failed request
     * lowers it back.
     */
    private int pageNumber = 1;
    private final CompositeDisposable disposables;
    /**
     * True from refresh until the next page arrives or a load finishes. This makes the first page
     * after a reload replace the list instead of being appended.
     */
    private boolean reloading = false;
    private final Activity activity;

    public OrderListPresenterImpl(OrderListContract.OrderListView view, Activity activity)
    {
        this.view = view;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        disposables = new CompositeDisposable();
        this.view.setPresenter(this);
        orders = new ArrayList<OrderEntity>(0);
    }

    @Override
    public void subscribe()
    {
        // Order matters: showOrders creates the view's adapter before loadOrders can reach
        // updateList.
        EventBus.getDefault().register(this);
        view.showOrders(orders, this);
        loadOrders();
    }

    @Override
    public void unsubscribe()
    {
        EventBus.getDefault().unregister(this);
        disposables.dispose();
    }


    @Override
    public void checkAll(boolean isChecked)
    {
        for (OrderEntity order : orders)
        {
            order.isChecked = isChecked;
        }
        view.refreshList();
    }

    @Override
    public void confirmReceipt()
    {

        // Checked ids are joined with commas and the trailing comma is dropped. For example,
        // checked ids 7 and 9 build '7,9,', trimmed to '7,9'. With no checked order the string
        // stays empty and only a toast shows.
        String ids = "";
        for (OrderEntity order : orders)
        {
            if (order.isChecked)
            {
                ids = ids + order.id + ",";
            }
        }

        if (TextUtils.isEmpty(ids))
        {
            ToastUtil.showToast(context, "没有被选中订单");
        } else
        {
            ids = ids.substring(0, ids.length() - 1);
            ApiClient.createSellerApi(OrderApi.class)
                    .updateOrder(ApiClient.toJsonBody(new PostOrderState(ids, 2, 5)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver(context, disposables, "正在提交")
                    {
                        @Override
                        public void onNextCorrect(Object data)
                        {
                            onConfirmResult((Boolean) data);
                        }


                        public void onConfirmResult(Boolean isSuccess)
                        {
                            if (isSuccess)
                            {
                                ToastUtil.showToast(context, "确认成功");
                                // The reload shows the updated states; a false result does nothing
                                // here.
                                refresh();
                            }
                        }

                    });

        }

    }


    private void loadOrders()
    {
        // The spinner turns on for every page, load-more pages included.
        view.setRefreshing(true);
        ApiClient.createSellerApi(OrderApi.class)
                .getOrders(3, 2, 2, pageSize, pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, disposables)
                {
                    @Override
                    public void onNextCorrect(Object data)
                    {
                        onOrdersLoaded((List<OrderEntity>) data);
                    }


                    public void onOrdersLoaded(List<OrderEntity> orders)
                    {
                        if (reloading)
                        {
                            // Old orders are cleared only once the new page has arrived, so a
                            // failed reload keeps the current list on screen.
                            OrderListPresenterImpl.this.orders.clear();
                            view.refreshList();
                            reloading = false;
                        }

                        // A short page means the end was reached, e.g. 12 orders against a page
                        // size of 20. A page of exactly 20 leaves paging on, so the next load-more
                        // may return an empty page, which then sets it.
                        if (orders.size() < pageSize)
                        {
                            view.showNoMoreData();
                        }

                        OrderListPresenterImpl.this.orders.addAll(orders);
                        view.updateList();
                        // Checked against the whole accumulated list, so only a first or reloaded
                        // page with no orders shows the empty view.
                        view.showEmptyView(OrderListPresenterImpl.this.orders.size() == 0);

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        // A failed load-more asks for the same page next time, and the adapter is
                        // told the load ended so it may request again.
                        if (pageNumber > 1) pageNumber--;
                        view.updateList();
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        view.setRefreshing(false);
                        // Also cleared here, so that a reload which ends without data does not make
                        // a later load-more wipe the list.
                        reloading = false;
                    }
                });
    }

    @Override
    public void refresh()
    {
        // pageNumber goes back to 1, and the flag makes that page replace the current orders when
        // it arrives.
        reloading = true;
        pageNumber = 1;
        // Load-more may fire again for the reloaded list, whoever asked for the reload.
        view.resetLoadState();
        loadOrders();
    }

    @Override
    public void loadMore()
    {
        // Incremented before the request: after page 1 this asks for page 2, and onError steps
        // back to 1 if that fails.
        pageNumber = pageNumber + 1;
        loadOrders();
    }

    @Override
    public void onOrderChecked(OrderEntity order, boolean isChecked)
    {
        order.isChecked = isChecked;

        // The select-all box ends up checked only when every order is checked. An empty list also
        // yields true because the loop never clears the flag.
        boolean allChecked = true;
        for (OrderEntity o : orders)
        {
            if (!o.isChecked)
            {
                allChecked = false;
                break;
            }
        }
        view.setAllChecked(allChecked);
    }

    @Override
    public void onOrderClicked(OrderEntity order)
    {
        // The order id travels under this extra key in the intent that the detail screen hands to
        // its presenter's loadOrder.
        activity.startActivity(new Intent(context, OrderDetailActivity.class)
                .putExtra("key:order:id", order.id));
    }


    /**
     * Delivered on the main thread, so refresh can touch the view directly. Events arrive only
     * while registered, between subscribe and unsubscribe.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateChanged(EventOrderStateChanged event)
    {
        // Only states 2 and 3 trigger a reload; other state changes are ignored.
        if (event.orderState == 3 || event.orderState == 2)
        {
            refresh();
        }
    }

}
