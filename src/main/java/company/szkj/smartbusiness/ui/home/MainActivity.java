/*
 * Host screen with a bottom RadioGroup of three generated tabs that switch between the fragments
 * in fragmentsList. addViewIntoContent inflates activity_main, starts auto-login, builds fragments
 * and tabs, and checks for an app update once the service config loads. initWidget hashes the
 * app's signing certificate with MD5 and compares it with a fixed prefix and suffix; on a mismatch
 * it finishes every activity. Files picked from HomeFragemnt's tools return through
 * onFileSelected, which opens the editor matching the request code. The back key opens a
 * confirmation dialog instead of leaving.
 */
package company.szkj.smartbusiness.ui.home;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AppInstallationUtil;
import com.vellatec.platform.utils.AppManager;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;
import company.szkj.smartbusiness.base.ABaseFragment;
import company.szkj.smartbusiness.common.PageJumpUtils;
import company.szkj.smartbusiness.ui.fragment.FragmentMine;
import company.szkj.smartbusiness.ui.fragment.HomeFragemnt;
import company.szkj.smartbusiness.ui.home.codelib.TwoCodePraseActivity;
import company.szkj.smartbusiness.ui.home.cut.CutVideoActivity;
import company.szkj.smartbusiness.ui.home.cut.VideoCutTimeActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.HighEditImageActivity;
import company.szkj.smartbusiness.ui.home.highvideomaking.HighEditVideoActivity;
import company.szkj.smartbusiness.ui.home.highvideomaking.VideoRemoveAudioActivity;
import company.szkj.smartbusiness.ui.home.jointimage.MyJointImageFragemnt;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;
import company.szkj.smartbusiness.ui.home.preview.VideoPlayActivity;
import company.szkj.smartbusiness.ui.home.removewater.RemoveVideoWaterActivity;
import company.szkj.usersystem.AppUpdateDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/*
 * Describe：程序主页面
 */
public class MainActivity extends ABaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Its RadioButtons are created at runtime with ids 0 to 2, and each id is also the index into
     * fragmentsList.
     */
    @ViewInject(R.id.main_bottom_btn_layout)
    private RadioGroup main_bottom_btn_layout;
    @ViewInject(R.id.main_content_layout)
    private FrameLayout main_content_layout;      //fragment的显示位置

    /**
     * Holds the checked tab id, used directly as the fragmentsList index.
     */
    private int mParentCurrentPosition = 0;//当前显示页

    private HomeFragemnt homeFragemnt;
    private MyJointImageFragemnt myJointImageFragemnt;
    private FragmentMine fragmentMine;
    // 页面表
    private ArrayList<ABaseFragment> fragmentsList = new ArrayList<>();
    /**
     * Static reference to the activity, assigned in initWidget; HomeFragemnt only checks its host
     * with instanceof.
     */
    public static  MainActivity instance;

    @Override
    public void addViewIntoContent() {
        this.addView(R.layout.activity_main);
        initHeaderView();

        // onCheckedChanged fires while initWidget builds the tabs. It passes whatever login user
        // ApplicationLL holds at that moment to sysCheckVipIsLost.
        ApplicationLL.getUserSystemUtils().autoLogin(ApplicationLL.getContext(),spUtils);
        enableBack();
        initWidget();

        // The update check runs only from loadSuccess, after the service config request succeeds.
        userSystemUtils.getServiceConfig(ApplicationLL.getContext(), new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                // 检测应用版本更新
                AppUpdateDialog.checkThisAppVersion(mActivity);
            }
        });
    }

    /**
     * Fragments are built before tabs because creating tab 0 checks it, and that leads to
     * onCheckedChanged indexing fragmentsList.
     */
    protected void initWidget() {
        // 初始化框架
        initFragment();
        // 生成主页按钮底部图标
        createButtomTabItems();

        instance = this;

        // An empty digest, from a failed package lookup or a missing MD5 algorithm, skips the
        // comparison. Any other value must match both fixed ends.
        String str = getSMd5Str();
        if (!TextUtils.isEmpty(str)) {
            if (str.startsWith("5d1691") && str.endsWith("493b8a")) {
            } else {
                AppManager.getAppManager().finishAllActivity();
            }
        }
    }


    /**
     * Returns the lowercase hex MD5 of the first certificate reported under GET_SIGNATURES, or ""
     * when the package lookup fails.
     */
    public String getSMd5Str() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        Signature[] signatures = packageInfo.signatures;
        // Only signatures[0] is hashed; any further signatures are ignored.
        byte[] cert = signatures[0].toByteArray();
        String smd5 = encryptionMD5(cert);
        return smd5;
    }

    /**
     * 计算MD5
     *
     * @param byteStr 需要计算的内容
     * @return 返回 byteStr的md5值
     */
    public static String encryptionMD5(byte[] byteStr) {
        // Turns the 16-byte MD5 digest into 32 lowercase hex characters. The 0xFF mask makes a
        // byte like -1 read as 255, giving "ff", and a one-digit result gets a leading zero, so
        // byte 0x0A gives "0a". If MD5 is unavailable the buffer stays empty and "" is returned.
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    /**
     * Index order: HomeFragemnt is 0, MyJointImageFragemnt 1 and FragmentMine 2, matching the tab
     * ids set in createButtomTabItems.
     */
    private void initFragment() {
        homeFragemnt = new HomeFragemnt();
        myJointImageFragemnt = new MyJointImageFragemnt();
        fragmentMine = new FragmentMine();

        fragmentsList.add(homeFragemnt);
        fragmentsList.add(myJointImageFragemnt);
        fragmentsList.add(fragmentMine);
    }

    /**
     * Titles, icons and colors are index-aligned with fragmentsList. The loop runs over
     * mTxtTitles.length, and the other two arrays are length-guarded.
     */
    private final String[] mTxtTitles = {"首页", "时光相册", "个人中心"};
    // 底部图标
    private final int[] mTxtDrawable = {R.drawable.bottom_tab_sign_selector, R.drawable.bottom_tab_find_selector, R.drawable.bottom_tab_user_selector};
    /**
     * All three tabs use the same text color selector.
     */
    private final int[] mTxtColors = {R.drawable.bule_grey_txt_selector, R.drawable.bule_grey_txt_selector, R.drawable.bule_grey_txt_selector};

    //底部导航
    private void createButtomTabItems() {
        main_bottom_btn_layout.setOnCheckedChangeListener(this);
        main_bottom_btn_layout.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < mTxtTitles.length; i++) {
            // The button is inflated with a null parent, so its layout params are set explicitly.
            RadioButton ll_bottom_item = (RadioButton) inflater.inflate(R.layout.base_layout_buttom_radiobutton, null);

            // Width 0 with weight 1 splits the bar equally, so each of the three tabs gets a
            // third.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
            ll_bottom_item.setLayoutParams(params);

            // The id equals the loop index, and onCheckedChanged later reads it as checkedId.
            ll_bottom_item.setId(i);
            ll_bottom_item.setText(mTxtTitles[i]);

            if (mTxtDrawable != null && mTxtDrawable.length > i) {
                ll_bottom_item.setCompoundDrawablesWithIntrinsicBounds(0, mTxtDrawable[i], 0, 0);
            }
            if (mTxtColors != null && mTxtColors.length > i) {
                try {
                    // Parses the selector resource into a ColorStateList. Any exception is
                    // swallowed and leaves the button's default text color.
                    XmlResourceParser xn = getResources().getXml(mTxtColors[i]);
                    ColorStateList csl = ColorStateList.createFromXml(getResources(), xn);
                    if (csl != null) {
                        ll_bottom_item.setTextColor(csl);
                    }
                } catch (Exception e) {
                }
            }

            //默认选中第一个
            if (i == 0) {
                // Tab 0 is checked before it is added. Adding a checked RadioButton makes the
                // group report it, so onCheckedChanged runs for position 0 during setup.
                ll_bottom_item.performClick();
            }
            main_bottom_btn_layout.addView(ll_bottom_item);
        }
    }

    //设置首页底部导航
    private void setCurrentBottomTab(int index) {
        // Selects a tab by clicking the child at index. An index outside 0 to childCount-1 clicks
        // nothing.
        int childCount = this.main_bottom_btn_layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RadioButton radioButton = (RadioButton) this.main_bottom_btn_layout.getChildAt(i);
            if (i == index) {
                radioButton.performClick();
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 检测vip过期
        userSystemUtils.sysCheckVipIsLost(
                ApplicationLL.instance.getLoginUser(),
                spUtils);
        // Each tab change first runs the VIP check, then uses checkedId as the index. For example,
        // the third tab gives 2 and shows FragmentMine.
        mParentCurrentPosition = checkedId;
        FragmentTransaction currentTransaction = getSupportFragmentManager().beginTransaction();
        //说明该fragment没有添加
        if (!fragmentsList.get(mParentCurrentPosition).isAdded()) {
            currentTransaction.add(main_content_layout.getId(), fragmentsList.get(mParentCurrentPosition));
        }
        //把所有的设为隐藏
        for (int i = 0; i < fragmentsList.size(); i++) {
            if (i != mParentCurrentPosition) {
                currentTransaction.hide(fragmentsList.get(i));
            }
        }
        currentTransaction.show(fragmentsList.get(mParentCurrentPosition)).commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and opens the exit dialog; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * cancleView is the button that quits the app; okView only closes the dialog.
     */
    private void showExitDialog() {
        String sureStr = resources.getString(R.string.exit_ok);
        String cancleStr = resources.getString(R.string.exit_cancel);
        String titleStr = "温馨提示";
        String messageStr = resources.getString(R.string.exit_tip);
        LDialog.openMessageDialog(sureStr, cancleStr, titleStr, messageStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancleView:
                        LDialog.closeLDialog();
                        // 退出应用
                        if (ApplicationLL.instance != null) {
                            // The login user and configInfo are cleared before every activity is
                            // finished.
                            ApplicationLL.instance.setLoginUser(null);
                            ApplicationLL.instance.configInfo = null;
                        }
                        AppManager.getAppManager().finishAllActivity();
                        break;

                    case R.id.okView:
                        LDialog.closeLDialog();
                        if (false) {
                            AppInstallationUtil.pingjiaMyApp(mActivity);
                        }

                        break;
                }
            }
        }, mActivity);
    }

    @Override
    public void onFileSelected(int requestCode, String filePath) {
        if (requestCode == 10087) {
            //简单剪切
            Intent intent = new Intent(mActivity, CutVideoActivity.class);
            intent.putExtra("is_simple_cut", true);
            intent.putExtra("video_path", filePath);
            startActivity(intent);
        } else if (requestCode == 10887) {
            Intent intent = new Intent(mActivity, RemoveVideoWaterActivity.class);
            intent.putExtra("video_path", filePath);
            startActivity(intent);
        } else if (requestCode == 10088) {
            Intent intent = new Intent(mActivity, HighEditVideoActivity.class);
            intent.putExtra("video_path", filePath);
            startActivity(intent);
        } else if (requestCode == 10089) {
            Intent intent = new Intent(mActivity, VideoPlayActivity.class);
            intent.putExtra("video_path", filePath);
            intent.putExtra("only_look", true);
            startActivity(intent);
        } else if (requestCode == 10066) {
            // Cropping goes to PageJumpUtils.ZoomCrop rather than to a screen opened here.
            PageJumpUtils.ZoomCrop(mActivity, filePath);
        } else if (requestCode == 10067 || requestCode == 6709) {
            // Both codes open the finished-image view with only_look set to true.
            Intent intent = new Intent(mActivity, ImageFinishActivity.class);
            intent.putExtra("image_path", filePath);
            intent.putExtra("only_look", true);
            startActivity(intent);
        } else if (requestCode == 10070) {
            Intent intent = new Intent(mActivity, TwoCodePraseActivity.class);
            intent.putExtra("image_path", filePath);
            startActivity(intent);
        } else if (requestCode == 10068) {
            Intent intent = new Intent(mActivity, VideoCutTimeActivity.class);
            intent.putExtra("video_path", filePath);
            startActivity(intent);
        } else if (requestCode == 10090) {
            Intent intent = new Intent(mActivity, VideoRemoveAudioActivity.class);
            intent.putExtra("video_path", filePath);
            startActivity(intent);
        } else if (requestCode == 10808) {
            // only_look is false here, unlike the preview branches for 10089, 10067 and 6709.
            Intent intent = new Intent(mActivity, HighEditImageActivity.class);
            intent.putExtra("image_path", filePath);
            intent.putExtra("only_look", false);
            startActivity(intent);
        }
    }
}
