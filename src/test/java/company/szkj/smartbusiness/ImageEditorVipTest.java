/*
 * Checks that a logged-in member without VIP cannot merge in any of the three image editors. Each
 * editor is started directly with a photo path or an image list, and assertVipDialog taps its
 * merge control and reads the VIP message from the latest dialog.
 */
package company.szkj.smartbusiness;

import static company.szkj.smartbusiness.EditorSteps.*;
import static company.szkj.smartbusiness.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import company.szkj.smartbusiness.ui.home.camera.CameraMakerActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.HighEditImageActivity;
import company.szkj.smartbusiness.ui.home.jointimage.MaterialBean;
import company.szkj.smartbusiness.ui.home.multiwater.MultiImageTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The merge steps of the three image editors are for VIP members only. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorVipTest {

    /**
     * The 300 ms sleep and the idle give a merge running off the main thread time to start an
     * activity, so a null next intent means none was started; dismissing the dialog leaves the
     * next call a fresh one to read.
     */
    private static void assertVipDialog(Activity activity, int mergeButton) throws Exception {
        tap(activity.findViewById(mergeButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该功能为会员专享，开通会员后即可使用", ((TextView) dialog.findViewById(R.id.fwui_dialog_message)).getText().toString());
        Thread.sleep(300);
        TestHost.idle();
        assertNull(nextStarted(activity));
        dialog.dismiss();
    }

    @Test
    public void loggedInNonVipGetsTheVipDialogInsteadOfAMerge() throws Exception {
        TestHost.prepareDevice();
        // logIn(false) logs the user in without VIP.
        logIn(false);
        String photo = photo("p.png", 120, 90);
        Intent withPhoto = new Intent().putExtra("image_path", photo);
        assertVipDialog(TestHost.start(HighEditImageActivity.class, withPhoto), R.id.tv_finish_video);
        assertVipDialog(TestHost.start(CameraMakerActivity.class, withPhoto), R.id.llCameraTake);

        MaterialBean image = new MaterialBean();
        image.path = photo;
        ArrayList<MaterialBean> images = new ArrayList<>();
        images.add(image);
        // The template screen takes the image list as a serializable extra; a sticker is placed
        // before the merge tap, as in the full batch test.
        MultiImageTemplateActivity template = TestHost.start(MultiImageTemplateActivity.class,
                new Intent().putExtra("IMAGE_PATHS", images));
        tap(template.findViewById(R.id.rl_icon));
        tap(cell((ViewGroup) template.findViewById(R.id.llEditArea), 0, 1));
        assertVipDialog(template, R.id.tvMakingDone);
    }
}
