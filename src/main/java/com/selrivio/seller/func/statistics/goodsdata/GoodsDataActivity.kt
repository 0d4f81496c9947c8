/*
 * Hosts the goods list screen as the view half of an MVP pair with GoodsDataPresenter. onCreate
 * builds the presenter, which registers itself back through setPresenter, then subscribe makes the
 * presenter call showGoodsList and start the first load in sales order. Two tabs switch the order
 * by calling sortBySales or sortByClick, and the list adapter asks for more items through
 * requestLoadMore. The presenter's subscriptions are cleared in onDestroy.
 */
package com.selrivio.seller.func.statistics.goodsdata

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ProgressBar
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.GoodsDataEntity

class GoodsDataActivity: BaseActivity(), GoodsDataContract.View, RefreshWrapperAdapter.LoadMoreListener {
    private lateinit var presenter: GoodsDataPresenter
    private lateinit var progressBar: ProgressBar
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_data)
        progressBar = ProgressBar(this)
        presenter = GoodsDataPresenter(this)
        // subscribe must come after setContentView, because showGoodsList looks up the
        // RecyclerView in the inflated layout.
        presenter.subscribe()
        initToolBar("商品排行", findViewById<Toolbar>(R.id.tl_goods_data))
        findViewById<TabLayout>(R.id.tab_goods_data).addTab(findViewById<TabLayout>(R.id.tab_goods_data).newTab().setText("销量"))
        findViewById<TabLayout>(R.id.tab_goods_data).addTab(findViewById<TabLayout>(R.id.tab_goods_data).newTab().setText("浏览量(PV)"))
        // The first tab is selected before the listener is attached, so this selection triggers no
        // reload; the first load comes from subscribe, whose default order is sales.
        findViewById<TabLayout>(R.id.tab_goods_data).getTabAt(0)?.select()
        showProgressBar()
        findViewById<TabLayout>(R.id.tab_goods_data).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs are told apart by their text, so this string must match the one given to
                // the first tab; any other tab means click order.
                if (tab?.text == "销量") {
                    presenter.sortBySales()
                } else {
                    presenter.sortByClick()
                }
            }
            override fun onTabReselected(p0: TabLayout.Tab?) { }
            override fun onTabUnselected(p0: TabLayout.Tab?) { }
        })
    }

    override fun onClick(view: View?) {
        
    }

    override fun setPresenter(mPresenter: GoodsDataContract.Presenter) {
        presenter = mPresenter as GoodsDataPresenter
    }
    
    override fun showGoodsList(list: List<GoodsDataEntity>): RefreshWrapperAdapter<GoodsDataAdapter> {
        val adapter = GoodsDataAdapter(this, list)
        val refreshAdapter = RefreshWrapperAdapter<GoodsDataAdapter>(adapter, findViewById(R.id
                .rv_goods_data), this, applicationContext)
        findViewById<RecyclerView>(R.id.rv_goods_data).adapter = refreshAdapter
        findViewById<RecyclerView>(R.id.rv_goods_data).layoutManager = LinearLayoutManager(applicationContext,
                LinearLayoutManager.VERTICAL, false)
        return refreshAdapter
    }
    
    override fun requestLoadMore() {
        presenter.loadMore()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }
}
