/*
 * Serializable description of one edited layer. It holds either text with font, color, size and
 * line length, or image paths, plus placement: rotation, scale, center, bounds and limits. Being
 * Serializable lets AddWordActivity return it as an Intent extra, with only the text, color and
 * line length filled in.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import java.io.Serializable;

public class DiyLayerBean implements Serializable{
    private static final long serialVersionUID = -114425485072630639L;
    public String id;

    public String editImageUrl;

    public String editWord;
    public String editWordFont;
    public String editWordFontPath;
    public String editWordColor;
    public int editWordFontSize;
    public int editWordLineLength;

    public String editImagePath;
    public String editWordImagePath;

    public float degree=0;
    public float scale=1;
    public float centerPointX=0;
    public float centerPointY=0;
    public int width=0;
    public int height=0;
    public int left=0;
    public int top=0;
    public int right=0;
    public int bottom=0;
    public int leftLimit=0;
    public int topLimit=0;
    public int rightLimit=0;
    public int bottomLimit=0;
    public float x=0;
    public float y=0;
    public int editMode=0;

    public boolean isUpdate=false;


}
