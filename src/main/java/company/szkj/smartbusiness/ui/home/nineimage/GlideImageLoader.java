/*
 * Supplies the nine-grid view with image loading. Strings starting with "http" go to Glide as
 * URLs, and anything else is loaded as a local file path. Both paths show the empty_image drawable
 * while loading and on error. An empty url leaves the view untouched, and getCacheImage never
 * offers a cached bitmap.
 */
package company.szkj.smartbusiness.ui.home.nineimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.ninegrid.NineGridView;

import company.szkj.smartbusiness.R;

import java.io.File;

public class GlideImageLoader implements NineGridView.ImageLoader {
    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Any string beginning with http matches, so https URLs also take this branch.
            if (url.startsWith("http")) {
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.empty_image)
                        .error(R.drawable.empty_image)
                        .into(imageView);
            } else {
                File file = new File(url);
                Glide.with(context)
                        .load(file)
                        .placeholder(R.drawable.empty_image)
                        .error(R.drawable.empty_image)
                        .into(imageView);
            }
        }
    }

    @Override
    public Bitmap getCacheImage(String url) {
        // Returning null means the grid always goes through onDisplayImage, never a cache.
        return null;
    }
}
