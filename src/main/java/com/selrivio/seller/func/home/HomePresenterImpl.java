/*
 * Drives the home screen's tabs and its logout flows. subscribe registers with EventBus and
 * creates five fragments keyed 0 to 4, adding only the order fragment; selectTab hides every
 * fragment, then shows the chosen one, adding it to the container the first time. Both subscriber
 * methods receive the same EventLogOut and split on its userLogOut flag: true signs out and opens
 * login at once, while false shows a non-cancelable expired-session dialog. The view passed in
 * must be an Activity, because it is cast to one for dialogs, for starting screens and for
 * finishing.
 */
package com.selrivio.seller.func.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;

import com.selrivio.seller.R;
import com.selrivio.seller.api.wechat.SellerApi;
import com.selrivio.seller.util.ConfigPrefs;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.event.EventLogOut;
import com.selrivio.seller.func.center.CenterFragment;
import com.selrivio.seller.func.goods.GoodsFragment;
import com.selrivio.seller.func.login.login.LoginActivity;
import com.selrivio.seller.func.order.tabs.OrderTabsFragment;
import com.selrivio.seller.func.prommanage.PromotionManageFragment;
import com.selrivio.seller.func.statistics.StatisticsFragment;
import com.selrivio.seller.network.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class HomePresenterImpl implements HomeContract.HomePresenter {

    private Context context;
    private FragmentManager fragmentManager;
    private SparseArray<Fragment> fragments;
    private AlertDialog accountDialog;
    private Activity activity;
    private final CompositeDisposable compositeDisposable;

    private AlertDialog logoutDialog;
    private HomeContract.HomeView view;

    public HomePresenterImpl(HomeContract.HomeView view) {
        this.view = view;
        // A view that is not an Activity fails here with a ClassCastException.
        this.activity = (Activity) view;
        context = activity.getApplicationContext();
        compositeDisposable = new CompositeDisposable();
        // Handing the presenter back here is what fills HomeActivity's presenter field.
        this.view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        EventBus.getDefault().register(this);
        // setFragmentManager must be called first; otherwise fragmentManager is null and the
        // transaction call throws.
        initFragments();
    }

    @Override
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
    }

    private void initFragments() {
        // Keys 0 to 4 are the tab indexes that HomeActivity.onClick passes to selectTab.
        fragments = new SparseArray<>(4);
        Fragment orderFragment = new OrderTabsFragment();
        fragments.put(0, orderFragment);
        Fragment statisticsFragment = new StatisticsFragment();
        fragments.put(1, statisticsFragment);
        Fragment centerFragment = new CenterFragment();
        fragments.put(2, centerFragment);
        Fragment goodsFragment = new GoodsFragment();
        fragments.put(3, goodsFragment);
        Fragment promFragment = new PromotionManageFragment();
        fragments.put(4, promFragment);

        // Only the order tab is attached now; the other four join the container when first
        // selected.
        fragmentManager.beginTransaction().add(R.id.fl_home_main, fragments.get(0)).show(fragments.get(0)).commit();
    }

    @Override
    public void selectTab(int index) {
        // Hiding runs first, so once the chosen fragment is shown it is the only visible one. For
        // example, selecting 3 for the first time hides all five, finds goods not added, and adds
        // and shows it. An index with no key returns null and fails with a NullPointerException.
        hideAllFragments();
        if (isFragmentAdded(index)) {
            fragmentManager.beginTransaction().show(fragments.get(index)).commit();
        } else {
            fragmentManager.beginTransaction().add(R.id.fl_home_main, fragments.get(index)).show(fragments.get(index)).commit();
        }
    }

    private void hideAllFragments() {
        // Fragments that were never added are passed to hide too; unlike commit, these commits do
        // not throw if they run after the activity state is saved.
        fragmentManager.beginTransaction().hide(fragments.get(0)).commitAllowingStateLoss();
        fragmentManager.beginTransaction().hide(fragments.get(1)).commitAllowingStateLoss();
        fragmentManager.beginTransaction().hide(fragments.get(2)).commitAllowingStateLoss();
        fragmentManager.beginTransaction().hide(fragments.get(3)).commitAllowingStateLoss();
        fragmentManager.beginTransaction().hide(fragments.get(4)).commitAllowingStateLoss();
    }

    private boolean isFragmentAdded(int index) {
        return fragments.get(index).isAdded();
    }

    @Override
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchAccount(EventLogOut event) {
        // Only the true flag is handled here; false is handled by logOut.
        if (event.userLogOut) {
            if (accountDialog != null) {
                accountDialog.show();
            } else {
                // requestLogout reads the stored cookie, so it runs before clearAll wipes the
                // prefs.
                requestLogout();
                ConfigPrefs.clearAll(context);
                activity.startActivity(new Intent(context, LoginActivity.class));
                // Finishing removes the home screen so that back from login does not return to it.
                activity.finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logOut(EventLogOut event) {
        if (!event.userLogOut) {
            // Once created, the dialog is reused and only shown again for later events.
            if (logoutDialog != null) {
                logoutDialog.show();
            } else {
                Logger.log("收到logout的event");
                activity.startActivity(new Intent(context, HomeActivity.class));
                logoutDialog = new AlertDialog
                        .Builder(activity)
                        .setPositiveButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                            ConfigPrefs.clearAll(context);
                            activity.startActivity(new Intent(context, LoginActivity.class));
                            ConfigPrefs.clearAll(context);
                            activity.finish();
                        })
                        .setTitle("提示")
                        .setCancelable(false)
                        .setMessage("由于您长期未登录，或者在别的设备登陆，您的登陆已经过期，请重新登陆")
                        .create();
                // Showing a dialog over a destroyed activity would fail, so it is shown only while
                // the activity is alive.
                if (!activity.isDestroyed()) {
                    logoutDialog.show();
                }
            }
        }
    }

    private void requestLogout() {
        //log out
        if (!TextUtils.isEmpty(ConfigPrefs.getString(context, "key:sp:cookie", ""))) {
            // The request runs on the IO scheduler and its result is delivered on the main thread;
            // onNextCorrect ignores the body, so only the call itself matters.
            ApiClient.createSellerApi(SellerApi.class)
                    .logout()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Object>(context,compositeDisposable,"正在退出...") {
                        @Override
                        public void onNextCorrect(Object o) {

                        }
                    });
        }
    }
}
