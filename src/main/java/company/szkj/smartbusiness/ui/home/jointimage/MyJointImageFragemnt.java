/*
 * Lists the image files found under the BitmapReadUtils cache path in a three-column staggered
 * grid, and reloads them each time lazyLoadData runs. If the stored "isFirstShow" flag is true, no
 * files are loaded and the empty view shows a tip text instead. Tapping the empty view goes
 * through UserSystemUtils.checkIsFirstShow and a storage permission check before opening
 * JointImageActivity. clickOneImage opens ImageFinishActivity for one path, passed under the
 * "image_path" extra.
 */
package company.szkj.smartbusiness.ui.home.jointimage;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.framework.callback.OnLoadDataListener;
import com.framework.check.ICheckPermission;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseFragment;
import company.szkj.smartbusiness.common.FileBrowerManage;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;
import company.szkj.usersystem.UserSystemUtils;

public class MyJointImageFragemnt extends ABaseFragment {


    @ViewInject(R.id.ptrRecyclerView)
    private PtrRecyclerView ptrRecyclerView;
    private ImageAdapter mAdapter;

    @Override
    public int getContentView() {
        return R.layout.fragment_my_joint_image;
    }


    @Override
    public void initContentView(View view) {
        super.initContentView(view);
        initHeaderView(view);
        setTitleBg(resources.getColor(R.color.theme_color));
        setTitle(resources.getString(R.string.image_joint_my));

        // Three columns that fill vertically, so items of different heights stack per column.
        ptrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // The adapter gets this fragment so it can reach it, for example clickOneImage.
        mAdapter = new ImageAdapter(this);
        // Manage mode off, so the grid is browse-only with no selection marks.
        mAdapter.setManageMode(false);
        mAdapter.setMode(PtrRecyclerView.Mode.DISABLED);
        ptrRecyclerView.setAdapter(mAdapter);
    }

    @ViewInject(R.id.tvEmptyTip)
    private TextView tvEmptyTip;

    @ViewInject(R.id.llEmpty)
    private LinearLayout llEmpty;

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        // Clearing first keeps repeated lazy loads from appending the same files twice.
        mAdapter.clear();
        // The key defaults to false, so when it has never been stored the cached files are listed.
        boolean isFirstShow = ApplicationLL.getUserSystemUtils().getSpUtils().getBoolean("isFirstShow", false);
        if (isFirstShow) {
            tvEmptyTip.setText("你没有同意相关协议和使用读取存储和保存图片相关的权限所以无法进行这项操作，如需使用请重新打开软件先同意相关协议和权限...");
        } else {
            mAdapter.appendList(FileBrowerManage.getFileList(BitmapReadUtils.getBitmapReadUtilsCachePath()));
        }
        mAdapter.notifyDataSetChanged();
        // The empty view shows both when the flag blocked loading and when the cache folder held
        // no files.
        if (mAdapter.getList().size() < 1) {
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            llEmpty.setVisibility(View.GONE);
        }
    }

    public void clickOneImage(String path) {
        Intent intent = new Intent(mActivity, ImageFinishActivity.class);
        intent.putExtra("image_path", path);
        startActivity(intent);
    }


    @OnClick(R.id.llEmpty)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.llEmpty:
                // A true result from checkIsFirstShow ends the tap without the permission check.
                if (new UserSystemUtils().checkIsFirstShow(mActivity)) {
                    return;
                }
                ICheckPermission.Ins().checkStorage(mActivity, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        // JointImageActivity opens only after the storage check reports success.
                        goActivity(JointImageActivity.class);
                    }
                });
                break;
        }
    }
}
