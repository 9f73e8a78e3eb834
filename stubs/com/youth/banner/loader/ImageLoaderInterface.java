// Stand-in for youth Banner 1.4 (com.youth.banner): creates the banner's item view and shows one
// item (whatever object the app put in the images list) in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
