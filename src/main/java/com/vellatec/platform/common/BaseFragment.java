/*
 * Base for fragments that inflate a layout, inject its views and reload data each time they become
 * visible. onCreateView inflates the subclass layout, then passes it to ViewUtils.inject, then to
 * initContentView. lazyLoadData runs from onResume when the fragment is not hidden, and from
 * onHiddenChanged when it is shown while already resumed, so it can run many times. An optional
 * progress spinner, added by initLoadingView, is swapped with a content view by showLoading and
 * showContent.
 */
package com.vellatec.platform.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.vellatec.platform.view.ViewUtils;

/**
 * 基础Fragment: 加载布局, 注入控件, 每次显示时懒加载数据
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Host activity, set in onAttach. The cast throws ClassCastException if the host context is
     * not an Activity.
     */
    protected Activity mActivity;

    /**
     * Created only by initLoadingView, which must be called before showLoading or showContent.
     * Otherwise those methods throw NullPointerException.
     */
    private View mLoadingView;

    /**
     * 布局资源id
     */
    public abstract int getContentView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned root to container
        // itself.
        View root = inflater.inflate(getContentView(), container, false);
        ViewUtils.inject(this, root);
        initContentView(root);
        return root;
    }

    /**
     * 初始化布局, 子类先调用super
     */
    public void initContentView(View root) {
    }

    /**
     * 懒加载: 第一次可见和每次重新显示时调用, 子类需能承受多次调用
     */
    public void lazyLoadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment waits until onHiddenChanged reports it as shown.
        if (!isHidden()) {
            lazyLoadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 还没 resume 的由 onResume 加载
        if (!hidden && isResumed()) {
            lazyLoadData();
        }
    }

    public void goActivity(Class<?> cls) {
        startActivity(new Intent(mActivity, cls));
    }

    /**
     * 加载中视图: 在根 FrameLayout 中间加一个进度圈
     */
    public void initLoadingView(View root) {
        // Root must be a FrameLayout, or the cast below throws. The spinner starts hidden and is
        // centred in the root.
        mLoadingView = new ProgressBar(root.getContext());
        mLoadingView.setVisibility(View.GONE);
        ((FrameLayout) root).addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 隐藏内容, 显示加载中
     */
    public void showLoading(View content) {
        content.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示内容, 隐藏加载中
     */
    public void showContent(View content) {
        mLoadingView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }
}
