/*
 * Validates the login form and sends the account, password and push client id to the seller API.
 * On success it stores the returned session and moves to the home screen. The request runs on an
 * io thread and its results come back on the main thread. Meanwhile a progress dialog that cannot
 * be cancelled blocks the screen until BaseObserver reports that the request finished. The view
 * passed in must also be an Activity, because it is cast to one to show the dialog and start
 * screens.
 */
package com.selrivio.seller.func.login.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.UserInfo;
import com.selrivio.seller.entity.post.PostLogin;
import com.selrivio.seller.func.home.HomeActivity;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.network.CookieStore;
import com.selrivio.seller.api.wechat.SellerApi;
import com.selrivio.seller.util.ConfigPrefs;
import com.selrivio.seller.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of LoginActivity
 */

public class LoginPresenterImpl implements LoginContract.LoginPresenter {
    private LoginContract.LoginView view;
    private Context context;
    private Activity activity;
    private CompositeDisposable disposables;

    public LoginPresenterImpl(LoginContract.LoginView view) {
        this.view = view;
        // Throws ClassCastException if the view is not an Activity.
        activity = (Activity) view;
        // The application context serves toasts and the observer, while the activity is used for
        // the dialog, navigation, clearing preferences and finishing.
        this.context = activity.getApplicationContext();
        disposables = new CompositeDisposable();

        view.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void login(String number, String password) {

        if (TextUtils.isEmpty(number)) {
            ToastUtil.showToast(context, "请输入正确的账号");
            return;
        }
        // Example: "12345" has length 5 and is rejected here without any request; a six-character
        // password passes on.
        if (password.length() < 6) {
            ToastUtil.showToast(context, "请输入正确的密码");
            return;
        }

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在登录...");
        dialog.setCancelable(false);
        dialog.show();

        // Stored preferences are cleared before the request is sent, so they are gone even if the
        // login then fails.
        ConfigPrefs.clearAll(activity);
        ApiClient.createSellerApi(SellerApi.class)
                 .login(ApiClient.toJsonBody(new PostLogin(number, password, PushManager.getInstance().getClientid(context))))
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new BaseObserver(context, disposables) {
                     @Override
                     public void onNextCorrect(Object data) {
                         // The payload is cast to UserInfo; a payload of any other type throws
                         // ClassCastException here.
                         saveSessionAndOpenHome((UserInfo) data);
                     }

                     public void saveSessionAndOpenHome(UserInfo userInfo) {
                         CookieStore.getInstance(context).saveCookie(userInfo.sessionId);
                         // Called after saveCookie, so the reload runs with the session just
                         // stored.
                         ApiClient.loadCookies();
                         activity.startActivity(new Intent(context.getApplicationContext(), HomeActivity.class));
                         ConfigPrefs.putBoolean(context.getApplicationContext(), "key:first:enter", false);
                         // Finishing removes the login screen, so Back from the home screen does
                         // not return here.
                         activity.finish();
                     }

                     @Override
                     public void onFinish() {
                         super.onFinish();
                         // The only place the dialog is closed; because it cannot be cancelled, it
                         // stays up until this runs.
                         dialog.dismiss();
                     }
                 });
    }
}
