/*
 * Renders a string as a bitmap: it splits the text into lines of equal character count, sizes the
 * font so one full line fills nine tenths of the page width, paints the background, and draws each
 * line centered horizontally.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

public class Text2BitmapUtils {
    public static Bitmap getBitmap(Context mContext, String text, int pageWidth, int maxLT, int minLT, String fontColor, String fontPath, int backColor) {
        if(pageWidth == 0 || maxLT == 0){
            return null;
        }
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        int textLength=text.length();
        int lineCount;
        // Chooses characters per line: text up to minLT is laid out as minLT cells so short text
        // stays small, text of maxLT or more wraps at maxLT, and lengths in between become one
        // line. For maxLT 10 and 25 characters, (25-1)/10+1 gives 3 lines.
        if(textLength<=minLT){
            maxLT = minLT;
            lineCount = 1;
        }else if(textLength >= maxLT){
            lineCount = (textLength-1)/maxLT + 1;
        }else {
            maxLT = textLength;
            lineCount = 1;
        }
        // 字体大小为画布宽度的90%除以每行字数
        int textSize = (pageWidth*9/10)/maxLT;
        int textColor = 0xff221133;
        try {
            if (!TextUtils.isEmpty(fontColor)) {
                textColor = Color.parseColor(fontColor);
            }
        } catch (Exception e) {
        }
        Typeface typeface;
        try {
            if (TextUtils.isEmpty(fontPath)) {
                typeface = Typeface.create("宋体", Typeface.BOLD);
            } else {
                typeface = Typeface.createFromAsset(mContext.getAssets(), fontPath);
            }
        } catch (Exception e) {
            typeface = Typeface.create("宋体", Typeface.BOLD);
        }
        Paint mPaint = new Paint();// 创建画笔
        mPaint.setColor(textColor);// 文字颜色
        mPaint.setTypeface(typeface);// 设置字体
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setFilterBitmap(true);// 对位图进行滤波处理
        mPaint.setTextSize(textSize);// 字体大小

        int width = pageWidth;                                    //获取画布宽度
        // For pageWidth 1000 and 10 characters per line, textSize is 90 and three lines need
        // 3*90+30 = 300 pixels; the extra third sits below the last baseline.
        int height = lineCount * textSize + textSize/3;//获取画布高度
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(backColor);                     //设置背景

        // Draws characters [line*maxLT, min((line+1)*maxLT, textLength)) at baseline
        // (line+1)*textSize, centering the actual text width when it is shorter than maxLT.
        for (int line = 0; line < lineCount; line++) {
            //获取文字内容某一行的内容
            canvas.drawText(text, line * maxLT, (line + 1) * maxLT >= textLength ? textLength : (line + 1) * maxLT, textLength < maxLT ? (width - textLength * textSize) / 2 : (width - maxLT * textSize) / 2, (line + 1) * textSize + 0, mPaint); //绘制文字
        }
        return bm;
    }

}
