/*
 * Plain data for one watermark template. It holds the texts the card shows, a hex color string for
 * each text and for the card background, and a type that decides whether the time field holds the
 * time or the date.
 */
package company.szkj.smartbusiness.ui.home.camera;

import company.szkj.smartbusiness.entity.BaseBean;

public class WaterInfo extends BaseBean {

    public String time;
    public String date;
    public String week;
    public String mode;
    public String content;
    public String parentBgColor;
    public String timeColor;
    public String dateColor;
    public String weekColor;
    public String contentColor;
    public String name;
    public String nameColor;
    public boolean isVip;


    public static final String WHITE_COLOR = "#FFFFFF";
    public static final String DEFAULT_COLOR = "#000000";

    public static final int TYPE_TIME_DATE = 0;
    public static final int TYPE_DATE_TIME = 1;
    public int type;
}
