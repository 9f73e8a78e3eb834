/*
 * Records finger strokes as a list of Stroke objects, each a Path plus the colour that was current
 * when it began. onDraw repaints every stroke in order with one shared Paint. onTouchEvent builds
 * the current stroke only while draw mode is on, from touch-down through moves to up or cancel,
 * and backPath drops the newest stroke. The custom OnTouchListener is told when each stroke starts
 * and ends.
 */
package company.szkj.smartbusiness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦控件：开启画笔模式后手指划过的轨迹按当前颜色画出，可逐笔撤销。背景透明。
 */
public class TuyaView extends View {

    /**
     * 一笔开始和结束的回调
     */
    public interface OnTouchListener {
        void onDown();

        void onUp();
    }

    private static class Stroke {
        final Path path = new Path();
        /**
         * The colour is fixed when the stroke is created, so setNewPaintColor changes only strokes
         * begun afterwards.
         */
        final int color;

        Stroke(int color) {
            this.color = color;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stroke currentStroke;
    private int paintColor = Color.RED;
    private boolean drawMode;
    private float lastX, lastY;
    private OnTouchListener onTouchListener;

    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is 5dp converted to pixels for the screen density and is shared by every
        // stroke.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics()));
    }

    /**
     * 关闭时不消费触摸事件，下面的图层可以收到点击
     */
    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setNewPaintColor(int color) {
        paintColor = color;
    }

    /**
     * 撤销最后一笔
     */
    public void backPath() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /**
     * Takes this class's own OnTouchListener, a different parameter type from
     * View.OnTouchListener. It is therefore an overload and does not replace the View listener.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        onTouchListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            // The colour is reset before each path because the one Paint is reused for all
            // strokes.
            paint.setColor(stroke.color);
            canvas.drawPath(stroke.path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(paintColor);
                currentStroke.path.moveTo(x, y);
                // 一个点也画出来
                currentStroke.path.lineTo(x + 0.1f, y);
                // The stroke joins the list at touch-down, so it is visible during the gesture and
                // backPath can already remove it.
                strokes.add(currentStroke);
                lastX = x;
                lastY = y;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture in the middle of a
                    // stroke.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onTouchListener != null) {
                    onTouchListener.onDown();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    // Smooths the line by using the previous point as the control point and ending
                    // the curve halfway to the new point. From (0,0) to (10,0) it ends at (5,0),
                    // and the next move or the final lineTo covers the rest.
                    currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so an interrupted stroke is kept rather than discarded.
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                    currentStroke = null;
                    invalidate();
                    if (onTouchListener != null) {
                        onTouchListener.onUp();
                    }
                }
                return true;
        }
        return true;
    }
}
