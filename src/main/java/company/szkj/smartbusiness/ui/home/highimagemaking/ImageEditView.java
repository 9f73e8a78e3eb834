/*
 * Placement is held in centerX, centerY, scale and degree. onDraw applies them as translate,
 * rotate and scale about the bitmap centre, and toViewPoint and isInLayer apply the same transform
 * forwards and backwards for hit tests. setInitParam seeds them from the bean, either restoring a
 * saved centre or centring in the limit area once the view has a size. A gesture picks its mode on
 * ACTION_DOWN, changes the fields on each ACTION_MOVE and saves them to the bean, then fires the
 * matching listener callbacks on ACTION_UP.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 一个可编辑图层：显示一张位图，拖动移动，拖右下角手柄缩放/旋转，
 * 左上角删除，右上角编辑（有编辑图标时）。每次变化都写回 DiyLayerBean。
 * 控件铺满图层容器，只处理落在图层（或手柄）上的触摸，其余触摸交给下面的图层。
 */
public class ImageEditView extends View {

    /**
     * onEdit and onDelete fire when a press ends on the same icon it began on, and onScale fires
     * at most once per handle gesture. onCompleteOneStep follows any gesture that changed the
     * layer, and onImageOutBorder fires on each drag move that had to be pulled back inside the
     * limits.
     */
    public interface OnOperationListener {
        void onEdit();

        void onDelete();

        void onScale(float scale);

        void onCompleteOneStep();

        void onImageOutBorder();
    }

    // 超过此缩放（位图被放大 3 倍以上）提示影响显示质量
    private static final float QUALITY_SCALE = 3f;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 3;
    private static final int MODE_DELETE = 4;
    private static final int MODE_EDIT = 5;

    private Bitmap content;
    private DiyLayerBean bean;
    private Drawable editIcon;
    private Drawable deleteIcon;
    private boolean editable;
    /**
     * Set by setLocationComplete; while false, a size change re-centres a layer that is not yet
     * saved to the bean.
     */
    private boolean locationComplete;
    /**
     * False until the centre holds a real value; until then nothing is drawn and touches are
     * ignored.
     */
    private boolean positioned;
    private OnOperationListener onOperationListener;

    /**
     * Centre in view pixels, uniform bitmap scale (1 is natural size), and rotation in degrees,
     * with positive values turning clockwise on screen.
     */
    private float centerX, centerY;
    private float scale = 1f;
    private float degree;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    /**
     * Smallest long side, in pixels, that the handle can shrink the bitmap to.
     */
    private final float minSide;
    private final int touchSlop;

    private int mode = MODE_NONE;
    private float downX, downY, lastX, lastY;
    /**
     * Snapshot taken when the handle is pressed; each move is applied against it, not against the
     * previous move.
     */
    private float startScale, startDegree, startDistance, startAngle;
    /**
     * moved: the finger passed the touch slop; changed: this gesture altered the layer;
     * scaleReported: onScale already fired in this gesture.
     */
    private boolean moved, changed, scaleReported;

    public ImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = dp(12);
        minSide = dp(24);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dp(1.5f));
        handlePaint.setColor(0xFF3F8CFF);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param editable   是否显示边框和操作手柄
     * @param editIcon   编辑图标，可为 null（图片图层没有编辑）
     * @param deleteIcon 删除图标
     * @param content    图层内容
     * @param bean       图层数据：限制区域、缩放、角度，isUpdate 时还有中心点
     */
    public void setInitParam(boolean editable, Drawable editIcon, Drawable deleteIcon, Bitmap content, DiyLayerBean bean) {
        this.editable = editable;
        this.editIcon = editIcon;
        this.deleteIcon = deleteIcon;
        this.content = content;
        this.bean = bean;
        // A saved scale of 0 or below falls back to 1, so isInLayer never starts with a zero
        // divisor.
        scale = bean.scale > 0 ? bean.scale : 1f;
        degree = bean.degree;
        // A saved centre is restored as it is, without clamping to the limits; a new layer is
        // centred, which waits for onSizeChanged if the view has no size yet.
        if (bean.isUpdate) {
            centerX = bean.centerPointX;
            centerY = bean.centerPointY;
            positioned = true;
        } else {
            positioned = false;
            placeInCenter();
        }
        invalidate();
    }

    public void setOnOperationListener(OnOperationListener listener) {
        onOperationListener = listener;
    }

    /**
     * 不可编辑时只画图层本身（合图截屏时用这个状态）
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    /**
     * 布局完成后调用：位置确定，之后容器尺寸变化不再把图层放回中间
     */
    public void setLocationComplete(boolean locationComplete) {
        this.locationComplete = locationComplete;
        // Only a layer that has no centre yet is centred here; a restored or dragged one keeps its
        // position.
        if (locationComplete && !positioned) {
            placeInCenter();
        }
    }

    public void setCenterPoint(PointF point) {
        centerX = point.x;
        centerY = point.y;
        positioned = true;
        // The point is pulled into the limits and saved, but unlike a drag this does not call
        // onImageOutBorder.
        keepCenterInside();
        saveToBean();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-centres when no centre exists yet, or while layout is still going on for a layer not
        // yet saved to the bean; a saved layer keeps its centre.
        if (!positioned || (!locationComplete && bean != null && !bean.isUpdate)) {
            placeInCenter();
        }
    }

    /**
     * 放在限制区域中间；控件还没有尺寸时等 onSizeChanged
     */
    private void placeInCenter() {
        RectF limits = getLimits();
        if (limits.isEmpty()) {
            return;
        }
        centerX = limits.centerX();
        centerY = limits.centerY();
        positioned = true;
        invalidate();
    }

    /**
     * bean 的限制区域在控件内且不为空时用它，否则用整个控件
     */
    private RectF getLimits() {
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        if (bean != null) {
            RectF limits = new RectF(bean.leftLimit, bean.topLimit, bean.rightLimit, bean.bottomLimit);
            // Example: limits from 0,0 to 500,500 in a 400x800 view stick out past the right side,
            // so the whole view is used instead.
            if (!limits.isEmpty() && (view.isEmpty() || view.contains(limits))) {
                return limits;
            }
        }
        return view;
    }

    /**
     * 把中心点限制在区域内，返回是否被拉回
     */
    private boolean keepCenterInside() {
        RectF limits = getLimits();
        if (limits.isEmpty()) {
            return false;
        }
        // Example: limits from 0,0 to 400,300 turn a centre of (450, -20) into (400, 0), and true
        // is returned.
        float x = Math.max(limits.left, Math.min(centerX, limits.right));
        float y = Math.max(limits.top, Math.min(centerY, limits.bottom));
        boolean out = x != centerX || y != centerY;
        centerX = x;
        centerY = y;
        return out;
    }

    private void saveToBean() {
        if (bean == null) {
            return;
        }
        bean.centerPointX = centerX;
        bean.centerPointY = centerY;
        bean.scale = scale;
        bean.degree = degree;
        // isUpdate lets a later setInitParam with this bean restore the centre rather than
        // re-centre the layer.
        bean.isUpdate = true;
    }

    /**
     * 图层坐标（以位图中心为原点）转换为控件坐标
     */
    private PointF toViewPoint(float lx, float ly) {
        double rad = Math.toRadians(degree);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        // Rotate, then scale, then shift, matching the canvas transform in onDraw; e.g. degree 90,
        // scale 2 and centre (100, 100) map layer point (10, 0) to (100, 120).
        return new PointF(centerX + (lx * cos - ly * sin) * scale, centerY + (lx * sin + ly * cos) * scale);
    }

    private PointF corner(int index) {
        float hw = content.getWidth() / 2f;
        float hh = content.getHeight() / 2f;
        switch (index) {
            case 0:
                return toViewPoint(-hw, -hh); // 左上：删除
            case 1:
                return toViewPoint(hw, -hh); // 右上：编辑
            case 2:
                return toViewPoint(hw, hh); // 右下：缩放旋转
            default:
                return toViewPoint(-hw, hh);
        }
    }

    private boolean isInLayer(float x, float y) {
        double rad = Math.toRadians(degree);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float dx = x - centerX;
        float dy = y - centerY;
        // Inverse of toViewPoint: undo the shift, rotate by -degree and divide by scale, then
        // compare with the bitmap's half size.
        float lx = (dx * cos + dy * sin) / scale;
        float ly = (-dx * sin + dy * cos) / scale;
        return Math.abs(lx) <= content.getWidth() / 2f && Math.abs(ly) <= content.getHeight() / 2f;
    }

    private boolean isOnHandle(int cornerIndex, float x, float y) {
        PointF p = corner(cornerIndex);
        // The hit radius is 1.5 times the drawn radius, 18dp around the corner point.
        return Math.hypot(x - p.x, y - p.y) <= handleRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (content == null || !positioned) {
            return;
        }
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(degree);
        canvas.scale(scale, scale);
        canvas.drawBitmap(content, -content.getWidth() / 2f, -content.getHeight() / 2f, bitmapPaint);
        canvas.restore();
        if (!editable) {
            return;
        }
        // Built from the transformed corners after restore, so the stroke keeps its width at any
        // scale.
        Path border = new Path();
        PointF first = corner(0);
        border.moveTo(first.x, first.y);
        for (int i = 1; i < 4; i++) {
            PointF p = corner(i);
            border.lineTo(p.x, p.y);
        }
        border.close();
        canvas.drawPath(border, borderPaint);

        // Icons and the handle are drawn upright at the corners with a fixed size, ignoring
        // rotation and scale.
        drawIcon(canvas, deleteIcon, corner(0));
        if (editIcon != null) {
            drawIcon(canvas, editIcon, corner(1));
        }
        PointF handle = corner(2);
        canvas.drawCircle(handle.x, handle.y, handleRadius, handlePaint);
        canvas.drawCircle(handle.x, handle.y, handleRadius, borderPaint);
        canvas.drawCircle(handle.x, handle.y, handleRadius / 3f, borderPaint);
    }

    private void drawIcon(Canvas canvas, Drawable icon, PointF p) {
        int r = (int) handleRadius;
        icon.setBounds((int) p.x - r, (int) p.y - r, (int) p.x + r, (int) p.y + r);
        icon.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null || !positioned) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                changed = false;
                scaleReported = false;
                // Tested in this order, so an icon or the handle wins over the bitmap body beneath
                // it.
                if (editable && isOnHandle(0, x, y)) {
                    mode = MODE_DELETE;
                } else if (editable && editIcon != null && isOnHandle(1, x, y)) {
                    mode = MODE_EDIT;
                } else if (editable && isOnHandle(2, x, y)) {
                    mode = MODE_HANDLE;
                    startGesture((float) Math.hypot(x - centerX, y - centerY), angleOf(x - centerX, y - centerY));
                } else if (isInLayer(x, y)) {
                    mode = MODE_DRAG;
                } else {
                    // 不在图层上，交给下面的图层
                    mode = MODE_NONE;
                    return false;
                }
                downX = lastX = x;
                downY = lastY = y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Nothing moves until the finger passes touchSlop, so a small wobble still counts
                // as a tap on release.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_DRAG && moved) {
                    // The centre follows the delta since the last event; after a pull-back lastX
                    // still advances, so reversing moves the layer at once.
                    centerX += x - lastX;
                    centerY += y - lastY;
                    changed = true;
                    if (keepCenterInside() && onOperationListener != null) {
                        onOperationListener.onImageOutBorder();
                    }
                    saveToBean();
                    invalidate();
                } else if (mode == MODE_HANDLE && moved) {
                    scaleAndRotate((float) Math.hypot(x - centerX, y - centerY), angleOf(x - centerX, y - centerY));
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                int upMode = mode;
                mode = MODE_NONE;
                // onCompleteOneStep comes before onDelete or onEdit, which also need the release
                // to be on the icon where the press began.
                if (changed && onOperationListener != null) {
                    onOperationListener.onCompleteOneStep();
                }
                if (upMode == MODE_DELETE && isOnHandle(0, x, y)) {
                    delete();
                } else if (upMode == MODE_EDIT && isOnHandle(1, x, y)) {
                    if (onOperationListener != null) {
                        onOperationListener.onEdit();
                    }
                } else if (upMode == MODE_DRAG && !moved) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                if (changed && onOperationListener != null) {
                    onOperationListener.onCompleteOneStep();
                }
                return true;
        }
        return true;
    }

    private void delete() {
        if (onOperationListener != null) {
            // With a listener set, deleting is left to it; the view removes itself from its parent
            // only when there is no listener.
            onOperationListener.onDelete();
        } else if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void startGesture(float distance, float angle) {
        startScale = scale;
        startDegree = degree;
        // At least 1 px, so the ratio in scaleAndRotate never divides by zero when the press lands
        // on the centre.
        startDistance = Math.max(distance, 1f);
        startAngle = angle;
    }

    private void scaleAndRotate(float distance, float angle) {
        // Example: pressing 100 px from the centre at scale 1 and dragging out to 150 px gives 1.5
        // before limits; circling the centre by 30 degrees turns the layer 30 degrees.
        float newScale = startScale * distance / startDistance;
        // 最小：长边不小于 24dp；最大：对角线不超过限制区域对角线的两倍（初始已更大时以初始为上限）
        float bitmapDiagonal = (float) Math.hypot(content.getWidth(), content.getHeight());
        float minScale = minSide / Math.max(content.getWidth(), content.getHeight());
        RectF limits = getLimits();
        if (!limits.isEmpty()) {
            float maxScale = 2f * (float) Math.hypot(limits.width(), limits.height()) / bitmapDiagonal;
            // Example: a 200x150 bitmap (diagonal 250) in 400x300 limits (diagonal 500) gets
            // maxScale 2 * 500 / 250 = 4; the cap is never below startScale or minScale.
            newScale = Math.min(newScale, Math.max(Math.max(maxScale, startScale), minScale));
        }
        scale = Math.max(newScale, minScale);
        degree = (startDegree + angle - startAngle) % 360f;
        changed = true;
        // Fires at most once per gesture, and only when the scale grows above 3 and past the scale
        // the gesture began with.
        if (scale > QUALITY_SCALE && scale > startScale && !scaleReported && onOperationListener != null) {
            scaleReported = true;
            onOperationListener.onScale(scale);
        }
        saveToBean();
        invalidate();
    }

    private static float angleOf(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
