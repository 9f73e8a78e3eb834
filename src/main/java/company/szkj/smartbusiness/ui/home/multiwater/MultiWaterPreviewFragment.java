/*
 * Shows the images passed in through setArrayList as a column of square cells; tapping one opens
 * ImageFinishActivity for its path. The save-all button writes every image to the photo album
 * through ApplicationCache.saveToPhotoPath, one at a time, showing a progress dialog per image and
 * one summary alert at the end. setArrayList has to be called before the view is built, because
 * initContentView reads the list; a null list shows nothing and makes the save button show a tip.
 */
package company.szkj.smartbusiness.ui.home.multiwater;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.photopicker.ApplicationCache;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseFragment;
import company.szkj.smartbusiness.ui.home.jointimage.MaterialBean;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;

import java.util.ArrayList;

public class MultiWaterPreviewFragment extends ABaseFragment {

    @Override
    public int getContentView() {
        return R.layout.fragment_multi_water_maker_preview;
    }

    @ViewInject(R.id.llMakeImageListResult)
    private LinearLayout llMakeImageListResult;


    /**
     * Shared by the display and the save chain; indexes in saveImagesToPhoto refer to this list.
     */
    ArrayList<MaterialBean> arrayList;

    public void setArrayList(ArrayList<MaterialBean> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public void initContentView(View view) {
        super.initContentView(view);
        initHeaderView(view);
        enableBack();
        setTitleBg(resources.getColor(R.color.theme_color));
        setTitle("图片批量加水印效果预览");
        showAllResultToContent(arrayList);
    }

    public void showAllResultToContent(ArrayList<MaterialBean> allImages) {
        // The null check is on the field while the loop uses the parameter; the only caller here
        // passes the field.
        if (arrayList == null) {
            return;
        }
        llMakeImageListResult.removeAllViews();
        // Cells are square at two thirds of the screen width, for example 1080 * 2 / 3 = 720 px,
        // with 20 px below each.
        int perImgWidth = ScreenUtils.getScreenWidth(mActivity) * 2 / 3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(perImgWidth, perImgWidth);
        layoutParams.bottomMargin = 20;
        for (int i = 0; i < allImages.size(); i++) {
            MaterialBean bean = allImages.get(i);
            View itemView = View.inflate(mActivity, R.layout.multi_water_makeing_image_item, null);
            llMakeImageListResult.addView(itemView, layoutParams);
            ImageView imageView = itemView.findViewById(R.id.iVImage);
            Glide.with(mActivity).load(bean.path).into(imageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ImageFinishActivity.class);
                    // The bean is captured per cell, so each tap opens its own image.
                    intent.putExtra("image_path", bean.path);
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
    }


    @OnClick(R.id.tvToolsSaveAll)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvToolsSaveAll:
                if (arrayList != null && arrayList.size() > 0) {
                    // The chain starts at index 0 and walks the list by itself.
                    saveImagesToPhoto(0);
                } else {
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.imageMultiNotSelectedSaveTip));
                }
                break;
        }


    }

    /**
     * Collects failures across one save run; it is reset when the run ends, so the next run starts
     * clean.
     */
    private boolean isSaveFailed;

    /**
     * Each task saves one image and its result starts the next index, so saves never overlap. An
     * index past the end closes the dialog and reports the result. A failed save still moves on,
     * and the result then says that saving failed.
     */
    private void saveImagesToPhoto(final int index) {
        // Because the caller never starts with an empty list, reaching this point means at least
        // one save was tried.
        if (index >= arrayList.size()) {
            LProgressLoadingDialog.closeDialog();
            AlertUtil.showDialogAlert(mActivity, isSaveFailed ? "保存失败！" : "保存相册成功!");
            isSaveFailed = false;
            return;
        }
        class DoTask extends ThreadTask<Boolean> {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog shows a 1-based number, so index 0 reads as image 1.
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在保存第(" + (index + 1) + ")张图片...");
            }

            @Override
            public Boolean onDoInBackground() {
                MaterialBean materialBean = arrayList.get(index);
                String path = materialBean.path;
                boolean isSaveSuccess = ApplicationCache.saveToPhotoPath(mActivity, path);
                return isSaveSuccess;
            }

            @Override
            public void onResult(Boolean isSaveSuccess) {
                super.onResult(isSaveSuccess);
                // Once any save fails the flag stays true; for results true, false, true the final
                // alert reports failure.
                isSaveFailed = isSaveFailed || !isSaveSuccess;
                // The next save starts only from this result, so two saves never run at once.
                saveImagesToPhoto(index + 1);
            }
        }
        DoTask doTask = new DoTask();
        doTask.execute();
    }

}
