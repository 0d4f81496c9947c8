/*
 * Lets the user pick a location on a Baidu map. The activity draws the map and the user's live
 * position, while ChoosePositionPresenterImpl runs the searches and calls back into the view
 * methods here to fill two lists. The first location fix centers the map, stores the search center
 * in position, names the current city and asks the presenter for a reverse geocode whose nearby
 * places fill the POI list. Typing sends keyword searches around position, and those results fill
 * the search list. Tapping the current city recenters the map on that city's district center.
 */
package com.selrivio.seller.func.login.chooseposition;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.selrivio.seller.R;
import com.selrivio.seller.base.AppConfig;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.base.OnItemClickedListener;
import com.selrivio.seller.util.DensityUtil;
import com.selrivio.seller.util.LocationHelper;
import com.selrivio.seller.util.Logger;

import java.util.List;

public class ChoosePositionActivity extends BaseActivity implements ChoosePositionContract.ChoosePositionView {


    private MapView mapView;
    private BaiduMap baiduMap;
    private BitmapDescriptor locationIcon;
    private Button myLocationButton;
    /**
     * True until the first location fix; the callback then runs moveToCurrentPosition once and
     * clears it.
     */
    private boolean needsInitialMove = true;
    private MyLocationConfiguration.LocationMode locationMode;

    /**
     * Guards the one-time work on the first fix in locationListener: setting position, zooming in,
     * reverse geocoding and naming the city.
     */
    private boolean needsPositionFix = true;
    private EditText searchInput;
    private RecyclerView poiRecycler;
    /**
     * Typed as the impl because searchPoi and reverseGeocode are not part of the contract's
     * presenter interface.
     */
    private ChoosePositionPresenterImpl presenter;


    private Toolbar toolbar;
    private ImageView backButton;

    /**
     * Center for keyword searches. It is null until the first fix or a district result, and
     * presenter.searchPoi ignores a null center, so typing before then starts no search.
     */
    private LatLng position;
    private RecyclerView searchRecycler;
    private ProgressBar loadingBar;
    private RelativeLayout searchLayout;
    private TextView hintText;
    private ProgressBar poiSearchProgress;
    private TextView noDataText;
    private TextView currentCityText;
    private LinearLayout regionLayout;
    private RelativeLayout regionPanel;
    /**
     * Passed to the district search when the current-city row is tapped.
     */
    private String currentCity;

    @Override
    public void setPresenter(ChoosePositionContract.ChoosePositionPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_position);
        initViews();
        // The constructor hands itself back through setPresenter. subscribe then registers the
        // map-status listener on baiduMap, so initViews must already have set baiduMap.
        presenter = new ChoosePositionPresenterImpl(this);
        presenter.subscribe();
    }

    protected void initViews() {
        loadingBar = findViewById(R.id.pb_choose_position);
        searchLayout = findViewById(R.id.rl_choose_position_search);
        backButton = findViewById(R.id.iv_choose_position_back);
        backButton.setOnClickListener(this);

        searchInput = findViewById(R.id.et_choose_position_search);

        toolbar = findViewById(R.id.toolbar_choose_position);

        mapView = findViewById(R.id.mv_choose_position);
        mapView.setOnClickListener(this);

        poiRecycler = findViewById(R.id.rv_choose_position_poi);
        poiRecycler.setOnClickListener(this);



        // replace removes every 市 character in the name, not just a trailing one. The city row
        // only reacts to taps while this is non-empty; the first location fix fills it.
        currentCity = "";
        if (currentCity.contains("市")){
            currentCity = currentCity.replace("市","");
        }

        myLocationButton = findViewById(R.id.btn_choose_position_back_my_location);
        myLocationButton.setOnClickListener(this);

        searchRecycler = findViewById(R.id.rv_choose_position_search);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        poiRecycler.setLayoutManager(manager);

        // Focus reveals the search overlay; a new layout manager is set on every focus gain.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                }
            }
        });
        // hintText and presenter are only read when the text changes. By then initViews has
        // assigned hintText further down and onCreate has built the presenter.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input hides old results and shows the usage hint. Any other text starts a
                // search whose list arrives later through showSearchResults.
                if (TextUtils.isEmpty(s)) {
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText("请输入搜索内容\n例如小区，写字楼，学校等");
                    searchRecycler.setVisibility(View.INVISIBLE);

                } else {
                    presenter.searchPoi(s.toString(), position);
                    hintText.setVisibility(View.INVISIBLE);
                    searchRecycler.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        locationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_pot_location);


        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);

        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // The map is moved only by the explicit animateMapStatus calls in this class; the
        // configuration just sets how the fix is drawn, with locationIcon.
        baiduMap.setMyLocationConfiguration(
                new MyLocationConfiguration(locationMode, true,
                        locationIcon));
        MapStatus.Builder builder = new MapStatus.Builder();
        // An overlook of 0 keeps the map flat, seen from straight above.
        builder.overlook(0);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        mapView.setLogoPosition(LogoPosition.logoPostionRightBottom);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // Every fix lands in locationListener until onDestroy clears the helper's callbacks.
        LocationHelper.getInstance(getApplicationContext()).addCallback(locationListener);

        hintText = findViewById(R.id.tv_choose_position_hint);
        hintText.setOnClickListener(this);
        poiSearchProgress = findViewById(R.id.pb_choose_position_poi_search);
        noDataText = findViewById(R.id.tv_choose_position_no_data);
        currentCityText = findViewById(R.id.tv_choose_region_current_city);
        currentCityText.setOnClickListener(this);
        regionLayout = findViewById(R.id.ll_choose_region);
        //这里要覆盖掉透视(为了只让他能响应rl_choose_region部分的点击，而不是整个屏幕的点击时关闭）
        regionLayout.setOnClickListener(null);
        currentCityText.setText(currentCity);
        regionPanel = findViewById(R.id.rl_choose_region);
        regionPanel.setOnClickListener(this);


        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Elevation exists only from Lollipop on; 20dp is converted to pixels for the device
            // density.
            regionLayout.setElevation(DensityUtil.dp2px(getApplicationContext(), 20.0F));
        }
    }

    /**
     * Reads the last fix from AppConfig rather than from the map, so it centers on whatever
     * AppConfig holds at the time. Zoom 18 is used by every move in this class.
     */
    private void moveToCurrentPosition() {
        Logger.log("mapMoveToCurrentPosition: ");
        LatLng latLng = new LatLng(AppConfig.mLatitude, AppConfig.mLongitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Used for district centers, at the same zoom as moveToCurrentPosition.
     */
    private void moveToPosition(LatLng position) {
        Logger.log("mapMoveToPosition: " + position);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(position).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }


    /**
     * Runs for every fix. The dot is updated each time, but centering, reverse geocoding and
     * naming the city happen only on the first; after that, position changes only through the
     * district search.
     */
    private LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
        @Override
        public void onLocationReceived(BDLocation location) {
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locationData);
            if (needsPositionFix) {
                needsPositionFix = false;
                position = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(position).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // The answer fills the POI list through showPoiList, or shows the no-data text
                // when it holds no places.
                presenter.reverseGeocode(position);
                // The fix's city, without 市, names the region panel's current-city row.
                currentCity = TextUtils.isEmpty(location.getCity()) ? "" : location.getCity().replace("市", "");
                currentCityText.setText(currentCity);
            }
            // AppConfig is written before the initial move, because moveToCurrentPosition reads
            // it. SearchResultAdapter also measures distances from it.
            AppConfig.mLongitude = location.getLongitude();
            AppConfig.mLatitude = location.getLatitude();
            // On the first fix both flags are still set, so two animations to the same point run
            // back to back.
            if (needsInitialMove) {
                moveToCurrentPosition();
                needsInitialMove = false;
            }
        }
    };


    /**
     * Views registered with this listener but with no case below, such as the map, the POI list
     * and the hint, fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose_position_back_my_location:
                moveToCurrentPosition();
                break;
            case R.id.iv_choose_position_back:
                onBackPressed();
                break;
            case R.id.tv_choose_region_current_city:
                // Empty until the first fix names a city, so a tap before then is ignored and the
                // panel stays open.
                if (!TextUtils.isEmpty(currentCity)) {
                    searchCityCenter(currentCity);
                    hideRegionPanel();
                }
                break;
            case R.id.rl_choose_region:
                hideRegionPanel();
                break;

        }

    }

    /**
     * Any presenter other than ChoosePositionPresenterImpl fails the cast with a
     * ClassCastException.
     */
    public void bindPresenter(ChoosePositionContract.ChoosePositionPresenter presenter) {
        this.presenter = (ChoosePositionPresenterImpl) presenter;
    }

    @Override
    public void showPoiList(List<PoiInfo> poiList, OnItemClickedListener<PoiInfo> listener) {

        // A new adapter per result replaces the whole list. Item taps go to the presenter's
        // listener, which posts the PoiInfo and finishes the activity.
        PoiAdapter adapter = new PoiAdapter(getApplicationContext(), poiList, listener);
        poiRecycler.setAdapter(adapter);
    }

    @Override
    public void showSearchResults(List<PoiInfo> poiList, OnItemClickedListener<PoiInfo> listener) {
        SearchResultAdapter adapter = new SearchResultAdapter(getApplicationContext(), poiList, listener);
        searchRecycler.setAdapter(adapter);
    }

    @Override
    public void setMapStatusListener(BaiduMap.OnMapStatusChangeListener listener) {
        baiduMap.setOnMapStatusChangeListener(listener);
    }

    @Override
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void showHint(String hint) {
        hintText.setText(hint);
        hintText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPoiLoading(boolean isShow) {
        poiSearchProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoData(boolean isShow) {
        noDataText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The presenter destroys its search objects here. districtSearch exists only after a city tap,
     * hence the null check. The map's location layer is turned off and the map view released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
        LocationHelper.getInstance(getApplicationContext()).clearCallbacks();
        if (districtSearch != null) {
            districtSearch.destroy();
        }
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
    }


    DistrictSearch districtSearch;

    /**
     * One DistrictSearch is created lazily, reused across taps and destroyed in onDestroy; each
     * call installs a fresh listener.
     */
    private void searchCityCenter(String city) {
        if (districtSearch == null) {
            districtSearch = DistrictSearch.newInstance();
        }
        DistrictSearchOption option = new DistrictSearchOption();
        option.cityName(city);
        districtSearch.searchDistrict(option);
        districtSearch.setOnDistrictSearchListener(new OnGetDistricSearchResultListener() {
            @Override
            public void onGetDistrictResult(DistrictResult districtResult) {
                // A null result or one without a center leaves the map and position unchanged.
                // Otherwise the center also becomes the new keyword-search center.
                if (districtResult != null&&districtResult.centerPt!=null) {
                    position = districtResult.centerPt;
                    moveToPosition(position);
                }
            }
        });
    }

    /**
     * TranslateAnimation only moves where the panel is drawn and reverts when it ends. So after
     * sliding one panel width to the left over 600ms, the panel is set GONE, or it would snap back
     * into place.
     */
    private void hideRegionPanel() {
        TranslateAnimation rightAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,//x轴开始的位置（x轴的初始位置）
                Animation.RELATIVE_TO_SELF, -1.0f,//移动的x方向距离（x轴移动后结束的位置）
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        rightAnim.setDuration(600);//动画的执行时间
        rightAnim.setInterpolator(new AccelerateInterpolator());
        regionPanel.startAnimation(rightAnim);
        rightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                regionPanel.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
