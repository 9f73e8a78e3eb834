/*
 * Page helpers shared across screens: showTxAd does nothing, and fillUserShareCount copies the
 * logged-in user's integral and experience values into two text views.
 */
package company.szkj.smartbusiness.common;

import android.widget.TextView;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.usersystem.LoginUser;

/**
 * 页面共用的业务：广告、用户分享数和经验值
 */
public class CommonBusiness {

    /**
     * 广告位：这里没有广告服务，什么也不显示
     */
    public void showTxAd() {
    }

    /**
     * 填写我的分享数和经验值
     */
    public void fillUserShareCount(TextView shareCount, TextView userLevel) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        String share = "0";
        String level = "0";
        // Without a logged-in user both views show "0"; otherwise each value passes through an
        // (int) cast before it is shown.
        if (loginUser != null) {
            share = "" + (int) loginUser.integral;
            level = "" + (int) loginUser.experience;
        }
        shareCount.setText(share);
        userLevel.setText(level);
    }
}
