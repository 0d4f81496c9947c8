/*
 * Loads comments page by page and feeds them to the list. subscribe asks the view for the adapter
 * and then fetches page 1, while loadNextPage raises the page number and fetches again. Results
 * are appended to one list shared with the adapter, and a tap opens the detail screen with the
 * tapped entity.
 */
package com.selrivio.seller.func.center.member.commentlist

import android.app.Activity
import android.content.Intent
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.api.wechat.MemberApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.CommentEntity
import com.selrivio.seller.util.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CommentListPresenter(view: CommentListContract.View) : CommentListContract.Presenter , CommentListContract.ItemClickListener{


    private val mView: CommentListContract.View = view
    /**
     * The view must be an Activity, because it is cast here and used to start the detail screen.
     */
    private val mActivity = mView as Activity
    private val mContext = mActivity.applicationContext

    private val mDisposables = CompositeDisposable()
    private val mCommentList = ArrayList<CommentEntity>(0)
    private val pageSize = 20
    private var page = 1

    private lateinit var adapter: RefreshWrapperAdapter<CommentAdapter>

    init {
        mView.setPresenter(this)
    }

    override fun subscribe() {
        adapter = mView.setupRecyclerView(mCommentList, this)

        loadCommentList()
    }

    /**
     * Disposes whatever is held in mDisposables, the container each request's BaseObserver
     * receives; clear leaves the container reusable.
     */
    override fun unsubscribe() {
        mDisposables.clear()
    }

    override fun loadNextPage() {
        page++
        loadCommentList()
    }

    override fun onItemClick(comment: CommentEntity) {
        mActivity.startActivity(Intent(mContext, CommentDetailActivity::class.java).putExtra("key:comment:detail", comment))
    }

    private fun loadCommentList(){
        ApiClient.createSellerApi(MemberApi::class.java).getComments(pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: BaseObserver<List<CommentEntity>>(mContext, mDisposables){
            override fun onNextCorrect(t: List<CommentEntity>) {
                handleComment(t)
            }

            private fun handleComment(data: List<CommentEntity>){
                Logger.log("评价列表： ${data.toString()}")
                // mCommentList is the same list passed to setupRecyclerView, so appending here and
                // then calling updateData is what makes the new rows appear.
                mCommentList.addAll(data)
                adapter.updateData()
                // 返回条数不足一页时说明已无更多数据
                if (data.size < pageSize){
                    // With 45 comments, the pages return 20, 20 and 5, and the third page sets
                    // this. With exactly 40, a third request that returns 0 sets it.
                    adapter.setNoMoreData(true)
                }
            }

            override fun onFinish() {
                super.onFinish()
                mView.showLoading(false)
            }
        })
    }
}
