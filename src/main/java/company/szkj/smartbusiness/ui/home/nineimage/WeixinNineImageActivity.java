/*
 * Hosts the nine-grid fragment in the layout's container and routes the cropped-image result back
 * to it. currentFragment is set only in addViewIntoContent, so onFileSelected relies on that
 * having run. Code 10071 is the same request code the fragment passes when it launches the picker,
 * and other codes are ignored.
 */
package company.szkj.smartbusiness.ui.home.nineimage;

import com.vellatec.platform.common.BaseFragment;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

public class WeixinNineImageActivity extends ABaseActivity {
    public WeixinNineImageFragemnt currentFragment;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_fragment_no_title);
        currentFragment = new WeixinNineImageFragemnt();
        showTypeContent(currentFragment);
    }

    //显示内容页面
    private void showTypeContent(BaseFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onFileSelected(int requestCode, String path) {
        if (requestCode == 10071) {
            currentFragment.refreshCenterImage(path);
        }
    }
}
