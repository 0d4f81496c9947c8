/*
 * Shows sales statistics in three rows. onCreate shows the base progress indicator and starts one
 * request for sale statistics on an IO thread. The result comes back on the main thread, where it
 * is written into six text views, and the indicator is hidden when the observer finishes. The
 * request's observer is given a CompositeDisposable, which is disposed in onDestroy.
 */
package com.selrivio.seller.func.statistics.salesdata

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.selrivio.seller.R
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.api.wechat.StatisticApi
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.StatisticSaleEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SalesDataActivity : BaseActivity() {

    /**
     * Handed to the request's BaseObserver. Once onDestroy disposes it, any disposable added later
     * is disposed at once, so this composite serves a single activity lifetime.
     */
    private val disposables = CompositeDisposable()
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_data)
        setSupportActionBar(findViewById(R.id.tl_sales_data))
        initToolBar("销售情况", findViewById(R.id.tl_sales_data))
        progressBar = ProgressBar(this)
        // The indicator is shown before the request starts and is hidden only in the observer's
        // onFinish.
        showProgressBar()
        loadSalesData()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    private fun loadSalesData() {
        // Work is subscribed on Schedulers.io so the network call stays off the main thread, and
        // observed on the main thread because onNextCorrect writes to views.
        ApiClient.createSellerApi(StatisticApi::class.java).getSaleStatistics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: BaseObserver<List<StatisticSaleEntity>>(applicationContext, disposables) {
                    override fun onNextCorrect(data: List<StatisticSaleEntity>) {
                        showSalesData(data)
                    }

                    override fun onFinish() {
                        // The base onFinish runs first, then the indicator is hidden.
                        super.onFinish()
                        hideProgressBar()
                    }
                })
    }

    private fun showSalesData(data: List<StatisticSaleEntity>) {
        // Only a list of exactly three entries is shown, with entry i filling row i+1. A list of 2
        // or 4 entries writes nothing, so all six views keep their layout text.
        if (data.size == 3) {
            findViewById<TextView>(R.id.tv_sales_data_order_count1).text = data[0].orderCount.toString()
            findViewById<TextView>(R.id.tv_sales_data_sale_count1).text = data[0].money.toString()

            findViewById<TextView>(R.id.tv_sales_data_order_count2).text = data[1].orderCount.toString()
            findViewById<TextView>(R.id.tv_sales_data_sale_count2).text = data[1].money.toString()

            findViewById<TextView>(R.id.tv_sales_data_order_count3).text = data[2].orderCount.toString()
            findViewById<TextView>(R.id.tv_sales_data_sale_count3).text = data[2].money.toString()
        }
    }

    override fun onClick(v: View?) {

    }

}
