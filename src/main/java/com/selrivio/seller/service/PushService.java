/*
 * Forwards each Service lifecycle call to the Getui SDK's GTServiceManager, so the SDK's push work
 * runs inside a service the app declares. The value onStartCommand returns, which sets the restart
 * mode, comes from the SDK, and so does the binder that onBind returns.
 */
package com.selrivio.seller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.GTServiceManager;

/**
 * The service the Getui SDK runs in; it hands each lifecycle call to the SDK.
 */
public class PushService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        GTServiceManager.getInstance().onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super is called, but its return value is dropped in favour of the SDK's.
        super.onStartCommand(intent, flags, startId);
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return GTServiceManager.getInstance().onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GTServiceManager.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GTServiceManager.getInstance().onLowMemory();
    }
}
