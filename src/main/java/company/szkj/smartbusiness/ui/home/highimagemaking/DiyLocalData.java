/*
 * Builds fixed in-memory lists of text colors, fonts and font sizes, hands them out, and offers a
 * lookup against a static id map. The constructor fills all three lists once. Each entry is a
 * DiyAttrBean that uses only the fields for its kind: name and extendColor for colors, name and
 * path for fonts, and fontSizeContent, fontSize and path for sizes. The getters return the lists
 * themselves, so a caller that changes an entry or its flag changes it for every other user of the
 * same instance.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DiyLocalData {
    private ArrayList<DiyAttrBean> colorAttrs=new ArrayList<>();
    private ArrayList<DiyAttrBean> fontAttrs=new ArrayList<>();
    private ArrayList<DiyAttrBean> fontSizeAttrs=new ArrayList<>();

    /**
     * Because the map is static, one map is shared by every instance of this class.
     */
    private static HashMap<String, String> diyImageCaches = new HashMap<>();
    /**
     * Returns true only when id is non-empty, the map is non-empty and the map holds a non-empty
     * value under id. A null or empty id returns false at once, and so does an empty map, because
     * the loop body never runs.
     */
    public boolean isCache(String id) {
        boolean isCache=false;
        if (TextUtils.isEmpty(id)) {
            return isCache;
        }
        for (int i = 0; i < diyImageCaches.size(); i++) {
            String cacheId=diyImageCaches.get(id);
            if (!TextUtils.isEmpty(cacheId)) {
                isCache=true;
            }
        }
        return isCache;
    }

    /**
     * All three lists are filled as soon as the object exists, so the getters need no earlier
     * call.
     */
    public DiyLocalData() {
        loadWordColorAndFront();
    }

    /**
     * Clears colorAttrs and fontAttrs before adding to them, but only appends to fontSizeAttrs;
     * the single call from the constructor keeps that list from being filled twice.
     */
    private void loadWordColorAndFront() {
        colorAttrs.clear();
        fontAttrs.clear();

        // Ten color entries follow in a fixed order. The first two share the same extendColor and
        // both set a white specialColor.
        DiyAttrBean attrBean = new DiyAttrBean();
        attrBean.name = "回退";
        attrBean.extendColor = "#0f0f0f";
        attrBean.specialColor = "#FFFFFF";
        colorAttrs.add(attrBean);
        DiyAttrBean attrBeanBlack = new DiyAttrBean();
        attrBeanBlack.name = "黑";
        attrBeanBlack.extendColor = "#0f0f0f";
        attrBeanBlack.specialColor = "#FFFFFF";
        colorAttrs.add(attrBeanBlack);
        DiyAttrBean attrBeanGray = new DiyAttrBean();
        attrBeanGray.name = "灰";
        attrBeanGray.extendColor = "#8b8b8b";
        // From here on specialColor stays null, so code that checks it with TextUtils.isEmpty, as
        // AddWordActivity does, leaves the label color unchanged for these swatches.
        colorAttrs.add(attrBeanGray);
        DiyAttrBean attrBeanWhite = new DiyAttrBean();
        attrBeanWhite.name = "白";
        attrBeanWhite.extendColor = "#ffffff";
        colorAttrs.add(attrBeanWhite);
        DiyAttrBean attrBeanOrange = new DiyAttrBean();
        attrBeanOrange.name = "橙";
        attrBeanOrange.extendColor = "#f99154";
        colorAttrs.add(attrBeanOrange);
        DiyAttrBean attrBeanYellow = new DiyAttrBean();
        attrBeanYellow.name = "黄";
        attrBeanYellow.extendColor = "#f8e654";
        colorAttrs.add(attrBeanYellow);
        DiyAttrBean attrBeanGreen = new DiyAttrBean();
        attrBeanGreen.name = "绿";
        attrBeanGreen.extendColor = "#cbe198";
        colorAttrs.add(attrBeanGreen);
        DiyAttrBean attrBeanGreen1 = new DiyAttrBean();
        attrBeanGreen1.name = "青";
        attrBeanGreen1.extendColor = "#54f9ef";
        colorAttrs.add(attrBeanGreen1);
        DiyAttrBean attrBeanBlue = new DiyAttrBean();
        attrBeanBlue.name = "蓝";
        attrBeanBlue.extendColor = "#549ef9";
        colorAttrs.add(attrBeanBlue);
        DiyAttrBean attrBeanPurple = new DiyAttrBean();
        attrBeanPurple.name = "紫";
        attrBeanPurple.extendColor = "#f954ef";
        colorAttrs.add(attrBeanPurple);

        // Eight font entries, each identified by a relative .ttf path with name as its label; no
        // color fields are set.
        DiyAttrBean attrBeanFont = new DiyAttrBean();
        attrBeanFont.name = "字体1";
        attrBeanFont.path = "fonts/ziti1.ttf";
        fontAttrs.add(attrBeanFont);
        DiyAttrBean attrBeanFont1 = new DiyAttrBean();
        attrBeanFont1.name = "字体2";
        attrBeanFont1.path = "fonts/ziti2.ttf";
        fontAttrs.add(attrBeanFont1);
        DiyAttrBean attrBeanFont2 = new DiyAttrBean();
        attrBeanFont2.name = "字体3";
        attrBeanFont2.path = "fonts/ziti3.ttf";
        fontAttrs.add(attrBeanFont2);

        DiyAttrBean attrBeanFont3 = new DiyAttrBean();
        attrBeanFont3.name = "英文1";
        attrBeanFont3.path = "fonts/yingwen1.ttf";
        fontAttrs.add(attrBeanFont3);
        DiyAttrBean attrBeanFont4 = new DiyAttrBean();
        attrBeanFont4.name = "英文2";
        attrBeanFont4.path = "fonts/yingwen2.ttf";
        fontAttrs.add(attrBeanFont4);
        DiyAttrBean attrBeanFont5 = new DiyAttrBean();
        attrBeanFont5.name = "英文3";
        attrBeanFont5.path = "fonts/yingwen3.ttf";
        fontAttrs.add(attrBeanFont5);
        DiyAttrBean attrBeanFont6 = new DiyAttrBean();
        attrBeanFont6.name = "英文4";
        attrBeanFont6.path = "fonts/yingwen4.ttf";
        fontAttrs.add(attrBeanFont6);
        DiyAttrBean attrBeanFont7 = new DiyAttrBean();
        attrBeanFont7.name = "英文5";
        attrBeanFont7.path = "fonts/yingwen5.ttf";
        fontAttrs.add(attrBeanFont7);

        // Nine size entries, each pairing a label in fontSizeContent with a size and a font path,
        // with sizes falling from 32 to 10. The labels and paths repeat those of the font list,
        // and the last label and path appear twice with different sizes, so neither one is a
        // unique key.
        DiyAttrBean attrBeanFontSize = new DiyAttrBean();
        attrBeanFontSize.fontSizeContent = "字体1";
        attrBeanFontSize.fontSize = 32;
        attrBeanFontSize.path = "fonts/ziti1.ttf";
        fontSizeAttrs.add(attrBeanFontSize);
        DiyAttrBean attrBeanFontSize1 = new DiyAttrBean();
        attrBeanFontSize1.fontSizeContent = "字体2";
        attrBeanFontSize1.fontSize = 28;
        attrBeanFontSize1.path = "fonts/ziti2.ttf";
        fontSizeAttrs.add(attrBeanFontSize1);
        DiyAttrBean attrBeanFontSize2 = new DiyAttrBean();
        attrBeanFontSize2.fontSizeContent = "字体3";
        attrBeanFontSize2.fontSize = 24;
        attrBeanFontSize2.path = "fonts/ziti3.ttf";
        fontSizeAttrs.add(attrBeanFontSize2);

        DiyAttrBean attrBeanFontSize3 = new DiyAttrBean();
        attrBeanFontSize3.fontSizeContent = "英文1";
        attrBeanFontSize3.fontSize = 22;
        attrBeanFontSize3.path = "fonts/yingwen1.ttf";
        fontSizeAttrs.add(attrBeanFontSize3);
        DiyAttrBean attrBeanFontSize4 = new DiyAttrBean();
        attrBeanFontSize4.fontSizeContent = "英文2";
        attrBeanFontSize4.fontSize = 20;
        attrBeanFontSize4.path = "fonts/yingwen2.ttf";
        fontSizeAttrs.add(attrBeanFontSize4);
        DiyAttrBean attrBeanFontSize5 = new DiyAttrBean();
        attrBeanFontSize5.fontSizeContent = "英文3";
        attrBeanFontSize5.fontSize = 18;
        attrBeanFontSize5.path = "fonts/yingwen3.ttf";
        fontSizeAttrs.add(attrBeanFontSize5);
        DiyAttrBean attrBeanFontSize6 = new DiyAttrBean();
        attrBeanFontSize6.fontSizeContent = "英文4";
        attrBeanFontSize6.fontSize = 13;
        attrBeanFontSize6.path = "fonts/yingwen4.ttf";
        fontSizeAttrs.add(attrBeanFontSize6);
        DiyAttrBean attrBeanFontSize7 = new DiyAttrBean();
        attrBeanFontSize7.fontSizeContent = "英文5";
        attrBeanFontSize7.fontSize = 11;
        attrBeanFontSize7.path = "fonts/yingwen5.ttf";
        fontSizeAttrs.add(attrBeanFontSize7);
        DiyAttrBean attrBeanFontSize8 = new DiyAttrBean();
        attrBeanFontSize8.fontSizeContent = "英文5";
        attrBeanFontSize8.fontSize = 10;
        attrBeanFontSize8.path = "fonts/yingwen5.ttf";
        fontSizeAttrs.add(attrBeanFontSize8);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<DiyAttrBean> getColorAttrs() {
        return colorAttrs;
    }

    public ArrayList<DiyAttrBean> getFontAttrs() {
        return fontAttrs;
    }

    public ArrayList<DiyAttrBean> getFontSizeAttrs() {
        return fontSizeAttrs;
    }
}
