/*
 * Lazily builds one process-wide LocationClient that asks for a fix with an address every 5000 ms,
 * GPS included. The first callback added starts the client. clearCallbacks drops all callbacks at
 * once and stops it, because no single callback can be removed. Each fix goes to a copy of the
 * list, so a callback may add or clear callbacks during delivery without breaking the loop.
 */
package com.selrivio.seller.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * One Baidu LocationClient for the app (bd09ll, the map's coordinates). It runs while callbacks
 * are registered and hands every fix to them.
 */
public class LocationHelper {
    /**
     * This is created once by getInstance, and the synchronized method stops two threads from
     * building two clients.
     */
    private static LocationHelper instance;
    private final LocationClient client;
    private final List<LocationCallback> callbacks = new ArrayList<>();

    public interface LocationCallback {
        void onLocationReceived(BDLocation location);
    }

    private LocationHelper(Context context) {
        // The application context is used so the singleton keeps no Activity alive, whatever
        // context the first caller passes.
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                for (LocationCallback callback : new ArrayList<>(callbacks)) callback.onLocationReceived(location);
            }
        });
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) instance = new LocationHelper(context);
        return instance;
    }

    public void addCallback(LocationCallback callback) {
        callbacks.add(callback);
        // Because start runs only when the client isn't started, many callers can share one
        // running client.
        if (!client.isStarted()) client.start();
    }

    public void clearCallbacks() {
        callbacks.clear();
        client.stop();
    }
}
