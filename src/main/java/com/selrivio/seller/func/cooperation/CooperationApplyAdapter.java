/*
 * Binds cooperation entries to rows showing seller name, phone and address, with a checkbox only
 * on rows whose entry is flagged as an application view. Checking one box clears the checked flag
 * on every entry in the shared data list, marks the bound entry, and asks the listener to refresh,
 * so at most one row stays checked. Unchecking only clears that entry and does not notify.
 */
package com.selrivio.seller.func.cooperation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.entity.CooperationEntity;
import com.selrivio.seller.util.Logger;

import java.util.List;

public class CooperationApplyAdapter extends BaseAdapter<CooperationEntity, ApplyItemListener> {


    public CooperationApplyAdapter(Context context,
                                   @NonNull List<CooperationEntity> dataList,
                                   ApplyItemListener listener) {
        super(context, dataList, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.coop_item_apply, parent, false);
        return new ApplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the listener created below can capture it; that listener stays tied to the
        // entry bound at this position.
        final CooperationEntity entity = mDataList.get(position);
        // A recycled holder's old listener is removed before setChecked, so it cannot fire for its
        // previous item.
        if (entity.isApplyView) {
            ((ApplyViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            ((ApplyViewHolder) holder).checkBox.setOnCheckedChangeListener(null);
            ((ApplyViewHolder) holder).checkBox.setChecked(entity.isChecked);
            ((ApplyViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Logger.log("是否选中： " + isChecked);
                    if (isChecked) {
                        // Clearing the flag on every entry, including rows not on screen, keeps
                        // the choice single; other rows only redraw once the listener triggers a
                        // data-set refresh.
                        for (CooperationEntity other : mDataList) {
                            other.isChecked = false;
                        }
                        entity.isChecked = isChecked;
                        mListener.onItemCheckChanged();
                    } else {
                        // Unchecking changes just this entry and skips the listener, because no
                        // other row's state changes.
                        entity.isChecked = isChecked;
                    }
                }
            });
        } else {
            ((ApplyViewHolder) holder).checkBox.setVisibility(View.GONE);
        }

        ((ApplyViewHolder) holder).addressView.setText(entity.address);
        ((ApplyViewHolder) holder).titleView.setText(entity.sellerName);
        ((ApplyViewHolder) holder).phoneView.setText(entity.telphone);
    }

    /**
     * Holds the four row views looked up once per inflated row, so binding does not repeat the
     * lookups.
     */
    private static class ApplyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView titleView;
        private TextView phoneView;
        private TextView addressView;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_apply);
            titleView = itemView.findViewById(R.id.tv_apply_title);
            phoneView = itemView.findViewById(R.id.tv_apply_phone);
            addressView = itemView.findViewById(R.id.tv_apply_address);
        }
    }
}
