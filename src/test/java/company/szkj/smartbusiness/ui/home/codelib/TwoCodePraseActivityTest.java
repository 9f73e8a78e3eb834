/*
 * Tests the QR reader screen, which takes an image path, decodes it in the background and shows
 * either the code's text or a fixed "no code found" message. One case builds a real QR bitmap and
 * enters the screen through the home screen's picker. The other hands a code-free picture straight
 * to the screen in an intent. The shared helper waits until the placeholder text is replaced and
 * then returns whatever the screen shows.
 */
package company.szkj.smartbusiness.ui.home.codelib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import company.szkj.smartbusiness.ImageJobs;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;
import company.szkj.smartbusiness.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TwoCodePraseActivityTest {

    /**
     * The text mixes non-ASCII characters with URL punctuation, so the encode and decode both have
     * to handle UTF-8.
     */
    private static final String TEXT = "店铺 https://example.com/shop?id=42";

    @Test
    public void homeQrReadShowsTheCodesText() throws Exception {
        // The CHARACTER_SET hint makes ZXing encode the text as UTF-8, so the non-ASCII characters
        // survive the round trip.
        BitMatrix matrix = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Each matrix module is copied to one pixel, black when set and white otherwise, because
        // the matrix is already 300x300.
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        MainActivity main = TestHost.home();
        TestHost.tap(main.findViewById(R.id.home_image_code_read));
        TestHost.answerPicker(main, TestHost.photo("qr.jpg", qr));
        // The home screen launches the reader itself, and its intent is passed to the helper
        // exactly as sent.
        assertEquals(TEXT, parsed(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void imageWithoutCodeSaysSo() throws Exception {
        TestHost.prepareDevice();
        String photo = TestHost.photo("plain.jpg", ImageJobs.quadrants(200, 150));
        // The picture is only four flat colour blocks, so decoding finds no code and the screen
        // must show the fixed message.
        assertEquals("未识别到二维码", parsed(new Intent().putExtra("image_path", photo)));
    }

    private static String parsed(Intent intent) throws InterruptedException {
        TwoCodePraseActivity screen = TestHost.start(TwoCodePraseActivity.class, intent);
        TextView content = screen.findViewById(R.id.tvCodeContent);
        // Recognition runs asynchronously behind a placeholder label, so the helper polls until
        // the label changes. Any other text, the decoded one or the failure message, counts as the
        // answer.
        TestHost.waitUntil(() -> !content.getText().toString().equals("正在识别..."));
        return content.getText().toString();
    }
}
