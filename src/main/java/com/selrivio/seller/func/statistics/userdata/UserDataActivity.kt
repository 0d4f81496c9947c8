/*
 * Lists users in a RecyclerView, ordered by whichever of three tabs is selected. onCreate
 * constructs UserDataPresenter, whose init passes the presenter back through setPresenter, and
 * then calls subscribe. subscribe asks this view for the list adapter and starts the first fetch.
 * Tab selection calls a presenter sort method, and the wrapper adapter's load-more callback calls
 * presenter.loadMore. The presenter switches the progress indicator through setLoading, and
 * onDestroy makes it cancel its requests.
 */
package com.selrivio.seller.func.statistics.userdata

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.UserDataEntity

class UserDataActivity : BaseActivity(), RefreshWrapperAdapter.LoadMoreListener, UserDataContract.View {

    private lateinit var presenter: UserDataPresenter

    override fun setPresenter(presenter: UserDataContract.Presenter) {
        // The cast is needed because loadMore and the orderBy methods exist only on
        // UserDataPresenter, not on the contract. Any other Presenter implementation throws
        // ClassCastException here.
        this.presenter = presenter as UserDataPresenter
    }

    override fun requestLoadMore() {
        presenter.loadMore()
    }

    override fun onClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_data)
        initToolBar("用户分析", findViewById(R.id.tl_user_data))
        // The first tab is selected before the listener is added, so this selection calls no sort
        // method. The first fetch uses the presenter's initial sort.
        findViewById<TabLayout>(R.id.tab_user_data).getTabAt(0)?.select()
        // This indicator is hidden through setLoading(false) when a request finishes.
        showProgressBar()
        findViewById<TabLayout>(R.id.tab_user_data).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs are matched by their exact displayed text. A tab whose text matches none of
                // the three, or a null tab, whose text becomes "null", triggers nothing.
                if (tab?.text.toString() == "消费金额") {
                    presenter.orderByMoney()
                } else if (tab?.text.toString() == "订单量") {
                    presenter.orderByCount()
                } else if (tab?.text.toString() == "浏览量") {
                    presenter.orderByClicks()
                }
            }

        })
        // the presenter registers itself through setPresenter
        UserDataPresenter(this)
        // This must come after the constructor call above; before setPresenter runs, reading the
        // lateinit presenter throws UninitializedPropertyAccessException.
        presenter.subscribe()
    }

    override fun setLoading(loading: Boolean) {
        if (loading) {
            showProgressBar()
        } else {
            hideProgressBar()
        }
    }

    override fun showUserList(users: List<UserDataEntity>):RefreshWrapperAdapter<UserDataAdapter> {
        // The wrapper is returned so the presenter can call updateData, setNoMoreData and
        // resetLoadState on it. This activity is passed as the load-more listener.
        val adapter = RefreshWrapperAdapter<UserDataAdapter>(
                UserDataAdapter(applicationContext, users),
                findViewById(R.id.rv_user_data),
                this,
                applicationContext)
        findViewById<RecyclerView>(R.id.rv_user_data).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_user_data).layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        return adapter
    }


    override fun onDestroy() {
        super.onDestroy()
        // The presenter disposes its pending requests here.
        presenter.unsubscribe()
    }

}
