/*
 * Hosts MultiWaterPreviewFragment and hands it the MaterialBean list read from the "IMAGE_PATHS"
 * extra. If reading or casting the extra throws, the list stays null and the fragment shows no
 * images.
 */
package company.szkj.smartbusiness.ui.home.multiwater;

import com.vellatec.platform.common.BaseFragment;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;
import company.szkj.smartbusiness.ui.home.jointimage.MaterialBean;

import java.util.ArrayList;

public class MultiImagePreViewActivity extends ABaseActivity {

    ArrayList<MaterialBean> arrayList;

    @Override
    public void addViewIntoContent() {
        try {
            // An unchecked cast of the Serializable extra; a missing extra yields null.
            arrayList = (ArrayList<MaterialBean>) getIntent().getSerializableExtra("IMAGE_PATHS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        addView(R.layout.activity_fragment_no_title);
        fragment = new MultiWaterPreviewFragment();
        // The list must be set before the fragment's view is built, since initContentView reads
        // it.
        fragment.setArrayList(arrayList);
        showTypeContent(fragment);
    }

    MultiWaterPreviewFragment fragment;
    private void showTypeContent(BaseFragment fragment) {
        // replace swaps out whatever fragment is in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
