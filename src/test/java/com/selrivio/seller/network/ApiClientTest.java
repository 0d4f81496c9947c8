/*
 * Tests how ApiClient requests are sent and answered, against a stub server started before each
 * test. run subscribes a request on the IO scheduler, observes it on the main thread through
 * BaseObserver, and keeps in answers only the payloads that reach onNextCorrect, so a failure
 * leaves answers empty. The three tests cover a good login, a server error shown as a toast, and a
 * rejected cookie that ends in a log-out event.
 */
package com.selrivio.seller.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import com.selrivio.seller.Wait;
import com.selrivio.seller.api.wechat.SellerApi;
import com.selrivio.seller.base.AppConfig;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.UserInfo;
import com.selrivio.seller.entity.event.EventLogOut;
import com.selrivio.seller.entity.post.PostLogin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import stubserver.SellerServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        SellerServer.start();
    }

    /**
     * Errors never reach answers because BaseObserver takes them, as the toast in the
     * wrong-password test shows.
     */
    private <T> void run(Observable<com.selrivio.seller.base.BaseEntity<T>> request) {
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<T>(app) {
                    @Override
                    public void onNextCorrect(T data) {
                        answers.add(data);
                    }
                });
    }

    /**
     * The account number is fixed and only the password varies, so success or failure depends on
     * the password alone.
     */
    private Observable<com.selrivio.seller.base.BaseEntity<UserInfo>> login(String password) {
        return ApiClient.createSellerApi(SellerApi.class)
                .login(ApiClient.toJsonBody(new PostLogin("13800000001", password, "cid")));
    }

    @Test
    public void goodLoginAnswersTheSession() {
        run(login("123456"));
        Wait.until(() -> !answers.isEmpty());
        assertFalse(TextUtils.isEmpty(((UserInfo) answers.get(0)).sessionId));
    }

    @Test
    public void wrongPasswordToastsTheServerMessage() {
        run(login("654321"));
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());
    }

    public static class LogOutCatcher {
        public final List<EventLogOut> events = new ArrayList<>();

        @Subscribe
        public void onLogOut(EventLogOut event) {
            events.add(event);
        }
    }

    @Test
    public void requestWithoutSessionPostsLogOut() {
        LogOutCatcher catcher = new LogOutCatcher();
        EventBus.getDefault().register(catcher);
        // Set before loadCookies is called; the test relies on that order for the request below to
        // use this value.
        AppConfig.mCookie = "expired";
        ApiClient.loadCookies();
        run(ApiClient.createSellerApi(SellerApi.class).getSellerInfo());
        Wait.until(() -> !catcher.events.isEmpty());
        // Unregistered before the checks so later events do not land in this catcher.
        EventBus.getDefault().unregister(catcher);
        assertTrue(answers.isEmpty());
        assertFalse(catcher.events.get(0).userLogOut);
    }
}
