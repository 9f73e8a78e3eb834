/*
 * Holds one image item's name, local path, remote visit_url and selection flag as public fields.
 */
package company.szkj.smartbusiness.ui.home.jointimage;

import company.szkj.smartbusiness.entity.BaseBean;

/**
 * 一张图片素材: 本地路径或网络地址, 以及是否被选中
 */
public class MaterialBean extends BaseBean {
    public String name;
    public String path;
    public String visit_url;
    public boolean isSelected;

    public MaterialBean() {
    }
}
