// Stand-in for youth Banner 1.4 (com.youth.banner.Banner): a FrameLayout that shows one item at a
// time in its own ImageView through the app's image loader. With autoplay on it moves to the next
// item every delay while attached to a window. A click reports the current item's position.
// Titles (the app's style shows none), indicators, swiping and page animations are not done.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private ImageLoader imageLoader;
    private final List<Object> images = new ArrayList<>();
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private OnBannerListener onBannerListener;

    private final ImageView itemView;
    private int currentItem;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                showItem((currentItem + 1) % images.size());
            }
            scheduleNext();
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemView = new ImageView(context);
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerListener != null) {
                    onBannerListener.OnBannerClick(currentItem);
                }
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        images.addAll(imageUrls);
        return this;
    }

    /** No title bar is drawn. */
    public Banner setBannerTitles(List<String> titles) {
        return this;
    }

    /** No page animation: items are switched directly. */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** No indicator is drawn. */
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    /** No indicator is drawn. */
    public Banner setIndicatorGravity(int type) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.onBannerListener = listener;
        return this;
    }

    /** Call after the setters: shows the first item and starts autoplay. */
    public Banner start() {
        showItem(0);
        handler.removeCallbacks(nextTask);
        scheduleNext();
        return this;
    }

    /** Replaces the items and starts again from the first item. */
    public void update(List<?> imageUrls, List<String> titles) {
        setImages(imageUrls);
        start();
    }

    private void showItem(int position) {
        currentItem = position;
        if (position < images.size()) {
            itemView.setVisibility(VISIBLE);
            imageLoader.displayImage(getContext(), images.get(position), itemView);
        } else {
            itemView.setVisibility(INVISIBLE);
        }
    }

    private void scheduleNext() {
        if (autoPlay && images.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(nextTask, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(nextTask);
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextTask);
        super.onDetachedFromWindow();
    }
}
