/*
 * Bmob-stored order record with the same fields as OrderInfo, each labelled inline;
 * downloadChannel starts as an empty string instead of null.
 */
package company.szkj.smartbusiness.entity;

import cn.bmob.v3.BmobObject;

/**
 * 预定订单
 */
public class PrePayInfo extends BmobObject {
    /*用户使用ID*/
    public String imei;
    /*支付赛钱ID*/
    public String nickName;
    /*订单号*/
    public String oderId;
    /*支付金额*/
    public double money;
    /*订单状态*/
    public String orderStatus;
    /*是否支付宝付款*/
    public boolean isZfb;
    /*广告渠道*/
    public String descript;
    /*购买的天数*/
    public int buyVipDay;
    public String downloadChannel = "";
}
