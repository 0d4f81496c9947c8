/*
 * Binds goods entries to list rows showing image, name, price, spec and barcode, and uses a mode
 * flag to decide what each row's action button does. In edit mode the button shows the edit label,
 * the delete button is hidden and clicks go to onEdit. Otherwise delete is shown and clicks go to
 * onModify, except for entries in state 8, which get a blocked marker and a toast instead. Every
 * click is reported through the listener passed to the base adapter; the adapter itself never
 * changes the list.
 */
package com.selrivio.seller.func.goods.check;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrivio.seller.R;
import com.selrivio.seller.util.ToastUtil;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.entity.GoodsManageEntity;

import java.util.List;

public class CheckGoodsAdapter extends BaseAdapter<GoodsManageEntity, CheckGoodsListener> {

    /**
     * True only when the public constructor receives mode 1; any other value, such as 2, leaves it
     * false and puts rows in modify mode.
     */
    private boolean editMode = false;

    private CheckGoodsAdapter(@NonNull Context context, @NonNull List<GoodsManageEntity> dataList, @Nullable CheckGoodsListener listener) {
        super(context, dataList, listener);
    }

    /**
     * Code outside this class can only use this constructor, because the other one is private, so
     * the mode is fixed here once and is not changed again.
     */
    public CheckGoodsAdapter(@NonNull Context context, @NonNull List<GoodsManageEntity> dataList, @Nullable CheckGoodsListener listener, int mode) {
        this(context, dataList, listener);
        editMode = mode == 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.gm_item_check_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Entries are read from the base adapter's list at the bound position. The image URI is a
        // fixed base address followed by masterImg, and the spec line falls back to a fixed text
        // when normName is empty. The delete click reports holder.getAdapterPosition() at click
        // time rather than the bound position, so rows removed since binding are taken into
        // account.
        final GoodsManageEntity goodsManageEntity = mDataList.get(position);
        ((ViewHolder) holder).image.setImageURI("https://www.seller.example/file/images/" + goodsManageEntity.masterImg);
        ((ViewHolder) holder).titleView.setText(goodsManageEntity.name);
        ((ViewHolder) holder).priceView.setText("¥ " + goodsManageEntity.price);
        ((ViewHolder) holder).specView.setText(TextUtils.isEmpty(goodsManageEntity.normName) ? "规格为空" : "规格：" + goodsManageEntity.normName);
        ((ViewHolder) holder).barcodeView.setText("商品条码：" + goodsManageEntity.productCode);

        ((ViewHolder) holder).editView.setText(editMode ? "编辑" : "修改");
        ((ViewHolder) holder).deleteView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        ((ViewHolder) holder).deleteView.setOnClickListener(v -> mListener.onDelete(goodsManageEntity, holder.getAdapterPosition()));
        // 状态为 8 的商品不可修改
        if (!editMode && goodsManageEntity.state == 8) {
            ((ViewHolder) holder).editView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_goods_unoperate));
            ((ViewHolder) holder).unoperateView.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).editView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_goods_mange_operate));
            ((ViewHolder) holder).unoperateView.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).editView.setOnClickListener(v -> {
            // The flag is read when the click happens. In modify mode the state 8 check is
            // repeated here because the grey background and marker set during binding do not stop
            // the click by themselves.
            if (editMode) {
                mListener.onEdit(goodsManageEntity);
            } else {
                if (goodsManageEntity.state != 8) {
                    mListener.onModify(goodsManageEntity);
                } else {
                    ToastUtil.showToast(mContext,"该商品不予审核，不可修改");
                }

            }
        });
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row does not
     * search the layout again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private TextView titleView;
        private TextView priceView;
        private TextView specView;
        private TextView editView;
        private TextView barcodeView;
        private TextView deleteView;
        private ImageView unoperateView;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sdv_goods_mng_check);
            titleView = itemView.findViewById(R.id.tv_goods_mng_check_title);
            priceView = itemView.findViewById(R.id.tv_goods_mng_check_price);
            specView = itemView.findViewById(R.id.tv_goods_mng_check_spec);
            editView = itemView.findViewById(R.id.tv_goods_mng_check_edit);
            barcodeView = itemView.findViewById(R.id.tv_goods_mng_check_bottom);
            deleteView = itemView.findViewById(R.id.tv_goods_mng_check_delete);
            unoperateView = itemView.findViewById(R.id.iv_no_operate);
        }
    }
}
