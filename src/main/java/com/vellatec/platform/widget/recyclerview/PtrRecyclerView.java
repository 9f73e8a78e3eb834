/*
 * Wraps a plain RecyclerView in a FrameLayout and keeps the refresh-related calls of a
 * pull-to-refresh list as methods that do nothing. Callers reach the layout manager, scrolling and
 * decorations through getRefreshableView.
 */
package com.vellatec.platform.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 包着 RecyclerView 的列表控件
 * 刷新模式由适配器的 setMode 设置; 目前只有 DISABLED(不可下拉/上拉刷新)
 */
public class PtrRecyclerView extends FrameLayout {

    /**
     * 刷新模式
     */
    public enum Mode {
        DISABLED
    }

    /**
     * 下拉刷新 / 上拉加载回调
     */
    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private RecyclerView mRecyclerView;

    /**
     * Only the XML-inflation constructor exists; the inner RecyclerView fills the frame in both
     * directions.
     */
    public PtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 内部的 RecyclerView
     */
    public RecyclerView getRefreshableView() {
        return mRecyclerView;
    }

    /**
     * Only RecyclerViewAdapterBase is accepted here; this class sets no layout manager, so callers
     * set one through getRefreshableView().
     */
    public void setAdapter(RecyclerViewAdapterBase<?> adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    // 没有下拉刷新, 不保存监听
    public void setOnRefreshListener(OnRefreshListener listener) {
    }

    /**
     * 结束刷新: DISABLED 模式下不会进入刷新状态, 没有要收起的刷新头
     */
    public void comPleteRefresh() {
    }
}
