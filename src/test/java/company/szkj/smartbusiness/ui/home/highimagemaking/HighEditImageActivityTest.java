/*
 * Tests the layered image editor over a 400x300 base image. The setup opens the editor on that
 * image and keeps the flWaterArea view, which receives the simulated touches. Layers live in
 * diyLayerBeans from bottom to top, so index 0 is the lowest and the last index is the one drawn
 * and hit first. The cases cover layer selection and handles, doodle colours with undo, and
 * replacing the base with a cropped image that is then saved.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import static company.szkj.smartbusiness.EditorSteps.*;
import static company.szkj.smartbusiness.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;
import company.szkj.smartbusiness.common.ZoomCropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HighEditImageActivityTest {

    private String photo;
    private HighEditImageActivity edit;
    private View water;

    @Before
    public void open() throws Exception {
        TestHost.prepareDevice();
        photo = photo("base.png", 400, 300);
        edit = TestHost.start(HighEditImageActivity.class, new Intent().putExtra("image_path", photo));
        water = edit.findViewById(R.id.flWaterArea);
    }

    /**
     * Opens the sticker panel, then taps cell (0, index) of llEditArea; each call puts a new layer
     * at the area's centre.
     */
    private void addSticker(int index) throws Exception {
        tap(edit.findViewById(R.id.rl_icon));
        tap(cell((ViewGroup) edit.findViewById(R.id.llEditArea), 0, index));
    }

    @Test
    public void tappedLayerComesToTopAndHandlesDeleteOrReopenText() throws Exception {
        addSticker(1);
        addSticker(2);
        DiyLayerBean first = edit.diyLayerBeans.get(0);
        DiyLayerBean second = edit.diyLayerBeans.get(1);
        // Both stickers share one scale, so half of the 96-unit side times scale gives the corner
        // offset from the centre, which is also used to aim at the delete handle.
        float half = 96 * first.scale / 2; // 60: both stickers span 100..220 around the centre (160, 120)
        touch(water, 160, 120, 200, 120, 260, 120); // drag the top one to the right
        // After the drag, the top sticker spans about 200..320 horizontally, so x = 120 hits only
        // the lower one, and tapping it must move it to the end of the list.
        touch(water, 120, 120); // tap the lower one where it shows
        assertSame(second, edit.diyLayerBeans.get(0));
        assertSame(first, edit.diyLayerBeans.get(1));
        assertEquals(260, second.centerPointX, 0.5f);

        // first is now on top and centred at (160, 120), so its top-left corner (100, 60) is its
        // delete handle; it is removed from the list and its view leaves flDiyEditContent.
        touch(water, 160 - half, 120 - half); // delete handle of the top layer
        assertEquals(1, edit.diyLayerBeans.size());
        assertSame(second, edit.diyLayerBeans.get(0));
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.flDiyEditContent)).getChildCount());

        DiyLayerBean word = new DiyLayerBean();
        word.editWord = "AB";
        word.editWordColor = "#2196F3";
        word.editWordLineLength = 10;
        tap(edit.findViewById(R.id.rl_text));
        ShadowActivity.IntentForResult add = shadowOf(edit).getNextStartedActivityForResult();
        // Feeds the add-word result back by hand with the bean under add_word_tag, so no
        // AddWordActivity has to run.
        shadowOf(edit).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("add_word_tag", word));
        TestHost.idle();
        // The text bitmap is rebuilt with the same arguments the test expects the editor to use,
        // so its size locates the new layer's top-right corner.
        Bitmap text = Text2BitmapUtils.getBitmap(edit, "AB", 600, 10, 1, null, null, 0);
        DiyLayerBean top = edit.diyLayerBeans.get(1);
        touch(water, 160 + text.getWidth() * top.scale / 2, 120 - text.getHeight() * top.scale / 2); // edit handle
        ShadowActivity.IntentForResult again = shadowOf(edit).getNextStartedActivityForResult();
        // The edit handle must reopen the word screen with request code 701, and the prefilled
        // field proves the layer's text went with it.
        assertEquals(701, again.requestCode);
        AddWordActivity reopened = TestHost.start(AddWordActivity.class, again.intent);
        assertEquals("AB", ((EditText) reopened.findViewById(R.id.etAddWord)).getText().toString());
    }

    @Test
    public void doodleDrawsInChosenColourAndFirstCellUndoesLastStroke() throws Exception {
        ViewGroup palette = edit.findViewById(R.id.llEditArea);
        View tuya = edit.findViewById(R.id.tv_video);
        tap(edit.findViewById(R.id.rl_pen));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.svEditArea).getVisibility());
        // Cell (0, 3) is the colour the test expects to draw #FF9800. Each stroke is a horizontal
        // line, so the midpoint x = 150 lies on it.
        tap(cell(palette, 0, 3));
        touch(water, 20, 50, 150, 50, 300, 50);
        // The pen panel is opened again before each choice, because picking a cell may close it.
        tap(edit.findViewById(R.id.rl_pen));
        tap(cell(palette, 1, 0));
        touch(water, 20, 150, 150, 150, 300, 150);
        assertTrue(near(Color.parseColor("#FF9800"), draw(tuya).getPixel(150, 50)));
        assertTrue(near(Color.parseColor("#2196F3"), draw(tuya).getPixel(150, 150)));

        tap(edit.findViewById(R.id.rl_pen));
        // Cell (0, 0) acts as undo: only the last, blue stroke at y = 150 goes, leaving a fully
        // transparent pixel there, while the orange one stays.
        tap(cell(palette, 0, 0));
        assertEquals(0, Color.alpha(draw(tuya).getPixel(150, 150)));
        assertTrue(near(Color.parseColor("#FF9800"), draw(tuya).getPixel(150, 50)));
    }

    @Test
    public void croppedImageBecomesTheBase() throws Exception {
        tap(edit.findViewById(R.id.rl_cut));
        ShadowActivity.IntentForResult cut = shadowOf(edit).getNextStartedActivityForResult();
        // The cut button must start the crop for a result with request code 10099 and pass the
        // current base image path.
        assertEquals(10099, cut.requestCode);
        assertEquals(photo, cut.intent.getStringExtra("image_path"));
        ZoomCropImageActivity crop = TestHost.start(ZoomCropImageActivity.class, cut.intent);
        tap(crop.findViewById(R.id.tvFinish));
        waitUntil(crop::isFinishing);
        // The crop's real result code is passed back with no data, so the editor has to find the
        // cropped file by itself.
        shadowOf(edit).receiveResult(cut.intent, shadowOf(crop).getResultCode(), null);
        TestHost.idle();
        View box = edit.findViewById(R.id.rlMaxContainer);
        // The seek bar is left untouched, so the default crop ratio applies; a square container
        // shows that the cropped image is now the base.
        assertEquals(box.getWidth(), box.getHeight());

        logIn(true);
        // Drains every activity already queued, so the next one taken is the one started by the
        // finish button.
        while (nextStarted(edit) != null) {
        }
        tap(edit.findViewById(R.id.tv_finish_video));
        waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        // Bounds-only decoding reads the crop's width and height without loading its pixels.
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(crop.spUtils.getString("crop_path"), cropped);
        Bitmap saved = BitmapFactory.decodeFile(nextStarted(edit).getStringExtra("image_path"));
        assertEquals(cropped.outWidth, saved.getWidth());
        assertEquals(cropped.outHeight, saved.getHeight());
        // The saved image must have the crop's exact size, and that size is square.
        assertEquals(saved.getWidth(), saved.getHeight());
    }
}
