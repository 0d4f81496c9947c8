/*
 * Serves as the base for RecyclerView adapters whose rows come from a list and whose optional
 * listener has any type L for subclasses to call.
 */
package com.selrivio.seller.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Keeps the caller's list itself, so rows the caller appends show after a notify.
 */
public abstract class BaseAdapter<T, L> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected List<T> mDataList;
    protected L mListener;

    public BaseAdapter(Context context, List<T> dataList) {
        this(context, dataList, null);
    }

    public BaseAdapter(Context context, List<T> dataList, L listener) {
        mContext = context;
        mDataList = dataList;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is read live from the list, so a null list passed in throws here.
        return mDataList.size();
    }
}
