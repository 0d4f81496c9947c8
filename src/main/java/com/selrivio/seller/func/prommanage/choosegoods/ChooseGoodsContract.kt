/*
 * Defines the MVP pair for the goods picker. The View builds each list and returns its adapter so
 * the presenter can drive it, and GoodsSelectListener carries item taps back.
 */
package com.selrivio.seller.func.prommanage.choosegoods

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.CateEntity
import com.selrivio.seller.entity.GoodsManageEntity
import com.selrivio.seller.func.goods.manage2.CateAdapter
import com.selrivio.seller.func.goods.manage2.GoodsActionListener

interface ChooseGoodsContract {

    interface Presenter : BasePresenter

    interface View : BaseView<Presenter> {

        fun setupCateList(list: List<CateEntity>, actionListener: GoodsActionListener): CateAdapter

        fun setupGoodsList(list: List<GoodsManageEntity>, selectListener: GoodsSelectListener): RefreshWrapperAdapter<GoodsAdapter>

        fun setupSearchList(list: List<GoodsManageEntity>, selectListener: GoodsSelectListener): RefreshWrapperAdapter<SearchGoodsAdapter>

        fun scrollToCate(position: Int)

        fun setLoading(refreshing: Boolean)

        fun setNoDataVisible(visible: Boolean)

        fun scrollGoodsToTop()

        fun setSearchLoading(refreshing: Boolean)

        fun resetSearchMask()

    }

    interface GoodsSelectListener {

        /**
         * inSearch tells which list the tap came from; GoodsAdapter always passes false.
         */
        fun onGoodsChecked(position: Int, goods: GoodsManageEntity, inSearch: Boolean)

    }

}
