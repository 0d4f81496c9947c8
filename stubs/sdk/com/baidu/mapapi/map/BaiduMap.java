// Stand-in for Baidu Map SDK's BaiduMap: keeps the location data and map status it is given and reports status changes.
package com.baidu.mapapi.map;

public class BaiduMap {
    private MapStatus status = new MapStatus(null, 12f, 0f);
    private MyLocationData locationData;
    private OnMapStatusChangeListener listener;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    /** Applies the update at once: start with the old status, then change and finish with the new one. */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus old = status;
        MapStatus u = update.status;
        status = new MapStatus(u.target != null ? u.target : old.target,
                Float.isNaN(u.zoom) ? old.zoom : u.zoom,
                Float.isNaN(u.overlook) ? old.overlook : u.overlook);
        if (listener != null) {
            listener.onMapStatusChangeStart(old);
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }
}
