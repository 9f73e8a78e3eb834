package company.szkj.smartbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import company.szkj.smartbusiness.ui.home.MainActivity;
import company.szkj.usersystem.LoginUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a device does for the app and Robolectric does not: a signing certificate on the package
 * (not the maker's, so the maker's check fires) and storage granted as a user would.
 */
public class TestHost {

    public static Application prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the launcher sends to start the app. */
    public static Intent launcher(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** The device made ready, then the app started from the launcher. */
    public static MainActivity home() {
        return start(MainActivity.class, launcher(prepareDevice()));
    }

    /** Runs the main looper until done, for up to 30 s (work on other threads included); returns done. */
    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return done.getAsBoolean();
    }

    /** A logged-in user; VIP when asked (set by the test, never through payment). */
    public static LoginUser logIn(boolean vip) {
        LoginUser user = new LoginUser();
        user.setUsername("user");
        user.isVip = vip;
        ApplicationLL.instance.setLoginUser(user);
        return user;
    }

    /** Saves the bitmap as a photo in DCIM/Camera (PNG or JPEG by the name) and returns its path. */
    public static String photo(String name, Bitmap bitmap) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /**
     * The picker's selection on Android 10+: a content Uri as path, the readable copy as androidQToPath,
     * the mime type by the name.
     */
    public static List<LocalMedia> media(String... paths) {
        List<LocalMedia> list = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            String mime = paths[i].endsWith(".mp4") ? "video/mp4" : paths[i].endsWith(".png") ? "image/png" : "image/jpeg";
            LocalMedia m = new LocalMedia();
            m.setId(i + 1);
            m.setPath("content://media/external/" + (mime.startsWith("video") ? "video" : "images") + "/media/" + (i + 1));
            m.setAndroidQToPath(paths[i]);
            m.setFileName(new File(paths[i]).getName());
            m.setMimeType(mime);
            list.add(m);
        }
        return list;
    }

    /** Answers the picker the activity opened last for a result with the given files; returns its request code. */
    public static int answerPicker(Activity activity, String... paths) {
        return answerPicker(activity, media(paths));
    }

    public static int answerPicker(Activity activity, List<LocalMedia> selection) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(selection));
        idle();
        return started.requestCode;
    }

    /** Answers a picker opened with forResult(OnResultCallbackListener), as the picker does on its end. */
    public static void answerPickerListener(String... paths) {
        PictureSelectionConfig.listener.onResult(media(paths));
        idle();
    }

    /** The same, after checking that the activity's last started screen is the picker. */
    public static void answerPickerListener(Activity activity, String... paths) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (!started.getComponent().getClassName().startsWith("com.luck.picture.lib.")) {
            throw new AssertionError("no picker open");
        }
        answerPickerListener(paths);
    }

    /** The Uri is a content:// one that another app, reading it through the provider, finds to be this file. */
    public static void assertContentUriOf(File file, Uri uri) {
        assertEquals("content", uri.getScheme());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** A tap; the picker ignores a second open within 800 ms, a user is never that fast. */
    public static void tap(View view) {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1_000_000L);
        view.performClick();
        idle();
    }
}
