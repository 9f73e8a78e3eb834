package company.szkj.smartbusiness.ui.home.sealmaker;

import android.graphics.Bitmap;

public class SealView extends CreateSeal {

    /**
     * @Param: sealVal: 印章的内容
     * @Param: sealBitmap: 给自定义控件加载个bitmap
     */
    public SealView(int type, String sealVal, Bitmap sealBitmap) {
        super(type, sealVal, sealBitmap);
    }

    /**
     * Draws the seal into a new square ARGB_8888 bitmap that is size pixels on each side. size
     * must be positive, or createBitmap throws.
     */
    public static Bitmap DrawDeal(int type, String sealVal, int size) {

        Bitmap sealBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);


        SealView sealView = new SealView(type, sealVal, sealBitmap);
        return sealView.getBitmap();
    }
}
