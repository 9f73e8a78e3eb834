// Stand-in for youth Banner 1.4 (com.youth.banner): page transformer classes for
// Banner.setBannerAnimation(). The stand-in Banner shows one item at a time and stores the class only.
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> FlipHorizontal = FlipHorizontalTransformer.class;

    /** Turns the page around its vertical axis; the back half of the turn is hidden. */
    public static class FlipHorizontalTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            float rotation = 180f * position;
            page.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setTranslationX(-page.getWidth() * position);
            page.setRotationY(rotation);
        }
    }
}
