/*
 * Binds promotion entities into list rows, each showing source, name, a start-to-end time range, a
 * rule line and a status label. The rule text is parsed from the entity's content by a parser
 * chosen by its type, and each status code maps to a fixed label. Clicking a row hands the bound
 * entity to the listener given at construction.
 */
package com.selrivio.seller.func.prommanage

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.base.OnItemClickedListener
import com.selrivio.seller.entity.PromotionEntity
import com.selrivio.seller.util.CommonUtil
import com.selrivio.seller.util.Logger
import com.selrivio.seller.util.PromotionJsonUtil

/**
 * 活动列表Adapter
 */
class PromotionAdapter(context: Context, list: List<PromotionEntity>, listener: OnItemClickedListener<PromotionEntity>)
    : BaseAdapter<PromotionEntity, OnItemClickedListener<PromotionEntity>>(context, list, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_home_prom, parent, false)
        // One row layout serves every position, so viewType is not used.
        return PromotionAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PromotionAdapter.ViewHolder) {
            val entity = mDataList.get(position)
            Logger.log("promID: " + entity.promotionId)
            // Set on each bind because holders are reused. The lambda captures this position's
            // entity.
            holder.itemView.setOnClickListener {
                mListener.onItemClicked(entity)
            }
            holder.sourceView.setText(entity.sourceName)
            holder.nameView.setText(entity.name)

            holder.timeView.text = "${CommonUtil.formatTime(entity.startTime)}-${CommonUtil.formatTime(entity.endTime)}"

            // Types 1 to 5 each pick their own parser. Any other type writes an empty rule, which
            // also replaces text left by a reused row.
            val rule : String = when(entity.type) {
                1 -> PromotionJsonUtil.getDiscountRule(entity.content)
                2 -> {
                    Logger.log("Content: ${entity.content}")
                    PromotionJsonUtil.getSendRule(entity.content)
                }
                3 -> PromotionJsonUtil.getReductionRule(entity.content)
                4 -> PromotionJsonUtil.getCouponRule(entity.content)
                5 -> PromotionJsonUtil.getNewConsumerRule(entity.content)
                else -> ""
            }

            holder.ruleView.text = rule

            // Codes not listed, for example 2, fall through to the fallback label.
            val statusText = when(entity.status) {
                4 -> "即将开始"
                5 -> "正在进行"
                6 -> "已经结束"
                1 -> "正在报名"
                13 -> "已经取消"
                3 -> "审核通过"
                15 -> "驳回活动"
                else -> "未知状态"
            }

            holder.flagView.text = statusText
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder and reused across binds.
         */
        val sourceView = itemView.findViewById<TextView>(R.id.tv_item_prom_source)
        val nameView = itemView.findViewById<TextView>(R.id.tv_item_prom_name)
        val timeView = itemView.findViewById<TextView>(R.id.tv_item_prom_time)
        val ruleView = itemView.findViewById<TextView>(R.id.tv_item_prom_rule)
        val flagView = itemView.findViewById<TextView>(R.id.tv_item_prom_flag)
    }

}
