/*
 * Hosts the member list screen: it sets up the toolbar, list and add button, builds its presenter
 * and forwards user actions to it. Building MemberListPresenter registers it back through
 * setPresenter, so that must happen before any use of presenter. subscribe then asks this view for
 * the list through setupList. Paging requests arrive through the LoadMoreListener given to the
 * wrapper adapter.
 */
package com.selrivio.seller.func.center.member.memberlist

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.EditText

import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.MemberEntity
import com.selrivio.seller.util.DensityUtil

import kotlinx.android.synthetic.main.activity_member_list.*

class MemberListActivity : BaseActivity(),RefreshWrapperAdapter.LoadMoreListener,MemberListContract.View {
    private lateinit var presenter: MemberListContract.Presenter

    override fun setPresenter(presenter: MemberListContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_list)
        // The result is not stored here, because the presenter's init calls setPresenter, which
        // fills the lateinit field before subscribe below.
        MemberListPresenter(this)
        setSupportActionBar(tl_member_list)
        supportActionBar?.setTitle("会员列表")
        tl_member_list.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        tl_member_list.setTitleTextColor(Color.WHITE)
        tl_member_list.setNavigationOnClickListener { onBackPressed() }
        // Called after setContentView because subscribe calls setupList, which uses rv_member_list
        // from the inflated layout.
        presenter.subscribe()

        fab_member_add.setOnClickListener { showAddDialog() }
    }

    private fun showAddDialog() {
        val view = View.inflate(applicationContext, R.layout.layout_dialog_add_member, null)
        val editText = view.findViewById<EditText>(R.id.et_dialog_add_member)
        val builder = AlertDialog.Builder(this)
        // Only a number that passes isMobileNumber reaches addMember. An invalid one gets a toast
        // instead of a request.
        builder.setPositiveButton("确认") { dialog,_ ->
            //验证手机号是否合法
            if(!DensityUtil.isMobileNumber(editText.text.toString())) {
                showToast("请输入正确的手机号")
            }else {
                dialog.dismiss()
                presenter.addMember(editText.text.toString())
            }
        }
        builder.setNegativeButton("取消",AddDialogCancelListener)
        builder.setTitle("添加会员")
                .setView(view)
                .create()
                .show()
    }

    // Stateless singleton shared by every add dialog; it only closes the dialog.
    private object AddDialogCancelListener : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()}

    }

    override fun onClick(v: View?){}

    // Wraps the row adapter in a RefreshWrapperAdapter with this activity as its load-more
    // listener. It returns the wrapper, which the presenter keeps for data-change notifications.
    override fun setupList(data: List<MemberEntity>, listener: MemberListContract.DeleteListener): RefreshWrapperAdapter<MemberAdapter> {
        val memberAdapter = MemberAdapter(applicationContext,data,listener)
        val adapter = RefreshWrapperAdapter(memberAdapter,rv_member_list,
                this, applicationContext)
        rv_member_list.adapter = adapter
        rv_member_list.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL,false)
        return adapter
    }

    override fun showLoading(show: Boolean) {
        pb_member_list.visibility = if(show) View.VISIBLE else View.GONE
    }

    // Each call moves the presenter to the following page and fetches it.
    override fun requestLoadMore() {
       presenter.loadNextPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter dispose of its request subscriptions when the screen is destroyed.
        presenter.unsubscribe()
    }
}
