/*
 * Shows a looping preview of a video with a crop rectangle over it, then crops the file with an
 * ffmpeg command. When the player is prepared, the frame size is taken from it, the crop container
 * is resized to fit the screen, the crop view is shown, and the file's info is read. On submit,
 * VIP users pick a quality mode that sets the bitrate. editVideoNew then turns the crop view's
 * coordinates into video pixels and passes them to cutVideoNew, which runs ffmpeg. On success, the
 * output either opens in a player or replaces the source file and is returned as the activity
 * result.
 */
package company.szkj.smartbusiness.ui.home.cut;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.video.ReadVideoInfo;
import com.core.video.ReadVideoUtils;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.ViewInject;
import com.framework.callback.OnLoadDataListener;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.EditWaterCommonActivity;
import company.szkj.smartbusiness.common.VideoFFmpegUtils;
import company.szkj.smartbusiness.dialog.SelectedVideoModeDialog;
import company.szkj.smartbusiness.ui.home.highimagemaking.DesignParamBean;
import company.szkj.smartbusiness.ui.home.preview.VideoPlayActivity;
import company.szkj.smartbusiness.ui.home.teach.TeachCutActivity;
import company.szkj.smartbusiness.widget.MyVideoView;

import java.io.File;
import java.util.Locale;

public class CutVideoActivity extends EditWaterCommonActivity implements View.OnClickListener {
    @ViewInject(R.id.vv_play)
    private MyVideoView vv_play;//用以播放视频

    @ViewInject(R.id.cv_video)
    private CutView cv_video;//用以操作裁剪的范围

    //视频尺寸
    private float videoWidth = 1080f;
    /**
     * Both sizes start at 1080 by 1920 and are replaced by the player's frame size in onPrepared.
     * editVideoNew scales the crop fractions by these values.
     */
    private float videoHeight = 1920f;
    /**
     * Set in onPrepared to false only when the read rotation is 0.
     */
    private boolean isNeedRate = true;
    /**
     * Chooses what happens after a successful cut: open the output in a player, or replace the
     * source file and return its path.
     */
    private boolean isSimpleCut;

    private String path;// 视频路径
    private ReadVideoInfo readVideoInfo;
    //裁剪区域的最大容器，尺寸按视频比例适配可用空间
    @ViewInject(R.id.rlCutMaxContainer)
    private RelativeLayout rlCutMaxContainer;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_cut_video);
        initHeaderView();
        enableBack();
        setTitleBg(resources.getColor(R.color.theme_color));
        setTitle(resources.getString(R.string.video_size_cut_remove_water));
        setRightTitle(resources.getString(R.string.newer_teach));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(TeachCutActivity.class);
            }
        });
        initWidget();
    }

    private void initWidget() {
        initUI();

        Intent intent = getIntent();
        // A missing extra gives false, so the default path replaces the source file and returns a
        // result.
        isSimpleCut = intent.getBooleanExtra("is_simple_cut", false);
        path = intent.getStringExtra("video_path");
        LogUtil.e("CutVideoActivity", "VIDEO_PATH" + path);
        //默认视频裁剪控件隐藏，只显示视频播放控件
        cv_video.setVisibility(View.INVISIBLE);

        //设置播放路径+播放完毕循环播放
        vv_play.setVideoPath(path);
        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                vv_play.setLooping(true);
                vv_play.start();

                //获取视频真实宽高
                videoWidth = vv_play.getVideoWidth();
                videoHeight = vv_play.getVideoHeight();

                DesignParamBean videoParamBean = new DesignParamBean();
                videoParamBean.width = videoWidth;
                videoParamBean.height = videoHeight;

                DesignParamBean videoContainerParamBean = new DesignParamBean();
                // The space left for the video is the content area less 20dp in width and 128dp in
                // height. The fitted size computed from it becomes the crop container's size, so
                // the crop view spans the displayed frame.
                videoContainerParamBean.width = contentWidth - SizeUtils.dp2px(mActivity, 20);
                videoContainerParamBean.height = contentHeight - SizeUtils.dp2px(mActivity, 128);

                //resultBean就是可以用来显示的拉伸后的宽度和高度
                DesignParamBean resultBean = DesignParamBean.getFitDesignParam(videoParamBean,videoContainerParamBean);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlCutMaxContainer.getLayoutParams();
                lp.width = (int) resultBean.width;
                lp.height = (int) resultBean.height;
                rlCutMaxContainer.setLayoutParams(lp);
                //显示视频裁剪控件
                cv_video.setVisibility(View.VISIBLE);

                // readVideoInfo is set only here, after the video is prepared, and editVideoNew
                // reads it. If reading fails, the player's size (the shown size too) stands in and
                // isNeedRate keeps its last value.
                try {
                    readVideoInfo = ReadVideoUtils.getThisVideoInfo(path);
                    isNeedRate = true;
                    if (0 == readVideoInfo.rotation) {
                        isNeedRate = false;
                    }
                } catch (Exception e) {
                    readVideoInfo = new ReadVideoInfo();
                    readVideoInfo.width = (int) videoWidth;
                    readVideoInfo.height = (int) videoHeight;
                }

            }
        });
        //视频播放窗口大小改变监听
        vv_play.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Any resize of the player resets the crop margins to zero, so a rectangle drawn for
            // the old size is discarded.
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                //布局变化时重置裁剪框
                cv_video.setMargin(0f, 0f, 0f, 0f);
            }
        });
    }

    private void initUI() {
        // Both buttons share the activity's onClick, which tells them apart by view id.
        TextView tv_submit = (TextView) findViewById(R.id.tvSubmitCMD);
        TextView tv_restore = (TextView) findViewById(R.id.tv_restore);
        tv_submit.setOnClickListener(this);
        tv_restore.setOnClickListener(this);
    }

    //ffmpeg命令来裁剪视频

    private void cutVideoNew(String videoPath,int videoWidth,int videoHeight, int width, int height, int x, int y) {
        // The crop size is clamped to the file's dimensions. For example, a width of 1100 on a
        // 1080-wide file becomes 1080.
        int iWidth = width;
        int iHeight = height;
        if (iWidth > videoWidth) {
            iWidth = videoWidth;
            LogUtil.e("editVideo", "-----------------》宽度越界！");
        }
        if (iHeight > videoHeight) {
            iHeight = videoHeight;
            LogUtil.e("editVideo","-----------------》高度越界！");
        }

        // The ffmpeg crop filter takes width:height:x:y. Locale.US keeps the digits ASCII whatever
        // the device locale is.
        String vf = String.format(Locale.US,"crop=%d:%d:%d:%d", iWidth, iHeight, x, y);
        String outPath = ApplicationLL.getRandomFileName("cutVideo.mp4");
        // The bitrate is 1.5 times the chosen rate, in kbit/s. For example, mode 1 sets 1024,
        // which gives 1536k.
        int bitRate=(int)(doVideoRate*1.5f);
        // The audio stream is copied without re-encoding, and -y lets ffmpeg overwrite an existing
        // output file.
        String[] cmd = {"ffmpeg", "-i", "" + videoPath, "-vf", "" + vf,"-acodec","copy", "-b:v", bitRate+"k", "-y", "" + outPath};


        new VideoFFmpegUtils(mActivity).exeCommends(cmd, "正在努力剪切视频....", new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                //成功之后的回调 这里表现为跳转到预览页面；
                if (isSimpleCut) {
                    Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                    intent.putExtra("video_path", outPath);
                    startActivity(intent);
                    finish();
                } else {
                    //先把原文件保留一份，再用输出文件替换原文件；替换不了就交回输出文件
                    String cutPath = renameFile(outPath, videoPath, true) ? videoPath : outPath;
                    setResult(Activity.RESULT_OK, new Intent().putExtra("video_path", cutPath));
                    finish();
                }

            }
        });


    }
    /**
     * Returns false when the source does not exist. An existing target is moved to a random file
     * when isReserveOldFile is true and deleted otherwise. The result is the outcome of
     * File.renameTo for the source.
     */
    public static boolean renameFile(String sourceFilePath, String targetFilePath,boolean isReserveOldFile) {
        File sourceFile = new File(sourceFilePath);
        if (sourceFile.exists()) {
           File targetFile = new File(targetFilePath);
            if(targetFile.exists()){
                if(isReserveOldFile){
                    String newReserveFile=ApplicationLL.getRandomFileName("cutBeforeVideo.mp4");
                    targetFile.renameTo(new File(newReserveFile));
                }else{
                    targetFile.delete();
                }
            }
            return sourceFile.renameTo(targetFile);
        } else {
            return false;
        }
    }
    private void editVideoNew() {
        //框选位置计算
        float[] Position = cv_video.getCutArr();
        // The indices are read as left, top, right and bottom. right and bottom are used as
        // coordinates, not as insets, because the width fraction is right minus left.
        float left = Position[0];
        float top = Position[1];
        float right = Position[2];
        float bottom = Position[3];
        int cutWidth = cv_video.getRectWidth();
        int cutHeight = cv_video.getRectHeight();
        LogUtil.e("editVideo", "left" + left + "top" + top + "right" + right + "bottom" + bottom + "cutWidth" + cutWidth + "cutWidth" + cutHeight);

        //视频裁剪控件与真实视频大小的比例
        float xRato = left / (float) cutWidth;
        // Each offset is divided by the crop view's rectangle size to get a 0-to-1 fraction of the
        // frame. For example, with cutWidth 1000, left 100 and right 600, the fractions are 0.1
        // and 0.6.
        float yRato = top / (float) cutHeight;
        float sRatoX = right / (float) cutWidth;
        float sRatoY = bottom / (float) cutHeight;
        //需要剪切的宽度、高度
        int iWidth = (int) (videoWidth * (sRatoX - xRato));
        // The int casts truncate. Continuing the example on a 1080-wide video: width = 1080 × 0.5
        // = 540.
        int iHeight = (int) (videoHeight * (sRatoY - yRato));
        //剪切的起点位置
        int x = (int) (videoWidth * xRato);
        // In the same example, x = 1080 × 0.1 = 108.
        int y = (int) (videoHeight * yRato);

        LogUtil.e("editVideo", "cropWidth" + iWidth + "cropHeight" + iHeight + "x" + x + "y" + y + "isNeedRate" + isNeedRate);

        if (isNeedRate) {
            // The crop is sized from the player's frame dimensions but clamped against
            // readVideoInfo's. The two are equal by construction when reading the file info
            // failed.
            cutVideoNew( path,readVideoInfo.width, readVideoInfo.height,iWidth, iHeight, x, y);
        } else {
            cutVideoNew( path,readVideoInfo.width, readVideoInfo.height,iWidth, iHeight, x, y);
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmitCMD:
                // Only VIP users reach the mode dialog. A user who is not logged in exits at the
                // login check and is not shown the VIP dialog.
                if (ApplicationLL.getUserSystemUtils().checkIsVip()) {
                    SelectedVideoModeDialog modeDialog = new SelectedVideoModeDialog();
                    modeDialog.setOnSelectedMode(new SelectedVideoModeDialog.OnSelectedMode() {
                        @Override
                        public void setMode(int mode) {
                            // A mode outside 1 to 3 leaves doVideoRate unchanged, and the crop
                            // still runs.
                            switch (mode) {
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
                    modeDialog.showDialog(mActivity, resources.getString(R.string.doVideoModeTip), 1);
                } else {
                    //如果用户未登录
                    if (!ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity))
                        break;
                    showNeedVipDialog();
                }
                break;
            case R.id.tv_restore:
                // Restore resets the crop margins to zero, the same state a player layout change
                // produces.
                cv_video.setMargin(0f, 0f, 0f, 0f);
                break;
        }
    }


    @Override
    public void onFileSelected(int selectFactionType, String path) {

    }


}
