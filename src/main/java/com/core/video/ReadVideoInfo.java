/*
 * Plain holder for the video values that ReadVideoUtils fills in; it has no logic of its own.
 */
package com.core.video;

/**
 * 视频信息：显示宽高（旋转 90、270 度时已交换存储宽高，与播放器报告的一致）、旋转角度和时长
 */
public class ReadVideoInfo {
    public int width;
    public int height;
    /** 旋转角度：0、90、180、270 */
    public int rotation;
    /** 时长，毫秒；没有时长信息时为 0 */
    public long duration;
}
