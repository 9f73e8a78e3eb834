// Stand-in for youth Banner 1.4 (com.youth.banner): the style and indicator-gravity constants that
// com.youth.banner.Banner understands.
package com.youth.banner;

public class BannerConfig {
    /** setBannerStyle: no indicator, no title. */
    public static final int NOT_INDICATOR = 0;
    /** setBannerStyle: "n/total" number indicator. */
    public static final int NUM_INDICATOR = 2;
    /** setBannerStyle: title of the current item plus the number indicator. */
    public static final int NUM_INDICATOR_TITLE = 3;

    /** setIndicatorGravity values. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
