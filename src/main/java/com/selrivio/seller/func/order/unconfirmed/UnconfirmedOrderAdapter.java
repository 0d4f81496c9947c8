/*
 * Binds each loaded order to a row with a check box, avatar, buyer name, phone, paid amount and
 * payment or delivery text. The data list and listener come from BaseAdapter. Row taps and
 * check-box changes go to the listener, which UnconfirmedPresenterImpl implements to open details
 * and track the selection.
 */
package com.selrivio.seller.func.order.unconfirmed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.entity.OrderEntity;

import java.util.List;

public class UnconfirmedOrderAdapter extends BaseAdapter<OrderEntity, UnconfirmedOrderListener> {

    public UnconfirmedOrderAdapter(Context context, @NonNull List<OrderEntity> dataList, @Nullable UnconfirmedOrderListener listener) {
        super(context, dataList, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_uc, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        final OrderEntity order = mDataList.get(position);
        holder.itemView.setOnClickListener(v -> mListener.onOrderClicked(order));
        // Attached before setChecked below, so on a recycled row a state change fires this order's
        // listener with its own flag, which writes the same value back and recomputes select-all.
        vh.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> mListener.onOrderChecked(order, isChecked));
        vh.avatarView.setImageURI("https://www.seller.example/file/images/" + order.avatar);
        // TextUtils.isEmpty also covers null, so a missing name falls back to memberName.
        if (!TextUtils.isEmpty(order.name)) {
            vh.nameView.setText("用户名: " + order.name);
        } else {
            vh.nameView.setText("用户名: " + order.memberName);
        }
        String price = "¥ " + order.moneyPaidReality;
        vh.priceView.setText(price);
        vh.phoneView.setText(order.mobile);
        vh.checkBox.setChecked(order.isChecked);
        // A null code is stored back on the order as an empty string so the comparisons below need
        // no null check; an empty or unmatched code takes the last label.
        if (TextUtils.isEmpty(order.paymentCode)) {
            order.paymentCode = "";
        }
        String payWay;
        if (order.paymentCode.equalsIgnoreCase("ALIPAY")) {
            payWay = "支付宝　";
        } else if (order.paymentCode.equalsIgnoreCase("OFFLINE")) {
            payWay = "线下支付";
        } else {
            payWay = "微信支付";
        }
        // Orders in state 3 show payment way and order number; other states show delivery type and
        // then payment way, with deliveryType 1 choosing the first label and any other value the
        // second.
        if(order.orderState == 3){
            vh.deliveryView.setText("支付方式: " + payWay);
            vh.payWayView.setText("订单编号：" + order.orderSn);
        }else {
            vh.deliveryView.setText(order.deliveryType == 1 ? "配送方式：配送" : "配送方式：自提");
            vh.payWayView.setText("支付方式: " + payWay);
        }

    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private SimpleDraweeView avatarView;
        private TextView nameView, payWayView, phoneView, priceView, deliveryView;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_uc_item);
            avatarView = itemView.findViewById(R.id.sdv_uc_item);
            nameView = itemView.findViewById(R.id.tv_uc_item_name);
            payWayView = itemView.findViewById(R.id.tv_uc_item_order_pay_way);
            phoneView = itemView.findViewById(R.id.tv_uc_item_phone);
            deliveryView = itemView.findViewById(R.id.tv_uc_item_order_dw);
            priceView = itemView.findViewById(R.id.tv_uc_item_order_price);
        }
    }
}
