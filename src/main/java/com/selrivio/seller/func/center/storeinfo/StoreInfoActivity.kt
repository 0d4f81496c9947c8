/*
 * Displays and edits a seller's store profile. onCreate reads the logo URL, name and QR code
 * extras, and only when all three are present does showStoreInfo bind the views and click
 * handlers. A logo change runs GetPictureActivity, then onActivityResult, uploadLogo and finally
 * saveStoreInfo. A name change runs showChangeNameDialog and then saveStoreInfo. Each request
 * passes the shared disposables to its BaseObserver, and onDestroy disposes them. A successful
 * save updates the views and posts EventStoreInfoChanged, and confirming log-out posts EventLogOut
 * before finishing.
 */
package com.selrivio.seller.func.center.storeinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.api.wechat.SellerApi
import com.selrivio.seller.api.wechat.UploadApi
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.event.EventLogOut
import com.selrivio.seller.entity.event.EventStoreInfoChanged
import com.selrivio.seller.entity.post.PostStoreCommonInfo
import com.selrivio.seller.func.common.GetPictureActivity
import com.selrivio.seller.util.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus

class StoreInfoActivity : BaseActivity() {

    /**
     * Request code for the GetPictureActivity launch, so onActivityResult can recognise that
     * result; because the parameter there has the same name, the comparison must use
     * this.requestCode.
     */
    private val requestCode = 2

    /**
     * Shared by every request's BaseObserver so that all subscriptions are cancelled together in
     * onDestroy.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)
        val imgUrl = intent.getStringExtra("key:img:url")
        val storeName = intent.getStringExtra("key:store:name")
        val qrcode = intent.getStringExtra("key:qrcode")
        // If any extra is missing, no views are filled and no click handlers are set, so only the
        // toast appears.
        if (storeName != null && imgUrl != null && qrcode != null) {
            showStoreInfo(imgUrl, storeName, qrcode)
        } else {
            showToast("初始化数据失败，请返回重试")
        }
    }

    override fun onClick(v: View?) {
    }

    private fun showStoreInfo(logo: String, name: String, qrcode: String) {
        initToolBar("店铺信息", findViewById<Toolbar>(R.id.tl_store_info))
        findViewById<SimpleDraweeView>(R.id.sdv_store_info_logo).setImageURI(logo)
        findViewById<SimpleDraweeView>(R.id.sdv_store_info_qrcode).setImageURI(qrcode)
        findViewById<TextView>(R.id.tv_store_info_name).text = name
        // Log-out needs confirmation; only the positive button posts EventLogOut(true) and closes
        // this screen, while the negative button just dismisses.
        findViewById<Button>(R.id.btn_store_info_log_out).setOnClickListener {
            AlertDialog.Builder(this).setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }.setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                EventBus.getDefault().post(EventLogOut(true))
                finish()
            }.setMessage("确认退出登录吗").create().show()
        }
        // The QR code string is forwarded unchanged under the same key that QRCodeActivity reads.
        findViewById<RelativeLayout>(R.id.rl_store_info_qrcode).setOnClickListener {
            startActivity(Intent(this, QRCodeActivity::class.java)
                    .putExtra("key:qrcode", qrcode))
        }
        findViewById<RelativeLayout>(R.id.rl_store_info_logo).setOnClickListener {
            startActivityForResult(Intent(this, GetPictureActivity::class.java), requestCode)
        }
        findViewById<RelativeLayout>(R.id.rl_store_info_name).setOnClickListener {
            showChangeNameDialog()
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            if (data != null) {
                // The path of the returned Uri is treated as a local file path and uploaded as the
                // new logo.
                val file = File(data.data?.path)
                uploadLogo(file)
            } else {
                ToastUtil.showToast(applicationContext, "获取失败，请重试")
            }
        }
    }

    private fun showChangeNameDialog() {
        val view = View.inflate(applicationContext, R.layout.layout_change_name, null)
        val nameInput = view.findViewById<EditText>(R.id.et_change_name)
        AlertDialog.Builder(this)
                .setView(view)
                .setTitle("修改店铺名称")
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                }.setPositiveButton("确定") { dialog, _ ->
                    // 判空
                    if (nameInput.text.toString().isNullOrBlank()) {
                        ToastUtil.showToast(applicationContext, "请输入店铺名称")
                    } else {
                        // Only the name is sent; logo is null, so the success handler leaves the
                        // logo view unchanged.
                        saveStoreInfo(null, nameInput.text.toString())
                        dialog.dismiss()
                    }
                }.create().show()
    }

    private fun uploadLogo(logoFile: File) {
        ApiClient.createSellerApi(UploadApi::class.java).uploadPics(
                ApiClient.buildMultipartFromArray("10", logoFile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>(this, disposables, "提交中...") {
                    // The upload response is cast to String and becomes the logo value for a
                    // second request, with the name left null; this chains the upload into
                    // saveStoreInfo.
                    override fun onNextCorrect(t: Any) {
                        t as String
                        saveStoreInfo(t, null)
                    }
                })
    }

    /**
     * Callers fill exactly one of the two fields. For example, a rename calls (null, "NewName"),
     * so after success only the name TextView changes, while a logo upload calls (result, null).
     */
    private fun saveStoreInfo(logo: String?, name: String?) {
        val info = PostStoreCommonInfo()
        info.sellerLogo = logo
        info.sellerName = name
        ApiClient.createSellerApi(SellerApi::class.java).updateSeller(ApiClient.toJsonBody(info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>(this, disposables, "提交中...") {
                    override fun onNextCorrect(t: Any) {
                        ToastUtil.showToast(applicationContext, "修改成功")
                        // Here logo is the upload result, so the displayed image is a fixed image
                        // base URL followed by that value.
                        if (!TextUtils.isEmpty(logo)) {
                            findViewById<SimpleDraweeView>(R.id.sdv_store_info_logo)
                                    .setImageURI( "https://www.seller-app.example/file/images/$logo")
                        }
                        if (!TextUtils.isEmpty(name)) {
                            findViewById<TextView>(R.id.tv_store_info_name).text = name
                        }
                        // Posted after every successful save, whether of the name or the logo, so
                        // other subscribers can refresh.
                        EventBus.getDefault().post(EventStoreInfoChanged())
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any request still in flight, so no success handler touches this
        // activity's views after it is destroyed.
        disposables.dispose()
    }
}
