/*
 * Tests WXEntryActivity by delivering a WeChat authorisation answer the way the SDK does. answer
 * packs a SendAuth.Resp into the SDK's message args, sends it, and builds the activity from the
 * intent that Robolectric recorded. The tests then check the toast and that the activity finishes,
 * with the stub server answering the code exchange.
 */
package com.selrivio.seller.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.selrivio.seller.Wait;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.SellerServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SellerServer.start();
    }

    /** WeChat answers an authorisation through the SDK's own message channel. */
    private WXEntryActivity answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The token MMessageActV2 expects; the same value is added to the intent below.
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send only starts the activity, and Robolectric records the intent instead of launching
        // it.
        assertTrue(MMessageActV2.send(app, args));
        // WeChat also stamps the token under the key the SDK checks on arrival.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void authCodeIsExchangedForToken() {
        WXEntryActivity activity = answer(0, "wxcode_s1");
        Wait.until(() -> "获取微信信息成功，正在绑定，请稍后".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is left to show once the exchange has answered.
        assertTrue(activity.isFinishing());

        WXEntryActivity refused = answer(0, "wxcode_unknown");
        // An unknown code fails the exchange, and the toast joins the server's message and its
        // error code with no separator.
        Wait.until(() -> "微信登录失败\ninvalid code40029".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refused.isFinishing());
    }

    @Test
    public void refusedOrCancelledAuthToastsAndFinishes() {
        // -1 and -2 are the SDK's ERR_COMM and ERR_USER_CANCEL. Both toasts are checked without
        // any wait, right after the activity is built.
        assertTrue(answer(-1, null).isFinishing());
        assertEquals("未知错误，支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(answer(-2, null).isFinishing());
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
    }
}
