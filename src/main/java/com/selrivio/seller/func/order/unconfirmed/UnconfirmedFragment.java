/*
 * Shows a pull-to-refresh order list with a check box on each row, plus a select-all box and a
 * confirm button in a bottom bar. onCreateView finds the views, builds UnconfirmedPresenterImpl,
 * which binds itself through setPresenter, and then subscribes it. Taps on select-all and confirm,
 * swipe-refresh and the wrapper's load-more request all go to the presenter, which updates its
 * list and calls back through this view. The presenter is unsubscribed in onDestroyView, and each
 * newly created view gets its own presenter.
 */
package com.selrivio.seller.func.order.unconfirmed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.OrderEntity;

import java.util.List;

public class UnconfirmedFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CheckBox.OnCheckedChangeListener, RefreshWrapperAdapter.LoadMoreListener, UnconfirmedContract.View {

    private View rootView;
    private RecyclerView recyclerView;
    private CheckBox selectAllBox;
    private TextView confirmButton;
    private RelativeLayout bottomBar;
    private LinearLayout emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RefreshWrapperAdapter<UnconfirmedOrderAdapter> adapter;

    private UnconfirmedContract.Presenter presenter;

    @Override
    public void setPresenter(UnconfirmedContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_unconfirm, container, false);
        initViews(rootView);
        // The result is not kept here: the constructor calls setPresenter, which sets the field
        // the next line uses; without that callback presenter would be null.
        new UnconfirmedPresenterImpl(this, getActivity());
        // Runs after initViews because subscribe calls showOrders, which needs the RecyclerView.
        presenter.subscribe();
        return rootView;
    }

    public void bindPresenter(UnconfirmedContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showOrders(List<OrderEntity> orders, UnconfirmedOrderListener listener) {
        UnconfirmedOrderAdapter orderAdapter = new UnconfirmedOrderAdapter(getContext(), orders, listener);
        // Built from subscribe before the first load starts; each call replaces the previous
        // wrapper and adapter.
        adapter = new RefreshWrapperAdapter<>(orderAdapter, recyclerView, this, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showNoMoreData() {
        if (adapter != null) adapter.setNoMoreData(true);
    }

    @Override
    public void finishRefresh() {
        refreshLayout.setRefreshing(false);
        // No null check here; showOrders has already run from subscribe before any load can
        // finish.
        adapter.updateData();
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            // The bottom bar with select-all and confirm is hidden whenever the list is empty,
            // leaving nothing to select or confirm.
            bottomBar.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setSelectAllChecked(boolean check) {
        selectAllBox.setChecked(check);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void resetLoadState() {
        if (adapter != null) {
            adapter.resetLoadState();
        }
    }

    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.rv_uc);
        selectAllBox = root.findViewById(R.id.cb_uc_select_all);
        confirmButton = root.findViewById(R.id.tv_uc_confirm_order);
        bottomBar = root.findViewById(R.id.rl_uc_bottom);
        emptyView = root.findViewById(R.id.layout_empty);

        // Select-all listens for clicks rather than checked changes, so only user taps reach the
        // presenter and setSelectAllChecked never sends selectAll back.
        selectAllBox.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        refreshLayout = root.findViewById(R.id.srl_uc);
        refreshLayout.setOnRefreshListener(this);
        // Spinner shown at once; the presenter's first load sets it again and clears it in
        // onFinish.
        refreshLayout.setRefreshing(true);

        refreshLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_blue_light),
                getResources().getColor(android.R.color.holo_green_dark),
                getResources().getColor(android.R.color.holo_purple),
                getResources().getColor(android.R.color.holo_red_light)
        );
    }

    @Override
    public void onRefresh() {
        // The presenter's refresh calls resetLoadState back itself, so nothing is reset here.
        presenter.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_uc_select_all:
                // isChecked already holds the new state, since a CheckBox toggles before its click
                // listener runs.
                presenter.selectAll(selectAllBox.isChecked());
                break;
            case R.id.tv_uc_confirm_order:
                // The presenter gathers the checked orders from its own list; nothing is passed
                // from the view.
                presenter.confirmOrders();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onDestroyView() {
        // The presenter unregisters from EventBus here. Without this call, it stays registered
        // after the view is gone; onCreateView builds a new presenter for a rebuilt view.
        presenter.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void requestLoadMore() {
        // Moves to the next page; the presenter steps the page back if the request fails.
        presenter.loadMore();
    }
}
