/*
 * Binds the product list with two layouts chosen by product state: a wait-sale row with edit and
 * put-away buttons, and an on-sale row with sold-out and edit buttons. Both load the main picture
 * through Fresco and show the price, name and spec. Taps are sent to the GoodsActionListener with
 * the entity and its bind-time position.
 */
package com.selrivio.seller.func.goods.manage2;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.util.Logger;

import java.util.List;

/**
 * 商品列表适配器
 */
public class GoodsAdapter extends BaseAdapter<GoodsManageEntity, GoodsActionListener> {
    /**
     * getItemViewType returns these values, and onCreateViewHolder treats any type other than
     * wait-sale as on-sale.
     */
    private final int viewTypeOnSale = 1;
    private final int viewTypeWaitSale = 2;


    public GoodsAdapter(Context context, @NonNull List<GoodsManageEntity> dataList, @Nullable GoodsActionListener listener) {
        super(context, dataList, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type gets the on-sale layout.
        if (viewType == viewTypeWaitSale) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.goods_manage_item_wait_sale, parent, false);
            return new WaitSaleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.goods_manage_item_on_sale, parent, false);
            return new OnSaleViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // States 7 and 3 use the wait-sale layout; every other state uses the on-sale layout.
        // State 3 is wait-sale, and state 5 is on-sale.
        GoodsManageEntity entity = mDataList.get(position);
        // 状态为 7 或 3 时使用待售布局
        if (entity.state == 7 || entity.state == 3) {
            return viewTypeWaitSale;
        } else {
            return viewTypeOnSale;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoodsManageEntity entity = mDataList.get(position);
        // The type is recomputed here so the cast always matches the holder that
        // onCreateViewHolder built for this position.
        if (getItemViewType(position) == viewTypeWaitSale) {
            WaitSaleViewHolder viewHolder = (WaitSaleViewHolder) holder;

            // Both buttons are made visible on every bind of a wait-sale row.
            viewHolder.editView.setVisibility(View.VISIBLE);
            viewHolder.putAwayView.setVisibility(View.VISIBLE);

            // 修改
            viewHolder.editView.setOnClickListener(v -> {
                Logger.log("触发修改： " + entity.toString());
                // The index passed on is the position captured at bind time.
                mListener.onGoodsEdit(entity, position);
            });
            // 上架
            viewHolder.putAwayView.setOnClickListener(v -> {
                mListener.onGoodsPutAway(entity, position);
            });

            // 加载商品主图
            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("https://www.shop.example/file/images/" + entity.masterImg))
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(200, 200))
                    .build();
            com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .build();
            viewHolder.imageView.setController(controller);
            viewHolder.priceView.setText("¥ " + entity.price);
            viewHolder.titleView.setText(entity.name);
            // An empty or null spec shows "规格为空" instead of a bare label.
            viewHolder.specView.setText(!TextUtils.isEmpty(entity.normName) ? "规格：" + entity.normName : "规格为空");
        } else {
            OnSaleViewHolder viewHolder = (OnSaleViewHolder) holder;
            // The sold-out button is made visible on every bind of an on-sale row.
            viewHolder.soldOutView.setVisibility(View.VISIBLE);

            // 下架
            viewHolder.soldOutView.setOnClickListener(v -> {
                mListener.onGoodsSoldOut(entity, position);
            });

            // 加载商品主图
            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("https://www.shop.example/file/images/" + entity.masterImg))
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(200, 200))
                    .build();
            com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .build();
            viewHolder.imageView.setController(controller);
            viewHolder.priceView.setText("¥ " + entity.price);
            viewHolder.titleView.setText(entity.name);
            // An empty or null spec shows "规格为空" instead of a bare label.
            viewHolder.specView.setText(!TextUtils.isEmpty(entity.normName) ? "规格：" + entity.normName : "规格为空");

            // The on-sale edit goes to onGoodsEditOnSale, not onGoodsEdit, so the listener can
            // tell the two lists apart.
            viewHolder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onGoodsEditOnSale(entity, position);
                }
            });
        }

    }

    /**
     * 待售商品
     */
    private static class WaitSaleViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView priceView;
        private TextView specView;
        private TextView putAwayView;
        private TextView editView;

        public WaitSaleViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sdv_goods_mng_edit);
            titleView = itemView.findViewById(R.id.tv_goods_mng_edit_title);
            priceView = itemView.findViewById(R.id.tv_goods_mng_edit_price);
            specView = itemView.findViewById(R.id.tv_goods_mng_edit_spec);
            editView = itemView.findViewById(R.id.tv_goods_mng_edit_edit);
            putAwayView = itemView.findViewById(R.id.tv_goods_mng_edit_put_away);
        }
    }

    /**
     * 上架商品
     */
    private static class OnSaleViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView priceView;
        private TextView specView;
        private TextView soldOutView;
        private TextView editView;

        public OnSaleViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sdv_goods_mng);
            titleView = itemView.findViewById(R.id.tv_goods_mng_title);
            priceView = itemView.findViewById(R.id.tv_goods_mng_price);
            specView = itemView.findViewById(R.id.tv_goods_mng_spec);
            soldOutView = itemView.findViewById(R.id.tv_goods_mng_sold_out);
            editView = itemView.findViewById(R.id.tv_goods_mng_on_sale_edit);
        }
    }
}
