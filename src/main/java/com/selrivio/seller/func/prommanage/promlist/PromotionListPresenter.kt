/*
 * Loads promotions of one type page by page into a single list shared with the adapter the view
 * builds. subscribe builds the adapter and asks for page 1, loadMore asks for the page after the
 * last one received, and refresh asks for page 1 again with the list marked for replacement. Each
 * response appends or replaces rows, flags the end on a short page and toggles the empty panel.
 */
package com.selrivio.seller.func.prommanage.promlist

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.selrivio.seller.api.wechat.PromotionApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.base.OnItemClickedListener
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.PromotionEntity
import com.selrivio.seller.func.prommanage.PromotionAdapter
import com.selrivio.seller.func.prommanage.detail.PromotionDetailActivity
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.util.Logger
import com.selrivio.seller.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

class PromotionListPresenter(
        private val view: PromotionListContract.PromotionListViewContract, private val activity: Activity
) : PromotionListContract.PromotionListPresenterContract, OnItemClickedListener<PromotionEntity> {

    private val appContext: Context = activity.applicationContext
    /**
     * Set only in subscribe; refresh, loadMore and responses all use it, so subscribe must have
     * got past the type check first.
     */
    private lateinit var mAdapter: RefreshWrapperAdapter<PromotionAdapter>
    private val disposables = CompositeDisposable()

    private val pageSize = 20

    private var page = 1
    private var refreshing: Boolean = false
    private var promType = -1

    /**
     * Passed once to createAdapter; the presenter then clears and appends to this same list and
     * asks the adapter to update.
     */
    private val promotions = ArrayList<PromotionEntity>()

    init {
        view.setPresenter(this)
    }

    override fun onItemClicked(item: PromotionEntity?) {
        openDetail(item)
    }

    override fun subscribe() {
        if (promType == -1) {
            ToastUtil.showToast(appContext, "未知错误")
            return
        }
        mAdapter = view.createAdapter(promotions, this)
        loadData(1)
    }

    private fun loadData(index: Int) {
        Logger.log("请求数据： promType ：$promType")
        ApiClient.createSellerApi(PromotionApi::class.java)
                .getPromotions(promType, pageSize, index)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<List<PromotionEntity>>(appContext, disposables) {
                    override fun onNextCorrect(data: List<PromotionEntity>) {
                        // page moves only when its rows arrive, so a failed page is asked for again.
                        page = index

                        if (refreshing) {
                            // Cleared only now, after the refreshed page arrives, so the old rows
                            // stay shown while the refresh is in flight and after it fails.
                            promotions.clear()
                        }

                        // With pageSize 20, a page of 7 rows ends paging; a page of exactly 20
                        // leaves it open, so the next request may return 0 rows and end it then.
                        if (data.size < pageSize) {
                            mAdapter.setNoMoreData(true)
                        }

                        promotions.addAll(data)
                        // An empty first page, or a refresh returning nothing, shows the no-data
                        // panel.
                        view.setNoDataVisible(promotions.isEmpty())

                        // The refreshing flag is reset here, after a response arrives, or on an error.
                        if (refreshing) {
                            mAdapter.updateAllData()
                            refreshing = false
                        } else {
                            mAdapter.updateData()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        // A failed request leaves the list as it was and lets the next scroll load
                        // again.
                        refreshing = false
                        mAdapter.updateData()
                        super.onError(e)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.setRefreshing(false)
                    }
                })
    }

    fun refresh() {
        // Makes the next successful response clear the list and call updateAllData instead of
        // appending with updateData.
        refreshing = true
        mAdapter.resetLoadState()
        loadData(1)
    }

    override fun unsubscribe() {
        disposables.dispose()
    }

    fun loadMore() {
        // The new page is appended to the list, not swapped in.
        loadData(page + 1)
    }

    fun setPromType(type: Int) {
        this.promType = type
    }

    /**
     * A null item puts a null id extra into the intent.
     */
    fun openDetail(entity: PromotionEntity?) {
        activity.startActivity(Intent(appContext, PromotionDetailActivity::class.java)
                .putExtra("key:promotion:id", entity?.promotionId as Serializable?))
    }
}
