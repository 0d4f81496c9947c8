/*
 * Loads the seller's wallet, shows the balance and runs the withdraw flow for PurseActivity.
 * subscribe fetches PurseInfo, keeps it in purseInfo and sends moneyOrder to the view.
 * showWithdrawDialog reads that cached object to choose between a low-balance notice and a
 * withdraw offer, and requestWithdraw asks the server to transfer the balance. Both requests share
 * one CompositeDisposable, which unsubscribe disposes.
 */
package com.selrivio.seller.func.center.purse

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.selrivio.seller.R
import com.selrivio.seller.api.wechat.SellerApi
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.util.ToastUtil
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.PurseInfo
import com.selrivio.seller.entity.event.EventStoreInfoChanged

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class PursePresenter(view:PurseContract.View) : PurseContract.Presenter {
    /**
     * Null until the first load succeeds; showWithdrawDialog refuses to open while it is null.
     */
    private var purseInfo: PurseInfo? = null
    private val context:Context
    private val view:PurseContract.View
    private val activity:PurseActivity
    private val disposables = CompositeDisposable()
    init {
        this.view = view
        // The view must be a PurseActivity, otherwise construction throws ClassCastException.
        this.activity = this.view as PurseActivity
        this.context = activity.applicationContext
        // Runs last so every field is set before the view stores this presenter.
        this.view.setPresenter(this)
    }



    override fun subscribe() {
        loadPurseInfo()
    }

    private fun loadPurseInfo(){
        ApiClient.createSellerApi(SellerApi::class.java).wechatPurse
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<PurseInfo>(context, disposables) {
                    public override fun onNextCorrect(purseInfo: PurseInfo) {
                        this@PursePresenter.purseInfo = purseInfo
                        view.showMoney(purseInfo.moneyOrder.toString())
                    }

                    public override fun onFinish() {
                        super.onFinish()
                        // Hides the progress bar that PurseActivity showed before calling
                        // subscribe.
                        activity.showProgressBar(false)
                    }
                })
    }

    override fun unsubscribe() {
        disposables.dispose()
    }

    fun showWithdrawDialog() {
        if (this.purseInfo == null) {
            ToastUtil.showToast(this.context, "正在获取信息，请稍后")
            return
        }
        val view = View.inflate(this.context, R.layout.layout_dialog_withdraw, null)
        val tvMoney = view.findViewById<TextView>(R.id.tv_dialog_withdraw_head)
        val tvFee = view.findViewById<TextView>(R.id.tv_dialog_withdraw_rate_fee)
        val tvRateInfo = view.findViewById<TextView>(R.id.tv_dialog_withdraw_rate_info)
        val tvCount = view.findViewById<TextView>(R.id.tv_dialog_withdraw_count)
        val btnWithdraw = view.findViewById<TextView>(R.id.btn_dialog_withdraw)
        val action: String
        // Each !! here and below throws NullPointerException if the server left that field null.
        tvCount.text = "今日提现次数剩余${this.purseInfo!!.num}次"
        // Example: moneyMin 10.0 and moneyOrder 8.0 take the first branch, which hides the net
        // amount and the fee link and offers only a confirm button; moneyOrder 10.0 already takes
        // the withdraw branch.
        if (this.purseInfo!!.moneyMin!! > this.purseInfo!!.moneyOrder!!) {
            tvMoney.visibility = View.GONE
            tvFee.text = "可提现金额不能小于${this.purseInfo!!.moneyMin}"
            tvRateInfo.visibility = View.GONE
            btnWithdraw.text = "确定"
            action = "确定"
        } else {
            tvMoney.visibility = View.VISIBLE
            tvMoney.text = "实际到账金额 ¥${this.purseInfo!!.moneyReal}"
            // brokerage is a fraction, so 0.01 is shown as 1.0%.
            tvFee.text = "提现手续费率${this.purseInfo!!.brokerage!! * 100}%"
            tvRateInfo.visibility = View.VISIBLE
            btnWithdraw.text = "提现"
            action = "提现"
        }
        tvRateInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity.startActivity(Intent(context, RateInfoActivity::class.java))
            }
        })
        val dialog = AlertDialog.Builder(this.activity, R.style.commonDialogStyle).setView(view)
                .setPositiveButton(action, object : DialogInterface.OnClickListener {
                    public override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        // The button label also picks the action; the confirm label only closes
                        // the dialog.
                        if (action == "提现") {
                            requestWithdraw()
                        }
                    }
                }).create()
        // tvMoney is hidden only in the low-balance branch, so its visibility marks that case for
        // the title.
        if (tvMoney.visibility == View.GONE) {
            dialog.setTitle("余额不足")
        }
        dialog.show()
    }

    private fun requestWithdraw() {
        ApiClient.createSellerApi(SellerApi::class.java).transferBalance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>(context, disposables) {
                    public override fun onNextCorrect(any: Any) {
                        ToastUtil.showToast(context, "提现成功")
                        // The cached amounts are zeroed so a later dialog reflects the emptied
                        // balance without reloading, and the event lets listeners for store
                        // changes refresh.
                        purseInfo?.moneyReal = 0.0
                        purseInfo?.moneyOrder = 0.0
                        view.showMoney("0")
                        EventBus.getDefault().post(EventStoreInfoChanged())
                    }
                })
    }
}
