/*
 * Loads canceled orders page by page from the seller order API into one list that the view's
 * adapter shows directly. subscribe must run first because it builds the adapter that every later
 * call uses, then it loads page 1. refresh goes back to page 1 and sets a flag so the next good
 * result replaces the list, while loadNextPage appends. Each load runs on the IO scheduler and
 * delivers on the main thread through an observer tied to the shared disposables.
 */
package com.selrivio.seller.func.order.canceled

import android.app.Activity
import android.content.Intent
import com.selrivio.seller.api.wechat.OrderApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.base.OnItemClickedListener
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.OrderEntity
import com.selrivio.seller.func.order.list.OrderAdapter
import com.selrivio.seller.func.order.orderdetail.OrderDetailActivity
import com.selrivio.seller.network.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * 已取消Fragment Presenter
 * @see [BasePresenter]
 */
class CancelOrderPresenter(private val view : CancelOrderContract.View, private val activity: Activity) : OnItemClickedListener<OrderEntity>, CancelOrderContract.Presenter {

    private val context = activity.applicationContext
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Shared with the adapter by reference, so clearing or appending here changes what the list
     * shows once the adapter is notified.
     */
    private val orderList: ArrayList<OrderEntity>
    private lateinit var adapter : RefreshWrapperAdapter<OrderAdapter>
    private val pageSize = 20
    /**
     * One-based page sent with each request. It steps back by one when a later page fails.
     */
    private var page = 1
    /**
     * Set by refresh and read by onOrdersLoaded to choose between replacing and appending.
     */
    private var refreshing = false

    init {
        orderList = ArrayList(0)
        view.setPresenter(this)
    }

    override fun onItemClicked(item: OrderEntity?) {
        openDetail(item)
    }

    fun openDetail(entity: OrderEntity?) {
        // Only the order id is passed on, and a null entity from the listener opens nothing.
        if (entity != null) {
            activity.startActivity(Intent(context, OrderDetailActivity::class.java)
                    .putExtra("key:order:id", entity.id))
        }
    }

    override fun subscribe() {
        this.adapter = view.setupAdapter(orderList, this)
        loadOrders()
    }

    override fun unsubscribe() {
        // Called when the fragment's view goes, so no load answers into a view that is gone.
        disposables.dispose()
    }

    fun refresh() {
        this.refreshing = true
        // Resets the adapter's load state before page 1 is asked for again.
        adapter.resetLoadState()
        page = 1
        loadOrders()
    }

    fun loadNextPage() {
        page++
        loadOrders()
    }

    private fun loadOrders() {
        view.setRefreshing(true)
        val observable = ApiClient
                .createSellerApi(OrderApi::class.java)
                .getOrders(7, 2, null, pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        observable.subscribe(object : BaseObserver<List<OrderEntity>>(context, disposables) {
            override fun onFinish() {
                super.onFinish()
                if(!activity.isDestroyed)
                    view.setRefreshing(false)
                // Also cleared here, so that a refresh which ends without data does not make a
                // later load-more wipe the list.
                refreshing = false
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                // A failed load-more asks for the same page next time, and the adapter is told the
                // load ended so it may request again.
                if (page > 1) page--
                adapter.updateData()
            }

            override fun onNextCorrect(t: List<OrderEntity>) {
                onOrdersLoaded(t)
            }

            fun onOrdersLoaded(list: List<OrderEntity>) {
                if (refreshing) {
                    orderList.clear()
                    adapter.updateAllData()
                    refreshing = false
                }
                // Example: with pageSize 20, a page of 12 orders sets no more data on the adapter.
                // Exactly 20 leaves it unset, so an empty next page may still be fetched.
                if (list.size < pageSize) {
                    adapter.setNoMoreData(true)
                }
                orderList.addAll(list)

                adapter.updateData()

                // Checked after appending, so the empty view shows only when the whole list is
                // empty, not just this page.
                view.setEmptyVisible(orderList.size == 0)
            }

        })
    }

}
