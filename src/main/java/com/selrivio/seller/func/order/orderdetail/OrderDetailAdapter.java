/*
 * Lays out one order as a vertical list with three kinds of row. An address and payment header
 * comes first, then one row per ordered product, then a summary row with the item count, fees,
 * order number and timestamps. The row kind is chosen from the position alone, and each kind has
 * its own layout and view holder. The constructor totals product quantities once, so it needs a
 * non-null product list that does not change afterwards. All text is built from the
 * OrderDetailEntity in onBindViewHolder.
 */
package com.selrivio.seller.func.order.orderdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrivio.seller.R;
import com.selrivio.seller.entity.OrderDetailEntity;
import com.selrivio.seller.entity.OrderProductEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailAdapter extends RecyclerView.Adapter
{
    private final int typeAddress = 0;
    private final int typeGoods = 1;
    private final int typeBottom = 2;
    private final OrderDetailEntity detail;
    /**
     * Sum of every product's number, not the count of product rows. For example, products with
     * numbers 2 and 3 give 5, though there are only two goods rows.
     */
    private int goodsCount;
    private final Context context;

    public OrderDetailAdapter(Context context, OrderDetailEntity detail)
    {
        this.context = context;
        this.detail = detail;

        for (OrderProductEntity orderProduct : detail.orderProductList)
        {
            goodsCount += orderProduct.number;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any view type other than address or bottom gets a goods row.
        if (viewType == typeAddress)
        {
            return new AddressViewHolder(LayoutInflater.from(context).inflate(R.layout.od_item_address, parent, false));
        } else if (viewType == typeBottom)
        {
            return new BottomViewHolder(LayoutInflater.from(context).inflate(R.layout.od_item_bottom, parent, false));
        } else
        {
            return new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.od_item_goods, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (getItemViewType(position) == typeAddress)
        {
            ((AddressViewHolder) holder).deliveryView.setText("配送方式：" + (detail.deliveryType == 1 ? "配送" : "自提"));
            String payWay = "";
            // A null payment code leaves the label empty. Any other code gets the default label
            // unless it matches ALIPAY or OFFLINE, ignoring case.
            if (detail.paymentCode != null)
            {
                payWay = "微信支付";
                if (detail.paymentCode.equalsIgnoreCase("ALIPAY"))
                {
                    payWay = "支付宝";
                } else if (detail.paymentCode.equalsIgnoreCase("OFFLINE"))
                {
                    payWay = "线下支付";
                }

            }
            ((AddressViewHolder) holder).payWayView.setText("支付方式：" + payWay);

            ((AddressViewHolder) holder).remarkView.setText("客户留言：" + (TextUtils.isEmpty(detail.remark) ? "无" : detail.remark));
            // Only deliveryType 1 shows the address line with the house number, and the recipient
            // name falls back to memberName when name is empty. Any other type shows memberName as
            // the user name and hides the address view.
            if (detail.deliveryType == 1)
            {
                ((AddressViewHolder) holder).addressView.setText("收货地址：" + detail.addressInfo + " " + detail.houseNo);
                if (!TextUtils.isEmpty(detail.name))
                {
                    ((AddressViewHolder) holder).nameView.setText("收货人：" + detail.name);
                } else
                {
                    ((AddressViewHolder) holder).nameView.setText("收货人：" + detail.memberName);
                }
                ((AddressViewHolder) holder).phoneView.setText(detail.mobile);
            } else
            {
                ((AddressViewHolder) holder).nameView.setText("用户名：" + detail.memberName);
                ((AddressViewHolder) holder).phoneView.setText(detail.mobile);
                ((AddressViewHolder) holder).addressView.setVisibility(View.GONE);
            }

        } else if (getItemViewType(position) == typeBottom)
        {
            ((BottomViewHolder) holder).countView.setText("共" + goodsCount + "件商品");
            // The fee row is hidden only for deliveryType 2; every other type shows
            // moneyLogistics.
            if (detail.deliveryType == 2)
            {
                ((BottomViewHolder) holder).deliveryFeeLayout.setVisibility(View.GONE);
            } else
            {
                ((BottomViewHolder) holder).deliveryFeeLayout.setVisibility(View.VISIBLE);
                ((BottomViewHolder) holder).deliveryFeeView.setText("¥" + detail.moneyLogistics);
            }
            ((BottomViewHolder) holder).goodsFeeView.setText("¥" + detail.moneyProduct);
            ((BottomViewHolder) holder).totalFeeView.setText("¥" + detail.moneyPaidReality);
            ((BottomViewHolder) holder).snView.setText("订单编号：" + detail.orderSn);
            ((BottomViewHolder) holder).createTimeView.setText("创建时间：" + formatTime(detail.createTime));

            // Finish time appears only when orderState is at least 5 and finishTime is positive.
            // For example, state 6 with finishTime 0 stays hidden.
            if (detail.orderState >= 5 && detail.finishTime > 0)
            {
                ((BottomViewHolder) holder).finishTimeView.setVisibility(View.VISIBLE);
                ((BottomViewHolder) holder).finishTimeView.setText("完成时间：" + formatTime(detail.finishTime));
            } else
            {
                ((BottomViewHolder) holder).finishTimeView.setVisibility(View.GONE);
            }


            // Putting the constant first keeps this check working when paymentCode is null. Pay
            // time is hidden for offline payment, for state 7 or for a zero payTime.
            if ("OFFLINE".equalsIgnoreCase(detail.paymentCode) || detail.orderState == 7 || detail.payTime == 0)
            {
                ((BottomViewHolder) holder).payTimeView.setVisibility(View.GONE);
            } else
            {
                ((BottomViewHolder) holder).payTimeView.setVisibility(View.VISIBLE);
                ((BottomViewHolder) holder).payTimeView.setText("付款时间：" + formatTime(detail.payTime));
            }

        } else if (getItemViewType(position) == typeGoods)
        {
            // Goods rows start at position 1 because position 0 is the header, so the product
            // index is one less. For example, with three products, positions 1 to 3 map to indexes
            // 0 to 2.
            final OrderProductEntity goods = detail.orderProductList.get(position - 1);
            ((GoodsViewHolder) holder).picView.setImageURI("https://shop.example/file/images/" + goods.pic);
            ((GoodsViewHolder) holder).nameView.setText(goods.productName);
            ((GoodsViewHolder) holder).priceView.setText("¥" + goods.moneyPrice);
            ((GoodsViewHolder) holder).countView.setText("×" + goods.number);
            ((GoodsViewHolder) holder).specView.setText(TextUtils.isEmpty(goods.specInfo) ? "" : goods.specInfo);
        }
    }

    // first row is the address header, last row the order summary, goods rows in between
    @Override
    public int getItemViewType(int position)
    {
        return position == 0 ? typeAddress : (position == (getItemCount() - 1) ? typeBottom : typeGoods);
    }

    @Override
    public int getItemCount()
    {
        // Two extra rows wrap the products. Three products give 5 rows, with the summary at
        // position 4; an empty product list gives 2 rows, the header and the summary.
        return detail.orderProductList.size() + 2;
    }

    private String formatTime(Long timeStamp)
    {
        // A new formatter is made on every call and uses the device's default locale and time
        // zone. The timestamp is read as epoch milliseconds, and the pattern puts two spaces
        // between date and time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        return format.format(new Date(timeStamp));
    }


    /**
     * Header row views, looked up once when the row is inflated; bind time only sets their text
     * and visibility.
     */
    private static class AddressViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView, phoneView, addressView, deliveryView, payWayView, remarkView;

        public AddressViewHolder(View itemView)
        {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_od_item_name);
            phoneView = itemView.findViewById(R.id.tv_od_item_phone);
            addressView = itemView.findViewById(R.id.tv_od_item_add_detail);
            deliveryView = itemView.findViewById(R.id.tv_od_dw);
            payWayView = itemView.findViewById(R.id.tv_od_item_pay_way);
            remarkView = itemView.findViewById(R.id.tv_od_item_message);
        }
    }

    private static class GoodsViewHolder extends RecyclerView.ViewHolder
    {
        private SimpleDraweeView picView;
        private TextView nameView, priceView, specView, countView;

        public GoodsViewHolder(View itemView)
        {
            super(itemView);
            picView = itemView.findViewById(R.id.sdv_od_item_goods);
            nameView = itemView.findViewById(R.id.tv_od_item_goods_name);
            priceView = itemView.findViewById(R.id.tv_od_item_price);
            specView = itemView.findViewById(R.id.tv_od_item_spec);
            countView = itemView.findViewById(R.id.tv_od_item_count);
        }
    }

    /**
     * deliveryFeeLayout wraps the delivery fee text, so the whole fee row can be hidden at once
     * for deliveryType 2.
     */
    private static class BottomViewHolder extends RecyclerView.ViewHolder
    {
        private TextView countView, deliveryFeeView, goodsFeeView, totalFeeView, snView, createTimeView, payTimeView, finishTimeView;
        private RelativeLayout deliveryFeeLayout;

        public BottomViewHolder(View itemView)
        {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_od_bottom_count);
            deliveryFeeView = itemView.findViewById(R.id.tv_od_bottom_delivery_fee);
            goodsFeeView = itemView.findViewById(R.id.tv_od_bottom_goods_fee);
            totalFeeView = itemView.findViewById(R.id.tv_od_bottom_total_fee);
            snView = itemView.findViewById(R.id.tv_od_bottom_sn);
            createTimeView = itemView.findViewById(R.id.tv_od_bottom_create_time);
            payTimeView = itemView.findViewById(R.id.tv_od_bottom_pay_time);
            deliveryFeeLayout = itemView.findViewById(R.id.rl_uc_bottom_deliver_fee);
            finishTimeView = itemView.findViewById(R.id.tv_od_bottom_finish_time);
        }
    }


}
