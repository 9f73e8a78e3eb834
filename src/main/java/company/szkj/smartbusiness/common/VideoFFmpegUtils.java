/*
 * Runs an FFmpeg command array through RxFFmpeg while a progress dialog on the given Activity
 * mirrors its progress. exeCommends logs the command, opens the dialog and subscribes, and each of
 * the finish, cancel and error callbacks closes the dialog again. Only a finished run reaches the
 * caller's listener, so cancel and error stay silent to it.
 */
package company.szkj.smartbusiness.common;

import android.app.Activity;
import android.text.TextUtils;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * 执行ffmpeg命令的工具类
 */
public class VideoFFmpegUtils {

    /**
     * The Activity the loading dialog is attached to.
     */
    public Activity mActivity;

    public VideoFFmpegUtils(final Activity mActivity){
        this.mActivity = mActivity;
    }


    /**
     * 处理ffmpeg命令并在中间弹出进度条
     */
    public void exeCommends(String[] commends, String tipContent, final OnLoadDataListener onLoadDataListener) {
        StringBuffer printStr = new StringBuffer();
        // Starts at index 1, so the first array element is left out of the logged line; the
        // command itself runs with the full array.
        for(int i=1; i<commends.length; i++){
            printStr.append(commends[i]+" ");
        }
        LogUtil.e("FaceWaterCamera", "VideoFFmpegUtils命令---> " + printStr.toString());
        // A null or empty tip falls back to a default message.
        if (TextUtils.isEmpty(tipContent)) {
            tipContent = "正在努力处理...";
        }
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, tipContent);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commends)
                .subscribe(new RxFFmpegSubscriber() {

                    @Override
                    public void onFinish() {
                        LProgressLoadingDialog.closeDialog();
                        LogUtil.e("FaceWaterCamera", "VideoFFmpegUtils命令---> 处理成功");
                        if (onLoadDataListener != null) {
                            onLoadDataListener.loadSuccess();
                        }
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        // The raw value reaches the progress bar; only the text below is clamped,
                        // so -1 shows as "处理进度0%".
                        LProgressLoadingDialog.setProgress(progress);
                        if(progress<0){
                            progress = 0;
                        }
                        LProgressLoadingDialog.setText("处理进度"+progress+"%");
                    }

                    @Override
                    public void onCancel() {
                        LProgressLoadingDialog.closeDialog();
                        LogUtil.e("FaceWaterCamera", "VideoFFmpegUtils命令---> 已取消");
                    }

                    @Override
                    public void onError(String message) {
                        LProgressLoadingDialog.closeDialog();
                        LogUtil.e("FaceWaterCamera", "VideoFFmpegUtils命令---> 出错了 onError：" + message);
                    }
                });
    }

}
