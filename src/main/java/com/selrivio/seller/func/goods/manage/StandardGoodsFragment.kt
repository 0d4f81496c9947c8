/*
 * Shows the goods list in a pull-to-refresh RecyclerView and acts as the GoodsManageView for a
 * GoodsManagePresenter. onActivityCreated builds the presenter from this fragment and its
 * activity, subscribes it, and wires swipe-to-refresh to refresh. The presenter then calls
 * showRefreshing and showGoodsList. showGoodsList wraps a new GoodsManageAdapter in a
 * RefreshWrapperAdapter, whose load-more requests come back through requestLoadMore to loadMore.
 * onDestroyView unsubscribes, so each view lifetime pairs one subscribe with one unsubscribe.
 */
package com.selrivio.seller.func.goods.manage

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrivio.seller.R
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.GoodsManageEntity

/**
 * 推品页面
 */
class StandardGoodsFragment: Fragment(), RefreshWrapperAdapter.LoadMoreListener, GoodsManageContract.GoodsManageView {
    /**
     * This field is set in onActivityCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: GoodsManageContract.Presenter

    /**
     * onActivityCreated assigns the field directly, so the presenter created there does not depend
     * on this setter.
     */
    override fun setPresenter(presenter: GoodsManageContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_recommend, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mPresenter = GoodsManagePresenter(this, activity)
        mPresenter.subscribe()
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_recommend).setOnRefreshListener { mPresenter.refresh() }
    }

    override fun showRefreshing(refreshing: Boolean) {
        // The refresh layout is looked up on every call, so this must only run while the view
        // exists; after onDestroyView, view!! throws.
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_recommend).isRefreshing = refreshing
    }

    override fun showGoodsList(list: List<GoodsManageEntity>, listener: GoodsManageContract.ItemActionListener): RefreshWrapperAdapter<GoodsManageAdapter> {
        // Every call builds a new adapter and wrapper, and the new wrapper replaces whatever
        // adapter the RecyclerView held before.
        val adapter = GoodsManageAdapter(context, list, listener)
        val adapterWrapper = RefreshWrapperAdapter(adapter,
                view!!.findViewById(R.id.rv_recommend),
                this,
                context)

        view!!.findViewById<RecyclerView>(R.id.rv_recommend).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_recommend).adapter = adapterWrapper


        return adapterWrapper
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The wrapper calls this method when it needs more rows, and the request is forwarded to the
     * presenter.
     */
    override fun requestLoadMore() {
        mPresenter.loadMore()
    }

    /**
     * The presenter's requests end with the view they call back into; onActivityCreated makes a
     * new presenter for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter.unsubscribe()
    }
}
