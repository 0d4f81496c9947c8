/*
 * Renders search-result rows for the goods picker: thumbnail, name, spec text with a placeholder,
 * and price. The check box is shown only for goods flagged as checked. Taps go to the listener
 * with inSearch set to true, so the presenter refreshes the row in this adapter and not in the
 * category list.
 */
package com.selrivio.seller.func.prommanage.choosegoods

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.entity.GoodsManageEntity

class SearchGoodsAdapter(context: Context
                         , list: List<GoodsManageEntity>
                         , listener: ChooseGoodsContract.GoodsSelectListener)
    : BaseAdapter<GoodsManageEntity, ChooseGoodsContract.GoodsSelectListener>(context, list, listener) {


    override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_choose_search_goods, group, false)
        return SearchGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is SearchGoodsViewHolder) {
            val entity = mDataList[position]
            holder.thumbnail.setImageURI("https://www.shop.example/file/images/" + entity.masterImg)
            holder.nameView.text = entity.name
            // Falls back to the placeholder text when normName is null or blank.
            val specText = if (entity.normName.isNullOrBlank()) "规格为空" else entity.normName
            holder.specView.text = specText
            val priceText = "¥ ${entity.price}"
            holder.priceView.text = priceText
            // Selection is shown by making the check box visible or hidden (GONE), not by checking
            // or unchecking it.
            holder.checkBox.visibility = if (entity.isChecked) View.VISIBLE else View.GONE
            // The position is captured at bind time and passed back so the presenter can notify
            // this row.
            holder.itemView.setOnClickListener {
                mListener.onGoodsChecked(position, entity, true)
            }
        }
    }

    /**
     * Each row's views are looked up once, when the holder is created.
     */
    class SearchGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox = itemView.findViewById<CheckBox>(R.id.cb_item_choose_goods_search)
        val thumbnail = itemView.findViewById<SimpleDraweeView>(R.id.sdv_item_choose_goods_search)
        val nameView = itemView.findViewById<TextView>(R.id.tv_item_choose_goods_search_name)
        val specView = itemView.findViewById<TextView>(R.id.tv_item_choose_goods_search_spec)
        val priceView = itemView.findViewById<TextView>(R.id.tv_item_choose_goods_search_price)
    }
}
