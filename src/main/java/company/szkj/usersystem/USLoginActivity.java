/*
 * Login and registration share one form: onClick checks the fields, then calls login or register.
 * register signs up a LoginUser with a random nickname and, on success, calls login with the same
 * credentials, so a new account passes through the same bookkeeping as an existing one. login
 * updates the user's counter and device fields, makes the result the app's logged-in user, stores
 * the account and the auto-login flag, and finishes. Either failure only shows a toast and leaves
 * the form open.
 */
package company.szkj.usersystem;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.DevicesUtil;
import com.vellatec.platform.utils.PkgUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;
import company.szkj.smartbusiness.common.NameData;

/**
 * 账号登录和注册
 */
public class USLoginActivity extends ABaseActivity {

    @ViewInject(R.id.etAccount)
    private EditText etAccount;
    @ViewInject(R.id.etPassword)
    private EditText etPassword;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_login);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("登录");
    }

    @OnClick({R.id.btnLogin, R.id.btnRegister})
    private void onClick(View v) {
        String account = etAccount.getText().toString().trim();
        // The account is trimmed but the password is not, so leading or trailing spaces stay part
        // of the password.
        String password = etPassword.getText().toString();
        // Checks run account first, then password, so with both empty the toast asks for the
        // account.
        if (TextUtils.isEmpty(account)) {
            AlertUtil.showShort(mActivity, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            AlertUtil.showShort(mActivity, "请输入密码");
            return;
        }
        switch (v.getId()) {
            case R.id.btnLogin:
                login(account, password);
                break;
            case R.id.btnRegister:
                register(account, password);
                break;
        }
    }

    /**
     * 注册新用户，成功后直接登录
     */
    private void register(final String account, final String password) {
        LoginUser user = new LoginUser();
        user.setUsername(account);
        user.setPassword(password);
        // The nickname is set before signUp so the new row is saved with it; login only adds
        // counters and device fields.
        user.nickName = NameData.getInstance().getRandomName();
        user.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser result, BmobException e) {
                if (e == null) {
                    login(account, password);
                } else {
                    AlertUtil.showShort(mActivity, "注册失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 账号密码登录，成功后记住账号并打开自动登录（UserSystemUtils.autoLogin 读取，密码不保存）
     */
    private void login(final String account, final String password) {
        LoginUser user = new LoginUser();
        user.setUsername(account);
        user.setPassword(password);
        user.login(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser result, BmobException e) {
                // A new account starts with useCounts 0, so the login that follows register saves
                // 1.
                if (e == null) {
                    // 与自动登录一样记录登录次数和设备信息
                    result.useCounts = (result.useCounts + 1);
                    result.downloadChannel = "ws_250_vi";
                    result.currentVersion = PkgUtil.getAppVersionName(mActivity);
                    result.mobileName = DevicesUtil.getPhoneName() + "_" + DevicesUtil.getPhoneType();
                    // The update result is ignored: the user counts as logged in even if saving
                    // these fields fails.
                    result.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                        }
                    });
                    ApplicationLL.instance.setLoginUser(result);

                    spUtils.putString(UserSystemUtils.LOGIN_ACCOUNT, account);
                    spUtils.putBoolean(UserSystemUtils.IS_AUTO_LOGIN, true);

                    AlertUtil.showShort(mActivity, "登录成功");
                    // The screen closes only on success.
                    finish();
                } else {
                    // On failure the form stays filled so the user can correct it.
                    AlertUtil.showShort(mActivity, "登录失败：" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
