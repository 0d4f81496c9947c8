/*
 * Shows one promotion's details. It reads the promotion id from the launching intent and builds a
 * PromotionDetailPresenter, which loads the record and pushes each field back through the
 * ViewContract setters. Taps on the cancel and show-goods rows are forwarded to that presenter,
 * with cancelling going through a confirmation dialog first. The presenter ends its requests when
 * onDestroy calls unsubscribe.
 */
package com.selrivio.seller.func.prommanage.detail

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.View

import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.entity.CateEntity
import com.selrivio.seller.entity.GoodsManageEntity
import com.selrivio.seller.func.prommanage.add.AddPromotionContract
import com.selrivio.seller.func.prommanage.add.CateAdapter
import com.selrivio.seller.util.Logger

import kotlinx.android.synthetic.main.activity_promotion_detail.*

class PromotionDetailActivity : BaseActivity(),
        AddPromotionContract.SelectListener, PromotionDetailContract.ViewContract {

    // Called from the presenter's init block, so the field is already set before the constructor
    // call in onCreate returns, and that call's assignment stores the same object again.
    override fun setPresenter(presenter: PromotionDetailContract.PresenterContract) {
        attachPresenter(presenter)
    }

    private var presenter: PromotionDetailPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_detail)
        initToolBar("活动详情", tl_promotion_detail)

        // -1 is the fallback when the extra is absent; then no presenter is made and no click
        // listeners are set, so every later presenter?. call does nothing.
        val promotionId = intent.getIntExtra("key:promotion:id", -1)
        if (promotionId == -1) {
            showToast("初始化数据失败，请返回重试")
            return
        }

        presenter = PromotionDetailPresenter(this)
        presenter?.setPromotionId(promotionId)
        presenter?.subscribe()

        rl_promotion_detail_cancel.setOnClickListener(this)
        ll_promotion_detail_show_goods.setOnClickListener(this)

    }

    override fun setShowGoodsVisible(visible: Boolean) {
        ll_promotion_detail_show_goods.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Runs the base retry handling, then reissues the detail request through the presenter.
    override fun retry() {
        super.retry()
        presenter?.loadDetail()
    }

    fun attachPresenter(presenter: PromotionDetailContract.PresenterContract) {
        // Throws ClassCastException for any other PresenterContract implementation.
        this.presenter = presenter as PromotionDetailPresenter
    }

    override fun setPromotionName(name: String) {
        tv_promotion_detail_name.text = name
    }

    override fun setSponsor(sponsor: String) {
        tv_promotion_detail_sponsor.text = sponsor
    }

    override fun setType(typeName: String) {
        tv_promotion_detail_type.text = typeName
    }

    override fun setStartTime(startTime: String) {
        tv_promotion_detail_start_time.text = startTime
    }

    override fun setEndTime(endTime: String) {
        tv_promotion_detail_end_time.text = endTime
    }

    override fun setRule(rule: String) {
        tv_promotion_detail_rule.text = rule
    }

    override fun setDescription(s: String?) {
        // Null, empty or whitespace-only text shows the placeholder instead.
        tv_promotion_detail_desc.text = if (s.isNullOrBlank()) "没有填写活动描述" else s
    }

    override fun setWarnCount(warnCount: String) {
        tv_promotion_detail_warn_count.text = warnCount
    }

    override fun setCateList(list: List<CateEntity>) {
        // With HORIZONTAL orientation the span count 2 means two rows and the grid scrolls
        // sideways; the activity is passed in as the selection listener.
        rv_promotion_detail.adapter = CateAdapter(applicationContext, list, this, false)
        rv_promotion_detail.layoutManager = GridLayoutManager(applicationContext, 2, OrientationHelper.HORIZONTAL, false)
    }

    override fun setCouponCount(count: String) {
        // In this code, only this call makes the coupon row and its companion view visible, and
        // the presenter makes it only for coupon promotions.
        view_promotion_detail_coupon_count.visibility = View.VISIBLE
        ll_promotion_detail_coupon_count.visibility = View.VISIBLE
        tv_promotion_detail_coupon_count.text = count
    }

    override fun setSendGoodsName(name: String) {
        // Only this call makes the send-goods row and its companion view visible; the presenter
        // calls it for type 2 promotions that carry a sendProduct.
        ll_promotion_detail_send_goods.visibility = View.VISIBLE
        view_tv_promotion_detail_send_goods.visibility = View.VISIBLE
        tv_promotion_detail_send_goods.text = name
    }

    override fun setGoodsDesc(desc: String) {
        tv_promotion_detail_goods.text = desc
    }

    override fun setCancelButtonVisible(visible: Boolean) {
        Logger.log("是否可以取消： $visible")
        rl_promotion_detail_cancel.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Selections from the category grid are ignored on this screen.
    override fun onGoodsSelected(entity: GoodsManageEntity, position: Int) {
    }

    override fun onCateSelected(entity: CateEntity, position: Int) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_promotion_detail_cancel -> {
                showCancelConfirm()
            }

            R.id.ll_promotion_detail_show_goods -> {
                presenter?.openGoodsList()
            }
        }
    }

    private fun showCancelConfirm() {
        // The positive button dismisses the dialog and then asks the presenter to cancel; the
        // negative button only dismisses, through the shared DismissListener.
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认取消此活动吗？")
                .setPositiveButton("确认", { dialog, _ ->
                    dialog.dismiss()
                    presenter?.cancelPromotion()
                })
                .setNegativeButton("取消", DismissListener).create().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops pending requests from delivering results to the destroyed activity.
        presenter?.unsubscribe()
    }
}
