/*
 * Shows traffic figures: on creation it shows the progress bar, requests flow statistics on an io
 * thread and handles the answer on the main thread. A correct answer is cast to a list of
 * StatisticFlowEntity and written into three rows of views, and the progress bar is hidden in
 * onFinish. The disposables given to the request are cleared when the activity is destroyed.
 */
package com.selrivio.seller.func.statistics.flowdata

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.selrivio.seller.R
import com.selrivio.seller.api.wechat.StatisticApi
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.StatisticFlowEntity
import com.selrivio.seller.network.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FlowDataActivity: BaseActivity() {
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flow_data)
        initToolBar("流量分析", findViewById<Toolbar>(R.id.tl_flow_data))
        showProgressBar()
        loadFlowData()
    }

    override fun onClick(view: View?) {
        
    }
    
    private fun loadFlowData() {
        ApiClient.createSellerApi(StatisticApi::class.java)
                .getFlowStatistics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>(applicationContext, disposables) {
                    
                    override fun onNextCorrect(t: Any) {
                        val flowList = t as List<StatisticFlowEntity>
                        showFlowData(flowList)
                    }
                    
                    override fun onFinish() {
                        super.onFinish()
                        hideProgressBar()
                    }
                })
    }
    
    private fun showFlowData(flowList: List<StatisticFlowEntity>) {
        // Only a list of exactly three entries is shown; with two or four entries every field
        // keeps its layout text. Entry i fills row i+1, its pv going into the order_count view and
        // its uv into the sale_count view.
        if (flowList.size == 3) {
            findViewById<TextView>(R.id.tv_flow_data_order_count1).text = flowList[0].pv.toString()
            findViewById<TextView>(R.id.tv_flow_data_sale_count1).text = flowList[0].uv.toString()
            findViewById<TextView>(R.id.tv_flow_data_order_count2).text = flowList[1].pv.toString()
            findViewById<TextView>(R.id.tv_flow_data_sale_count2).text = flowList[1].uv.toString()
            findViewById<TextView>(R.id.tv_flow_data_order_count3).text = flowList[2].pv.toString()
            findViewById<TextView>(R.id.tv_flow_data_sale_count3).text = flowList[2].uv.toString()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Clearing once the activity is gone disposes whatever BaseObserver registered in
        // disposables, so a late answer is not delivered to these views.
        disposables.clear()
    }
}
