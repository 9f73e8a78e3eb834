/*
 * Lets the user mark a rectangle over a looping video and then runs an FFmpeg delogo filter over
 * that area. The video path comes from the intent. Once the player is prepared, the crop container
 * is sized to fit the video in the screen, and the source size is read into readVideoInfo. On
 * submit, a VIP user picks a bitrate mode. editVideoNew then turns the CutView rectangle into
 * video pixels, and removeWaterVideoNew clamps it to readVideoInfo, runs the command and opens the
 * result. Submit depends on onPrepared having run first, because readVideoInfo is only set there.
 */
package company.szkj.smartbusiness.ui.home.removewater;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.video.ReadVideoInfo;
import com.core.video.ReadVideoUtils;
import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.EditWaterCommonActivity;
import company.szkj.smartbusiness.common.VideoFFmpegUtils;
import company.szkj.smartbusiness.dialog.SelectedVideoModeDialog;
import company.szkj.smartbusiness.ui.home.cut.CutView;
import company.szkj.smartbusiness.ui.home.highimagemaking.DesignParamBean;
import company.szkj.smartbusiness.ui.home.preview.VideoPlayActivity;
import company.szkj.smartbusiness.ui.home.teach.TeachUsActivity;
import company.szkj.smartbusiness.widget.MyVideoView;

import java.util.Locale;

public class RemoveVideoWaterActivity extends EditWaterCommonActivity implements View.OnClickListener {

    @ViewInject(R.id.cv_video)
    private CutView cv_video;

    @ViewInject(R.id.vv_play)
    private MyVideoView vv_play;
    @ViewInject(R.id.rlCutMaxContainer)
    private RelativeLayout rlCutMaxContainer;

    private String path;

    /**
     * Defaults used until onPrepared replaces them with the player's reported size. editVideoNew
     * scales the cut rectangle by these values.
     */
    private float videoWidth=1080, videoHeight=1920;
    /**
     * Source size used to clamp the delogo region. It is assigned only in onPrepared, either from
     * the file or from the player size.
     */
    private ReadVideoInfo readVideoInfo;
    private boolean isNeedRate = true;
    /**
     * Delogo region in video pixels. editVideoNew writes it and removeWaterVideoNew clamps it in
     * place.
     */
    private int cropWidth, cropHeight, x, y;
    /**
     * Makes the tip dialog in onPrepared appear only on the first prepare of this activity
     * instance.
     */
    private boolean isShowed = false;
    private boolean isFirstMaking = true;


    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_video_remove_water);
        initHeaderView();
        enableBack();
        setTitleBg(resources.getColor(R.color.theme_color));
        setTitle(resources.getString(R.string.algorithm_remove_water));
        setRightTitle(resources.getString(R.string.newer_teach));
        // The right header button opens the teaching screen instead of acting on the video.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mActivity, TeachUsActivity.class);
                mActivity.startActivity(mIntent);
            }
        });
        initWidget();
    }

    private void initWidget() {
        initUI();
        path = getIntent().getStringExtra("video_path");
        LogUtil.e("CutVideoActivity", "VIDEO_PATH" + path);

        // Kept invisible, not gone, until onPrepared has resized the container to the video's
        // aspect, so the rectangle is not shown over a wrongly sized area.
        cv_video.setVisibility(View.INVISIBLE);

        vv_play.setVideoPath(path);

        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mMediaPlayer) {
                vv_play.setLooping(true);
                vv_play.start();

                videoWidth = vv_play.getVideoWidth();
                videoHeight = vv_play.getVideoHeight();

                DesignParamBean designVideo = new DesignParamBean();
                designVideo.width = videoWidth;
                designVideo.height = videoHeight;

                DesignParamBean designContainer = new DesignParamBean();
                // The available box is the content area minus 20dp of width and 128dp of height.
                // The video size is fitted into that box.
                designContainer.width = contentWidth - SizeUtils.dp2px(mActivity, 20);
                designContainer.height = contentHeight - SizeUtils.dp2px(mActivity, 128);

                DesignParamBean fitDesignParam = DesignParamBean.getFitDesignParam(designVideo, designContainer);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlCutMaxContainer.getLayoutParams();
                // The container takes the fitted size, truncated to whole pixels, so the cut
                // rectangle inside it matches the shown frame rather than the whole screen.
                layoutParams.width = (int) fitDesignParam.width;
                layoutParams.height = (int) fitDesignParam.height;
                rlCutMaxContainer.setLayoutParams(layoutParams);

                cv_video.setFillRect(true);
                cv_video.setVisibility(View.VISIBLE);

                try {
                    readVideoInfo = ReadVideoUtils.getThisVideoInfo(path);
                    // A nonzero rotation sets isNeedRate. If reading fails, the player's size (the
                    // shown size too) stands in and isNeedRate keeps its earlier value.
                    isNeedRate = readVideoInfo.rotation != 0;
                } catch (Exception e) {
                    readVideoInfo = new ReadVideoInfo();
                    readVideoInfo.width = (int) videoWidth;
                    readVideoInfo.height = (int) videoHeight;
                }

                if (!isShowed) {
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.removeVideoWaterTip));
                    isShowed = true;
                }
            }
        });

        vv_play.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout change of the player and resets the CutView margins to zero
                // each time.
                cv_video.setMargin(0, 0, 0, 0);
                cv_video.setEditInTop();
            }
        });
    }

    private void initUI() {
        TextView tvSubmitCMD = findViewById(R.id.tvSubmitCMD);
        TextView tv_restore = findViewById(R.id.tv_restore);
        tvSubmitCMD.setOnClickListener(this);
        tv_restore.setOnClickListener(this);
    }

    private void removeWaterVideoNew(final String path){
        //原始视频长宽
        int sourceWidth = readVideoInfo.width;
        int sourceHeight = readVideoInfo.height;

        // The delogo start coordinates are raised to at least 1, so a rectangle touching the top
        // or left edge starts one pixel in.
        if(x<1){
            x = 1;
            LogUtil.e("editVideo", "x-----------------》起点不能为0");
        }
        if(y<1){
            y = 1;
            LogUtil.e("editVideo", "y-----------------》起点不能为0");
        }

        // The region must end at least one pixel inside the frame. Example: sourceWidth 1080 and x
        // 1000 give maxW = 1080 - 1000 - 1 = 79, so a cropWidth of 200 is cut to 79.
        int maxW = sourceWidth - x - 1;
        int maxH = sourceHeight - y - 1;

        // When x is at or past sourceWidth - 1, maxW would be zero or negative. Flooring it to 1
        // keeps a positive width.
        if(maxW<1){
            maxW = 1;
        }
        if(maxH<1){
            maxH = 1;
        }
        if(cropWidth>maxW){
            cropWidth = maxW;
            LogUtil.e("editVideo", "max-----------------》宽度越界！");
        }
        if(cropHeight>maxH){
            cropHeight = maxH;
            LogUtil.e("editVideo", "max-----------------》高度越界！");
        }

        if(cropWidth>sourceWidth){
            cropWidth = sourceWidth;
            LogUtil.e("editVideo", "-----------------》宽度越界！");
        }
        if(cropHeight>sourceHeight){
            cropHeight = sourceHeight;
            LogUtil.e("editVideo", "-----------------》高度越界！");
        }


        // Locale.US keeps the numbers as ASCII digits whatever the device locale is, so FFmpeg can
        // parse the filter.
        String delogo = String.format(Locale.US,"delogo=%d:%d:%d:%d", x, y, cropWidth, cropHeight);
        String outPath = ApplicationLL.getRandomFileName("removeWaterVideo.mp4");

        // doVideoRate comes from the mode chosen in onClick and is raised by half, then passed in
        // kbit/s. Example: mode 2 gives 1536 * 1.5 = 2304k.
        int bitRate = (int) (doVideoRate * 1.5f);
        // Audio is copied unchanged and only video is re-encoded. -y overwrites outPath if it
        // exists.
        String[] cmds = new String[]{"ffmpeg","-i", path, "-vf", delogo, "-acodec", "copy", "-b:v", bitRate+"k", "-y", outPath};

        // Only the success callback is handled. It opens the output in the player screen and
        // closes this one, so Back does not return here.
        new VideoFFmpegUtils(mActivity).exeCommends(cmds, "正在努力去除水印....", new OnLoadDataListener() {

            @Override
            public void loadSuccess() {
                Intent mIntent = new Intent(mActivity, VideoPlayActivity.class);
                mIntent.putExtra("video_path", outPath);
                startActivity(mIntent);
                finish();
            }
        });
    }

    private void editVideoNew() {
        //获取剪切矩形顶点坐标
        float[] arrays = cv_video.getCutArr();
        // getCutArr is read as left, top, right, bottom. Each edge is divided by the CutView rect
        // size below.
        float left = arrays[0];
        float top = arrays[1];
        float right = arrays[2];
        float bottom = arrays[3];
        int cutWidth = cv_video.getRectWidth();
        int cutHeight = cv_video.getRectHeight();
        LogUtil.e("editVideo", "left" + left +
                "top" + top +
                "right" + right +
                "bottom" + bottom +
                "cutWidth" + cutWidth +
                "cutWidth" + cutHeight);

        //按剪切框比例换算到视频坐标
        float pL = left / cutWidth;
        float pT = top / cutHeight;

        // Worked example: cutWidth 540, left 108, right 324 and videoWidth 1080 give pL 0.2,
        // cropWidth (0.6 - 0.2) * 1080 = 432 and x 216. Casts truncate toward zero.
        cropWidth = (int) ((right / cutWidth - pL) * videoWidth);
        cropHeight = (int) ((bottom / cutHeight - pT) * videoHeight);
        x = (int) (pL * videoWidth);
        y = (int) (pT * videoHeight);

        LogUtil.e("editVideo", "cropWidth" + cropWidth +
                "cropHeight" + cropHeight +
                "x" + x +
                "y" + y +
                "isNeedRate" + isNeedRate);

        if (isNeedRate) {
            removeWaterVideoNew(path);
        }else {
            removeWaterVideoNew(path);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_restore:
                // Restore only resets the CutView margins. It does not touch the stored crop
                // values.
                cv_video.setMargin(0,0,0,0);
                break;
            case R.id.tvSubmitCMD:
                // Only VIP users reach the mode dialog and the FFmpeg run.
                if(ApplicationLL.getUserSystemUtils().checkIsVip()) {
                    SelectedVideoModeDialog mDialog = new SelectedVideoModeDialog();
                    mDialog.setOnSelectedMode(new SelectedVideoModeDialog.OnSelectedMode() {
                        @Override
                        public void setMode(int selectedMode) {
                            // Modes 1, 2 and 3 set base rates of 1024, 1536 and 2048. Any other
                            // mode keeps the previous doVideoRate and still starts the edit.
                            switch (selectedMode) {
                                case 1:
                                    doVideoRate = 1024;
                                    break;
                                case 2:
                                    doVideoRate = 1536;
                                    break;
                                case 3:
                                    doVideoRate = 2048;
                                    break;
                            }
                            editVideoNew();
                        }
                    });
                    mDialog.showDialog(mActivity, resources.getString(R.string.doVideoModeTip), 1);
                }else { //非会员
                    //未登录则先登录
                    if (!ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity)) return;
                    // Reached only when a logged-in user is not a VIP.
                    showNeedVipDialog();
                }
                break;
        }
    }

    /**
     * Left empty because this screen takes its video from the intent, not from a file picker.
     */
    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
