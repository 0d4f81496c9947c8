/*
 * Loads product templates page by page into a list shown by the view, and lets the seller either
 * update an existing product from a template or create a new product from it. subscribe() hands
 * goodsList to the view, gets back the adapter and starts the first load; refresh(), loadMore()
 * and the item callbacks all use that adapter, so subscribe() has to run first. Every request
 * joins one CompositeDisposable that unsubscribe() disposes. Each item action may first show a
 * confirmation dialog whose checkbox, once ticked, turns that dialog off through ConfigPrefs. The
 * action then sets the entity's templateStatus and redraws its row as the request progresses.
 */
package com.selrivio.seller.func.goods.manage

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import com.selrivio.seller.R
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.api.wechat.ProductApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.GoodsManageEntity
import com.selrivio.seller.entity.post.PostGoodsInfo
import com.selrivio.seller.util.ConfigPrefs
import com.selrivio.seller.util.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * 商品模板Presenter
 */
class GoodsManagePresenter(
        private var view: GoodsManageContract.GoodsManageView,
        private var activity: Activity) :
        GoodsManageContract.Presenter, GoodsManageContract.ItemActionListener {

    /**
     * Used for prefs, layout inflation and observers, while dialogs are built on the activity
     * itself.
     */
    private var appContext: Context = activity.applicationContext
    /**
     * Set only in subscribe(), so any call that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: RefreshWrapperAdapter<GoodsManageAdapter>
    /**
     * Holds every load and item request so that unsubscribe() can cancel them together.
     */
    private var disposables = CompositeDisposable()
    /**
     * The same list object is given to the view in subscribe(). Loads then change it in place and
     * call adapter.updateData().
     */
    private var goodsList = ArrayList<GoodsManageEntity>()
    /**
     * Page length sent with each request, and also the threshold for spotting the last page.
     */
    private var pageSize = 20
    /**
     * Pages start at 1. refresh() sets it back to 1, and loadMore() advances it before requesting;
     * a failed page takes it back.
     */
    private var pageIndex = 1
    /**
     * Makes the next successful page replace the list instead of being appended to it, so the old
     * rows stay until then. A failed refresh leaves the flag set, so the next successful load
     * still clears the list.
     */
    private var refreshing = false

    /**
     * Values written into an entity's templateStatus: syncing while a request runs, then synced,
     * idle or failed.
     */
    private val statusFailed = 1
    private val statusIdle = 2
    private val statusSynced = 3
    private val statusSyncing = 4

    /**
     * Titles and messages for the two confirmation dialogs, one for updating a product and one for
     * adding it to the pending sale area.
     */
    private val refreshTip = "该商品信息已过时！将更新为最新的商品名称，图片，规格等信息。" +
            "不会更新商品价格！"
    private val refreshTitle = "更新商品信息"
    private val addTip = "将添加本商品到待售区，您可以在待售区直接查看/修改/上架本商品。"
    private val addTitle = "添加商品"


    init {
        view.setPresenter(this)
    }

    override fun subscribe() {
        adapter = view.showGoodsList(goodsList, this)
        loadGoods()
    }

    override fun unsubscribe() {
        disposables.dispose()
    }

    override fun refresh() {
        adapter.resetLoadState()
        pageIndex = 1
        refreshing = true
        loadGoods()
    }

    override fun loadMore() {
        pageIndex++
        loadGoods()
    }


    /**
     * Requests page pageIndex of size pageSize on the io scheduler and handles the result on the
     * main thread, so goodsList and the adapter are only touched there.
     */
    private fun loadGoods() {
        ApiClient.createSellerApi(ProductApi::class.java)
                .getProductTemplates(pageSize, pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<List<GoodsManageEntity>>(appContext, disposables) {
                    override fun onNextCorrect(data: List<GoodsManageEntity>) {
                        if (refreshing) {
                            refreshing = false
                            goodsList.clear()
                        }

                        goodsList.addAll(data)
                        Logger.log("当前SIZE: ${goodsList.size}： $data")
                        // A page shorter than pageSize counts as the last one. With pageSize 20, a
                        // page of 13 stops further loading, while exactly 20 leaves it open until
                        // a later page returns fewer, even 0.
                        if (data.size < pageSize) {
                            adapter.setNoMoreData(true)
                        }
                        adapter.updateData()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // A failed next page is asked for again by the next load-more.
                        if (pageIndex > 1) pageIndex--
                        adapter.updateData()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.showRefreshing(false)
                    }
                })
    }


    override fun onItemClick(entity: GoodsManageEntity) {

    }


    /**
     * The pref defaults to true, so the dialog appears until the seller confirms it with its
     * checkbox ticked; after that the sync runs at once.
     */
    override fun onUpdateClick(entity: GoodsManageEntity, position: Int) {
        if (ConfigPrefs.getBoolean(appContext, "key:recommend:refresh" ,true)) {
            showConfirmDialog(true, refreshTitle, refreshTip, entity, position) { ent, pos ->
                syncGoods(ent, pos)
            }
        } else {
            syncGoods(entity, position)
        }
    }


    /**
     * Sends the template's current details without its price. The row shows statusSyncing
     * meanwhile, then statusSynced on a true result, or statusIdle on a false result or an error.
     */
    private fun syncGoods(entity: GoodsManageEntity, position: Int) {
        Logger.log("请求同步：${entity.name} $position")
        val info = toPostGoodsInfo(entity)
        entity.templateStatus = statusSyncing
        adapter.notifyItemChanged(position)
        ApiClient.createSellerApi(ProductApi::class.java)
                .updateProduct(ApiClient.toJsonBody(info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Boolean>(appContext, disposables) {
                    override fun onNextCorrect(success: Boolean) {
                        if (success) {
                            Logger.log("同步成功")
                            entity.templateStatus = statusSynced
                            adapter.notifyItemChanged(position)
                        } else {
                            entity.templateStatus = statusIdle
                            adapter.notifyItemChanged(position)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        entity.templateStatus = statusIdle
                        adapter.notifyItemChanged(position)
                    }
                })
    }


    /**
     * The checkbox layout sits under the message. Confirm dismisses the dialog, runs onConfirm,
     * then stores the inverse of the checkbox under the key chosen by isRefresh, so a ticked box
     * saves false. Cancel only dismisses, so the pref is unchanged and the dialog shows again next
     * time.
     */
    private fun showConfirmDialog(isRefresh: Boolean, title: String, message: String, entity: GoodsManageEntity, position: Int,
                                  onConfirm: (GoodsManageEntity, Int) -> Unit) {

        val checkboxView = View.inflate(appContext, R.layout.layout_dialog_checkbox, null)
        val checkbox: CheckBox = checkboxView.findViewById(R.id.cb_dialog)

        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(checkboxView)
                .setPositiveButton("确认", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        di.dismiss()
                        onConfirm(entity, position)
                        if (isRefresh) {
                            ConfigPrefs.putBoolean(appContext, "key:recommend:refresh", !checkbox.isChecked)
                        } else {
                            ConfigPrefs.putBoolean(appContext, "key:recommend:add", !checkbox.isChecked)
                        }
                    }
                })
                .setNegativeButton("取消", DismissClickListener)
                .create()
                .show()
    }


    /**
     * Same pattern as onUpdateClick, but with its own pref key, so each dialog is turned off
     * separately.
     */
    override fun onSellClick(entity: GoodsManageEntity, position: Int) {
        if (ConfigPrefs.getBoolean(appContext, "key:recommend:add", true)) {
            showConfirmDialog(false, addTitle, addTip, entity, position) { ent, pos ->
                addGoods(ent, pos)
            }
        } else {
            addGoods(entity, position)
        }
    }


    /**
     * Unlike syncGoods, this sends the entity's price and a fixed state value. A false result or
     * an error leaves statusFailed rather than statusIdle.
     */
    private fun addGoods(entity: GoodsManageEntity, position: Int) {
        val info = toPostGoodsInfo(entity)
        info.state = 6
        info.price = entity.price
        entity.templateStatus = statusSyncing
        adapter.notifyItemChanged(position)
        ApiClient.createSellerApi(ProductApi::class.java)
                .createProduct(ApiClient.toJsonBody(info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Boolean>(appContext, disposables) {
                    override fun onNextCorrect(success: Boolean) {
                        if (success) {
                            Logger.log("同步成功")
                            entity.templateStatus = statusSynced
                            adapter.notifyItemChanged(position)
                        } else {
                            entity.templateStatus = statusFailed
                            adapter.notifyItemChanged(position)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        entity.templateStatus = statusFailed
                        adapter.notifyItemChanged(position)
                    }
                })
    }


    /**
     * Copies only the id and descriptive fields and does not set price or state, so syncGoods
     * sends no price taken from the entity.
     */
    private fun toPostGoodsInfo(entity: GoodsManageEntity): PostGoodsInfo {
        val info = PostGoodsInfo()
        info.id = entity.id
        info.packing = entity.packing
        info.name = entity.name
        info.brandName = entity.brandName
        info.masterImg = entity.masterImg
        info.normName = entity.normName
        info.productCode = entity.productCode
        info.productCateId = entity.productCateId
        info.productBrandId = entity.productBrandId
        return info
    }


    /**
     * Stateless, so one shared instance serves every Cancel button.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }
}
