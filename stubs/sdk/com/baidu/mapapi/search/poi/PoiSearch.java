// Stand-in for Baidu Map SDK's PoiSearch: nearby search over the stand-in place list.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Matches the keyword in name or address within the radius, nearest first, one page; posts the result. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.location == null) return false;
        List<Places.Place> found = Places.near(option.location, option.keyword, option.radius);
        int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
        int to = Math.min(found.size(), from + option.pageCapacity);
        final List<PoiInfo> page = new ArrayList<>();
        for (Places.Place p : found.subList(from, to)) page.add(p.toPoi());
        Places.post(() -> {
            if (listener != null) listener.onGetPoiResult(new PoiResult(page.isEmpty() ? null : page));
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
