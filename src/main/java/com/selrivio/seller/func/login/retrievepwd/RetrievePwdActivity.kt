/*
 * Resets a seller's password with an SMS code and then signs the seller in. Tapping the get-code
 * label checks the phone number and requests an SMS; on success it starts a countdown that
 * disables the label until the countdown ends. Submitting checks the form fields in turn and sends
 * the code, phone, new password and push client id. On success it stores the returned session
 * cookie, opens HomeActivity and finishes. The requesting and resetting flags block repeat taps
 * while a request is in flight, and every subscription goes into one CompositeDisposable that is
 * disposed in onDestroy.
 */
package com.selrivio.seller.func.login.retrievepwd

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.igexin.sdk.PushManager
import com.selrivio.seller.R
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.network.CookieStore
import com.selrivio.seller.api.wechat.SellerApi
import com.selrivio.seller.api.wechat.SellerApplyApi
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.UserInfo
import com.selrivio.seller.entity.post.PostUpdatePassword
import com.selrivio.seller.entity.post.PostVerifyCode
import com.selrivio.seller.func.home.HomeActivity
import com.selrivio.seller.util.ConfigPrefs
import com.selrivio.seller.util.DensityUtil
import com.selrivio.seller.util.Logger
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_retrieve_pwd.*
import java.util.concurrent.TimeUnit

/**
 * 重置密码页面
 */
class RetrievePwdActivity : BaseActivity() {


    /**
     * A cold interval: each subscribe starts its own ticks 0, 1, 2 and so on, one second apart,
     * delivered on the main thread.
     */
    private val countdown = Observable.interval(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private var disposables = CompositeDisposable()

    /**
     * Each flag is set while its request is outstanding and cleared in that observer's onFinish.
     */
    private var requesting = false
    private var resetting = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retrieve_pwd)
        initToolBar("重置密码", findViewById(R.id.toolbar_rte_pwd))

        // The activity is the listener for both views, and onClick routes by view id.
        findViewById<TextView>(R.id.tv_rte_pwd_get_code).setOnClickListener(this)
        findViewById<Button>(R.id.btn_rte_pwd_submit).setOnClickListener(this)
    }


    private fun startCountdownTimer() {
        // Starts only when the label shows its idle text, so a second successful send during a
        // countdown does not start a second timer.
        if (tv_rte_pwd_get_code.text == "获取验证码") {
            Logger.log("显示等待框")
            // Removing the listener means taps on the label do nothing while the countdown runs.
            tv_rte_pwd_get_code.setOnClickListener(null)
            tv_rte_pwd_get_code.background = null
            tv_rte_pwd_get_code.setTextColor(Color.GRAY)
            tv_rte_pwd_get_code.text = "剩余60秒"
            countdown.subscribe(object : Observer<Long> {
                lateinit var timer: Disposable

                override fun onSubscribe(d: Disposable) {
                    timer = d
                    disposables.add(d)
                }

                override fun onNext(num: Long) {
                    onTick(num)
                }

                fun onTick(num: Long) {
                    // Tick n shows 59 - n, so the first tick, one second in, shows 59 and tick 59
                    // shows 0.
                    tv_rte_pwd_get_code.text = "剩余${(59 - num)}秒"
                    // The label is restored on tick 60, about 61 seconds after the send, and its
                    // text is replaced straight away.
                    if (num > 59) {
                        // Only the countdown stops: the SMS and reset requests share disposables.
                        disposables.remove(timer)
                        // Re-attaching the activity as listener lets onClick route taps to
                        // sendVerifyCode again.
                        tv_rte_pwd_get_code.setOnClickListener(this@RetrievePwdActivity)
                        tv_rte_pwd_get_code.setBackgroundResource(R.mipmap.bg_get_register_code)
                        tv_rte_pwd_get_code.setTextColor(resources.getColor(R.color.colorPrimary))
                        tv_rte_pwd_get_code.text = "获取验证码"
                    }
                }

                // An interval never completes, so both callbacks are left empty.
                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_rte_pwd_submit -> {
                submitReset()
            }

            R.id.tv_rte_pwd_get_code -> {
                sendVerifyCode()
            }
        }
    }


    private fun sendVerifyCode() {
        // The flag is set before validation and cleared again for an invalid number, so only a
        // request that is really sent holds it.
        if (requesting) {
            showToast("正在请求，请稍后")
            return
        }
        requesting = true
        if (!DensityUtil.isMobileNumber(et_rte_pwd_number.text.toString())) {
            showToast("请输入正确的手机号")
            requesting = false
            return
        }

        ApiClient.createSellerApi(SellerApplyApi::class.java)
                .sendSms(ApiClient.toJsonBody(PostVerifyCode(et_rte_pwd_number.text.toString(), 4)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Boolean>(applicationContext, disposables) {
                    override fun onNextCorrect(success: Boolean) {
                        // A false result neither shows a toast nor starts the countdown, so the
                        // label stays tappable.
                        if (success) {
                            showToast("发送成功")
                            startCountdownTimer()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        requesting = false
                    }
                })
    }


    private fun submitReset() {
        // The checks run in the order code, phone, password, length, so only the first problem is
        // shown; a 6-character password passes.
        if (TextUtils.isEmpty(et_rte_pwd_code.text.toString())) {
            showToast("请输入验证码")
            return
        }

        if (TextUtils.isEmpty(et_rte_pwd_number.text.toString())) {
            showToast("请输入手机号")
            return
        }

        if (TextUtils.isEmpty(et_rte_pwd_pwd.text.toString())) {
            showToast("请输入新密码")
            return
        }

        if (et_rte_pwd_pwd.text.toString().length < 6) {
            showToast("密码长度不能小于6位")
            return
        }

        // Checked after validation, so an invalid form never sets the flag.
        if (resetting) {
            return
        }
        resetting = true
        val post = PostUpdatePassword()
        post.code = et_rte_pwd_code.text.toString()
        post.pushId = PushManager.getInstance().getClientid(applicationContext)
        post.password = et_rte_pwd_pwd.text.toString()
        post.name = et_rte_pwd_number.text.toString()

        ApiClient.createSellerApi(SellerApi::class.java)
                .updatePassword(ApiClient.toJsonBody(post))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<UserInfo>(this@RetrievePwdActivity, disposables, "登录中...") {

                    override fun onNextCorrect(data: UserInfo) {
                        onLoginSuccess(data)
                    }

                    fun onLoginSuccess(data: UserInfo) {
                        // The new session cookie is stored and reloaded into ApiClient before
                        // HomeActivity is opened.
                        CookieStore.getInstance(applicationContext).saveCookie(data.sessionId)
                        ApiClient.loadCookies()
                        startActivity(Intent(applicationContext, HomeActivity::class.java))
                        ConfigPrefs.putBoolean(applicationContext, "key:first:enter", false)
                        finish()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        resetting = false
                    }
                })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any pending SMS or reset request and the countdown, so no callback
        // updates this activity's views after it is destroyed.
        disposables.dispose()
    }
}
