/*
 * Screen that shows an image's format, pixel size, file size and selected EXIF fields, and saves a
 * copy without location and device tags. The starting path comes from the image_path extra and can
 * be replaced by picking another image; initWidget redraws everything from the current path.
 * Saving is limited to VIP users and runs a ThreadTask that writes a new PNG, strips its EXIF and
 * copies it to the photo album. donePath is shared between that task and refreshDoneImage, which
 * turns the header's right button into a share action once a saved file exists.
 */
package company.szkj.smartbusiness.ui.home.exif;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.framework.callback.OnTDataListener;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.photopicker.ApplicationCache;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppUtils;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.EditWaterCommonActivity;
import company.szkj.smartbusiness.common.StringUtil;
import company.szkj.smartbusiness.ui.home.format.ImageConverter;

import java.io.File;

public class ImageExifEditActivity extends EditWaterCommonActivity {

    @ViewInject(R.id.tvImageOpen) private TextView tvImageOpen;
    @ViewInject(R.id.ivImage) private ImageView ivImage;
    @ViewInject(R.id.tvImageFormat) private TextView tvImageFormat;
    @ViewInject(R.id.tvImageSize) private TextView tvImageSize;
    @ViewInject(R.id.tvImageMemory) private TextView tvImageMemory;
    @ViewInject(R.id.tvImageExifInfo) private TextView tvImageExifInfo;

    /**
     * Current source image, from the intent extra or the picker; it is only read, never written.
     */
    private String path;
    /**
     * Null until a save task runs, and then the path of the cleaned copy.
     */
    private String donePath;

    /**
     * From the only_look extra; it only changes how often the ad is shown.
     */
    private boolean isLook;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_image_exif);
        Intent intent = getIntent();
        path = intent.getStringExtra("image_path");
        isLook = intent.getBooleanExtra("only_look", false);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle(resources.getString(R.string.home_image_tools_exif));
        // The extras are read first, so path and isLook are set when initWidget runs.
        initWidget(path);
    }

    protected void initWidget(String path) {
        // An empty path leaves whatever the views showed before.
        if (TextUtils.isEmpty(path)) return;
        try {
            String exifInfo = "";
            tvImageFormat.setText(ApplicationCache.getFileExtension(path) + "");
            File file = new File(path);
            if (file.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With bounds-only decoding, decodeFile allocates no pixels and only fills
                // outWidth and outHeight.
                options.inJustDecodeBounds = true; // 仅解码边界
                BitmapFactory.decodeFile(path, options);
                String sizeStr = options.outWidth + "x" + options.outHeight;
                tvImageSize.setText(sizeStr + "px");
                // The size comes back as a two-decimal double, e.g. 153600 bytes gives 150.0,
                // shown as "150.0KB".
                tvImageMemory.setText(ImageConverter.getFileOrFilesSize(path, ImageConverter.SIZETYPE_KB) + "KB");
            }
            Glide.with(this.mActivity).load(file).apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(mActivity, 10.0F)))).into(ivImage);
            if (isLook) {
                // randomInt is 0–99, and 34 of those values are multiples of 3, so in view-only
                // mode the ad shows about a third of the time; otherwise it always shows.
                int randomInt = (int) (Math.random() * 100);
                if (randomInt % 3 == 0)
                    commonBusiness.showTxAd();
            } else {
                commonBusiness.showTxAd();
            }
            // Has an effect only once a save has set donePath.
            refreshDoneImage();
            // EXIF is read from the original file, not from any cleaned copy.
            ExifInterface exif = new ExifInterface(path);
            String manufacturer = exif.getAttribute(ExifInterface.TAG_MAKE); // 设备品牌
            String deviceModel = exif.getAttribute(ExifInterface.TAG_MODEL); // 设备型号
            String dataTime = exif.getAttribute(ExifInterface.TAG_DATETIME); // 拍摄时间
            // Each field present is appended; only the first has no leading newline, so a missing
            // make leaves the text starting with a line break.
            if (!StringUtil.isEmpty(manufacturer)) exifInfo += " 设备品牌:" + manufacturer;
            if (!StringUtil.isEmpty(deviceModel)) exifInfo += "\n 设备型号:" + deviceModel;
            if (!StringUtil.isEmpty(dataTime)) exifInfo += "\n 拍摄时间:" + dataTime;
            // 获取经纬度信息
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                double latitude = latLong[0];
                double longitude = latLong[1];
                exifInfo += "\n 定位：" + latitude + "," + longitude;
            }
            // If no field was found, a placeholder message is shown instead of an empty view.
            tvImageExifInfo.setText(StringUtil.isEmpty(exifInfo) ? "暂无隐藏信息" : exifInfo);
        } catch (Exception e) {
            // An exception here skips the remaining steps; views already set keep their new
            // values.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until donePath is set; each call installs a new listener that shares that file.
     */
    private void refreshDoneImage() {
        if (!TextUtils.isEmpty(donePath)) {
            setRightTitle(resources.getString(R.string.send));
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.shareBySystem(mActivity, donePath, "image/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }

    /**
     * Open picks an image and reruns initWidget. Save needs a path: VIP users save directly.
     * Others see the VIP dialog only if the login check returns true; otherwise this method does
     * nothing more.
     */
    @OnClick({R.id.tvImageOpen, R.id.tvToolsSave,})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvImageOpen:
                pageJumpUtils.selectedSingleImage(mActivity, new OnTDataListener<String>() {
                    @Override
                    public void loadSuccess(String data) {
                        path = data;
                        initWidget(path);
                    }
                });
                break;

            case R.id.tvToolsSave:
                if (!TextUtils.isEmpty(path)) {
                    if (ApplicationLL.getUserSystemUtils().checkIsVip()) {
                        savePathToPhotos();
                    } else if (ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity)) { // 进行登录判断
                        showNeedVipDialog();
                    }
                } else
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.exif_select_image_empty_tip));
                break;
        }
    }

    /**
     * onStart shows a progress dialog, onDoInBackground produces the file and onResult closes the
     * dialog and reports the outcome.
     */
    private void savePathToPhotos() {
        class DoTask extends ThreadTask<Boolean> {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在删除照片定位和拍照设备信息...");
            }

            @Override
            public Boolean onDoInBackground() {
                // The image is decoded and saved to a new PNG, and cleanExif runs on that new
                // file, so the file at path is never modified.
                Bitmap bitmap = BitmapReadUtils.decode2KBitmapFromFile(path);
                donePath = BitmapReadUtils.savePNGToSD(bitmap, "");
                ExifCleaner.cleanExif(donePath);
                // The album copy's result is the task result shown in onResult.
                return ApplicationCache.saveToPhotoPath(mActivity, donePath);
            }

            @Override
            public void onResult(Boolean result) {
                super.onResult(result);
                LProgressLoadingDialog.closeDialog();
                // Called after donePath has been set, so the send button appears from now on.
                refreshDoneImage();
                AlertUtil.showDialogAlert(mActivity, result ? "保存相册成功!" : "保存失败！");
            }
        }
        new DoTask().execute();
    }

}
