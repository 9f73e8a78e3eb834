/*
 * Shows a tutorial screen: addViewIntoContent adds its layout to the base activity, then sets up a
 * theme-colored header with a back button and a title taken from string resources.
 */
package company.szkj.smartbusiness.ui.home.teach;

import android.widget.ImageView;
import android.widget.TextView;

import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

public class TeachUsActivity extends ABaseActivity {

    @ViewInject(R.id.ivExpImage)
    private ImageView ivExpImage;

    @ViewInject(R.id.tvExpContent)
    private TextView tvExpContent;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_teach_us);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle(resources.getString(R.string.algorithm_remove_water_teach));
    }

    /**
     * Left empty, so file-selection results are ignored here.
     */
    @Override
    public void onFileSelected(int requestCode, String path) {

    }

}
