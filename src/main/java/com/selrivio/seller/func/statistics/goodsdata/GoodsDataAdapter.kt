/*
 * Binds each GoodsDataEntity to an item_goods_data row showing image, name, price, specification,
 * sales and page views, with each child view looked up once per holder.
 */
package com.selrivio.seller.func.statistics.goodsdata

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.base.OnItemClickedListener
import com.selrivio.seller.entity.GoodsDataEntity

class GoodsDataAdapter(context: Context, list: List<GoodsDataEntity>):
        BaseAdapter<GoodsDataEntity, OnItemClickedListener<GoodsDataEntity>>(context, list) {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_data, parent, false)
        return GoodsViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsDataEntity = mDataList[position]
        if (holder is GoodsViewHolder) {
            // The image address is a fixed base path followed by the entity's image field, passed
            // to the drawee view as a URI.
            holder.imageView.setImageURI("https://www.seller.example/file/images/${goodsDataEntity.image}")
            holder.nameView.text = goodsDataEntity.name1
            holder.priceView.text = "\u00a5${goodsDataEntity.price}"
            if (goodsDataEntity.normName.isNullOrEmpty()) {
                // The placeholder is written into the entity itself, so the shared list keeps it
                // and later binds of this row skip this branch.
                goodsDataEntity.normName = "规格为空"
            }
            holder.specView.text = goodsDataEntity.normName
            holder.salesView.text = "销量：${goodsDataEntity.sales}"
            holder.pvView.text = "浏览量：${goodsDataEntity.chickNum}"
        }
    }
    
    
    class GoodsViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * Each lookup uses !!, so a layout missing any of these ids fails when the holder is
         * created, not when it is bound.
         */
        val imageView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_item_goods_data)!!
        val nameView = itemView.findViewById<TextView>(R.id.tv_item_goods_data_name)!!
        val specView = itemView.findViewById<TextView>(R.id.tv_item_goods_data_spec)!!
        val salesView = itemView.findViewById<TextView>(R.id.tv_item_goods_data_sales)!!
        val priceView = itemView.findViewById<TextView>(R.id.tv_item_goods_data_price)!!
        val pvView = itemView.findViewById<TextView>(R.id.tv_item_goods_data_pv)!!
    }
    
}
