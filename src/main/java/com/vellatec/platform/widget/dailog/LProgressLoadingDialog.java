/*
 * Shows a single non-cancelable progress dialog. It keeps static references to the dialog, its
 * text view and its progress bar, so later setText and setProgress calls can update it from
 * anywhere. closeDialog clears all three, after which those setters do nothing.
 */
package com.vellatec.platform.widget.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import company.szkj.smartbusiness.R;

/**
 * 全局唯一的加载进度对话框
 */
public class LProgressLoadingDialog {

    private static Dialog mDialog;
    private static TextView tvText;
    private static ProgressBar progressBar;

    /**
     * 打开进度框(已有的先关闭)
     */
    public static void initProgressLoadingDialog(Activity activity, String text) {
        closeDialog();
        // The old dialog is closed before this check, so for a finishing activity nothing stays
        // shown and later setters do nothing.
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fwui_dialog_progress);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        tvText = (TextView) dialog.findViewById(R.id.fwui_progress_text);
        progressBar = (ProgressBar) dialog.findViewById(R.id.fwui_progress_bar);
        tvText.setText(text);
        mDialog = dialog;
        dialog.show();
    }

    public static void setText(String text) {
        if (tvText != null) {
            tvText.setText(text);
        }
    }

    /**
     * 进度 0-100, 负数忽略; 第一次设置时显示进度条
     */
    public static void setProgress(int progress) {
        if (progressBar == null || progress < 0) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Values above 100 are capped, so 130 shows as 100; the bar is made visible on every
        // accepted call.
        progressBar.setProgress(Math.min(progress, 100));
    }

    public static void closeDialog() {
        Dialog dialog = mDialog;
        // The fields are cleared before dismissing, so setters called during or after dismissal
        // find null and return.
        mDialog = null;
        tvText = null;
        progressBar = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
