/*
 * Drives the crop flow from the home screen end to end under Robolectric. A 400x300 four-colour
 * photo is picked for cropping, and ZoomCropImageActivity is started from the captured intent. The
 * ratio seek bar is set and Finish is pressed, then the written file is checked by its header,
 * size and colours. The same captured intent is fed back to the home screen to see which screen
 * shows the result, and is reused once more to check that Back cancels.
 */
package company.szkj.smartbusiness.common;

import static company.szkj.smartbusiness.ImageJobs.QUADRANTS;
import static company.szkj.smartbusiness.ImageJobs.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.SeekBar;

import company.szkj.smartbusiness.ImageJobs;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;
import company.szkj.smartbusiness.ui.home.MainActivity;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ZoomCropImageActivityTest {

    @Test
    public void homeCropAtTwoToOneWritesJpegAndBackCancels() throws Exception {
        MainActivity main = TestHost.home();
        String photo = TestHost.photo("crop.jpg", ImageJobs.quadrants(400, 300));
        TestHost.tap(main.findViewById(R.id.home_image_cut));
        TestHost.answerPicker(main, photo);

        // The home screen must have launched the crop for a result; this captured intent is reused
        // three times below, to start the crop, to deliver its result and to reopen it.
        ShadowActivity.IntentForResult toCrop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ZoomCropImageActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        ZoomCropImageActivity crop = TestHost.start(ZoomCropImageActivity.class, toCrop.intent);
        ((SeekBar) crop.findViewById(R.id.myCustomSeekBarX)).setProgress(2);
        crop.findViewById(R.id.tvFinish).performClick();
        // The crop writes its file off the main thread, so the test polls until the activity
        // finishes instead of asserting right away.
        TestHost.waitUntil(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The output path is read from the private preferences file under the key crop_path, where
        // the crop stores it.
        String path = crop.getSharedPreferences("sp_wssygj", Context.MODE_PRIVATE).getString("crop_path", null);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        // Joins the first two bytes big-endian; the & 0xFF on each byte stops sign extension, so
        // 0xFF, 0xD8 becomes 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, (head[0] & 0xFF) << 8 | head[1] & 0xFF);
        Bitmap out = BitmapFactory.decodeFile(path);
        assertEquals(400, out.getWidth());
        assertEquals(200, out.getHeight());
        // The source is 300 rows high and 200 are kept. For any vertical offset o from 0 to 100,
        // row 10 maps to 10+o, at most 110, which is still in the top half, and row 190 maps to at
        // least 190, which is in the bottom half. The tolerance of 24 allows for JPEG's lossy
        // colours.
        assertTrue(near(QUADRANTS[0], out.getPixel(100, 10), 24));
        assertTrue(near(QUADRANTS[3], out.getPixel(300, 190), 24));

        // the crop's result is shown
        shadowOf(main).clearNextStartedActivities();
        // The result carries no data Intent, yet the shown screen must get the same path that the
        // crop stored under crop_path.
        shadowOf(main).receiveResult(toCrop.intent, Activity.RESULT_OK, null);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageFinishActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(path, shown.getStringExtra("image_path"));

        // A second crop screen on the same intent checks that leaving with Back reports
        // RESULT_CANCELED instead of writing a result.
        ZoomCropImageActivity again = TestHost.start(ZoomCropImageActivity.class, toCrop.intent);
        again.findViewById(R.id.rlBack).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
