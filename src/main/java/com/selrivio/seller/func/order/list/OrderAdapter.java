/*
 * Binds a list of order entities into recycler rows, using one inflated layout per row and a
 * holder that caches the row's child views. Each bind fills the avatar, display name, phone,
 * delivery label, paid amount and payment label from the entity at that position. It also routes a
 * tap on the row to the listener given at construction.
 */
package com.selrivio.seller.func.order.list;

import android.content.Context;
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
import com.selrivio.seller.base.OnItemClickedListener;
import com.selrivio.seller.entity.OrderEntity;

import java.util.List;

public class OrderAdapter extends BaseAdapter<OrderEntity, OnItemClickedListener<OrderEntity>> {

    public OrderAdapter(Context context, @NonNull List<OrderEntity> list, @Nullable OnItemClickedListener listener) {
        super(context, list, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent for layout parameters but not attached, since the
        // RecyclerView attaches them itself.
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_no_check, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderEntity orderEntity = mDataList.get(position);

        ((ItemHolder) holder).avatarView.setImageURI("https://shop.example/file/images/" + orderEntity.avatar);
        // The lambda captures this bind's entity, so a recycled row always reports the order it
        // currently shows.
        holder.itemView.setOnClickListener(v -> mListener.onItemClicked(orderEntity));
        // A null or empty name falls back to memberName, so the label is rewritten on every bind
        // either way.
        if (!TextUtils.isEmpty(orderEntity.name))
            ((ItemHolder) holder).nameView.setText("用户名: " + orderEntity.name);
        else ((ItemHolder) holder).nameView.setText("用户名: " + orderEntity.memberName);
        ((ItemHolder) holder).phoneView.setText(orderEntity.mobile);
        ((ItemHolder) holder).deliveryView.setText((orderEntity.deliveryType == 1) ? "配送方式：配送" : "配送方式：自提");
        ((ItemHolder) holder).priceView.setText("¥ " + orderEntity.moneyPaidReality);
        String payWay = null;
        // ALIPAY and OFFLINE are matched ignoring case, and any other non-null code, even an empty
        // one, gets the third label. For example, "alipay" gives the first label and "CARD" gives
        // the third.
        if (orderEntity.paymentCode != null)
            payWay = orderEntity.paymentCode.equalsIgnoreCase("ALIPAY") ? "支付宝" :
                    orderEntity.paymentCode.equalsIgnoreCase("OFFLINE") ? "线下支付" : "微信支付";

        // The pay-way text is cleared when paymentCode is null, so a recycled row does not keep
        // the previous order's.
        if (!TextUtils.isEmpty(payWay))
            ((ItemHolder) holder).payWayView.setText("支付方式：" + payWay);
        else ((ItemHolder) holder).payWayView.setText("");
    }

    /**
     * Looks up each child view once per inflated row, so binding does no findViewById calls.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView phoneView;
        private TextView payWayView;
        private TextView deliveryView;
        private TextView priceView;


        public ItemHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.sdv_item_no_check);
            nameView = itemView.findViewById(R.id.tv_item_no_check_name);
            phoneView = itemView.findViewById(R.id.tv_item_no_check_phone);
            payWayView = itemView.findViewById(R.id.tv_item_no_check_payway);
            deliveryView = itemView.findViewById(R.id.tv_item_order_dw);
            priceView = itemView.findViewById(R.id.tv_item_order_price);
        }
    }
}
