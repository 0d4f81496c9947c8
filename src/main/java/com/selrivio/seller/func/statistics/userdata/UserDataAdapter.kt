/*
 * Binds UserDataEntity items to RecyclerView rows. onCreateViewHolder inflates one row layout and
 * wraps it in a ViewHolder that looks up its four text views once. onBindViewHolder reads the item
 * at the position from mDataList and fills in the name, the money amount with a yen prefix, the
 * order count and the visit count.
 */
package com.selrivio.seller.func.statistics.userdata

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.entity.UserDataEntity

class UserDataAdapter(context: Context, users: List<UserDataEntity>) : BaseAdapter<UserDataEntity, Void>(context, users) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a row layout that lacks any of these ids fail when the holder is created,
         * rather than later during binding.
         */
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_user_data_name)!!
        val moneyView: TextView = itemView.findViewById<TextView>(R.id.tv_user_data_money)!!
        val orderCountView: TextView = itemView.findViewById<TextView>(R.id.tv_user_data_order_count)!!
        val pvView: TextView = itemView.findViewById<TextView>(R.id.tv_user_data_pv)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        val layout = LayoutInflater.from(mContext).inflate(R.layout.layout_user_data, parent, false)
        return UserDataAdapter.ViewHolder(layout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val userData = mDataList[position]
        // A holder of any other type is left unbound.
        if (holder is ViewHolder) {
            holder.nameView.text = userData.name
            // For example, a money value of 12.5 shows as "¥ 12.5".
            holder.moneyView.text = "¥ ${userData.money}"
            holder.orderCountView.text = userData.orderCount.toString()
            holder.pvView.text = userData.visitView.toString()
        }
    }
}
