/*
 * Declares what the promotion list presenter needs from its screen: the refresh spinner, the
 * empty-state panel, and a paging adapter built around a list the presenter keeps filling.
 */
package com.selrivio.seller.func.prommanage.promlist

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.base.OnItemClickedListener
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.PromotionEntity
import com.selrivio.seller.func.prommanage.PromotionAdapter

interface PromotionListContract {

    interface PromotionListViewContract : BaseView<PromotionListPresenterContract> {

        fun setRefreshing(refreshing: Boolean)

        fun setNoDataVisible(visible: Boolean)

        /**
         * The returned wrapper is what the presenter notifies after each page.
         */
        fun createAdapter(
                list: List<PromotionEntity>, itemListener: OnItemClickedListener<PromotionEntity>): RefreshWrapperAdapter<PromotionAdapter>

    }

    interface PromotionListPresenterContract : BasePresenter {


    }

}
