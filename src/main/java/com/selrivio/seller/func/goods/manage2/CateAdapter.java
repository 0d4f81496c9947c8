/*
 * Shows the category column from a shared list of CateEntity. Each row's highlight follows its
 * entity's isChecked flag. A tap marks that entity checked and reports it, with its position, to
 * the GoodsActionListener.
 */
package com.selrivio.seller.func.goods.manage2;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.entity.CateEntity;

import java.util.List;

/**
 * 商品分类列表
 */
public class CateAdapter extends BaseAdapter<CateEntity, GoodsActionListener> {

    public CateAdapter(Context context, @NonNull List<CateEntity> dataList, @Nullable GoodsActionListener listener) {
        super(context, dataList, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.goods_manage_item_cate, parent, false);
        return new CateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CateEntity entity = mDataList.get(position);
        CateViewHolder viewHolder = (CateViewHolder) holder;

        // The entity in the shared list is changed in place: "Fruit/Veg" becomes "Fruit Veg", and
        // later binds find no slash.
        if (entity.name.contains("/")) {
            entity.name = entity.name.replace("/", " ");
        }
        viewHolder.nameText.setText(entity.name);
        // isChecked drives the text and divider selected states and swaps the background between
        // white and transparent.
        viewHolder.nameText.setSelected(entity.isChecked);
        viewHolder.divider.setSelected(entity.isChecked);
        holder.itemView.setBackgroundColor(entity.isChecked ? Color.WHITE : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // Only this entry's flag is set. The adapter does not clear other entries, and the
            // row's look changes only on the next bind.
            entity.isChecked = true;
            mListener.onCateSelected(entity, position);
        });
    }

    private static class CateViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private View divider;

        public CateViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_goods_manage_cate_name);
            divider = itemView.findViewById(R.id.view_goods_manage_cate_line);
        }
    }
}
