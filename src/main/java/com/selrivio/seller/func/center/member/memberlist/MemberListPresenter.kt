/*
 * Drives the member list: it owns the members list and the pagination state, loads pages from
 * MemberApi, and adds or deletes members with server requests. subscribe must run first, because
 * it gets the wrapper adapter from the view and starts the first page load. Later pages come
 * through loadNextPage. Every request runs on an IO thread and delivers its result on the main
 * thread, where a successful response changes members and then notifies the adapter. All observers
 * share one CompositeDisposable, which unsubscribe disposes.
 */
package com.selrivio.seller.func.center.member.memberlist

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import com.selrivio.seller.api.wechat.MemberApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.base.RefreshWrapperAdapter
import com.selrivio.seller.entity.MemberEntity
import com.selrivio.seller.entity.post.PostAddMember
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.util.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MemberListPresenter(view:MemberListContract.View):MemberListContract.DeleteListener,MemberListContract.Presenter {
    private val activity: MemberListActivity
    private val view: MemberListContract.View
    private val context: Context
    private val disposables: CompositeDisposable
    /**
     * Starts empty and is the list handed to the view in subscribe. Pages are appended to its end,
     * and new members are inserted at its front.
     */
    private val members: ArrayList<MemberEntity>
    private lateinit var adapter: RefreshWrapperAdapter<MemberAdapter>
    private val pageSize = 20
    /**
     * One-based page number of the most recent request; it starts at 1 for the first load.
     */
    private var page = 1

    init {
        // Only works with MemberListActivity. Any other View throws ClassCastException here.
        this.activity = view as MemberListActivity
        this.view = view
        // The application context serves toasts and observers. The activity reference is kept for
        // dialogs, which need an activity context.
        this.context = activity.applicationContext!!
        disposables = CompositeDisposable()
        members = ArrayList(0)
        this.view.setPresenter(this)
    }

    override fun subscribe() {
        adapter = view.setupList(members,this)
        loadMembers()
    }

    private fun loadMembers() {
        ApiClient.createSellerApi(MemberApi::class.java)
                .getMembers(page,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :BaseObserver<List<MemberEntity>>(context,disposables){
                    override fun onNextCorrect(data: List<MemberEntity>) {
                        members.addAll(data)
                        adapter.updateData()
                        // A short page means the end is reached: with pageSize 20, a reply of 13
                        // members turns off load-more, while exactly 20 keeps it on.
                        if(data.size < pageSize) {
                            adapter.setNoMoreData(true)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Hides the progress bar once the base observer reports that the request
                        // has finished.
                        view.showLoading(false)
                    }
                })
    }

    override fun unsubscribe() {
        disposables.dispose()
    }

    override fun addMember(mobile: String) {
        ApiClient.createSellerApi(MemberApi::class.java)
                .createMember(ApiClient.toJsonBody(PostAddMember(mobile)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :BaseObserver<MemberEntity>(context,disposables){
                    override fun onNextCorrect(data: MemberEntity) {
                        // The new member goes to position 0, which matches the single insert
                        // notification below.
                        members.add(0,data)
                        adapter.notifyItemInserted(0)
                        ToastUtil.showToast(context,"添加成功")
                    }
                })
    }

    override fun onDeleteClick(member: MemberEntity) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("确认删除“${member.name}”吗？")
                .setPositiveButton("确认") { dialog, _ ->
                    dialog.dismiss()
                    ApiClient.createSellerApi(MemberApi::class.java)
                            .deleteMember(member.id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :BaseObserver<Any>(context,disposables){
                                override fun onNextCorrect(data: Any) {
                                    ToastUtil.showToast(context,"删除成功")
                                    // The loop finds the index by identity, because
                                    // notifyItemRemoved needs the position the entity held. If the
                                    // object is no longer in the list, nothing changes.
                                    for(i in 0 until members.size) {
                                        if(member === members[i]) {
                                            members.remove(member)
                                            adapter.notifyItemRemoved(i)
                                            break
                                        }
                                    }
                                }
                            })

                }.setNegativeButton("取消",DeleteDialogCancelListener)
                .create().show()
    }

    private object DeleteDialogCancelListener : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

    }

    override fun loadNextPage() {
        // Incremented before the request, so after page 1 the call fetches page 2.
        page++
        loadMembers()
    }
}
