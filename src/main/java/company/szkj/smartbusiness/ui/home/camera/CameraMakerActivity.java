/*
 * Shows the photo named by the intent's image_path extra, lets the user pick a watermark template
 * from a tool panel, and places the chosen watermark as an editable layer over the photo. Opening
 * the panel loads PopMakerFragment, whose template pages call onClickAddWater with the path of a
 * PNG rendered from the tapped template. For VIP users, the take button freezes all layers and
 * runs mergeImage through a ThreadTask. That merge draws the layer container, scales it to the
 * photo's size, combines both into a PNG and hands its path to ImageFinishActivity. Other users
 * who pass the login check see the VIP prompt instead.
 */
package company.szkj.smartbusiness.ui.home.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppUtils;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.ImageUtils;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.EditWaterCommonActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.DiyLayerBean;
import company.szkj.smartbusiness.ui.home.highimagemaking.ImageEditView;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;
import company.szkj.smartbusiness.ui.home.sealmaker.SealView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraMakerActivity extends EditWaterCommonActivity {

    /**
     * Width in pixels for drawing the seal; it stays 300 until addViewIntoContent replaces it with
     * the content width minus 150dp.
     */
    private int factUseWidth = 300;
    /**
     * Background photo path from the launching intent; the take button passes it to the merge as
     * the background.
     */
    private String path;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_camera_maker);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("相机水印");
        path = getIntent().getStringExtra("image_path");
        Glide.with(mActivity).load(path).into(previewView);
        // Example: a 1080px content width with 150dp at density 3 (450px) gives a 630px seal
        // width.
        factUseWidth = contentWidth - SizeUtils.dp2px(mActivity, 150.0F);
        ivSeal.setImageBitmap(SealView.DrawDeal(10, "拍照水印打卡", factUseWidth));
    }

    /**
     * Tool panel that holds the template tabs; its visibility decides whether the watermark button
     * builds a fresh PopMakerFragment.
     */
    @ViewInject(R.id.llRootWaterTools)
    private View llRootWaterTools;
    @ViewInject(R.id.rlAllContent)
    private View rlAllContent;
    @ViewInject(R.id.previewView)
    private ImageView previewView;
    /**
     * Holds the ImageEditView watermark layers, and it is also the view that mergeImage draws, so
     * whatever sits inside it ends up in the saved picture.
     */
    @ViewInject(R.id.flCameraDiyEditContent)
    private FrameLayout flCameraDiyEditContent;
    @ViewInject(R.id.ivSeal)
    private ImageView ivSeal;

    /**
     * Uses INVISIBLE rather than GONE, so the panel keeps its layout space; calling it while the
     * panel is already hidden changes nothing.
     */
    private void hideCameraWater() {
        if (llRootWaterTools.getVisibility() == View.VISIBLE) {
            llRootWaterTools.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps in one new watermark layer built from the PNG at path: it hides the panel, clears the
     * container, decodes the bitmap and gives it to an ImageEditView together with limits and a
     * center point held in a DiyLayerBean.
     */
    public void onClickAddWater(String path) {
        hideCameraWater();
        // Clearing first keeps at most one watermark layer, so picking another template replaces
        // the current one instead of stacking on it.
        flCameraDiyEditContent.removeAllViews();
        final Bitmap bitmap = BitmapReadUtils.decode2KBitmapFromFile(path);
        ImageEditView layerView = (ImageEditView) View.inflate(mActivity, R.layout.layout_common_edit_view, null);
        final DiyLayerBean layerBean = new DiyLayerBean();
        // The layer's limits are copied from the left/top/right/bottom fields of this activity.
        layerBean.leftLimit = left;
        layerBean.topLimit = top;
        layerBean.rightLimit = right;
        layerBean.bottomLimit = bottom;
        // The container size is read at tap time, so the container must already be laid out for
        // the placement below to be meaningful.
        int containerHeight = flCameraDiyEditContent.getHeight();
        int containerWidth = flCameraDiyEditContent.getWidth();
        LogUtil.e("FaceWaterCamera", "flCameraDiyEditContent [" + containerHeight + "--" + containerWidth + "] addWordTouchToContent   LEFT" + left + "  TOP" + top + "  RIGHT" + right + "  BOTTOM" + bottom);
        int mBitmapWidth = bitmap.getWidth();
        int mBitmapHeight = bitmap.getHeight();
        // Scale stays 1, so the layer starts at the decoded bitmap's own pixel size.
        layerBean.scale = 1f;
        int scaleW = (int) (mBitmapWidth * 1f);
        int scaleH = (int) (mBitmapHeight * 1f);
        // Example: a 1080x1500 container and a 600x200 watermark give a center of (780, 1400);
        // taken as a center, this puts the layer's right and bottom edges on the container's
        // edges.
        layerBean.centerPointX = containerWidth - scaleW / 2;
        layerBean.centerPointY = containerHeight - scaleH / 2;
        layerBean.isUpdate = true;
        layerView.setInitParam(true, null, resources.getDrawable(R.drawable.edit_cancel), bitmap, layerBean);
        flCameraDiyEditContent.addView(layerView);

        flCameraDiyEditContent.postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 1000);
    }

    /**
     * Each child is cast to ImageEditView, so the container must hold only such layers before the
     * take button runs.
     */
    private void setAllLayerNotEdit() {
        if (flCameraDiyEditContent.getChildCount() > 0) {
            for (int i = 0; i < flCameraDiyEditContent.getChildCount(); i++) {
                ImageEditView layer = (ImageEditView) flCameraDiyEditContent.getChildAt(i);
                layer.setEditable(false);
            }
        }
    }

    @OnClick({R.id.ivRootWaterToolsClose, R.id.llCameraTake, R.id.llCameraMaker, R.id.llCameraWater, R.id.llCameraSave})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRootWaterToolsClose:
                hideCameraWater();
                break;
            case R.id.llCameraWater:
                // The fragment is replaced only when the panel was hidden, so reopening the panel
                // builds fresh template tabs, while tapping with the panel already open leaves it
                // alone.
                if (llRootWaterTools.getVisibility() != View.VISIBLE) {
                    llRootWaterTools.setVisibility(View.VISIBLE);
                    PopMakerFragment fragment = new PopMakerFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
                break;
            case R.id.llCameraTake:
                // Non-VIP users must first pass checkUserLoginStatus; when it returns false, the
                // handler returns before the VIP dialog is shown.
                if (ApplicationLL.getUserSystemUtils().checkIsVip()) {
                    setAllLayerNotEdit();
                    saveTakeWater(path);
                } else {
                    if (!ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity)) {
                        return;
                    }
                    showNeedVipDialog();
                }
                break;
        }
    }

    /**
     * Writes the bitmap under a new random name, as PNG when transparentBg is set so alpha
     * survives and as JPEG otherwise, both at quality 100. It then inserts the image into the
     * media store, broadcasts a scan, shows a toast and opens the system share sheet. The file is
     * written only when that name does not exist yet. A share failure is only logged, but any
     * earlier exception shows the failure toast.
     */
    protected void saveSealToPhoto(Bitmap bitmap, boolean transparentBg) {
        String path = ApplicationLL.getRandomImageFileName(transparentBg ? "sealImage.png" : "sealImage.jpg");
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(path)) {
                    bitmap.compress(transparentBg ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
            }
            MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, path, null);
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            AlertUtil.showShort(mActivity, "保存到手机成功！");
            try {
                AppUtils.shareBySystem(mActivity, path, "image/*");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertUtil.showShort(mActivity, "保存到手机失败！");
        }
    }

    /**
     * Limits copied into each new layer's DiyLayerBean by onClickAddWater.
     */
    private int left, top, right, bottom;

    @Override
    public void onFileSelected(int requestCode, String type) {
    }

    //合并图片
    private void saveTakeWater(final String path) {
        // onStart shows a progress dialog, onDoInBackground runs mergeImage, and onResult closes
        // the dialog and then either opens ImageFinishActivity with the new path or shows an
        // alert.
        ThreadTask<String> task = new ThreadTask<String>() {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在努力合成图片...");
            }

            @Override
            public String onDoInBackground() {
                return mergeImage(path, flCameraDiyEditContent);
            }

            @Override
            public void onResult(String s) {
                super.onResult(s);
                LProgressLoadingDialog.closeDialog();
                // mergeImage returns an empty string when writing the PNG fails, so that case
                // lands in the alert branch.
                if (!TextUtils.isEmpty(s)) {
                    Intent intent = new Intent(mActivity, ImageFinishActivity.class);
                    intent.putExtra("image_path", s);
                    startActivity(intent);
                } else {
                    AlertUtil.showDialogAlert(mActivity, "合成失败!");
                }
            }
        };
        task.execute();
    }

    //水印和背景图片合并
    private String mergeImage(String bgPath, View mImageRoot) {
        // Draws the layer container into an ARGB bitmap and scales that drawing to the photo's
        // pixel size. It then merges the two into a PNG at a fresh random path and returns that
        // path, or an empty string if writing throws.
        String path = ApplicationLL.getRandomImageFileName("takeMergeImage.png");
        File file = new File(path);
        // The overlay takes the container's current width and height, so the container must have a
        // nonzero laid-out size.
        Bitmap bmpWaster = Bitmap.createBitmap(mImageRoot.getWidth(),
                mImageRoot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWaster);
        mImageRoot.draw(canvas);
        Bitmap bitmap = BitmapReadUtils.decode2KBitmapFromFile(bgPath);
        // Falls back to a plain file read when the 2K-limited decode returns null.
        if (bitmap == null) {
            bitmap = BitmapReadUtils.readFileToBitmap(bgPath);
        }
        final int oldW = bitmap.getWidth();
        final int oldH = bitmap.getHeight();
        final double oldS = (double) oldW / (double) oldH;
        final double newS = (double) bmpWaster.getWidth() / (double) bmpWaster.getHeight();
        LogUtil.e("mergeImage", "oldS=" + oldS + "  newS=" + newS + "----------->" +
                "scaleW" + oldW + "-->scaleH" + oldH);
        Matrix matrixB = new Matrix();
        // A landscape photo (width greater than height) is rotated 90 degrees, so its scale
        // factors swap width and height. Example: a 4000x3000 photo and a 1000x1500 overlay give
        // factors 3 and about 2.67, which yields a 3000x4000 overlay that matches the rotated
        // photo.
        if (oldS > 1.0) {
            bitmap = ImageUtils.rotateBitmap(90, bitmap);
            matrixB.postScale(oldH * 1.0f / bmpWaster.getWidth(), oldW * 1.0f / bmpWaster.getHeight());
        } else {
            matrixB.postScale(oldW * 1.0f / bmpWaster.getWidth(), oldH * 1.0f / bmpWaster.getHeight());
        }
        // Scaling with filtering on resamples the overlay smoothly to the photo's size.
        Bitmap newBmpWaster = Bitmap.createBitmap(bmpWaster, 0, 0, bmpWaster.getWidth(), bmpWaster.getHeight(), matrixB, true);
        Bitmap newBitmap = BitmapReadUtils.mergeBitmap(bitmap, newBmpWaster);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return path;
    }
}
