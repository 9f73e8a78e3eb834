/*
 * Lets the user pick up to nine images, stitches them into one tall PNG and opens it in
 * ImageFinishActivity. onActivityResult replaces imagePaths with the picker's result and refreshes
 * the count label. The join button needs at least two paths and runs JointTask on a snapshot of
 * them. JointTask shows a loading dialog, builds the image with jointBitmaps and saves it in
 * onDoInBackground, then closes the dialog and either reports failure or opens the preview and
 * finishes this page.
 */
package company.szkj.smartbusiness.ui.home.jointimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片拼接: 选择多张图片, 按第一张的宽度从上到下拼成一张长图
 */
public class JointImageActivity extends ABaseActivity {

    /**
     * 多图选择的请求码, 基类不转发它, 在本页的 onActivityResult 里读取全部所选图片
     */
    public static final int REQUEST_CODE_JOINT_IMAGES = 10072;
    private static final int MAX_IMAGE_COUNT = 9;

    @ViewInject(R.id.tvImageCount)
    private TextView tvImageCount;

    /**
     * Holds the paths from the latest selection only; each new selection replaces the list instead
     * of adding to it.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    public void addViewIntoContent() {
        addView(R.layout.tool_activity_joint_image);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("图片拼接");
        refreshImageCount();
    }

    private void refreshImageCount() {
        tvImageCount.setText("已选择" + imagePaths.size() + "张图片");
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_JOINT_IMAGES && resultCode == RESULT_OK) {
            // Cleared first so that picking again replaces the previous images rather than
            // appending to them.
            imagePaths.clear();
            for (LocalMedia localMedia : PictureSelector.obtainMultipleResult(data)) {
                imagePaths.add(getMediaPath(localMedia));
            }
            refreshImageCount();
        }
    }

    @OnClick({R.id.tvSelectImage, R.id.tvJointImage})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSelectImage:
                pageJumpUtils.selectedImages(mActivity, MAX_IMAGE_COUNT, REQUEST_CODE_JOINT_IMAGES);
                break;
            case R.id.tvJointImage:
                if (imagePaths.size() < 2) {
                    AlertUtil.showShort(mActivity, "请至少选择两张图片进行拼接！");
                } else {
                    // The task gets a copy, so a new selection arriving while the join runs cannot
                    // change the list the task is reading.
                    jointImages(new ArrayList<>(imagePaths));
                }
                break;
        }
    }

    private void jointImages(final List<String> paths) {
        class JointTask extends ThreadTask<String> {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在拼接图片...");
            }

            @Override
            public String onDoInBackground() {
                // Null means the first image could not be decoded; it is passed on to onResult as
                // the failure signal.
                Bitmap bitmap = jointBitmaps(paths);
                if (bitmap == null) {
                    return null;
                }
                String path = BitmapReadUtils.savePNGToSD(bitmap, "joint");
                // Only the saved file path is needed after this, so the large bitmap is recycled
                // at once.
                bitmap.recycle();
                return path;
            }

            @Override
            public void onResult(String jointPath) {
                super.onResult(jointPath);
                LProgressLoadingDialog.closeDialog();
                if (jointPath == null) {
                    AlertUtil.showShort(mActivity, "拼接失败，请换几张图片再试！");
                    return;
                }
                Intent intent = new Intent(mActivity, ImageFinishActivity.class);
                intent.putExtra("image_path", jointPath);
                startActivity(intent);
                // Finishing here means going back from the preview skips this page.
                finish();
            }
        }
        new JointTask().execute();
    }

    /**
     * 以第一张图的宽度为准, 其余图片等比缩放到该宽度, 从上到下依次拼接; 读不出的图片跳过, 第一张读不出时返回 null
     */
    private static Bitmap jointBitmaps(List<String> paths) {
        Bitmap first = BitmapReadUtils.decode2KBitmapFromFile(paths.get(0));
        if (first == null) {
            return null;
        }
        int width = first.getWidth();
        // 先按原图宽高比算出每张图拼接后的高度
        int[] heights = new int[paths.size()];
        int totalHeight = 0;
        for (int i = 0; i < paths.size(); i++) {
            if (i == 0) {
                heights[i] = first.getHeight();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(paths.get(i), options);
                // Only the bounds are read, so no pixels are loaded here. An unreadable file keeps
                // height 0, adds nothing to totalHeight and is skipped by the drawing loop.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    // Scales the image to the first image's width and keeps its aspect ratio. With
                    // width 1080, a 540x960 image gets round(960 * 1080 / 540) = 1920.
                    heights[i] = Math.round(options.outHeight * (float) width / options.outWidth);
                }
            }
            totalHeight += heights[i];
        }
        Bitmap result = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The white fill shows through where an image passed the bounds check but then failed to
        // decode, because its slot height is still reserved.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int top = 0;
        for (int i = 0; i < paths.size(); i++) {
            if (heights[i] <= 0) {
                continue;
            }
            // Index 0 reuses the first bitmap that is already decoded instead of decoding it
            // again.
            Bitmap bitmap = i == 0 ? first : BitmapReadUtils.decode2KBitmapFromFile(paths.get(i));
            if (bitmap != null) {
                // The destination rectangle stretches each bitmap to width x heights[i]. A bitmap
                // decoded at a size other than its file bounds still fills its slot exactly.
                canvas.drawBitmap(bitmap, null, new Rect(0, top, width, top + heights[i]), paint);
                bitmap.recycle();
            }
            // top moves on even when decoding failed, so every later image stays at the offset
            // that totalHeight allowed for it.
            top += heights[i];
        }
        return result;
    }
}
