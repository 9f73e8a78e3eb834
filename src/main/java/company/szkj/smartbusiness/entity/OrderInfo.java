/*
 * Bmob-stored order; FragmentMine combines each order's creation time and buyVipDay to work out
 * when VIP membership ends.
 */
package company.szkj.smartbusiness.entity;

import cn.bmob.v3.BmobObject;

/**
 * 订单
 */
public class OrderInfo extends BmobObject {
    public String oderId;
    public String nickName;
    public String orderStatus;
    public double money;
    public String imei;
    public boolean isZfb;//是否支付宝付款
    public String descript;
    public int buyVipDay; //购买的天数
    public String downloadChannel = "";
}
