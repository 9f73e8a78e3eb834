/*
 * Extends VideoView so that one internal OnPreparedListener is always installed. That listener
 * stores the MediaPlayer and video size, applies the looping flag and then forwards to the
 * caller's listener. setVideoPath clears this state. start and pause report play-state changes to
 * an optional OnPlayStateListener.
 */
package company.szkj.smartbusiness.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView 的扩展：支持循环播放、读取视频真实宽高、监听播放/暂停状态。
 * 调用方的 OnPreparedListener 被包在内部监听里：先记下 MediaPlayer 和视频尺寸，再回调调用方。
 */
public class MyVideoView extends VideoView {

    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    private MediaPlayer mediaPlayer;
    private boolean looping;
    private boolean prepared;
    /**
     * Both stay 0 until onPrepared fills them, and setVideoPath resets them to 0.
     */
    private int videoWidth;
    private int videoHeight;
    private MediaPlayer.OnPreparedListener userPreparedListener;
    private OnPlayStateListener onPlayStateListener;

    private final MediaPlayer.OnPreparedListener innerPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer = mp;
            prepared = true;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            applyLooping();
            if (userPreparedListener != null) {
                userPreparedListener.onPrepared(mp);
            }
        }
    };

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed at construction, so size and looping are captured even if no caller ever sets
        // a listener.
        super.setOnPreparedListener(innerPreparedListener);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        userPreparedListener = listener;
        // Reinstalling the inner listener keeps the caller from replacing it; the caller's
        // listener only runs from inside it.
        super.setOnPreparedListener(innerPreparedListener);
    }

    @Override
    public void setVideoPath(String path) {
        // 换了视频，旧的尺寸和播放器都不再有效
        prepared = false;
        mediaPlayer = null;
        videoWidth = 0;
        videoHeight = 0;
        super.setVideoPath(path);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Looping is applied here and again in onPrepared, so calling this before or after
        // preparation gives the same result.
        applyLooping();
    }

    private void applyLooping() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setLooping(looping);
        } catch (IllegalStateException e) {
            // 播放器已被 VideoView 释放，下次准备好时再设置
        }
    }

    /**
     * 视频真实宽度，准备完成前为 0
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 视频真实高度，准备完成前为 0
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        onPlayStateListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // 未准备好时 VideoView 只记下目标状态，准备好后会再次调用 start()，那时再通知，
        // 这样回调里读到的宽高一定有效
        if (prepared) {
            notifyPlayState(true);
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Unlike start, pause always notifies, so a listener can receive false before it has ever
        // received true.
        notifyPlayState(false);
    }

    private void notifyPlayState(boolean isPlaying) {
        if (onPlayStateListener != null) {
            onPlayStateListener.onStateChanged(isPlaying);
        }
    }
}
