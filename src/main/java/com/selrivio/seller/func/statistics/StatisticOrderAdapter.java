/*
 * Binds order entities to RecyclerView rows for the statistics screens. Each row shows an avatar
 * loaded through Fresco, the order number, the paid amount, the user name and the phone. The list
 * and context come from the BaseAdapter superclass as mDataList and mContext. This adapter only
 * inflates and fills rows; it never changes the list.
 */
package com.selrivio.seller.func.statistics;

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
import com.selrivio.seller.entity.OrderEntity;

import java.util.List;

public class StatisticOrderAdapter extends BaseAdapter<OrderEntity, Void> {
    public StatisticOrderAdapter(Context context, @NonNull List<OrderEntity> dataList) {
        super(context, dataList);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the row itself while the row still gets
        // the parent's layout params.
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.statistic_item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderEntity entity = mDataList.get(position);
        // The avatar URL is a fixed base path with entity.avatar appended. ResizeOptions asks
        // Fresco to decode at about 200x200, which keeps list images small in memory.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("https://www.shop.example/file/images/" + entity.avatar))
                .setResizeOptions(new ResizeOptions(200, 200)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
        ((OrderViewHolder) holder).avatarView.setController(controller);
        ((OrderViewHolder) holder).orderIdView.setText("订单编号：" + entity.orderSn);
        ((OrderViewHolder) holder).priceView.setText("¥ " + entity.moneyPaidReality);
        ((OrderViewHolder) holder).nameView.setText("用户名：" + entity.name);
        ((OrderViewHolder) holder).phoneView.setText(entity.mobile);
    }

    /**
     * Looks up each row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    private static class OrderViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView orderIdView;
        private TextView phoneView;
        private TextView priceView;
        private TextView nameView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.sdv_statistic_item_order);
            nameView = itemView.findViewById(R.id.tv_statistic_item_order_name);
            priceView = itemView.findViewById(R.id.tv_statistic_item_order_price);
            phoneView = itemView.findViewById(R.id.tv_statistic_item_order_phone);
            orderIdView = itemView.findViewById(R.id.tv_statistic_item_order_id);
        }
    }
}
