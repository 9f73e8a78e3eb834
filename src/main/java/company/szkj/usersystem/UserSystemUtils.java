/*
 * Manages the signed-in user's account on top of the backend SDK's user and object store. Most
 * methods follow the same path: take the user cached in ApplicationLL.instance, change its head
 * image, integral, experience, VIP or day fields, push it with update, and store it back with
 * setLoginUser. Other methods run auto-login from saved preferences and send the user to the login
 * screen. The remaining ones show the consent dialog, restore a VIP grant when a stored payment
 * flag disagrees with the server, write order records, and load the remote config into
 * SystemConst. Shared state is the cached login user and configInfo on ApplicationLL.instance, the
 * SystemConst flags, and the "sp_wssygj" preferences file.
 */
package company.szkj.usersystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.framework.callback.OnLoadDataListener;
import com.lzy.ninegrid.R;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.DevicesUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.PkgUtil;
import com.vellatec.platform.utils.SPUtils;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.SystemConst;
import company.szkj.smartbusiness.common.IConstant;
import company.szkj.smartbusiness.common.NameData;
import company.szkj.smartbusiness.entity.ConfigInfo;
import company.szkj.smartbusiness.entity.OrderInfo;

import java.util.List;

/**
 * Every instance acts on the same login user held by ApplicationLL.instance, so a change made
 * through one instance is seen by all other code reading that user.
 */
public class UserSystemUtils implements IConstant {
    public static final String TAG = "USLoginActivity";

    /**
     * Message body of the dialog opened by checkIsFirstShow; the two constants below are its
     * confirm and cancel button labels.
     */
    public static final String NO_AGREE_TIP = "你没有同意相关协议和使用读取存储和保存图片相关的权限所以无法进行这项操作，" +
            "如需使用请重新打开软件先同意相关协议和权限...";
    public static final String NO_AGREE_OK = "马上去同意";
    public static final String NO_AGREE_CANCEL = "不同意";
    /**
     * Opened when the object is built; getServiceConfig and the click handler in checkIsFirstShow
     * use this field directly, while other callers go through getSpUtils.
     */
    private SPUtils spUtils = new SPUtils(ApplicationLL.getContext(), "sp_wssygj"); //实例化SPUtils
    /**
     * Preference keys: autoLogin reads IS_AUTO_LOGIN with a default of true, needLoginAgain writes
     * false, and autoLogin blanks LOGIN_PASSWORD every time it runs.
     */
    public static final String IS_AUTO_LOGIN = "is_auto_login";
    public static final String LOGIN_ACCOUNT = "login_account";
    public static final String LOGIN_PASSWORD = "login_password";

    public static final String APP_USER_URL = "http://www.app-site.example/AppHtml/wssyAppYhzcxy.html";
    public static final String APP_PRIVACY_URL = "http://www.app-site.example/AppHtml/wssyAppYscl.html";
    public static final String APP_VIP_URL = "http://www.app-site.example/AppHtml/pzsyVipxy.html";

    /**
     * Rebuilds the preferences wrapper if the field has been set to null, so callers always get a
     * usable instance.
     */
    public SPUtils getSpUtils() {
        if (spUtils == null)
            spUtils = new SPUtils(ApplicationLL.getContext(), "sp_wssygj"); //实例化SPUtils
        return spUtils;
    }

    /**
     * 更新用户头像
     */
    public void updateUserHead(final Context mContext, String head, final OnUpdateHeadListener onUpdateHeadListener) {
        final LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        // head must not be null because equals is called on it; the request is skipped when no
        // user is cached or the URL is unchanged.
        if (currentLoginUser != null && !head.equals(currentLoginUser.headImageUrl)) {
            // The new URL is set locally before the server answers, and the old one is kept so the
            // failure branch can roll back.
            final String oldHead = currentLoginUser.headImageUrl;
            currentLoginUser.headImageUrl = head;
            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e != null) {
                        currentLoginUser.headImageUrl = oldHead;
                        AlertUtil.showLong(mContext, "更新头像失败：" + e.getMessage());
                        return;
                    }
                    AlertUtil.showLong(mContext, "更新头像成功!");
                    LogUtil.e("FaceWaterCamera", "用户成功更新头像");
                    if (onUpdateHeadListener != null) {
                        onUpdateHeadListener.success();
                    }
                }
            });
            // Runs as soon as the request is issued, not in the callback, so the cache holds the
            // new head while the update is still pending.
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        }
    }

    public static interface OnUpdateHeadListener {
        public void success();
    }

    /**
     * 更新关联的积分和经验
     */
    public void updateUserScore(boolean isAdd, int changeNum) {
        LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        if (currentLoginUser != null) {
            if (isAdd) {
                // Adding raises integral and experience together, but subtracting lowers only
                // integral: with integral 100 and experience 40, a change of 20 gives 120/60 when
                // adding and 80/40 when subtracting.
                currentLoginUser.integral += changeNum;
                currentLoginUser.experience += changeNum;
            } else {
                currentLoginUser.integral -= changeNum;
            }

            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    // The outcome is only logged; a failed save leaves the local values changed.
                    LogUtil.e("FaceWaterCamera", e == null ? "更新成功:" : "更新失败:" + e.getMessage());
                }
            });
        }
    }

    /**
     * 更新关联的积分
     */
    public void updateUserIntegral(final float integral, final OnLoadDataListener onLoadDataListener) {
        LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        if (currentLoginUser != null) {
            // Experience grows by the same amount as integral, as in the add branch of
            // updateUserScore.
            currentLoginUser.integral += integral;
            currentLoginUser.experience += integral;
            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    LogUtil.e("FaceWaterCamera", "用户签名币变动!" + integral);

                    // loadSuccess is called whether or not the save failed, because e is never
                    // checked.
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadSuccess();
                    }
                }
            });
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        }
    }

    /**
     * 消耗用户积分
     */
    public void spentUserIntegral() {
        LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        if (currentLoginUser != null) {
            // Each charged use costs a fixed 50; verificationUser calls this for non-VIP users.
            currentLoginUser.integral -= 50;
            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    LogUtil.e("FaceWaterCamera", "用户币变动!");

                }
            });
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        }
    }

    /**
     * 积分兑换vip
     */
    public void toBeVipExchange(final OnLoadDataListener onLoadDataListener) {
        final LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        if (currentLoginUser != null) {
            // VIP is set and 1000 is deducted here without checking the balance, so the caller has
            // to confirm the user can afford it.
            currentLoginUser.setVip(true);
            currentLoginUser.integral -= 1000;
            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    // After the server replies, success or not, the user is cached again and an
                    // order record for the exchange is written.
                    ApplicationLL.instance.setLoginUser(currentLoginUser);

                    createOrderId(currentLoginUser);
                    LogUtil.e("FaceWaterCamera", "用户兑换成功成为Vip!");

                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadSuccess();
                    }
                }
            });
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        }
    }

    /**
     * 充值开vip
     */
    public void toBeVip(final double money, int vipUseDay, final OnLoadDataListener onLoadDataListener) {
        final LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        if (currentLoginUser != null) {
            currentLoginUser.setVip(true);
            // The bonus depends on the amount paid: 22 gives +500, while 6 or exactly 10 gives
            // +100, because the test is strictly greater than 10.
            if (money > 10) {
                currentLoginUser.integral += 500;
            } else {
                currentLoginUser.integral += 100;
            }
            // Bought days add to any days left rather than replacing them, and spentMoney keeps a
            // running total.
            currentLoginUser.remainUseDay += vipUseDay;
            currentLoginUser.spentMoney += money;
            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    ApplicationLL.instance.setLoginUser(currentLoginUser);
                    LogUtil.e("FaceWaterCamera", "用户成功成为Vip,花费!" + money);

                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadSuccess();
                    }
                }
            });
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        }
    }

    /**
     * 生成金币兑换的订单记录
     */
    private void createOrderId(LoginUser currentLoginUser) {
        // Order record for a coin exchange, with fixed values of amount 1 and 31 VIP days; the
        // user's objectId goes into the imei field.
        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.oderId = "2222222222222";
        orderInfo.orderStatus = "成功兑换";
        orderInfo.money = 1;
        orderInfo.buyVipDay = 31;
        orderInfo.isZfb = true;
        orderInfo.descript = "金币兑换月Vip";
        orderInfo.downloadChannel = "ws_250_vi";
        // A random display name is used when no user is given.
        orderInfo.nickName = currentLoginUser != null ?
                currentLoginUser.nickName : NameData.getInstance().getRandomName();
        orderInfo.imei = currentLoginUser.getObjectId();

        orderInfo.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {

            }
        });
    }

    /**
     * 生成补单的订单记录
     */
    private void createOrderId(LoginUser currentLoginUser, String descript, double money, int day) {
        // Overload used when restoring a missed payment: the caller supplies the description,
        // amount and day count, and a random name replaces a null nickname.
        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.oderId = "2222222222222";
        orderInfo.orderStatus = "成功兑换";
        orderInfo.money = money;
        orderInfo.buyVipDay = day;
        orderInfo.isZfb = true;
        orderInfo.descript = descript;
        orderInfo.downloadChannel = "ws_250_vi";
        orderInfo.nickName = currentLoginUser.nickName != null ? currentLoginUser.nickName : NameData.getInstance().getRandomName();
        orderInfo.imei = currentLoginUser.getObjectId();

        orderInfo.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
    }

    /**
     * 校验用户是否可用（vip或积分足够）
     */
    public boolean verificationUser() {
        // When ads are off, every user passes and nothing is charged.
        if (SystemConst.adIsOpen) {
            LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
            // Needs a cached user. VIPs pass free; others need more than 50 and are charged 50, so
            // integral 51 passes and drops to 1, while integral 50 is refused.
            if (currentLoginUser.isVip || currentLoginUser.integral > 50) {
                if (!currentLoginUser.isVip) {
                    spentUserIntegral();
                }
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 验证用户的ID是不是vip
     */
    public boolean checkIsVip() {
        LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        // Returns false when nobody is logged in, instead of failing.
        return currentLoginUser != null && currentLoginUser.isVip;
    }


    /**
     * 验证用户充值金额是否大于1元
     */
    public boolean checkIsOpenVipOld() {
        // Uses a strict comparison, so a user who spent exactly 1 does not count.
        return ApplicationLL.instance.getLoginUser() != null && ApplicationLL.instance.getLoginUser().spentMoney > 1;
    }

    public void autoLogin(final Context mContext, final SPUtils spUtils) {
        LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        // Runs only when nobody is cached yet and a preferences wrapper was given; otherwise it
        // returns without doing anything.
        if (spUtils == null || currentLoginUser != null) {
            return;
        }
        // Defaults to true, so auto-login happens unless needLoginAgain has turned it off.
        boolean isAutoLogin = spUtils.getBoolean(IS_AUTO_LOGIN, true);
        String loginAccount = spUtils.getString(LOGIN_ACCOUNT);
        //密码不存本地（清掉以前存下的），用登录时 SDK 保存的登录状态同步用户信息
        spUtils.putString(LOGIN_PASSWORD, "");
        // Needs a saved account name; the refresh relies on the login session the SDK kept, not on
        // a stored password.
        if (!TextUtils.isEmpty(loginAccount) && isAutoLogin) {
            LoginUser.fetchUserInfo(new FetchUserInfoListener<LoginUser>() {
                @Override
                public void done(LoginUser result, BmobException e) {
                    if (e == null) {
                        // The refreshed user is read from the SDK's current-user store and not
                        // from result.
                        final LoginUser user = LoginUser.getCurrentUser(LoginUser.class);
                        // Counts each auto-login as one use and stamps the channel, app version
                        // and device name before saving.
                        user.useCounts = (user.useCounts + 1);
                        user.downloadChannel = "ws_250_vi";
                        user.currentVersion = PkgUtil.getAppVersionName(mContext);
                        user.mobileName = DevicesUtil.getPhoneName() + "_" + DevicesUtil.getPhoneType();

                        //校验vip是否掉单
                        checkVipIsLost(user, spUtils);

                        user.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                // The user is cached even when the save fails, so the app stays
                                // logged in with the local values.
                                ApplicationLL.instance.setLoginUser(user);
                                LogUtil.e("FaceWaterCamera", e == null ? "自动登录成功" : "自动登录成功，更新用户信息失败:" + e.getMessage());
                            }
                        });
                    } else {
                        LogUtil.e("FaceWaterCamera", "自动登录失败，请检查账号密码是否正确！");
                    }
                }
            });

        }
    }

    /**
     * 再登陆
     */
    public void needLoginAgain(final Context mContext) {
        // Clearing the cached user and the auto-login flag stops autoLogin from signing the user
        // back in silently.
        ApplicationLL.instance.setLoginUser(null);
        //取消自动登陆
        getSpUtils().putBoolean(UserSystemUtils.IS_AUTO_LOGIN, false);

        //再次登陆
        Intent intent = new Intent(mContext, USLoginActivity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 再登陆
     */
    public void needLogin(final Context mContext) {
        //再次登陆
        Intent intent = new Intent(mContext, USLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 检查用户是不是显示提示
     */
    public boolean checkIsFirstShow(final Activity mActivity) {
        // A stored "isFirstShow" of true means the user has not agreed yet: the dialog is shown
        // and true is returned so the caller stops its action.
        if (getSpUtils().getBoolean("isFirstShow", false)) {
            LDialog.openMessageDialog(NO_AGREE_OK, NO_AGREE_CANCEL, "温馨提示", NO_AGREE_TIP, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.cancleView:
                            LDialog.closeLDialog();
                            break;
                        case R.id.okView:
                            LDialog.closeLDialog();
                            // Resets "isCanShow" to 0 before reopening the agreement screen.
                            spUtils.putInt("isCanShow", 0);
                            Intent intent = new Intent(mActivity, USFirstAlertActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(intent);
                            break;
                    }
                }
            }, mActivity);

            // Returns at once, because the button choice is handled later in the click listener.
            return true;
        }
        return false;
    }

    /**
     * 检查用户vip是不是掉单了
     */
    public void checkVipIsLost(LoginUser user, SPUtils spUtils) {
        if (spUtils != null && user != null) {
            // A saved payment flag on a non-VIP user is taken as a payment the server never
            // recorded. The user gets VIP, 22 added to spentMoney and a 36-day order record, but
            // is not saved here. The flag is cleared only in the other branch.
            if (spUtils.getBoolean("pay_result_flag_wx", false) && !user.isVip) {
                user.isVip = true;
                user.spentMoney += 22;
                createOrderId(user, "掉单暂补月卡", 22, 36);
            } else {
                spUtils.putBoolean("pay_result_flag_wx", false);
            }
        }
    }

    /**
     * 系统检查用户vip是不是掉单了
     */
    public void sysCheckVipIsLost(final LoginUser user, SPUtils spUtils) {
        // Same test as checkVipIsLost, but this version saves the user itself and writes the order
        // record only after the save returns.
        if (spUtils != null && user != null) {
            if (spUtils.getBoolean("pay_result_flag_wx", false) && !user.isVip) {
                user.isVip = true;
                user.spentMoney += 22;
                user.update(new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        createOrderId(user, "微信掉单暂补月卡", 22, 36);
                    }
                });
            } else {
                //清除支付标记
                spUtils.putBoolean("pay_result_flag_wx", false);
            }
        }
    }

    /**
     * 检查用户是不是登陆了
     */
    public boolean checkUserLoginStatus(final Context mContext) {
        // With no cached user this opens the login screen, shows a hint and returns false, so the
        // caller should stop.
        if (ApplicationLL.instance.getLoginUser() == null) {
            //跳转登陆
            needLogin(mContext);
            AlertUtil.showLong(mContext, "使用需要先登录噢，快去登录吧！(选择QQ授权登录只需一键操作很快的哦)");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 更新配置
     */
    public void getServiceConfig(Context context, final OnLoadDataListener onLoadDataListener) {
        //系统配置信息设置
        if (ApplicationLL.instance.configInfo == null) {
            // Starts from the saved "is_pingjia" value, which the query result below then
            // overwrites.
            SystemConst.IS_PINGJIA_THIS = spUtils.getBoolean("is_pingjia", false);

            BmobQuery<ConfigInfo> query = new BmobQuery<ConfigInfo>();
            // Only config rows whose version is "ws_250" match, and only the first row is used.
            query.addWhereEqualTo("version", "ws_250");
            query.findObjects(new FindListener<ConfigInfo>() {
                @Override
                public void done(List<ConfigInfo> list, BmobException e) {
                    if (e == null) {
                        LogUtil.i("FaceWaterCamera", "查询成功：共" + list.size() + "条数据。");

                        if (list != null && list.size() > 0) {
                            ConfigInfo configInfo = list.get(0);
                            //正常情况，服务器初始化好
                            ApplicationLL.instance.configInfo = configInfo;

                            //初始化默认配置
                            SystemConst.adIsOpen = configInfo.adIsOpen;
                            // IS_PINGJIA_THIS is the inverse of enableFreeUse: disabling free use
                            // sets it to true.
                            if (!configInfo.enableFreeUse) {
                                SystemConst.IS_PINGJIA_THIS = true;
                            } else {
                                SystemConst.IS_PINGJIA_THIS = false;
                            }
                            if (onLoadDataListener != null) {
                                onLoadDataListener.loadSuccess();
                            }
                        } else {
                            // No matching row and a failed query both set IS_PINGJIA_THIS to true
                            // and still call loadSuccess, so callers always get a success
                            // callback.
                            SystemConst.IS_PINGJIA_THIS = true;
                            if (onLoadDataListener != null) {
                                onLoadDataListener.loadSuccess();
                            }
                        }
                    } else {
                        LogUtil.i("FaceWaterCamera", "getServiceConfig->" + "失败");
                        SystemConst.IS_PINGJIA_THIS = true;

                        if (onLoadDataListener != null) {
                            onLoadDataListener.loadSuccess();
                        }
                    }
                }
            });
        } else {
            //配置已加载
            if (onLoadDataListener != null) {
                // With config already cached no query is made, and the listener is called right
                // away on the calling thread.
                onLoadDataListener.loadSuccess();
            }
        }
    }

    /**
     * 密码倒序，第3位后插入随机字符，首尾再各加一个随机字符
     */
    public String getSafeCodeString(String s) {
        // Three independent random picks for the lead, inserted and trailing characters; since the
        // table below has 64 characters, each must fall in 0 to 63.
        int index1 = NameData.getInstance().getRandomNumber(64);
        int index2 = NameData.getInstance().getRandomNumber(64);
        int index3 = NameData.getInstance().getRandomNumber(64);


        String temp = "";

        String chars = "0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.";


        // Walks the input backwards and inserts one random character after the third. "abcde"
        // becomes "edc", then "edcX", then "edcXba". Input shorter than 3 gets no inserted
        // character.
        for (int i = s.length() - 1; i >= 0; i--) {
            temp += s.charAt(i);
            if (temp.length() == 3) {
                temp += chars.charAt(index2);
            }
        }

        // Adds the outer random characters, so "abcde" gives a result like "YedcXbaZ", two
        // characters longer than the reversed text plus its insert.
        return chars.charAt(index1) + temp + chars.charAt(index3);
    }
}
