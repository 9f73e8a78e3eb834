package company.szkj.smartbusiness.common;

import android.widget.TextView;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.usersystem.LoginUser;

/**
 * 页面共用的业务：广告、用户分享数和等级
 */
public class CommonBusiness {

    /**
     * 广告位：这里没有广告服务，什么也不显示
     */
    public void showTxAd() {
    }

    /**
     * 填写我的分享数和用户等级
     */
    public void fillUserShareCount(TextView shareCount, TextView userLevel) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        String share = "0";
        String level = "普通用户";
        if (loginUser != null) {
            share = "" + (int) loginUser.integral;
            level = getLevelName(loginUser.experience);
        }
        shareCount.setText(share);
        userLevel.setText(level);
    }

    /**
     * 按经验值分级
     */
    private String getLevelName(float experience) {
        if (experience >= 2000) {
            return "钻石用户";
        } else if (experience >= 500) {
            return "黄金用户";
        } else if (experience >= 100) {
            return "白银用户";
        }
        return "普通用户";
    }
}
