/*
 * Single no-argument callback, fired when a load or an operation completes.
 */
package com.framework.callback;

/**
 * 加载/操作完成回调
 */
public interface OnLoadDataListener {
    void loadSuccess();
}
