/*
 * Shows one order's details on a screen whose list is filled in by its presenter. onCreate
 * inflates the layout and wires the toolbar and refresh spinner. It then creates the presenter,
 * passes it the launching intent and subscribes it. The presenter answers through showOrderDetail,
 * showSubmitButton and setRefreshing. The submit button stays hidden until showSubmitButton gets a
 * non-empty label, and a tap on it goes to the presenter's confirmReceipt. onDestroy unsubscribes
 * the presenter before the activity is torn down.
 */
package com.selrivio.seller.func.order.orderdetail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.entity.OrderDetailEntity;

public class OrderDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OrderDetailContract.OrderDetailView
{
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView submitButton;
    private SwipeRefreshLayout refreshLayout;
    private OrderDetailContract.OrderDetailPresenter presenter;

    @Override
    public void setPresenter(OrderDetailContract.OrderDetailPresenter presenter)
    {
        bindPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucdetail);
        initViews();
        // The presenter field is assigned only through setPresenter or bindPresenter, so the two
        // calls below depend on this constructor having bound it. initViews must run first because
        // the view callbacks touch the views it looks up.
        new OrderDetailPresenter(this);
        presenter.loadOrder(getIntent());
        presenter.subscribe();
    }

    public void bindPresenter(OrderDetailContract.OrderDetailPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void showOrderDetail(OrderDetailEntity detail)
    {
        OrderDetailAdapter adapter = new OrderDetailAdapter(getApplicationContext(), detail);
        recyclerView.setAdapter(adapter);
        // A fresh adapter is built for every detail passed in, so each call replaces the whole
        // list rather than updating single rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void showSubmitButton(String text)
    {
        // A null or empty label leaves the button as it was, and no click listener is attached in
        // that case.
        if (!TextUtils.isEmpty(text))
        {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(text);
            submitButton.setOnClickListener(this);
        }
    }

    @Override
    public void setRefreshing(boolean setting)
    {
        refreshLayout.setRefreshing(setting);
    }

    private void initViews()
    {
        toolbar = findViewById(R.id.tl_order_detail);
        recyclerView = findViewById(R.id.rv_order_detail);
        submitButton = findViewById(R.id.tv_order_detail_submit);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("订单明细");

        refreshLayout = findViewById(R.id.srl_order_detail);
        refreshLayout.setOnRefreshListener(this);
        // The spinner starts active so it shows while the first load runs; the presenter turns it
        // off through setRefreshing.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeColors(Color.BLUE);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OrderDetailActivity.this.onBackPressed();
            }
        });
    }


    @Override
    protected void onDestroy()
    {
        // Unsubscribing comes before super.onDestroy so the presenter is stopped while the
        // activity is still intact.
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_order_detail_submit:
                presenter.confirmReceipt();
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        // A pull only stops the spinner; no reload is asked of the presenter here.
        refreshLayout.setRefreshing(false);
    }
}
