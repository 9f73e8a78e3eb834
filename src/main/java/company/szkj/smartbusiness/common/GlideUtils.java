/*
 * Glide helper that loads any model Glide accepts into an ImageView, cropped to a circle and sized
 * to a square of the given pixel side.
 */
package company.szkj.smartbusiness.common;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 加载工具
 */
public class GlideUtils {

    /**
     * 加载圆形图片
     *
     * @param model 图片地址、文件或资源 id
     * @param size  显示尺寸（px）
     */
    public static void LoadCircleImage(Context context, Object model, ImageView imageView, int size) {
        Glide.with(context)
                .load(model)
                .apply(RequestOptions.circleCropTransform().override(size, size))
                .into(imageView);
    }
}
