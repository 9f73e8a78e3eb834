/*
 * Plays a video file passed as "video_path" in a looping MyVideoView. Once playback starts, it
 * resizes the view to fit the space left under the header. It also offers saving to the album,
 * opening the path, and a system share on API 28 and below. An ad shows on every open, or about
 * one open in three when "only_look" is true. onPause pauses the view and onResume starts it, so
 * playback follows the screen's visibility.
 */
package company.szkj.smartbusiness.ui.home.preview;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.photopicker.ApplicationCache;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;
import company.szkj.smartbusiness.common.PageJumpUtils;
import company.szkj.smartbusiness.ui.home.highimagemaking.DesignParamBean;
import company.szkj.smartbusiness.widget.MyVideoView;

import java.io.File;

/**
 * Description: 视频播放预览
 */
public class VideoPlayActivity extends ABaseActivity {

    @ViewInject(R.id.tvVideoPathOpen)
    private TextView tvVideoPathOpen;
    private String path;
    private MyVideoView vv_play;
    private TextView tvVideoPath;
    /**
     * The space available for the video. It is set in addViewIntoContent before initWidget
     * registers the listener that reads it.
     */
    private float factUseWidth = 0;
    private float factUseHeight = 0;
    private boolean  isLook;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_video_play);
        Intent paramIntent = getIntent();
        path = paramIntent.getStringExtra("video_path");
        isLook = paramIntent.getBooleanExtra("only_look", false);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle(resources.getString(R.string.video_look));
        factUseWidth = contentWidth;
        // The full content width is usable, while 98dp are taken off the content height.
        factUseHeight = contentHeight - SizeUtils.dp2px(mActivity, 98.0F);
        // As on the image screen, the share action exists only up to API 28, and its exceptions
        // are only printed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            setRightTitle(resources.getString(R.string.send));
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.shareBySystem(mActivity, path, "video/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        initWidget(path);
        if (isLook) {
            // The value is 0..99, and 34 of those values are multiples of 3, so a look-only open
            // shows the ad 34 times in 100.
            int randomInt = (int) (Math.random() * 100);
            if (randomInt % 3 == 0) {
                commonBusiness.showTxAd();
            }
        } else {
            commonBusiness.showTxAd();
        }
    }

    protected void initWidget(final String path) {
        //通知系统相册刷新,这样相册里面才能看到对应的图片和视频
        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        vv_play = (MyVideoView) findViewById(R.id.vv_play);
        tvVideoPath = (TextView) findViewById(R.id.tvVideoPath);
        tvVideoPath.setText(resources.getString(R.string.video_path) + path);
        // Preparing the path leads to onPrepared, which turns on looping and starts playback.
        vv_play.setVideoPath(path);
        //准备播放
        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                vv_play.setLooping(true);
                vv_play.start();
            }
        });
        vv_play.setOnPlayStateListener(new MyVideoView.OnPlayStateListener() {
            @Override
            public void onStateChanged(boolean isPlaying) {
                // Sizing waits for a playing state, and the video's width and height are read from
                // vv_play at that point.
                if (isPlaying) {
                    DesignParamBean videoParams = new DesignParamBean();
                    videoParams.width = vv_play.getVideoWidth();
                    videoParams.height = vv_play.getVideoHeight();
                    //实际适合宽高
                    DesignParamBean fitParam = new DesignParamBean();
                    fitParam.width = factUseWidth;
                    fitParam.height = factUseHeight;
                    // getFitDesignParam receives the video size and the available area. Its result
                    // is truncated to int for the layout params, so 640.7 becomes 640.
                    DesignParamBean showParams = DesignParamBean.getFitDesignParam(videoParams, fitParam);
                    // This cast requires vv_play's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams videoParam = (RelativeLayout.LayoutParams) vv_play.getLayoutParams();
                    videoParam.width = (int) showParams.width;
                    videoParam.height = (int) showParams.height;
                    vv_play.setLayoutParams(videoParam);
                    vv_play.setLooping(true);
                }
            }
        });
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        vv_play.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vv_play.start();
    }

    @OnClick({R.id.tvToolsSave, R.id.tvVideoPathOpen})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvToolsSave: {
                class DoTask extends ThreadTask<Boolean> {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在保存...");
                    }

                    @Override
                    public Boolean onDoInBackground() {
                        // This is the same album save call as the image screen, but the outcome is
                        // shown as a short toast instead of a dialog.
                        return ApplicationCache.saveToPhotoPath(mActivity, path);
                    }

                    @Override
                    public void onResult(Boolean result) {
                        super.onResult(result);
                        LProgressLoadingDialog.closeDialog();
                        AlertUtil.showShort(mActivity, result ? "保存成功!" : "保存失败！");
                    }
                }
                new DoTask().execute();
            }
            break;
            case R.id.tvVideoPathOpen:
                PageJumpUtils.openFileExitBrowser(mActivity, path);
                break;
        }
    }
}
