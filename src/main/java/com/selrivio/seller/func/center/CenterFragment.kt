/*
 * Shows a seller's account centre screen whose data comes from a presenter. The inflated layout is
 * wrapped in a pull-to-refresh container, and a pull calls the presenter's refresh; the presenter
 * pushes money, store details and the refresh state back through the view methods. Row taps either
 * go to presenter actions or start activities directly. The WeChat row can launch an external
 * OpenID activity, and a successful result with data is passed to the presenter's sendVerifyCode.
 */
package com.selrivio.seller.func.center

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.func.center.purse.PurseActivity
import com.selrivio.seller.func.cooperation.CooperationActivity
import com.selrivio.seller.util.Logger
import com.selrivio.seller.util.ToastUtil

class CenterFragment : Fragment(), View.OnClickListener, CenterContract.CenterView {

    private var presenter: CenterContract.CenterPresenter? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    override fun onAttach(context: Context?) {
        // Turns on options-menu callbacks for this fragment as soon as it is attached.
        super.onAttach(context)
        setHasOptionsMenu(true)
    }



    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_center, container, false)

        // The refresh layout becomes the fragment's root, so view in the other methods is this
        // wrapper, and findViewById searches the inflated layout inside it.
        refreshLayout = SwipeRefreshLayout(activity)

        refreshLayout?.apply {
            addView(view)
            setOnRefreshListener { presenter?.refresh() }
            setColorSchemeColors(Color.RED)
        }
        return refreshLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This relies on view being set, so it has to run after onCreateView has returned its
        // root.
        bindClickListeners()
        // The new instance is not kept here; the presenter field is only filled through
        // setPresenter, so the subscribe call below does nothing unless setPresenter has run by
        // then.
        CenterPresenter(this, context!!, activity!!)
        presenter?.subscribe()
    }

    override fun showRefreshing(refreshing: Boolean) {
        refreshLayout?.isRefreshing = refreshing
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.log("收到回调---------------")
        // Any result code other than RESULT_OK is ignored without a message. The request code is
        // not checked, so any successful result that carries data is sent on.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                presenter?.sendVerifyCode(data)
            } else {
                ToastUtil.showToast(context, "获取数据异常，请返回重试")
            }
        }
    }

    fun bindClickListeners() {
        with(view!!) {
            findViewById<RelativeLayout>(R.id.rl_center_alipay_setting).setOnClickListener(this@CenterFragment)
            findViewById<RelativeLayout>(R.id.rl_center_member_manage).setOnClickListener(this@CenterFragment)
            findViewById<RelativeLayout>(R.id.rl_center_prom_manage).setOnClickListener(this@CenterFragment)
            findViewById<RelativeLayout>(R.id.rl_center_provider_manage).setOnClickListener(this@CenterFragment)
            findViewById<RelativeLayout>(R.id.rl_center_wx_setting).setOnClickListener(this@CenterFragment)
            findViewById<RelativeLayout>(R.id.rl_center_store_setting).setOnClickListener(this@CenterFragment)
            findViewById<RelativeLayout>(R.id.rl_center_header).setOnClickListener(this@CenterFragment)
            findViewById<RelativeLayout>(R.id.rl_center_purse).setOnClickListener(this@CenterFragment)
        }
    }

    override fun showMoney(money: String) {
        // Called by the presenter; it needs the view to exist, so it must not be called before
        // onCreateView or after the view is destroyed.
        view!!.findViewById<TextView>(R.id.tv_center_money).text = money
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_center_alipay_setting -> presenter?.openAliPaySetting()
            R.id.rl_center_member_manage -> presenter?.openMember()
            R.id.rl_center_wx_setting -> {
                // When the presenter reports WeChat as already bound, the tap does nothing further
                // here.
                if (presenter != null) {
                    // Only ask for the OpenID when WeChat is not bound yet
                    if (!presenter!!.checkWeChatBinding()) {
                        launchOpenId()
                    }
                }
            }
            R.id.rl_center_header -> presenter?.openStoreInfo()
            R.id.rl_center_store_setting -> presenter?.openStoreSettings()
            R.id.rl_center_purse -> startActivity(Intent(context, PurseActivity::class.java))
            R.id.rl_center_provider_manage -> startActivity(Intent(context, CooperationActivity::class.java))
            R.id.rl_center_prom_manage -> presenter?.showPromManageUnavailable()
        }
    }

    override fun launchOpenId() {

        try {
            val intent = Intent("com.selrivio.market.OPENID")
            // If no installed app handles this action, the ActivityNotFoundException below opens a
            // dialog instead of crashing.
            startActivityForResult(intent, 0x01)

        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            // The dialog cannot be cancelled from outside its buttons. The user either opens the
            // download page in a browser or closes the dialog.
            AlertDialog.Builder(activity, R.style.commonDialogStyle)
                    .setMessage("该功能需要首先安装优家用户版V2.2以后版本，请确认您是否安装？")
                    .setCancelable(false)
                    .setPositiveButton("去下载") { dialog, _ ->
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        intent.setData(Uri.parse("https://www.shop-seller.example/file/app-self-release.apk"))
                        startActivity(intent)
                        dialog.dismiss()
                    }
                    .setNegativeButton("以后") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
        } catch (e: Exception) {
            // Any other launch failure is reported to the user through its exception message.
            e.printStackTrace()
            ToastUtil.showToast(context, e.message)
        }
    }

    override fun setPresenter(presenter: CenterContract.CenterPresenter) {
        this.presenter = presenter
    }

    override fun showStoreInfo(logo: String?, name: String, phone: String) {
        // The logo name is added to a fixed image path, so a null logo becomes the literal text
        // null in the URI.
        view!!.findViewById<SimpleDraweeView>(R.id.sdv_center_logo).setImageURI("https://www.shop-seller.example/file/images/$logo")
        view!!.findViewById<TextView>(R.id.tv_center_store_name).text = name
        // Only an 11-character phone number is masked. replaceRange(3..6) replaces the four
        // characters at indexes 3 to 6, so 12345678901 becomes 123****8901; numbers of any other
        // length are shown unchanged.
        if (phone.length == 11) {
            val phoneStr = phone.replaceRange(3..6, "****")
            view!!.findViewById<TextView>(R.id.tv_center_store_phone).text = phoneStr
        } else {
            view!!.findViewById<TextView>(R.id.tv_center_store_phone).text = phone
        }
    }

    override fun onDestroy() {
        // Unsubscribes before the fragment's own teardown so the presenter stops pushing updates
        // to it.
        presenter?.unsubscribe()
        super.onDestroy()
    }

}
