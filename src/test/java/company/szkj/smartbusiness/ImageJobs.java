/*
 * Builds test bitmaps split into four solid quadrants and compares colours channel by channel
 * within a given tolerance.
 */
package company.szkj.smartbusiness;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Pictures for the image-tool tests: four coloured quadrants, and a colour match within a tolerance. */
public class ImageJobs {

    /** Four quadrants: red, green / blue, yellow. */
    public static final int[] QUADRANTS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * Quadrant i lies in column i % 2 and row i / 2; for w=100, h=80 and i=3 the rectangle is
     * (50,40) to (100,80), the yellow bottom right.
     */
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

    /**
     * Unlike EditorSteps.near, the tolerance is a parameter and alpha is not checked.
     */
    public static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }
}
