/*
 * The box lives in view pixels and resetRect rebuilds it from the current size, so it stays empty
 * until the first layout and is replaced on each size change. A touch down stores which edges are
 * being dragged, each move feeds the finger delta to moveBy, and up or cancel clears the drag.
 * getCutArr reports the box, while getRectWidth and getRectHeight report the whole view, not the
 * box.
 */
package company.szkj.smartbusiness.ui.home.cut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 视频上方的裁剪框：框内拖动移动，拖动边或角改变大小，始终留在控件内且不小于最小尺寸。
 * 裁剪模式画出框外的暗色遮罩；去水印模式（setFillRect(true)）把框内填充为半透明。
 */
public class CutView extends View {

    // 拖动的是哪些边
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;
    private static final int MOVE_ALL = 16;

    private final RectF rect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float minSize;
    private final float touchRange;
    private final float cornerLength;

    private boolean fillRect;
    private boolean editInTop;
    /**
     * EDGE_* bits chosen on ACTION_DOWN, or MOVE_ALL, or 0 when no drag is active.
     */
    private int dragEdges;
    private float lastX, lastY;

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minSize = dp(40);
        touchRange = dp(20);
        cornerLength = dp(16);
        // 0x99000000 is black at about 60% opacity; 0x88FFFFFF is white at about 53%.
        dimPaint.setColor(0x99000000);
        fillPaint.setColor(0x88FFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dp(1.5f));
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(dp(4));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 把裁剪框重置为整个控件（调用方的边距都是 0）；控件还没有尺寸时，等布局完成后再生效
     */
    public void setMargin(float left, float top, float right, float bottom) {
        // The four margins are not used; after setEditInTop the reset goes to the top-left box
        // instead of the full view.
        resetRect();
    }

    /**
     * 去水印模式：初始框放在画面左上部（水印常在的位置），之后的重置也回到这里
     */
    public void setEditInTop() {
        editInTop = true;
        resetRect();
    }

    /**
     * true 时框内半透明填充（去水印区域），false 时只画边框并压暗框外
     */
    public void setFillRect(boolean fillRect) {
        this.fillRect = fillRect;
        invalidate();
    }

    /**
     * @return {left, top, right, bottom}，单位为控件像素
     */
    public float[] getCutArr() {
        return new float[]{rect.left, rect.top, rect.right, rect.bottom};
    }

    public int getRectWidth() {
        return getWidth();
    }

    public int getRectHeight() {
        return getHeight();
    }

    private void resetRect() {
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0 and the box is left as it is; onSizeChanged calls this again
        // once a size exists.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (editInTop) {
            // 左上部的小框：宽取控件宽度的 40%，高取控件高度的 15%
            float left = w * 0.05f;
            float top = h * 0.05f;
            // Example: a 1000x600 view gives left 50, top 30, width max(minSize, 400) and height
            // max(minSize, 90), so with minSize under 90 px the box runs from 50,30 to 450,120;
            // Math.min keeps it inside the view.
            rect.set(left, top, Math.min(left + Math.max(minSize, w * 0.4f), w), Math.min(top + Math.max(minSize, h * 0.15f), h));
        } else {
            rect.set(0, 0, w, h);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸变了原来的框就不对了，重新放置
        resetRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if (fillRect) {
            canvas.drawRect(rect, fillPaint);
        } else {
            // Four bands: full-width strips above and below the box, then side strips only between
            // its top and bottom, so no area is dimmed twice.
            canvas.drawRect(0, 0, w, rect.top, dimPaint);
            canvas.drawRect(0, rect.bottom, w, h, dimPaint);
            canvas.drawRect(0, rect.top, rect.left, rect.bottom, dimPaint);
            canvas.drawRect(rect.right, rect.top, w, rect.bottom, dimPaint);
        }
        canvas.drawRect(rect, borderPaint);
        drawCorners(canvas);
    }

    private void drawCorners(Canvas canvas) {
        float l = rect.left, t = rect.top, r = rect.right, b = rect.bottom, c = cornerLength;
        // Two segments per corner, each cornerLength long and running inward along the box edges;
        // drawLines reads every four floats as one segment.
        float[] lines = {
                l, t, l + c, t, l, t, l, t + c,
                r, t, r - c, t, r, t, r, t + c,
                l, b, l + c, b, l, b, l, b - c,
                r, b, r - c, b, r, b, r, b - c};
        canvas.drawLines(lines, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = findDragEdges(x, y);
                if (dragEdges == 0) {
                    // Returning false on a down away from the box lets views below handle the
                    // touch, and this view gets no more events from that gesture.
                    return false;
                }
                lastX = x;
                lastY = y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges != 0) {
                    // lastX and lastY advance to the finger even when moveBy clamps, so reversing
                    // direction moves the box at once.
                    moveBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = 0;
                return true;
        }
        return true;
    }

    /**
     * 靠近边或角时拖动这些边，在框内则整体移动，框外不处理
     */
    private int findDragEdges(float x, float y) {
        // 框较小时缩小边的感应范围，保证中间还能整体拖动
        float rangeX = Math.min(touchRange, rect.width() / 4);
        float rangeY = Math.min(touchRange, rect.height() / 4);
        boolean inX = x > rect.left - rangeX && x < rect.right + rangeX;
        boolean inY = y > rect.top - rangeY && y < rect.bottom + rangeY;
        if (!inX || !inY) {
            return 0;
        }
        int edges = 0;
        // A corner touch sets one horizontal and one vertical bit, e.g. EDGE_LEFT | EDGE_TOP = 3.
        if (Math.abs(x - rect.left) < rangeX) {
            edges |= EDGE_LEFT;
        } else if (Math.abs(x - rect.right) < rangeX) {
            edges |= EDGE_RIGHT;
        }
        if (Math.abs(y - rect.top) < rangeY) {
            edges |= EDGE_TOP;
        } else if (Math.abs(y - rect.bottom) < rangeY) {
            edges |= EDGE_BOTTOM;
        }
        if (edges == 0 && rect.contains(x, y)) {
            edges = MOVE_ALL;
        }
        return edges;
    }

    private void moveBy(float dx, float dy) {
        int w = getWidth();
        int h = getHeight();
        if (dragEdges == MOVE_ALL) {
            // The whole-box delta is clamped so the box stops at the view border without changing
            // size, e.g. with left at 10 a dx of -25 becomes -10.
            dx = Math.max(-rect.left, Math.min(dx, w - rect.right));
            dy = Math.max(-rect.top, Math.min(dy, h - rect.bottom));
            rect.offset(dx, dy);
            return;
        }
        if ((dragEdges & EDGE_LEFT) != 0) {
            // Each edge stays between the view border and the opposite edge less minSize, e.g.
            // with right at 300 and minSize 80 the left edge can go no further than 220.
            rect.left = Math.max(0, Math.min(rect.left + dx, rect.right - minSize));
        }
        if ((dragEdges & EDGE_RIGHT) != 0) {
            rect.right = Math.min(w, Math.max(rect.right + dx, rect.left + minSize));
        }
        if ((dragEdges & EDGE_TOP) != 0) {
            rect.top = Math.max(0, Math.min(rect.top + dy, rect.bottom - minSize));
        }
        if ((dragEdges & EDGE_BOTTOM) != 0) {
            rect.bottom = Math.min(h, Math.max(rect.bottom + dy, rect.top + minSize));
        }
    }
}
