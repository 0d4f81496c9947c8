/*
 * Defines the screen's two roles: a presenter with only the BasePresenter lifecycle, and a view
 * with one setter per detail field or row visibility, so the presenter fills the screen without
 * touching widgets.
 */
package com.selrivio.seller.func.prommanage.detail

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.entity.CateEntity

interface PromotionDetailContract {
    interface PresenterContract : BasePresenter

    interface ViewContract : BaseView<PresenterContract> {
        fun setPromotionName(name: String)
        fun setSponsor(sponsor: String)
        fun setType(typeName: String)
        fun setStartTime(startTime: String)
        fun setEndTime(endTime: String)
        fun setRule(rule: String)
        /**
         * The only nullable setter, since the description may be absent.
         */
        fun setDescription(s: String?)
        fun setWarnCount(warnCount: String)
        fun setCateList(list: List<CateEntity>)
        fun setCouponCount(count: String)
        fun setSendGoodsName(name: String)
        fun setGoodsDesc(desc: String)
        fun setCancelButtonVisible(visible: Boolean)
        fun setShowGoodsVisible(visible: Boolean)
    }
}
