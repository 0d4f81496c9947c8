/*
 * Renders each MemberEntity from the list given by the presenter as one row of the item_member
 * layout, showing the avatar, name, mobile number and formatted update time. Clicks on a row's
 * delete text are not handled here. They go, with the bound entity, to the DeleteListener from the
 * constructor, which MemberListPresenter implements.
 */
package com.selrivio.seller.func.center.member.memberlist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.entity.MemberEntity
import com.selrivio.seller.util.CommonUtil

class MemberAdapter(context: Context,list: List<MemberEntity>,listener: MemberListContract.DeleteListener):BaseAdapter<MemberEntity,MemberListContract.DeleteListener>(context,list,listener) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_member,parent,false)
        return MemberViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is MemberViewHolder) {
            val member = mDataList[position]
            // The stored avatar value is appended to a fixed image base address to form the full
            // URL that the drawee view loads.
            holder.avatarView.setImageURI("https://img.shop.example/file/images/${member.avatar}")
            holder.nameView.text = member.name
            holder.mobileView.text = member.mobile
            holder.timeView.text = CommonUtil.formatTime(member.updateTime)
            // The lambda captures this row's entity object, so the listener receives that instance
            // rather than a position.
            holder.deleteView.setOnClickListener {
                mListener.onDeleteClick(member)
            }
        }
    }

    private class MemberViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val avatarView:SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_item_member)!!
        val nameView:TextView = itemView.findViewById<TextView>(R.id.tv_item_member_name)!!
        val mobileView:TextView = itemView.findViewById<TextView>(R.id.tv_item_member_mobile)!!
        val deleteView:TextView = itemView.findViewById<TextView>(R.id.tv_item_member_delete)!!
        val timeView:TextView = itemView.findViewById<TextView>(R.id.tv_item_member_time)!!
    }
}
