/*
 * Shows categories as clickable rows with a name and an optional icon, and reports each tapped
 * category and its position to the SelectListener.
 */
package com.selrivio.seller.func.prommanage.add

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.entity.CateEntity

class CateAdapter @JvmOverloads constructor(
        context: Context, list: List<CateEntity>, listener: AddPromotionContract.SelectListener, private val showIcon: Boolean = true
) : BaseAdapter<CateEntity, AddPromotionContract.SelectListener>(context, list, listener) {

    class CateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val nameView: TextView = itemView.findViewById(R.id.tv_item_add_prom_cate)
        val iconView: ImageView = itemView.findViewById(R.id.iv_item_add_prom_cate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_add_prom_cate, parent, false)
        return CateViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CateViewHolder) {
            val entity = mDataList[position]
            // GONE, not INVISIBLE, so rows without the icon take no space for it; the flag holds
            // for every row of this adapter.
            holder.iconView.visibility = if (showIcon) View.VISIBLE else View.GONE
            holder.nameView.text = entity.name
            // The listener is set again on each bind, so a recycled row reports the entity and
            // position it was last bound to.
            holder.itemView.setOnClickListener {
                mListener.onCateSelected(entity, position)
            }
        }
    }

}
