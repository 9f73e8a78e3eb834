/*
 * Serializable holder for one style option, whether a color, a font or a font size. It carries
 * display text, file paths, bounds and a selection flag that AddWordActivity toggles on swatch
 * taps.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import java.io.Serializable;

public class DiyAttrBean implements Serializable{
    private static final long serialVersionUID = -114425485072630639L;
    public String id;
    public String name;
    public String extendColor;
    public String fontSizeContent;
    public int fontSize;
    public String path;
    public String showPath;
    public String specialColor;

    public int width;
    public int height;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public boolean isSelected=false;
}
