// Stand-in for youth Banner 1.4 (com.youth.banner): base of the image loaders that show one item
// (whatever object the app put in the images list) in the banner's ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
