/*
 * Checks the video player screen on a generated video. The path label must show the source path,
 * and saving must copy the file byte for byte into Pictures/SmartBusiness and announce this by
 * toast. The open-folder button must fire an openable get-content intent at the video's folder.
 */
package company.szkj.smartbusiness.ui.home.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;
import company.szkj.smartbusiness.VideoToolsHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * The video is built once per class in the BeforeClass method and shared through this static
     * field.
     */
    private static String video;

    @BeforeClass
    public static void makeSource() throws Exception {
        video = VideoToolsHost.makeVideo();
    }

    @Test
    public void showsPathSavesToPicturesAndOpensFolder() throws Exception {
        TestHost.prepareDevice();
        VideoPlayActivity play = TestHost.start(VideoPlayActivity.class, new Intent().putExtra("video_path", video));
        assertEquals("视频路径：" + video, ((TextView) play.findViewById(R.id.tvVideoPath)).getText().toString());

        play.findViewById(R.id.tvToolsSave).performClick();
        // The success toast comes after the copy, which ends after the click returns, so the test
        // waits for the toast.
        assertTrue(TestHost.waitUntil(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast())));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "SmartBusiness/" + new File(video).getName());
        // Comparing raw bytes shows the saved file is an exact copy of the source, not a
        // re-encoded one.
        assertArrayEquals(Files.readAllBytes(new File(video).toPath()), Files.readAllBytes(saved.toPath()));

        play.findViewById(R.id.tvVideoPathOpen).performClick();
        Intent open = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
        // The intent's data is checked against the folder that holds the video.
        TestHost.assertContentUriOf(new File(video).getParentFile(), open.getData());
        assertTrue(open.hasCategory(Intent.CATEGORY_OPENABLE));
    }
}
