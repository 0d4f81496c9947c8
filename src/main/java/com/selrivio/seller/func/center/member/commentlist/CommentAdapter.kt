/*
 * RecyclerView adapter that shows one comment per row. It inflates item_comment, keeps the row's
 * child views in a holder, and on bind fills rating, image, buyer name, mobile and product name
 * from the entity at that position in mDataList. A tap hands the whole entity to the listener
 * given to the base class; in this module that listener is the presenter, which opens the detail
 * screen.
 */
package com.selrivio.seller.func.center.member.commentlist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.entity.CommentEntity
import com.selrivio.seller.widget.RatingLinearLayout

class CommentAdapter(context: Context, data: List<CommentEntity>, listener: CommentListContract.ItemClickListener) : BaseAdapter<CommentEntity, CommentListContract.ItemClickListener>(context, data, listener){
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view)
    }

    /**
     * Looks up each child view once per inflated row; the !! makes a missing id in item_comment
     * fail when the holder is created rather than later at bind.
     */
    private class CommentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val ratingLayout = itemView.findViewById<RatingLinearLayout>(R.id.ll_item_comment_rating)!!
        val productNameView = itemView.findViewById<TextView>(R.id.tv_item_comment_product_name)!!
        val nameView = itemView.findViewById<TextView>(R.id.tv_item_comment_name)!!
        val mobileView = itemView.findViewById<TextView>(R.id.tv_item_comment_mobile)!!
        val picView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_item_comment)!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Holders of any other type are left as they are.
        if (holder is CommentViewHolder) {
            val comment = mDataList[position]
            holder.ratingLayout.setRate(comment.grade)
            holder.picView.setImageURI("https://www.shop.example/file/images/${comment.userPic}")
            holder.mobileView.text = comment.userMobile
            holder.nameView.text = comment.userName
            holder.productNameView.text = comment.name1
            holder.itemView.setOnClickListener {
                mListener.onItemClick(comment)
            }
        }
    }
}
