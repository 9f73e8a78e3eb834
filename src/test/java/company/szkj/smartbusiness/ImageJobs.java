package company.szkj.smartbusiness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import company.szkj.smartbusiness.ui.home.MainActivity;
import company.szkj.usersystem.LoginUser;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the image-tool tests do as a device and a user would: photos with real pixels in the camera
 * folder, the picker's answer as PictureSelector gives it on Android 10+, the launcher's home screen.
 */
public class ImageJobs {

    /** Four quadrants: red, green / blue, yellow. */
    public static final int[] QUADRANTS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    public static Bitmap quadrants(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(QUADRANTS[i]);
            canvas.drawRect(i % 2 * w / 2f, i / 2 * h / 2f, (i % 2 + 1) * w / 2f, (i / 2 + 1) * h / 2f, paint);
        }
        return bitmap;
    }

    /** Saves the bitmap as a photo in DCIM/Camera and returns its path. */
    public static String photo(String name, Bitmap bitmap) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** The picker's selection on Android 10+: a content Uri as path, the readable copy as androidQToPath. */
    public static List<LocalMedia> media(String... paths) {
        List<LocalMedia> list = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            LocalMedia m = new LocalMedia();
            m.setId(i + 1);
            m.setPath("content://media/external/images/media/" + (i + 1));
            m.setAndroidQToPath(paths[i]);
            m.setFileName(new File(paths[i]).getName());
            m.setMimeType("image/jpeg");
            list.add(m);
        }
        return list;
    }

    /** Answers the picker the activity started last (for a result) with the given photos. */
    public static void answerPicker(Activity activity, String... paths) {
        answerPicker(activity, media(paths));
    }

    public static void answerPicker(Activity activity, List<LocalMedia> selection) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(selection));
        TestHost.idle();
    }

    /** Answers a picker opened with forResult(OnResultCallbackListener), as the picker does on its end. */
    public static void answerPickerListener(String... paths) {
        PictureSelectionConfig.listener.onResult(media(paths));
        TestHost.idle();
    }

    /** The picker ignores a second open within 800 ms; a user is never that fast. */
    public static void click(Activity activity, int id) throws Exception {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    public static MainActivity home() {
        android.app.Application app = TestHost.prepareDevice();
        return TestHost.start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            TestHost.idle();
        }
    }

    public static void makeVip() {
        LoginUser user = new LoginUser();
        user.setUsername("vip");
        user.isVip = true;
        ApplicationLL.instance.setLoginUser(user);
    }

    public static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }
}
