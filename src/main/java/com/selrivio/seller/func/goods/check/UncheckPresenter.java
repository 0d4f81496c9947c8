/*
 * Loads pages of goods for one of two list modes, keeps them in a single list shared with the
 * fragment's adapter, and reacts to row actions and bus events. subscribe must run after setMode
 * and the fragment's setup: it asks the view to build its adapter, starts the first load and
 * registers for events. Each page is appended to goodsList; a refresh resets the page and clears
 * the list when the reply arrives. Row edits open AddGoodsActivity with the entry's fields,
 * deletes are confirmed by dialog and then applied to the list, and bus events patch, drop or
 * reload entries.
 */
package com.selrivio.seller.func.goods.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.selrivio.seller.R;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.ProductApi;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.entity.event.EventWaitCheckEvent;
import com.selrivio.seller.entity.post.PostGoodsInfo;
import com.selrivio.seller.func.goods.addgoods.AddGoodsActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UncheckPresenter implements UncheckContract.Presenter, CheckGoodsListener {
    private final UncheckContract.View view;
    private final Activity activity;
    private final Context context;
    private final io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * A reply with fewer entries than this marks the end of the list; for example, 13 entries turn
     * off load-more.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Pages start at 1; refresh resets this value and loadMore increments it.
     */
    private int page = 1;
    private List<GoodsManageEntity> goodsList;
    private boolean checkMode = false;
    /**
     * Set by refresh so that the next successful reply replaces the list instead of extending it.
     */
    private boolean refreshing = false;

    private RefreshWrapperAdapter<CheckGoodsAdapter> adapter;

    public UncheckPresenter(UncheckContract.View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        view.setPresenter(this);
        goodsList = new ArrayList<>();
    }

    @Override
    public void subscribe() {
        // The adapter mode is 1 in check mode and 2 otherwise, which matches the adapter's
        // edit-mode test.
        view.showList(goodsList, this, checkMode ? 1 : 2);
        loadGoods();
        EventBus.getDefault().register(this);
    }

    private void loadGoods() {
        // The status filter depends on the mode: 2 in check mode, 4 otherwise.
        int state = checkMode ? 2 : 4;
        ApiClient.createSellerApi(ProductApi.class)
                .getProducts(PAGE_SIZE, page, state, null, null, null, "3")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<GoodsManageEntity>>(context, disposables) {
                    @Override
                    public void onNextCorrect(List<GoodsManageEntity> o) {
                        handleList(o);
                    }

                    private void handleList(List<GoodsManageEntity> data) {
                        // The old entries are cleared only when the reply arrives, so the list
                        // keeps its content while a refresh is in progress.
                        if (refreshing) {
                            goodsList.clear();
                            adapter.notifyDataSetChanged();
                            refreshing = false;
                        }
                        // The end-of-data flag is set before appending, so the wrapper already
                        // knows about it when updateData redraws the list.
                        adapter.setNoMoreData(data.size() < PAGE_SIZE);
                        goodsList.addAll(data);
                        adapter.updateData();
                        view.showEmpty(goodsList.size() == 0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed next page is asked for again by the next load-more.
                        if (page > 1) page--;
                        adapter.updateData();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, so the spinner turned on by the
                        // fragment is always hidden.
                        view.showRefreshing(false);
                    }
                });
    }

    @Override
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
        // Disposing of the composite cancels requests still in progress, so their callbacks no
        // longer reach a view that has been destroyed.
        disposables.dispose();
    }

    public void setMode(int mode) {
        // Only mode 1 selects check mode; any other value selects the other list.
        checkMode = mode == 1;
    }

    public void setAdapter(RefreshWrapperAdapter<CheckGoodsAdapter> adapter) {
        this.adapter = adapter;
    }

    public void loadMore() {
        // page advances before the request is made, and goes back if the request fails.
        page++;
        loadGoods();
    }

    public void refresh() {
        Logger.log("开始刷新： " + goodsList.size());
        // Restarts at the first page; the old entries stay until the reply arrives in handleList.
        page = 1;
        refreshing = true;
        loadGoods();
    }

    // CheckGoodsListener
    @Override
    public void onEdit(GoodsManageEntity goodsManageEntity) {
        Intent intent = buildIntent(goodsManageEntity);
        // Mode 3 in the extra opens the edit screen for the edit button; onModify sends 4 instead.
        intent.setClass(context, AddGoodsActivity.class).putExtra("key:add:mode", 3);
        activity.startActivity(intent);
    }

    @Override
    public void onModify(GoodsManageEntity goodsManageEntity) {
        Intent intent = buildIntent(goodsManageEntity);
        intent.setClass(context, AddGoodsActivity.class).putExtra("key:add:mode", 4);
        activity.startActivity(intent);
    }

    @Override
    public void onDelete(GoodsManageEntity goodsManageEntity, int position) {
        showDeleteDialog(goodsManageEntity, position);
    }

    private void showDeleteDialog(GoodsManageEntity goodsManageEntity, int position) {
        new AlertDialog.Builder(activity, R.style.commonDialogStyle)
                .setMessage("确认要删除 “" + goodsManageEntity.name + "” 吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    dialog.dismiss();
                    deleteGoods(goodsManageEntity, position);
                })
                .setNegativeButton("取消", ((dialog, which) -> dialog.dismiss()))
                .create()
                .show();
    }

    private void deleteGoods(GoodsManageEntity goodsManageEntity, int position) {
        Logger.log("删除商品： " + goodsManageEntity.toString());
        ApiClient.createSellerApi(ProductApi.class)
                .deleteProduct(goodsManageEntity.id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>(activity, disposables) {

                    @Override
                    public void onNextCorrect(Boolean success) {
                        handleDeleteResult(success);
                    }

                    // The position captured when the row was clicked is not used here, because
                    // entries may have moved while the dialog and request were pending.
                    private void handleDeleteResult(Boolean success) {
                        Logger.log("删除商品结果： " + success);
                        if (success) {
                            ToastUtil.showToast(context, "删除成功");
                            // Removes the item only if it is still listed and an adapter exists.
                            // The removal is notified at the row's current position.
                            int current = goodsList.indexOf(goodsManageEntity);
                            if (current >= 0) {
                                if (adapter != null) {
                                    goodsList.remove(current);
                                    adapter.notifyItemRemoved(current);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Copies the entry's fields into extras so that AddGoodsActivity can prefill its form.
     */
    private Intent buildIntent(GoodsManageEntity goodsManageEntity) {
        Intent intent = new Intent();
        intent.putExtra("price", goodsManageEntity.price);
        intent.putExtra("name", goodsManageEntity.name);
        intent.putExtra("brandName", goodsManageEntity.brandName);
        intent.putExtra("id", goodsManageEntity.id);
        intent.putExtra("marketPrice", goodsManageEntity.marketPrice);
        intent.putExtra("productCode", goodsManageEntity.productCode);
        intent.putExtra("normName", goodsManageEntity.normName);
        intent.putExtra("masterImg", goodsManageEntity.masterImg);
        intent.putExtra("stock", goodsManageEntity.stock);
        intent.putExtra("errMsg", goodsManageEntity.errMsg);
        intent.putExtra("isTop", goodsManageEntity.isTop);
        return intent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(PostGoodsInfo postGoodsInfo) {
        Logger.log("收到修改通知" + postGoodsInfo.toString());
        // Events with id 0 are ignored.
        if (postGoodsInfo.id != 0) {
            // 未找到对应商品时刷新第 0 项
            int position = 0;
            if (goodsList != null) {
                for (int i = 0; i < goodsList.size(); i++) {
                    GoodsManageEntity goodsManageEntity = goodsList.get(i);
                    if (postGoodsInfo.id == goodsManageEntity.id) {
                        // Outside check mode, a changed entry no longer belongs in this list, so
                        // it is removed and its row is notified instead of being updated.
                        if (!checkMode) {
                            goodsList.remove(goodsManageEntity);
                            this.adapter.notifyItemRemoved(i);
                            return;
                        }

                        // An empty normName or a null masterImg leaves the old value in place,
                        // while price and name are always overwritten. For example, a match at
                        // index 2 patches that entry and then notifies row 2.
                        if (!TextUtils.isEmpty(postGoodsInfo.normName)) {
                            goodsManageEntity.normName = postGoodsInfo.normName;
                        }
                        goodsManageEntity.price = postGoodsInfo.price;
                        goodsManageEntity.name = postGoodsInfo.name;
                        if (postGoodsInfo.masterImg != null) {
                            goodsManageEntity.masterImg = postGoodsInfo.masterImg;
                        }
                        position = i;
                        break;
                    }
                }
            }
            if (this.adapter != null) {
                this.adapter.notifyItemChanged(position);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitCheckChanged(EventWaitCheckEvent updateWaitCheckEvent) {
        Logger.log("收到修改通知UpdateWaitCheckEvent " + checkMode);
        // Only the check-mode list reloads on this event, using the same path as a swipe refresh.
        if (checkMode) {
            refresh();
        }
    }
}
