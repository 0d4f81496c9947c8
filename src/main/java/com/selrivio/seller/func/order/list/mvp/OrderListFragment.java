/*
 * Hosts the order list: it inflates the layout and wires the refresh, select-all and confirm
 * controls. It then creates the presenter, which registers itself back through setPresenter before
 * subscribe starts the first load. From then on the presenter drives the screen by calling the
 * view methods here, and the fragment only forwards user actions to it: pull to refresh, reaching
 * the end, select-all and confirm. Tearing down the view unsubscribes the presenter, so no network
 * or event callback reaches a view that is gone.
 */
package com.selrivio.seller.func.order.list.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class OrderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshWrapperAdapter.LoadMoreListener, OrderListContract.OrderListView {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    /**
     * Stays null until the presenter calls showOrders, which is why several view callbacks check
     * it first.
     */
    private RefreshWrapperAdapter<UnconfirmedOrderAdapter> adapter;

    /**
     * Assigned from the presenter's constructor via setPresenter, not by the fragment itself.
     */
    private OrderListContract.OrderListPresenter presenter;

    private CheckBox selectAllCheckBox;

    private TextView confirmButton;

    private RelativeLayout bottomLayout;

    @Override
    public void setPresenter(OrderListContract.OrderListPresenter presenter) {
        bindPresenter(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_udb, container, false);

        // The views must exist before subscribe, because subscribe at once calls showOrders and
        // setRefreshing, which use recyclerView and refreshLayout.
        initViews(contentView);

        // view相关操作的是recyclerView adapter之类的
        // presenter是view的主管，调节者，包括网络数据相关的操作
        new OrderListPresenterImpl(this, getActivity());
        // Registers for events, hands over the list and starts loading page 1.
        presenter.subscribe();

        return contentView;
    }

    public void bindPresenter(OrderListContract.OrderListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showOrders(List<OrderEntity> orders, UnconfirmedOrderListener listener) {
        // The wrapper adds load-more behaviour around the row adapter and reports reaching the end
        // through requestLoadMore on this fragment.
        adapter = new RefreshWrapperAdapter<>((new UnconfirmedOrderAdapter(getContext(), orders, listener)), recyclerView, this, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false ));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showNoMoreData() {
        // Marks the last page, so the wrapper stops asking for more until resetLoadState.
        if (adapter != null)
            adapter.setNoMoreData(true);
    }

    @Override
    public void onDataLoaded() {
        refreshLayout.setRefreshing(false);
        // Stops the spinner and lets the wrapper update its rows; the presenter calls this after
        // both successful and failed loads.
        adapter.updateData();
    }

    @Override
    public void notifyDataChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyView(boolean showEmptyView) {
        // The bottom bar holding select-all and confirm is hidden whenever the empty prompt shows,
        // so neither can be pressed when there are no orders.
        if (showEmptyView) {
            emptyLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setRefreshing(boolean refresh) {
        refreshLayout.setRefreshing(refresh);
    }

    @Override
    public void resetLoadState() {
        if (adapter != null)
            adapter.resetLoadState();
    }

    private void initViews(View contentView) {
        recyclerView = contentView.findViewById(R.id.rv_udb);

        refreshLayout = contentView.findViewById(R.id.srl_udb);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_blue_light),
                getResources().getColor(android.R.color.holo_green_dark),
                getResources().getColor(android.R.color.holo_purple),
                getResources().getColor(android.R.color.holo_red_light));

        emptyLayout = contentView.findViewById(R.id.ll_empty_view); // 空白提示

        selectAllCheckBox = contentView.findViewById(R.id.cb_udb_select_all);
        selectAllCheckBox.setOnClickListener(this);

        confirmButton = contentView.findViewById(R.id.tv_udb_confirm_order);
        confirmButton.setOnClickListener(this);

        bottomLayout = contentView.findViewById(R.id.rl_udb_bottom);
    }

    @Override
    public void onDestroyView() {
        // Unregisters from EventBus and disposes pending requests, so no callback reaches this
        // view after it is gone. onCreateView builds a new presenter for a rebuilt view.
        presenter.unsubscribe();
        super.onDestroyView();
    }


    @Override
    public void requestLoadMore() {
        presenter.loadMore();
    }

    @Override
    public void onRefresh() {
        // refresh() clears the no-more-data state so load-more can trigger again.
        presenter.refresh();
    }

    @Override
    public void setSelectAll(boolean select) {
        // setChecked does not fire the click listener, so syncing the box from the presenter does
        // not loop back into selectAll.
        selectAllCheckBox.setChecked(select);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 全选会改变ischecked的值
            case R.id.cb_udb_select_all:
                // The box has already toggled when the click arrives, so isChecked holds the new
                // state. For example, ticking it passes true and every order becomes selected.
                presenter.selectAll(selectAllCheckBox.isChecked());
                break;


            case R.id.tv_udb_confirm_order:
                // Orders are confirmed only from the positive button; cancelling just closes the
                // dialog.
                new AlertDialog.Builder(getActivity())
                        .setPositiveButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                            presenter.confirmOrders();
                        })
                        .setNegativeButton("取消", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .setMessage("是否确认送达？")
                        .show();
                break;
        }
    }


}
