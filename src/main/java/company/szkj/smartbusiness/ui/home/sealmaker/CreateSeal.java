/*
 * Draws a red round seal onto a bitmap the caller supplies, all inside the constructor. The seal
 * is finished once the object exists, and getBitmap returns that same bitmap. The constructor
 * clips to a circle, strokes the ring and fills a five-pointed star from starPath. For non-empty
 * text, drawArcText places each character around the top inside the ring.
 */
package company.szkj.smartbusiness.ui.home.sealmaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

/**
 * 在给定的正方形透明位图上画一枚红色圆形印章：外圈红环、中间五角星、文字沿上半圆排列。
 * 所有内容都裁剪在圆内。
 */
public class CreateSeal {

    private static final int SEAL_RED = 0xFFE0201B;
    // 文字最多铺开的角度
    private static final float MAX_TEXT_SWEEP = 240f;

    private final Bitmap bitmap;

    /**
     * @param type       印章样式，目前只有 10（圆章）
     * @param sealVal    印章文字
     * @param sealBitmap 画布位图（正方形，透明）
     */
    public CreateSeal(int type, String sealVal, Bitmap sealBitmap) {
        this.bitmap = sealBitmap;
        Canvas canvas = new Canvas(sealBitmap);
        // The smaller side is used, so on a non-square bitmap the seal fills the top-left square
        // of that size.
        float size = Math.min(sealBitmap.getWidth(), sealBitmap.getHeight());
        float center = size / 2f;
        float ringWidth = size / 28f;
        // The ring stroke is centred on radius, so its outer edge sits 1px inside the clip circle.
        // For size 280, ringWidth is 10 and radius is 134, so the outer edge is at 139 against a
        // clip radius of 140.
        float radius = center - ringWidth / 2f - 1;

        Path circle = new Path();
        circle.addCircle(center, center, center, Path.Direction.CW);
        canvas.clipPath(circle);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(SEAL_RED);

        // 外圈
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        canvas.drawCircle(center, center, radius, paint);

        // 中间五角星
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(starPath(center, center, radius * 0.3f), paint);

        // 上半圆的文字
        if (sealVal != null && sealVal.length() > 0) {
            drawArcText(canvas, sealVal, center, radius - ringWidth / 2f);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private static Path starPath(float cx, float cy, float outerRadius) {
        float innerRadius = outerRadius * 0.382f;
        Path path = new Path();
        for (int i = 0; i < 10; i++) {
            // Even indices are the outer tips and odd indices the inner notches; alternating them
            // gives five points, and 0.382 sets how deep the notches are.
            float r = i % 2 == 0 ? outerRadius : innerRadius;
            // 从正上方开始，每 36 度一个顶点
            double angle = Math.toRadians(-90 + i * 36);
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    /**
     * 文字沿上半圆居中排列，字头朝外；字多时缩小字号，使总角度不超过 MAX_TEXT_SWEEP
     *
     * @param innerRadius 红环内边的半径
     */
    private static void drawArcText(Canvas canvas, String text, float center, float innerRadius) {
        int count = text.codePointCount(0, text.length());
        float gap = innerRadius * 0.06f;
        float textSize = innerRadius * 0.26f;
        // The baseline radius leaves a gap below the ring plus roughly one glyph height. For
        // innerRadius 129, gap is about 7.7, textSize about 33.5 and baseRadius about 91.1.
        float baseRadius = innerRadius - gap - textSize * 0.9f;
        // 每个字占的弧长约为 1.1 个字号
        float stepDeg = (float) Math.toDegrees(textSize * 1.1f / baseRadius);
        if (stepDeg * count > MAX_TEXT_SWEEP) {
            // With too many characters, the step is capped so the whole run spans MAX_TEXT_SWEEP,
            // and textSize is worked back from that step. With 12 characters at the 23.2° step
            // above, 278° exceeds 240°, so the step becomes 20° and textSize about 28.9.
            // baseRadius then grows to about 95.2 because the glyphs are smaller.
            stepDeg = MAX_TEXT_SWEEP / count;
            textSize = (float) Math.toRadians(stepDeg) * baseRadius / 1.1f;
            baseRadius = innerRadius - gap - textSize * 0.9f;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(SEAL_RED);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // Rotation 0 puts a character straight above the centre, so starting at minus half the
        // span centres the text on top. Three characters at a 20° step sit at -20°, 0° and 20°.
        float startDeg = -stepDeg * (count - 1) / 2f;
        int index = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // Walking by code point keeps a surrogate pair together as one character, matching the
            // count above.
            String ch = new String(Character.toChars(cp));
            canvas.save();
            canvas.rotate(startDeg + index * stepDeg, center, center);
            canvas.drawText(ch, center, center - baseRadius, paint);
            canvas.restore();
            i += Character.charCount(cp);
            index++;
        }
    }
}
