/*
 * Returns the device brand and model strings from android.os.Build.
 */
package com.vellatec.platform.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DevicesUtil {

    /**
     * 手机品牌
     */
    public static String getPhoneName() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }
}
