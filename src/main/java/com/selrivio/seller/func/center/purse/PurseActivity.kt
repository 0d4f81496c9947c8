/*
 * Shows the seller's wallet balance and opens a withdraw dialog. onCreate creates a
 * PursePresenter, which calls back into setPresenter to fill the presenter field, and then starts
 * the load. The presenter writes the balance back through showMoney and is unsubscribed in
 * onDestroy.
 */
package com.selrivio.seller.func.center.purse

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.selrivio.seller.R
import com.selrivio.seller.base.BaseActivity

/**
 * 钱包
 */
class PurseActivity : BaseActivity(), PurseContract.View {

   private lateinit var presenter:PursePresenter

    override fun setPresenter(presenter: PurseContract.Presenter) {
        bindPresenter(presenter)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purse)
        initToolBar("我的钱包", findViewById<Toolbar>(R.id.tl_purse))
        showProgressBar()
        // the presenter registers itself through setPresenter
        PursePresenter(this)
        // Must follow the constructor call, since the lateinit field is only set by that callback;
        // the progress bar shown above is hidden when the load finishes.
        presenter.subscribe()
        findViewById<View>(R.id.btn_purse_out).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.showWithdrawDialog()
            }
        })
    }

    override fun onClick(view: View) {
    }

    fun bindPresenter(presenter: PurseContract.Presenter) {
        // The cast throws ClassCastException for any other Presenter implementation.
        this.presenter = presenter as PursePresenter
    }

    override fun showMoney(money: String) {
        findViewById<TextView>(R.id.tv_purse_money).text = "¥ $money"
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }


}
