/*
 * Tests the format-convert screen. A PNG is opened and its format, pixel size and file size in KB
 * are checked. It is then saved once in each of five formats, and every output's header,
 * dimensions and quadrant colours are checked. A second case saves with no image and expects the
 * empty-selection prompt. The helper saved finds the single file in Pictures/SmartBusiness whose
 * name ends with a given suffix; output files pile up across loop passes, so each suffix must
 * match only the file just written.
 */
package company.szkj.smartbusiness.ui.home.format;

import static company.szkj.smartbusiness.ImageJobs.QUADRANTS;
import static company.szkj.smartbusiness.ImageJobs.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import company.szkj.smartbusiness.ImageJobs;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageFormatConvertActivityTest {

    /** An odd width: a BMP row of 3 * 121 = 363 bytes is padded to 364. */
    private static final int W = 121, H = 80;

    @Test
    @Config(qualifiers = "de") // a decimal comma
    public void opensPngShowsInfoAndSavesEachFormat() throws Exception {
        TestHost.prepareDevice();
        String png = TestHost.photo("shop.png", ImageJobs.quadrants(W, H));
        ImageFormatConvertActivity screen = TestHost.start(ImageFormatConvertActivity.class, null);
        TestHost.tap(screen.findViewById(R.id.tvImageOpen));
        TestHost.answerPickerListener(png);

        assertEquals("png", text(screen, R.id.tvImageFormat));
        assertEquals(W + "x" + H + "px", text(screen, R.id.tvImageSize));
        // KB to two decimals: length / 10.24 is length * 100 / 1024. For example, 5120 bytes gives
        // 500, which rounds to 500, then / 100.0 gives 5.0, so the label must read "5.0KB" and not
        // "5.00KB".
        assertEquals(Math.round(new File(png).length() / 10.24) / 100.0 + "KB", text(screen, R.id.tvImageMemory));

        TestHost.logIn(true);
        ViewGroup options = screen.findViewById(R.id.radioSelector);
        String[] ends = {"png", "jpg", "jpeg", "webp", "bmp"};
        for (int i = 0; i < ends.length; i++) {
            if (i > 0) options.getChildAt(i).performClick(); // PNG is the one shown chosen
            // The previous dialog is held so the wait below can tell a fresh dialog from the one
            // left by the last pass.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            screen.findViewById(R.id.tvToolsSave).performClick();
            TestHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("保存相册成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Names must end in "format." plus the extension. "format.jpg" does not match a name
            // ending "format.jpeg", so the jpg and jpeg passes each find exactly one file.
            File saved = saved("format." + ends[i]);
            byte[] bytes = Files.readAllBytes(saved.toPath());
            if (ends[i].equals("bmp")) {
                // BMP headers are little-endian; width sits at byte 18 and height at byte 22 of
                // the 54-byte header.
                ByteBuffer bmp = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                assertEquals("BM", new String(bytes, 0, 2));
                assertEquals(W, bmp.getInt(18));
                assertEquals(H, bmp.getInt(22));
                // Rows are padded to a multiple of 4 bytes. With W = 121, (363 + 3) / 4 * 4 = 364,
                // so the file is 54 + 364 * 80 = 29174 bytes, and byte 363 of each row is padding
                // that must be zero.
                int rowSize = (W * 3 + 3) / 4 * 4;
                assertEquals(54 + rowSize * H, bytes.length);
                assertEquals(0, bytes[54 + rowSize - 1]);
                for (int q = 0; q < 4; q++) {
                    // Samples the centre of quadrant q, with q % 2 picking the column half and q /
                    // 2 the row half. For q = 0 that is x = 30, y = 20, and for q = 3 it is x = 60
                    // + 30 = 90, y = 40 + 20 = 60.
                    int x = q % 2 * W / 2 + W / 4, y = q / 2 * H / 2 + H / 4;
                    // BMP rows are stored bottom-up with pixels in blue, green, red order. For q =
                    // 0 the offset is 54 + (79 - 20) * 364 + 30 * 3 = 21620, and the colour is
                    // rebuilt from bytes at + 2, + 1 and + 0. BMP is lossless, so equality is
                    // exact.
                    int at = 54 + (H - 1 - y) * rowSize + x * 3;
                    assertEquals(QUADRANTS[q], Color.rgb(bytes[at + 2] & 0xFF, bytes[at + 1] & 0xFF, bytes[at] & 0xFF));
                }
            } else {
                // Expected signatures are the PNG header, RIFF for WebP, and FF D8 for both jpg
                // and jpeg. ISO-8859-1 maps each byte to one char, so the comparison works byte
                // for byte.
                String magic = ends[i].equals("png") ? "\u0089PNG" : ends[i].equals("webp") ? "RIFF" : "\u00FF\u00D8";
                assertEquals(magic, new String(bytes, 0, magic.length(), "ISO-8859-1"));
                Bitmap out = BitmapFactory.decodeFile(saved.getPath());
                assertEquals(W, out.getWidth());
                assertEquals(H, out.getHeight());
                for (int q = 0; q < 4; q++) {
                    // Decoded colours may drift slightly for the lossy formats, so a tolerance of
                    // 8 is used here instead of exact equality.
                    assertTrue(ends[i], near(QUADRANTS[q], out.getPixel(q % 2 * W / 2 + W / 4, q / 2 * H / 2 + H / 4), 8));
                }
            }
            // After each save, the title bar's right button must be visible and labelled with the
            // send string.
            assertEquals(View.VISIBLE, screen.tvRight.getVisibility());
            assertEquals(screen.getString(R.string.send), screen.tvRight.getText().toString());
        }
    }

    @Test
    public void saveWithoutImageAsksForOne() {
        TestHost.prepareDevice();
        ImageFormatConvertActivity screen = TestHost.start(ImageFormatConvertActivity.class, null);
        TestHost.logIn(true);
        // No image was ever picked, so the save must stop at once with a dialog; it is shown
        // synchronously, since the test does not wait.
        screen.findViewById(R.id.tvToolsSave).performClick();
        assertEquals(screen.getString(R.string.exif_select_image_empty_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static File saved(String end) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SmartBusiness");
        File[] files = dir.listFiles((d, name) -> name.endsWith(end));
        // The suffix is the assertion message, so a failure names the format whose file was
        // missing or duplicated.
        assertEquals(end, 1, files.length);
        return files[0];
    }
}
