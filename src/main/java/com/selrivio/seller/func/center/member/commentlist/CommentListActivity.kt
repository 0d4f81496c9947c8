/*
 * Comment list screen that acts as the View for CommentListPresenter. It creates the presenter,
 * which registers itself back through setPresenter, then lets it build the adapter and drive
 * paging. Load-more requests from the wrapper adapter are forwarded to the presenter, and its
 * subscriptions are cleared when the screen is destroyed.
 */
package com.selrivio.seller.func.center.member.commentlist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.CommentEntity

/**
 * 评论列表
 */

class CommentListActivity : BaseActivity(), RefreshWrapperAdapter.LoadMoreListener, CommentListContract.View {
    override fun requestLoadMore() {
        presenter.loadNextPage()
    }

    override fun onClick(v: View?) {

    }

    override fun showLoading(show: Boolean) {
        findViewById<ProgressBar>(R.id.pb_comment_list).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Wraps CommentAdapter in RefreshWrapperAdapter over the presenter's own list. It returns the
     * wrapper so the presenter can refresh it and mark the end of the data.
     */
    override fun setupRecyclerView(data: List<CommentEntity>, listener: CommentListContract.ItemClickListener): RefreshWrapperAdapter<CommentAdapter> {
        val commentAdapter = CommentAdapter(applicationContext, data, listener)
        val loadMoreAdapter = RefreshWrapperAdapter(commentAdapter, findViewById<RecyclerView>(R.id.rv_comment_list), this, applicationContext)
        findViewById<RecyclerView>(R.id.rv_comment_list).adapter = loadMoreAdapter
        findViewById<RecyclerView>(R.id.rv_comment_list).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        return loadMoreAdapter
    }

    override fun setPresenter(presenter: CommentListContract.Presenter) {
        this.presenter = presenter
    }

    private lateinit var presenter: CommentListContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_list)
        initToolBar("评价列表", findViewById(R.id.tl_comment_list))

        // The presenter's init block assigns presenter, so this line must run before subscribe;
        // otherwise the lateinit access throws.
        CommentListPresenter(this)
        presenter.subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

}
