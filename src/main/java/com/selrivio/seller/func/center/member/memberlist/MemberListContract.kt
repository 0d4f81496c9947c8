/*
 * Declares the three roles of the member list screen: the view that builds the list and toggles
 * loading, the presenter that pages and adds members, and the listener that receives delete clicks
 * on rows.
 */
package com.selrivio.seller.func.center.member.memberlist

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.MemberEntity

interface MemberListContract {
    interface View:BaseView<Presenter> {
        fun setupList(data: List<MemberEntity>,listener: DeleteListener): RefreshWrapperAdapter<MemberAdapter>
        fun showLoading(show:Boolean)
    }

    interface Presenter:BasePresenter {
        fun loadNextPage()
        /**
         * Receives a number the view has already checked with isMobileNumber.
         */
        fun addMember(mobile:String)
    }

    interface DeleteListener {
        fun onDeleteClick(member: MemberEntity)
    }
}
