/*
 * Settlement report search screen. It shows orders or goods for a date range taken from the
 * launching Intent, a money total, and three slide-in panels that filter the results through the
 * presenter: category, supplier and goods text search. The presenter field is assigned only
 * through setPresenter/bindPresenter, so onCreate depends on constructing
 * StatisticSearchPresenterImpl with this view to fill it. User input goes to the presenter: panel
 * picks, search text and load-more requests. The presenter pushes results back through the show
 * methods and setLoading. Each tab click closes whichever other panel is visible before toggling
 * its own.
 */
package com.selrivio.seller.func.statistics.statisticsearch;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.CateEntity;
import com.selrivio.seller.entity.CooperationEntity;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.entity.StatisticGoodsEntity;
import com.selrivio.seller.func.statistics.StatisticOrderAdapter;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;

import java.util.List;

public class StatisticSearchActivity extends BaseActivity implements RefreshWrapperAdapter.LoadMoreListener,
        CateSearchFragment.OnCateSelectedListener, StatisticSearchContract.StatisticSearchView,
        SupplierFragment.SupplierFragmentListener {

    private LinearLayout topLayout;
    private TextView leftText;
    private TextView moneyText;
    private TextView timeRegionText;
    private RecyclerView recyclerView;
    private RelativeLayout dataLayout;
    private FrameLayout cateContainer;
    /**
     * Takes clicks that close the category panel and is tinted while that panel is open.
     */
    private FrameLayout cateOverlay;
    private LinearLayout catePanel;
    private Toolbar toolbar;
    private StatisticSearchPresenterImpl presenter;
    /**
     * Despite its name, this is the empty-state layout toggled by showEmpty; progressBar is the
     * loading indicator.
     */
    private LinearLayout loadingView;
    private ProgressBar progressBar;
    private FrameLayout supplierPanel;
    private TextView searchClose;
    private RelativeLayout searchPanel;
    private EditText searchInput;
    private TextView cateTab;
    private TextView supplierTab;
    private TextView goodsTab;

    /**
     * Delegates to bindPresenter, which casts to StatisticSearchPresenterImpl; any other
     * implementation throws ClassCastException.
     */
    @Override
    public void setPresenter(StatisticSearchContract.StatisticSearchPresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * The order matters here. Views must exist before the presenter is created, and the presenter
     * must be bound before setDateRange and subscribe use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic_search);
        initViews();
        new StatisticSearchPresenterImpl(this);

        // Both extras must be present; -1 marks an absent one. If either is absent, only a toast
        // is shown and subscribe never runs, so the screen stays without data.
        long startTime = getIntent().getLongExtra("key:start:time", -1);
        long endTime = getIntent().getLongExtra("key:end:time", -1);
        if (endTime != -1 && startTime != -1) {
            presenter.setDateRange(startTime, endTime);
            presenter.subscribe();
        } else
            ToastUtil.showToast(getApplicationContext(), "获取时间失败，请返回重试");
    }

    /**
     * Handles clicks from the three tabs, the category overlay and the search close button. A tab
     * clicked twice toggles its panel closed again but stays selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ss_cate:
                if (supplierPanel.getVisibility() == View.VISIBLE) toggleSupplierPanel();
                if (searchPanel.getVisibility() == View.VISIBLE) toggleSearchPanel();
                toggleCatePanel();
                cateTab.setSelected(true);
                goodsTab.setSelected(false);
                supplierTab.setSelected(false);
                break;
            case R.id.fl_ss_cate_out:
                toggleCatePanel();
                break;
            case R.id.tv_ss_supplier:
                if (catePanel.getVisibility() == View.VISIBLE) toggleCatePanel();
                if (searchPanel.getVisibility() == View.VISIBLE) toggleSearchPanel();
                toggleSupplierPanel();
                goodsTab.setSelected(false);
                cateTab.setSelected(false);
                supplierTab.setSelected(true);
                break;
            case R.id.tv_ss_search_close:
                toggleSearchPanel();
                break;
            // This tab toggles the search panel first and then closes the others, the reverse of
            // the other two tabs.
            case R.id.tv_ss_goods:
                cateTab.setSelected(false);
                supplierTab.setSelected(false);
                goodsTab.setSelected(true);
                toggleSearchPanel();
                if (catePanel.getVisibility() == View.VISIBLE) toggleCatePanel();
                if (supplierPanel.getVisibility() == View.VISIBLE) toggleSupplierPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Closing slides the panel up by its own height (0 to -100%) over 300 ms and sets it GONE only
     * when the animation ends, so it stays visible during the slide. Opening sets VISIBLE first,
     * then slides down from -100%. Visibility is the only state, so a second call during a close
     * still sees VISIBLE and starts another close.
     */
    private void toggleSearchPanel() {
        if (searchPanel.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    searchPanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            searchPanel.startAnimation(animation);
        } else {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            searchPanel.setVisibility(View.VISIBLE);
            searchPanel.startAnimation(animation);
        }
    }

    /**
     * Same vertical slide-and-hide pattern as the search panel, applied to the supplier panel.
     */
    private void toggleSupplierPanel() {
        if (supplierPanel.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    supplierPanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            supplierPanel.startAnimation(animation);
        } else {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            supplierPanel.setVisibility(View.VISIBLE);
            supplierPanel.startAnimation(animation);
        }
    }

    /**
     * Public twin of setPresenter. The cast gives access to the impl-only methods used here, such
     * as setStatisticAdapter and loadNextPage.
     */
    public void bindPresenter(StatisticSearchContract.StatisticSearchPresenter presenter) {
        this.presenter = (StatisticSearchPresenterImpl) presenter;
    }

    @Override
    public void showDateRange(String time) {
        timeRegionText.setText(time);
    }

    /**
     * Builds a fresh adapter pair on every call, replacing whatever list was shown. The row
     * adapter is wrapped in a RefreshWrapperAdapter with this activity as its LoadMoreListener, so
     * requestLoadMore is the route back. The wrapper is handed to the presenter so later calls
     * reach the same adapter.
     */
    @Override
    public void showOrders(List<OrderEntity> data) {
        StatisticOrderAdapter mainAdapter = new StatisticOrderAdapter(getApplicationContext(), data);
        RefreshWrapperAdapter refreshAdapter = new RefreshWrapperAdapter(mainAdapter, recyclerView, this, getApplicationContext());
        recyclerView.setAdapter(refreshAdapter);
        presenter.setStatisticAdapter(refreshAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Same as showOrders but for goods rows, registered with setGoodsAdapter. Both share one
     * RecyclerView, so the list set last is the one shown.
     */
    @Override
    public void showGoods(List<StatisticGoodsEntity> data) {
        StatisticGoodsAdapter mainAdapter = new StatisticGoodsAdapter(getApplicationContext(), data);
        RefreshWrapperAdapter refreshAdapter = new RefreshWrapperAdapter(mainAdapter, recyclerView, this, getApplicationContext());
        recyclerView.setAdapter(refreshAdapter);
        presenter.setGoodsAdapter(refreshAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * A negative sum means the total is still being computed and shows a placeholder. Zero or more
     * is shown through double-to-string concatenation, e.g. 12.5 shows "12.5" and 3 shows "3.0".
     */
    @Override
    public void showSum(double sum) {
        if (sum < 0)
            moneyText.setText("正在统计...");
        else
            moneyText.setText(sum + "");
    }

    @Override
    public void showEmpty(boolean empty) {
        loadingView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the picked category to the presenter, then closes the panel. Closing assumes the
     * panel is open, because toggleCatePanel flips on the current visibility.
     */
    @Override
    public void onCateSelected(CateEntity cateEntity) {
        Logger.log("OnCateChooseN : " + cateEntity.name);
        presenter.filterByCate(cateEntity);
        toggleCatePanel();
    }

    /**
     * Looks up views and wires listeners; it must run before anything touches these fields.
     */
    private void initViews() {
        toolbar = findViewById(R.id.tl_statistic_search);
        cateTab = findViewById(R.id.tv_ss_cate);
        supplierTab = findViewById(R.id.tv_ss_supplier);
        goodsTab = findViewById(R.id.tv_ss_goods);
        goodsTab.setOnClickListener(this);
        supplierTab.setOnClickListener(this);
        topLayout = findViewById(R.id.ll_statistic_search_top);
        leftText = findViewById(R.id.tv_ss_left);
        moneyText = findViewById(R.id.tv_ss_money);
        timeRegionText = findViewById(R.id.tv_ss_time_region);
        dataLayout = findViewById(R.id.rl_ss_data);
        recyclerView = findViewById(R.id.rv_ss_main);
        cateContainer = findViewById(R.id.fl_ss_cate);
        cateTab.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // Non-null at this point because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("结算报表");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // replace() swaps out any fragment already in the container, including one the framework
        // restored, for a new instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_ss_cate, new CateSearchFragment())
                .commit();
        cateOverlay = findViewById(R.id.fl_ss_cate_out);
        cateOverlay.setOnClickListener(this);
        catePanel = findViewById(R.id.ll_ss_cate_root);
        loadingView = findViewById(R.id.ll_ss_empty);
        progressBar = findViewById(R.id.pb_ss);
        supplierPanel = findViewById(R.id.fl_ss_supplier);
        supplierPanel.setOnClickListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_ss_supplier, new SupplierFragment())
                .commit();
        searchClose = findViewById(R.id.tv_ss_search_close);
        searchClose.setOnClickListener(this);
        searchInput = findViewById(R.id.et_ss_search);
        searchPanel = findViewById(R.id.rl_ss_search);
        // Acts only on the Enter key's ACTION_UP, so one press starts one search instead of one
        // for down and one for up. Returning false lets the EditText handle the key as well.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(StatisticSearchActivity.this
                                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    presenter.searchGoods(searchInput.getText().toString());
                }
                return false;
            }
        });
    }

    /**
     * Unlike the other two panels, this one slides horizontally from -100% of its width. It checks
     * for GONE rather than VISIBLE, so an INVISIBLE panel would be treated as open. Opening tints
     * the overlay black at alpha 50 of 255 only after the slide ends; closing clears the tint as
     * the slide starts and sets GONE at the end. The listener is attached after startAnimation,
     * which still works because the animation starts on the next draw.
     */
    private void toggleCatePanel() {
        if (catePanel.getVisibility() == View.GONE) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            catePanel.setVisibility(View.VISIBLE);
            catePanel.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cateOverlay.setBackgroundColor(Color.argb(50, 0, 0, 0));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            catePanel.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cateOverlay.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    catePanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Called through the wrapper adapter's LoadMoreListener; forwards to presenter.loadNextPage.
     */
    @Override
    public void requestLoadMore() {
        presenter.loadNextPage();
    }

    /**
     * Stops the presenter's work before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        presenter.unsubscribe();
        super.onDestroy();
    }

    /**
     * Filters by the chosen supplier, then flips the supplier panel, which is expected to be open
     * at this point.
     */
    @Override
    public void onSupplierSelected(CooperationEntity supplier) {
        presenter.filterBySupplier(supplier);
        toggleSupplierPanel();
    }

    /**
     * Part of SupplierFragmentListener; here it only toggles the supplier panel and starts no
     * reload.
     */
    @Override
    public void onRefresh() {
        toggleSupplierPanel();
    }
}
