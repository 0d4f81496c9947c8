// Stand-in for Baidu Map SDK's GeoCoder: reverse geocoding against the stand-in place list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Posts the nearest place's address and all places nearest first; an empty place list gives an error result. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option.location == null) return false;
        // Every place counts however far away, while the SDK returns points of interest near the
        // queried location only.
        List<Places.Place> found = Places.near(option.location, null, Double.MAX_VALUE);
        ReverseGeoCodeResult.AddressComponent address = null;
        final List<PoiInfo> pois = new ArrayList<>();
        for (Places.Place p : found) pois.add(p.toPoi());
        if (!found.isEmpty()) {
            Places.Place p = found.get(0);
            address = new ReverseGeoCodeResult.AddressComponent();
            address.province = p.province;
            address.city = p.city;
            address.district = p.district;
            address.street = p.street;
            address.streetNumber = p.streetNumber;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, address == null ? null : pois);
        Places.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
