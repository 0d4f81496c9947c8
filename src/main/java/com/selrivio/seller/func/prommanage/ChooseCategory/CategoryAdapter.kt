/*
 * Shows CateEntity items in a RecyclerView using the context, list and listener held by
 * BaseAdapter as mContext, mDataList and mListener. Each row shows the category name and a check
 * icon that is visible only while the entity's isChecked is true. A tap on a row reports the
 * entity and its bound position to the CategoryClickListener.
 */
package com.selrivio.seller.func.prommanage.ChooseCategory

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.layout_item_choose_cate.view.*

import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.entity.CateEntity

class CategoryAdapter(context: Context, list: List<CateEntity>, listener: CategoryClickListener) :
        BaseAdapter<CateEntity, CategoryClickListener>(context, list, listener) {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return CategoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_choose_cate, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is CategoryViewHolder) {
            val cate = mDataList[position]
            holder.nameView.text = mDataList[position].name
            // The position is captured when the row is bound, so it goes stale if items move
            // without a rebind; callers must rebind before relying on it again.
            holder.itemView.setOnClickListener {
                mListener.onCategoryClick(cate, position)
            }
            // Set on every bind in both branches because recycled holders keep the visibility from
            // their previous item.
            holder.checkIcon.visibility = if (cate.isChecked) View.VISIBLE else View.GONE
        }
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.tv_item_choose_cate
        val checkIcon = itemView.iv_item_choose_cate
    }
}
