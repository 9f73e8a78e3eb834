/*
 * Checks the QR-code maker screen in two cases. In the first, typed text is encoded, saved as an
 * image file in the BitmapReadUtils cache directory, reported by a path label and a toast, and the
 * decoder in TwoCodePraseActivity reads the text back unchanged. In the second, clicking with no
 * text shows a refusal toast and leaves both the image view and the cache directory empty.
 */
package company.szkj.smartbusiness.ui.home.codelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatec.platform.utils.BitmapReadUtils;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateTwoCodeActivityTest {

    @Test
    public void textBecomesQrSavedToAlbumThatReadsBack() {
        // Device setup comes first so that the cache directory the assertions inspect is set up
        // before the screen starts.
        TestHost.prepareDevice();
        CreateTwoCodeActivity screen = TestHost.start(CreateTwoCodeActivity.class, null);
        ((EditText) screen.findViewById(R.id.etCodeContent)).setText("微信号 shop-2024");
        screen.findViewById(R.id.tvCreateCode).performClick();

        String shown = ((TextView) screen.findViewById(R.id.tvCodePath)).getText().toString();
        // The label is a fixed prefix followed by the path, so cutting the prefix's length off the
        // front leaves only the file path.
        String path = shown.substring("保存路径:".length());
        assertEquals(BitmapReadUtils.getBitmapReadUtilsCachePath(), new File(path).getParent());
        assertEquals("已保存到时光相册", ShadowToast.getTextOfLatestToast());
        // Round trip: the saved file is decoded with the app's own QR reader and must give back
        // the exact typed text, including the non-ASCII characters.
        assertEquals("微信号 shop-2024", TwoCodePraseActivity.decodeQRCode(BitmapFactory.decodeFile(path)));
        assertTrue(((ImageView) screen.findViewById(R.id.ivCode)).getDrawable() != null);
    }

    @Test
    public void emptyTextIsRefused() {
        TestHost.prepareDevice();
        CreateTwoCodeActivity screen = TestHost.start(CreateTwoCodeActivity.class, null);
        screen.findViewById(R.id.tvCreateCode).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) screen.findViewById(R.id.ivCode)).getDrawable());
        // The assertion expects the cache directory to exist and to hold no files, showing that a
        // refused request writes nothing.
        assertEquals(0, new File(BitmapReadUtils.getBitmapReadUtilsCachePath()).list().length);
    }
}
