/*
 * Shows a store QR code under a toolbar, loading the image URI from the "key:qrcode" intent extra
 * (the value StoreInfoActivity forwards) into a Fresco drawee; a missing extra leaves the image
 * empty.
 */
package com.selrivio.seller.func.center.storeinfo

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View

import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity

class QRCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        initToolBar("店铺二维码", findViewById<Toolbar>(R.id.tl_qr_code))
        findViewById<SimpleDraweeView>(R.id.sdv_qrcode).setImageURI(intent.getStringExtra("key:qrcode"))
    }

    override fun onClick(v: View?) {
    }
}
