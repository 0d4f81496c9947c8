/*
 * Pairs the store setting view with its presenter; the view lists what the presenter can push onto
 * the screen.
 */
package com.selrivio.seller.func.center.storesetting

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView

interface StoreSettingContract {

    /**
     * StoreSettingActivity implements these.
     */
    interface View : BaseView<Presenter> {
        fun showPicReviewState(reviewing: Boolean);
        fun showDevFeeSwitch(checked: Boolean)
        fun showImages(imageUrl: List<String>)
        fun showDevFees(devFee : String, fullCutFee : String)
        fun showPoiAddress(addrDetail: String)
    }

    interface Presenter : BasePresenter{
    }
}
