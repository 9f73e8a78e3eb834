/*
 * Previews a video, looping it from the "video_path" extra, resizes its container to the video's
 * aspect ratio once playback starts, and on the finish button strips the audio track with ffmpeg.
 * VIP users go straight to the ffmpeg run, whose success opens VideoPlayActivity on the new file
 * and closes this screen; other users who pass the login check get the VIP dialog instead.
 * Playback pauses and resumes with the activity lifecycle.
 */
package company.szkj.smartbusiness.ui.home.highvideomaking;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.video.ReadVideoInfo;
import com.core.video.ReadVideoUtils;
import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.EditWaterCommonActivity;
import company.szkj.smartbusiness.common.VideoFFmpegUtils;
import company.szkj.smartbusiness.ui.home.highimagemaking.DesignParamBean;
import company.szkj.smartbusiness.ui.home.preview.VideoPlayActivity;
import company.szkj.smartbusiness.widget.MyVideoView;

public class VideoRemoveAudioActivity extends EditWaterCommonActivity implements View.OnClickListener {

    @ViewInject(R.id.vv_play)
    private MyVideoView vv_play;

    private String path;
    /**
     * Defaults used until playback starts and the real video size is read in the play-state
     * listener.
     */
    private float videoWidth = 1080f;
    private float videoHeight = 1920f;
    @ViewInject(R.id.rlMaxContainer)
    private RelativeLayout rlMaxContainer;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_video_remove_audio);
        initWidget();
    }

    @ViewInject(R.id.rl_close)
    private RelativeLayout rl_close;

    @ViewInject(R.id.tv_finish_video)
    private TextView tv_finish_video;

    /**
     * Set from the file's rotation metadata once the video plays; keeps its earlier value if
     * reading that metadata throws.
     */
    private boolean isNeedRate = true;
    private ReadVideoInfo readVideoInfo;
    private RelativeLayout.LayoutParams maxLayoutParams;

    /**
     * Runs right after addViewIntoContent adds the layout, wiring the player to the path passed in
     * the intent.
     */
    protected void initWidget() {
        path = getIntent().getStringExtra("video_path");
        vv_play.setVideoPath(path);
        // Loops the preview; onResume and onPause also start and pause it.
        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                vv_play.setLooping(true);
                vv_play.start();
            }
        });
        vv_play.setOnPlayStateListener(new MyVideoView.OnPlayStateListener() {
            @Override
            public void onStateChanged(boolean isPlay) {
                // Each time playback reports playing, the container is refitted: the video size is
                // the source and the content area minus 100dp is the bound passed to
                // getFitDesignParam.
                if (isPlay) {
                    videoWidth = vv_play.getVideoWidth();
                    videoHeight = vv_play.getVideoHeight();
                    DesignParamBean mSrcParam = new DesignParamBean();
                    mSrcParam.width = videoWidth;
                    mSrcParam.height = videoHeight;
                    DesignParamBean mParentDesignParam = new DesignParamBean();
                    mParentDesignParam.width = contentWidth;
                    mParentDesignParam.height = contentHeight - SizeUtils.dp2px(mActivity, 100f);

                    //设置视频容器大小
                    DesignParamBean destDisignParam = DesignParamBean.getFitDesignParam(mSrcParam, mParentDesignParam);
                    maxLayoutParams = (RelativeLayout.LayoutParams) rlMaxContainer.getLayoutParams();
                    maxLayoutParams.width = (int) destDisignParam.width;
                    maxLayoutParams.height = (int) destDisignParam.height;
                    SizeUtils.dp2px(mActivity, 100f);
                    rlMaxContainer.setLayoutParams(maxLayoutParams);

                    try {
                        // Metadata failures are swallowed, leaving readVideoInfo and isNeedRate at
                        // their previous values.
                        readVideoInfo = ReadVideoUtils.getThisVideoInfo(path);
                        isNeedRate = readVideoInfo.rotation != 0;
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    @Override
    public void onFileSelected(int requestCode, String filePath) {

    }

    /**
     * 去除视频声音
     */
    private void removeVideoAudio(final String videoPath) {
        final String outPutPath = ApplicationLL.getRandomFileName("noAudioVideo.mp4");
        // -an drops the audio streams, the video is re-encoded at a 4000k bitrate and written as
        // mp4 to outPutPath; the empty-string concatenation turns a null path into the text "null"
        // rather than a null array element.
        String[] removeVideoCommand = new String[]{"ffmpeg", "-i", videoPath + "", "-an", "-b:v", "4000k", "-f", "mp4", outPutPath + ""};
        VideoFFmpegUtils videoFFmpegUtils = new VideoFFmpegUtils(mActivity);
        // The message is shown while ffmpeg runs; only success is handled here, handing the new
        // file to VideoPlayActivity and finishing this screen.
        videoFFmpegUtils.exeCommends(removeVideoCommand, "正在努力消除视频声音...", new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                Intent in = new Intent(mActivity, VideoPlayActivity.class);
                in.putExtra("video_path", outPutPath);
                startActivity(in);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller on every back exit, including the close button.
        setResult(RESULT_OK);
        super.onBackPressed();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from request 10087 with RESULT_OK reloads the original path into the player.
        if (resultCode == RESULT_OK && requestCode == 10087) {
            vv_play.setVideoPath(path);
        }
    }

    @Override
    @OnClick({R.id.rl_close, R.id.tv_finish_video})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                onBackPressed();
                break;
            case R.id.tv_finish_video:
                // Only VIP users may run the conversion; a non-VIP user who fails the login check
                // gets no dialog here.
                boolean userIsVip = ApplicationLL.getUserSystemUtils().checkIsVip();
                if (userIsVip) {
                    removeVideoAudio(path);
                } else {
                    boolean isLogin = ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity);
                    if (!isLogin) {
                        return;
                    }
                    showNeedVipDialog();
                }
                break;
        }
    }
}
