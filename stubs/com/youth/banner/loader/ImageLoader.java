// Stand-in for youth Banner 1.4 (com.youth.banner): base of image loaders that show items in a
// plain ImageView; subclasses implement displayImage().
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
