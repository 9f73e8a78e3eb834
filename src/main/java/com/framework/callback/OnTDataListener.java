/*
 * Single-method callback that hands back the loaded result of type T.
 */
package com.framework.callback;

/**
 * 带数据的完成回调
 */
public interface OnTDataListener<T> {
    void loadSuccess(T data);
}
