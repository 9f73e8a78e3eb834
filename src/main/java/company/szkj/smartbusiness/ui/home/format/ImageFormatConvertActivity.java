/*
 * Screen that shows an image's format, pixel size and file size and saves a copy converted to the
 * format picked in a radio selector. The selector listener keeps formatType (the option index) and
 * formatEnd (its lowercased name) in step. The index is passed straight to ImageConverter as an
 * IMAGE_FORMAT_* code, so the option order must match those constants. Picking an image replaces
 * path and reruns initWidget. Saving is limited to VIP users and runs a ThreadTask that converts
 * the image, copies it to the photo album, and lets refreshDoneImage offer the file for sharing.
 */
package company.szkj.smartbusiness.ui.home.format;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.framework.callback.OnTDataListener;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.photopicker.ApplicationCache;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppUtils;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.EditWaterCommonActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ImageFormatConvertActivity extends EditWaterCommonActivity {

    @ViewInject(R.id.tvImageOpen) private TextView tvImageOpen;
    @ViewInject(R.id.ivImage) private ImageView ivImage;
    @ViewInject(R.id.tvImageFormat) private TextView tvImageFormat;
    @ViewInject(R.id.tvImageSize) private TextView tvImageSize;
    @ViewInject(R.id.tvImageMemory) private TextView tvImageMemory;

    /**
     * Current source image; it is only read, never written.
     */
    private String path;
    /**
     * Null until a save task runs, and then the converted file's path.
     */
    private String donePath;

    private boolean isLook;

    /**
     * Used as the output file extension; it must stay in step with formatType.
     */
    private String formatEnd = "png";
    /**
     * Zero is IMAGE_FORMAT_PNG, matching formatEnd's default.
     */
    private int formatType;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_image_format_convert);
        Intent intent = getIntent();
        path = intent.getStringExtra("image_path");
        isLook = intent.getBooleanExtra("only_look", false);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle(resources.getString(R.string.home_image_tools_format));
        MultiLineRadioSelector formatSelector = (MultiLineRadioSelector) findViewById(R.id.radioSelector);
        // JPG and JPEG both map to JPEG compression and differ only in the file extension they
        // produce.
        List<String> formatOptions = Arrays.asList("PNG", "JPG", "JPEG", "WEBP", "BMP");
        formatSelector.setOptions(formatOptions);
        formatSelector.setOnOptionSelectedListener((position, option) -> {
            // E.g. picking "WEBP" sets formatType 3 and formatEnd "webp".
            this.formatType = position;
            this.formatEnd = option.toLowerCase();
        });
        // This call does not notify the listener; formatType and formatEnd start at the PNG values.
        formatSelector.setSelectedOption(0); // 默认选中第一个
        initWidget(path);
    }

    protected void initWidget(String path) {
        // An empty path leaves whatever the views showed before.
        if (TextUtils.isEmpty(path)) return;
        try {
            tvImageFormat.setText(ApplicationCache.getFileExtension(path) + "");
            File file = new File(path);
            if (file.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; // 仅解码边界
                BitmapFactory.decodeFile(path, options);
                String sizeStr = options.outWidth + "x" + options.outHeight;
                tvImageSize.setText(sizeStr + "px");
                // The size comes back as a two-decimal double, e.g. 2048 bytes is shown as
                // "2.0KB".
                tvImageMemory.setText(ImageConverter.getFileOrFilesSize(path, ImageConverter.SIZETYPE_KB) + "KB");
            }
            Glide.with(this.mActivity).load(file).into(ivImage);
            if (isLook) {
                // 34 of the 100 possible values are multiples of 3, so in view-only mode the ad
                // shows about a third of the time.
                int randomInt = (int) (Math.random() * 100);
                if (randomInt % 3 == 0)
                    commonBusiness.showTxAd();
            } else {
                commonBusiness.showTxAd();
            }
            refreshDoneImage();
        } catch (Exception e) {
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
     * Open picks an image and reruns initWidget. Save needs a path and a VIP user; others see the
     * VIP dialog only when the login check returns true.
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
                    } else if (ApplicationLL.getUserSystemUtils().checkUserLoginStatus(this.mActivity)) { // 进行登录判断
                        showNeedVipDialog();
                    }
                } else
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.exif_select_image_empty_tip));
                break;
        }
    }

    /**
     * The format is read from the fields when the task runs, so the selection current at that
     * moment decides the output.
     */
    private void savePathToPhotos() {
        class DoTask extends ThreadTask<Boolean> {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在转换格式保存...");
            }
            @Override
            public Boolean onDoInBackground() {
                Bitmap bitmap = BitmapReadUtils.decode2KBitmapFromFile(path);
                // E.g. formatEnd "webp" passes the name "format.webp" to getImageFileName.
                donePath = ApplicationCache.getImageFileName("format." + formatEnd);
                // Conversion errors are swallowed inside convertToFormat, so the reported result
                // depends only on the album copy.
                ImageConverter.convertToFormat(bitmap, donePath, formatType);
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
