/*
 * Shows the two-pane product management screen: categories on one side, and on the other products
 * in a pull-to-refresh list with load-more paging. The fragment creates its presenter in
 * onCreateView and then forwards refresh, load-more and lifecycle events to it. The presenter in
 * turn fills both lists and toggles the empty hint, spinner, progress bar and scroll position
 * through the contract methods. Every row tap goes straight from the adapters to the
 * GoodsActionListener passed in with each list.
 */
package com.selrivio.seller.func.goods.manage2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selrivio.seller.R;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.CateEntity;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.util.Logger;

import java.util.List;

/**
 * 商品管理页面
 */
public class GoodsManageFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
        RefreshWrapperAdapter.LoadMoreListener,
        GoodsManageContract.View {

    /**
     * Assigned only through setPresenter and attachPresenter, and it must hold a
     * GoodsListPresenter or the cast there fails.
     */
    private GoodsListPresenter presenter;
    private RecyclerView cateRecyclerView;
    private RecyclerView goodsRecyclerView;
    private LinearLayoutManager cateLayoutManager;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private CateAdapter cateAdapter;
    /**
     * Replaced on each showGoodsList call and handed to the presenter, which works with the
     * current wrapper.
     */
    private RefreshWrapperAdapter<GoodsAdapter> goodsAdapter;
    private ProgressBar loadingBar;

    @Override
    public void setPresenter(GoodsManageContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_manage, container, false);
        bindViews(view);
        // The presenter field must be set by the time the next lines run. setPresenter and
        // attachPresenter are the only places in this class that assign it.
        new GoodsListPresenter(this, getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The wait-sale mode is set before subscribe, so the first load already runs in that
            // mode.
            if (bundle.getBoolean("key:is:wait:sale", false)) {
                // 展示待售模式的页面
                presenter.setRecentMode();
            }
        }
        presenter.subscribe();
        // Called after subscribe and given the root view.
        presenter.setAnchorView(view);
        return view;
    }

    private void bindViews(View view) {
        cateRecyclerView = view.findViewById(R.id.rv_goods_manage_cate);
        goodsRecyclerView = view.findViewById(R.id.rv_goods_manage_goods);
        refreshLayout = view.findViewById(R.id.srl_goods_manage);
        emptyView = view.findViewById(R.id.ll_goods_manage_cate);

        refreshLayout.setOnRefreshListener(this);

        loadingBar = view.findViewById(R.id.pb_goods_manage);
    }

    public void attachPresenter(GoodsManageContract.Presenter presenter) {
        this.presenter = (GoodsListPresenter) presenter;
    }

    @Override
    public void showCateList(List<CateEntity> list, GoodsActionListener listener) {
        // A new adapter and layout manager are created on every call. scrollToPosition relies on
        // cateLayoutManager being set here first.
        cateAdapter = new CateAdapter(getContext(), list, listener);
        cateRecyclerView.setAdapter(cateAdapter);
        cateLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        cateRecyclerView.setLayoutManager(cateLayoutManager);
    }

    @Override
    public void showGoodsList(List<GoodsManageEntity> list, GoodsActionListener listener) {
        GoodsAdapter adapter = new GoodsAdapter(getContext(), list, listener);
        // The wrapper adds load-more paging and calls requestLoadMore on this fragment when more
        // items are needed.
        goodsAdapter = new RefreshWrapperAdapter<>(adapter, goodsRecyclerView, this, getContext());
        goodsRecyclerView.setAdapter(goodsAdapter);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        presenter.setAdapter(goodsAdapter);
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyCateListChanged() {
        // Does nothing until showCateList has created the adapter.
        if (cateAdapter != null) {
            cateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void setRefreshing(boolean visible) {
        refreshLayout.setRefreshing(visible);
    }

    @Override
    public void scrollGoodsToTop() {
        // A running fling is stopped first so it does not carry the list away again after the jump
        // to the top.
        if (goodsRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            goodsRecyclerView.stopScroll();
        }
        goodsRecyclerView.scrollToPosition(0);
    }

    @Override
    public void scrollToPosition(int position) {
        // The smooth scroll brings the row on screen. If the row is already laid out, the extra
        // scroll by its top edge moves it to the top of the list. If it is not laid out yet, only
        // the first scroll happens.
        cateRecyclerView.smoothScrollToPosition(position);
        View view = cateLayoutManager.findViewByPosition(position);
        if (view != null) {
            int top = view.getTop();
            cateRecyclerView.smoothScrollBy(0, top);
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void requestLoadMore() {
        Logger.log("请求刷新------------");
        // Called back by the RefreshWrapperAdapter that showGoodsList creates.
        presenter.loadMore();
    }

    @Override
    public void onDestroyView() {
        // Pending requests are released with the view; onCreateView makes a new presenter for the
        // next one.
        presenter.unsubscribe();
        super.onDestroyView();
    }
}
