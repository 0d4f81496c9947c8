/*
 * Receives intents carrying WeChat SDK results and hands each one to the SDK, which calls back
 * onReq or onResp. A successful response is treated as a login authorisation: its code is
 * exchanged for an access token through the Weixin API client. The outcome is shown as a toast
 * before the activity finishes. The api field is created in onCreate and reused by onNewIntent, so
 * onCreate has to run first.
 */
package com.selrivio.seller.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.selrivio.seller.entity.WXLoginResp;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.WxAccessTokenApi;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@Keep
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // 与微信通信的接口
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("==========================onCreate---- ");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it rather than the launching
        // one.
        setIntent(intent);
        Logger.log("==========================onNewIntent---- ");
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.log("==========================onReq---- " + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.log("============================onResp---- " + baseResp.errCode);
        // Code 0 exchanges its code for a token and finishes once it answers; -1 and -2 show a
        // toast and finish; any other code leaves the activity open.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Assumes a successful response is a SendAuth.Resp; any other response type would fail
            // the cast.
            requestInfo(((SendAuth.Resp) baseResp).code);
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
            ToastUtil.showToast(getApplicationContext(), "未知错误，支付失败");
            finish();
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtil.showToast(getApplicationContext(), "取消授权");
            finish();
        }
    }

    private void requestInfo(String code) {
        // The code is exchanged using the authorization_code grant. The request runs on an IO
        // thread and its result is delivered on the main thread, where the toasts and finish must
        // run.
        ApiClient.createWeixinApi(WxAccessTokenApi.class)
                .getAccessToken(
                "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, "authorization_code")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WXLoginResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WXLoginResp wxLoginResp) {
                        Logger.log("微信登录：   ---  " + wxLoginResp.toString());
                        // A non-empty errmsg counts as failure, even if an openid is present. If
                        // both fields are empty, no toast is shown. In every case the activity
                        // finishes.
                        if (!TextUtils.isEmpty(wxLoginResp.errmsg)) {
                            ToastUtil.showToast(getApplicationContext(), "微信登录失败\n" + wxLoginResp.errmsg + wxLoginResp.errcode);
                        } else if (!TextUtils.isEmpty(wxLoginResp.openid)) {
                            Logger.log("微信openID：   ---  " + wxLoginResp.openid);
                            ToastUtil.showToast(getApplicationContext(), "获取微信信息成功，正在绑定，请稍后");
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Covers network and parsing failures, which close the activity the same
                        // way as a reply.
                        ToastUtil.showToast(getApplicationContext(), "拉取微信信息失败\n" + e.getMessage());
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
