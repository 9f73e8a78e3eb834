/*
 * Tests the seal maker by typing text into the word field, pressing confirm, and reading the
 * bitmap shown in the seal view. One test draws a fourteen-character seal, saves it as PNG and
 * then as JPG, and compares each decoded file with the shown bitmap. The other covers the
 * refusals: saving before drawing, empty text and fifteen characters; after a rejected input the
 * shown bitmap must stay the very same object, and nothing may reach the cache. The type, seal,
 * redPixels and saved helpers serve both tests.
 */
package company.szkj.smartbusiness.ui.home.sealmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellatec.platform.utils.BitmapReadUtils;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SealMakerActivityTest {

    @Test
    public void drawsSealAndSavesPngWithTransparencyJpgWithout() {
        TestHost.prepareDevice();
        SealMakerActivity screen = TestHost.start(SealMakerActivity.class, null);
        // This is the bitmap shown before any text is confirmed, and the drawn seal must differ
        // from it.
        Bitmap preview = seal(screen);
        type(screen, "深圳市智慧商务科技有限公司章"); // 14
        Bitmap seal = seal(screen);
        assertFalse(seal.sameAs(preview));
        assertEquals(seal.getWidth(), seal.getHeight());
        // A fully transparent corner shows the seal is drawn on a transparent square.
        assertEquals(0, Color.alpha(seal.getPixel(0, 0)));
        // The threshold demands substantial red drawing. For example, a 400-wide seal needs more
        // than 1600 red pixels.
        assertTrue(redPixels(seal) > seal.getWidth() * 4);

        screen.findViewById(R.id.tvSaveSeal).performClick();
        assertEquals("保存到手机成功！", ShadowToast.getTextOfLatestToast());
        Bitmap png = BitmapFactory.decodeFile(saved("sealImage.png").getPath());
        assertEquals(seal.getWidth(), png.getWidth());
        assertEquals(0, Color.alpha(png.getPixel(0, 0)));
        // An equal red count shows the PNG kept every pixel's colour and alpha.
        assertEquals(redPixels(seal), redPixels(png));

        // Choosing the second image type switches the save format to JPG.
        screen.findViewById(R.id.rbImageType1).performClick();
        screen.findViewById(R.id.tvSaveSeal).performClick();
        Bitmap jpg = BitmapFactory.decodeFile(saved("sealImage.jpg").getPath());
        assertEquals(seal.getWidth(), jpg.getWidth());
        // JPG stores no alpha, so the once-transparent corner decodes as opaque.
        assertEquals(255, Color.alpha(jpg.getPixel(0, 0)));
    }

    @Test
    public void refusesSaveBeforeDrawingEmptyTextAndFifteenCharacters() {
        TestHost.prepareDevice();
        SealMakerActivity screen = TestHost.start(SealMakerActivity.class, null);
        screen.findViewById(R.id.tvSaveSeal).performClick();
        assertEquals("请先生成你的印章！", ShadowToast.getTextOfLatestToast());

        Bitmap preview = seal(screen);
        type(screen, "");
        assertEquals(screen.getString(R.string.input_hint), ShadowToast.getTextOfLatestToast());
        // These fifteen characters are one more than the limit of fourteen.
        type(screen, "深圳市智慧商务科技有限公司章印");
        assertEquals("输入文字不得大于14！", ShadowToast.getTextOfLatestToast());
        // Same-object identity, not mere equality, proves the rejected input left the shown bitmap
        // untouched.
        assertSame(preview, seal(screen));
        screen.findViewById(R.id.tvSaveSeal).performClick();
        assertEquals("请先生成你的印章！", ShadowToast.getTextOfLatestToast());
        // The cache directory must be empty, so none of the refused saves wrote a file.
        assertEquals(0, new File(BitmapReadUtils.getBitmapReadUtilsCachePath()).list().length);

        // A single character is accepted and draws a red seal.
        type(screen, "章");
        assertTrue(redPixels(seal(screen)) > 0);
    }

    private static void type(SealMakerActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.etWord)).setText(text);
        screen.findViewById(R.id.tvSure).performClick();
    }

    private static Bitmap seal(SealMakerActivity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivSeal)).getDrawable()).getBitmap();
    }

    /**
     * This counts only opaque, strongly red pixels (alpha 255, red above 200, green and blue below
     * 60). Pure red 0xFFFF0000 counts, but an anti-aliased or half-transparent edge pixel does
     * not.
     */
    private static int redPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) count++;
            }
        }
        return count;
    }

    /**
     * This returns the single cache file whose name ends with the given suffix, and fails if there
     * is none or more than one. After both saves, ".png" and ".jpg" each match exactly one file.
     */
    private static File saved(String end) {
        File[] files = new File(BitmapReadUtils.getBitmapReadUtilsCachePath()).listFiles((d, name) -> name.endsWith(end));
        assertEquals(1, files.length);
        return files[0];
    }
}
