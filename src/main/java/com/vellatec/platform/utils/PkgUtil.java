/*
 * Reads this app's version name from the package manager.
 */
package com.vellatec.platform.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 包信息
 */
public class PkgUtil {

    /**
     * 当前应用版本名，取不到时返回 ""
     */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null version name and a failed lookup both give an empty string, so callers never
            // get null.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("PkgUtil", e.getMessage(), e);
            return "";
        }
    }
}
