/*
 * Runs one piece of work on a new background thread and delivers its result back on the main
 * thread. onStart runs on the calling thread before the work starts.
 */
package com.vellatec.platform.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务: onStart 在主线程, onDoInBackground 在工作线程, onResult 回到主线程
 */
public abstract class ThreadTask<T> {

    public ThreadTask() {
    }

    /**
     * 任务开始前, 主线程
     */
    public void onStart() {
    }

    /**
     * 后台执行, 工作线程
     */
    public abstract T onDoInBackground();

    /**
     * 任务结果, 主线程
     */
    public void onResult(T result) {
    }

    /**
     * 在主线程调用
     */
    public void execute() {
        onStart();
        // Bound to the main looper, so onResult runs on the UI thread whichever thread called
        // execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each execute call starts a fresh thread. If this call throws, that thread ends
                // and onResult is never posted.
                final T result = onDoInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }, "ThreadTask").start();
    }
}
