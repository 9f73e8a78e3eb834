/*
 * Wraps the app's navigation and picker actions behind one helper: instance methods use the stored
 * Context to start the web and picture-preview screens or build bordered backgrounds, while static
 * methods take their own Activity or Context. All five gallery methods open PictureSelector in
 * WeChat style with Glide loading and isAndroidQTransform on. Four of them return picks through
 * the Activity's result callback under the given request code, and one hands a single path to a
 * listener instead. Other helpers open the crop screen, show a file's folder in an external
 * browser and copy text to the clipboard.
 */
package company.szkj.smartbusiness.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.framework.callback.OnTDataListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.vellatec.platform.common.PicturesActivity;
import com.vellatec.platform.common.WebActivity;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.SizeUtils;

import company.szkj.smartbusiness.ui.home.jointimage.MaterialBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import share2.FileUtil;

/**
 * @Description: action操作
 */
public class PageJumpUtils implements IConstant {

    /**
     * Used by the instance methods to start activities and convert dp sizes; the static methods
     * ignore it.
     */
    private Context context;

    public PageJumpUtils(Context context) {
        this.context = context;
    }

    /**
     * 跳转至H5页面
     *
     * @param jumpUrl
     * @param title
     */
    public void jumpToH5Web(String jumpUrl, String title) {
        // Passes the address and heading under the extras keys "url" and "title" with no check, so
        // a null or empty URL is forwarded as is.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", jumpUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * 跳转至大图预览页面
     */
    public void jumpToBigImage(List<String> data) {
        Intent intent = new Intent(context, PicturesActivity.class);
        // The cast needs the list's runtime class to be Serializable, as ArrayList is; position 0
        // makes the preview start at the first picture.
        intent.putExtra("pictures", (Serializable) data);
        intent.putExtra("position", 0);
        context.startActivity(intent);
    }

    /**
     * 跳转至大图预览页面
     */
    public void jumpToBigImage(String url) {
        // Wraps the single URL in a one-element ArrayList so it travels in the same "pictures"
        // extra as the list overload.
        List<String> data = new ArrayList<>();
        data.add(url);
        Intent intent = new Intent(context, PicturesActivity.class);
        intent.putExtra("pictures", (Serializable) data);
        intent.putExtra("position", 0);
        context.startActivity(intent);
    }

    /**
     * 打开多图片选择界面
     */
    public void selectedImages(Activity mActivity, int count, int requestCode) {
        // Multi-select gallery for 1 to count images with no camera entry; the chosen media come
        // back through mActivity's result callback under requestCode, not through this method.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .isAndroidQTransform(true)// Android 10 及以上复制到应用目录，返回可读路径
                .isCamera(false)// 是否显示拍照按钮
                .maxSelectNum(count)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(requestCode);
    }

    /**
     * 打开单图片选择界面
     *
     * @param mActivity
     * @param requestCode
     */
    public void selectedImage(Activity mActivity, int requestCode) {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .isAndroidQTransform(true)// Android 10 及以上复制到应用目录，返回可读路径
                .isCamera(false)// 是否显示拍照按钮
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(requestCode);
    }

    /**
     * 图片裁剪
     *
     * @param mActivity
     * @param requestCode
     */
    public void selectedImageToCut(Activity mActivity, int requestCode) {
        // Delegates with a 1:1 ratio, so the crop frame is square.
        selectedImageToCutWithRatio(mActivity, requestCode, 1, 1);
    }

    /**
     * 图片裁剪
     *
     * @param mActivity
     * @param requestCode
     */
    public void selectedImageToCutWithRatio(Activity mActivity, int requestCode, int ratio_w, int ratio_h) {
        // Single image with cropping on and the frame locked to ratio_w:ratio_h, so 16 and 9 give
        // a wide frame.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .isAndroidQTransform(true)// Android 10 及以上复制到应用目录，返回可读路径
                .enableCrop(true)/// 是否裁剪
                .withAspectRatio(ratio_w, ratio_h)//--裁剪比例
                .isCamera(false)// 是否显示拍照按钮
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(requestCode);
    }

    /**
     * 打开视频选择界面
     *
     * @param mActivity
     * @param requestCode
     */
    public void selectedVideo(Activity mActivity, int requestCode) {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofVideo())
                .isWeChatStyle(true)
                .isAndroidQTransform(true)// Android 10 及以上复制到应用目录，返回可读路径
                .isCamera(false)// 是否显示拍照按钮
                .maxSelectNum(1)// 最大视频选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(requestCode);
    }

    /**
     * 选择单图并返回地址
     */
    public void selectedSingleImage(Activity mActivity, OnTDataListener<String> onTDataListener) {
        // No maxSelectNum or minSelectNum is set here, so the library defaults apply alongside
        // SINGLE mode; the pick goes to the anonymous callback rather than to onActivityResult.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .isAndroidQTransform(true)// Android 10 及以上复制到应用目录，返回可读路径
                .isCamera(false)// 是否显示拍照按钮
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> mSelectedImageList) {
                        List<MaterialBean> selectList = new ArrayList<>();
                        // A null or empty result leaves selectList empty, and the listener then
                        // receives null.
                        if (mSelectedImageList != null && mSelectedImageList.size() > 0) {
                            for (int i = 0; i < mSelectedImageList.size(); i++) {
                                LocalMedia localMedia = mSelectedImageList.get(i);
                                String path = "";
                                // A cropped item uses its cut path; otherwise API levels above P
                                // take the transformed copy, and older systems take the original
                                // path.
                                if (localMedia.isCut()) {
                                    path = localMedia.getCutPath();
                                } else {
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                        path = localMedia.getAndroidQToPath();
                                    } else {
                                        path = localMedia.getPath();
                                    }
                                }
                                MaterialBean media = new MaterialBean();
                                media.name = localMedia.getFileName();
                                media.path = path;
                                media.isSelected = false;
                                selectList.add(media);
                            }
                        }
                        // Only the first item's path is reported even though every item was
                        // wrapped in a MaterialBean; SINGLE mode gives at most one.
                        String path = null;
                        if (selectList.size() > 0) {
                            path = selectList.get(0).path;
                        }
                        if (onTDataListener != null) {
                            onTDataListener.loadSuccess(path);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel also calls loadSuccess, with null, so callers must read a null
                        // path as nothing picked rather than wait for a separate failure call.
                        if (onTDataListener != null) {
                            onTDataListener.loadSuccess(null);
                        }
                    }
                });
    }

    //单图裁剪
    public static void ZoomCrop(Activity mActivity, String path){
        // Opens the in-app crop screen at a fixed 1:1 ratio; the caller's onActivityResult must
        // match request code 6709, and on RESULT_OK the saved file's path is under the "crop_path"
        // key that ZoomCropImageActivity writes to spUtils.
        Intent zoom = new Intent(mActivity, ZoomCropImageActivity.class);
        zoom.putExtra("image_path", path);
        zoom.putExtra("image_aspect_x", 1);
        zoom.putExtra("image_aspect_y", 1);
        mActivity.startActivityForResult(zoom, 6709);
    }

    /*
     * 方法描述：调用第三方文件浏览器打开文件所在目录
     * @param mActivity		上下文
     * @param filePath		文件地址
     * @return void
     */
    public static void openFileExitBrowser(Activity mActivity, String filePath) {
        try {
            // The content picker is pointed at the file's parent directory, not the file, with a
            // wildcard type and CATEGORY_OPENABLE.
            String mimeType = "*/*";
            File file = new File(filePath);
            // A path with no parent makes new File(null) throw NullPointerException; that, a null
            // filePath and a missing browser app all land in the catch and show the permission
            // toast.
            File dirFile = new File(file.getParent());
            Uri uri = FileUtil.getFileUri(mActivity, mimeType, dirFile);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(uri, mimeType);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            AlertUtil.showLong(mActivity, "打开失败，请确定是否已授权软件读取手机文件!");
        }
    }

    /**
     * 复制客服微信号
     *
     */
    public static void pasteToClip(String clipContent, Context context) {
        // When clipContent is null or empty the check below skips both the copy and the toast.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
//创建剪贴板数据集，依次是标签，数据（可以用于文字分享的接口，剪贴板和分享是两个独立的接口）
        if (!TextUtils.isEmpty(clipContent)) {
            // The literal tags "<P>" and "</P>" are removed first, so "<P>abc</P>" is stored as
            // "abc"; lowercase tags stay, and the toast shows the unstripped text.
            ClipData clipData = ClipData.newPlainText("simple text",
                    "" + clipContent.replace("<P>", "").replace("</P>", ""));
//复制剪贴板数据集到剪贴板管理器中
            clipboard.setPrimaryClip(clipData);
            AlertUtil.showShort(context, "已复制客服微信号：" + clipContent);
        }
    }

    /**
     * 动态创建圆角边框背景
     * @param borderWdith 边框的宽度
     * @param radius 边框的圆角弧度
     * @param borderColor 边框的颜色
     */
    public GradientDrawable getGradientDrawable(int borderWdith, int radius, int borderColor, int mBackgroundColor) {
        // Width and radius are taken in dp and converted through SizeUtils; the two colours pass
        // through unchanged.
        int mborderWdith = SizeUtils.dp2px(context, borderWdith);
        int mradius = SizeUtils.dp2px(context, radius);
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(mBackgroundColor);
        gd.setCornerRadius(mradius);
        gd.setStroke(mborderWdith, borderColor);
        return gd;
    }
}
