// Stand-in for Baidu Map SDK's OnGetDistricSearchResultListener (the SDK's own spelling).
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
