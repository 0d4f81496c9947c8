package com.selrivio.seller.func.statistics.goodsdata

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.GoodsDataEntity

/**
 * Pairs GoodsDataActivity with GoodsDataPresenter.
 */
interface GoodsDataContract {
    
    interface View: BaseView<Presenter> {
        /**
         * Returns the wrapper so the presenter can refresh it and set the paging state.
         */
        fun showGoodsList(list: List<GoodsDataEntity>): RefreshWrapperAdapter<GoodsDataAdapter>
    }
    
    interface Presenter: BasePresenter {
    
    }
}
