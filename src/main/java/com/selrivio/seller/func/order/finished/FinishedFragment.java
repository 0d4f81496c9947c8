/*
 * Hosts a pull-to-refresh order list driven by FinishedPresenterImpl. onCreateView finds the
 * views, then builds the presenter. The presenter's constructor calls setPresenter back, and its
 * subscribe passes its order list and click listener to showOrders before the first load starts.
 * Swipe-refresh and the wrapper adapter's load-more request go to the presenter. The presenter
 * reports back through finishRefresh, showNoMoreData and setEmptyVisible, and onDestroy ends its
 * subscriptions.
 */
package com.selrivio.seller.func.order.finished;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrivio.seller.R;
import com.selrivio.seller.base.OnItemClickedListener;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.OrderEntity;
import com.selrivio.seller.func.order.list.OrderAdapter;

import java.util.List;

public class FinishedFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, RefreshWrapperAdapter.LoadMoreListener, FinishedContract.View {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;

    /**
     * Stays null until showOrders runs from the presenter's subscribe, which is why several
     * callers check it first.
     */
    private RefreshWrapperAdapter<OrderAdapter> adapter;
    private FinishedPresenterImpl presenter;


    @Override
    public void setPresenter(FinishedContract.Presenter presenter) {
        bindPresenter(presenter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_finished_b, container, false);
        initViews(root);
        // Must come after initViews, because subscribe at once calls showOrders and setRefreshing,
        // which use the RecyclerView and SwipeRefreshLayout found there; the constructor has
        // already set this field through setPresenter.
        presenter = new FinishedPresenterImpl(this, getActivity());
        presenter.subscribe();
        return root;
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            // Cleared before the presenter starts again at page one, so a list that had reached
            // its end can ask for more pages.
            adapter.resetLoadState();
        }
        presenter.refresh();
    }

    public void bindPresenter(FinishedContract.Presenter presenter) {
        // The cast is needed because the contract's Presenter declares neither refresh nor
        // loadMore; any other implementation throws ClassCastException here.
        this.presenter = (FinishedPresenterImpl) presenter;
    }

    @Override
    public void showOrders(List<OrderEntity> orders, OnItemClickedListener<OrderEntity> listener) {
        OrderAdapter orderAdapter = new OrderAdapter(getContext(), orders, listener);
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
        // Runs after both successful and failed loads without a null check, relying on subscribe
        // having called showOrders before any load could finish.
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
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    private void initViews(View root) {
        emptyView = root.findViewById(R.id.layout_empty);
        recyclerView = root.findViewById(R.id.rv_finished_b);
        refreshLayout = root.findViewById(R.id.srl_finished_b);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_blue_light),
                getResources().getColor(android.R.color.holo_green_dark),
                getResources().getColor(android.R.color.holo_purple),
                getResources().getColor(android.R.color.holo_red_light)
        );
    }

    @Override
    public void onDestroy() {
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void requestLoadMore() {
        // The presenter moves to the next page and fetches it; a failure steps the page back.
        presenter.loadMore();
    }
}
