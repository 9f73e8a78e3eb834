/*
 * Collects up to ten images for batch watermarking in allImages and draws them as a row of cells
 * in llMakeImageList, ending with an add tile. The add tile opens the PictureSelector gallery;
 * each pick appends new unselected beans and rebuilds the row through addImageToContent, which
 * MultiImageAdapter also calls. The confirm button passes the whole list under "IMAGE_PATHS" to
 * MultiImageTemplateActivity and finishes this screen, or shows a tip when nothing is held.
 * Nothing in this file removes entries from allImages.
 */
package company.szkj.smartbusiness.ui.home.multiwater;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseFragment;
import company.szkj.smartbusiness.common.GlideEngine;
import company.szkj.smartbusiness.ui.home.jointimage.MaterialBean;

import java.util.ArrayList;
import java.util.List;

public class MultiWaterFragment extends ABaseFragment {

    @Override
    public int getContentView() {
        return R.layout.fragment_multi_water_maker;
    }

    @ViewInject(R.id.llMakeImageList)
    private LinearLayout llMakeImageList;

    /**
     * Source for every cell in the row; grows only through gallery picks.
     */
    private ArrayList<MaterialBean> allImages = new ArrayList<>();

    @Override
    public void initContentView(View view) {
        super.initContentView(view);
        initHeaderView(view);
        enableBack();
        setTitleBg(resources.getColor(R.color.theme_color));
        setTitle("图片批量加水印");
        // The list is empty at this point, so only the add tile is drawn.
        addImageToContent();
    }

    /**
     * Rebuilds the whole row from allImages each time; removing the old views first keeps repeated
     * calls from duplicating cells.
     */
    public void addImageToContent() {
        llMakeImageList.removeAllViews();
        // Each cell is a third of the screen width, for example 1080 / 3 = 360 px, with a 20 px
        // right margin; one params object is shared by every cell and the add tile.
        int perImgWidth = ScreenUtils.getScreenWidth(mActivity) / 3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(perImgWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.rightMargin = 20;
        for (int i = 0; i < allImages.size(); i++) {
            MaterialBean bean = allImages.get(i);
            View itemView = View.inflate(mActivity, R.layout.multi_water_makeing_image_item, null);
            llMakeImageList.addView(itemView, layoutParams);
            ImageView imageView = itemView.findViewById(R.id.iVImage);
            Glide.with(mActivity).load(bean.path).into(imageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // The add tile always comes last, after the image cells.
        View addView = View.inflate(mActivity, R.layout.layout_list_item_add, null);
        llMakeImageList.addView(addView, layoutParams);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is refused once 10 or more images are held; a pick adds up to the
                // room left under 10.
                if (allImages.size()>9) {
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.imageMultiNotSelectedMaxTip));
                    return;
                }
                PictureSelector.create(mActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .isWeChatStyle(true)
                        .isAndroidQTransform(true)// Android 10 及以上复制到应用目录，返回可读路径
                        .isCamera(false)
                        .maxSelectNum(10 - allImages.size())
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                List<MaterialBean> searchImageArrayList = new ArrayList<>();
                                // A null or empty result adds nothing, though the row is still
                                // rebuilt.
                                if (result != null && result.size() > 0) {
                                    for (int i = 0; i < result.size(); i++) {
                                        LocalMedia localMedia = result.get(i);
                                        String path;
                                        // A cropped file takes priority; otherwise above Android 9
                                        // (API 28) the copy made by isAndroidQTransform is used,
                                        // and on older versions the original path.
                                        if (localMedia.isCut()) {
                                            path = localMedia.getCutPath();
                                        } else {
                                            path = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? localMedia.getAndroidQToPath() : localMedia.getPath();
                                        }
                                        MaterialBean msImage = new MaterialBean();
                                        msImage.name = localMedia.getFileName();
                                        msImage.path = path;
                                        // New images start unselected.
                                        msImage.isSelected = false;
                                        searchImageArrayList.add(msImage);
                                    }
                                }
                                // Appends rather than replaces, so earlier picks are kept.
                                allImages.addAll(searchImageArrayList);
                                addImageToContent();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }


    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
    }


    @OnClick(R.id.tvSure)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSure:
                // An empty list shows the "nothing selected" tip instead of moving on.
                if (allImages.size() > 0) {
                    Intent intent = new Intent(mActivity, MultiImageTemplateActivity.class);
                    // The ArrayList goes as a Serializable extra, so MaterialBean must be
                    // serializable for this to work.
                    intent.putExtra("IMAGE_PATHS", allImages);
                    mActivity.startActivity(intent);
                    // Finishing here means going back from the next screen skips this one.
                    mActivity.finish();
                } else {
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.imageMultiNotSelectedTip));
                }
                break;
        }
    }


}
