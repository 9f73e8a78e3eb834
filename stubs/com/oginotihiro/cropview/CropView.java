// Stand-in for the oginotihiro CropView library (com.oginotihiro.cropview.CropView): shows an image
// (fitted and centred) with a crop box of a fixed aspect, centred and as large as fits; dragging the
// box moves it. of(uri).withAspect(x, y).initialize(context) loads the image; getOutput() returns
// the boxed region of the loaded bitmap.
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image in Builder.initialize on the calling thread and keeps a crop box in bitmap
 * pixels that drags move. The bitmap-to-view mapping is worked out again on each draw and
 * touch-down. getOutput cuts from the decoded bitmap, which after sampling can be smaller than the
 * source image.
 */
public class CropView extends View {
    private static final int MAX_SIZE = 2048;

    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    /** The crop box in bitmap pixels. */
    private final RectF box = new RectF();
    /** Bitmap -> view mapping: view = bitmap * scale + offset. */
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;
    private float lastX;
    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(0x99, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public Builder of(Uri source) {
        return new Builder(this, source);
    }

    /** The region under the crop box, in the loaded bitmap's pixels; null before an image is loaded. */
    public Bitmap getOutput() {
        Bitmap src;
        RectF r;
        synchronized (this) {
            src = bitmap;
            r = new RectF(box);
        }
        if (src == null) {
            return null;
        }
        int left = clamp(Math.round(r.left), 0, src.getWidth() - 1);
        int top = clamp(Math.round(r.top), 0, src.getHeight() - 1);
        int width = clamp(Math.round(r.width()), 1, src.getWidth() - left);
        int height = clamp(Math.round(r.height()), 1, src.getHeight() - top);
        return Bitmap.createBitmap(src, left, top, width, height);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private synchronized void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetBox();
        invalidate();
    }

    /** The largest box of the aspect that fits in the bitmap, centred. */
    private void resetBox() {
        if (bitmap == null) {
            box.setEmpty();
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float boxW = w;
        float boxH = w * aspectY / aspectX;
        if (boxH > h) {
            boxH = h;
            boxW = h * aspectX / aspectY;
        }
        box.set((w - boxW) / 2f, (h - boxH) / 2f, (w + boxW) / 2f, (h + boxH) / 2f);
    }

    private void updateMapping() {
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || availW <= 0 || availH <= 0) {
            return;
        }
        scale = Math.min(availW / (float) bitmap.getWidth(), availH / (float) bitmap.getHeight());
        offsetX = getPaddingLeft() + (availW - bitmap.getWidth() * scale) / 2f;
        offsetY = getPaddingTop() + (availH - bitmap.getHeight() * scale) / 2f;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateMapping();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        float imgL = offsetX;
        float imgT = offsetY;
        float imgR = offsetX + bitmap.getWidth() * scale;
        float imgB = offsetY + bitmap.getHeight() * scale;
        float l = offsetX + box.left * scale;
        float t = offsetY + box.top * scale;
        float r = offsetX + box.right * scale;
        float b = offsetY + box.bottom * scale;
        // dim the image outside the box
        canvas.drawRect(imgL, imgT, imgR, t, dimPaint);
        canvas.drawRect(imgL, b, imgR, imgB, dimPaint);
        canvas.drawRect(imgL, t, l, b, dimPaint);
        canvas.drawRect(r, t, imgR, b, dimPaint);
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateMapping();
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger drag that moves the box is handled here; the library also lets
                // the user zoom the image with a pinch, which has no counterpart in this stub.
                if (dragging && scale > 0) {
                    moveBox((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private synchronized void moveBox(float dx, float dy) {
        dx = Math.max(-box.left, Math.min(bitmap.getWidth() - box.right, dx));
        dy = Math.max(-box.top, Math.min(bitmap.getHeight() - box.bottom, dy));
        box.offset(dx, dy);
        invalidate();
    }

    // ---- loading ----

    private static InputStream open(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /** Decodes the image sampled down so that no side is over MAX_SIZE, turned upright by its EXIF. */
    static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = open(context, uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            int sample = 1;
            while (bounds.outWidth / sample > MAX_SIZE || bounds.outHeight / sample > MAX_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = open(context, uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            int degrees = 0;
            in = open(context, uri);
            try {
                int orientation = new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } catch (IOException | RuntimeException | LinkageError ignored) {
                // no readable EXIF: keep as decoded
            } finally {
                in.close();
            }
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public static class Builder {
        private final CropView view;
        private final Uri source;
        private int aspectX = 1;
        private int aspectY = 1;

        Builder(CropView view, Uri source) {
            this.view = view;
            this.source = source;
        }

        public Builder withAspect(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        /** Loads the image from the Uri and puts a fresh crop box on it; no image if there is none. */
        public void initialize(Context context) {
            view.setImage(source == null ? null : decode(context, source), aspectX, aspectY);
        }
    }
}
