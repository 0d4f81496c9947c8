/*
 * Loads one promotion from the seller API and maps it onto the detail view; it also sends the
 * cancel request and opens the goods list. Requests run on the io scheduler and deliver on the
 * main thread, and each is tied to the shared CompositeDisposable, so unsubscribe ends them all.
 * The id must be set through setPromotionId before subscribe or cancelPromotion; otherwise both
 * stop at the -1 check with a toast. The last loaded detail is kept so openGoodsList can pass its
 * range and categories on.
 */
package com.selrivio.seller.func.prommanage.detail

import android.content.Context
import android.content.Intent

import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.CateEntity
import com.selrivio.seller.entity.PromotionDetailEntity
import com.selrivio.seller.entity.post.PostUpdatePromotion
import com.selrivio.seller.func.prommanage.goodsdetail.GoodsListActivity
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.api.wechat.PromotionApi
import com.selrivio.seller.util.CommonUtil
import com.selrivio.seller.util.Logger
import com.selrivio.seller.util.PromotionJsonUtil
import com.selrivio.seller.util.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PromotionDetailPresenter(view: PromotionDetailContract.ViewContract)
    : PromotionDetailContract.PresenterContract {

    /**
     * The view must be a PromotionDetailActivity, because progress bars, error display and
     * startActivity are all reached through this cast.
     */
    private val activity: PromotionDetailActivity = view as PromotionDetailActivity

    private val context: Context = activity.applicationContext

    private val view: PromotionDetailContract.ViewContract = view

    private val disposables = CompositeDisposable()

    private var promotionId = -1

    /**
     * Null until the first successful load; openGoodsList does nothing while it is null.
     */
    private var promotionDetail: PromotionDetailEntity? = null

    init {
        // Registers itself with the view at construction, so the activity's presenter field is set
        // before setPromotionId is called.
        this.view.setPresenter(this)
    }

    fun setPromotionId(promotionId: Int) {
        this.promotionId = promotionId
    }

    override fun subscribe() {
        loadDetail()
    }

    override fun unsubscribe() {
        // Once disposed, the CompositeDisposable disposes anything added later at once, so
        // requests started after this get no callbacks.
        disposables.dispose()
    }

    fun loadDetail() {
        if (promotionId == -1) {
            ToastUtil.showToast(context, "初始化数据失败，请返回重试")
            return
        }
        activity.showProgressBar(true)
        val api = ApiClient.createSellerApi(PromotionApi::class.java)
        api.getPromotion(promotionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<PromotionDetailEntity>(context, disposables) {
                    override fun onNextCorrect(data: PromotionDetailEntity) {
                        renderDetail(data)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        activity.showProgressBar(false)
                    }

                    // After the base error handling, the activity shows its net-error state; the
                    // activity's retry override calls loadDetail again.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        activity.showNetError()
                    }
                })
    }

    private fun renderDetail(detail: PromotionDetailEntity) {
        promotionDetail = detail
        val promotion = detail.promotion
        with(view) {
            setPromotionName(promotion.name)
            setSponsor(promotion.sourceName)
            setDescription(promotion.description)
            setWarnCount(promotion.alarmValue.toString())
            setEndTime(CommonUtil.formatTime(promotion.endTime))
            setStartTime(CommonUtil.formatTime(promotion.startTime))
            // Maps productRange to its label. For example, 3 gives the category-selection text and
            // also fills the category grid below, while any value outside 1 to 3 shows the
            // unknown-type label.
            var range = ""
            when (detail.productRange) {
                2 -> {
                    range = "本店所有商品适用"
                }
                1 -> {
                    range = "按商品选择"
                }
                3 -> {
                    range = "按分类选择"
                }
                else -> {
                    range = "未知类型"
                }
            }
            setGoodsDesc(range)
            Logger.log("message： ${promotion.status}")
            // The cancel button is shown only for status 4 or 5; every other status hides it.
            setCancelButtonVisible(promotion.status == 4 || promotion.status == 5)
            if (detail.productRange == 3) {
                setCateList(detail.promotionProducts)
            }
            // Range 2 hides the show-goods row; ranges 1 and 3 and unknown values keep it visible.
            setShowGoodsVisible(detail.productRange != 2)
            // Each type sets its label and a rule string parsed from promotion.content; a type
            // outside 1 to 5 sets neither, leaving those text views unchanged.
            when (promotion.type) {
                1 -> {
                    setType("打折")
                    setRule(PromotionJsonUtil.getDiscountRule(promotion.content))
                }
                2 -> {
                    setType("满送满赠")
                    setRule(PromotionJsonUtil.getSendRule(promotion.content))
                    // The send-goods row appears only when the detail carries a sendProduct.
                    detail.sendProduct?.let {
                        setSendGoodsName(it.name)
                    }
                }
                3 -> {
                    setType("满减")
                    setRule(PromotionJsonUtil.getReductionRule(promotion.content))
                }
                4 -> {
                    setType("优惠券")
                    setRule(PromotionJsonUtil.getCouponRule(promotion.content))
                    // Coupon promotions also show how many coupons the content holds.
                    setCouponCount(PromotionJsonUtil.parseCoupon(promotion.content).count.toString())
                }
                5 -> {
                    setType("新客立减")
                    setRule(PromotionJsonUtil.getNewConsumerRule(promotion.content))
                }
            }
        }
    }

    fun cancelPromotion() {
        if (promotionId == -1) {
            ToastUtil.showToast(context, "初始化数据失败，请返回重试")
            return
        }
        activity.showProgressBar(true)
        val api = ApiClient.createSellerApi(PromotionApi::class.java)
        // status 13 marks the promotion as cancelled
        api.updatePromotion(ApiClient.toJsonBody(PostUpdatePromotion(promotionId, 13)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Boolean>(context, disposables) {
                    override fun onNextCorrect(data: Boolean) {
                        // A false result shows nothing here and leaves the cancel button visible;
                        // true hides it, so the promotion cannot be cancelled twice from this
                        // screen.
                        if (data) {
                            ToastUtil.showToast(context, "取消成功")
                            view.setCancelButtonVisible(false)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        activity.showProgressBar(false)
                    }
                })
    }

    fun openGoodsList() {
        // Uses the loaded detail's own promotionId rather than the field, and adds the category
        // list only for range 3.
        promotionDetail?.let {
            val intent = Intent(context, GoodsListActivity::class.java)
            intent.putExtra("key:goods:promotion:goods:type", it.productRange)
            intent.putExtra("key:promotion:id", it.promotion.promotionId)
            when (it.productRange) {
                3 ->
                    intent.putExtra("key:goods:promotion:goods:cates",
                            it.promotionProducts as ArrayList<CateEntity>
                    )
            }
            activity.startActivity(intent)
        }
    }
}
