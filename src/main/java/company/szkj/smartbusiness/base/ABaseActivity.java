/*
 * Base for the app's activity pages. onCreate builds shared helpers, measures the content area and
 * registers the activity with AppManager. It then calls initApplicationData and
 * addViewIntoContent, in that order. addView sets the layout and runs annotation injection, and
 * initHeaderView must follow it before the title helpers take effect. onActivityResult turns crop,
 * video-trim and picker results into a single onFileSelected(requestCode, path) call, and
 * permission results are forwarded to ICheckPermission.
 */
package company.szkj.smartbusiness.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.framework.check.ICheckPermission;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.vellatec.platform.utils.AppManager;
import com.vellatec.platform.utils.SPUtils;
import com.vellatec.platform.view.ViewUtils;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.common.CommonBusiness;
import company.szkj.smartbusiness.common.PageJumpUtils;
import company.szkj.usersystem.UserSystemUtils;

import java.util.List;

/**
 * 所有页面的基类。创建时依次：准备公共对象和内容尺寸 → initApplicationData() → addViewIntoContent()。
 * 图片/视频选择和裁剪的结果统一转成 onFileSelected(requestCode, path)。
 */
public abstract class ABaseActivity extends AppCompatActivity {

    /**
     * 由 PictureSelector 返回结果的请求码
     */
    private static final int[] PICTURE_CODES = {10066, 10068, 10069, 10070, 10071, 10087, 10088, 10090, 10808, 10887};

    public Activity mActivity;
    public Resources resources;
    public SPUtils spUtils;
    public PageJumpUtils pageJumpUtils;
    public CommonBusiness commonBusiness;
    public UserSystemUtils userSystemUtils;
    /**
     * 内容区宽高（px），来自屏幕尺寸
     */
    public int contentWidth;
    public int contentHeight;

    // 标题栏
    public View rlHeader;
    public View ivHeaderBack;
    public TextView tvHeaderTitle;
    public TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        resources = getResources();
        spUtils = new SPUtils(this, "sp_wssygj");
        pageJumpUtils = new PageJumpUtils(this);
        commonBusiness = new CommonBusiness();
        userSystemUtils = ApplicationLL.getUserSystemUtils();

        DisplayMetrics dm = resources.getDisplayMetrics();
        contentWidth = dm.widthPixels;
        // Height excludes the status bar, so a 1080×2340 screen with a 72 px bar gives 1080×2268;
        // no navigation bar space is subtracted.
        contentHeight = dm.heightPixels - getStatusBarHeight();

        // The activity is registered before the subclass hooks run and removed in onDestroy before
        // super, so AppManager tracks it for its whole lifetime.
        AppManager.getAppManager().addActivity(this);

        // Both hooks run after every public field above is set, so subclasses may use those
        // fields.
        initApplicationData();
        addViewIntoContent();
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    private int getStatusBarHeight() {
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return resources.getDimensionPixelSize(resId);
        }
        // Falls back to 24 dp when the system dimension is missing, so density 3 gives 72 px.
        return (int) (24 * resources.getDisplayMetrics().density);
    }

    /**
     * 读取 Intent 等数据，在 addViewIntoContent() 之前调用
     */
    public void initApplicationData() {
    }

    /**
     * 加载页面内容
     */
    public abstract void addViewIntoContent();

    /**
     * 选择文件（图片、视频、裁剪结果）的回调
     */
    public void onFileSelected(int requestCode, String filePath) {
    }

    /**
     * 设置布局并注入 @ViewInject / @OnClick
     */
    public void addView(int layoutId) {
        setContentView(layoutId);
        // Injecting against the decor view resolves annotated ids anywhere in the window,
        // including outside the content layout.
        ViewUtils.inject(this, getWindow().getDecorView());
    }

    public void initHeaderView() {
        // Call after the layout is set; ids absent from it leave these fields null, and the title
        // helpers then silently do nothing.
        rlHeader = findViewById(R.id.rlHeader);
        ivHeaderBack = findViewById(R.id.ivHeaderBack);
        tvHeaderTitle = findViewById(R.id.tvHeaderTitle);
        tvRight = findViewById(R.id.tvRight);
    }

    /**
     * 返回按钮关闭页面
     */
    public void enableBack() {
        if (ivHeaderBack != null) {
            ivHeaderBack.setVisibility(View.VISIBLE);
            ivHeaderBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setTitle(String title) {
        if (tvHeaderTitle != null) {
            tvHeaderTitle.setText(title);
        }
    }

    /**
     * @param color 颜色值（不是资源 id）
     */
    public void setTitleBg(int color) {
        if (rlHeader != null) {
            rlHeader.setBackgroundColor(color);
        }
    }

    public void setRightTitle(String text) {
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(text);
        }
    }

    public void goActivity(Class<?> cls) {
        startActivity(new Intent(mActivity, cls));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped, so onFileSelected only ever receives RESULT_OK
        // outcomes.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Checks run in order: 10087 is also in PICTURE_CODES, so a video-trim result without
        // video_path falls through to the picker branch and is read as picker output.
        if (requestCode == 10099 || requestCode == 6709) {
            // 裁剪页面不带数据返回，路径存在 "crop_path"
            onFileSelected(requestCode, spUtils.getString("crop_path"));
        } else if (requestCode == 10087 && data != null && data.getStringExtra("video_path") != null) {
            // 视频裁剪页面返回裁剪后的视频
            onFileSelected(requestCode, data.getStringExtra("video_path"));
        } else if (isPictureCode(requestCode) && data != null) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is reported, even when several were picked.
            if (list != null && list.size() > 0) {
                onFileSelected(requestCode, getMediaPath(list.get(0)));
            }
        }
    }

    private static boolean isPictureCode(int requestCode) {
        for (int code : PICTURE_CODES) {
            if (code == requestCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * 裁剪过的用裁剪路径，Android 10 及以上优先用复制后的路径
     */
    protected static String getMediaPath(LocalMedia media) {
        // A cropped item reports its crop path even on Android 10 or later.
        if (media.isCut()) {
            return media.getCutPath();
        }
        // SDK above P means API 29 or later; the copied path is used only when present, and the
        // original path otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && media.getAndroidQToPath() != null) {
            return media.getAndroidQToPath();
        }
        return media.getPath();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super so the shared permission checker can resolve its pending request.
        ICheckPermission.Ins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
