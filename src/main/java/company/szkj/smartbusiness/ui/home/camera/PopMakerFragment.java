/*
 * Builds the tab pager shown in the camera activity's watermark panel. It holds three
 * WaterTemplateFragment pages created with types 0, 1 and 2, whose tab titles come from the
 * source_category string array.
 */
package company.szkj.smartbusiness.ui.home.camera;

import com.vellatec.platform.utils.AttrsUtils;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.BaseTabFragment;

import java.util.ArrayList;
import java.util.List;

public class PopMakerFragment extends BaseTabFragment {

    public PopMakerFragment() {
    }

    @Override
    public void addFragmentToTab() {
        setPressTextColor(resources.getColor(R.color.material_bule));
        setNormalTextColor(resources.getColor(R.color.black_dark));
        // The fragment list below is built in type order 0, 1, 2, alongside these titles.
        List<String> mTabTitles = AttrsUtils.getListFormArray(mActivity, R.array.source_category);
        List mFragments = new ArrayList<>();
        WaterTemplateFragment commonFragment = WaterTemplateFragment.newInstance(0);
        mFragments.add(commonFragment);

        WaterTemplateFragment checkInFragment = WaterTemplateFragment.newInstance(1);
        mFragments.add(checkInFragment);

        WaterTemplateFragment workFragment = WaterTemplateFragment.newInstance(2);
        mFragments.add(workFragment);
        addTabFragment(mFragments, mTabTitles);
    }
}
