/*
 * Drives the three image editors from start to finish under Robolectric, from a tap on the home
 * screen or a direct start through to the merged files on disk. Each test makes photos with known
 * pixels through EditorSteps.photo, where the left half is red and the right half is blue. It then
 * works the editor's tool buttons and grids with tap, cell and touch. A VIP login with logIn(true)
 * lets the merge run, and the test waits for the next started activity. The merged bitmap is
 * decoded from the path carried by the resulting intent and checked for size and for colours at
 * points traced back from screen coordinates.
 */
package company.szkj.smartbusiness;

import static company.szkj.smartbusiness.EditorSteps.*;
import static company.szkj.smartbusiness.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.smartbusiness.ui.home.MainActivity;
import company.szkj.smartbusiness.ui.home.camera.CameraMakerActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.AddWordActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.DiyLayerBean;
import company.szkj.smartbusiness.ui.home.highimagemaking.HighEditImageActivity;
import company.szkj.smartbusiness.ui.home.jointimage.MaterialBean;
import company.szkj.smartbusiness.ui.home.multiwater.MultiImageActivity;
import company.szkj.smartbusiness.ui.home.multiwater.MultiImagePreViewActivity;
import company.szkj.smartbusiness.ui.home.multiwater.MultiImageTemplateActivity;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

/** The three image editors, each run from its start as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorJobsTest {

    /**
     * The 400x300 photo is shown in a 320x240 box, a scale of 0.8, and every later check on the
     * saved file maps screen points back through that factor.
     */
    @Test
    public void hdImageEditorAddsLayersTextDoodleAndMergesFullSize() throws Exception {
        MainActivity main = home();
        String photo = photo("hd.png", 400, 300);
        tap(main.findViewById(R.id.home_image_water));
        assertEquals(10808, answerPicker(main, photo));
        // The picker answer must make the main screen start the HD editor; the intent is taken off
        // the queue so the test can start that screen itself.
        Intent intent = nextStarted(main);
        assertEquals(HighEditImageActivity.class.getName(), intent.getComponent().getClassName());
        HighEditImageActivity edit = TestHost.start(HighEditImageActivity.class, intent);
        View box = edit.findViewById(R.id.rlMaxContainer);
        // Fitting 400x300 into the box keeps the 4:3 ratio, giving 320 wide and 240 high.
        assertEquals(320, box.getWidth());
        assertEquals(240, box.getHeight());
        ImageView image = edit.findViewById(R.id.ivEditImage);
        // The image is set off the main thread, so the test polls until a drawable appears.
        waitUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // 贴图: a sticker, then the first cell's picker
        ViewGroup layers = edit.findViewById(R.id.flDiyEditContent);
        ViewGroup grid = edit.findViewById(R.id.llEditArea);
        // The sticker tool shows the edit-area scroll view whose grid rows hold the choices; cell
        // (0,1) is checked against base_sticker_1, and cell (0,0) opens a picker for an image of
        // the user's own.
        tap(edit.findViewById(R.id.rl_icon));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.svEditArea).getVisibility());
        tap(cell(grid, 0, 1));
        Bitmap sticker = BitmapFactory.decodeResource(edit.getResources(), R.drawable.base_sticker_1);
        float scale = edit.diyLayerBeans.get(0).scale;
        // The sticker is fitted into half the box, 160x120; for example a 200x100 sticker gets
        // min(0.8, 1.2) = 0.8.
        assertEquals(Math.min(160f / sticker.getWidth(), 120f / sticker.getHeight()), scale, 0.001f);
        tap(edit.findViewById(R.id.rl_icon));
        tap(cell(grid, 0, 0));
        // The own-image picker is answered with an 80x80 photo, which becomes the second layer.
        assertEquals(10069, answerPicker(edit, photo("own.png", 80, 80)));
        assertEquals(2, layers.getChildCount());

        // 文字: text, colour, line length
        tap(edit.findViewById(R.id.rl_text));
        // The text tool starts AddWordActivity for a result with request code 701; the test runs
        // that screen itself and hands its result back with receiveResult.
        ShadowActivity.IntentForResult word = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(701, word.requestCode);
        AddWordActivity add = TestHost.start(AddWordActivity.class, word.intent);
        ((EditText) add.findViewById(R.id.etAddWord)).setText("AB");
        // Cell 5 of the first colour row is the green #4CAF50 that the text layer then records.
        tap(cell((ViewGroup) add.findViewById(R.id.llWordColor), 0, 5));
        ((SeekBar) add.findViewById(R.id.sbLineLength)).setProgress(4);
        tap(add.findViewById(R.id.ivAddSure));
        shadowOf(edit).receiveResult(word.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Lets the result handling run its posted work so the third layer exists before the count
        // is read.
        TestHost.idle();
        assertEquals(3, layers.getChildCount());
        DiyLayerBean text = edit.diyLayerBeans.get(2);
        assertEquals("AB", text.editWord);
        assertEquals("#4CAF50", text.editWordColor);
        assertEquals(4, text.editWordLineLength);
        // The text layer drawn on its own must contain its green.
        assertTrue(has(draw(layers.getChildAt(2)), Color.parseColor("#4CAF50")));

        // 涂鸦: an orange stroke across the lower part
        tap(edit.findViewById(R.id.rl_pen));
        // Cell 3 is the pen colour that the saved pixel check below expects to be orange #FF9800.
        tap(cell(grid, 0, 3));
        // A stroke at y=200 from x=20 to x=180 in the view's coordinates; divided by 0.8 it
        // crosses photo x 25 to 225 at y 250.
        touch(edit.findViewById(R.id.tv_video), 20, 200, 100, 200, 180, 200);

        // The merge runs only for a VIP member, so the VIP login comes before the finish tap.
        logIn(true);
        // Drains every intent started so far, so the next one read is the one the merge starts.
        while (nextStarted(edit) != null) {
        }
        tap(edit.findViewById(R.id.tv_finish_video));
        // The merge finishes off the main thread; peek leaves the intent queued for nextStarted.
        waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent finish = nextStarted(edit);
        assertEquals(ImageFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The saved file keeps the photo's full 400x300 size, not the 320x240 shown on screen.
        Bitmap saved = BitmapFactory.decodeFile(finish.getStringExtra("image_path"));
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // screen (100, 200) of a 320x240 box is (125, 250) of the photo
        assertTrue(near(Color.parseColor("#FF9800"), saved.getPixel(125, 250)));
        // Corners away from the stroke and the layers keep the photo's red left half and blue
        // right half.
        assertTrue(near(Color.RED, saved.getPixel(10, 10)));
        assertTrue(near(Color.BLUE, saved.getPixel(390, 10)));
        // The green text is looked for only in the middle 200x150 region that starts at (100,75).
        assertTrue(has(Bitmap.createBitmap(saved, 100, 75, 200, 150), Color.parseColor("#4CAF50")));
        ImageView shown = TestHost.start(ImageFinishActivity.class, finish).findViewById(R.id.ivImage);
        waitUntil(() -> shown.getDrawable() != null);
        assertNotNull(shown.getDrawable());
    }

    /**
     * Four photos are picked and one is deleted before the merge; a single sticker placed on the
     * 320x240 template must appear at the centre of every merged file, each kept at its own size.
     */
    @Test
    public void batchWatermarkPutsOneOverlayOnEveryImageAndSavesAll() throws Exception {
        MainActivity main = home();
        tap(main.findViewById(R.id.home_image_add_multi));
        MultiImageActivity multi = TestHost.start(MultiImageActivity.class, nextStarted(main));
        ViewGroup strip = multi.findViewById(R.id.llMakeImageList);
        // The strip's first child starts the picking; after four answers the strip holds five
        // children.
        tap(strip.getChildAt(0));
        String gone = photo("d.png", 100, 100);
        answerPickerListener(multi, photo("a.png", 400, 300), photo("b.png", 300, 400), photo("c.png", 200, 200), gone);
        assertEquals(5, strip.getChildCount());
        new File(gone).delete(); // unreadable when merged: skipped
        tap(multi.findViewById(R.id.tvSure));
        MultiImageTemplateActivity template = TestHost.start(MultiImageTemplateActivity.class, nextStarted(multi));
        View box = template.findViewById(R.id.rlMaxContainer);
        assertEquals(320, box.getWidth());
        assertEquals(240, box.getHeight());

        tap(template.findViewById(R.id.rl_icon));
        tap(cell((ViewGroup) template.findViewById(R.id.llEditArea), 0, 1));
        // The colour at the centre (160,120) of the template area, once the sticker is on it, is
        // what each merged image must show at its own centre.
        int stickerColor = draw(template.findViewById(R.id.flWaterArea)).getPixel(160, 120);
        logIn(true);
        tap(template.findViewById(R.id.tvMakingDone));
        waitUntil(() -> shadowOf(template).peekNextStartedActivity() != null);
        Intent preview = nextStarted(template);
        assertEquals(MultiImagePreViewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<MaterialBean> results = (ArrayList<MaterialBean>) preview.getSerializableExtra("IMAGE_PATHS");
        // Only a, b and c give results; the deleted d gives none.
        assertEquals(3, results.size());
        // Sizes are in pick order; a merge keeps each image's own size, so 300x400 stays portrait.
        int[][] sizes = {{400, 300}, {300, 400}, {200, 200}};
        for (int i = 0; i < 3; i++) {
            Bitmap merged = BitmapFactory.decodeFile(results.get(i).path);
            assertEquals(sizes[i][0], merged.getWidth());
            assertEquals(sizes[i][1], merged.getHeight());
            // The centre, for example (150,200) for 300x400, carries the sticker colour, so the
            // overlay is placed relative to each image and not to the template.
            assertTrue(near(stickerColor, merged.getPixel(sizes[i][0] / 2, sizes[i][1] / 2)));
            // (2,2) lies in the red left half of every photo, so the overlay must leave that
            // corner uncovered.
            assertTrue(near(Color.RED, merged.getPixel(2, 2)));
        }

        MultiImagePreViewActivity shown = TestHost.start(MultiImagePreViewActivity.class, preview);
        assertEquals(3, ((ViewGroup) shown.findViewById(R.id.llMakeImageListResult)).getChildCount());
        tap(shown.findViewById(R.id.tvToolsSaveAll));
        // Saving all runs off the main thread; the success alert is the sign that it has finished.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("保存相册成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Each result is expected in Pictures/SmartBusiness under its own file name.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SmartBusiness");
        for (MaterialBean bean : results) {
            assertTrue(new File(album, new File(bean.path).getName()).isFile());
        }
    }

    /**
     * The camera screen is started straight from a photo path; the chosen template must sit bottom
     * right as a single layer, and the merge must come out turned upright as 300x400.
     */
    @Test
    public void cameraWatermarkPutsTemplateBottomRightAndMergesUpright() throws Exception {
        TestHost.prepareDevice();
        String photo = photo("cam.png", 400, 300);
        CameraMakerActivity camera = TestHost.start(CameraMakerActivity.class, new Intent().putExtra("image_path", photo));
        tap(camera.findViewById(R.id.llCameraWater));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.llRootWaterTools).getVisibility());
        // The tab strip holds three tabs of templates.
        assertEquals(3, ((ViewGroup) camera.findViewById(R.id.base_tab_strip)).getChildCount());
        RecyclerView list = ((PtrRecyclerView) camera.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        View template = list.getChildAt(0).findViewById(R.id.llRoot);
        // The template row's size is used as the layer's size in the crops below.
        int w = template.getWidth();
        int h = template.getHeight();
        tap(template);
        ViewGroup layers = camera.findViewById(R.id.flCameraDiyEditContent);
        waitUntil(() -> layers.getChildCount() > 0);
        assertEquals(1, layers.getChildCount());
        Bitmap overlay = draw(layers);
        int fw = layers.getWidth();
        int fh = layers.getHeight();
        // The bottom-right w by h region of the overlay holds white, and the area above it, less a
        // 2 pixel margin, holds none.
        assertTrue(has(Bitmap.createBitmap(overlay, fw - w, fh - h, w, h), Color.WHITE));
        assertFalse(has(Bitmap.createBitmap(overlay, 0, 0, fw, fh - h - 2), Color.WHITE));

        // another tab's template replaces the layer
        tap(((ViewGroup) camera.findViewById(R.id.base_tab_strip)).getChildAt(2));
        // The third tab's fragment is found among the child fragments of the container fragment,
        // and its second template row is used.
        Fragment tab = camera.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().get(2);
        View other = ((PtrRecyclerView) tab.getView().findViewById(R.id.ptrRecyclerView)).getRefreshableView().getChildAt(1);
        // The old layer view is kept so the test can see that a new view replaces it rather than
        // being added.
        View first = layers.getChildAt(0);
        tap(other.findViewById(R.id.llRoot));
        waitUntil(() -> layers.getChildAt(0) != first);
        assertEquals(1, layers.getChildCount());
        assertNotSame(first, layers.getChildAt(0));

        logIn(true);
        tap(camera.findViewById(R.id.llCameraTake));
        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent finish = nextStarted(camera);
        assertEquals(ImageFinishActivity.class.getName(), finish.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(finish.getStringExtra("image_path"));
        // The 400x300 photo comes out 300x400.
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        // turned a quarter clockwise: the red left half is now on top
        assertTrue(near(Color.RED, saved.getPixel(150, 10)));
        // The blue right half is now at the bottom, so (10,390) is blue.
        assertTrue(near(Color.BLUE, saved.getPixel(10, 390)));
        // The layer's top-left corner mapped into the saved image with integer maths; with fw 320
        // and w 80, x = 300*240/320 = 225.
        int x = 300 * (fw - w) / fw;
        int y = 400 * (fh - h) / fh;
        assertTrue(has(Bitmap.createBitmap(saved, x, y, 300 - x, 400 - y), Color.WHITE));
    }
}
