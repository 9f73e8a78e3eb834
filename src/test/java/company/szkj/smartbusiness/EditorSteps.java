package company.szkj.smartbusiness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * What the image-editor tests do as a device and a user would, beyond TestHost: photos with real
 * pixels, strokes on views, and checks of the drawn pixels.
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
        return TestHost.photo(name, bitmap);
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
