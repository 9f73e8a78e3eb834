/*
 * Bmob-stored record of app-wide settings: newest version number, name, download address and
 * update notes, the update mode, the VIP fee, and switches for free use and ads.
 */
package company.szkj.smartbusiness.entity;

import cn.bmob.v3.BmobObject;

public class ConfigInfo extends BmobObject {

    private static final long serialVersionUID = -2892984537710941424L;
    /**
     * 最新版本号
     */
    public int versionCodeNewest;
    /**
     * 最新版本 url
     */
    public String versionNewestUrl;
    /**
     * 最新版本号
     */
    public String version;
    /**
     * 更新介绍
     */
    public String updateContent;
    /**
     * 会员费用
     */
    public int vipMoney;

    /**
     * 更新标志0不更新 1选择更新 2强制更新
     */
    public int updateFlag;
    /**
     * 启用免费使用模式
     */
    public boolean enableFreeUse;
    /**
     * 广告是否打开
     */
    public boolean adIsOpen;
}
