/*
 * Banner loader that hands the path object unchanged to Glide, so both a URL string and a drawable
 * resource id load without conversion.
 */
package company.szkj.smartbusiness.common;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 首页 banner 的图片加载器，path 可以是网络地址（String）或本地图片资源 id（Integer）
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
