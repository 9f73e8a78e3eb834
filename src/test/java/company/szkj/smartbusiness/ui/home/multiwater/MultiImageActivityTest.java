/*
 * Checks three refusal tips in the multi-image flow: confirming with nothing picked, trying to add
 * a picture beyond ten, and pressing done in the template screen before any edit. In each of these
 * cases the test also asserts that no screen was started.
 */
package company.szkj.smartbusiness.ui.home.multiwater;

import static company.szkj.smartbusiness.EditorSteps.*;
import static company.szkj.smartbusiness.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultiImageActivityTest {

    /**
     * These tips are shown as the message of the latest alert dialog, so this reads that message.
     */
    private static String tip() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void emptyConfirmTenImageCapAndUneditedDoneShowTheirTips() throws Exception {
        TestHost.prepareDevice();
        MultiImageActivity multi = TestHost.start(MultiImageActivity.class, null);
        tap(multi.findViewById(R.id.tvSure));
        assertEquals(multi.getString(R.string.imageMultiNotSelectedTip), tip());
        assertNull(nextStarted(multi));

        ViewGroup strip = multi.findViewById(R.id.llMakeImageList);
        // Three small 60x40 photos are reused for every pick below.
        String[] three = {photo("1.png", 60, 40), photo("2.png", 60, 40), photo("3.png", 60, 40)};
        tap(strip.getChildAt(0));
        answerPickerListener(multi, three);
        // With three pictures picked, the add slot has moved to index 3.
        tap(strip.getChildAt(3));
        answerPickerListener(multi, three[0], three[1], three[2], three[0], three[1], three[2], three[0]);
        // Three picks plus seven more make 10 pictures, and the add slot is the eleventh child at
        // index 10.
        assertEquals(11, strip.getChildCount());
        tap(strip.getChildAt(10));
        assertEquals(multi.getString(R.string.imageMultiNotSelectedMaxTip), tip());
        assertNull(nextStarted(multi));

        tap(multi.findViewById(R.id.tvSure));
        // With ten pictures picked, confirming does start the template screen.
        MultiImageTemplateActivity template = TestHost.start(MultiImageTemplateActivity.class, nextStarted(multi));
        logIn(true);
        tap(template.findViewById(R.id.tvMakingDone));
        assertEquals("您还没做任何编辑改动哦,请先添加修改吧!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(template));
    }
}
