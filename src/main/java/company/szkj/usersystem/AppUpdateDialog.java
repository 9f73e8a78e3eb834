/*
 * Shows an update prompt when the config held by ApplicationLL announces a newer version code than
 * the installed one. checkThisAppVersion returns without a dialog unless the config exists,
 * updateFlag is 1 or 2, and versionCodeNewest is strictly greater than what getVersionCode reads
 * from the package manager; for example newest 13 over installed 12 shows it, while 12 over 12
 * does not.
 */
package company.szkj.usersystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.vellatec.platform.utils.BrowserUtil;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.entity.ConfigInfo;

/**
 * 版本更新提示：updateFlag 1 可以以后再说，2 强制更新
 */
public class AppUpdateDialog {

    public static void checkThisAppVersion(final Activity activity) {
        final ConfigInfo configInfo = ApplicationLL.instance.configInfo;
        if (configInfo == null) {
            return;
        }
        if (configInfo.updateFlag != 1 && configInfo.updateFlag != 2) {
            return;
        }
        if (configInfo.versionCodeNewest <= getVersionCode(activity)) {
            return;
        }

        // The positive button gets a null listener here and its own listener after show(), because
        // getButton only returns the button once the dialog is shown; that listener replaces the
        // default one, which would close the dialog on every tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(configInfo.updateContent)
                .setPositiveButton("立即更新", null);
        if (configInfo.updateFlag == 1) {
            builder.setNegativeButton("以后再说", null);
        } else {
            // With flag 2 there is no negative button, and back or outside taps cannot close the
            // dialog, so only the update link remains.
            builder.setCancelable(false);
        }
        final AlertDialog dialog = builder.show();
        // 自己处理点击：强制更新时对话框不关闭
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtil.linkToWebSite(activity, configInfo.versionNewestUrl);
                if (configInfo.updateFlag == 1) {
                    dialog.dismiss();
                }
            }
        });
    }

    private static long getVersionCode(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // getLongVersionCode exists from API 28; older systems only have the int versionCode,
            // which is widened to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            }
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Long.MAX_VALUE makes no versionCodeNewest count as newer, so a failed lookup shows
            // no dialog.
            return Long.MAX_VALUE;
        }
    }
}
