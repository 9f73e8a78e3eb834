/*
 * Settings screen with links to the user agreement and privacy policy and a logout entry. The
 * logout entry's visibility is decided once, when the content is built, so logging in or out while
 * this screen stays open does not change it. Logout hands over to userSystemUtils.needLoginAgain
 * and then closes this screen.
 */
package company.szkj.usersystem;

import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

/**
 * 设置：用户协议、隐私政策、退出登录
 */
public class USSettingActivity extends ABaseActivity {

    @ViewInject(R.id.tvLogout)
    private TextView tvLogout;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_setting);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("设置");
        // 登录后才显示退出登录
        tvLogout.setVisibility(ApplicationLL.instance.getLoginUser() != null ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.tvUserAgreement, R.id.tvPrivacyPolicy, R.id.tvLogout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUserAgreement:
                pageJumpUtils.jumpToH5Web(UserSystemUtils.APP_USER_URL, "用户协议");
                break;
            case R.id.tvPrivacyPolicy:
                pageJumpUtils.jumpToH5Web(UserSystemUtils.APP_PRIVACY_URL, "隐私政策");
                break;
            case R.id.tvLogout:
                // 清除登录用户、关闭自动登录并打开登录页
                userSystemUtils.needLoginAgain(mActivity);
                // Finishing keeps this screen, which was built for a logged-in user, out of the
                // back stack behind the login page.
                finish();
                break;
        }
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
