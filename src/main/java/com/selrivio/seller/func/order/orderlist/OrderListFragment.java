/*
 * Hosts the order list with pull-to-refresh, paging, a select-all box and a confirm button.
 * onCreateView finds the views, then creates the presenter, whose constructor binds itself here
 * through setPresenter, and subscribes it. The presenter's first call, showOrders, builds the
 * paging wrapper around the order adapter before any page arrives. Pull, load-more, select-all and
 * confirm actions all go to the presenter, which in turn drives the spinner, list updates and the
 * empty view.
 */
package com.selrivio.seller.func.order.orderlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.func.order.unconfirmed.UnconfirmedOrderAdapter;
import com.selrivio.seller.func.order.unconfirmed.UnconfirmedOrderListener;

import java.util.List;

public class OrderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshWrapperAdapter.LoadMoreListener, OrderListContract.OrderListView
{
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CheckBox selectAllCheckBox;
    private TextView confirmButton;
    private RelativeLayout bottomBar;
    private OrderListContract.OrderListPresenter presenter;
    private RefreshWrapperAdapter<UnconfirmedOrderAdapter> adapter;
    private LinearLayout emptyView;

    @Override
    public void setPresenter(OrderListContract.OrderListPresenter presenter)
    {
        bindPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_udc, container, false);
        initViews(rootView);
        // The constructor calls setPresenter on this fragment, so presenter is set before
        // subscribe on the next line.
        new OrderListPresenterImpl(this, getActivity());
        presenter.subscribe();
        return rootView;
    }

    public void bindPresenter(OrderListContract.OrderListPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void showOrders(List<OrderEntity> orders, UnconfirmedOrderListener orderListener)
    {
        UnconfirmedOrderAdapter orderAdapter = new UnconfirmedOrderAdapter(getContext(), orders, orderListener);
        // The wrapper calls requestLoadMore on this fragment when more rows are wanted. Each call
        // to showOrders replaces the previous wrapper.
        adapter = new RefreshWrapperAdapter<>(orderAdapter, recyclerView, this, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showNoMoreData()
    {
        // adapter stays null until showOrders has run, so calls made before then are skipped.
        if (adapter != null)
        {
            adapter.setNoMoreData(true); //没有更多数据
        }
    }

    @Override
    public void updateList()
    {
        refreshLayout.setRefreshing(false);
        // Unlike the other update methods, this one has no null check. It relies on subscribe
        // calling showOrders before the first load can finish.
        adapter.updateData();
    }

    @Override
    public void refreshList()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmptyView(boolean isShow)
    {
        // The bottom bar with select-all and confirm is hidden while the empty view shows, and
        // shown again otherwise.
        if (isShow)
        {
            emptyView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else
        {
            emptyView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setAllChecked(boolean isChecked)
    {
        // setChecked does not fire the click listener set in initViews, so this does not loop back
        // into checkAll.
        selectAllCheckBox.setChecked(isChecked);
    }

    @Override
    public void setRefreshing(boolean setting)
    {
        refreshLayout.setRefreshing(setting);
    }

    @Override
    public void resetLoadState()
    {
        if (adapter != null) adapter.resetLoadState();
    }

    private void initViews(View rootView)
    {
        recyclerView = rootView.findViewById(R.id.rv_udc);
        refreshLayout = rootView.findViewById(R.id.srl_udc);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_blue_light),
                getResources().getColor(android.R.color.holo_green_dark),
                getResources().getColor(android.R.color.holo_purple),
                getResources().getColor(android.R.color.holo_red_light));
        selectAllCheckBox = rootView.findViewById(R.id.cb_udc_select_all);
        confirmButton = rootView.findViewById(R.id.tv_udc_confirm_order);
        bottomBar = rootView.findViewById(R.id.rl_udc_bottom);
        emptyView = rootView.findViewById(R.id.ll_udc_empty);
        confirmButton.setOnClickListener(this);
        // A click listener rather than a change listener is used, so only user taps reach
        // checkAll, not setChecked calls from the presenter.
        selectAllCheckBox.setOnClickListener(this);
    }


    @Override
    public void onDestroyView()
    {
        // Unsubscribe before super so the EventBus registration and pending requests end with this
        // view. onCreateView builds a new presenter for a rebuilt view.
        presenter.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void requestLoadMore()
    {
        // The presenter advances its page number itself before requesting.
        presenter.loadMore();
    }


    @Override
    public void onRefresh()
    {
        // refresh() clears the no-more-data flag, so load-more can fire again after a reload.
        presenter.refresh();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cb_udc_select_all:
                // By the time onClick runs the box has already toggled, so isChecked is the new
                // state to apply to every order.
                presenter.checkAll(selectAllCheckBox.isChecked());
                break;
            case R.id.tv_udc_confirm_order:
                // confirmReceipt runs only from the positive button; the negative button just
                // dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setPositiveButton("确定", (dialog, which) ->
                        {
                            dialog.dismiss();
                            presenter.confirmReceipt();
                        })
                        .setNegativeButton("取消", (dialog, which) ->
                        {
                            dialog.dismiss();
                        })
                        .setMessage("是否确认取货？")
                        .show();
                break;
        }
    }


}
