package company.szkj.smartbusiness;

import static company.szkj.smartbusiness.TestHost.*;
import static company.szkj.smartbusiness.VideoToolsHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import company.szkj.smartbusiness.ui.home.cut.CutVideoActivity;
import company.szkj.smartbusiness.ui.home.cut.CutView;
import company.szkj.smartbusiness.ui.home.cut.VideoCutTimeActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.AddWordActivity;
import company.szkj.smartbusiness.ui.home.highvideomaking.HighEditVideoActivity;
import company.szkj.smartbusiness.ui.home.highvideomaking.VideoRemoveAudioActivity;
import company.szkj.smartbusiness.ui.home.preview.VideoPlayActivity;
import company.szkj.smartbusiness.ui.home.removewater.RemoveVideoWaterActivity;
import company.szkj.smartbusiness.ui.home.teach.TeachCutActivity;
import company.szkj.smartbusiness.ui.home.teach.TeachUsActivity;
import company.szkj.smartbusiness.widget.MyVideoView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    private static String video;

    @BeforeClass
    public static void makeSource() throws Exception {
        video = makeVideo();
    }

    @Before
    public void device() throws Exception {
        TestHost.prepareDevice();
        registerMedia(video);
    }

    @Test
    public void cropFromHomeToRightHalf() throws Exception {
        logIn(true);
        Intent intent = pickFromHome(R.id.home_tab_2, 10087, video);
        assertEquals(CutVideoActivity.class.getName(), intent.getComponent().getClassName());
        CutVideoActivity cut = TestHost.start(CutVideoActivity.class, intent);
        prepare(cut.findViewById(R.id.vv_play));

        View box = cut.findViewById(R.id.rlCutMaxContainer);
        assertEquals(box.getWidth() * 240, box.getHeight() * 320, box.getWidth());
        CutView cv = cut.findViewById(R.id.cv_video);
        assertEquals(View.VISIBLE, cv.getVisibility());
        float w = cv.getWidth(), h = cv.getHeight();
        drag(cv, 0, h / 2, w / 2, h / 2);
        assertArrayEquals(new float[]{w / 2, 0, w, h}, cv.getCutArr(), 0.01f);

        cut.findViewById(R.id.tvSubmitCMD).performClick();
        chooseQuality(R.id.base_video_mode_2);
        assertEquals(1536, cut.doVideoRate);
        assertTrue(waitUntil(cut::isFinishing));
        Intent play = shadowOf(cut).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        int[] out = size(play.getStringExtra("video_path"));
        assertEquals(160, out[0], 2);
        assertEquals(240, out[1]);

        cut.findViewById(R.id.tv_restore).performClick();
        assertArrayEquals(new float[]{0, 0, w, h}, cv.getCutArr(), 0.01f);
    }

    @Test
    public void cropOfAPhoneVideoStoredRotatedKeepsTheShownHeight() throws Exception {
        logIn(true);
        String rotated = makeRotatedVideo(video);
        registerMedia(rotated);
        CutVideoActivity cut = TestHost.start(CutVideoActivity.class,
                new Intent().putExtra("is_simple_cut", true).putExtra("video_path", rotated));
        prepare(cut.findViewById(R.id.vv_play));
        CutView cv = cut.findViewById(R.id.cv_video);
        drag(cv, cv.getWidth(), cv.getHeight() / 2f, cv.getWidth() / 2f, cv.getHeight() / 2f);
        cut.findViewById(R.id.tvSubmitCMD).performClick();
        chooseQuality(R.id.base_video_mode_1);
        assertTrue(waitUntil(cut::isFinishing));
        int[] out = size(shadowOf(cut).getNextStartedActivity().getStringExtra("video_path"));
        assertEquals(120, out[0], 2);
        assertEquals(320, out[1]);
    }

    @Test
    public void logoRemovalFromHomeOverMarkedRectangle() throws Exception {
        logIn(true);
        Intent intent = pickFromHome(R.id.home_tab_remove_water, 10887, video);
        RemoveVideoWaterActivity water = TestHost.start(RemoveVideoWaterActivity.class, intent);
        prepare(water.findViewById(R.id.vv_play));
        assertEquals(water.getString(R.string.removeVideoWaterTip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        prepare(water.findViewById(R.id.vv_play));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());

        CutView cv = water.findViewById(R.id.cv_video);
        float[] r = cv.getCutArr();
        drag(cv, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2, (r[0] + r[2]) / 2 + 60, (r[1] + r[3]) / 2 + 60);
        r = cv.getCutArr();
        water.findViewById(R.id.tvSubmitCMD).performClick();
        chooseQuality(R.id.base_video_mode_1);
        assertEquals(1024, water.doVideoRate);
        assertTrue(waitUntil(water::isFinishing));
        float cw = cv.getWidth(), ch = cv.getHeight();
        int x = (int) (r[0] / cw * 320), y = (int) (r[1] / ch * 240);
        int w = (int) ((r[2] / cw - r[0] / cw) * 320), h = (int) ((r[3] / ch - r[1] / ch) * 240);
        assertTrue(lastCommand(), lastCommand().contains(String.format("delogo=%d:%d:%d:%d", x, y, w, h)));
        Intent play = shadowOf(water).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        byte[] before = firstFrameGrey(video), after = firstFrameGrey(play.getStringExtra("video_path"));
        assertTrue(meanDiff(before, after, x + 2, y + 2, x + w - 2, y + h - 2) > 5 * meanDiff(before, after, 0, 0, 320, y));
    }

    @Test
    public void logoRectangleIsClampedInsideTheFrame() throws Exception {
        logIn(true);
        RemoveVideoWaterActivity water = TestHost.start(RemoveVideoWaterActivity.class,
                new Intent().putExtra("video_path", video));
        prepare(water.findViewById(R.id.vv_play));
        CutView cv = water.findViewById(R.id.cv_video);
        float[] r = cv.getCutArr();
        drag(cv, r[0], r[1], -5, -5);
        drag(cv, r[2], r[3], cv.getWidth() + 5, cv.getHeight() + 5);
        assertArrayEquals(new float[]{0, 0, cv.getWidth(), cv.getHeight()}, cv.getCutArr(), 0.01f);
        water.findViewById(R.id.tvSubmitCMD).performClick();
        chooseQuality(R.id.base_video_mode_1);
        assertTrue(waitUntil(water::isFinishing));
        assertTrue(lastCommand(), lastCommand().contains("delogo=1:1:318:238"));
        assertArrayEquals(new int[]{320, 240}, size(shadowOf(water).getNextStartedActivity().getStringExtra("video_path")));
    }

    @Test
    public void audioRemovalFromHome() throws Exception {
        logIn(true);
        Intent intent = pickFromHome(R.id.home_tab_0, 10090, video);
        VideoRemoveAudioActivity audio = TestHost.start(VideoRemoveAudioActivity.class, intent);
        prepare(audio.findViewById(R.id.vv_play));
        View box = audio.findViewById(R.id.rlMaxContainer);
        assertEquals(box.getWidth() * 240, box.getHeight() * 320, box.getWidth());
        audio.findViewById(R.id.tv_finish_video).performClick();
        assertTrue(waitUntil(audio::isFinishing));
        Intent play = shadowOf(audio).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList("video", "audio"), streams(video));
        assertEquals(Collections.singletonList("video"), streams(play.getStringExtra("video_path")));
    }

    @Test
    public void overlayFromHomeWithStickerTextAndStroke() throws Exception {
        logIn(true);
        Intent intent = pickFromHome(R.id.home_tab_1, 10088, video);
        HighEditVideoActivity editor = TestHost.start(HighEditVideoActivity.class, intent);
        prepare(editor.findViewById(R.id.myVideoView));

        editor.findViewById(R.id.rl_icon).performClick();
        ((ViewGroup) this.<ViewGroup>view(editor, R.id.llEditArea).getChildAt(0)).getChildAt(1).performClick();
        editor.findViewById(R.id.rl_text).performClick();
        ShadowActivity.IntentForResult word = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(701, word.requestCode);
        AddWordActivity add = TestHost.start(AddWordActivity.class, word.intent);
        this.<EditText>view(add, R.id.etAddWord).setText("水印文字");
        add.findViewById(R.id.ivAddSure).performClick();
        shadowOf(editor).receiveResult(word.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        assertEquals(2, this.<ViewGroup>view(editor, R.id.flDiyEditContent).getChildCount());
        editor.findViewById(R.id.rl_pen).performClick();
        View tuya = editor.findViewById(R.id.tv_video);
        drag(tuya, tuya.getWidth() * 0.1f, tuya.getHeight() * 0.9f, tuya.getWidth() * 0.9f, tuya.getHeight() * 0.9f);

        editor.findViewById(R.id.tv_finish_video).performClick();
        assertTrue(waitUntil(editor::isFinishing));
        Intent play = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        String png = lastCommand().split(" -i ")[2].split(" ")[0];
        Bitmap overlay = BitmapFactory.decodeFile(png);
        assertEquals(320, overlay.getWidth());
        assertEquals(240, overlay.getHeight());
        byte[] before = firstFrameGrey(video), after = firstFrameGrey(play.getStringExtra("video_path"));
        double covered = 0, clear = 0;
        int nCovered = 0;
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                double d = Math.abs((before[y * 320 + x] & 0xff) - (after[y * 320 + x] & 0xff));
                if (overlay.getPixel(x, y) >>> 24 == 255) {
                    covered += d;
                    nCovered++;
                } else if (overlay.getPixel(x, y) >>> 24 == 0) {
                    clear += d;
                }
            }
        }
        assertTrue(nCovered > 1000);
        assertTrue(covered / nCovered > 10 * clear / (320 * 240 - nCovered));
    }

    @Test
    public void editorCutReplacesItsSourceAndPlaysTheCut() throws Exception {
        logIn(true);
        File source = new File(ApplicationLL.instance.getFilesDir(), "mine.mp4");
        Files.copy(new File(video).toPath(), source.toPath());
        registerMedia(source.getPath());
        HighEditVideoActivity editor = TestHost.start(HighEditVideoActivity.class,
                new Intent().putExtra("video_path", source.getPath()));
        prepare(editor.findViewById(R.id.myVideoView));
        editor.findViewById(R.id.rl_cut).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(10087, started.requestCode);
        CutVideoActivity cut = TestHost.start(CutVideoActivity.class, started.intent);
        prepare(cut.findViewById(R.id.vv_play));
        CutView cv = cut.findViewById(R.id.cv_video);
        drag(cv, 0, cv.getHeight() / 2f, cv.getWidth() / 2f, cv.getHeight() / 2f);
        cut.findViewById(R.id.tvSubmitCMD).performClick();
        chooseQuality(R.id.base_video_mode_3);
        assertEquals(2048, cut.doVideoRate);
        assertTrue(waitUntil(cut::isFinishing));
        assertEquals(started.intent, shadowOf(cut).getNextStartedActivity());
        assertEquals(null, shadowOf(cut).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertEquals(160, size(source.getPath())[0], 2);
        File[] kept = new File(ApplicationLL.instance.getExternalFilesDir(null), "video")
                .listFiles((dir, name) -> name.endsWith("cutBeforeVideo.mp4"));
        assertEquals(320, size(kept[0].getPath())[0]);

        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        MyVideoView player = editor.findViewById(R.id.myVideoView);
        assertEquals(source.getPath(), shadowOf(player).getVideoPath());
        registerMedia(source.getPath());
        prepare(player);
        View box = editor.findViewById(R.id.rlMaxContainer);
        assertEquals(box.getWidth() * 240, box.getHeight() * 160, box.getWidth() * 2);
    }

    @Test
    public void editorFinishExportsTheCutItGotBack() throws Exception {
        logIn(true);
        HighEditVideoActivity editor = TestHost.start(HighEditVideoActivity.class, new Intent().putExtra("video_path", video));
        prepare(editor.findViewById(R.id.myVideoView));
        editor.findViewById(R.id.rl_cut).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        String clip = video.replace(".mp4", "-clip.mp4"); // a cut that could not take the source's place
        Files.copy(Paths.get(video), Paths.get(clip), StandardCopyOption.REPLACE_EXISTING);
        registerMedia(clip);
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("video_path", clip));
        prepare(editor.findViewById(R.id.myVideoView));
        editor.findViewById(R.id.tv_finish_video).performClick();
        assertTrue(waitUntil(editor::isFinishing));
        assertTrue(lastCommand(), lastCommand().contains("-i " + clip + " "));
    }

    @Test
    @Config(qualifiers = "ar") // digits ٠ to ٩
    public void cropAndLogoRemovalGoOnWhenTheVideoInfoCannotBeRead() throws Exception {
        logIn(true);
        String unread = video.replace(".mp4", "-noinfo.mp4");
        Files.copy(Paths.get(video), Paths.get(unread), StandardCopyOption.REPLACE_EXISTING);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(unread), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent in = new Intent().putExtra("is_simple_cut", true).putExtra("video_path", unread);
        for (Class<? extends Activity> tool : Arrays.asList(CutVideoActivity.class, RemoveVideoWaterActivity.class)) {
            Activity screen = TestHost.start(tool, in);
            prepare(screen.findViewById(R.id.vv_play));
            screen.findViewById(R.id.tvSubmitCMD).performClick();
            chooseQuality(R.id.base_video_mode_1);
            assertTrue(waitUntil(screen::isFinishing));
            assertArrayEquals(new int[]{320, 240}, size(shadowOf(screen).getNextStartedActivity().getStringExtra("video_path")));
        }
    }

    @Test
    public void trimByTimeFromHome() throws Exception {
        Intent intent = pickFromHome(R.id.home_tab_3, 10068, video);
        VideoCutTimeActivity trim = TestHost.start(VideoCutTimeActivity.class, intent);
        this.<EditText>view(trim, R.id.etStartTime).setText("0.5");
        this.<EditText>view(trim, R.id.etEndTime).setText("1.5");
        trim.findViewById(R.id.tvCutVideo).performClick();
        assertTrue(waitUntil(trim::isFinishing));
        Intent play = shadowOf(trim).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1.0, duration(play.getStringExtra("video_path")), 0.15);
    }

    @Test
    public void trimRefusesAnEndNotAfterTheStart() throws Exception {
        VideoCutTimeActivity trim = TestHost.start(VideoCutTimeActivity.class, new Intent().putExtra("video_path", video));
        for (String end : new String[]{"1", "0.5"}) {
            this.<EditText>view(trim, R.id.etStartTime).setText("1");
            this.<EditText>view(trim, R.id.etEndTime).setText(end);
            trim.findViewById(R.id.tvCutVideo).performClick();
            TestHost.idle();
            assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
        assertEquals(null, shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void guidesOpenWithTheirTitles() {
        CutVideoActivity cut = TestHost.start(CutVideoActivity.class,
                new Intent().putExtra("is_simple_cut", true).putExtra("video_path", video));
        assertEquals("新手教程", this.<TextView>view(cut, R.id.tvRight).getText().toString());
        cut.findViewById(R.id.tvRight).performClick();
        TeachCutActivity teachCut = TestHost.start(TeachCutActivity.class, shadowOf(cut).getNextStartedActivity());
        assertEquals("视频裁剪教程", this.<TextView>view(teachCut, R.id.tvHeaderTitle).getText().toString());

        RemoveVideoWaterActivity water = TestHost.start(RemoveVideoWaterActivity.class, new Intent().putExtra("video_path", video));
        water.findViewById(R.id.tvRight).performClick();
        TeachUsActivity teachUs = TestHost.start(TeachUsActivity.class, shadowOf(water).getNextStartedActivity());
        assertEquals("视频去水印教程", this.<TextView>view(teachUs, R.id.tvHeaderTitle).getText().toString());
    }

    @Test
    public void rejectedCommandClosesProgressAndOpensNothing() throws Exception {
        logIn(true);
        VideoRemoveAudioActivity audio = TestHost.start(VideoRemoveAudioActivity.class,
                new Intent().putExtra("video_path", video + ".missing.mp4"));
        audio.findViewById(R.id.tv_finish_video).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(waitUntil(() -> !progress.isShowing()));
        assertEquals(null, shadowOf(audio).getNextStartedActivity());
        assertTrue(!audio.isFinishing());
    }

    @Test
    public void loggedInNonVipGetsVipDialog() throws Exception {
        logIn(false);
        Intent in = new Intent().putExtra("video_path", video);
        Activity[] screens = {
                TestHost.start(CutVideoActivity.class, in), TestHost.start(RemoveVideoWaterActivity.class, in),
                TestHost.start(VideoRemoveAudioActivity.class, in), TestHost.start(HighEditVideoActivity.class, in)};
        int[] actions = {R.id.tvSubmitCMD, R.id.tvSubmitCMD, R.id.tv_finish_video, R.id.tv_finish_video};
        for (int i = 0; i < screens.length; i++) {
            screens[i].findViewById(actions[i]).performClick();
            TestHost.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("该功能为会员专享，开通会员后即可使用",
                    ((TextView) dialog.findViewById(R.id.fwui_dialog_message)).getText().toString());
            dialog.findViewById(R.id.cancleView).performClick();
            assertEquals(null, shadowOf(screens[i]).getNextStartedActivity());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
