/*
 * Shows a swipe-refreshable, load-more goods list and forwards user actions to an
 * UncheckPresenter, which decides what to load. In onCreateView the presenter is built and hands
 * itself back through setPresenter. It gets the mode from the fragment arguments and then
 * subscribes, which calls showList to create the adapters and pass the wrapper back to the
 * presenter. Swipe-refresh and load-more requests become presenter calls, and onDestroy
 * unsubscribes it.
 */
package com.selrivio.seller.func.goods.check;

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
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.GoodsManageEntity;

import java.util.List;

public class UncheckFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshWrapperAdapter.LoadMoreListener, UncheckContract.View {
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private SwipeRefreshLayout refreshLayout;

    private UncheckPresenter presenter;
    private RefreshWrapperAdapter<CheckGoodsAdapter> adapter;

    @Override
    public void setPresenter(UncheckContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = inflater.inflate(R.layout.fragment_uncheck, container, false);
        initViews(view);
        // The presenter's constructor calls setPresenter on this view, which fills the presenter
        // field; the next line depends on that having happened.
        new UncheckPresenter(this, getActivity());
        // The mode has to be set before subscribe, which reads it for both the adapter mode and
        // the request. A missing key reads as 0 and gives the same result as 2.
        presenter.setMode(bundle.getInt("key:is:uncheck"));
        presenter.subscribe();
        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_uncheck);
        emptyView = view.findViewById(R.id.ll_uncheck_empty);
        refreshLayout = view.findViewById(R.id.srl_uncheck);
        // The spinner is shown straight away for the first load; the presenter hides it when each
        // request finishes.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
    }

    public void bindPresenter(UncheckContract.Presenter presenter) {
        this.presenter = (UncheckPresenter) presenter;
    }

    @Override
    public void showEmpty(boolean on) {
        emptyView.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRefreshing(boolean on) {
        refreshLayout.setRefreshing(on);
    }

    @Override
    public void showList(List<GoodsManageEntity> data, CheckGoodsListener listener, int mode) {
        // Each call builds a fresh row adapter around the presenter's list and wraps it to add
        // load-more handling.
        CheckGoodsAdapter checkGoodsAdapter = new CheckGoodsAdapter(getContext(), data, listener, mode);
        adapter = new RefreshWrapperAdapter<>(checkGoodsAdapter, recyclerView, this, getContext());
        recyclerView.setAdapter(adapter);
        // The presenter needs this wrapper before any response arrives, because its response
        // handling calls into the adapter without checking for null.
        presenter.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void requestLoadMore() {
        presenter.loadMore();
    }

    @Override
    public void onDestroy() {
        // Stops event delivery and disposes of pending requests before the fragment is destroyed.
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }
}
