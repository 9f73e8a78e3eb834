/*
 * Shows short or long toasts, and a simple alert dialog with a title and one button that only
 * closes it.
 */
package com.vellatec.platform.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具类：Toast 和单按钮提示框
 */
public class AlertUtil {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 只有一个“确定”按钮的提示框
     */
    public static void showDialogAlert(Activity activity, String msg) {
        // A null click listener makes the button dismiss the dialog and do nothing else.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
