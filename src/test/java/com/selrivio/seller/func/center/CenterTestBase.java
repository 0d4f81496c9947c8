package com.selrivio.seller.func.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.Wait;
import com.selrivio.seller.api.wechat.SellerApi;
import com.selrivio.seller.entity.post.PostLogin;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.network.CookieStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SellerServer;

/** Logs in, hosts the center tab and follows the screens it opens, against the stub server. */
public abstract class CenterTestBase {
    protected static final String S1 = "13800000001", S2 = "13800000002";
    protected final SellerServer server = SellerServer.start();

    protected JsonObject seller(String mobile) {
        return server.store.find("sellers", "name", mobile);
    }

    protected static void login(String mobile, String password) {
        String session = ApiClient.createSellerApi(SellerApi.class)
                .login(ApiClient.toJsonBody(new PostLogin(mobile, password, "cid"))).blockingFirst().getData().sessionId;
        CookieStore.getInstance(RuntimeEnvironment.getApplication()).saveCookie(session);
        ApiClient.loadCookies();
    }

    /** The center tab in a plain activity, once the seller info (and purse, if bound) has arrived. */
    protected static AppCompatActivity center(String mobile, String password) {
        login(mobile, password);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CenterFragment fragment = new CenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Wait.until(() -> !((SwipeRefreshLayout) fragment.getView()).isRefreshing());
        return host;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that a started last, as Android would. */
    protected static <T extends Activity> T next(Activity a, Class<T> type) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(int id, String value) {
        ((EditText) dialog().findViewById(id)).setText(value);
    }

    /** Presses a button of the latest dialog, framework or support AlertDialog. */
    protected static void press(int which) {
        Dialog d = dialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void toast(String expected) {
        Wait.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
