/*
 * Shows goods as clickable images loaded from the seller server by each entity's masterImg, and
 * reports a tapped item and its position through the SelectListener's goods callback.
 */
package com.selrivio.seller.func.prommanage.add

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.entity.GoodsManageEntity

class GoodsAdapter(
        context: Context, list: List<GoodsManageEntity>, listener: AddPromotionContract.SelectListener
) : BaseAdapter<GoodsManageEntity, AddPromotionContract.SelectListener>(context, list, listener) {

    class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val imageView: SimpleDraweeView = itemView.findViewById(R.id.sdv_add_prom_goods)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_add_prom_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check always passes here, since onCreateViewHolder only makes GoodsViewHolder.
        if (holder is GoodsViewHolder) {
            val entity = mDataList[position]
            // SimpleDraweeView loads the image from this URI asynchronously; masterImg is appended
            // as the file name under a fixed image path.
            holder.imageView.setImageURI("https://www.seller.example/file/images/${entity.masterImg}")
            holder.itemView.setOnClickListener {
                mListener.onGoodsSelected(entity, position)
            }
        }
    }

}
