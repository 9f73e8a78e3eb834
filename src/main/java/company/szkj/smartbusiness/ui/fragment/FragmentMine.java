/*
 * Drives the personal-centre screen: on lazy load or pull-to-refresh, refreshUserInfo fills the
 * profile labels from the application's logged-in user. For VIP users, queryVipStatus then fetches
 * their orders and folds the unused days of earlier orders into the newest one, and
 * showThisTimeVip turns the result into a due date, a reminder or expiry handling. Expiry writes a
 * VipDueInfo record through createVipDueLog and clears the user's VIP flag. Nickname edits pass
 * from updateName to checkUserName to mainHandler, which saves the name. loginUser, isShowTip and
 * isCreateVipDue are state shared across these asynchronous callbacks.
 */
package company.szkj.smartbusiness.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.MoneyUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.utils.StringOperationUtil;
import com.vellatec.platform.utils.TimeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.SystemConst;
import company.szkj.smartbusiness.base.ABaseFragment;
import company.szkj.smartbusiness.common.GlideUtils;
import company.szkj.smartbusiness.common.StringUtil;
import company.szkj.smartbusiness.entity.OrderInfo;
import company.szkj.smartbusiness.entity.VipDueInfo;
import company.szkj.smartbusiness.ui.mine.pay.PTVActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USFeedBackActivity;
import company.szkj.usersystem.USSettingActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentMine extends ABaseFragment {

    @ViewInject(R.id.mine_user_name)
    private TextView mine_user_name;

    @ViewInject(R.id.mine_divider_2)
    private View mine_divider_2;
    @ViewInject(R.id.mine_integral_layout)
    private LinearLayout mine_integral_layout;
    @ViewInject(R.id.mine_integral)
    private TextView mine_integral;

    @ViewInject(R.id.mine_user_vip)
    private ImageView mine_user_vip;

    /**
     * 分享次数
     */
    @ViewInject(R.id.mine_share_count)
    private TextView mine_share_count;
    /**
     * 登录次数
     */
    @ViewInject(R.id.mine_login_count)
    private TextView mine_login_count;
    //用户等级
    @ViewInject(R.id.mine_user_level)
    private TextView mine_user_level;
    /**
     * 粉丝数量
     */
    @ViewInject(R.id.mine_fans_count)
    private TextView mine_fans_count;

    /**
     * 关注数量
     */
    @ViewInject(R.id.mine_focus_count)
    private TextView mine_focus_count;


    /**
     * 编辑头像
     */
    @ViewInject(R.id.mine_click_to_edit_imageview)
    private ImageView mine_click_to_edit_imageview;
    /**
     * Clicking this label, not mine_user_name, starts the nickname edit; mine_user_name is only
     * written to.
     */
    @ViewInject(R.id.tv_mine_nickname)
    private TextView tv_mine_nickname;
    //vip过期时间
    @ViewInject(R.id.tvVipDue)
    private TextView tvVipDue;
    @ViewInject(R.id.llUpdateVip)
    private LinearLayout llUpdateVip;
    @ViewInject(R.id.llUSLoginArea)
    private LinearLayout llUSLoginArea;
    @ViewInject(R.id.tvUpdateVip)
    private TextView tvUpdateVip;
    @ViewInject(R.id.tvUpdateVipTip)
    private TextView tvUpdateVipTip;
    /**
     * Pull-to-refresh container; refreshUserInfo ends its refresh before the asynchronous order
     * query has answered.
     */
    @ViewInject(R.id.me_ptr_layout)
    private PtrClassicFrameLayout ptrLayout;
    @ViewInject(R.id.me_scroll_view)
    private ScrollView mScrollView;
    /**
     * Reloaded from the application on every refresh; the nickname, VIP and expiry code all read
     * and change this same object.
     */
    private LoginUser loginUser;
    /**
     * Receives checkUserName's result: what 0 means the nickname is taken, and what 1 means save
     * it, with the new name in obj. It is built without a Looper, so it runs on the looper of the
     * thread that creates the fragment.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 0) {
                    AlertUtil.showLong(mActivity, mActivity.getResources().getString(R.string.mine_nickname_has));
                } else if (msg.what == 1) {
                    if (loginUser != null) {
                        // Kept so the local object can be rolled back if the server update fails;
                        // otherwise loginUser would keep a name the server never stored.
                        final String oldNickName = loginUser.nickName;
                        loginUser.setNickName(msg.obj.toString());
                        loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    mine_user_name.setText("" + loginUser.nickName);
                                    AlertUtil.showLong(mActivity, mActivity.getResources().getString(R.string.update_success));
                                } else {
                                    loginUser.setNickName(oldNickName);
                                    AlertUtil.showLong(mActivity, mActivity.getResources().getString(R.string.update_failed));
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    public int getContentView() {
        return R.layout.fragment_mine_center_view;
    }

    @Override
    public void initContentView(View mainView) {
        super.initContentView(mainView);
        initWidget(mainView);
    }

    /**
     * Set only when the user taps OK on the expiry dialog; until then, each refresh that finds the
     * membership expired shows the dialog again.
     */
    private boolean isShowTip = false;
    /**
     * Set in the save callback whether or not the save failed; once it is true, createVipDueLog
     * does nothing for this fragment instance, so a reminder log also blocks a later expiry log.
     */
    private boolean isCreateVipDue = false;

    private void initWidget(View mainView) {
        initHeaderView(mainView);
        setTitleBg(resources.getColor(R.color.theme_color));

        // Pulling down reruns refreshUserInfo, which reloads the user and starts the order query
        // again.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshUserInfo();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes mScrollView instead of the content view, so a pull only starts a refresh
                // when the scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
            }
        });

        // The integral row and its divider are shown only while ads are switched on.
        if (SystemConst.adIsOpen) {
            mine_divider_2.setVisibility(View.VISIBLE);
            mine_integral_layout.setVisibility(View.VISIBLE);
        } else {
            mine_integral_layout.setVisibility(View.GONE);
            mine_divider_2.setVisibility(View.GONE);
        }
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        setTitle(resources.getString(R.string.mine_title));

        // Always shows the default avatar at 90dp; no user image is loaded here.
        GlideUtils.LoadCircleImage(mActivity, R.drawable.icon_default_head, mine_click_to_edit_imageview, SizeUtils.dp2px(mActivity,90));

        // Null means nobody is logged in, and then only the login prompt area is shown.
        loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser != null) {
            llUSLoginArea.setVisibility(View.GONE);

            if (StringUtil.IsNotEmpty(loginUser.nickName)) {
                if (mine_user_name != null) {
                    mine_user_name.setText("" + loginUser.nickName);
                }
            }
            if (mine_login_count != null) {
                mine_login_count.setText("" + loginUser.useCounts);
            }
            mine_integral.setText("" + (int) loginUser.integral);
            //我的分享
            commonBusiness.fillUserShareCount(mine_share_count, mine_user_level);

            // VIP users get the VIP icon and lose the top-right shortcut; for other users the
            // upgrade row, the icon and the settings shortcut text appear only while ads are on.
            if (loginUser.isVip) {
                tvRight.setVisibility(View.INVISIBLE);
                mine_user_vip.setImageResource(R.drawable.icon_vip);
                tvUpdateVip.setText("你是尊贵的Vip");
            } else {
                mine_user_vip.setImageResource(R.drawable.icon_vip_no);
                if (SystemConst.adIsOpen) {
                    setRightTitle("设置");
                    llUpdateVip.setVisibility(View.VISIBLE);
                    mine_user_vip.setVisibility(View.VISIBLE);
                } else {
                    llUpdateVip.setVisibility(View.GONE);
                    mine_user_vip.setVisibility(View.GONE);
                }
            }

            // Hidden up front; showThisTimeVip or the empty-order branch reveals it again once a
            // due date or status text is known.
            tvVipDue.setVisibility(View.GONE);
            queryVipStatus();

        } else {
            llUSLoginArea.setVisibility(View.VISIBLE);
        }

        // Runs in both branches and before the order query answers, so the pull spinner stops as
        // soon as the local data is shown.
        ptrLayout.refreshComplete();
    }

    /**
     * 是否续费
     */

    private void queryVipStatus() {
        // Nothing is queried when use is forbidden or the user is not VIP, so tvVipDue stays
        // hidden.
        if (!SystemConst.isForBidUse) {
            if (!loginUser.isVip) {
                return;
            }
            BmobQuery<OrderInfo> query = new BmobQuery<>();
            // Matches orders whose imei is any of the application's compatible user ids, so orders
            // filed under any of those ids are combined.
            query.addWhereContainedIn("imei", ApplicationLL.instance.getCompatibleUserIds());
            // Oldest first; the gap loop below relies on each next order being later than the
            // current one.
            query.order("createdAt");

            query.findObjects(new FindListener<OrderInfo>() {
                @Override
                public void done(List<OrderInfo> list, BmobException e) {
                    // On a query error nothing is shown.
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            int stampNum = list.size();
                            if (stampNum == 1) {
                                OrderInfo orderInfo = list.get(0);
                                showThisTimeVip(orderInfo.getCreatedAt(), orderInfo.buyVipDay);
                            } else {
                                // stamp sums the days each earlier order still had left when the
                                // following order was placed; the last order's own days are added
                                // after the loop.
                                long stamp = 0;
                                for (int i = 0; i < stampNum; i++) {
                                    OrderInfo orderInfo = list.get(i);
                                    int currentIndex = i + 1;
                                    if (currentIndex < stampNum) {
                                        OrderInfo nextOrderInfo = list.get(currentIndex);
                                        long curTime = TimeUtils.string2Milliseconds(orderInfo.getCreatedAt());
                                        // Whole days between this order and the next; the integer
                                        // division drops partial days, so 36 hours counts as 1.
                                        long curSpaceDay = (TimeUtils.string2Milliseconds(nextOrderInfo.getCreatedAt()) - curTime) / (24 * 60 * 60 * 1000);
                                        long spaceDay = ((long) orderInfo.buyVipDay) - curSpaceDay;
                                        // An order that ran out before the next one was bought
                                        // adds nothing rather than a negative amount.
                                        if (spaceDay < 0) {
                                            spaceDay = 0;
                                        }
                                        stamp = stamp + spaceDay;
                                    }
                                }
                                OrderInfo orderInfo = list.get(stampNum - 1);

                                // Example: a 30-day order, then a 30-day order 10 days later,
                                // gives stamp 30 - 10 = 20, so the newest order is shown with 50
                                // days from its own creation date.
                                long spaceDay = ((long) orderInfo.buyVipDay) + stamp;
                                showThisTimeVip(orderInfo.getCreatedAt(), (int) spaceDay);
                            }
                        } else {
                            // The user is a VIP but has no orders under these ids, so a status
                            // text replaces the due date.
                            tvVipDue.setText("客服手动调整用户");
                            tvVipDue.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds buyVipDay plus one day to the creation date, shows the result, then compares it with
     * the current day to choose between doing nothing, a renewal reminder and expiry handling.
     */
    private void showThisTimeVip(String createDateStr, int buyVipDay) {
        LogUtil.e("time", "" + createDateStr);
        Date createAt = TimeUtils.string2Date(createDateStr);
        if (buyVipDay > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(createAt);
            int day = calendar.get(Calendar.DATE);
            // Calendar is lenient here, so a day past the end of the month rolls forward: created
            // March 5 with 30 days sets day 36, which becomes April 5.
            calendar.set(Calendar.DATE, day + buyVipDay + 1);
            String vipDue = TimeUtils.milliseconds2StringOnlyDay(calendar.getTimeInMillis());
            if (!TextUtils.isEmpty(vipDue)) {
                tvVipDue.setText(vipDue + "到期");
                tvUpdateVipTip.setText(vipDue + "到期");
                tvVipDue.setVisibility(View.VISIBLE);

                Long currentTime = Long.parseLong(MoneyUtils.getCurTimeInt());
                Long dueTime = Long.parseLong(vipDue.replace("-", ""));
                Long dueDay = dueTime - currentTime;
                // dueDay values of 2 to 4 give a toast and a reminder log, 0 or below counts as
                // expired, and exactly 1 or 5 and above do nothing.
                if (dueDay > 1 && dueDay < 5) {
                    AlertUtil.showLong(mActivity, "会员快要到期了，为了不影响您的使用请尽快续费!");
                    createVipDueLog("会员还有" + dueDay + "天到期", false);
                } else if (dueDay < 1) {
                    createVipDueLog("会员已到期", true);
                    tvVipDue.setText("已于" + vipDue + "到期，尽快续费");
                    tvUpdateVipTip.setText("已于" + vipDue + "到期，尽快续费");
                    tvVipDue.setVisibility(View.VISIBLE);
                    // Cancel leaves isShowTip false, so the dialog comes back on the next refresh;
                    // only OK suppresses it and opens the payment screen.
                    if (!isShowTip) {
                        LDialog.openMessageDialog(null, "会员已到期，为了不影响您的使用请尽快续费!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.okView) {
                                    //续费
                                    isShowTip = true;
                                    LDialog.closeLDialog();
                                    goActivity(PTVActivity.class);
                                }
                            }
                        }, mActivity);
                    }
                }
            }
        } else {
            // Reached whenever the computed day count is zero or negative.
            tvVipDue.setText("客服手动调整用户");
            tvVipDue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 会员到期记录
     */
    public void createVipDueLog(String descript, boolean isCloseVip) {
        // Once a save callback has arrived, no further record is written for this fragment
        // instance; calls made before that callback still pass this check.
        if (!isCreateVipDue) {
            // A negative spentMoney skips both the record and the VIP reset.
            if (this.loginUser.spentMoney < 0.00) {
                return;
            }
            VipDueInfo vipDueInfo = new VipDueInfo();
            vipDueInfo.imei = loginUser.getObjectId();
            vipDueInfo.descript = descript;
            vipDueInfo.nickName = loginUser != null ? loginUser.nickName : "";
            vipDueInfo.buyVipDay = loginUser != null ? loginUser.remainUseDay : 0;
            vipDueInfo.money = loginUser != null ? loginUser.spentMoney : 0.00;
            vipDueInfo.isCloseVip = isCloseVip;
            vipDueInfo.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    isCreateVipDue = true;
                }
            });

            // Only an expiry call clears isVip, at once on the local object and then on the
            // server, where the update result is ignored.
            if (isCloseVip) {
                if (loginUser != null) {
                    loginUser.isVip = false;
                    loginUser.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens an input dialog: a name over 30 characters is refused with a tip, a valid one goes to
     * checkUserName, and empty input just resets the label to the current nickname.
     */
    private void updateName() {
        LDialog.openInPutMessageDialog(resources.getString(R.string.mine_nickname_tip), new LDialog.OnInputListener() {
            @Override
            public void setDialogContent(String content) {
                if (StringOperationUtil.IsNotEmpty(content)) {
                    if (content.length() > 30) {
                        AlertUtil.showLong(mActivity, mActivity.getResources().getString(R.string.mine_nickname_max_tip));
                    } else {
                        checkUserName(content);
                    }
                } else {
                    if (loginUser != null) {
                        mine_user_name.setText("" + loginUser.nickName);
                    }
                }
            }

            @Override
            public void setDissmiss() {

            }
        }, mActivity);
    }

    /**
     * Looks for any user who already has exactly this name and posts the outcome to mainHandler,
     * with the name attached.
     */
    private void checkUserName(final String content) {
        BmobQuery<LoginUser> userInfoBmobQuery = new BmobQuery<>();
        userInfoBmobQuery.addWhereEqualTo("nickName", content);
        userInfoBmobQuery.findObjects(new FindListener<LoginUser>() {
            @Override
            public void done(List<LoginUser> list, BmobException e) {
                Message message = new Message();
                message.obj = content;
                if (e == null) {
                    LogUtil.i("FaceWaterCamera", "查询成功：共" + list.size() + "条数据。");
                    if (list != null && list.size() > 0) {
                        message.what = 0;
                    } else {
                        message.what = 1;
                    }
                } else {
                    LogUtil.i("FaceWaterCamera", "失败：" + e.getMessage() + "," + e.getErrorCode());
                    // A failed lookup still sends what 1, so the rename goes ahead even when the
                    // name's availability could not be checked.
                    message.what = 1;
                }
                mainHandler.sendMessage(message);
            }
        });
    }

    @OnClick({R.id.mine_click_to_edit_imageview, R.id.tv_mine_nickname, R.id.llUpdateVip, R.id.mine_user_vip,
            R.id.tvVipDue, R.id.mine_integral_layout, R.id.llUSLoginArea, R.id.tvSetting,
            R.id.tv_feedback, R.id.mine_user_name, R.id.tvRight})
    private void onClick(View v) {
        // Settings opens without a login check; every other id needs checkUserLoginStatus to
        // return true first.
        if (v.getId() == R.id.tvRight || v.getId() == R.id.tvSetting) {
            goActivity(USSettingActivity.class);
        } else {
            boolean isCanClick = ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity);
            if (isCanClick) {
                doAfterLogin(v);
            }
        }
    }


    private void doAfterLogin(View v) {
        // The avatar, integral row, login area and mine_user_name ids reach no case here, so after
        // the login check their clicks do nothing.
        switch (v.getId()) {
            case R.id.tv_mine_nickname:
                //修改昵称
                if (SystemConst.isForBidUse) {
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_service_error_tip));
                    return;
                }

                updateName();
                break;
            case R.id.tv_feedback:
                //意见反馈
                goActivity(USFeedBackActivity.class);
                break;
            case R.id.llUpdateVip://跳转到VIP更新
            case R.id.mine_user_vip:
            case R.id.tvVipDue:
                // The payment screen opens only while ads are on; otherwise these clicks do
                // nothing.
                if(SystemConst.adIsOpen) {
                    goActivity(PTVActivity.class);
                }
                break;
        }

    }
}
