/*
 * Binds the rows of the supplier list. Each row shows the seller name, marks its text view
 * selected when the entity is checked, and reports a tap to the listener given to the constructor.
 */
package com.selrivio.seller.func.statistics.statisticsearch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.base.OnItemClickedListener;
import com.selrivio.seller.entity.CooperationEntity;

import java.util.List;

public class SupplierAdapter extends BaseAdapter<CooperationEntity, OnItemClickedListener<CooperationEntity>> {


    /**
     * @param context  上下文
     * @param mList    列表数据
     * @param listener 子项点击监听器
     */
    public SupplierAdapter(Context context, @NonNull List<CooperationEntity> mList,
                           @Nullable OnItemClickedListener<CooperationEntity> listener) {
        super(context, mList, listener);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SupplierViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.statistic_item_supplier, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SupplierViewHolder vh = (SupplierViewHolder) holder;
        // Final so that the click listener below captures the entity bound at this position.
        final CooperationEntity entity = mDataList.get(position);
        vh.nameView.setText(entity.sellerName);
        // The selected state follows isChecked, so a row bound again after the flag changes shows
        // the new state.
        vh.nameView.setSelected(entity.isChecked);

        // Each bind sets a new listener that replaces the one from the row's previous item;
        // mListener must be non-null by the time a row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClicked(entity);
            }
        });


    }

    /**
     * Holds the one name view, looked up once for each row.
     */
    private static class SupplierViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public SupplierViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_statistic_item_supplier);
        }
    }
}
