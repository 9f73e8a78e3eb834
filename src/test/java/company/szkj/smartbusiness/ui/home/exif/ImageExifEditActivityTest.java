/*
 * Tests the EXIF screen, which lists a picked image's hidden tags and saves a copy into the public
 * Pictures/SmartBusiness folder. The first case writes camera make, model, time and GPS tags into
 * a JPEG, checks the formatted listing, then saves with a logged-in state and checks the copy. The
 * copy must keep the pixel width but lose the make, model and all location tags. The second case
 * checks the fixed text shown when an image has no tags.
 */
package company.szkj.smartbusiness.ui.home.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.TextView;

import company.szkj.smartbusiness.ImageJobs;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageExifEditActivityTest {

    @Test
    public void showsTagsAndSavesCopyWithoutLocationAndDevice() throws Exception {
        TestHost.prepareDevice();
        String photo = TestHost.photo("tagged.jpg", ImageJobs.quadrants(160, 120));
        // The tags are written straight into the picked file before the screen opens it, so what
        // the screen lists comes only from the file.
        ExifInterface exif = new ExifInterface(photo);
        exif.setAttribute(ExifInterface.TAG_MAKE, "Canon");
        exif.setAttribute(ExifInterface.TAG_MODEL, "EOS 80D");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:06 07:08:09");
        // GPS values are degree, minute and second rationals. 22/1,30/1,0/1 is 22 + 30/60 = 22.5,
        // and 114/1,3/1,0/1 is 114 + 3/60 = 114.05, which are the numbers expected in the location
        // line below.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "22/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "114/1,3/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();

        ImageExifEditActivity screen = TestHost.start(ImageExifEditActivity.class, null);
        TestHost.tap(screen.findViewById(R.id.tvImageOpen));
        // Answers the screen's own picker callback with the prepared file in place of a real
        // gallery choice.
        TestHost.answerPickerListener(photo);
        String info = ((TextView) screen.findViewById(R.id.tvImageExifInfo)).getText().toString();
        assertTrue(info, info.contains("设备品牌:Canon"));
        assertTrue(info, info.contains("设备型号:EOS 80D"));
        assertTrue(info, info.contains("拍摄时间:2024:05:06 07:08:09"));
        assertTrue(info, info.contains("定位：22.5,114.05"));

        // The save is run with the logged-in state set to true.
        TestHost.logIn(true);
        screen.findViewById(R.id.tvToolsSave).performClick();
        // Saving finishes by showing a dialog, possibly from background work, so the test polls
        // for it instead of asserting at once.
        TestHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存相册成功!", shadowOf(done).getMessage().toString());
        // Exactly one file must be in the folder, which depends on device preparation leaving it
        // empty before this test.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SmartBusiness").listFiles();
        assertEquals(1, saved.length);
        assertEquals(160, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        ExifInterface copy = new ExifInterface(saved[0].getPath());
        assertNull(copy.getAttribute(ExifInterface.TAG_MAKE));
        assertNull(copy.getAttribute(ExifInterface.TAG_MODEL));
        // getLatLong returns false when no usable GPS latitude and longitude are present, so this
        // checks that location is gone.
        assertFalse(copy.getLatLong(new float[2]));
        assertNull(copy.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    }

    @Test
    public void imageWithoutTagsShowsNoHiddenInfo() throws Exception {
        TestHost.prepareDevice();
        String photo = TestHost.photo("plain.jpg", ImageJobs.quadrants(80, 60));
        ImageExifEditActivity screen = TestHost.start(ImageExifEditActivity.class, null);
        TestHost.tap(screen.findViewById(R.id.tvImageOpen));
        TestHost.answerPickerListener(photo);
        assertEquals("暂无隐藏信息", ((TextView) screen.findViewById(R.id.tvImageExifInfo)).getText().toString());
    }
}
