/*
 * Shows one type of promotion, taken from the fragment arguments, as a pull-to-refresh list that
 * pages on scroll. onActivityCreated builds the presenter, sets the type and starts the first
 * load; the presenter then calls back to build the adapter and toggle the spinner and empty panel,
 * while scrolling to the end reaches it through requestLoadMore. Its requests are disposed in
 * onDestroy.
 */
package com.selrivio.seller.func.prommanage.promlist

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.selrivio.seller.R
import com.selrivio.seller.base.OnItemClickedListener
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.PromotionEntity
import com.selrivio.seller.func.prommanage.PromotionAdapter

class PromotionListFragment : Fragment(), RefreshWrapperAdapter.LoadMoreListener, PromotionListContract.PromotionListViewContract {

    private lateinit var mPresenter: PromotionListPresenter

    override fun setPresenter(presenter: PromotionListContract.PromotionListPresenterContract) {
        mPresenter = presenter as PromotionListPresenter
    }

    override fun requestLoadMore() {
        mPresenter.loadMore()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The result is not kept: the presenter's init calls setPresenter, which fills mPresenter.
        PromotionListPresenter(this, activity!!)
        // Must run before subscribe, which stops with a toast if the type is still -1, as it is
        // when the key is missing.
        mPresenter.setPromType(arguments!!.getInt("key:prom:type", -1))
        mPresenter.subscribe()
        // The first load from subscribe does not go through the refresh listener, so the spinner
        // is switched on here; the presenter's onFinish turns it off.
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_prom).isRefreshing = true
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_prom).setOnRefreshListener {
            mPresenter.refresh()
        }
    }

    override fun createAdapter(
            list: List<PromotionEntity>, listener: OnItemClickedListener<PromotionEntity>
    ): RefreshWrapperAdapter<PromotionAdapter> {
        val adapter = PromotionAdapter(context!!, list, listener)
        val wrapperAdapter = RefreshWrapperAdapter(adapter, view!!.findViewById(R.id.rv_prom), this, context)
        view!!.findViewById<RecyclerView>(R.id.rv_prom).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_prom).adapter = wrapperAdapter
        return wrapperAdapter
    }

    /**
     * Safe calls, because a request can finish after onDestroyView, while the presenter's disposal
     * only comes in onDestroy.
     */
    override fun setRefreshing(refreshing: Boolean) {
        view?.findViewById<SwipeRefreshLayout>(R.id.srl_prom)?.isRefreshing = refreshing
    }

    override fun setNoDataVisible(visible: Boolean) {
        // Null-safe for the same reason as setRefreshing.
        view?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.unsubscribe()
    }
}
