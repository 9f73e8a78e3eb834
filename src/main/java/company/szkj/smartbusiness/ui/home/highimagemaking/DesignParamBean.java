/*
 * A width and height pair with a helper that fits a known aspect ratio into an available box. The
 * helper scales down only when the height at full available width would overflow.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import com.vellatec.platform.utils.LogUtil;

import java.io.Serializable;

public class DesignParamBean implements Serializable {
    private static final long serialVersionUID = -114425485072630639L;
    public float width;
    public float height;

    public static DesignParamBean getFitDesignParam(DesignParamBean knowParam, DesignParamBean factUseParam) {
        DesignParamBean designParamBean = null;
        float scale = 1f;
        // For example, fitting a known 1000x500 (ratio 2) into 800x300 gives scaledHeight 400 >
        // 300, a scale of 0.75 and a result of 600x300. Fitting it into 800x600 gives a height of
        // 400, which fits, so the scale stays 1 and the result is 800x400.
        float knowRatio = knowParam.width / knowParam.height;
        // Height at the available width, keeping the known aspect ratio
        float scaledHeight = factUseParam.width / knowRatio;
        float fitWidth = 0;
        float fitHeight = 0;
        if (scaledHeight > factUseParam.height) {
            scale = factUseParam.height / scaledHeight;
        }
        fitWidth = scale * factUseParam.width;
        fitHeight = scale * scaledHeight;
        LogUtil.e("FitScale", "  knowParam.width" + knowParam.width + "  knowParam.height" + knowParam.height
                + "  factUseParam.width" + factUseParam.width + "  factUseParam.height" + factUseParam.height);
        designParamBean = new DesignParamBean();
        designParamBean.width = fitWidth;
        designParamBean.height = fitHeight;
        LogUtil.e("FitScale", "  designParamBean.width" + designParamBean.width + "  designParamBean.height" + designParamBean.height);
        return designParamBean;
    }
}
