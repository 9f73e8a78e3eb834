/*
 * Opens this app's details page in an installed app store, using a market link built from the
 * package name.
 */
package com.vellatec.platform.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 应用市场相关
 */
public class AppInstallationUtil {

    /**
     * 打开应用市场的本应用详情页去评价
     */
    public static void pingjiaMyApp(Activity activity) {
        // When no app handles the market link, startActivity throws. The error is logged and a
        // toast is shown instead of crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("AppInstallationUtil", "pingjiaMyApp", e);
            AlertUtil.showShort(activity, "未找到应用市场");
        }
    }
}
