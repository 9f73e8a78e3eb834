/*
 * Lets the user pick a split mode, choose and crop one image, then split it on a background task
 * and show the pieces in a nine-grid. The radio group sets imageMode, and the select button
 * launches a crop whose arguments depend on that mode. The host activity then calls
 * refreshCenterImage with the cropped path, which resets imageList and starts cutImageFromOne. The
 * task's result redraws the grid. imageList, imagePath and imageMode are shared between the UI
 * thread and the background cut.
 */
package company.szkj.smartbusiness.ui.home.nineimage;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseFragment;

import java.util.ArrayList;

public class WeixinNineImageFragemnt extends ABaseFragment {
    @ViewInject(R.id.etInputContent)
    private EditText etInputContent;
    @ViewInject(R.id.nineGrid)
    private NineGridView nineGrid;
    @ViewInject(R.id.rgSelectMode)
    private RadioGroup rgSelectMode;
    @ViewInject(R.id.tvImagePath)
    private TextView tvImagePath;
    @ViewInject(R.id.tvSendContent)
    private TextView tvSendContent;

    public String imagePath = "";
    /**
     * Starts at 4, the value rbMode4 sets, so selecting before touching the radio group uses the
     * crop call without ratio arguments.
     */
    public int imageMode = 4;
    /**
     * Paths of the split pieces. The background cut fills it, and refreshWeixinNineView and the
     * save check read it.
     */
    public ArrayList<String> imageList = new ArrayList<>();

    @Override
    public void initContentView(View contentView) {
        super.initContentView(contentView);
        initHeaderView(contentView);
        enableBack();
        setTitleBg(resources.getColor(R.color.theme_color));
        setTitle("微信九宫格");
        rgSelectMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed here leaves imageMode unchanged.
                switch (checkedId) {
                    case R.id.rbMode1:
                        imageMode = 1;
                        break;
                    case R.id.rbMode0:
                        imageMode = 0;
                        break;
                    case R.id.rbMode2:
                        imageMode = 2;
                        break;
                    case R.id.rbMode3:
                        imageMode = 3;
                        break;
                    case R.id.rbMode4:
                        imageMode = 4;
                        break;
                }
            }
        });
        //监听输入框事件
        etInputContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the input does not clear tvSendContent, so the last non-empty text
                // stays shown.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    tvSendContent.setText("" + s.toString());
                }
            }
        });
    }

    public void refreshCenterImage(String path) {
        this.imagePath = path;
        tvImagePath.setText("图片绝对地址:" + imagePath);
        // The list is cleared before cutting because the task appends with addAll. Without this,
        // pieces of the previous image would stay in the grid.
        imageList.clear();
        cutImageFromOne();
    }

    //刷新微信的图片显示
    private void refreshWeixinNineView() {
        // Each piece path serves as both thumbnail and big-image URL, so the preview opens the
        // same file.
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setThumbnailUrl(imageList.get(i));
            imageInfo.setBigImageUrl(imageList.get(i));
            imageInfos.add(imageInfo);
        }
        // Four or six pieces use grid mode; every other count uses fill mode.
        if (imageInfos.size() == 4 || imageInfos.size() == 6) {
            nineGrid.setMode(NineGridView.MODE_GRID);
        } else {
            nineGrid.setMode(NineGridView.MODE_FILL);
        }
        nineGrid.setAdapter(new NineGridViewClickAdapter(mActivity, imageInfos));
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
    }

    @OnClick({R.id.tvSelectImage, R.id.tvSaveToLocal, R.id.tvSendContent})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSelectImage:
                // Mode 0 passes 2 and 1, mode 1 passes 3 and 1, and mode 3 passes 3 and 2. Modes 2
                // and 4 use the call without ratio arguments. Request code 10071 must match the
                // check in WeixinNineImageActivity.onFileSelected.
                if (imageMode == 0) {
                    pageJumpUtils.selectedImageToCutWithRatio(mActivity, 10071, 2, 1);
                } else if (imageMode == 1) {
                    pageJumpUtils.selectedImageToCutWithRatio(mActivity, 10071, 3, 1);
                } else if (imageMode == 3) {
                    pageJumpUtils.selectedImageToCutWithRatio(mActivity, 10071, 3, 2);
                } else {
                    pageJumpUtils.selectedImageToCut(mActivity, 10071);
                }
                break;
            case R.id.tvSaveToLocal: {
                // The message depends only on at least one split piece existing in imageList.
                if (imageList.size() > 0) {
                    AlertUtil.showDialogAlert(mActivity, "已成功保存到时光相册，请到首页时光相册查看！");
                } else {
                    AlertUtil.showLong(mActivity, "请先选择图片完成拆分！");
                }
            }
            break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_create_weiixn_nine;
    }

    //把一张图按当前模式拆分成多张图
    private void cutImageFromOne() {
        // onStart shows the loading dialog, onDoInBackground appends the pieces, and onResult
        // closes the dialog and redraws the grid. imagePath and imageMode are read when the
        // background step runs.
        class CutImageTask extends ThreadTask<String> {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在拆分图片...");
            }

            @Override
            public String onDoInBackground() {
                imageList.addAll(BitmapReadUtils.cutImagesFromBitmap(imagePath, imageMode));
                // onResult ignores this value, because the pieces travel through imageList.
                return "";
            }

            @Override
            public void onResult(String result) {
                super.onResult(result);
                LProgressLoadingDialog.closeDialog();
                refreshWeixinNineView();
            }
        }
        new CutImageTask().execute();
    }
}
