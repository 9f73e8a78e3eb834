package com.core.video;

/**
 * 视频信息：像素宽高（未按旋转交换）和旋转角度
 */
public class ReadVideoInfo {
    public int width;
    public int height;
    /** 旋转角度：0、90、180、270 */
    public int rotation;
}
