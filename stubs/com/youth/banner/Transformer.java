// Stand-in for youth Banner 1.4 (com.youth.banner): page transformer classes for
// Banner.setBannerAnimation(). The stand-in Banner switches items without animation and ignores it.
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> FlipHorizontal = FlipHorizontalTransformer.class;

    /** Not applied: the stand-in Banner has no pages to turn. */
    public static class FlipHorizontalTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
