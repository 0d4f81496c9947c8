/*
 * Binds each GoodsManageEntity to a goods_manage_item_nice row, choosing the action button, flag
 * and progress bar from the entity's templateStatus. All rows share one view type.
 * onBindViewHolder reads mDataList and routes clicks to the mListener given to the constructor:
 * the action button calls onSellClick or onUpdateClick with the item and its bound position, and
 * the whole row calls onItemClick. Holders are recycled, so each status branch sets the visibility
 * of all three status views itself, and stale state from an earlier item does not show.
 */
package com.selrivio.seller.func.goods.manage

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R
import com.selrivio.seller.base.BaseAdapter
import com.selrivio.seller.entity.GoodsManageEntity
import com.selrivio.seller.util.Logger

class GoodsManageAdapter(context: Context,
                         list: List<GoodsManageEntity>,
                         listener: GoodsManageContract.ItemActionListener)
    : BaseAdapter<GoodsManageEntity, GoodsManageContract.ItemActionListener>(context, list, listener) {

    /**
     * These values are compared with templateStatus. Any other value, null included, falls to the
     * else branch, which hides the button, the flag and the progress bar.
     */
    private val STATUS_SELL = 1 //代销
    private val STATUS_UPDATE = 2 //可更新
    private val STATUS_SYNC = 3 //已同步
    private val STATUS_NICE = 4 //推品

    /**
     * Child views are looked up once, when the holder is created, so binding does not search the
     * view tree each time.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_goods_mng_recommend)
        val flagView = itemView.findViewById<ImageView>(R.id.iv_goods_mng_recommend_flag)
        val titleView = itemView.findViewById<TextView>(R.id.tv_goods_mng_recommend_title)
        val priceView = itemView.findViewById<TextView>(R.id.tv_goods_mng_recommend_price)
        val specView = itemView.findViewById<TextView>(R.id.tv_goods_mng_recommend_spec)
        val editView = itemView.findViewById<TextView>(R.id.tv_goods_mng_recommend_edit)
        val bottomView = itemView.findViewById<TextView>(R.id.tv_goods_mng_recommend_bottom)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.pb_goods_mng_recommend)
    }

    /**
     * viewType is ignored, so every row inflates the same layout and gets an ItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutView = LayoutInflater.from(mContext).inflate(R.layout.goods_manage_item_nice, parent, false)
        return ItemViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mDataList[position]
        Logger.log("当前position：$position")
        // A null status is only logged here; the when below sends it to the else branch.
        if (item.templateStatus == null) {
            Logger.log("templateStatus=null")
        }
        // A holder that is not an ItemViewHolder is left unbound.
        when (holder) {
            is ItemViewHolder -> {
                when (item.templateStatus) {
                    STATUS_SELL -> { // 代销
                        holder.editView.setBackgroundResource(R.drawable.bg_goods_mange_operate)
                        holder.editView.text = "加入待售"
                        holder.progressBar.visibility = View.GONE
                        holder.editView.visibility = View.VISIBLE
                        holder.flagView.visibility = View.VISIBLE
                        // The position passed to the listener is the one captured when this row
                        // was bound.
                        holder.editView.setOnClickListener{
                            mListener.onSellClick(item, position)
                        }
                    }
                    STATUS_UPDATE -> { // 可更新
                        holder.editView.setBackgroundResource(R.drawable.bg_goods_mange_operate)
                        holder.editView.text = "更新商品"
                        holder.progressBar.visibility = View.GONE
                        holder.editView.visibility = View.VISIBLE
                        holder.flagView.visibility = View.GONE
                        holder.editView.setOnClickListener{
                            mListener.onUpdateClick(item, position)
                        }
                    }
                    STATUS_SYNC -> { // 已同步
                        holder.editView.setBackgroundResource(R.drawable.bg_goods_unoperate)
                        holder.editView.text = "已同步"
                        holder.progressBar.visibility = View.GONE
                        holder.editView.visibility = View.VISIBLE
                        holder.flagView.visibility = View.GONE
                        // a recycled holder may still carry a click listener bound to another item
                        holder.editView.setOnClickListener(null)
                    }
                    // Only the progress bar shows. The button is GONE, so any text or listener it
                    // kept from an earlier bind cannot be seen or tapped.
                    STATUS_NICE -> { // 推品
                        holder.progressBar.visibility = View.VISIBLE
                        holder.editView.visibility = View.GONE
                        holder.flagView.visibility = View.GONE
                    }
                    else -> { // 其他
                        holder.progressBar.visibility = View.GONE
                        holder.editView.visibility = View.GONE
                        holder.flagView.visibility = View.GONE
                    }
                }
                holder.itemView.setOnClickListener {
                    mListener.onItemClick(item)
                }
                // The URI is a fixed base address plus masterImg. In Kotlin, String plus a null
                // masterImg appends the text "null".
                holder.imageView.setImageURI("https://www.shop.example/file/images/" + item.masterImg)
                holder.titleView.text = item.name
                // The price is shown through its string form, so a price of 12.5 displays as "¥
                // 12.5".
                holder.priceView.text = "¥ ${item.price}"
                // TextUtils.isEmpty is true for both null and zero length, so either case shows
                // the 规格为空 placeholder.
                holder.specView.text = if (TextUtils.isEmpty(item.normName)) "规格为空" else item.normName
                holder.bottomView.text = item.productCode
            }
        }
    }


}
