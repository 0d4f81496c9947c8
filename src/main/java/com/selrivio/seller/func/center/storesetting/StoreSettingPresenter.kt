/*
 * Drives the store settings screen. It reads the cached seller record from Realm, sends
 * delivery-fee, delivery-switch and address changes to the seller API, and broadcasts a
 * store-change event after each successful save. Address editing runs as a chain: an EventBus
 * point-of-interest event starts an asynchronous reverse geocode and opens a confirmation dialog
 * at the same time. The geocode fills both `addressComponent` and the dialog's suggestion text.
 * The save needs both the point and the geocode result to be present. `subscribe` must run before
 * point events can arrive, and `unsubscribe` undoes its registration and clears pending requests.
 */
package com.selrivio.seller.func.center.storesetting

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.selrivio.seller.R
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.api.wechat.SellerApi
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.SellerInfo
import com.selrivio.seller.entity.SellerLicenseEntity
import com.selrivio.seller.entity.event.EventStoreInfoChanged
import com.selrivio.seller.entity.post.PostSellerAddress
import com.selrivio.seller.entity.post.PostStoreCommonInfo
import com.selrivio.seller.util.Logger
import com.selrivio.seller.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoreSettingPresenter(view: StoreSettingContract.View) : StoreSettingContract.Presenter {

    /**
     * The view must be an `Activity`; any other `StoreSettingContract.View` implementation throws
     * a cast exception when the presenter is constructed.
     */
    private val activity: Activity = view as Activity
    /**
     * Application context is used for toasts and most observers, so they do not hold on to the
     * activity.
     */
    val context: Context = activity.applicationContext
    /**
     * Latest selected point; its coordinates are what gets saved.
     */
    private var poiInfo: PoiInfo? = null
    /**
     * City, district and street from the reverse geocode of `poiInfo`; null until that geocode
     * succeeds.
     */
    private var addressComponent: ReverseGeoCodeResult.AddressComponent? = null
    val view: StoreSettingContract.View = view
    /**
     * Suggestion label in the current dialog, kept here so the geocode callback can write into it.
     */
    private var anotherAddressView: TextView? = null
    /**
     * Counts text changes in the dialog's input field to decide when the suggestion may be
     * offered.
     */
    private var textChangeCount = 0

    /**
     * Collects request subscriptions so `unsubscribe` can cancel those still pending.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        this.view.setPresenter(this)
    }

    override fun subscribe() {
        // Registration is what lets `onPoiSelected` receive point events.
        EventBus.getDefault().register(this)
        val realm = Realm.getDefaultInstance()
        val sellerInfo = realm.where(SellerInfo::class.java)
                .findFirst()
        // With no cached seller record the screen is left unfilled and only a toast appears.
        if (sellerInfo == null) {
            ToastUtil.showToast(context, "获取店铺信息失败，请返回重试")
        } else {
            val poiAddress = sellerInfo.companyadd
            view.showPoiAddress(poiAddress)
            // Only the value 1 counts as delivery on; `updateDeliveryStatus` writes 2 for off.
            view.showDevFeeSwitch(sellerInfo.isDelivery == 1)
            Logger.log("店铺地址： ${sellerInfo.companyadd}")
            val devFee = sellerInfo.initialDeliveryFee.toString()
            val fullCut = sellerInfo.initialFee.toString()
            view.showDevFees(devFee, fullCut)
        }
        // Every field is read before this line, because the record comes from this Realm instance
        // and is not read after it closes.
        realm.close()
    }

    fun loadLicense() {
        // The request runs on the IO scheduler and the result is delivered on the main thread, so
        // `showLicense` can update views directly.
        ApiClient.createSellerApi(SellerApi::class.java).license
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<SellerLicenseEntity>(context, disposables) {
                    override fun onNextCorrect(t: SellerLicenseEntity) {
                        showLicense(t)
                    }
                })
    }

    private fun showLicense(licenseEntity: SellerLicenseEntity) {
        // The license images come as one comma-separated string; for example, "a.jpg,b.jpg"
        // becomes two entries.
        val images = licenseEntity.licenseImg.split(",")
        view.showImages(images)
        // Status 1 marks the pictures as under review; every other status shows them as not
        // reviewing.
        val isReviewing = licenseEntity.status == 1
        view.showPicReviewState(isReviewing)
    }

    override fun unsubscribe() {
        EventBus.getDefault().unregister(this)
        // `clear` cancels the pending requests, and the composite can still be used if `subscribe`
        // runs again.
        disposables.clear()
    }

    fun saveDeliveryFees(devFee: String, fullCutAmount: String) {
        // Both inputs must parse as numbers. Text like "abc" throws `NumberFormatException`, which
        // is caught here and reported with a toast. Network failures do not reach this catch; they
        // go to the observer.
        try {
            val devFeeFloat = devFee.toDouble()
            val fullReduce = fullCutAmount.toDouble()
            val postStoreInfo = PostStoreCommonInfo()
            postStoreInfo.initialDeliveryFee = devFeeFloat
            postStoreInfo.initialFee = fullReduce
            ApiClient.createSellerApi(SellerApi::class.java).updateSeller(ApiClient.toJsonBody(postStoreInfo))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>(context, disposables) {
                        override fun onNextCorrect(t: Any) {
                            ToastUtil.showToast(context, "修改成功")
                            // The view gets the strings exactly as typed, for example "5" rather
                            // than the parsed 5.0.
                            view.showDevFees(devFee, fullCutAmount)
                            EventBus.getDefault().post(EventStoreInfoChanged())
                        }
                    })

        } catch (e: Exception) {
            ToastUtil.showToast(context, "设置异常，请重新输入")
        }
    }

    fun saveDetailedAddress(poiDetail: String) {
        if (poiDetail.isEmpty()) {
            ToastUtil.showToast(context, "详细地址不能为空")
            return
        }
        // Saving waits until a point has been picked and its reverse geocode has finished; until
        // then the user is told to wait.
        if (poiInfo != null && addressComponent != null) {
            val poiSellerAddress = PostSellerAddress()
            poiSellerAddress.companyAdd = poiDetail
            // Administrative parts come from the geocode result, while latitude and longitude come
            // from the selected point itself.
            poiSellerAddress.companyCity = addressComponent?.city
            poiSellerAddress.companyArea = addressComponent?.district
            poiSellerAddress.companyTown = addressComponent?.street
            poiSellerAddress.latitude = poiInfo!!.location.latitude
            poiSellerAddress.longitude = poiInfo!!.location.longitude
            ApiClient.createSellerApi(SellerApi::class.java).submitSellerApply(ApiClient.toJsonBody(poiSellerAddress))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>(context, disposables, "正在修改") {
                        override fun onNextCorrect(t: Any) {
                            ToastUtil.showToast(context, "修改成功")
                            view.showPoiAddress(poiDetail)
                            EventBus.getDefault().post(EventStoreInfoChanged())
                        }
                    })
        } else {
            ToastUtil.showToast(context, "正在请求地址信息，请稍后")
        }
    }


    /**
     * EventBus delivers on the main thread, so the dialog can be built here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPoiSelected(poiInfo: PoiInfo) {
        this.poiInfo = poiInfo
        // The previous point's city, district and street must not be saved with this point.
        addressComponent = null
        // The geocode runs asynchronously; the dialog opens right away, and the suggestion text
        // appears only once the result arrives.
        reverseGeocodePoi(poiInfo)      // 逆地理编码，获取详细的地址
        val address = poiInfo.address

        // 显示对话框
        showConfirmAddressDialog(address)
    }

    private fun showConfirmAddressDialog(address: String) {
        Logger.log("显示对话框")
        // Inflated with no parent, because `AlertDialog` takes the view through `setView`.
        val dialog = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_confirm_address, null)
        val ivClear = dialog.findViewById<ImageView>(R.id.iv_confirm_dialog_clear)
        val etInput = dialog.findViewById<EditText>(R.id.et_confirm_dialog)
        anotherAddressView = dialog.findViewById(R.id.tv_confirm_dialog_another)
        // The suggestion stays hidden until it has text and the change counter allows it.
        anotherAddressView!!.visibility = View.INVISIBLE
        anotherAddressView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the suggestion copies it into the field, puts the cursor at the end and
                // hides the suggestion again.
                etInput.setText(anotherAddressView!!.text)
                etInput.setSelection(anotherAddressView!!.text.length)
                anotherAddressView!!.visibility = View.INVISIBLE
            }
        })
        ivClear.setOnClickListener(ClearTextClickListener(etInput))
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Count trace: the `setText(address)` call below makes the count 1, so the
                // suggestion starts hidden. The user's first three edits (counts 2–4) show it if
                // it has text. From count 5 on, it shows only while the field is empty.
                textChangeCount++
                if (2 <= textChangeCount && 4 >= textChangeCount &&
                        !TextUtils.isEmpty(anotherAddressView!!.text)) {
                    anotherAddressView!!.visibility = View.VISIBLE
                } else if (s.isEmpty() && textChangeCount >= 5
                        && !TextUtils.isEmpty(anotherAddressView!!.text)) {
                    anotherAddressView!!.visibility = View.VISIBLE
                } else {
                    anotherAddressView!!.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {
                // The clear icon is removed from layout (`GONE`) when there is nothing to clear.
                if (s.isNotEmpty()) {
                    ivClear.visibility = View.VISIBLE
                } else {
                    ivClear.visibility = View.GONE
                }
            }
        })
        // Each dialog counts its changes from 0, however the previous one was closed.
        textChangeCount = 0
        etInput.setText(address)
        etInput.setSelection(address.length)
        val dialogBuilder = AlertDialog.Builder(activity)
                .setCancelable(false)
                .setView(dialog)
                .setMessage("请核实您的详细地址，此地址将作为顾客的自提地址。")
                .setPositiveButton("确认", DialogInterface.OnClickListener { di, which ->
                    if (etInput.text?.isBlank() != false) {
                        ToastUtil.showToast(context, "地址不能为空")
                    } else {
                        saveDetailedAddress(etInput.text.toString())
                    }
                    di.dismiss()
                    // Resetting here pairs with the reset before `setText`; the cancel button
                    // relies on that earlier reset.
                    textChangeCount = 0
                })
                .setNegativeButton("取消", DismissDialogListener)
                .setTitle("地址核实")

        val confirmDialog = dialogBuilder.create()
        confirmDialog.show()
    }

    fun updateDeliveryStatus(isDelivery: Boolean) {
        val postStoreInfo = PostStoreCommonInfo()
        // The server encodes on as 1 and off as 2.
        postStoreInfo.isDelivery = if (isDelivery) {
            1
        } else {
            2
        }
        ApiClient.createSellerApi(SellerApi::class.java).updateSeller(ApiClient.toJsonBody(postStoreInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>(activity, disposables) {
                    override fun onNextCorrect(t: Any) {
                        view.showDevFeeSwitch(isDelivery)
                        EventBus.getDefault().post(EventStoreInfoChanged())
                    }

                    override fun onError(err: Throwable?) {
                        super.onError(err)
                        // On failure the switch is set back to its previous position, so the UI
                        // matches the server state.
                        view.showDevFeeSwitch(!isDelivery)
                    }
                })
    }

    private fun reverseGeocodePoi(poiInfo: PoiInfo) {
        // Each point gets its own `GeoCoder`, released in the success branch once the result is
        // used.
        val geoCoder = GeoCoder.newInstance()
        val reverseGeoCodeOption = ReverseGeoCodeOption()
        reverseGeoCodeOption.location(poiInfo.location)
        geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult) {

            }

            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult) {
                // Assigned even when null, so a failed geocode keeps `saveDetailedAddress` blocked
                // until another point is selected.
                addressComponent = result.addressDetail
                if (addressComponent == null) {
                    ToastUtil.showToast(context, "获取地址失败 ${result.error}")
                } else {
                    Logger.log("province： ${addressComponent?.province}")
                    Logger.log("city： ${addressComponent?.city}")
                    Logger.log("district： ${addressComponent?.district}")
                    Logger.log("street： ${addressComponent?.street}")
                    Logger.log("streetNumber： ${addressComponent?.streetNumber}")
                    // Safe call, because the field is only set once a dialog has been built.
                    anotherAddressView?.apply {
                        // The suggestion is the street followed by the street number, joined with
                        // no separator.
                        text = addressComponent?.street + addressComponent?.streetNumber
                    }
                    geoCoder.destroy()
                }
            }
        })
        // Starts the lookup; the result comes back through the listener above.
        geoCoder.reverseGeoCode(reverseGeoCodeOption)
    }
}
