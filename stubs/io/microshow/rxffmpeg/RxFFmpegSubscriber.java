// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegSubscriber): receives the outcome of a command
// started by RxFFmpegInvoke; every method is called on the main thread.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
    public abstract void onFinish();

    /** progress: 0..100 of the first input's duration (0 while unknown); progressTime in microseconds. */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
