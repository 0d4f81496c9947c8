/*
 * Declares the add-promotion screen's contract: the view is told when a submit ends, the presenter
 * adds nothing beyond BasePresenter, and SelectListener carries a tapped category or goods item
 * with its list position.
 */
package com.selrivio.seller.func.prommanage.add

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.entity.CateEntity
import com.selrivio.seller.entity.GoodsManageEntity

interface AddPromotionContract {

    interface AddPromotionViewContract : BaseView<AddPromotionPresenterContract> {

        fun onSubmitFinished()

    }

    interface AddPromotionPresenterContract : BasePresenter {


    }

    interface SelectListener {
        fun onCateSelected(entity: CateEntity, position: Int)

        fun onGoodsSelected(entity: GoodsManageEntity, position: Int)
    }


}
