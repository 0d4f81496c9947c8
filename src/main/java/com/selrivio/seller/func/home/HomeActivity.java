/*
 * Hosts the seller home screen: a toolbar above a fragment container, with five tabs for orders,
 * statistics, center, goods and promotions. onCreate builds the views and then creates
 * HomePresenterImpl, whose constructor hands itself back through setPresenter, so presenter is set
 * before the next lines use it. A tab click passes its index, 0 to 4, to the presenter, which
 * swaps the visible fragment, while this class marks the tab selected and sets the toolbar title.
 * The presenter gets the fragment manager before subscribe, because subscribe builds the first
 * fragment and adds it with that manager.
 */
package com.selrivio.seller.func.home;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.util.ToastUtil;

public class HomeActivity extends BaseActivity implements View.OnClickListener, HomeContract.HomeView {


    private Toolbar toolbar;
    private LinearLayout tabOrder;
    private LinearLayout tabStatistics;
    private LinearLayout tabCenter;
    private LinearLayout tabGoods;
    private LinearLayout tabProm;
    private HomeContract.HomePresenter presenter;

    @Override
    public void setPresenter(HomeContract.HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window shrinks when the soft keyboard opens, so content inside the fragments stays
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version guard.
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_home);
        initViews();

        // The result is not kept because the constructor stores itself into presenter through
        // setPresenter.
        new HomePresenterImpl(this);
        presenter.setFragmentManager(getSupportFragmentManager());
        presenter.subscribe();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存状态
    }

    @Override
    public void onClick(View v) {
        // Each case's index must match the key under which HomePresenterImpl.initFragments stores
        // that tab's fragment; ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.ll_home_tab_order:
                presenter.selectTab(0);
                resetTabs();
                tabOrder.setSelected(true);
                toolbar.setTitle("订单管理");
                break;
            case R.id.ll_home_tab_statistics:
                presenter.selectTab(1);
                resetTabs();
                tabStatistics.setSelected(true);
                toolbar.setTitle("报表统计");
                break;
            case R.id.ll_home_tab_center:
                presenter.selectTab(2);
                resetTabs();
                tabCenter.setSelected(true);
                toolbar.setTitle("商家中心");
                break;
            case R.id.ll_home_tab_goods:
                presenter.selectTab(3);
                resetTabs();
                tabGoods.setSelected(true);
                toolbar.setTitle("商品管理");
                break;
            case R.id.ll_home_tab_prom:
                presenter.selectTab(4);
                resetTabs();
                tabProm.setSelected(true);
                toolbar.setTitle("促销管理");
                break;
            default:
                break;
        }
    }

    /**
     * Clears all five tabs so that only the one selected right after stays marked.
     */
    private void resetTabs() {
        tabOrder.setSelected(false);
        tabStatistics.setSelected(false);
        tabCenter.setSelected(false);
        tabGoods.setSelected(false);
        tabProm.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the presenter from EventBus; otherwise the bus would keep delivering logout
        // events to it after this activity is gone.
        presenter.unsubscribe();
    }

    private void initViews() {
        toolbar = findViewById(R.id.tl_home);
        tabOrder = findViewById(R.id.ll_home_tab_order);
        tabOrder.setOnClickListener(this);
        // Tab 0 starts selected to match the order fragment that subscribe shows first and the
        // title set below.
        tabOrder.setSelected(true);
        tabStatistics = findViewById(R.id.ll_home_tab_statistics);
        tabStatistics.setOnClickListener(this);
        tabCenter = findViewById(R.id.ll_home_tab_center);
        tabCenter.setOnClickListener(this);
        tabProm = findViewById(R.id.ll_home_tab_prom);
        tabProm.setOnClickListener(this);
        tabGoods = findViewById(R.id.ll_home_tab_goods);
        tabGoods.setOnClickListener(this);

        //toolbar
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("订单管理");

        //测试版提示
        if ("https://www.shop.example/apiseller/".contains("test") || "https://www.shop.example/apiseller/".contains("ceshi")) {
            // The toast appears only when the base URL literal above contains "test" or "ceshi".
            ToastUtil.showToast(getApplicationContext(), "测试版");
        }
    }
}
