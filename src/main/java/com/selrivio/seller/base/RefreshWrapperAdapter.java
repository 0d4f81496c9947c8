/*
 * Wraps another RecyclerView adapter and adds one footer row after its rows, showing a progress
 * bar with loading text or, once no more data is flagged, only the no-more text. Every position
 * but the last goes to the wrapped adapter unchanged. A scroll listener calls
 * LoadMoreListener.requestLoadMore when the list reaches its bottom. The caller then appends rows
 * to its own adapter and calls updateData or updateAllData, which notify the change and clear
 * isLoading so the next request can fire. resetLoadState and setNoMoreData change what later
 * updates and scrolls do.
 */
package com.selrivio.seller.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.util.DensityUtil;

/**
 * Description: 为原adapter在末尾添加加载更多条目的包装adapter
 */
public class RefreshWrapperAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter {
    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private final LoadMoreListener mLoadMoreListener;
    private final T mOriAdapter;
    /**
     * View type of the footer. onCreateViewHolder gives the footer holder to any view type of -1,
     * so the wrapped adapter's own types must not use it.
     */
    private final int TYPE_LOAD_MORE = -1;

    /**
     * When true, the footer shows the no-more text without the progress bar, and the scroll
     * listener stops requesting.
     */
    private boolean noMoreData = false;
    /**
     * Footer texts that setLoadText and setNoMoreDataText replace; onBindViewHolder reads them at
     * each bind.
     */
    private String mLoadText = "\u6b63\u5728\u52a0\u8f7d...";
    private String mNoMoreDataText = "\u6ca1\u6709\u66f4\u591a\u5566";
    /**
     * The wrapper's item count when last recorded, which is also the position the footer had; -1
     * after resetLoadState makes the next updateData redraw everything.
     */
    private int oriLastCount = 1;//记录上一次数据
    /**
     * Stays true until the first updateData or resetLoadState; only while it is true does
     * updateData attach the scroll listener.
     */
    private boolean isFirstUpdateData = true;
    private boolean isLoading =false;

    /**
     * Stores the collaborators and sets the footer span, but attaches no scroll listener. The
     * RecyclerView needs its layout manager before this runs for the span rule to apply.
     */
    public RefreshWrapperAdapter(@NonNull T mOriAdapter, @NonNull RecyclerView mRecyclerView,
                                 @NonNull LoadMoreListener mLoadMoreListener, @NonNull Context mContext) {
        this.mContext = mContext;
        this.mOriAdapter = mOriAdapter;
        this.mLoadMoreListener = mLoadMoreListener;
        this.mRecyclerView = mRecyclerView;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // In a grid of more than one column, the last position takes all spanCount columns, so the
        // footer fills its row. With 3 columns and 7 wrapped rows, position 7 spans 3 and
        // positions 0 to 6 span 1 each. getItemCount here is the wrapper's, read at layout time.
        if (null != layoutManager && layoutManager instanceof GridLayoutManager) {
            final int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            if (spanCount > 1) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (position == getItemCount() - 1) ? spanCount : 1;
                    }
                });
            }
        }
        // For example, 20 wrapped rows give 21, with the footer at position 20.
        oriLastCount=mOriAdapter.getItemCount()+1;
    }

    /**
     * Call this after rows have been appended to the wrapped adapter. For example, with
     * oriLastCount 21 and 30 wrapped rows, it reports position 20, where the footer stood, changed
     * to the first new row, and 10 rows inserted from position 21, the last of them the footer.
     */
    public void updateData() {
        isLoading=false;
        // The scroll listener is first attached here, unless resetLoadState or
        // setNoMoreData(false) ran earlier. So no load-more request fires before the first data
        // arrives. Removing it first keeps a single copy attached either way.
        if (isFirstUpdateData) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mRecyclerView.addOnScrollListener(mScrollListener);
        }
        isFirstUpdateData = false;
        if (oriLastCount == -1) {
            //重置加载状态后整体刷新
            this.notifyDataSetChanged();
        } else {
            // The footer's old position now holds the first new row, so it is reported changed.
            notifyItemChanged(oriLastCount-1);
            // If no rows arrived, for example oriLastCount 21 and still 20 wrapped rows, this
            // inserts 0 rows and only the footer is rebound.
            notifyItemRangeInserted(oriLastCount, mOriAdapter.getItemCount()-oriLastCount+1);
        }
        oriLastCount=mOriAdapter.getItemCount()+1;
    }

    /**
     * Sets the same full-width footer span as the constructor on the current layout manager,
     * redraws every row and clears isLoading.
     */
    public void updateAllData(){
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (null != layoutManager && layoutManager instanceof GridLayoutManager) {
            final int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            if (spanCount > 1) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (position == getItemCount() - 1) ? spanCount : 1;
                    }
                });
            }
        }
        notifyDataSetChanged();
        isLoading=false;
    }

    /**
     * Makes the next updateData a full redraw, clears noMoreData and attaches the scroll listener;
     * isFirstUpdateData is cleared so updateData does not attach it again.
     */
    public void resetLoadState() {
        oriLastCount=-1;
        noMoreData=false;
        // Removed first, so repeated resets keep a single copy attached.
        mRecyclerView.removeOnScrollListener(mScrollListener);
        mRecyclerView.addOnScrollListener(mScrollListener);
        isFirstUpdateData=false;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions before the footer map one to one onto the wrapped adapter, because the footer
        // comes after all of its rows.
        return (position == getItemCount() - 1) ? TYPE_LOAD_MORE : mOriAdapter.getItemViewType(position);
    }

    /**
     * True detaches the scroll listener so scrolling requests nothing more; false attaches it
     * again. Nothing is notified here, so the footer shows the new state only when it is next
     * bound.
     */
    public void setNoMoreData(boolean noMore){
        noMoreData=noMore;
        if(noMoreData){
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }else {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mRecyclerView.addOnScrollListener(mScrollListener);
        }
    }

    public void setLoadText(String loadText){
        mLoadText = loadText;
    }

    public void setNoMoreDataText(String noMoreDataText){
        mNoMoreDataText = noMoreDataText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == TYPE_LOAD_MORE) ?
                new LoadMoreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_load_more,
                        parent, false)) : mOriAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == getItemCount() - 1) {
            // The cast holds because getItemViewType returns TYPE_LOAD_MORE at this position.
            LoadMoreViewHolder footer=(LoadMoreViewHolder)holder;
            if(noMoreData){
                footer.pb_load_more.setVisibility(View.GONE);
                footer.tv_load_text.setText(mNoMoreDataText);
            }else {
                footer.pb_load_more.setVisibility(View.VISIBLE);
                footer.tv_load_text.setText(mLoadText);
            }

            //条目不足10条时隐藏此条目
            if(getItemCount() < 10 ){
                // The count includes the footer, so 8 wrapped rows give 9 and the footer gets zero
                // height and GONE, while 9 rows give 10 and the footer shows at 50 dp.
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.height = 0;
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setVisibility(View.GONE);
            } else {
                // Both height and visibility are set again because a recycled footer holder may
                // come back hidden.
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.height = DensityUtil.dp2px(mContext, 50.0F);
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setVisibility(View.VISIBLE);
            }
        } else {
            mOriAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // An empty wrapped adapter still yields one row, the footer, which the fewer-than-10 rule
        // hides.
        return mOriAdapter.getItemCount() + 1;
    }

    public boolean isSlideToBottom(RecyclerView recyclerView) {
        // True when the visible extent plus the scroll offset reaches the content range, for
        // example 800 + 1200 >= 2000. Content shorter than the view is at its bottom from the
        // start.
        if (recyclerView == null) return false;
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView
                .computeVerticalScrollRange();
    }

    /**
     * The same instance is added and removed everywhere, which lets removeOnScrollListener find
     * and drop the attached copy.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // isLoading keeps every further scroll event from firing another request. Only
            // updateData and updateAllData clear it. An empty list counts as its bottom, so no
            // next page is asked for before a first page has arrived.
            if (isSlideToBottom(recyclerView) && !noMoreData && !isLoading && mOriAdapter.getItemCount() > 0) {
                //上拉加载
                isLoading=true;
                mLoadMoreListener.requestLoadMore();
            }
        }
    };

    /**
     * Implemented by the caller to fetch the next page. The caller must finish with updateData or
     * updateAllData, since only those clear isLoading.
     */
    public interface LoadMoreListener {
        void requestLoadMore();
    }

    /**
     * Holds the footer's progress bar and text view, looked up once so that each bind only sets
     * them.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar pb_load_more;
        private TextView tv_load_text;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            pb_load_more = itemView.findViewById(R.id.pb_load_more);
            tv_load_text = itemView.findViewById(R.id.tv_load_text);
        }
    }
}
