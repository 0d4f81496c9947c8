/*
 * Shows a screen that hosts CooperationTabFragment under a toolbar with a white title and a back
 * arrow that calls onBackPressed. onCreate sets the layout before calling initToolbar, because
 * initToolbar finds the toolbar through findViewById and then places the fragment in fl_coop_main.
 */
package com.selrivio.seller.func.cooperation

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity

/**
 * 供货管理页面
 */
class CooperationActivity : BaseActivity() {
    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cooperation)
        initToolbar()
    }

    fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.tl_cooperation)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "供应商管理"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.tl_cooperation).setTitleTextColor(Color.WHITE)
        findViewById<Toolbar>(R.id.tl_cooperation).setNavigationOnClickListener { onBackPressed() }
        findViewById<Toolbar>(R.id.tl_cooperation).setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        // The fragment goes in with replace and without addToBackStack, so it is not pushed onto
        // the fragment back stack.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fl_coop_main, CooperationTabFragment())
                .commit()
    }
}
