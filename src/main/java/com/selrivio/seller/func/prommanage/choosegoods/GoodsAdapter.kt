/*
 * Binds goods into the picker's grid cells: image, name, spec, price and a check mark. A tap
 * toggles nothing here. It only reports the position and item to the GoodsSelectListener, so the
 * mark changes only when a cell is bound again after isChecked has changed.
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

class GoodsAdapter(context: Context, list: List<GoodsManageEntity>, listener: ChooseGoodsContract.GoodsSelectListener) : BaseAdapter<GoodsManageEntity, ChooseGoodsContract.GoodsSelectListener>(context, list, listener) {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_choose_goods, parent, false)
        return GoodsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is GoodsViewHolder) {
            val goods = mDataList[position]
            // The stored masterImg is appended to a fixed base address.
            holder.image.setImageURI("https://www.shop.example/file/images/" + goods.masterImg)
            holder.nameView.text = goods.name
            // A null or blank normName shows the placeholder text instead.
            var specText = "规格为空"
            if (!goods.normName.isNullOrBlank()) specText = goods.normName
            holder.specView.text = specText
            holder.priceView.text = "¥ ${goods.price}"
            // GONE when unchecked, so unchecked cells show no checkbox at all.
            holder.checkBox.visibility = if (goods.isChecked) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                // The position is captured at bind time, so the reported index is the one from the
                // last bind; false marks a tap from the grid, not from search.
                mListener.onGoodsChecked(position, goods, false)
            }
        }
    }

    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<SimpleDraweeView>(R.id.sdv_item_choose_goods)

        val nameView = itemView.findViewById<TextView>(R.id.tv_item_choose_goods_name)

        val priceView = itemView.findViewById<TextView>(R.id.tv_item_choose_goods_price)

        val specView = itemView.findViewById<TextView>(R.id.tv_item_choose_goods_spec)

        val checkBox = itemView.findViewById<CheckBox>(R.id.cb_item_choose_goods)

    }
}
