/*
 * Shows search history records in a list, followed by one extra "clear all" row. It reads the
 * records from mResults and sends row clicks, long presses and clear taps to mListener, which is
 * the SearchActionListener it was given. The clear row exists only when there is at least one
 * record.
 */
package com.selrivio.seller.func.goods.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseRealmAdapter;
import com.selrivio.seller.entity.realm.GMSearchHistory;

import io.realm.RealmResults;

/**
 * 描述：搜索历史处理
 */
public class SearchHistoryAdapter extends BaseRealmAdapter<GMSearchHistory, SearchHistoryAdapter.SearchActionListener> {


    /**
     * The two view types tell record rows apart from the trailing clear row.
     */
    private final int itemViewType = 0x01;
    private final int clearViewType = 0x02;

    public SearchHistoryAdapter(Context context, @NonNull RealmResults<GMSearchHistory> data, @Nullable SearchHistoryAdapter.SearchActionListener listener) {
        super(context, data, listener);
    }

    /**
     * Callbacks that the hosting screen implements to act on history rows.
     */
    public interface SearchActionListener {

        void onItemClick(GMSearchHistory data);

        void onClearAllClick();

        void onItemLongClick(GMSearchHistory data, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the clear row. With 3 records getItemCount returns 4, so
        // position 3 gets clearViewType and positions 0 to 2 get itemViewType.
        return position == getItemCount() - 1 ? clearViewType : itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == clearViewType) {
            return new ClearHistoryHolder(LayoutInflater.from(mContext).inflate(R.layout.gm_search_history_item_clear, parent, false));
        }
        return new HistoryItemHolder(LayoutInflater.from(mContext).inflate(R.layout.gm_search_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == clearViewType) {
            ClearHistoryHolder vh = (ClearHistoryHolder) holder;
            vh.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClearAllClick();
                }
            });
        } else {
            // position can index mResults directly because the clear row comes after every record.
            // Item positions 0 to size-1 therefore match the results.
            final GMSearchHistory data = mResults.get(position);
            HistoryItemHolder vh = (HistoryItemHolder) holder;
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passes the position captured when the row was bound. Returning true consumes
                    // the long press, so the row's click does not also fire.
                    mListener.onItemLongClick(data, position);
                    return true;
                }
            });
            vh.keywordText.setText(data.keyWord);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(data);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With no records this returns 0, which hides the clear row. Otherwise it returns one row
        // more than the record count to make room for the clear row.
        return mResults.size() == 0 ? 0 : mResults.size() + 1;
    }

    private static class HistoryItemHolder extends RecyclerView.ViewHolder {

        private TextView keywordText;

        public HistoryItemHolder(View itemView) {
            super(itemView);
            keywordText = itemView.findViewById(R.id.tv_search_history);
        }
    }

    private static class ClearHistoryHolder extends RecyclerView.ViewHolder {

        private Button clearButton;

        public ClearHistoryHolder(View itemView) {
            super(itemView);
            clearButton = itemView.findViewById(R.id.btn_search_history_clear);
        }
    }
}
