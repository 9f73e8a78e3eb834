/*
 * User record for the account system: BmobUser supplies username and password, and the public
 * fields are the extra profile columns that USLoginActivity fills and saves with update() after
 * each login.
 */
package company.szkj.usersystem;

import cn.bmob.v3.BmobUser;

/**
 * 登录用户，账号和密码由 BmobUser 提供
 */
public class LoginUser extends BmobUser {

    private static final long serialVersionUID = 1L;
    /**
     * 当前版本
     */
    public String currentVersion;
    /**
     * 下载渠道
     */
    public String downloadChannel;
    /**
     * 经验
     */
    public float experience;
    /**
     * 头像地址
     */
    public String headImageUrl;
    /**
     * 积分
     */
    public float integral;
    /**
     * 是否会员
     */
    public boolean isVip;
    /**
     * 手机名称
     */
    public String mobileName;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 会员天数
     */
    public int remainUseDay;
    /**
     * 累计充值金额
     */
    public double spentMoney;
    /**
     * 登录次数
     */
    public int useCounts;

    /**
     * Same effect as assigning the public nickName field directly.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setVip(boolean vip) {
        this.isVip = vip;
    }
}
