/*
 * Builds and caches two Retrofit clients, one for the seller backend and one for the WeChat API.
 * Each is created lazily on first use with Gson conversion and RxJava2 call adapters. Only the
 * seller client gets the cookie jar; it adds a JSESSIONID cookie read through CookieStore, then
 * keeps reusing the list cached in the static cookies field. Helper methods build the JSON request
 * bodies and multipart image uploads that the interface methods take.
 */
package com.selrivio.seller.network;

import android.text.TextUtils;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.selrivio.seller.base.AppConfig;
import com.selrivio.seller.base.BaseApplication;
import com.selrivio.seller.util.CommonUtil;
import com.selrivio.seller.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Built once in createSellerApi and shared by every service created from it.
     */
    private static Retrofit sellerRetrofit;
    private static Retrofit weixinRetrofit;
    /**
     * Null until loadCookies finds a stored cookie. Once set, loadForRequest returns it for every
     * later request without reading CookieStore again.
     */
    private static List<Cookie> cookies = null;

    /**
     * The outer null check skips locking after the first build. The inner check stops two threads
     * that both saw null from building the client twice.
     */
    public static <T> T createSellerApi(final Class<T> service){
        if (sellerRetrofit == null) {
            synchronized (ApiClient.class) {
                if (sellerRetrofit == null) {
                    Retrofit.Builder builder = new Retrofit.Builder();
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .cookieJar(cookieJar)
                            .build();
                    // The base URL comes from the seller.api system property when it is set,
                    // otherwise from the built-in default. Retrofit rejects a base URL that does
                    // not end with a slash.
                    builder.baseUrl(System.getProperty("seller.api", "https://www.seller-shop.example/apiseller/"))
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    sellerRetrofit = builder.build();
                }
            }
        }
        // Each call returns a new proxy for the given interface, but all proxies share this
        // Retrofit and its OkHttp client.
        return sellerRetrofit.create(service);
    }

    /**
     * Same lazy pattern as createSellerApi, but this client has no cookie jar, so no session
     * cookie is sent to the WeChat host.
     */
    public static <T> T createWeixinApi(final Class<T> service){
        if (weixinRetrofit == null) {
            synchronized (ApiClient.class) {
                if (weixinRetrofit == null) {
                    Retrofit.Builder builder = new Retrofit.Builder();
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .build();
                    // Can be overridden through the weixin.api system property.
                    builder.baseUrl(System.getProperty("weixin.api", "https://api.weixin.qq.com/"))
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    weixinRetrofit = builder.build();
                }
            }
        }
        // Logs the client and base URL on every call, not only when the client is first built.
        Logger.log("第二个： "+ weixinRetrofit.toString()+"  "+weixinRetrofit.baseUrl());
        return weixinRetrofit.create(service);
    }

    // Responses never update the cookies; requests reuse the cached session cookie
    private static CookieJar cookieJar = new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookie) {
            return;
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // A non-null cached list is returned as is, so CookieStore is consulted only until the
            // first cookie is found.
            if (cookies != null) {
                return cookies;
            }
            return loadCookies();
        }
    };

    /**
     * Reads the stored session value. When it is non-empty, it wraps the value in a JSESSIONID
     * cookie for the seller host, caches it in cookies and clears AppConfig.isCookieChanged. When
     * it is empty, it returns a new empty list and leaves the cache null, so the next request
     * tries again.
     */
    public static List<Cookie> loadCookies() {
        String cookie = CookieStore.getInstance(BaseApplication.mApplicationContext).getCookie();

        List<Cookie> cookieList = new ArrayList<>();
        if (!TextUtils.isEmpty(cookie)) {
            AppConfig.isCookieChanged = false;
            cookies = new ArrayList<>();
            Cookie sessionCookie = new Cookie.Builder()
                    .name("JSESSIONID")
                    .value(cookie)
                    .domain("www.seller-shop.example")
                    .build();
            cookies.add(sessionCookie);
            // The returned list is the cached list itself, so the caller and the cache hold the
            // same object.
            cookieList = cookies;
        }
        return cookieList;
    }

    /**
     * Serializes the object with CommonUtil.toJson twice, once for the log line and once for the
     * application/json UTF-8 body.
     */
    public static RequestBody toJsonBody(Object object) {
        Logger.log("jsonPost: " + CommonUtil.toJson(object));
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonUtil.toJson(object));
    }

    /**
     * create multipart/form-data from local File
     */
    public static MultipartBody buildMultipartFromList(List<File> path, String type) {
        // Each existing file becomes one image part. Missing files are skipped but the index i
        // still advances, so part names can have gaps: with files 0 and 2 present, the parts are
        // named 5555550 and 5555552.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for(int i = 0; i < path.size(); i++) {
            File f = path.get(i);
            if (f.exists()) {
                RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), f);
                // The filename sent is the local name with .jpg appended even if it already has an
                // extension, so photo.jpg is sent as photo.jpg.jpg.
                builder.addFormDataPart("555555"+i, f.getName()+".jpg", body);
            }
        }
        // The type field is added after the images, so it is always the last part. setType(FORM)
        // marks the body as multipart/form-data.
        builder.addFormDataPart("type", type);
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    /**
     * Uses the same part layout as buildMultipartFromList but takes varargs and does not check
     * that each file exists.
     */
    public static MultipartBody buildMultipartFromArray(String type, File... paths) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for(int i = 0;i< paths.length;i++){
            File f = paths[i];
            RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), f);
            builder.addFormDataPart("555555"+i, f.getName()+".jpg", body);
        }
        builder.addFormDataPart("type", type);
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }
}
