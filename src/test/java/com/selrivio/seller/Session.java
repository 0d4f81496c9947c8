package com.selrivio.seller;

import com.selrivio.seller.api.wechat.SellerApi;
import com.selrivio.seller.entity.post.PostLogin;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.network.CookieStore;

import org.robolectric.RuntimeEnvironment;

import stubserver.SellerServer;

/**
 * Logs a seeded seller in through the real login call and stores the session the way the login
 * screen does.
 */
public final class Session {
    public static String logIn(String mobile, String password) {
        SellerServer.start();
        String session = ApiClient.createSellerApi(SellerApi.class)
                .login(ApiClient.toJsonBody(new PostLogin(mobile, password, "cid"))).blockingFirst().getData().sessionId;
        CookieStore.getInstance(RuntimeEnvironment.getApplication()).saveCookie(session);
        ApiClient.loadCookies();
        return session;
    }
}
