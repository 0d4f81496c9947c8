/*
 * Loads a promotion's goods page by page and appends them to one list that the view's adapter
 * shows. subscribe asks the view for an adapter around goodsList and fetches the current page;
 * loadMore moves page forward and fetches again. Each response is appended and the adapter
 * refreshed, and a short page marks the end. setQueryParams must run before subscribe, because
 * fetchGoods reads isCateMode, cateId and promotionId when it builds the request. Every request is
 * tied to compositeDisposable, which unsubscribe disposes.
 */
package com.selrivio.seller.func.prommanage.goodsdetail

import android.app.Activity
import android.content.Context

import com.selrivio.seller.api.wechat.ProductApi
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.util.Logger
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.GoodsManageEntity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GoodsDetailPresenter(private val view: GoodsDetailContract.View, private val activity: Activity) : GoodsDetailContract.Presenter {

    /**
     * The application context is kept instead of the activity and is handed to each BaseObserver.
     */
    private val context: Context = activity.applicationContext
    private val compositeDisposable = CompositeDisposable()
    private val pageSize = 20
    /**
     * Pages count from 1, and page always holds the page most recently asked for.
     */
    private var page = 1
    private var pendingPage = -1
    /**
     * Assigned in subscribe, so loadMore must not run before subscribe.
     */
    private lateinit var adapter: RefreshWrapperAdapter<GoodsDetailAdapter>
    /**
     * The adapter is given this same list instance, so items appended here show after
     * adapter.updateData.
     */
    private val goodsList = ArrayList<GoodsManageEntity>()

    private var isCateMode = false
    private var cateId = -1
    private var promotionId = -1

    /**
     * The presenter registers with the view at construction, so the view holds it before any other
     * call.
     */
    init {
        view.setPresenter(this)
    }

    override fun subscribe() {
        adapter = view.showGoodsAdapter(goodsList)
        fetchGoods()
    }

    override fun unsubscribe() {
        compositeDisposable.dispose()
    }

    private fun fetchGoods() {
        Logger.log("promID： $promotionId")
        // Category mode passes cateId as the category filter; the other branch passes null there
        // and lists the whole promotion.
        if (isCateMode) {
            ApiClient.createSellerApi(ProductApi::class.java)
                    .getProductsByPromotion(pageSize, page, 6, null, null, cateId.toString(), promotionId.toString(), null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<List<GoodsManageEntity>>(context, compositeDisposable) {
                        override fun onNextCorrect(data: List<GoodsManageEntity>) {
                            onDataLoaded(data)
                        }

                        private fun onDataLoaded(data: List<GoodsManageEntity>) {
                            // A page shorter than pageSize is the last one. With pageSize 20, a
                            // response of 7 items turns further loading off.
                            if (data.size < pageSize) {
                                adapter.setNoMoreData(true)
                            }
                            goodsList.addAll(data)
                            adapter.updateData()
                            // The empty view appears only when the list is still empty after
                            // appending. It is never hidden again here.
                            if (goodsList.isEmpty()) {
                                view.setEmptyViewVisible(true)
                            }
                        }

                        // The failed page is asked for again on the next scroll.
                        override fun onError(e: Throwable?) {
                            page--
                            adapter.updateData()
                            super.onError(e)
                        }

                        // Hides the progress bar once BaseObserver reports that the request has
                        // finished.
                        override fun onFinish() {
                            super.onFinish()
                            view.setLoadingVisible(false)
                        }
                    })
        } else {
            // Same flow as the category branch, but with no category filter.
            ApiClient.createSellerApi(ProductApi::class.java)
                    .getProductsByPromotion(pageSize, page, 6, null, null, null, promotionId.toString(), null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<List<GoodsManageEntity>>(context, compositeDisposable) {
                        override fun onNextCorrect(data: List<GoodsManageEntity>) {
                            onDataLoaded(data)
                        }

                        private fun onDataLoaded(data: List<GoodsManageEntity>) {
                            Logger.log("data: $data +index: $page")
                            if (data.size < pageSize) {
                                adapter.setNoMoreData(true)
                            }
                            goodsList.addAll(data)
                            adapter.updateData()
                            if (goodsList.isEmpty()) {
                                view.setEmptyViewVisible(true)
                            }
                        }

                        override fun onError(e: Throwable?) {
                            page--
                            adapter.updateData()
                            super.onError(e)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            view.setLoadingVisible(false)
                        }
                    })
        }
    }

    /**
     * Called through the fragment when the wrapper asks for more rows. After page 1 has loaded,
     * the first call asks for page 2.
     */
    override fun loadMore() {
        // The page number moves forward before the request is sent, and back if it fails.
        page++
        fetchGoods()
    }

    /**
     * Only stores the values. They take effect on the next fetchGoods, so call this before
     * subscribe.
     */
    override fun setQueryParams(isCateMode: Boolean, promotionId: Int, cateId: Int) {
        this.isCateMode = isCateMode
        this.promotionId = promotionId
        this.cateId = cateId
    }
}
