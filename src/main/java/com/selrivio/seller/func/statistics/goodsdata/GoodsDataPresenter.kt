/*
 * Loads goods statistics for GoodsDataActivity and keeps them in goodsList, the list the
 * activity's adapter was built from. subscribe must run first, since it builds the adapter that
 * updateGoods refreshes. Each load fetches in currentSort order, shows the progress bar until
 * onFinish and replaces goodsList's contents on success. Switching sort only changes currentSort
 * and reloads.
 */
package com.selrivio.seller.func.statistics.goodsdata

import com.selrivio.seller.api.wechat.StatisticApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.GoodsDataEntity
import com.selrivio.seller.network.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class GoodsDataPresenter(view: GoodsDataContract.View): GoodsDataContract.Presenter {
    
    private val activity: GoodsDataActivity = view as GoodsDataActivity
    private lateinit var adapter: RefreshWrapperAdapter<GoodsDataAdapter>
    private val context = activity.applicationContext
    private val disposables = CompositeDisposable()
    private val goodsList = ArrayList<GoodsDataEntity>(0)
    private val pageSize = 20
    private val salesSort = "SALES"
    private val clickSort = "CLICK"
    private var currentSort = salesSort
    
    init {
        // Registering here means the activity's presenter field points at this object as soon as
        // the constructor returns.
        view.setPresenter(this)
    }
    
    override fun subscribe() {
        adapter = activity.showGoodsList(goodsList)
        loadGoods()
    }
    
    private fun loadGoods() {
        activity.showProgressBar(true)
        // An answer still in flight for the other sort would replace this one if it came last.
        disposables.clear()
        // Because clear is used rather than dispose, disposables stays usable and this new request
        // can still be registered in it.
        ApiClient.createSellerApi(StatisticApi::class.java)
                .getProductStatistics(1, currentSort)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : BaseObserver<Any>(context, disposables) {
                    override fun onNextCorrect(t: Any) {
                        val list = t as List<GoodsDataEntity>
                        updateGoods(list)
                    }
    
                    override fun onFinish() {
                        super.onFinish()
                        activity.showProgressBar(false)
                    }
                })
    }
    
    
    private fun updateGoods(list: List<GoodsDataEntity>) {
        // goodsList is cleared and refilled in place rather than replaced, because it is the list
        // given to showGoodsList when the adapter was built.
        goodsList.clear()
        goodsList.addAll(list)
        adapter.updateAllData()
        // TODO 翻页操作未实现
        adapter.setNoMoreData(true)
    }
    
    override fun unsubscribe() {
        disposables.clear()        
    }
    
    fun sortBySales() {
        currentSort = salesSort
        loadGoods()
    }
    
    fun sortByClick() {
        currentSort = clickSort
        loadGoods()
    }
    
    fun loadMore() {
         
    }
}
