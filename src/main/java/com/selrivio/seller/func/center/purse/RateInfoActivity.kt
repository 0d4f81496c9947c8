/*
 * Explains the withdrawal fee rate by loading a fixed web page into a WebView under a titled
 * toolbar.
 */
package com.selrivio.seller.func.center.purse

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView

import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity

class RateInfoActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_info)
        initToolBar("费率说明", findViewById<Toolbar>(R.id.tl_rate_info))
        val webView = findViewById<WebView>(R.id.wv_rate_info)
        webView.loadUrl("http://www.seller.example/Rate/")
    }

    /**
     * Overrides BaseActivity's onClick with no action, since the screen only displays the page.
     */
    override fun onClick(v: View) {
    }
}
