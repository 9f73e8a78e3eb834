/*
 * Walks all five split modes of the nine-grid screen. Each mode must set the picker's crop ratio,
 * and a cropped picture answered back must be cut into that mode's number of square pieces, shown
 * in the grid and stored in the BitmapReadUtils cache. Saving is checked twice: it is refused
 * before any picture is split, and it reports success after the last mode.
 */
package company.szkj.smartbusiness.ui.home.nineimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.vellatec.platform.utils.BitmapReadUtils;

import company.szkj.smartbusiness.ImageJobs;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeixinNineImageActivityTest {

    @Test
    public void eachModeCutsTheCroppedImageIntoSquarePiecesInTheAlbum() throws Exception {
        TestHost.prepareDevice();
        WeixinNineImageActivity screen = TestHost.start(WeixinNineImageActivity.class, null);
        screen.findViewById(R.id.tvSaveToLocal).performClick();
        assertEquals("请先选择图片完成拆分！", ShadowToast.getTextOfLatestToast());

        int[] modes = {R.id.rbMode0, R.id.rbMode1, R.id.rbMode2, R.id.rbMode3, R.id.rbMode4};
        // Ratio and piece count go together by index: 2:1 gives 2 squares, 3:1 gives 3, 1:1 gives
        // 4 as 2x2, 3:2 gives 6 and 1:1 gives 9 as 3x3.
        int[][] ratios = {{2, 1}, {3, 1}, {1, 1}, {3, 2}, {1, 1}};
        int[] pieces = {2, 3, 4, 6, 9};
        ViewGroup grid = screen.findViewById(R.id.nineGrid);
        for (int i = 0; i < modes.length; i++) {
            screen.findViewById(modes[i]).performClick();
            TestHost.tap(screen.findViewById(R.id.tvSelectImage));
            // The ratio is read from the shared picker configuration after the select tap, so the
            // clicked mode must already have set it.
            int[] ratio = {PictureSelectionConfig.getInstance().aspect_ratio_x, PictureSelectionConfig.getInstance().aspect_ratio_y};
            assertEquals(ratios[i][0] + ":" + ratios[i][1], ratio[0] + ":" + ratio[1]);
            // the picker's crop hands back an image of that ratio as its cut path
            String cut = TestHost.photo("cut" + i + ".jpg", ImageJobs.quadrants(120 * ratio[0], 120 * ratio[1]));
            List<LocalMedia> selection = TestHost.media(cut);
            selection.get(0).setCut(true);
            selection.get(0).setCutPath(cut);
            TestHost.answerPicker(screen, selection);
            int count = pieces[i];
            // The pieces reach the grid after the picker answer returns, so the test waits for the
            // expected count instead of asserting at once.
            TestHost.waitUntil(() -> grid.getChildCount() == count);

            // The current fragment's list holds the paths of the pieces for the mode just
            // answered.
            List<String> list = screen.currentFragment.imageList;
            assertEquals(count, list.size());
            assertEquals(count, grid.getChildCount());
            for (String piece : list) {
                assertEquals(BitmapReadUtils.getBitmapReadUtilsCachePath(), new File(piece).getParent());
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // Decoding bounds only gives each piece's width and height without loading its
                // pixels, which is enough to check squareness.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(piece, bounds);
                assertTrue(bounds.outWidth > 0);
                assertEquals(bounds.outWidth, bounds.outHeight);
            }
        }
        // This save runs after the last mode has produced its nine pieces.
        screen.findViewById(R.id.tvSaveToLocal).performClick();
        assertEquals("已成功保存到时光相册，请到首页时光相册查看！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
