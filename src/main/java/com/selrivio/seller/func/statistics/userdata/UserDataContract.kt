/*
 * Declares the view–presenter pair for the user list. The presenter adds nothing to BasePresenter,
 * while the view must build the list adapter and switch the loading indicator.
 */
package com.selrivio.seller.func.statistics.userdata

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.UserDataEntity

interface UserDataContract {

    interface Presenter : BasePresenter

    interface View : BaseView<Presenter> {

        /**
         * Returns the adapter so the presenter can drive refreshes and the end-of-data state.
         */
        fun showUserList(users: List<UserDataEntity>) : RefreshWrapperAdapter<UserDataAdapter>

        fun setLoading(loading: Boolean)

    }

}
