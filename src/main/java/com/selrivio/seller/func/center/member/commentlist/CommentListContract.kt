/*
 * MVP contract for the comment list. The View builds the paged adapter and toggles the progress
 * bar, the Presenter adds paging to BasePresenter, and ItemClickListener reports a tapped comment.
 */
package com.selrivio.seller.func.center.member.commentlist

import com.selrivio.seller.base.BasePresenter
import com.selrivio.seller.base.BaseView
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.CommentEntity

interface CommentListContract {
    interface View : BaseView<Presenter>{
        fun setupRecyclerView(data: List<CommentEntity>, listener: ItemClickListener): RefreshWrapperAdapter<CommentAdapter>
        fun showLoading(show: Boolean)
    }
    interface Presenter : BasePresenter{
        fun loadNextPage()
    }
    interface ItemClickListener{
        fun onItemClick(comment: CommentEntity)
    }
}
