/*
 * Confirmation screen for the user agreement and privacy policy: the two links open the matching
 * web page, and each button stores the answer under isFirstShow in shared preferences and closes
 * the screen.
 */
package company.szkj.usersystem;

import android.view.View;

import com.vellatec.platform.view.OnClick;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

/**
 * 用户协议和隐私政策确认页。"isFirstShow" 为 true 表示用户没有同意（UserSystemUtils.checkIsFirstShow 会拦截）
 */
public class USFirstAlertActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_first_alert);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        setTitle("温馨提示");
    }

    @OnClick({R.id.tvUserAgreement, R.id.tvPrivacyPolicy, R.id.btnAgree, R.id.btnDisagree})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUserAgreement:
                pageJumpUtils.jumpToH5Web(UserSystemUtils.APP_USER_URL, "用户协议");
                break;
            case R.id.tvPrivacyPolicy:
                pageJumpUtils.jumpToH5Web(UserSystemUtils.APP_PRIVACY_URL, "隐私政策");
                break;
            case R.id.btnAgree:
                // false records agreement.
                spUtils.putBoolean("isFirstShow", false);
                finish();
                break;
            case R.id.btnDisagree:
                // Disagreeing writes true explicitly instead of leaving the key alone, so the
                // stored value follows the latest answer.
                spUtils.putBoolean("isFirstShow", true);
                finish();
                break;
        }
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
