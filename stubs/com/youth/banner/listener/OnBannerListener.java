// Stand-in for youth Banner 1.4 (com.youth.banner): click callback of com.youth.banner.Banner.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the clicked item in the list given to setImages()/update(). */
    void OnBannerClick(int position);
}
