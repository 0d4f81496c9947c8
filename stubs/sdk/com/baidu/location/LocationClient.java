// Stand-in for Baidu Location SDK's LocationClient: start() posts one fix at the device position set by setDevicePosition.
package com.baidu.location;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static LatLng devicePosition;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;

    /** Test hook: where the device is (bd09ll). Until set, it stands at the first place of the place list. */
    public static void setDevicePosition(double latitude, double longitude) {
        devicePosition = new LatLng(latitude, longitude);
    }

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /** City and address come from the place nearest to the device position. */
    public void start() {
        started = true;
        LatLng at = devicePosition != null ? devicePosition : Places.all().get(0).latLng();
        Places.Place near = Places.near(at, null, Double.MAX_VALUE).get(0);
        final BDLocation location = new BDLocation(at.latitude, at.longitude, 30f, near.city, near.address);
        Places.post(() -> {
            if (started) for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(location);
        });
    }

    public void stop() {
        started = false;
    }
}
