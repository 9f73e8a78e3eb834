package company.szkj.smartbusiness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import company.szkj.usersystem.LoginUser;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the image-editor tests do as a device and a user would: photos with real pixels in the
 * camera folder, the picker's answer as it comes on Android 10+, taps and strokes on views.
 */
public class EditorSteps {

    /** A photo in DCIM/Camera: left half red, right half blue. */
    public static String photo(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, w / 2f, h, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(w / 2f, 0, w, h, paint);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
            m.setMimeType("image/png");
            list.add(m);
        }
        return list;
    }

    /** Answers the picker the activity opened last for a result; returns its request code. */
    public static int answerPicker(Activity activity, String... paths) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media(paths)));
        TestHost.idle();
        return started.requestCode;
    }

    /** Answers the picker the activity opened last with forResult(OnResultCallbackListener). */
    public static void answerPickerListener(Activity activity, String... paths) {
        if (!nextStarted(activity).getComponent().getClassName().startsWith("com.luck.picture.lib.")) {
            throw new AssertionError("no picker open");
        }
        PictureSelectionConfig.listener.onResult(media(paths));
        TestHost.idle();
    }

    /** A tap; the picker ignores a second open within 800 ms, a user is never that fast. */
    public static void tap(View view) throws Exception {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        view.performClick();
        TestHost.idle();
    }

    /** A finger put down at the first point, moved through the others, lifted at the last (view coordinates). */
    public static void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            dispatch(view, t, action, xy[2 * i], xy[2 * i + 1]);
        }
        dispatch(view, t, MotionEvent.ACTION_UP, xy[2 * n - 2], xy[2 * n - 1]);
        TestHost.idle();
    }

    private static void dispatch(View view, long t, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Cell j of row i of a grid of rows. */
    public static View cell(ViewGroup grid, int i, int j) {
        return ((ViewGroup) grid.getChildAt(i)).getChildAt(j);
    }

    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            TestHost.idle();
        }
    }

    /** A logged-in user; VIP when asked (set by the test, never through payment). */
    public static LoginUser logIn(boolean vip) {
        LoginUser user = new LoginUser();
        user.setUsername("editor");
        user.isVip = vip;
        ApplicationLL.instance.setLoginUser(user);
        return user;
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether some pixel of the bitmap is the colour. */
    public static boolean has(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (near(color, bitmap.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 40
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 40
                && Color.alpha(actual) > 200;
    }
}
