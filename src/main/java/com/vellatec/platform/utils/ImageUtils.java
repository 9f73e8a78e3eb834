/*
 * Rotates a bitmap by a given angle using a rotation matrix, with filtering.
 */
package com.vellatec.platform.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class ImageUtils {

    /**
     * 旋转位图 degree 度（顺时针），返回新位图
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap object. For 90 or 270
        // the new bitmap has width and height swapped, and other angles enlarge it to hold the
        // rotated image.
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
