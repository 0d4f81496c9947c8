/*
 * Holds the seller session cookie string. Reads check the in-memory AppConfig.mCookie first and
 * fall back to preferences stored under key:sp:cookie, and saving writes both.
 * ApiClient.loadCookies reads this string and turns it into a request cookie.
 */
package com.selrivio.seller.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selrivio.seller.base.AppConfig;
import com.selrivio.seller.util.ConfigPrefs;

public class CookieStore {

    private static CookieStore instance;

    /**
     * The instance keeps the context from its first creation, and later contexts are ignored.
     */
    public static CookieStore getInstance(Context context) {
        if (instance == null) {
            synchronized (CookieStore.class) {
                instance = new CookieStore(context);
            }
        }
        return instance;
    }

    private Context context;

    /**
     * An Activity context is swapped for the application context so the singleton does not hold on
     * to the Activity.
     */
    private CookieStore(Context context) {
        if(context instanceof Activity) {
            this.context = context.getApplicationContext();
        }else {
            this.context = context;
        }
    }

    /**
     * A value found in preferences is copied into AppConfig.mCookie so later calls skip the
     * preference read. An empty result is returned as is.
     */
    public String getCookie() {
        String cookie;
        if (!TextUtils.isEmpty(AppConfig.mCookie)) {
            cookie = AppConfig.mCookie;
        }else {
            cookie = ConfigPrefs.getString(context,"key:sp:cookie","");
            if(!TextUtils.isEmpty(cookie)){
                AppConfig.mCookie = cookie;
            }
        }
        return cookie;
    }

    /**
     * Memory is written before preferences, so getCookie sees the new value immediately.
     */
    public void saveCookie(String cookie){
        AppConfig.mCookie = cookie;
        ConfigPrefs.putString(context,"key:sp:cookie", AppConfig.mCookie);
    }
}
