/*
 * Binds the rows of the product statistics list: each row shows a product image loaded with
 * Fresco, the product name, the amount and the count. The second type argument is Void, so this
 * adapter takes no listener, and rows only display the data in the list handed to BaseAdapter.
 */
package com.selrivio.seller.func.statistics.statisticsearch;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.entity.StatisticGoodsEntity;

import java.util.List;

public class StatisticGoodsAdapter extends BaseAdapter<StatisticGoodsEntity, Void> {


    /**
     * @param context 上下文
     * @param mList   列表数据
     */
    public StatisticGoodsAdapter(Context context, @NonNull List<StatisticGoodsEntity> mList) {
        super(context, mList);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.statistic_item_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoodsViewHolder vh = (GoodsViewHolder) holder;
        StatisticGoodsEntity entity = mDataList.get(position);

        // The image URI is a fixed base address followed by masterImg. ResizeOptions asks Fresco
        // for a 300 by 300 decode, which bounds the memory each row uses whatever the size of the
        // source image.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("https://www.seller.example/file/images/" + entity.masterImg))
                .setResizeOptions(new ResizeOptions(300, 300))
                .build();

        // Each bind builds a new controller that replaces the one from the row's previous item, so
        // a recycled view does not keep the old request.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .build();
        vh.image.setController(controller);

        vh.name.setText(entity.name);
        // moneyAmount is shown after a yuan sign and number gets the 件 suffix; for example 12.5
        // and 3 are shown as "¥ 12.5" and "3件".
        vh.price.setText("¥ " + entity.moneyAmount);
        vh.sales.setText(entity.number + "件");


    }

    /**
     * Caches the four row views, looked up once for each inflated row.
     */
    private static class GoodsViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private TextView name, sales, price;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.sdv_statistic_item_goods);
            name = itemView.findViewById(R.id.tv_statistic_item_goods_name);
            sales = itemView.findViewById(R.id.tv_statistic_item_goods_sales);
            price = itemView.findViewById(R.id.tv_statistic_item_goods_price);
        }
    }

}
