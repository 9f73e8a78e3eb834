/*
 * Reads a string from the app's own manifest meta-data and falls back to a default when the
 * package lookup fails, the bundle is null or the key is absent. The public channel getter
 * supplies its fixed key and default, and the private helpers fetch the bundle through the package
 * manager.
 */
package com.vellatec.platform.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppMetaDataUtil {

    public static final String DEFAULT_CHANNEL = "hw233";

    /**
     * Returns the UMENG_CHANNEL application meta-data entry, or DEFAULT_CHANNEL when the bundle or
     * the key is missing.
     */
    public static String getYMChannel(Context context){
        return AppMetaDataUtil.getMetaDataStringApplication(context,"UMENG_CHANNEL",DEFAULT_CHANNEL);
    }

    private static String getMetaDataStringApplication(Context context,String key,String defaultValue){
        Bundle metaDataBundle = getAppMetaDataBundle(context,context.getPackageManager(), context.getPackageName());
        // A key that is present but holds a non-string value passes this check, and
        // Bundle.getString then returns null rather than the default.
        if(metaDataBundle != null && metaDataBundle.containsKey(key)) {
            return metaDataBundle.getString(key);
        }
        return defaultValue;
    }

    private static Bundle getAppMetaDataBundle(Context context, PackageManager packageManager, String packageName) {
        Bundle metaDataBundle = null;

        try {
            // Without the GET_META_DATA flag, ApplicationInfo.metaData comes back null.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            metaDataBundle = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is logged and null is returned, so the caller falls back to its default.
            LogUtil.e("getMetaDataBundle",e.getMessage(),e);
        }

        return metaDataBundle;
    }


}
