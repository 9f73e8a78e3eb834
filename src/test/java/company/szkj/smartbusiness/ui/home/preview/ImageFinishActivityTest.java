/*
 * Exercises the finished-image screen, opened with only_look set, on a PNG saved through
 * BitmapReadUtils. Saving copies the image into Pictures/SmartBusiness, and the open-folder button
 * fires a get-content intent at the image's folder. Delete first asks for confirmation naming the
 * file; it then removes the file and reports success, and the screen finishes only after that
 * report is dismissed.
 */
package company.szkj.smartbusiness.ui.home.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.vellatec.platform.utils.BitmapReadUtils;

import company.szkj.smartbusiness.ImageJobs;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageFinishActivityTest {

    @Test
    public void savesOpensFolderAndDeletesAfterAsking() throws Exception {
        TestHost.prepareDevice();
        File image = new File(BitmapReadUtils.savePNGToSD(ImageJobs.quadrants(90, 60), "made"));
        ImageFinishActivity screen = TestHost.start(ImageFinishActivity.class,
                new Intent().putExtra("image_path", image.getPath()).putExtra("only_look", true));

        screen.findViewById(R.id.tvToolsSave).performClick();
        // The save result dialog appears after the click has returned, so the test waits for it.
        TestHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("保存相册成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "SmartBusiness/" + image.getName()).isFile());

        screen.findViewById(R.id.tvImagePathOpen).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
        // The intent's data is checked against the folder that holds the image, not against the
        // image itself.
        TestHost.assertContentUriOf(image.getParentFile(), open.getData());

        screen.findViewById(R.id.tvToolsDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation must name the file, and the file must still exist before OK is pressed.
        assertTrue(((TextView) ask.findViewById(R.id.fwui_dialog_message)).getText().toString().contains(image.getName()));
        assertTrue(image.exists());
        ask.findViewById(R.id.okView).performClick();
        // The success report is recognised as a newer dialog than the question that also has an OK
        // button.
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() != ask
                && ShadowDialog.getLatestDialog().findViewById(R.id.okView) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("删除成功!", ((TextView) done.findViewById(R.id.fwui_dialog_message)).getText().toString());
        assertFalse(image.exists());
        // Deletion alone does not close the screen.
        assertFalse(screen.isFinishing());
        done.findViewById(R.id.okView).performClick();
        // Pending main-thread work is run so the dismissal can finish the screen before the check.
        TestHost.idle();
        assertTrue(screen.isFinishing());
    }
}
