/*
 * Runs the Baidu searches behind the location picker and pushes the results to the view. subscribe
 * must run before any search: it creates the PoiSearch and GeoCoder, which unsubscribe later
 * destroys, and it installs the map-status listener. Until the first keyword search, each map move
 * reverse geocodes the new center, and the nearby places fill the POI list. searchPoi sets
 * isKeywordSearch for good; after that, POI results go to the search list and map moves run a
 * nearby 小区 search instead. Tapping any listed place posts its PoiInfo on the default EventBus and
 * finishes the activity.
 */
package com.selrivio.seller.func.login.chooseposition;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.selrivio.seller.base.OnItemClickedListener;
import com.selrivio.seller.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class ChoosePositionPresenterImpl implements ChoosePositionContract.ChoosePositionPresenter {

    private ChoosePositionContract.ChoosePositionView view;
    private Activity activity;
    private Context context;
    private CompositeDisposable compositeDisposable;

    private GeoCoder geoCoder;
    private PoiSearch poiSearch;
    /**
     * Switched on by searchPoi and never cleared here. It decides both where POI results go and
     * what a map move searches for.
     */
    private boolean isKeywordSearch = false;

    @Override
    public void subscribe() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
        view.setMapStatusListener(mapStatusListener);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
    }

    /**
     * Called by the activity on the first location fix; the answer arrives in geoCoderListener.
     */
    public void reverseGeocode(LatLng position) {
        // 第二步，创建反地理编码查询接口
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        // 第三步，选择需要反地理编码的坐标点
        option.location(position);
        // 第四步，发起反地理编码请求
        geoCoder.reverseGeoCode(option);
    }

    @Override
    public void unsubscribe() {
        poiSearch.destroy();
        geoCoder.destroy();
    }

    /**
     * Both the start and the end of a map change trigger a search, each with the status passed at
     * that point, so one drag issues two requests.
     */
    BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            searchAroundStatus(mapStatus);
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            searchAroundStatus(mapStatus);
        }

    };
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A null result shows an empty search list and a hint to search by place name, but
            // only for keyword searches.
            if (poiResult==null||poiResult.getAllPoi() == null) {
                if (isKeywordSearch) {
                    view.showSearchResults(new ArrayList<PoiInfo>(0), itemClickListener);
                    view.showHint("没有搜索到数据？\n请尝试只输入小区、学校、写字楼名称。\n详细地址（门牌号等）可稍后输入。");
                    view.hideLoading();
                }
                return;
            }
            //获取POI检索结果获取周边POI检索结果

            if (isKeywordSearch) {
                view.showSearchResults(poiResult.getAllPoi(), itemClickListener);
                view.hideLoading();
            }

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            Logger.log("onGetPoiDetailResult----------------");
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            Logger.log("onGetPoiIndoorResult----------------");
        }
    };
    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // The POI spinner is hidden first so it goes away on every outcome; a null list leaves
            // the current POI list as it is.
            view.showPoiLoading(false);
            List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
            if (poiList == null) {
                return;
            } else if (poiList.size() == 0) {
                view.showNoData(true);
            } else {
                view.showPoiList(poiList, itemClickListener);
            }

        }
    };


    /**
     * A blank keyword or a missing center is dropped before the flag changes. The search covers
     * 500000 m around the center, nearest first, and asks for the first page of up to 100 places.
     */
    public void searchPoi(String keyword, LatLng centerPosition) {
        if (TextUtils.isEmpty(keyword) || centerPosition == null) {
            return;
        }
        isKeywordSearch = true;

        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption()
                .keyword(keyword)
                .sortType(PoiSortType.distance_from_near_to_far)
                .location(centerPosition)
                .radius(500000)
                .pageNum(0)
                .pageCapacity(100);

        poiSearch.searchNearby(poiNearbySearchOption);
        view.showLoading();

    }

    private void searchAroundStatus(MapStatus status) {
        LatLng center = status.target;
        if (isKeywordSearch) {
            // Searches for 小区 within 1000 m of the new center, nearest first.
            PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption()
                    .keyword("小区")
                    .sortType(PoiSortType.distance_from_near_to_far)
                    .location(center)
                    .radius(1000)
                    .pageNum(0)
                    .pageCapacity(100);        //周边查询搜小区

            poiSearch.searchNearby(poiNearbySearchOption);
        } else {

            ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
            reverseGeoCodeOption.location(center);

            // 发起反地理编码请求
            geoCoder.reverseGeoCode(reverseGeoCodeOption);


        }


    }

    /**
     * Posting the PoiInfo on EventBus is how the choice leaves this screen. Finishing right after
     * leads to onDestroy, which unsubscribes.
     */
    private OnItemClickedListener<PoiInfo> itemClickListener = new OnItemClickedListener<PoiInfo>() {
        @Override
        public void onItemClicked(PoiInfo poiInfo) {
           selectPoi(poiInfo);
        }

        public void selectPoi(PoiInfo poiInfo) {
            EventBus.getDefault().post(poiInfo);
            activity.finish();
        }
    };

    /**
     * view must be the Activity itself, since it is cast to one. setPresenter hands this back so
     * the activity holds the presenter before subscribe.
     */
    public ChoosePositionPresenterImpl(ChoosePositionContract.ChoosePositionView view) {
        this.view = view;
        activity = (Activity) view;
        context = activity.getApplicationContext();
        compositeDisposable = new CompositeDisposable();
        view.setPresenter(this);
    }


}
