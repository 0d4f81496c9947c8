/*
 * Connects the goods-list screen and its presenter. The presenter takes query settings and pages
 * further with loadMore. The view builds the paging adapter and switches the empty and loading
 * views.
 */
package com.selrivio.seller.func.prommanage.goodsdetail

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.GoodsManageEntity

interface GoodsDetailContract {
    interface Presenter : BasePresenter {
        fun loadMore()

        fun setQueryParams(isCateMode: Boolean, promotionId: Int, cateId: Int)
    }

    interface View : BaseView<Presenter> {
        fun showGoodsAdapter(list: List<GoodsManageEntity>): RefreshWrapperAdapter<GoodsDetailAdapter>
        fun setEmptyViewVisible(visible: Boolean)
        fun setLoadingVisible(visible: Boolean)
    }
}
