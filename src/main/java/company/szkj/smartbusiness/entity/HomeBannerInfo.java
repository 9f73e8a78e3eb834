package company.szkj.smartbusiness.entity;

import cn.bmob.v3.BmobObject;

public class HomeBannerInfo extends BmobObject {

    public String type;//类型 文字作为类型 图片 作为图片链接

    public String jumpUrl;//跳转的链接
    public String title;
    public String imageUrl;
}
