// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library, 1.x API with one
// type parameter). Written from this app's callers only: the members they use, nothing more.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T, one row layout, bound by {@link #convert}.
 * Rows are laid out as: the data rows (or the empty view when there is no data), the load-more
 * row, then the footer views. Positions given to callers are data positions.
 * Load-more: after {@link #openLoadMore(int)} the load-more row shows below a list holding at
 * least one page; showing it asks the listener for the next page once, until {@link #addData}
 * or {@link #setNewData} arrives. {@link #loadComplete()} means "no more pages" and hides it
 * until the next {@link #setNewData}.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    static final int TYPE_LOADING = 0x10000222;
    static final int TYPE_FOOTER = 0x10000333;
    static final int TYPE_EMPTY = 0x10000555;

    protected List<T> mData;
    private final int layoutResId;
    private View emptyView;
    private View loadingView;
    private LinearLayout footerLayout;
    private RequestLoadMoreListener loadMoreListener;
    private int pageSize;
    private boolean loadMoreOpened;
    private boolean nextLoadEnable;
    private boolean loading;
    private boolean animate;
    private int lastAnimated = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** The item at a data position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces the list; load-more is open again if it was opened. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        nextLoadEnable = loadMoreOpened;
        loading = false;
        lastAnimated = -1;
        notifyDataSetChanged();
    }

    /** Appends a page; the load-more row may ask for the next one. */
    public void addData(List<T> data) {
        if (data != null) mData.addAll(data);
        loading = false;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void openLoadMore(int pageSize) {
        this.pageSize = pageSize;
        loadMoreOpened = true;
        nextLoadEnable = true;
        notifyDataSetChanged();
    }

    /** No more pages: hides the load-more row. */
    public void loadComplete() {
        nextLoadEnable = false;
        loading = false;
        notifyDataSetChanged();
    }

    public void setLoadingView(View view) {
        loadingView = view;
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(view.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(view);
        notifyDataSetChanged();
    }

    /** Rows fade in the first time they show. */
    public void openLoadAnimation() {
        animate = true;
    }

    private boolean showsEmpty() {
        return mData.isEmpty() && emptyView != null;
    }

    private boolean showsLoading() {
        return loadMoreListener != null && nextLoadEnable && !mData.isEmpty() && mData.size() >= pageSize;
    }

    @Override
    public int getItemCount() {
        int count = showsEmpty() ? 1 : mData.size();
        if (showsLoading()) count++;
        if (footerLayout != null && footerLayout.getChildCount() > 0) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) {
            if (position == 0) return TYPE_EMPTY;
        } else if (position < mData.size()) {
            return dataViewType(position);
        }
        int rest = position - (showsEmpty() ? 1 : mData.size());
        return rest == 0 && showsLoading() ? TYPE_LOADING : TYPE_FOOTER;
    }

    int dataViewType(int position) {
        return 0;
    }

    int layoutFor(int viewType) {
        return layoutResId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EMPTY:
                return new BaseViewHolder(detach(emptyView));
            case TYPE_FOOTER:
                return new BaseViewHolder(detach(footerLayout));
            case TYPE_LOADING:
                if (loadingView == null) loadingView = defaultLoadingView(parent.getContext());
                return new BaseViewHolder(detach(loadingView));
            default:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutFor(viewType), parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_LOADING) {
            requestMore();
        } else if (type != TYPE_EMPTY && type != TYPE_FOOTER) {
            convert(holder, mData.get(position));
        }
    }

    private void requestMore() {
        if (loading) return;
        loading = true;
        // Posted: the listener may change the data, which a RecyclerView refuses during layout.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loading && showsLoading()) loadMoreListener.onLoadMoreRequested();
        });
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        int type = holder.getItemViewType();
        int position = holder.getLayoutPosition();
        if (animate && type != TYPE_EMPTY && type != TYPE_FOOTER && type != TYPE_LOADING && position > lastAnimated) {
            lastAnimated = position;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        }
    }

    /** In a grid the empty, load-more and footer rows take the whole width. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == TYPE_EMPTY || type == TYPE_FOOTER || type == TYPE_LOADING) {
                        return grid.getSpanCount();
                    }
                    return inner.getSpanSize(position);
                }
            });
        }
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    private static View defaultLoadingView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在加载…");
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        return layout;
    }
}
