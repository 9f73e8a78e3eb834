/*
 * Drives the image-joining flow from the home screen: it taps the join entry, starts the screen
 * from the intent that tap fired, feeds three solid-colour pictures through the picker, runs the
 * join and checks the result handed to the preview screen. The expected size and colour bands
 * follow from stacking the pictures top to bottom in pick order, each scaled to a common width of
 * 200 with its aspect ratio kept.
 */
package company.szkj.smartbusiness.ui.home.jointimage;

import static company.szkj.smartbusiness.ImageJobs.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.vellatec.platform.utils.BitmapReadUtils;

import company.szkj.smartbusiness.ImageJobs;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;
import company.szkj.smartbusiness.ui.home.MainActivity;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JointImageActivityTest {

    @Test
    public void homeJoinsThreeImagesTopToBottomAtOneWidth() throws Exception {
        MainActivity main = TestHost.home();
        TestHost.tap(main.findViewById(R.id.home_image_join));
        JointImageActivity screen = TestHost.start(JointImageActivity.class, shadowOf(main).getNextStartedActivity());

        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Each pair is width then height, so the pictures are 200x100, a 100x100 square and a wide
        // 400x100.
        int[][] sizes = {{200, 100}, {100, 100}, {400, 100}};
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            paths[i] = TestHost.photo("join" + i + ".png", b);
        }
        TestHost.tap(screen.findViewById(R.id.tvSelectImage));
        TestHost.answerPicker(screen, paths);
        assertEquals("已选择3张图片", ((TextView) screen.findViewById(R.id.tvImageCount)).getText().toString());

        screen.findViewById(R.id.tvJointImage).performClick();
        // Waiting for the screen to finish ensures the join has run and the preview intent has
        // been fired before it is read.
        TestHost.waitUntil(screen::isFinishing);
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageFinishActivity.class.getName(), shown.getComponent().getClassName());
        String joint = shown.getStringExtra("image_path");
        // The joined file must be written into the BitmapReadUtils cache directory.
        assertEquals(BitmapReadUtils.getBitmapReadUtilsCachePath(), new File(joint).getParent());
        Bitmap out = BitmapFactory.decodeFile(joint);
        assertEquals(200, out.getWidth());
        // Worked heights at width 200: 200x100 stays 100 high, 100x100 is doubled to 200, and
        // 400x100 is halved to 50, giving 350.
        assertEquals(100 + 200 + 50, out.getHeight());
        // These are the vertical middles of the bands 0–100, 100–300 and 300–350.
        int[] middles = {50, 200, 325};
        for (int i = 0; i < 3; i++) {
            // x = 100 is the horizontal middle of the 200-wide result, and each colour is compared
            // within a tolerance of 2 rather than exactly.
            assertTrue(near(colors[i], out.getPixel(100, middles[i]), 2));
        }
    }
}
