/*
 * Pairs the location-picking screen's view with its presenter. The view methods are how the
 * presenter fills the nearby and search lists, toggles the loading, hint and no-data indicators,
 * and listens to map moves. The presenter interface adds nothing to BasePresenter, so the activity
 * calls search methods on the concrete ChoosePositionPresenterImpl.
 */
package com.selrivio.seller.func.login.chooseposition;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.PoiInfo;
import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.base.OnItemClickedListener;

import java.util.List;

public interface ChoosePositionContract {

    interface ChoosePositionView extends BaseView<ChoosePositionPresenter> {

        void showPoiList(List<PoiInfo> poiList, OnItemClickedListener<PoiInfo> listener);

        void showSearchResults(List<PoiInfo> poiList, OnItemClickedListener<PoiInfo> listener);
        void hideLoading();
        void showLoading();

        void setMapStatusListener(BaiduMap.OnMapStatusChangeListener listener);

        void showHint(String hint);

        void showPoiLoading(boolean isShow);


        void showNoData(boolean isShow);
    }

    interface ChoosePositionPresenter extends BasePresenter {

    }

}
