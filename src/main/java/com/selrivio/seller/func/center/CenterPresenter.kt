/*
 * Drives the seller center screen by first showing the seller record cached in Realm, then
 * reloading it from the seller API, replacing the cache and, when a WeChat openId is present,
 * fetching the wallet balance. The loaded sellerInfo and purseInfo are the shared state that
 * several actions check, so those actions toast and stop while a reload is in flight. WeChat
 * rebinding runs as a chain: checkWeChatBinding shows the bound account, its change button calls
 * the view's launchOpenId, sendVerifyCode takes an intent with the WeChat profile, a code and
 * password dialog follows, and submitWeChatBinding sends everything and refreshes. subscribe and
 * unsubscribe pair the EventBus registration with disposing the request subscriptions.
 */
package com.selrivio.seller.func.center

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.api.wechat.SellerApi
import com.selrivio.seller.api.wechat.SellerApplyApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.PurseInfo
import com.selrivio.seller.entity.SellerInfo
import com.selrivio.seller.entity.event.EventStoreInfoChanged
import com.selrivio.seller.entity.post.PostVerifyCode
import com.selrivio.seller.entity.post.PostWeChatPay
import com.selrivio.seller.func.center.member.MemberActivity
import com.selrivio.seller.func.center.paysetting.AliPaySettingActivity
import com.selrivio.seller.func.center.storeinfo.StoreInfoActivity
import com.selrivio.seller.func.center.storesetting.StoreSettingActivity
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.util.ToastUtil
import com.tencent.bugly.Bugly
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * view receives every display call, activity starts screens and hosts dialogs, and context is used
 * for toasts, inflation and intents.
 */
class CenterPresenter(
    private val view: CenterContract.CenterView,
    private val context: Context,
    private val activity: Activity
) : CenterContract.CenterPresenter {
    
    /**
     * Last seller record loaded from cache or network; it is null while a reload is pending, which
     * the open and binding actions treat as not ready.
     */
    private var sellerInfo: SellerInfo? = null
    /**
     * Wallet data; it is only set after a purse request succeeds, which happens only when the
     * seller has an openId.
     */
    private var purseInfo: PurseInfo? = null
    
    private val disposables = CompositeDisposable()
    
    init {
        // Hands this presenter to the view so user actions can be forwarded back to it.
        view.setPresenter(this)
    }
    
    override fun subscribe() {
        // Needed for onStoreInfoChanged to receive events; unsubscribe unregisters it.
        EventBus.getDefault().register(this)
        
        val realm = Realm.getDefaultInstance()
        // findFirst returns the single row that handleSellerInfo keeps, or null before anything
        // has been cached.
        sellerInfo = realm.where(SellerInfo::class.java).findFirst()
        // 先显示缓存信息
        sellerInfo?.let {
            showSellerInfo(it)
        }
        // The cached row is displayed before the instance closes, because a managed Realm object
        // cannot be read after its Realm is closed.
        realm.close()
        
        // 显示loading
        view.showRefreshing(true)
        loadSellerInfo()
    }
    
    private fun loadSellerInfo() {
        // 重新获取前先清空
        sellerInfo = null
        ApiClient.createSellerApi(SellerApi::class.java)
            .getSellerInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            
            .subscribe(object : BaseObserver<SellerInfo>(context, disposables) {
                override fun onNextCorrect(data: SellerInfo) {
                    // 更新缓存信息
                    handleSellerInfo(data)
                }
                
                override fun onFinish() {
                    super.onFinish()
                    this@CenterPresenter.view.showRefreshing(false)
                }
            })
    }
    
    private fun handleSellerInfo(data: SellerInfo) {
        // The screen is updated before the cache is written, so the view shows the network data
        // even while Realm is still being rewritten.
        this@CenterPresenter.showSellerInfo(data)
        // 更新缓存信息
        this@CenterPresenter.sellerInfo = data
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Deleting every SellerInfo row before copying leaves exactly one row, so findFirst in
        // subscribe reads the latest record.
        realm.delete(SellerInfo::class.java)
        realm.commitTransaction()
        realm.beginTransaction()
        // copyToRealm stores a managed copy, while the field keeps the unmanaged network object,
        // which stays readable after the Realm closes.
        realm.copyToRealm(data)
        realm.commitTransaction()
        realm.close()
        
        // 根据微信是否绑定，更新钱包余额
        if (!TextUtils.isEmpty(sellerInfo?.openId)) {
            loadPurseInfo()
        }
    }
    
    private fun loadPurseInfo() {
        ApiClient.createSellerApi(SellerApi::class.java)
            .getWechatPurse()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<PurseInfo>(context, disposables) {
                override fun onNextCorrect(data: PurseInfo) {
                    // 显示钱包余额
                    handlePurseInfo(data)
                }
            })
    }
    
    private fun handlePurseInfo(data: PurseInfo) {
        purseInfo = data
        // 更新余额显示
        this@CenterPresenter.view.showMoney(data.moneyOrder.toString())
    }
    
    override fun refresh() {
        // Reloads the seller info, which fetches the purse again when an openId exists; the
        // refresh indicator is hidden when the request finishes.
        loadSellerInfo()
    }
    
    /**
     * Accepts null so cached and fresh records go through one path; a null record changes nothing
     * on screen.
     */
    private fun showSellerInfo(info: SellerInfo?) {
        info?.also {
            // 显示商店信息
            view.showStoreInfo(it.sellerLogo, it.sellerName, it.name)
        }
    }
    
    /**
     * The MAIN thread mode delivers the event on the UI thread, and the seller info is reloaded so
     * the edited store details appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreInfoChanged(info: EventStoreInfoChanged) {
        loadSellerInfo()
    }
    
    override fun unsubscribe() {
        EventBus.getDefault().unregister(this)
        disposables.dispose()
    }
    
    override fun openStoreInfo() {
        sellerInfo?.let {
            // The image URLs are built by appending the stored file names to the CDN images path,
            // so a logo named a.png becomes .../file/images/a.png.
            activity.startActivity(
                Intent(context, StoreInfoActivity::class.java)
                    .putExtra("key:img:url", "https://cdn.shop.example/file/images/" + it.sellerLogo)
                    .putExtra("key:store:name", it.sellerName)
                    .putExtra("key:qrcode", "https://cdn.shop.example/file/images/" + it.qrcode)
            )
        } ?: ToastUtil.showToast(context, "正在获取店铺信息，请稍后再试")
    }
    
    override fun openMember() {
        activity.startActivity(Intent(context, MemberActivity::class.java))
    }
    
    override fun openStoreSettings() {
        sellerInfo?.let {
            activity.startActivity(Intent(context, StoreSettingActivity::class.java))
        } ?: ToastUtil.showToast(context, "正在获取店铺信息，请稍后再试")
    }
    
    override fun showProviderManageUnavailable() {
        ToastUtil.showToast(context, "程序猿正在玩命开发中...")
    }
    
    override fun showPromManageUnavailable() {
        ToastUtil.showToast(context, "程序猿正在玩命开发中...")
    }
    
    /**
     * Returns true when the tap has been handled here, either by a toast while seller info is
     * loading or by the already-bound dialog that offers a change. Returns false when no openId is
     * bound, and also when the purse is missing, after a toast.
     */
    override fun checkWeChatBinding(): Boolean {
        return if (sellerInfo == null) {
            ToastUtil.showToast(context, "正在获取用户信息，请稍后")
            true
        } else if (TextUtils.isEmpty(sellerInfo?.openId)) { // 未绑定
            false
        } else if (purseInfo == null) {
            ToastUtil.showToast(context, "获取钱包信息失败")
            false
        } else {
            val dialogView = View.inflate(context, R.layout.layout_dialog_change_wechat_info, null)
            val logoView = dialogView.findViewById<SimpleDraweeView>(R.id.sdv_wechat_info)
            val nameView = dialogView.findViewById<TextView>(R.id.tv_we_chat_name)
            logoView.setImageURI(purseInfo?.wechatLogo)
            nameView.text = "微信昵称：${purseInfo?.wechatName}"
            AlertDialog.Builder(activity, R.style.commonDialogStyle)
                .setTitle("您已绑定微信")
                .setView(dialogView)
                .setPositiveButton("修改") { di, _ ->
                    // 进入修改微信
                    di.dismiss()
                    // The dialog is dismissed before control passes to the view's launchOpenId.
                    view.launchOpenId()
                }
                .setNegativeButton("取消", WeChatCancelListener)
                .create()
                .show()
            true
        }
    }
    
    /**
     * Reads the WeChat profile from the intent extras and requires both seller info and an openId.
     * It then asks the server to send an SMS code, passing sellerInfo.name as the mobile number,
     * before the code dialog is shown.
     */
    override fun sendVerifyCode(intent: Intent) {
        val openId = intent.getStringExtra("openId")
        val userName = intent.getStringExtra("userName")
        val uuid = intent.getStringExtra("uuid")
        val userPic = intent.getStringExtra("userPic")
        if (sellerInfo == null) {
            ToastUtil.showToast(context, "商家信息异常，请退出重试")
            return
        }
        if (TextUtils.isEmpty(openId)) {
            ToastUtil.showToast(context, "获取异常，请重试")
            return
        }
        // 向商家手机号发送短信验证码
        ApiClient.createSellerApi(SellerApplyApi::class.java)
            .sendSms(ApiClient.toJsonBody(PostVerifyCode(sellerInfo?.name, 4)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Boolean>(activity, disposables, "正在获取，请稍后") {
                override fun onNextCorrect(data: Boolean) {
                    onVerifySent(data)
                }
                
                // The dialog opens whenever onNextCorrect runs, whatever the Boolean value is.
                private fun onVerifySent(isSuccess: Boolean) {
                    // 显示填写验证码和密码的弹窗
                    this@CenterPresenter.showWeChatVerifyCodeDialog(openId, userName, uuid, userPic)
                }
            })
    }
    
    /**
     * Asks for the SMS code and the login password. The hint masks characters 3 to 6 of the phone
     * number, so 13812345678 is shown as 138****5678.
     */
    private fun showWeChatVerifyCodeDialog(openId: String, nickName: String, uuid: String, userPic: String) {
        sellerInfo?.let { info ->
            val dialogView = View.inflate(context, R.layout.layout_dialog_submit_alipay, null)
            val tvHint = dialogView.findViewById<TextView>(R.id.tv_alipay_hint)
            val etVerify = dialogView.findViewById<EditText>(R.id.et_alipay_code)
            val etPwd = dialogView.findViewById<EditText>(R.id.et_alipay_pwd)
            tvHint.text = "正在绑定微信号$nickName \n验证码已发送到${info.name.replaceRange(3, 7, "****")} 上，请注意查收"
            AlertDialog.Builder(activity, R.style.commonDialogStyle)
                .setPositiveButton("提交") { dialog, _ ->
                    val verifyCode = etVerify.text.toString()
                    val password = etPwd.text.toString()
                    // Both fields are required, and only then is the binding submitted.
                    if (verifyCode.isEmpty() || password.isEmpty()) {
                        ToastUtil.showToast(Bugly.applicationContext, "请输入验证码和密码")
                    } else {
                        // The mobile number is read from sellerInfo again at click time, not from
                        // the captured info.
                        submitWeChatBinding(
                            openId, sellerInfo?.name!!, uuid, nickName, userPic, verifyCode, password
                        )
                        dialog.dismiss()
                    }
                }
                .setNegativeButton("取消", AliPayCancelListener)
                .setView(dialogView)
                .create()
                .show()
        }
    }
    
    /**
     * 提交微信绑定！
     */
    private fun submitWeChatBinding(
        openId: String, mobile: String, uuid: String, nickName: String,
        logoUrl: String, verifyCode: String, pwd: String
    ) {
        // Sends the WeChat profile together with the seller's mobile, code and password as a JSON
        // body. On success, refresh reloads seller info so the new binding and wallet appear.
        ApiClient.createSellerApi(SellerApi::class.java)
            .bindWeChat(
                ApiClient.toJsonBody(
                    PostWeChatPay().apply {
                        this.openId = openId
                        this.name = mobile
                        this.code = verifyCode
                        this.password = pwd
                        this.wechatLogo = logoUrl
                        this.wechatName = nickName
                        this.unionId = uuid
                    }
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>(Bugly.applicationContext, disposables) {
                override fun onNextCorrect(data: Any) {
                    ToastUtil.showToast(this@CenterPresenter.context, "修改成功")
                    refresh()
                }
            })
    }
    
    override fun openAliPaySetting() {
        // Without seller info, a wait toast is shown. With no alipayName, the setting screen opens
        // directly; otherwise a dialog shows the current account and name and opens the screen
        // only when 修改 is pressed. Both paths pass the mobile number under key:seller:mobile.
        sellerInfo?.let { info ->
            val aliName = info.alipayName
            // 判断是否已经设置过绑定支付宝信息
            if (aliName.isNullOrEmpty()) {
                activity.startActivity(
                    Intent(context, AliPaySettingActivity::class.java).apply {
                        putExtra("key:seller:mobile", sellerInfo?.name)
                    }
                ) // 进去修改支付宝信息
            } else { // 询问是否进去修改页面
                AlertDialog.Builder(activity)
                    .setMessage("您的收款支付宝账号已经设置！\n账号：${info.alipay}\n姓名：${info.alipayName}")
                    .setNegativeButton("取消", CancelDismissListener)
                    .setPositiveButton("修改") { d, _ ->
                        activity.startActivity(
                            Intent(context, AliPaySettingActivity::class.java).apply {
                                putExtra("key:seller:mobile", sellerInfo!!.name)
                            }
                        )
                        d.dismiss()
                    }
                    .create()
                    .show()
            }
        } ?: ToastUtil.showToast(context, "正在获取信息，请稍后")
    }
    
}
