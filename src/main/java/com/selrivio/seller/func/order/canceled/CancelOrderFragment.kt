/*
 * Shows the canceled orders in a pull-to-refresh list and passes user gestures to a presenter that
 * owns all loading state. The presenter is built in onActivityCreated and calls back setPresenter.
 * Then subscribe makes it ask this view to build the adapter over the presenter's own list. Swipes
 * go to refresh and the adapter's load-more requests go to loadNextPage. Results come back through
 * setRefreshing and setEmptyVisible.
 */
package com.selrivio.seller.func.order.canceled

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
import com.selrivio.seller.entity.OrderEntity
import com.selrivio.seller.func.order.list.OrderAdapter

/**
 * 已取消Fragment
 */
class CancelOrderFragment : Fragment(), RefreshWrapperAdapter.LoadMoreListener, CancelOrderContract.View {

    private lateinit var presenter : CancelOrderPresenter
    override fun setPresenter(presenter: CancelOrderContract.Presenter) {
        // The cast ties this view to CancelOrderPresenter, because refresh and loadNextPage are
        // not on the contract interface.
        this.presenter = presenter as CancelOrderPresenter
    }

    override fun requestLoadMore() {
        presenter.loadNextPage()
    }

    private lateinit var llNoData : LinearLayout

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_cancel_order, container, false)
        // Kept in a field because setEmptyVisible toggles it after every successful load.
        llNoData = view.findViewById(R.id.ll_no_data)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // the presenter registers itself through setPresenter
        CancelOrderPresenter(this, activity)

        // Must come after construction. subscribe uses the presenter field set through
        // setPresenter and calls setupAdapter, which needs the inflated view.
        presenter.subscribe()

        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_canceled)
                .setOnRefreshListener {
                    presenter.refresh()
                }

    }

    override fun setupAdapter(entityList: List<OrderEntity>,
                              itemListener: OnItemClickedListener<OrderEntity>)
            : RefreshWrapperAdapter<OrderAdapter> {
        val orderAdapter : OrderAdapter =
                OrderAdapter(context, entityList, itemListener)

        view!!.findViewById<RecyclerView>(R.id.rv_order_canceled)
                .layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL, false)

        // The wrapper gets the order adapter, the same RecyclerView and this fragment as its
        // load-more listener, so its load-more requests reach requestLoadMore.
        val adapter =
                RefreshWrapperAdapter(orderAdapter, view!!.findViewById(R.id.rv_order_canceled),
                        this, context)

        view!!.findViewById<RecyclerView>(R.id.rv_order_canceled)
                .adapter = adapter

        return adapter
    }

    override fun setEmptyVisible(empty: Boolean) {
        // GONE rather than INVISIBLE, so the empty message takes no space while orders are shown.
        llNoData.visibility = if (empty) View.VISIBLE else View.GONE
    }

    override fun setRefreshing(refreshing: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_canceled)
                .isRefreshing = refreshing
    }


    override fun onDestroyView() {
        presenter.unsubscribe()
        super.onDestroyView()
    }
}
