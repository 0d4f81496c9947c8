/*
 * Serves as the statistics menu: it inflates a layout of tappable rows and, once started, wires
 * each row to open its report screen. Four rows start their activity directly, while the
 * settlement row chains two DatePickerHelper dialogs and passes the chosen start and end values to
 * StatisticSearchActivity as Long extras. Listeners are set in onStart rather than onCreateView,
 * so they are attached again, replacing the old ones, each time the fragment starts. The view!!
 * calls rely on onCreateView having returned a view by then.
 */
package com.selrivio.seller.func.statistics

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.selrivio.seller.R
import com.selrivio.seller.func.statistics.flowdata.FlowDataActivity
import com.selrivio.seller.func.statistics.goodsdata.GoodsDataActivity
import com.selrivio.seller.func.statistics.salesdata.SalesDataActivity
import com.selrivio.seller.func.statistics.statisticsearch.StatisticSearchActivity
import com.selrivio.seller.func.statistics.userdata.UserDataActivity

class StatisticsFragment: Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_statistics_v2, container, false)
    }

    override fun onStart() {
        super.onStart()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        view!!.findViewById<RelativeLayout>(R.id.rl_ssv2_sales_data)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        startActivity(Intent(context, SalesDataActivity::class.java))
                    }
                })
        view !!.findViewById<RelativeLayout>(R.id.rl_ssv2_goods_data)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        startActivity(Intent(context, GoodsDataActivity::class.java))
                    }
                })
        view!!.findViewById<RelativeLayout>(R.id.rl_ssv2_flow_data).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(context, FlowDataActivity::class.java))
            }
        })
        view !!.findViewById<RelativeLayout>(R.id.rl_ssv2_user_data)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        startActivity(Intent(context, UserDataActivity::class.java))
                    }
                })
        // The settlement report asks for its start day (mode 1) and then its end day.
        view!!.findViewById<RelativeLayout>(R.id.rl_ssv2_settlement).setOnClickListener {
            DatePickerHelper(activity, object : DatePickerHelper.DatePickerCallback {
                // The end picker is created only inside the start picker's onConfirm, so it closes
                // over start; cancelling either dialog ends the chain without opening the search.
                override fun onConfirm(selectedDate: String, start: Long) = DatePickerHelper(activity, object : DatePickerHelper.DatePickerCallback {
                    // These two extras keys are the names under which StatisticSearchActivity
                    // receives the range; start and end are the Long values the two pickers
                    // reported.
                    override fun onConfirm(selectedDate: String, end: Long) = startActivity(Intent(context, StatisticSearchActivity::class.java)
                            .putExtra("key:start:time", start).putExtra("key:end:time", end))
                    override fun onCancel() {}
                }, 2).show()
                override fun onCancel() {}
            }, 1).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
