/*
 * Binds MaterialBean items into grid cells, loading each picture with Glide from a local file path
 * or from visit_url. In manage mode, the default, each cell shows a check icon; tapping the icon
 * or the picture flips the bean's isSelected flag, adds or removes the bean in selectImageList,
 * redraws the grid and calls back into the owning MultiWaterFragment to rebuild its strip. The
 * flag on each bean and the contents of selectImageList are kept in step by DetailListener and
 * selectAll. View type 2 is an "add" tile that gets no data bound.
 */
package company.szkj.smartbusiness.ui.home.multiwater;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.view.ViewUtils;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.ui.home.jointimage.MaterialBean;

import java.util.ArrayList;

public class MultiImageAdapter extends RecyclerViewAdapterBase<MaterialBean> {

    /**
     * Starts true, so check icons show unless setManageMode(false) is called.
     */
    private boolean isManageMode = true;
    /**
     * Holds the same bean objects as mList, in the order they were selected.
     */
    private ArrayList<MaterialBean> selectImageList = new ArrayList<>();
    private MultiWaterFragment fragemnt;

    public MultiImageAdapter(MultiWaterFragment fragment) {
        super(fragment.getContext());
        this.fragemnt = fragment;
    }

    /**
     * Returns the field itself, so callers see later changes and their edits affect the selection.
     */
    public ArrayList<MaterialBean> getSelectList() {
        return selectImageList;
    }


    /**
     * Only the list is emptied; each bean's isSelected flag stays as it was.
     */
    public void clearSelectList() {
        selectImageList.clear();
    }


    public void setManageMode(boolean manageMode) {
        isManageMode = manageMode;
    }


    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // Type 2 gets the add-tile layout; every other type gets the image cell.
        if (2 == viewType) {
            return new MultiImageAdapter.ContentViewHolder(getLayoutInflater().inflate(R.layout.layout_list_item_add, parent, false));
        } else {
            return new MultiImageAdapter.ContentViewHolder(getLayoutInflater().inflate(R.layout.layout_list_item_common_image, parent, false));
        }
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.ivDesignItemImage)
        public ImageView ivDesignItemImage;
        @ViewInject(R.id.ivDesignItemSelect)
        public ImageView ivDesignItemSelect;
        @ViewInject(R.id.tvDesignItemName)
        public TextView tvDesignItemName;
        @ViewInject(R.id.tvDesignItemDate)
        public TextView tvDesignItemDate;

        public ContentViewHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

    }


    /**
     * Sets every flag and adds the items not selected before to selectImageList, as a tap would.
     */
    public void selectAll() {
        for (int i = 0; i < mList.size(); i++) {
            MaterialBean bean = mList.get(i);
            // The flag check keeps an already selected bean from being added a second time.
            if (!bean.isSelected) {
                selectImageList.add(bean);
            }
            bean.isSelected = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Matches on path rather than on object identity, and removes at most one entry; with several
     * entries of the same path, the last one found is removed. Every bean in the list must have a
     * non-null path for equals to be called.
     */
    public void removeThis(MaterialBean bean) {
        int removeIndex = -1;
        for (int j = 0; j < selectImageList.size(); j++) {
            if (selectImageList.get(j).path.equals(bean.path)) {
                removeIndex = j;
            }
        }
        if (removeIndex != -1) {
            selectImageList.remove(removeIndex);
        }
    }

    /**
     * Splits the screen width, less the margin, into countNum equal widths and sets the height as
     * width divided by scaleWidth. For example, 1080 px screen, 10 dp at density 3 = 30 px: 1050 /
     * 3 = 350 px wide, 350 / 0.75 = 466 px tall. The view's existing layout params are changed in
     * place.
     */
    public void daynamicCalImageWH(View img, int marginDp, final int countNum, double scaleWidth) {
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        int marginPx = SizeUtils.dp2px(mContext, marginDp);
        int availableWidth = (int) (screenWidth - marginPx);
        int itemWidth = availableWidth / countNum;
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = (int) (itemWidth / scaleWidth);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add tile (type 2) has no bean, so binding is skipped.
        if (getItemViewType(position) != 2) {
            final MaterialBean bean = getItem(position);
            if (holder instanceof ContentViewHolder) {
                MultiImageAdapter.ContentViewHolder contentViewHolder = (MultiImageAdapter.ContentViewHolder) holder;
                // Three per row with a 3:4 width-to-height ratio, so each cell is taller than
                // wide.
                daynamicCalImageWH(contentViewHolder.ivDesignItemImage, 10, 3, 3.0 / 4.0);
                // The local file is used only when visit_url is empty and path is set; in every
                // other case visit_url is loaded.
                if (TextUtils.isEmpty(bean.visit_url) && !TextUtils.isEmpty(bean.path)) {
                    Glide.with(mContext).load("file://" + bean.path).into(contentViewHolder.ivDesignItemImage);

                } else {
                    Glide.with(mContext).load(bean.visit_url).into(contentViewHolder.ivDesignItemImage);

                }
                if (isManageMode) {
                    contentViewHolder.ivDesignItemSelect.setVisibility(View.VISIBLE);
                    if (bean.isSelected) {
                        contentViewHolder.ivDesignItemSelect.setImageResource(R.drawable.ic_checked);
                    } else {
                        contentViewHolder.ivDesignItemSelect.setImageResource(R.drawable.ic_check);
                    }

                    // The icon and the picture each get their own listener for the same bean, so
                    // either tap toggles it.
                    contentViewHolder.ivDesignItemSelect.setOnClickListener(new MultiImageAdapter.DetailListener(bean));
                    contentViewHolder.ivDesignItemImage.setOnClickListener(new MultiImageAdapter.DetailListener(bean));
                } else {
                    contentViewHolder.ivDesignItemSelect.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Toggles one bean's selection and keeps selectImageList matching the new flag.
     */
    class DetailListener implements View.OnClickListener {
        MaterialBean bean;

        public DetailListener(MaterialBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            bean.isSelected = !bean.isSelected;
            if (bean.isSelected) {
                selectImageList.add(bean);
            } else {
                removeThis(bean);
            }
            // Redraws every cell, since selectAll and toggles change icons outside the tapped
            // cell.
            notifyDataSetChanged();

            // Lets the fragment rebuild its strip after each selection change.
            fragemnt.addImageToContent();
        }
    }
}
