/*
 * Bmob-stored feedback entry: message text with the sender's contact, phone number and imei value.
 */
package company.szkj.smartbusiness.entity;

import cn.bmob.v3.BmobObject;

/**
 * 反馈
 */
public class FeedBackInfo extends BmobObject {
    private static final long serialVersionUID = 5590545625722535515L;
    public String contact;
    public String content;
    public String phoneNumber;
    public String imei;
}
