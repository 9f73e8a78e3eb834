/*
 * Reads a video file's size, rotation and duration through the platform MediaMetadataRetriever and
 * returns them as a ReadVideoInfo. The width and height come back already in display orientation.
 * The retriever is released in every case, and any failure reaches the caller as an exception.
 */
package com.core.video;

import android.media.MediaMetadataRetriever;

/**
 * 读取视频元数据
 */
public class ReadVideoUtils {

    /**
     * 读取视频显示宽高（旋转 90、270 度时交换存储宽高）、旋转角度和时长；不是视频或读取失败时抛出异常
     */
    public static ReadVideoInfo getThisVideoInfo(String path) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Size is required. A missing rotation or duration falls back to 0 below, but a
            // missing size means the file is not a readable video, so the call fails.
            if (width == null || height == null) {
                throw new Exception("no video size: " + path);
            }
            ReadVideoInfo info = new ReadVideoInfo();
            // A file without the rotation entry is not rotated.
            info.rotation = rotation == null ? 0 : Integer.parseInt(rotation);
            // 90 and 270 turn the stored frame on its side: the shown width is the stored height.
            boolean turned = info.rotation == 90 || info.rotation == 270;
            // Example: a clip stored as 1920x1080 with rotation 90 comes back as width 1080 and
            // height 1920. A non-numeric value makes parseInt throw NumberFormatException, which
            // reaches the caller.
            info.width = Integer.parseInt(turned ? height : width);
            info.height = Integer.parseInt(turned ? width : height);
            info.duration = duration == null ? 0 : Long.parseLong(duration);
            return info;
        } finally {
            // Release errors are swallowed, so they never replace the returned info or the
            // exception already in flight.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
