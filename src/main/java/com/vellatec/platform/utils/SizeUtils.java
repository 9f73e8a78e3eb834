/*
 * Converts dp values to whole pixels using the screen density.
 */
package com.vellatec.platform.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class SizeUtils {

    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5
        // + 0.5, which gives 28.
        return (int) (dpValue * density + 0.5f);
    }
}
