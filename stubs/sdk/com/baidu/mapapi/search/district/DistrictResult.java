// Stand-in for Baidu Map SDK's DistrictResult: a city's centre, null when the city is unknown.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class DistrictResult extends SearchResult {
    public LatLng centerPt;
}
