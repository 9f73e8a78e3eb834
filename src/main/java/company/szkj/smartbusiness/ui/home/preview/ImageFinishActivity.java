/*
 * Previews a finished image file passed as the "image_path" extra. It offers save, delete and
 * open-path actions, plus a system share on API 28 and below. initWidget asks the media scanner to
 * index the file, loads it with Glide and may show an ad. Save and delete each run in a ThreadTask
 * that shows a loading dialog, does the file work off the UI thread and reports the outcome in a
 * dialog. A successful delete closes the screen once the user taps OK. Every action uses the same
 * path field.
 */
package company.szkj.smartbusiness.ui.home.preview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.photopicker.ApplicationCache;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppUtils;
import com.vellatec.platform.utils.FileUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;
import company.szkj.smartbusiness.common.PageJumpUtils;

import java.io.File;

/**
 * Description:图片预览和操作
 */
public class ImageFinishActivity extends ABaseActivity {

    @ViewInject(R.id.ivImage)
    private ImageView ivImage;
    /**
     * Read once from the intent in addViewIntoContent, then used by every action.
     */
    private String path;
    @ViewInject(R.id.tvImagePathOpen)
    private TextView tvImagePathOpen;
    /**
     * Taken from "only_look" with a default of false. True makes the ad appear only sometimes, and
     * false shows it on every open.
     */
    private boolean isLook;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_image_finish);
        Intent intent = getIntent();
        path = intent.getStringExtra("image_path");
        isLook = intent.getBooleanExtra("only_look", false);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle(resources.getString(R.string.image_look));
        // The share button is created only up to API 28, and later versions get no right-title
        // action. Share exceptions are caught and only printed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            setRightTitle(resources.getString(R.string.send));
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.shareBySystem(mActivity, path, "image/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        initWidget(path);
    }

    /**
     * 初始化
     */
    protected void initWidget(String path) {
        // An exception at any step is printed and skips the steps after it, such as the image load
        // or the ad.
        try {
            //通知相册更新
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            File file = new File(path);
            Glide.with(mActivity).load(file).into(ivImage);
            if (isLook) {
                // Math.random() * 100 truncates to 0..99. The 34 multiples of 3 in that range (0,
                // 3, …, 99) give a 34-in-100 chance of the ad.
                int randomInt = (int) (Math.random() * 100);
                if (randomInt % 3 == 0) {
                    commonBusiness.showTxAd();
                }
            } else {
                commonBusiness.showTxAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No picker is launched from this screen, so results are ignored.
     */
    @Override
    public void onFileSelected(int requestCode, String path) {

    }


    @OnClick({R.id.tvToolsDelete, R.id.tvImagePathOpen, R.id.tvToolsSave})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvToolsSave: {
                saveImageToPhotos();
            }
            break;
            case R.id.tvToolsDelete: {
                // The prompt is the sure_delete_tip resource formatted with the file name taken
                // from path.
                final String waitTipText = resources.getString(R.string.sure_delete_tip, "" + ApplicationCache.getFileNameFromPath(path));
                LDialog.openMessageDialog(resources.getString(R.string.sure_delete), resources.getString(R.string.cancel), "温馨提示",
                        waitTipText, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.cancleView: {
                                        LDialog.closeLDialog();
                                    }
                                    break;
                                    // Only the confirm button deletes, and cancel just closes the
                                    // dialog.
                                    case R.id.okView:
                                        LDialog.closeLDialog();
                                        deleteFileByPath(path);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, mActivity);
            }
            break;
            case R.id.tvImagePathOpen: {
                PageJumpUtils.openFileExitBrowser(mActivity, path);
            }
            break;
        }
    }

    private void deleteFileByPath(final String path) {
        class DoTask extends ThreadTask<Boolean> {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在删除中...");
            }

            @Override
            public Boolean onDoInBackground() {
                // Runs off the UI thread. The Boolean from FileUtils.deleteFile chooses the
                // message below.
                return FileUtils.deleteFile(path);
            }

            @Override
            public void onResult(final Boolean result) {
                super.onResult(result);
                LProgressLoadingDialog.closeDialog();
                final String waitTipText = result ? "删除成功!" : "删除失败,请稍后再试！";
                LDialog.openMessageDialog(false, null, null,
                        waitTipText, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.okView:
                                        LDialog.closeLDialog();
                                        // The screen finishes only after a successful delete and
                                        // an OK tap. After a failure it stays open.
                                        if (result) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, mActivity);
            }
        }
        new DoTask().execute();
    }

    private void saveImageToPhotos() {
        class DoTask extends ThreadTask<Boolean> {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在保存...");
            }

            @Override
            public Boolean onDoInBackground() {
                // The returned Boolean picks the success or failure dialog text in onResult.
                return ApplicationCache.saveToPhotoPath(mActivity, path);
            }

            @Override
            public void onResult(Boolean result) {
                super.onResult(result);
                LProgressLoadingDialog.closeDialog();
                AlertUtil.showDialogAlert(mActivity, result ? "保存相册成功!" : "保存失败！");
            }
        }
        new DoTask().execute();
    }
}
