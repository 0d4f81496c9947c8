/*
 * Loads cooperation entries page by page into one list it owns, lets the user accept or reject the
 * single checked entry, and passes accepted entries between the two tab instances over the event
 * bus. subscribe resets the list and page, hands the list to the view and loads page one;
 * loadNextPage bumps the page and loads again. With the event bus enabled the instance requests
 * kind 1 pages and receives posted entries; after disableEventBus it requests kind 0 pages, marks
 * them as application rows and shows the bottom bar. A successful accept posts the entry, which a
 * registered instance appends.
 */
package com.selrivio.seller.func.cooperation;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.CooperationEntity;
import com.selrivio.seller.entity.post.PostCooperationStatus;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.CooperationApi;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CooperationPresenterImpl implements CooperationContract.CooperationPresenter {

    private final Activity activity;
    private final CooperationContract.CooperationView view;
    private final Context context;
    private final CompositeDisposable disposables;
    /**
     * Owned by the presenter; every page, posted entry and removal changes this list, and the view
     * only redraws it.
     */
    private List<CooperationEntity> cooperations;

    private final int pageSize = 20;
    /**
     * One-based; loadNextPage increments it before loading, so the second request fetches page 2.
     */
    private int page = 1;
    /**
     * Entry found checked by the last confirmAction; the dialog and the submit result both read
     * this field rather than a captured value.
     */
    private CooperationEntity selectedCooperation;
    /**
     * Also selects which page kind loadData requests, not only whether subscribe registers.
     */
    private boolean eventBusDisabled = false;

    public CooperationPresenterImpl(CooperationContract.CooperationView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        disposables = new CompositeDisposable();
        view.setPresenter(this);
    }

    private void loadData() {
        view.showProgress(true);
        if (eventBusDisabled) {
            loadApplyPage();
        } else {
            loadJoinedPage();
        }
    }

    /**
     * Third argument is 1 for the first tab's list; loadApplyPage passes 0.
     */
    private void loadJoinedPage() {
        ApiClient.createSellerApi(CooperationApi.class)
                .getCooperations(pageSize, page, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CooperationEntity>>(context, disposables) {
                    @Override
                    public void onNextCorrect(List<CooperationEntity> entities) {
                        appendCooperations(entities);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.showProgress(false);
                    }
                });
    }

    private void loadApplyPage() {
        ApiClient.createSellerApi(CooperationApi.class)
                .getCooperations(pageSize, page, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CooperationEntity>>(context, disposables) {
                    @Override
                    public void onNextCorrect(List<CooperationEntity> entities) {
                        handleCooperations(entities);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.showProgress(false);
                    }
                });
    }

    private void handleCooperations(List<CooperationEntity> entities) {
        for (CooperationEntity entity: entities)
            entity.isApplyView = true;
        appendCooperations(entities);
        // Bottom bar visibility follows every page so far, so an empty later page keeps it while
        // earlier items remain.
        view.showBottomBar(cooperations.size() != 0);
    }

    private void appendCooperations(List<CooperationEntity> entities) {
        Logger.log("size_cooperation  " + entities.size());
        cooperations.addAll(entities);
        // A page shorter than pageSize ends paging: 7 entries against 20 calls showNoMore, while
        // exactly 20 leaves paging open even if the next page is empty.
        if (entities.size() < pageSize)
            view.showNoMore();
        view.refreshList();
        // Checked on the whole list rather than the page, so an empty later page after earlier
        // entries does not show it.
        if (cooperations.size() == 0) {
            view.showEmptyState();
        }
    }

    @Override
    public void subscribe() {
        // Registration follows the flag, so disableEventBus must be called before subscribe for
        // unsubscribe to match it.
        if (!eventBusDisabled) EventBus.getDefault().register(this);
        // A fresh list on each subscribe, handed to showList before the first request can append
        // to it, and loaded again from the first page.
        cooperations = new ArrayList<>();
        page = 1;
        view.showList(cooperations);
        loadData();
    }

    @Override
    public void unsubscribe() {
        if (!eventBusDisabled) EventBus.getDefault().unregister(this);
        disposables.clear();
    }

    /**
     * Delivered on the main thread to registered instances; the posted entry has isApplyView
     * cleared, so it appears without a checkbox.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void applySuccess(CooperationEntity cooperationEntity) {
        cooperations.add(cooperationEntity);
        view.refreshAdapter();
    }

    public void loadNextPage() {
        page++;
        loadData();
    }

    public void agree() {
        confirmAction(1);
    }

    public void reject() {
        confirmAction(2);
    }

    private void confirmAction(final int status) {
        // Reset first so a choice from an earlier call is not reused; if several entries are
        // checked, the last one in list order wins.
        selectedCooperation = null;
        for (CooperationEntity entity : cooperations) {
            if (entity.isChecked) {
                selectedCooperation = entity;
                Logger.log("选中名字：" + entity.sellerName);
            }
        }

        if (selectedCooperation == null) {
            ToastUtil.showToast(context, "请选择您要操作的商家");
            return;
        }

        // Only the positive button submits; cancelling leaves the checked entry as it is.
        new AlertDialog.Builder(activity)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确认", (dialog, which) -> {
                    dialog.dismiss();
                    submitStatus(status, selectedCooperation.id);
                })
                .setTitle("提示")
                .setMessage(status == 1 ?
                        "您确认要和 \u201c" + selectedCooperation.sellerName + "\u201d 进行合作吗？" :
                        "您确认要拒绝 \u201c" + selectedCooperation.sellerName + "\u201d 的合作申请吗？")
                .create().show();
    }

    /**
     * Status 1 means accept and 2 reject, as agree and reject pass them.
     */
    private void submitStatus(int status, int cooperationId) {
        ApiClient.createSellerApi(CooperationApi.class)
                .updateCooperation(ApiClient.toJsonBody(new PostCooperationStatus(cooperationId, status)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>(context, disposables) {
                    @Override
                    public void onNextCorrect(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    public void handleResult(Boolean success) {
                        // A false result leaves the list and the checked entry unchanged.
                        if (success) {
                            cooperations.remove(selectedCooperation);
                            if (cooperations.size() == 0) {
                                view.showEmptyState();
                            }
                            view.refreshAdapter();
                            ToastUtil.showToast(activity, "操作成功");
                            if (status == 1) {
                                // Cleared before posting so a receiving instance shows the entry
                                // without a checkbox.
                                selectedCooperation.isApplyView = false;
                                EventBus.getDefault().post(selectedCooperation);
                            }
                        }
                    }
                });
    }

    /**
     * Must be called before subscribe; it also changes which page kind loadData requests.
     */
    public void disableEventBus() {
        this.eventBusDisabled = true;
    }

}
