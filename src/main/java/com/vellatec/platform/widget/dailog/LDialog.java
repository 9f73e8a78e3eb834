/*
 * Shows one app-wide dialog at a time: either a message box with ok and cancel buttons or a text
 * input box, both built by createDialog at 80% of screen width. Each open method first dismisses
 * whatever mDialog holds and then stores its new dialog there. closeLDialog clears the field
 * before dismissing. The input box reports through OnInputListener once per dialog: content on ok,
 * and setDissmiss for any other dismissal.
 */
package com.vellatec.platform.widget.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import company.szkj.smartbusiness.R;

/**
 * 通用提示对话框, 同一时间只有一个
 * 消息框的按钮(R.id.okView / R.id.cancleView)不会自己关闭对话框, 由调用者 closeLDialog()
 */
public class LDialog {

    /**
     * Holds the dialog last shown by either open method; it is null after closeLDialog or, for the
     * input box, after a dismissal by other means.
     */
    private static Dialog mDialog;

    /**
     * 输入框回调: 确定时返回输入内容, 取消或关闭时 setDissmiss
     */
    public interface OnInputListener {
        void setDialogContent(String content);

        void setDissmiss();
    }

    /**
     * 默认按钮文字的提示框
     */
    public static void openMessageDialog(String title, String message, View.OnClickListener listener, Activity activity) {
        openDialog(true, null, null, title, message, listener, activity);
    }

    public static void openMessageDialog(String okText, String cancelText, String title, String message,
                                         View.OnClickListener listener, Activity activity) {
        openDialog(true, okText, cancelText, title, message, listener, activity);
    }

    /**
     * 无标题提示框, showCancel 为 false 时只有确定按钮
     */
    public static void openMessageDialog(boolean showCancel, String okText, String cancelText, String message,
                                         View.OnClickListener listener, Activity activity) {
        openDialog(showCancel, okText, cancelText, null, message, listener, activity);
    }

    private static void openDialog(boolean showCancel, String okText, String cancelText, String title, String message,
                                   View.OnClickListener listener, Activity activity) {
        // Closing first keeps the single-dialog rule; if the open dialog is an input box, its
        // listener gets setDissmiss here.
        closeLDialog();
        Dialog dialog = createDialog(activity, R.layout.dialog_l_message);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.fwui_dialog_title);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.fwui_dialog_message);
        TextView okView = (TextView) dialog.findViewById(R.id.okView);
        TextView cancleView = (TextView) dialog.findViewById(R.id.cancleView);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvMessage.setText(message);
        // Null selects the default string resource, while an empty string is shown as given; title
        // differs, because TextUtils.isEmpty hides it for both null and empty.
        okView.setText(okText == null ? activity.getString(R.string.fwui_ok) : okText);
        cancleView.setText(cancelText == null ? activity.getString(R.string.fwui_cancel) : cancelText);
        if (!showCancel) {
            cancleView.setVisibility(View.GONE);
            // Hiding the divider along with the cancel button leaves only the ok button in the
            // button row.
            dialog.findViewById(R.id.fwui_dialog_button_divider).setVisibility(View.GONE);
        }
        // The same listener serves both buttons; it must switch on v.getId() between R.id.okView
        // and R.id.cancleView and call closeLDialog itself.
        okView.setOnClickListener(listener);
        cancleView.setOnClickListener(listener);

        mDialog = dialog;
        dialog.show();
    }

    /**
     * 输入框: 确定后关闭并返回输入内容; 取消、返回键关闭时回调 setDissmiss
     */
    public static void openInPutMessageDialog(String hint, final OnInputListener listener, Activity activity) {
        closeLDialog();
        final Dialog dialog = createDialog(activity, R.layout.dialog_l_input);
        final EditText etInput = (EditText) dialog.findViewById(R.id.fwui_dialog_input);
        etInput.setHint(hint);
        // 确定关闭时不再回调 setDissmiss
        final boolean[] isOk = {false};

        dialog.findViewById(R.id.okView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before closeLDialog, whose dismissal triggers the dismiss
                // listener, so that listener sees ok and skips setDissmiss.
                isOk[0] = true;
                String content = etInput.getText().toString();
                closeLDialog();
                listener.setDialogContent(content);
            }
        });
        dialog.findViewById(R.id.cancleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLDialog();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Dismissals by the back key do not go through closeLDialog, so the field is
                // cleared here; the identity check keeps a newer dialog opened meanwhile from
                // being forgotten.
                if (mDialog == dialog) {
                    mDialog = null;
                }
                if (!isOk[0]) {
                    listener.setDissmiss();
                }
            }
        });

        mDialog = dialog;
        dialog.show();
    }

    /**
     * 关闭当前对话框
     */
    public static void closeLDialog() {
        Dialog dialog = mDialog;
        // Clearing the field before dismiss means any dismiss listener already sees null, and a
        // second call does nothing.
        mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static Dialog createDialog(Activity activity, int layoutId) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        // Outside taps do not close the dialog, but the back key still does, since setCancelable
        // keeps its default of true.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // For example, a 1080 px wide screen gives an 864 px dialog; the int cast truncates
            // any fraction.
            params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(params);
        }
        return dialog;
    }
}
