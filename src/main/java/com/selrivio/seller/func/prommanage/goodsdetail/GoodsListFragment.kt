/*
 * Shows one paged list of promotion goods and acts as the presenter's view. onCreateView inflates
 * the layout and creates a GoodsDetailPresenter, which registers itself back through setPresenter.
 * It then passes the arguments to the presenter and subscribes, and subscribe calls
 * showGoodsAdapter to attach the list. Scroll-driven requestLoadMore goes to presenter.loadMore,
 * and the presenter switches the empty and progress views through this class.
 */
package com.selrivio.seller.func.prommanage.goodsdetail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.selrivio.seller.R
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.GoodsManageEntity
import com.selrivio.seller.util.ToastUtil

class GoodsListFragment : Fragment(), RefreshWrapperAdapter.LoadMoreListener, GoodsDetailContract.View {

    /**
     * Assigned through setPresenter from the presenter's init block.
     */
    private lateinit var presenter: GoodsDetailContract.Presenter
    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var emptyView: LinearLayout? = null

    override fun setPresenter(presenter: GoodsDetailContract.Presenter) {
        bindPresenter(presenter)
    }

    override fun requestLoadMore() {
        presenter.loadMore()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are looked up before the presenter is built, because subscribe calls
        // showGoodsAdapter, which needs recyclerView to be non-null.
        val view = inflater!!.inflate(R.layout.fragment_goods_list, container, false)
        recyclerView = view.findViewById(R.id.rv_goods_list)
        progressBar = view.findViewById(R.id.pb_goods_list)
        emptyView = view.findViewById(R.id.ll_goods_list_empty)
        // The result is not stored here; the constructor calls setPresenter, which fills the
        // presenter field.
        GoodsDetailPresenter(this, activity)
        val isCateMode = arguments.getBoolean("key:goods:list:is:cate")
        val promotionId = arguments.getInt("key:promotion:id", -1)
        val cateId = arguments.getInt("key:goods:list:id", -1)
        // A missing promotion id skips subscribe, so no adapter is attached and nothing loads.
        if (promotionId == -1) {
            ToastUtil.showToast(context, "初始化数据失败，请返回重试")
        } else {
            presenter.setQueryParams(isCateMode, promotionId, cateId)
            presenter.subscribe()
        }
        return view
    }

    fun bindPresenter(presenter: GoodsDetailContract.Presenter) {
        this.presenter = presenter
    }

    override fun showGoodsAdapter(list: List<GoodsManageEntity>): RefreshWrapperAdapter<GoodsDetailAdapter> {
        val adapter = GoodsDetailAdapter(context, list)
        // The wrapper gets this fragment as its LoadMoreListener, so paging requests come back to
        // requestLoadMore.
        val wrapperAdapter = RefreshWrapperAdapter(adapter, recyclerView!!, this, context)
        // The layout manager and adapter are set on every call, so each subscribe replaces the
        // list shown.
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = wrapperAdapter
        return wrapperAdapter
    }

    override fun setEmptyViewVisible(visible: Boolean) {
        emptyView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setLoadingVisible(visible: Boolean) {
        progressBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    /**
     * Each view gets a new presenter in onCreateView, so this view's one is disposed with it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.unsubscribe()
    }
}
