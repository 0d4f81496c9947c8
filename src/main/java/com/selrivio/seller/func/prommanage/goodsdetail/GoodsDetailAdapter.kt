/*
 * Renders promotion goods as list rows. onCreateViewHolder inflates one row layout and wraps it in
 * GoodsDetailViewHolder, which looks up its six child views once. onBindViewHolder then fills
 * those views from the entity at the bound position in mDataList, the list given to BaseAdapter.
 */
package com.selrivio.seller.func.prommanage.goodsdetail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.entity.GoodsManageEntity

class GoodsDetailAdapter(context: Context, list: List<GoodsManageEntity>) : BaseAdapter<GoodsManageEntity, Unit>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_promotion_goods_detail, parent, false)
        return GoodsDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only this adapter's own holders are filled; a holder of any other type is left as it is.
        if (holder is GoodsDetailViewHolder) {
            val goodsBean = mDataList[position]
            // masterImg is used as a path under a fixed base URL, and the image view loads the
            // result on its own.
            holder.productImage.setImageURI("https://www.shop.example/file/images/" + goodsBean.masterImg)
            holder.nameText.text = goodsBean.name
            holder.codeText.text ="条码：" + goodsBean.productCode
            holder.salesText.text = "活动销量：" + goodsBean.promotionSales.toString()
            holder.priceText.text = "¥ " + goodsBean.price
            // A null, empty or whitespace-only normName shows placeholder text instead. For
            // example, "  " falls back, so the spec view is never blank.
            holder.specText.text = if (goodsBean.normName.isNullOrBlank()) "规格为空" else goodsBean.normName
        }
    }

    /**
     * The lookups are cached here, so binding a row does no view search.
     */
    class GoodsDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val productImage = itemView.findViewById<SimpleDraweeView>(R.id.sdv_item_prom_goods_detail)
        val nameText = itemView.findViewById<TextView>(R.id.tv_item_prom_goods_detail_name)
        val codeText = itemView.findViewById<TextView>(R.id.tv_item_prom_goods_detail_code)
        val salesText = itemView.findViewById<TextView>(R.id.tv_item_prom_goods_detail_sales)
        val priceText = itemView.findViewById<TextView>(R.id.tv_item_prom_goods_detail_price)
        val specText = itemView.findViewById<TextView>(R.id.tv_item_prom_goods_detail_spec)
    }
}
