package company.szkj.smartbusiness.ui.home.cut;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;
import company.szkj.smartbusiness.common.VideoFFmpegUtils;
import company.szkj.smartbusiness.ui.home.preview.VideoPlayActivity;
import company.szkj.smartbusiness.widget.MyVideoView;

import java.math.BigDecimal;

/**
 * 视频时长剪辑: 按输入的开始和结束秒数截取一段视频
 */
public class VideoCutTimeActivity extends ABaseActivity {

    @ViewInject(R.id.vv_play)
    private MyVideoView vv_play;
    @ViewInject(R.id.etStartTime)
    private EditText etStartTime;
    @ViewInject(R.id.etEndTime)
    private EditText etEndTime;
    @ViewInject(R.id.tvVideoDuration)
    private TextView tvVideoDuration;

    private String path;
    @Override
    public void addViewIntoContent() {
        addView(R.layout.tool_activity_video_cut_time);
        path = getIntent().getStringExtra("video_path");
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("视频时长剪辑");
        initWidget();
    }

    protected void initWidget() {
        double durationSeconds = readDurationSeconds(path);
        etStartTime.setText("0");
        if (durationSeconds > 0) {
            String duration = toPlainString(durationSeconds);
            etEndTime.setText(duration);
            tvVideoDuration.setText("视频时长:" + duration + "秒");
        }
        if (!TextUtils.isEmpty(path)) {
            vv_play.setVideoPath(path);
            vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    vv_play.setLooping(true);
                    vv_play.start();
                }
            });
        }
    }

    /**
     * 读取视频时长, 单位秒
     */
    private static double readDurationSeconds(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                return Long.parseLong(duration.trim()) / 1000.0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static String toPlainString(double seconds) {
        return BigDecimal.valueOf(seconds).stripTrailingZeros().toPlainString();
    }

    /**
     * 解析输入的秒数, 无效时返回 -1
     */
    private static double parseSeconds(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            if (Double.isNaN(value) || Double.isInfinite(value) || value < 0) {
                return -1;
            }
            return value;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void onFileSelected(int requestCode, String filePath) {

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

    @OnClick({R.id.tvCutVideo})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCutVideo:
                double start = parseSeconds(etStartTime.getText().toString());
                double end = parseSeconds(etEndTime.getText().toString());
                if (start < 0 || end < 0 || end <= start) {
                    AlertUtil.showShort(mActivity, "结束时间必须大于开始时间");
                    return;
                }
                cutVideoByTime(toPlainString(start), toPlainString(end));
                break;
        }
    }

    private void cutVideoByTime(String start, String end) {
        final String outPutPath = ApplicationLL.getRandomFileName("cutTimeVideo.mp4");
        // -ss/-to 放在 -i 之后, 逐帧解码定位, 剪辑更准确
        String[] cutCommand = new String[]{"ffmpeg", "-i", path, "-ss", start, "-to", end,
                "-c:v", "libx264", "-c:a", "aac", "-preset", "ultrafast", outPutPath};
        VideoFFmpegUtils videoFFmpegUtils = new VideoFFmpegUtils(mActivity);
        videoFFmpegUtils.exeCommends(cutCommand, "正在剪辑", new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                Intent in = new Intent(mActivity, VideoPlayActivity.class);
                in.putExtra("video_path", outPutPath);
                startActivity(in);
                finish();
            }
        });
    }
}
