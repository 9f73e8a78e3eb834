// Stand-in for youth Banner 1.4 (com.youth.banner): the style and indicator-gravity constants the
// app passes to com.youth.banner.Banner.
package com.youth.banner;

public class BannerConfig {
    /** setBannerStyle: no indicator, no title. */
    public static final int NOT_INDICATOR = 0;
    /** setIndicatorGravity: right. */
    public static final int RIGHT = 7;
}
