/*
 * Base for image and video editing pages. It supplies a default video bitrate and a sticker list,
 * and shows a members-only prompt that leads to PTVActivity. It also turns the add-word page's
 * result into an onSelectedWord call.
 */
package company.szkj.smartbusiness.base;

import android.content.Intent;
import android.view.View;

import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.ui.home.highimagemaking.DiyLayerBean;
import company.szkj.smartbusiness.ui.mine.pay.PTVActivity;

/**
 * 图片/视频编辑页面的基类：贴图列表、视频码率、添加文字的回调和会员提示
 */
public abstract class EditWaterCommonActivity extends ABaseActivity {

    /**
     * 视频码率（kbit/s）
     */
    public int doVideoRate = 1024;

    /**
     * 贴图列表，第 0 个是“从相册选择”
     */
    public int[] expressions = {R.drawable.add_image_n,
            R.drawable.base_sticker_1, R.drawable.base_sticker_2, R.drawable.base_sticker_3, R.drawable.base_sticker_4,
            R.drawable.base_sticker_5, R.drawable.base_sticker_6, R.drawable.base_sticker_7, R.drawable.base_sticker_8};

    /**
     * 添加文字页面（701）返回的文字图层
     */
    public void onSelectedWord(DiyLayerBean bean) {
    }

    /**
     * 提示开通会员
     */
    public void showNeedVipDialog() {
        LDialog.openMessageDialog("开通会员", "取消", "提示", "该功能为会员专享，开通会员后即可使用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches close the dialog themselves; ok then opens PTVActivity, while
                // cancel only closes.
                switch (v.getId()) {
                    case R.id.okView:
                        LDialog.closeLDialog();
                        goActivity(PTVActivity.class);
                        break;
                    case R.id.cancleView:
                        LDialog.closeLDialog();
                        break;
                }
            }
        }, mActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base routing of picker and crop results still happens; 701
        // matches none of its codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 701 && resultCode == RESULT_OK && data != null) {
            // A missing extra passes null to onSelectedWord.
            onSelectedWord((DiyLayerBean) data.getSerializableExtra("add_word_tag"));
        }
    }
}
