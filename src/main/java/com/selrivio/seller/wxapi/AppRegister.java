package com.selrivio.seller.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.tencent.b.a.f.a_2;
import com.tencent.b.a.f.c_2;

@Keep
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final a_2 api = c_2.a(context, null);

        // 将该app注册到微信
        api.a("YOUR_WECHAT_APP_ID");
    }
}
