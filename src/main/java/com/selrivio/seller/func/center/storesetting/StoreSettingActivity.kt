/*
 * Runs the seller's store setting screen: delivery on/off, the delivery fee and full-reduction
 * fee, the store pictures and the position address. onCreate builds a StoreSettingPresenter, which
 * must bind itself through setPresenter before subscribe is called. The presenter then pushes data
 * back through the show* methods of StoreSettingContract.View. User actions go the other way: the
 * delivery checkbox and the fee dialog call the presenter's update and save methods. loadLicense
 * runs on each resume, and unsubscribe runs in onDestroy.
 */
package com.selrivio.seller.func.center.storesetting

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.func.center.storesetting.picsetting.PicSettingActivity
import com.selrivio.seller.func.login.chooseposition.ChoosePositionActivity
import com.selrivio.seller.util.Logger
import com.selrivio.seller.util.ToastUtil
import kotlinx.android.synthetic.main.activity_store_setting.*

class StoreSettingActivity : BaseActivity(), StoreSettingContract.View, View.OnClickListener {

    // Holds a copy of the latest list from showImages, which is handed to PicSettingActivity as an
    // extra.
    private var imageUrls = arrayListOf<String>()

    // The cast throws ClassCastException for any other Presenter implementation; mPresenter is
    // lateinit, so reading it before this runs throws.
    override fun setPresenter(presenter: StoreSettingContract.Presenter) {
        this.mPresenter = presenter as StoreSettingPresenter
    }

    private lateinit var mPresenter: StoreSettingPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_setting)
        initViews()
        // 构造时由 presenter 回调 setPresenter 完成绑定
        StoreSettingPresenter(this)
        // Needs mPresenter to be set, so it must come after the constructor call above.
        mPresenter.subscribe()
    }

    private fun initViews() {
        setSupportActionBar(tl_store_setting)
        supportActionBar?.title = "店铺设置"
        tl_store_setting.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        tl_store_setting.setTitleTextColor(Color.WHITE)
        tl_store_setting.setNavigationOnClickListener { onBackPressed() }
        rl_store_setting_dev_fee.setOnClickListener(this)
        ll_store_setting_choose_position.setOnClickListener(this)
        // Fires for user taps and for code changes to isChecked, such as the confirm dialog and
        // showDevFeeSwitch; each one forwards the new state to the presenter.
        cb_store_setting_dev.setOnCheckedChangeListener { compoundButton, state ->
            mPresenter.updateDeliveryStatus(state)
        }

        // Tapping the row does not toggle the checkbox directly; the change waits for
        // confirmation.
        rl_store_setting_dev.setOnClickListener {
            //判断一下修改的状态
            showDevToggleConfirm()
        }
    }

    // Makes poiAddress keep only the first address that showPoiAddress receives.
    private var addrSet=false

    // The message names the target state, so a checked box gives "不支持". Confirming flips the
    // checkbox, which reaches updateDeliveryStatus through its listener; cancelling leaves it
    // unchanged.
    private fun showDevToggleConfirm() {
        //当前配送否 状态
        val tips = if (cb_store_setting_dev.isChecked) {
             "不支持"
        } else {
             "支持"
        }
        AlertDialog.Builder(this).setMessage("确认修改为 ${tips} 配送吗？").setPositiveButton("确定") { _, _ ->
            cb_store_setting_dev.isChecked=!cb_store_setting_dev.isChecked

        }.setNegativeButton("取消", EmptyDialogListener).create().show()
    }

    // Runs after onCreate and again on each return, for example from ChoosePositionActivity or
    // PicSettingActivity, so loadLicense is called every time.
    override fun onResume() {
        super.onResume()
        mPresenter.loadLicense()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rl_store_setting_dev_fee -> {
                showDevFeeDialog()
            }
            R.id.ll_store_setting_choose_position -> {
                startActivity(Intent(this@StoreSettingActivity, ChoosePositionActivity::class.java))
            }
        }
    }

    lateinit var poiAddress:String
    // Both fields share one filter; on confirm their texts go unparsed, possibly empty, to
    // saveDeliveryFees.
    private fun showDevFeeDialog() {
        //弹出对话框，允许填写
        val layout = View.inflate(applicationContext, R.layout.layout_dialog_dev_fee, null)
        val devFeeEdit=layout.findViewById<EditText>(R.id.et_dialog_dev_fee)
        val fullCutFeeEdit=layout.findViewById<EditText>(R.id.et_dialog_dev_fee_cut)
        applyDevFeeFilter(devFeeEdit)
        applyDevFeeFilter(fullCutFeeEdit)
        android.support.v7.app.AlertDialog.Builder(this).setView(layout).setTitle("配送费设置")
                .setNegativeButton("取消", DismissDialogListener)
                .setPositiveButton("确认") { dialog, _ ->
                    mPresenter.saveDeliveryFees(devFeeEdit.text.toString(),fullCutFeeEdit.text.toString())
                    dialog.dismiss()
                }.create().show()
    }

    // Replaces the row's click listener on each call: while reviewing, a tap only shows a toast;
    // otherwise it opens PicSettingActivity with imageUrls.
    override fun showPicReviewState(reviewing: Boolean) {
        if (reviewing) {
            tv_store_setting_pic.text = "审核中"
            rl_store_setting_pic.setOnClickListener {
                ToastUtil.showToast(applicationContext, "正在审核中，请耐心等待")
            }
        } else {
            tv_store_setting_pic.text = "修改"
            rl_store_setting_pic.setOnClickListener {
                //跳转编辑页面
                startActivity(Intent(this,PicSettingActivity::class.java).putExtra("key:img:url",imageUrls))
            }
        }
    }

    // The fee row and its divider are shown only while delivery is enabled.
    override fun showDevFeeSwitch(enabled: Boolean) {
        rl_store_setting_dev_fee.visibility = if (enabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
        view_store_setting_dev_fee.visibility = if (enabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Setting isChecked runs the listener from initViews when the value differs.
        cb_store_setting_dev.isChecked=enabled
    }

    // Only the first two entries are displayed, in slots 1 and 2; any further ones are stored in
    // imageUrls but not shown.
    override fun showImages(imageUrl: List<String>) {
        // Copies the list, so later changes the caller makes to its own list do not reach
        // imageUrls.
        this.imageUrls=ArrayList(imageUrl)
        sdv_store_setting_1.setImageURI("")
        sdv_store_setting_2.setImageURI("")
        //处理图片显示
        if (imageUrl.size>0){
            sdv_store_setting_1.setImageURI("https://www.store.example/file/images/${imageUrl[0]}")
        }
        if (imageUrl.size>1){
            sdv_store_setting_2.setImageURI("https://www.store.example/file/images/${imageUrl[1]}")
        }
    }

    override fun showDevFees(devFee: String, fullCutFee: String) {
        // Values are shown as given with 元 appended; for example, "5" becomes "5元".
        tv_store_setting_dev_pay.text = "${devFee}元"
        tv_store_setting_full_cut_dev.text = "${fullCutFee}元"
    }

    // The label changes on every call, but poiAddress does not.
    override fun showPoiAddress(addrDetail: String) {
        tv_store_setting_poi_detail.text=addrDetail
        if (!addrSet){
            addrSet=true
            this.poiAddress=addrDetail
        }
    }





    override fun onDestroy() {
        super.onDestroy()
        // Pairs with subscribe in onCreate.
        mPresenter.unsubscribe()
    }

    private fun applyDevFeeFilter(editText: EditText) {
        editText.filters= arrayOf(DevFeeInputFilter)
    }

    private object EmptyDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DevFeeInputFilter : InputFilter {
        /**
         * 限制配送费输入：每次只能输入一个字符，长度不超过7位，小数点后最多两位
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
            Logger.log("source： " + source + "  dest: " + dest.toString() + " dstart: " + dstart + "  start: " + start +
                    "  dend " + dend + "   end " + end)
            // With an empty field, a whole inserted value passes if it has no dot or at most two
            // decimals: "12.5" is kept, while "1.234" falls through and is rejected by the
            // multi-character check.
            if (TextUtils.isEmpty(dest.toString())) {
                //没有小数点都不管
                if (!source.toString().contains(".")) {
                    return source
                }
                val split = source.toString().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                if (split.size < 2 || split[1].length <= 2) {
                    return source
                }
                //小数超过两位时交由下面的判断处理
            }
            // Returning "" for a deletion, where source is empty, still deletes the dest range, so
            // these checks block only insertions.
            if (source.length > 1) {
                //一次性输入多个字符
                return ""
            }
            // Once 7 characters are present, every insertion is refused; for example, "8" after
            // "1234567".
            if (dest.length>6){
                return ""
            }
            // A second decimal point is refused, wherever it is typed.
            if (source.toString() == "." && dest.toString().removeRange(dstart, dend).contains(".")) {
                return ""
            }
            //数据里面有小数点 并且 小数点后已有2位及以上
            if (dest.toString().contains(".") && dest.toString().let {
                        val split = it.split("\\.".toRegex()).dropLastWhile { value -> value.isEmpty() }
                        if (split.size >= 2 && split[1].length >= 2) {
                            true
                        } else {
                            false
                        }
                    }) {
                // For "3.45" (length 4), insertions at index 4, 3 or 2, all after the dot, are
                // refused. At index 1 they pass, giving e.g. "39.45", and replacing a selection
                // (dstart != dend) also passes.
                if (dstart == dend && dstart == dest.length) {
                    return ""
                }
                if (dstart == dend && dstart == dest.length - 1) {
                    return ""
                }
                if (dstart == dend&& dstart == dest.length - 2) {
                    return ""
                }
            }
            return source
        }

    }
}
