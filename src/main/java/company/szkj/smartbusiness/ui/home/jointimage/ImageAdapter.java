/*
 * Binds MaterialBean items into an image grid. Each cell inflates the album item layout and loads
 * the bean's local path through Glide. A tap hands that path to the owning MyJointImageFragemnt.
 * Items are read only through the base class's getItem, so the list itself is kept by
 * RecyclerViewAdapterBase.
 */
package company.szkj.smartbusiness.ui.home.jointimage;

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
 * 时光相册的图片网格, 点击交给 fragment 打开图片.
 */
public class ImageAdapter extends RecyclerViewAdapterBase<MaterialBean> {

    private MyJointImageFragemnt fragment;

    public ImageAdapter(MyJointImageFragemnt fragment) {
        // The context for the base adapter comes from the fragment, so the fragment must already
        // be attached when the adapter is built.
        super(fragment.getContext());
        this.fragment = fragment;
    }

    // 相册没有管理模式
    public void setManageMode(boolean manageMode) {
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
            // Fills the @ViewInject fields, so ivAlbumImage can only be used after this call.
            ViewUtils.inject(this, itemView);
        }
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MaterialBean bean = getItem(position);
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        Glide.with(mContext).load("file://" + bean.path).into(contentViewHolder.ivAlbumImage);
        // A new listener is set on every bind, so a recycled cell reports the path of the bean it
        // now shows, not an earlier one.
        contentViewHolder.ivAlbumImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.clickOneImage(bean.path);
            }
        });
    }
}
