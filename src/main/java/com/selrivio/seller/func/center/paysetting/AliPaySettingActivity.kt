/*
 * Lets a seller bind an Alipay account and holder name after confirming by SMS. onCreate reads the
 * seller's mobile from the intent. On submit it asks SellerApplyApi to send a code to that mobile,
 * and only a true reply opens showVerifyCodeDialog. That dialog collects the code and a password
 * and sends them with the account details through SellerApi.bindAliPay. Both requests run on the
 * io scheduler, report on the main thread and share one CompositeDisposable that onDestroy
 * disposes; a successful bind posts EventStoreInfoChanged and closes the screen.
 */
package com.selrivio.seller.func.center.paysetting

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.selrivio.seller.R
import com.selrivio.seller.api.wechat.SellerApi
import com.selrivio.seller.api.wechat.SellerApplyApi
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.util.DensityUtil
import com.selrivio.seller.util.ToastUtil
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.event.EventStoreInfoChanged
import com.selrivio.seller.entity.post.PostAliPay
import com.selrivio.seller.entity.post.PostVerifyCode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 * 支付宝账号设置
 */
class AliPaySettingActivity : BaseActivity() {
    /**
     * Set once in onCreate from the intent extra, then used to address the SMS, to build the
     * masked hint in the dialog and to fill PostAliPay.name.
     */
    private lateinit var sellerMobile: String
    /**
     * Both observers are handed this container, so the two requests are disposed together in
     * onDestroy.
     */
    private val disposables = CompositeDisposable()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ali_pay_setting)
        initToolBar("支付宝账号", findViewById<Toolbar>(R.id.tl_alipay_setting))
        // A missing extra becomes the empty string, which the check below rejects.
        sellerMobile = intent.getStringExtra("key:seller:mobile") ?: ""
        // On an empty or non-mobile value the toast is shown and onCreate returns before the
        // submit listener is attached.
        if (sellerMobile.isEmpty() || !DensityUtil.isMobileNumber(sellerMobile)) {
            ToastUtil.showToast(applicationContext, "初始化数据失败，请返回重试")
            return
        }
        findViewById<View>(R.id.btn_alipay_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val alipayAccount = findViewById<EditText>(R.id.et_alipay_setting_id)
                        .text.toString()
                // Account and name are checked one after the other with the same toast, so the
                // first empty field stops the submit.
                if (alipayAccount.isEmpty()) {
                    ToastUtil.showToast(applicationContext, "请填写账号和姓名")
                    return
                }
                val alipayName = findViewById<EditText>(R.id.et_alipay_setting_name)
                        .text.toString()
                if (alipayName.isEmpty()) {
                    ToastUtil.showToast(applicationContext, "请填写账号和姓名")
                    return
                }
                // Only the code request is sent here; the dialog is opened later, from the reply.
                val postVerifyCode = PostVerifyCode(sellerMobile, 4)
                // The progress bar shown here is hidden in onFinish below.
                showProgressBar()
                ApiClient.createSellerApi(SellerApplyApi::class.java)
                        .sendSms(ApiClient.toJsonBody(postVerifyCode))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseObserver<Boolean>(applicationContext, disposables) {
                            public override fun onNextCorrect(entity: Boolean) {
                                // A false reply leaves the user on the form with no dialog.
                                if (entity) {
                                    showVerifyCodeDialog()
                                }
                            }

                            public override fun onFinish() {
                                super.onFinish()
                                hideProgressBar()
                            }
                        })
            }
        })
    }

    private fun showVerifyCodeDialog() {
        // The SMS reply can arrive after the activity is gone, and an AlertDialog built on a
        // destroyed activity cannot be shown, so nothing is built then.
        if (isDestroyed) {
            return
        }
        val view = View.inflate(applicationContext, R.layout.layout_dialog_submit_alipay, null)
        val tv = view.findViewById<TextView>(R.id.tv_alipay_hint)
        val codeET = view.findViewById<EditText>(R.id.et_alipay_code)
        val pwdET = view.findViewById<EditText>(R.id.et_alipay_pwd)
        // Keeps the first three digits and everything from index 7, e.g. 12345678901 becomes
        // 123****8901; this assumes the mobile already passed isMobileNumber.
        tv.text = "验证码已发送到${sellerMobile.substring(0, 3)}****" +
                "${sellerMobile.substring(7, sellerMobile.length)} 上，请注意查收"
        // Submit checks the code, then the password, then dismisses and sends the bind request;
        // Cancel uses the shared DismissClickListener.
        AlertDialog.Builder(this).setPositiveButton("提交",
                object : DialogInterface.OnClickListener {
                    public override fun onClick(dialog: DialogInterface, which: Int) {
                        val codeStr = codeET.text.toString()
                        if (codeStr.isEmpty()) {
                            ToastUtil.showToast(applicationContext, "请输入验证码和密码")
                            return
                        }
                        val pwdStr = pwdET.text.toString()
                        if (pwdStr.isEmpty()) {
                            ToastUtil.showToast(applicationContext, "请输入验证码和密码")
                            return
                        }
                        dialog.dismiss()
                        // Account and holder name are read again from the activity's fields at
                        // this point, and the seller's mobile goes into the name field.
                        val postAliPay = PostAliPay()
                        postAliPay.alipay = findViewById<EditText>(R.id.et_alipay_setting_id)
                                .text.toString()
                        postAliPay.alipayName = findViewById<EditText>(R.id.et_alipay_setting_name)
                                .text.toString()
                        postAliPay.code = codeET.text.toString()
                        postAliPay.password = pwdET.text.toString()
                        postAliPay.name = sellerMobile
                        ApiClient.createSellerApi(SellerApi::class.java)
                                .bindAliPay(ApiClient.toJsonBody(postAliPay))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : BaseObserver<Any>(applicationContext, disposables) {
                                    // The event lets screens that listen for store changes
                                    // refresh, and finish closes this one.
                                    public override fun onNextCorrect(entity: Any) {
                                        showToast("修改成功")
                                        EventBus.getDefault().post(EventStoreInfoChanged())
                                        finish()
                                    }
                                })
                    }
                }
        ).setNegativeButton("取消", DismissClickListener).setView(view).create().show()
    }

    /**
     * Overrides BaseActivity's onClick with no action; this screen's clicks go through the
     * listeners set in onCreate and in the dialog.
     */
    override fun onClick(view: View) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base teardown and disposes the container given to both observers.
        disposables.dispose()
    }

    /**
     * Holds no state, so one instance serves the Cancel button of every dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
