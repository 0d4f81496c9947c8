/*
 * Serves as the base for RecyclerView adapters backed by a RealmResults query instead of a list,
 * with an optional listener of type L. It defines no getItemCount, so each subclass supplies its
 * own.
 */
package com.selrivio.seller.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import io.realm.RealmModel;
import io.realm.RealmResults;

public abstract class BaseRealmAdapter<T extends RealmModel, L> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected RealmResults<T> mResults;
    protected L mListener;

    public BaseRealmAdapter(Context context, RealmResults<T> results, L listener) {
        mContext = context;
        mResults = results;
        mListener = listener;
    }
}
