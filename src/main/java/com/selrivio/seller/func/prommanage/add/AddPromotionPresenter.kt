/*
 * Builds an add-promotion request from the screen's form values and the chosen categories or
 * goods, posts it as JSON, and on a true reply shows a toast and closes the screen. The presenter
 * is bound to AddPromotionActivity: it registers itself with the view at construction and drives
 * that activity's progress bar around the request. Pending requests are held in one
 * CompositeDisposable that unsubscribe disposes.
 */
package com.selrivio.seller.func.prommanage.add

import android.content.Context
import com.selrivio.seller.api.wechat.PromotionApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.CateEntity
import com.selrivio.seller.entity.GoodsManageEntity
import com.selrivio.seller.entity.post.PostAddPromotion
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AddPromotionPresenter(
        private val view: AddPromotionContract.AddPromotionViewContract, private val context: Context
) : AddPromotionContract.AddPromotionPresenterContract {

    private val activity: AddPromotionActivity
    private val disposables = CompositeDisposable()

    init {
        // The view must be an AddPromotionActivity; any other implementation makes this cast
        // throw.
        activity = view as AddPromotionActivity
        view.setPresenter(this)
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        disposables.dispose()
    }

    fun submitPromotion(
            name: String, type: Int, startTime: Long, endTime: Long, alarmValue: Int, description: String?, content: String,
            goodsList: List<GoodsManageEntity>, cateList: List<CateEntity>
    ) {

        val promotion = PostAddPromotion()
        val bean = PostAddPromotion.PromotionBean()
        bean.name = name
        bean.type = type
        bean.startTime = startTime
        bean.endTime = endTime
        bean.alarmValue = alarmValue
        bean.description = description
        bean.content = content
        bean.parentId = 0

        val products = ArrayList<PostAddPromotion.PromotionProductsBean>()

        // 分类优先
        if (cateList.isNotEmpty()) {
            for (entity in cateList) {
                val productItem = PostAddPromotion.PromotionProductsBean()
                productItem.productContent = entity.id.toString()
                productItem.productRange = 3  // 分类
                products.add(productItem)
            }
        }

        else if (goodsList.isNotEmpty()) {
            for (entity in goodsList) {
                val productItem = PostAddPromotion.PromotionProductsBean()
                // Goods are keyed by productCode, while categories above are keyed by id; both go
                // out as strings.
                productItem.productContent = entity.productCode.toString()
                productItem.productRange = 1  // 指定产品
                products.add(productItem)
            }
        }

        else {
            // 全部产品
            val productItem = PostAddPromotion.PromotionProductsBean()
            // The all-products item has no productContent set.
            productItem.productRange = 2
            products.add(productItem)
        }


        promotion.promotion = bean
        promotion.promotionProducts = products

        activity.showProgressBar(true)

        ApiClient.createSellerApi(PromotionApi::class.java)
                .createPromotion(ApiClient.toJsonBody(promotion))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Boolean>(context, disposables) {

                    override fun onNextCorrect(data: Boolean) {
                        handleResult(data)
                    }

                    // Hides the progress bar and tells the view the submit has ended, whatever the
                    // reply's value.
                    override fun onFinish() {
                        super.onFinish()
                        view.onSubmitFinished()
                        activity.showProgressBar(false)
                    }
                })

    }

    private fun handleResult(data: Boolean) {
        // A false reply gives no toast and leaves the screen open, with only onFinish's cleanup.
        if (data) {
            ToastUtil.showToast(context, "添加成功")
            activity.finish()
        }
    }
}
