/*
 * Checks the text-entry screen's refusals. Confirming with an empty field shows the input hint as
 * a toast and keeps the screen open. Pressing back then closes it with RESULT_CANCELED, so the
 * caller gets no word.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import static company.szkj.smartbusiness.TestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddWordActivityTest {

    @Test
    public void emptyTextShowsHintAndBackReturnsCanceled() throws Exception {
        TestHost.prepareDevice();
        // An empty Intent is enough, so the screen opens with no word to edit.
        AddWordActivity add = TestHost.start(AddWordActivity.class, new Intent());
        tap(add.findViewById(R.id.ivAddSure));
        assertEquals(add.getString(R.string.input_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        add.onBackPressed();
        // Running pending work lets the back press finish the activity before isFinishing is
        // checked.
        TestHost.idle();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }
}
