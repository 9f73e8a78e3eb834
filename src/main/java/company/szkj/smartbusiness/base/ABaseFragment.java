/*
 * Base for the app's fragments. On attach it prepares resources and the page-jump and business
 * helpers. It offers the same header helpers as the activity base, working on views found under a
 * root that the subclass passes in.
 */
package company.szkj.smartbusiness.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellatec.platform.common.BaseFragment;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.common.CommonBusiness;
import company.szkj.smartbusiness.common.PageJumpUtils;

/**
 * 应用内 Fragment 的基类：公共对象和标题栏
 */
public abstract class ABaseFragment extends BaseFragment {

    public Resources resources;
    public PageJumpUtils pageJumpUtils;
    public CommonBusiness commonBusiness;

    // 标题栏
    public View rlHeader;
    public View ivHeaderBack;
    public TextView tvHeaderTitle;
    public TextView tvRight;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        resources = context.getResources();
        // Created after super.onAttach, using the inherited mActivity rather than the context
        // argument.
        pageJumpUtils = new PageJumpUtils(mActivity);
        commonBusiness = new CommonBusiness();
    }

    public void initHeaderView(View root) {
        // Looks up the header inside the given root, so pass the fragment's inflated view; missing
        // ids leave fields null, and the setters skip them.
        rlHeader = root.findViewById(R.id.rlHeader);
        ivHeaderBack = root.findViewById(R.id.ivHeaderBack);
        tvHeaderTitle = root.findViewById(R.id.tvHeaderTitle);
        tvRight = root.findViewById(R.id.tvRight);
    }

    /**
     * 返回按钮关闭所在的页面
     */
    public void enableBack() {
        if (ivHeaderBack != null) {
            ivHeaderBack.setVisibility(View.VISIBLE);
            ivHeaderBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the hosting activity, not just this fragment.
                    mActivity.finish();
                }
            });
        }
    }

    public void setTitle(String title) {
        if (tvHeaderTitle != null) {
            tvHeaderTitle.setText(title);
        }
    }

    /**
     * @param color 颜色值（不是资源 id）
     */
    public void setTitleBg(int color) {
        if (rlHeader != null) {
            rlHeader.setBackgroundColor(color);
        }
    }

    public void setRightTitle(String text) {
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(text);
        }
    }
}
