/*
 * Bmob-stored item holding text content with an image address, a source label and a page link.
 */
package company.szkj.smartbusiness.entity;

import cn.bmob.v3.BmobObject;

/**
 * 防骗
 */
public class FangInfo extends BmobObject {
    private static final long serialVersionUID = -2892984537710941424L;
    public String content;
    /**
     * 广告的新闻地址
     */
    public String H5Url;
    public String imageUrl;
    public String source;
}
