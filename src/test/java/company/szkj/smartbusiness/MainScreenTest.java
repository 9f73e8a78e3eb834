/*
 * Checks the main screen's tabs, exit dialog, banner, startup config, the gates in front of its
 * tools, and the album tab. Each test starts from device() and launch(). Rows go into the table
 * files before launch, since the screen reads them as it starts. Banner images load off the main
 * thread, so assertShows polls the drawn pixel, and nextBannerItem moves the main looper clock on
 * to advance the banner. Images for banners and the album are written by pngFile into the
 * BitmapReadUtils cache folder.
 */
package company.szkj.smartbusiness;

import static company.szkj.smartbusiness.MainAccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.common.WebActivity;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;
import com.youth.banner.Banner;

import company.szkj.smartbusiness.ui.fragment.FragmentMine;
import company.szkj.smartbusiness.ui.fragment.HomeFragemnt;
import company.szkj.smartbusiness.ui.home.MainActivity;
import company.szkj.smartbusiness.ui.home.format.ImageFormatConvertActivity;
import company.szkj.smartbusiness.ui.home.jointimage.JointImageActivity;
import company.szkj.smartbusiness.ui.home.jointimage.MyJointImageFragemnt;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USFeedBackActivity;
import company.szkj.usersystem.USFirstAlertActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each of the three tabs shows its own fragment and hides the other two; with no user held,
     * the mine tab shows its login area.
     */
    @Test
    public void eachTabShowsItsFragmentAndHidesTheOthers() {
        MainActivity main = launch(device());
        ViewGroup tabs = main.findViewById(R.id.main_bottom_btn_layout);
        assertEquals(3, tabs.getChildCount());
        assertEquals("首页", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("时光相册", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("个人中心", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertTrue(fragment(main, HomeFragemnt.class).isVisible());
        tab(main, 1);
        assertTrue(fragment(main, MyJointImageFragemnt.class).isVisible());
        assertFalse(fragment(main, HomeFragemnt.class).isVisible());
        tab(main, 2);
        assertTrue(fragment(main, FragmentMine.class).isVisible());
        assertFalse(fragment(main, MyJointImageFragemnt.class).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llUSLoginArea).getVisibility());
        tab(main, 0);
        assertTrue(fragment(main, HomeFragemnt.class).isVisible());
        assertFalse(fragment(main, FragmentMine.class).isVisible());
        assertFalse(fragment(main, MyJointImageFragemnt.class).isVisible());
    }

    /**
     * OK on the exit dialog keeps the app running; cancel logs out, drops the config and finishes
     * other open screens.
     */
    @Test
    public void backKeyOpensExitDialogOkClosesItCancelExits() {
        Application app = device();
        MainActivity main = launch(app);
        // A second screen is opened so the test can see whether exiting finishes it.
        Activity other = TestHost.start(USFeedBackActivity.class, new Intent(app, USFeedBackActivity.class));
        // A held user makes the logout on cancel visible.
        ApplicationLL.instance.setLoginUser(new LoginUser());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = latestDialog();
        assertNotNull(dialog);
        assertEquals("确定要退出应用吗？", text(dialog, R.id.fwui_dialog_message));
        click(dialog, R.id.okView);
        assertFalse(dialog.isShowing());
        assertNotNull(ApplicationLL.instance.getLoginUser());
        assertFalse(other.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = latestDialog();
        click(dialog, R.id.cancleView);
        assertFalse(dialog.isShowing());
        assertNull(ApplicationLL.instance.getLoginUser());
        assertNull(ApplicationLL.instance.configInfo);
        assertTrue(other.isFinishing());
    }

    /**
     * With no banner rows the three bundled images are shown in turn, each matched by the centre
     * pixel of its decoded drawable, and a tap starts nothing.
     */
    @Test
    public void bannerWithoutRowsShowsTheThreeBundledImages() throws Exception {
        Application app = device();
        MainActivity main = launch(app);
        Banner banner = main.findViewById(R.id.banner);
        for (int image : new int[]{R.drawable.banner0, R.drawable.banner1, R.drawable.banner2}) {
            Bitmap bundled = BitmapFactory.decodeResource(app.getResources(), image);
            assertShows(banner, bundled.getPixel(bundled.getWidth() / 2, bundled.getHeight() / 2));
            nextBannerItem();
        }
        banner.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bannerRowsShowTheirImagesAndTheirTypeDecidesTheTap() throws Exception {
        Application app = device();
        // Six solid-colour images, one per row, so each banner item can be told apart by its
        // colour.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        String[] images = new String[colors.length];
        for (int i = 0; i < colors.length; i++) images[i] = pngFile("banner" + i + ".png", colors[i]);
        // Rows are given in banner order, and the type decides the tap: 2 opens WebActivity with
        // url and title, 3 a VIEW intent, 4 and 5 QQ links, and 1 and empty open nothing.
        putRows(app, "HomeBannerInfo",
                banner("2", "网页", images[0], "http://example.com/page"),
                banner("3", "浏览器", images[1], "http://example.com/b"),
                banner("4", "QQ", images[2], "12345"),
                banner("5", "QQ群", images[3], "k9"),
                banner("1", "无", images[4], "x"),
                banner("", "空", images[5], "y"));
        MainActivity main = launch(app);
        Banner banner = main.findViewById(R.id.banner);
        assertShows(banner, Color.RED);

        banner.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.com/page", web.getStringExtra("url"));
        assertEquals("网页", web.getStringExtra("title"));

        nextBannerItem();
        assertShows(banner, Color.GREEN);
        banner.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/b", view.getDataString());

        nextBannerItem();
        banner.performClick();
        // For type 4 only the start of the link is checked; for type 5 the link must also end with
        // the group key k9.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
        nextBannerItem();
        banner.performClick();
        String group = shadowOf(main).getNextStartedActivity().getDataString();
        assertTrue(group.startsWith("mqqopensdkapi://") && group.endsWith("k9"));

        nextBannerItem();
        assertShows(banner, Color.CYAN);
        banner.performClick();
        nextBannerItem();
        assertShows(banner, Color.MAGENTA);
        banner.performClick();
        // Both taps, for type 1 and for the empty type, started nothing, since an intent from
        // either would still be queued here.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void configRowSetsFlagsAndANewerVersionShowsTheUpdateDialog() throws Exception {
        Application app = device();
        // A row with a newer versionCodeNewest and updateFlag 1 must bring up the update dialog
        // with updateContent as its message; adIsOpen is copied into SystemConst and
        // IS_PINGJIA_THIS turns false.
        JSONObject config = new JSONObject().put("objectId", "c1").put("version", "ws_250")
                .put("adIsOpen", true).put("enableFreeUse", true)
                .put("versionCodeNewest", 2).put("updateFlag", 1).put("updateContent", "修复了一些问题");
        putRows(app, "ConfigInfo", config);
        launch(app);
        assertTrue(SystemConst.adIsOpen);
        assertFalse(SystemConst.IS_PINGJIA_THIS);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(update);
        assertTrue(update.isShowing());
        assertEquals("修复了一些问题", shadowOf(update).getMessage().toString());
    }

    @Test
    public void noConfigRowOrAnErrorKeepsPayModeAndShowsNoDialog() throws Exception {
        Application app = device();
        // Set to false before launch, so the launch setting it back to true can be seen.
        SystemConst.IS_PINGJIA_THIS = false;
        launch(app);
        assertTrue(SystemConst.IS_PINGJIA_THIS);
        assertFalse(SystemConst.adIsOpen);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second fresh state, this time with a table file that is not JSON, must behave like
        // having no row.
        app = device();
        SystemConst.IS_PINGJIA_THIS = false;
        try (FileOutputStream out = new FileOutputStream(table(app, "ConfigInfo"))) {
            out.write("not json".getBytes());
        }
        launch(app);
        assertTrue(SystemConst.IS_PINGJIA_THIS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void agreementGateOpensFirstAlertWhoseAgreeClearsTheFlag() {
        Application app = device();
        // With isFirstShow true, a tool tap shows the agreement tip instead of opening the tool.
        prefs(app).putBoolean("isFirstShow", true);
        MainActivity main = launch(app);
        main.findViewById(R.id.image_tools_format).performClick();
        Dialog dialog = latestDialog();
        assertEquals(company.szkj.usersystem.UserSystemUtils.NO_AGREE_TIP, text(dialog, R.id.fwui_dialog_message));
        click(dialog, R.id.okView);
        // OK on the tip opens USFirstAlertActivity.
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(USFirstAlertActivity.class.getName(), first.getComponent().getClassName());

        Activity alert = TestHost.start(USFirstAlertActivity.class, first);
        // Agreeing clears the flag and finishes the alert, after which the same tap opens the
        // format tool.
        alert.findViewById(R.id.btnAgree).performClick();
        assertFalse(prefs(app).getBoolean("isFirstShow", true));
        assertTrue(alert.isFinishing());
        main.findViewById(R.id.image_tools_format).performClick();
        assertEquals(ImageFormatConvertActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forbiddenUseShowsTipAndStorageIsAskedBeforeTheTool() {
        Application app = device();
        MainActivity main = launch(app);
        // Set after launch and before the tap.
        SystemConst.isForBidUse = true;
        main.findViewById(R.id.image_tools_exif).performClick();
        assertEquals("该功能暂时不能使用，请联系客服",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        SystemConst.isForBidUse = false;
        // With storage denied, the join tile first asks for both permissions, which shows up as
        // the system permission-request action.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.home_image_join).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        // The grant and the result are delivered by hand, as a user answering the request would;
        // only then does the tool start.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals(JointImageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumTabListsMadeImagesAndATapOpensOne() throws Exception {
        Application app = device();
        // Two images go into the cache folder; b is made a minute newer and is expected first in
        // the list.
        pngFile("a.png", Color.RED);
        String second = pngFile("b.png", Color.BLUE);
        new File(second).setLastModified(System.currentTimeMillis() + 60000);
        MainActivity main = launch(app);
        tab(main, 1);
        RecyclerView list = ((PtrRecyclerView)
                main.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.llEmpty).getVisibility());
        list.getChildAt(0).findViewById(R.id.ivAlbumImage).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageFinishActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(second, open.getStringExtra("image_path"));

        ImageFinishActivity shown = TestHost.start(ImageFinishActivity.class, open);
        // Deleting asks for confirmation and removes the file off the main thread, hence the wait.
        shown.findViewById(R.id.tvToolsDelete).performClick();
        click(latestDialog(), R.id.okView);
        assertTrue(TestHost.waitUntil(() -> !new File(second).exists()));
        // The list is read again when the main screen pauses and resumes.
        backToMain();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyAlbumShowsEmptyViewThatOpensJointImage() {
        // An empty album shows the empty view, and tapping it opens the joint-image tool.
        MainActivity main = launch(device());
        tab(main, 1);
        View empty = main.findViewById(R.id.llEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(JointImageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static JSONObject banner(String type, String title, String image, String url) throws Exception {
        // The objectId is built from the title's hash, giving each of these differently titled
        // rows its own id.
        return new JSONObject().put("objectId", "b" + title.hashCode()).put("type", type).put("title", title)
                .put("imageUrl", image).put("jumpUrl", url);
    }

    /** The banner comes to draw the colour at its centre (its image loads off the main thread). */
    private static void assertShows(Banner banner, int color) throws Exception {
        // Only the banner's first child is drawn, and its centre pixel must equal the colour
        // exactly.
        View item = banner.getChildAt(0);
        assertTrue(TestHost.waitUntil(() -> {
            Bitmap shot = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
            item.draw(new Canvas(shot));
            return shot.getPixel(item.getWidth() / 2, item.getHeight() / 2) == color;
        }));
    }

    private static void nextBannerItem() {
        // Moves the main looper's clock 4 s ahead and runs the timed posts due in that span; the
        // tests use this to reach the next banner item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
    }

    static String pngFile(String name, int color) throws Exception {
        // A 40x30 image of one colour, written as PNG into the cache folder from which the album
        // lists images and the banner rows take their paths.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(BitmapReadUtils.getBitmapReadUtilsCachePath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
