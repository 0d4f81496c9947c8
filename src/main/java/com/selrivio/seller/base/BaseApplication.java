/*
 * Runs once per process before any screen is created. It keeps the application context in a static
 * field readable anywhere, then initialises Fresco, Realm, the Baidu map SDK and Bugly.
 */
package com.selrivio.seller.base;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.Bugly;

import io.realm.Realm;

public class BaseApplication extends Application {
    public static Context mApplicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = getApplicationContext();
        Fresco.initialize(this);
        Realm.init(this);
        SDKInitializer.initialize(this);
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }
}
