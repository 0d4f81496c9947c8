/*
 * Pairs the wallet view, which shows a balance string, with its presenter contract.
 */
package com.selrivio.seller.func.center.purse

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView

interface PurseContract{
    interface View : BaseView<Presenter> {
        fun showMoney(money:String)
    }

    interface Presenter : BasePresenter {

    }
}
