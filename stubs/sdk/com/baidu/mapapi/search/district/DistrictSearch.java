// Stand-in for Baidu Map SDK's DistrictSearch: a city's centre is the mean of its places in the stand-in place list.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

public class DistrictSearch {
    private OnGetDistricSearchResultListener listener;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places whose city starts with the name count ("上海" finds "上海市"); the result is posted. */
    public boolean searchDistrict(DistrictSearchOption option) {
        if (option.cityName == null || option.cityName.isEmpty()) return false;
        double lat = 0, lng = 0;
        int n = 0;
        for (Places.Place p : Places.all()) {
            if (p.city.startsWith(option.cityName)) {
                lat += p.lat;
                lng += p.lng;
                n++;
            }
        }
        final DistrictResult result = new DistrictResult();
        if (n > 0) result.centerPt = new LatLng(lat / n, lng / n);
        else result.error = DistrictResult.ERRORNO.RESULT_NOT_FOUND;
        Places.post(() -> {
            if (listener != null) listener.onGetDistrictResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
