/*
 * Defines the three roles in the goods-management list. The Presenter is asked to refresh or load
 * more. The GoodsManageView shows the refresh spinner and installs the list. The
 * ItemActionListener receives row and button taps from the adapter.
 */
package com.selrivio.seller.func.goods.manage

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.GoodsManageEntity

interface GoodsManageContract {

    interface Presenter : BasePresenter {
        fun refresh()
        fun loadMore()
    }

    interface GoodsManageView : BaseView<Presenter> {
        fun showRefreshing(refreshing: Boolean)
        fun showGoodsList(list: List<GoodsManageEntity>, listener: ItemActionListener): RefreshWrapperAdapter<GoodsManageAdapter>
    }

    interface ItemActionListener {
        fun onUpdateClick(entity: GoodsManageEntity, position: Int)
        fun onSellClick(entity: GoodsManageEntity, position: Int)//待售
        fun onItemClick(entity: GoodsManageEntity)
    }
}
