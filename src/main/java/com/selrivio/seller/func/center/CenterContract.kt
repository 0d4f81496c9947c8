/*
 * Declares the two halves of the center screen. The view only displays what it is given: a
 * refreshing state, a money string, a logo, name and phone. It can also launch the openId step.
 * The presenter takes the user's actions, and checkWeChatBinding is its only method that returns a
 * value.
 */
package com.selrivio.seller.func.center

import android.content.Intent
import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView

interface CenterContract {
    interface CenterView : BaseView<CenterPresenter> {
        fun showRefreshing(refreshing: Boolean)
        fun showMoney(money: String)
        fun launchOpenId()
        fun showStoreInfo(logo: String?, name: String, phone: String)
    }

    interface CenterPresenter : BasePresenter {
        fun refresh()
        fun sendVerifyCode(intent: Intent)
        fun openAliPaySetting()
        fun openMember()
        fun checkWeChatBinding(): Boolean
        fun openStoreInfo()
        fun openStoreSettings()
        fun showProviderManageUnavailable()
        fun showPromManageUnavailable()
    }
}
