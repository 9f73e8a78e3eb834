/*
 * Holds a list of items and forwards RecyclerView's create and bind calls to the subclass's
 * content methods, taking the item count from the list. Loading-more and refresh-mode settings are
 * accepted and ignored.
 */
package com.vellatec.platform.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 持有数据列表, 创建和绑定交给子类的 onCreateContentViewHolder / onBindContentViewHolder
 * 视图类型沿用 RecyclerView 的 getItemViewType(默认0), 子类可覆盖(如用2表示"添加"格子)
 */
public abstract class RecyclerViewAdapterBase<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    /**
     * Backing list; getItemCount reads its size, so any change needs a notify call from the
     * caller.
     */
    protected List<T> mList = new ArrayList<>();

    public RecyclerViewAdapterBase(Context context) {
        this.mContext = context;
    }

    public LayoutInflater getLayoutInflater() {
        // Looks up an inflater on each call, from the context given at construction.
        return LayoutInflater.from(mContext);
    }

    /**
     * 追加数据, 刷新由调用者 notifyDataSetChanged
     */
    public void appendList(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void clear() {
        mList.clear();
    }

    public List<T> getList() {
        // Returns the live list rather than a copy, so edits through it change what the adapter
        // reports.
        return mList;
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size-1.
        return mList.get(position);
    }

    // 列表没有"加载更多"的底部项
    public void setHasMore(boolean hasMore) {
    }

    // 列表没有下拉/上拉刷新模式
    public void setMode(PtrRecyclerView.Mode mode) {
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindContentViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
