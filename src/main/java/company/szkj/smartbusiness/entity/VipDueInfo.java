/*
 * Bmob-stored membership event written by FragmentMine.createVipDueLog, where imei receives the
 * user's object id and buyVipDay the user's remaining days.
 */
package company.szkj.smartbusiness.entity;

import cn.bmob.v3.BmobObject;

/**
 * 会员到期记录
 */
public class VipDueInfo extends BmobObject {
    private static final long serialVersionUID = 5590545625722535515L;

    public String imei;
    public String nickName;
    public double money;
    /* 会员剩余天数*/
    public int buyVipDay;

    /* 会员已到期*/
    public boolean isCloseVip;
    //不同渠道的信息
    public String descript;
}
