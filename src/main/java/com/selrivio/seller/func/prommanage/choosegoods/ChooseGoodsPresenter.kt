/*
 * Drives a goods-picker screen: it loads the categories, then pages of goods for the selected
 * category, and pages of keyword search results. It also keeps one selection, matched by id,
 * across the category list and the search list. subscribe() gives the view the three backing lists
 * and gets the adapters back, then loads the categories. Selecting the first category starts
 * loading its goods. Each page that arrives is merged into its list, and entries already in
 * checkedGoods are flagged. confirmChecked(), or a tap in single mode, puts the result on the
 * activity and finishes it. All requests share one CompositeDisposable, and unsubscribe() disposes
 * it.
 */
package com.selrivio.seller.func.prommanage.choosegoods

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.CateEntity
import com.selrivio.seller.entity.GoodsManageEntity
import com.selrivio.seller.func.goods.manage2.CateAdapter
import com.selrivio.seller.func.goods.manage2.GoodsActionListener
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.api.wechat.ProductApi
import com.selrivio.seller.util.Logger
import com.selrivio.seller.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ChooseGoodsPresenter(private val view: ChooseGoodsContract.View) : GoodsActionListener
        , ChooseGoodsContract.GoodsSelectListener
        , ChooseGoodsContract.Presenter {
    // The view must be a ChooseGoodsActivity; any other View makes this cast throw on
    // construction.
    private val activity = view as ChooseGoodsActivity
    private val context = activity.applicationContext
    // Every request's observer is built with this container, so unsubscribe() ends all pending
    // loads at once.
    private val disposables = CompositeDisposable()

    // These are assigned only in subscribe(). Any method that touches an adapter before then
    // throws UninitializedPropertyAccessException.
    private lateinit var cateGoodsAdapter: RefreshWrapperAdapter<GoodsAdapter>
    private lateinit var searchGoodsAdapter: RefreshWrapperAdapter<SearchGoodsAdapter>
    private lateinit var cateAdapter: CateAdapter

    private val pageSize = 20
    // These are 1-based page numbers. The loadNext methods increment them, and resetCateState()
    // and resetSearch() set them back to 1.
    private var goodsPage = 1
    private var searchPage = 1
    // These lists go to the view's setup methods in subscribe() and are changed in place here,
    // never reassigned.
    private val goodsList = ArrayList<GoodsManageEntity>(0)
    private val searchGoodsList = ArrayList<GoodsManageEntity>(0)
    private val cateList = ArrayList<CateEntity>(0)
    // Holds the selection across both lists, matched by id rather than by identity.
    // addCheckedGoods() can seed it.
    private val checkedGoods = ArrayList<GoodsManageEntity>()

    // While refreshing is true, the next goods page replaces goodsList instead of being appended.
    // searchLoading does the same for search and also decides whether the search spinner shows.
    private var refreshing = true
    private var searchLoading = true
    // Stays 0 until categories load. onCateSelected() compares against it, so picking the current
    // category again does nothing.
    private var cateId = 0
    private var keyword = ""
    // These values tell markCheckedGoods() which list to flag.
    private val searchType = 1
    private val cateType = 2

    private var singleMode = false

    init {
        view.setPresenter(this)
    }

    // Goods added here are flagged when the next page of either list arrives. A null list is
    // ignored, and duplicates are not filtered.
    fun addCheckedGoods(list: List<GoodsManageEntity>?) {
        if (list != null) {
            checkedGoods.addAll(list)
        }
    }

    // The adapters must exist before loadCates(), because its callback notifies cateAdapter and
    // goes on to load a goods page through cateGoodsAdapter.
    override fun subscribe() {
        cateGoodsAdapter = view.setupGoodsList(goodsList, this)
        searchGoodsAdapter = view.setupSearchList(searchGoodsList, this)
        cateAdapter = view.setupCateList(cateList, this)
        loadCates()
    }

    fun loadCates() {
        activity.showProgressBar(true)
        ApiClient.createSellerApi(ProductApi::class.java).getCates(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<List<CateEntity>>(context, disposables) {
                    override fun onNextCorrect(data: List<CateEntity>) {
                        showCates(data)
                    }

                    private fun showCates(data: List<CateEntity>) {
                        cateList.clear()
                        cateList.addAll(data)
                        // With an empty result no category is selected and no goods are requested.
                        // Otherwise the first category is checked and its goods are loaded.
                        if (cateList.size != 0) {
                            cateList[0].isChecked = true
                            cateAdapter.notifyDataSetChanged()
                            setCateId(cateList[0].id)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        activity.showProgressBar(false)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        activity.showNetError()
                    }
                })
    }

    private fun setCateId(id: Int) {
        cateId = id
        // The spinner shows only for a first page. Later pages come through the adapter's
        // load-more.
        if (goodsPage == 1) {
            view.setLoading(true)
        }
        loadGoodsPage()
    }

    private fun resetCateState() {
        goodsPage = 1
        cateGoodsAdapter.resetLoadState()
        refreshing = true
        view.scrollGoodsToTop()
    }

    private fun loadGoodsPage() {
        // Captured so that a response can be compared with the category that is current when it
        // arrives.
        val requestedCateId = cateId
        ApiClient.createSellerApi(ProductApi::class.java)
                .getProducts(pageSize, goodsPage, 6, null, null, cateId.toString(), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<List<GoodsManageEntity>>(context, disposables) {
                    override fun onNextCorrect(data: List<GoodsManageEntity>) {
                        // A page of a category left while it loaded is dropped.
                        if (requestedCateId == cateId) showGoods(data)
                    }

                    private fun showGoods(list: List<GoodsManageEntity>) {
                        Logger.log(list.toString())
                        // After a category switch refreshing is true, so page 1 replaces the old
                        // items. Page 2 then appends after them.
                        if (refreshing) {
                            goodsList.clear()
                        }
                        goodsList.addAll(list)
                        markCheckedGoods(cateType)
                        view.setNoDataVisible(goodsList.size == 0)
                        // A short page, for example 13 items when pageSize is 20, ends paging. A
                        // page of exactly 20 leaves paging on, so the next request may come back
                        // empty.
                        cateGoodsAdapter.setNoMoreData(list.size < pageSize)
                        if (refreshing) {
                            cateGoodsAdapter.updateAllData()
                            refreshing = false
                        } else {
                            cateGoodsAdapter.updateData()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Hides the spinner even when the page was dropped as stale.
                        view.setLoading(false)
                    }
                })
    }

    // Marks the goods that are already checked as checked in the category or search list
    private fun markCheckedGoods(type: Int) {
        val source = if (type == cateType) goodsList else searchGoodsList
        for (entity in checkedGoods) {
            // Only the last entry with a matching id is flagged. Flags are set here but never
            // cleared.
            source.lastOrNull { it.id == entity.id }?.isChecked = true
        }
    }

    override fun unsubscribe() {
        disposables.dispose()
    }

    // A blank keyword is ignored and the previous keyword stays. Page and replace state are not
    // reset here; resetSearch() does that.
    fun search(keyWord: String) {
        if (keyWord.isBlank()) {
            return
        }
        keyword = keyWord
        loadSearchPage()
        Logger.log("搜索：keyword方法")
    }

    private fun loadSearchPage() {
        if (keyword.isBlank())
            return
        // searchLoading is true only for the first request after resetSearch(). So the spinner
        // shows, and the list is cleared, once per search.
        if (searchLoading) {
            view.setSearchLoading(true)
        }
        Logger.log("搜索：$keyword $searchPage")
        ApiClient.createSellerApi(ProductApi::class.java)
                .getProducts(pageSize, searchPage, 6, keyword, null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<List<GoodsManageEntity>>(context, disposables) {
                    override fun onNextCorrect(data: List<GoodsManageEntity>) {
                        showSearchResults(data)
                    }

                    private fun showSearchResults(data: List<GoodsManageEntity>) {
                        if (searchLoading) {
                            searchGoodsList.clear()
                            searchLoading = false
                        }
                        // No-more-data is only ever turned on here. resetSearch() turns paging
                        // back on through resetLoadState().
                        if (data.size < pageSize) {
                            searchGoodsAdapter.setNoMoreData(true)
                        }
                        searchGoodsList.addAll(data)
                        // The toast appears only when page 1 finds nothing. In every other case
                        // the search mask is reset.
                        if (searchGoodsList.isEmpty() && searchPage == 1) {
                            ToastUtil.showToast(context, "没有搜索到相关内容")
                        } else {
                            view.resetSearchMask()
                        }
                        markCheckedGoods(searchType)
                        // The whole list is redrawn even when the page was appended.
                        searchGoodsAdapter.updateAllData()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.setSearchLoading(false)
                    }
                })
    }


    // With the keyword blank, later calls to loadSearchPage() return without sending a request
    // until search() sets a new keyword.
    fun resetSearch() {
        keyword = ""
        searchGoodsList.clear()
        searchGoodsAdapter.notifyDataSetChanged()
        searchGoodsAdapter.resetLoadState()
        searchPage = 1
        searchLoading = true
    }

    fun loadNextGoodsPage() {
        // The page number is incremented before loading, so loadGoodsPage() requests the next
        // page.
        goodsPage++
        loadGoodsPage()
    }

    fun loadNextSearchPage() {
        Logger.log("搜索：加载更多")
        searchPage++
        loadSearchPage()
    }

    override fun onCateSelected(entity: CateEntity?, position: Int) {
        Logger.log("分类选中：${entity?.id}  $position}")
        // A null entity or the current category is ignored. The category state is reset before
        // setCateId() so that page 1 shows the spinner and replaces the list.
        if (entity != null && entity.id != cateId) {
            resetCateState()
            for (item in cateList) {
                item.isChecked = false
            }
            entity.isChecked = true
            cateAdapter.notifyDataSetChanged()
            view.scrollToCate(position)
            setCateId(entity.id)
        }
    }

    fun enableSingleMode() {
        singleMode = true
    }

    override fun onGoodsChecked(position: Int, entity: GoodsManageEntity, inSearch: Boolean) {
        // In single mode the tapped goods is returned at once and checkedGoods is left untouched.
        if (singleMode) {
            val intent = Intent()
            intent.putExtra("key:checked:single:goods", entity)
            activity.setResult(RESULT_OK, intent)
            activity.finish()
            return
        }
        // The tap toggles by id. If a goods with the same id is already selected (perhaps another
        // object from the other list, or a seeded one), that entry is removed. Otherwise the
        // tapped object is added.
        val lastChecked = checkedGoods.lastOrNull { it.id == entity.id }
        if (lastChecked == null) {
            checkedGoods.add(entity)
        } else {
            checkedGoods.remove(lastChecked)
        }
        // Follows the selection, not the tapped copy, which may not show a check made in the
        // other list.
        entity.isChecked = lastChecked == null
        // Only the tapped row is refreshed. A copy of the same goods shown in the other list is
        // not updated here.
        if (inSearch) {
            searchGoodsAdapter.notifyItemChanged(position)
        } else {
            cateGoodsAdapter.notifyItemChanged(position)
        }
    }

    fun confirmChecked() {
        // With nothing selected a toast shows and the screen stays open.
        if (checkedGoods.isEmpty()) {
            ToastUtil.showToast(context, "没有被选中的商品")
            return
        }
        val intent = Intent()
        // The list goes in as a Serializable extra, and the caller reads it back under this key.
        intent.putExtra("key:checked:goods", checkedGoods)
        activity.setResult(RESULT_OK, intent)
        activity.finish()
    }

    // The edit, sale, removal, delete and preview actions from the shared listener do nothing on
    // this screen.
    override fun onGoodsEdit(entity: GoodsManageEntity?, position: Int) {

    }

    override fun onGoodsEditOnSale(entity: GoodsManageEntity?, position: Int) {

    }

    override fun onGoodsPutAway(entity: GoodsManageEntity?, position: Int) {

    }

    override fun onGoodsSoldOut(entity: GoodsManageEntity?, position: Int) {

    }

    override fun onGoodsDelete(entity: GoodsManageEntity?, position: Int) {

    }

    override fun onGoodsPreview(entity: GoodsManageEntity?, position: Int) {

    }
}
