/*
 * Pairs the canceled-orders view with its presenter. The presenter adds nothing to the base
 * presenter calls, and the view offers adapter setup plus refresh and empty indicators.
 */
package com.selrivio.seller.func.order.canceled

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.base.OnItemClickedListener
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.OrderEntity
import com.selrivio.seller.func.order.list.OrderAdapter

interface CancelOrderContract {

    interface Presenter : BasePresenter

    interface View : BaseView<Presenter> {
        /**
         * Returns the wrapping adapter, so the caller can report data changes and paging state
         * through it.
         */
        fun setupAdapter(entityList : List<OrderEntity>,
                         itemListener: OnItemClickedListener<OrderEntity>)
                : RefreshWrapperAdapter<OrderAdapter>

        fun setRefreshing(refreshing : Boolean)

        fun setEmptyVisible(empty : Boolean)
    }

}
