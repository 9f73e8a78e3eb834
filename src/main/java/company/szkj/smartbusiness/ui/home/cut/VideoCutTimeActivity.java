/*
 * Screen that cuts a time range out of the video named by the "video_path" extra. initWidget fills
 * the end field with the video length and loops the video in the player, which pauses and resumes
 * with the activity. The cut button parses both fields, checks them, rewrites them as plain
 * decimals, and runs an ffmpeg command through VideoFFmpegUtils. On success the output plays in
 * VideoPlayActivity and this screen closes.
 */
package company.szkj.smartbusiness.ui.home.cut;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.video.ReadVideoUtils;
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
        etStartTime.setText("0");
        try {
            // The duration is treated as milliseconds; if reading it fails, the error is only
            // logged and the end field stays empty.
            long durationMs = ReadVideoUtils.getThisVideoInfo(path).duration;
            if (durationMs > 0) {
                // E.g. 12500 ms becomes "12.5", and 12000 ms becomes "12" rather than "12.0".
                String duration = toPlainString(durationMs / 1000.0);
                etEndTime.setText(duration);
                tvVideoDuration.setText("视频时长:" + duration + "秒");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        vv_play.setVideoPath(path);
        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                vv_play.setLooping(true);
                vv_play.start();
            }
        });
    }

    private static String toPlainString(double seconds) {
        // valueOf goes through Double.toString, and toPlainString drops exponent notation, so
        // 1.0E-4 reaches ffmpeg as 0.0001.
        return BigDecimal.valueOf(seconds).stripTrailingZeros().toPlainString();
    }

    /**
     * 解析输入的秒数, 无效时返回 -1
     */
    private static double parseSeconds(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            // Empty or non-numeric text such as "abc" becomes -1, which the click check rejects.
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
                // Start may be 0 but not negative, and end must be strictly later, so 5 to 5 is
                // refused while 0 to 3.5 passes.
                if (start < 0 || end <= start) {
                    AlertUtil.showShort(mActivity, "结束时间必须大于开始时间");
                    return;
                }
                // Re-formatted so ffmpeg gets "3.5" even if the user typed "03.50".
                cutVideoByTime(toPlainString(start), toPlainString(end));
                break;
        }
    }

    private void cutVideoByTime(String start, String end) {
        final String outPutPath = ApplicationLL.getRandomFileName("cutTimeVideo.mp4");
        // -ss/-to 放在 -i 之后, 逐帧解码定位, 剪辑更准确
        String[] cutCommand = new String[]{"ffmpeg", "-i", path, "-ss", start, "-to", end,
                "-c:v", "libx264", "-c:a", "aac", "-preset", "ultrafast", outPutPath};
        // The command re-encodes with libx264 and AAC at the ultrafast preset, which favours speed
        // over file size; -to is an end position, not a length.
        VideoFFmpegUtils videoFFmpegUtils = new VideoFFmpegUtils(mActivity);
        videoFFmpegUtils.exeCommends(cutCommand, "正在剪辑", new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                // The output path opens in the player and this screen finishes, so going back
                // skips the cut screen.
                Intent in = new Intent(mActivity, VideoPlayActivity.class);
                in.putExtra("video_path", outPutPath);
                startActivity(in);
                finish();
            }
        });
    }
}
