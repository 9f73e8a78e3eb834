/*
 * Shows MultiWaterFragment in R.id.container, using a layout without a title bar.
 */
package company.szkj.smartbusiness.ui.home.multiwater;

import com.vellatec.platform.common.BaseFragment;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

/**
 * 图片批量加水印: 承载 MultiWaterFragment
 */
public class MultiImageActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_fragment_no_title);
        showTypeContent(new MultiWaterFragment());
    }

    //显示内容页面
    private void showTypeContent(BaseFragment fragment) {
        // Uses replace rather than add, so calling this again swaps out any fragment already in
        // the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
