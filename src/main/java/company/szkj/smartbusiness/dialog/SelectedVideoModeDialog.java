/*
 * Title-less dialog for picking a video quality of 1, 2 or 3. Each showDialog call builds a new
 * Dialog and preselects the default. On OK it maps the checked radio button back to a number,
 * dismisses the dialog, and then passes the number to the listener if one is set.
 */
package company.szkj.smartbusiness.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import company.szkj.smartbusiness.R;

/**
 * 选择视频清晰度：1 标清，2 高清，3 超清
 */
public class SelectedVideoModeDialog {

    /**
     * Called only from the OK button; closing the dialog any other way reports nothing.
     */
    public interface OnSelectedMode {
        void setMode(int mode);
    }

    private OnSelectedMode onSelectedMode;

    public SelectedVideoModeDialog() {
    }

    public void setOnSelectedMode(OnSelectedMode onSelectedMode) {
        this.onSelectedMode = onSelectedMode;
    }

    /**
     * @param tip         提示文字
     * @param defaultMode 默认选中的清晰度（1-3）
     */
    public void showDialog(Activity activity, String tip, int defaultMode) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, R.layout.base_dialog_video_mode, null);
        TextView tvTip = view.findViewById(R.id.base_video_mode_tip);
        final RadioGroup rgMode = view.findViewById(R.id.base_video_mode_group);
        tvTip.setText(tip);
        // Any default other than 2 or 3, such as 0 or 5, preselects mode 1.
        if (defaultMode == 3) {
            rgMode.check(R.id.base_video_mode_3);
        } else if (defaultMode == 2) {
            rgMode.check(R.id.base_video_mode_2);
        } else {
            rgMode.check(R.id.base_video_mode_1);
        }
        view.findViewById(R.id.base_video_mode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting at 1 means button 1 and the no-selection id -1 both give mode 1.
                int mode = 1;
                int checkedId = rgMode.getCheckedRadioButtonId();
                if (checkedId == R.id.base_video_mode_2) {
                    mode = 2;
                } else if (checkedId == R.id.base_video_mode_3) {
                    mode = 3;
                }
                dialog.dismiss();
                // The field is read at click time, so a listener set after showDialog is still
                // used.
                if (onSelectedMode != null) {
                    onSelectedMode.setMode(mode);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
