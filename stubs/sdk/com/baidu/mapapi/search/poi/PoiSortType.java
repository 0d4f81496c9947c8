// Stand-in for Baidu Map SDK's PoiSortType.
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
