package company.szkj.smartbusiness.ui.home.jointimage;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.view.ViewUtils;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.smartbusiness.R;

/**
 * 时光相册的图片网格. 管理模式下点击切换选中, 否则点击交给 fragment 打开图片.
 */
public class ImageAdapter extends RecyclerViewAdapterBase<MaterialBean> {

    private boolean isManageMode = false;
    private MyJointImageFragemnt fragment;

    public ImageAdapter(MyJointImageFragemnt fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
    }

    public void setManageMode(boolean manageMode) {
        isManageMode = manageMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(getLayoutInflater().inflate(R.layout.tool_item_album_image, parent, false));
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.ivAlbumImage)
        public ImageView ivAlbumImage;

        public ContentViewHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MaterialBean bean = getItem(position);
        if (bean == null || !(holder instanceof ContentViewHolder)) {
            return;
        }
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        if (TextUtils.isEmpty(bean.visit_url) && !TextUtils.isEmpty(bean.path)) {
            Glide.with(mContext).load("file://" + bean.path).into(contentViewHolder.ivAlbumImage);
        } else {
            Glide.with(mContext).load(bean.visit_url).into(contentViewHolder.ivAlbumImage);
        }
        // 管理模式下选中的图片半透明显示
        contentViewHolder.ivAlbumImage.setAlpha(isManageMode && bean.isSelected ? 0.5f : 1f);
        contentViewHolder.ivAlbumImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isManageMode) {
                    bean.isSelected = !bean.isSelected;
                    notifyDataSetChanged();
                } else {
                    fragment.clickOneImage(bean.path);
                }
            }
        });
    }
}
