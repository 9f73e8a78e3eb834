/*
 * Shows the video-cropping tutorial screen: addViewIntoContent adds its layout to the base
 * activity, gives the header the theme color, a back button and a fixed title, then has Glide load
 * a bundled drawable into the image view.
 */
package company.szkj.smartbusiness.ui.home.teach;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

public class TeachCutActivity extends ABaseActivity {

    @ViewInject(R.id.ivExpImage)
    private ImageView ivExpImage;

    @ViewInject(R.id.tvExpContent)
    private TextView tvExpContent;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_teach_cut);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("视频裁剪教程");
        Glide.with(mActivity).load(R.drawable.teach_us_cut).into(ivExpImage);
    }

    /**
     * Left empty, so file-selection results have no effect on this screen.
     */
    @Override
    public void onFileSelected(int requestCode, String path) {

    }

}
