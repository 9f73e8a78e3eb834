// Stand-in for the NineGridView library (com.lzy.ninegrid.NineGridView): a ViewGroup that lays out
// up to 9 square ImageViews in a grid and fills them through the globally registered ImageLoader.
// Mode MODE_FILL (0): the cells share the full width (1, 2 or 3 columns; 4 images as 2x2).
// Mode MODE_GRID (1): cells are always a third of the width (4 images as 2x2).
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Adds one ImageView per image, at most nine, and loads each thumbnail through the registered
 * loader. onMeasure sets columns and cellSize, which onLayout then places the cells with.
 */
public class NineGridView extends ViewGroup {
    public static final int MODE_FILL = 0;
    public static final int MODE_GRID = 1;
    private static final int MAX_SIZE = 9;

    private static ImageLoader mImageLoader;

    private int mode = MODE_FILL;
    private final int spacing;
    private int columns = 3;
    private int cellSize;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        removeAllViews();
        List<ImageInfo> infos = adapter.getImageInfo();
        int count = Math.min(infos.size(), MAX_SIZE);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mImageLoader.onDisplayImage(getContext(), imageView, infos.get(i).getThumbnailUrl());
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        }
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        if (count == 0) {
            setMeasuredDimension(width, getPaddingTop() + getPaddingBottom());
            return;
        }
        if (mode == MODE_GRID) {
            columns = count == 4 ? 2 : Math.min(count, 3);
            cellSize = (inner - 2 * spacing) / 3;
        } else {
            // With one image in fill mode the cell spans the whole inner width. The library
            // instead sizes a lone image by its own single-image size and ratio.
            columns = count < 3 ? count : (count == 4 ? 2 : 3);
            cellSize = (inner - (columns - 1) * spacing) / columns;
        }
        cellSize = Math.max(cellSize, 0);
        int rows = (count + columns - 1) / columns;
        int childSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int height = rows * cellSize + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / columns;
            int col = i % columns;
            int left = getPaddingLeft() + col * (cellSize + spacing);
            int top = getPaddingTop() + row * (cellSize + spacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }

    /** Shows an image url or path in an ImageView; the app registers one with setImageLoader(). */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }
}
