/*
 * Lists watermark templates, binding each WaterInfo's texts and colors into a card. When a card is
 * tapped, its view is drawn into a bitmap and saved as a PNG on a ThreadTask, and the file path
 * goes to the OnSelectWater listener that the fragment set. If the path comes back empty, a
 * failure toast is shown instead. Empty or invalid color strings fall back to a white background
 * and black text.
 */
package company.szkj.smartbusiness.ui.home.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.common.PageJumpUtils;

/**
 * @Description: 水印制作列表
 */
public class WaterTemplateAdapter extends RecyclerViewAdapterBase {

    /**
     * Used here only to build the rounded background drawable for each card.
     */
    private PageJumpUtils mPageJumpUtils;

    public WaterTemplateAdapter(Activity context) {
        super(context);
        mPageJumpUtils = new PageJumpUtils(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_maker_mode, parent, false));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Each item is cast to WaterInfo, so the list must hold only WaterInfo entries.
            final WaterInfo entity = ((WaterInfo) getItem(position));
            ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.tvCameraAddTime.setText(entity.time);
            viewHolder.tvCameraAddDate.setText(entity.date);
            viewHolder.tvCameraAddWeek.setText(entity.week);
            viewHolder.tvCameraAddContent.setText(entity.content);
            Drawable drawable = createBg(entity.parentBgColor);
            viewHolder.llRootParent.setBackground(drawable);
            setTextViewColor(viewHolder.tvCameraAddTime, entity.timeColor);
            setTextViewColor(viewHolder.tvCameraAddDate, entity.dateColor);
            setTextViewColor(viewHolder.tvCameraAddWeek, entity.weekColor);
            setTextViewColor(viewHolder.tvCameraAddContent, entity.contentColor);
            // Every bind sets a new listener holding this entity and the llRoot view to draw, so a
            // recycled holder never acts on its old item.
            viewHolder.llRoot.setOnClickListener(new DetailListener(entity,viewHolder.llRoot));
        }
    }

    /**
     * Example: a null or empty color becomes white, and a string that parseColor rejects, such as
     * "red1", is caught and leaves the white default in place.
     */
    public Drawable createBg(String color) {
        color = TextUtils.isEmpty(color) ? WaterInfo.WHITE_COLOR : color;
        int defaultColor = Color.parseColor(WaterInfo.WHITE_COLOR);
        try {
            defaultColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPageJumpUtils.getGradientDrawable(0, 8, defaultColor, defaultColor);
    }

    /**
     * An empty color uses black, a string that parseColor rejects is caught and also gives black,
     * and a null TextView is skipped.
     */
    public void setTextViewColor(TextView textView, String color) {
        if (textView != null) {
            try {
                int textColor = Color.parseColor(TextUtils.isEmpty(color) ? WaterInfo.DEFAULT_COLOR : color);
                textView.setTextColor(textColor);
            } catch (Exception e) {
                textView.setTextColor(Color.parseColor(WaterInfo.DEFAULT_COLOR));
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the card's views once for each inflated item.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private View llRootParent, llRoot;
        private TextView tvCameraAddTime, tvCameraAddDate, tvCameraAddWeek, tvCameraAddContent;
        private ImageView ivCameraAddIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            llRootParent = itemView.findViewById(R.id.llRootParent);
            llRoot = itemView.findViewById(R.id.llRoot);
            tvCameraAddTime = itemView.findViewById(R.id.tvCameraAddTime);
            tvCameraAddDate = itemView.findViewById(R.id.tvCameraAddDate);
            tvCameraAddWeek = itemView.findViewById(R.id.tvCameraAddWeek);
            tvCameraAddContent = itemView.findViewById(R.id.tvCameraAddContent);
            ivCameraAddIcon = itemView.findViewById(R.id.ivCameraAddIcon);
        }
    }

    class DetailListener implements View.OnClickListener {
        WaterInfo bean;
        View waterBg;
        public DetailListener(WaterInfo bean,View waterBg) {
            this.bean = bean;
            this.waterBg = waterBg;
        }

        @Override
        public void onClick(View v) {
            if (bean != null) {
                // The live view is drawn here on the main thread; the worker only writes the PNG.
                final Bitmap bitmap = loadBitmapFromViewByCanvas(waterBg);
                ThreadTask<String> task = new ThreadTask<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LProgressLoadingDialog.initProgressLoadingDialog((Activity) mContext, "正在努力...");
                    }

                    @Override
                    public String onDoInBackground() {
                        return BitmapReadUtils.savePNGToSD(bitmap, "addWater");
                    }

                    @Override
                    public void onResult(String path) {
                        super.onResult(path);
                        LProgressLoadingDialog.closeDialog();
                        // With no listener set, a successful save is simply dropped; an empty path
                        // shows the failure toast.
                        if (!TextUtils.isEmpty(path)) {
                            if (onSelectWater != null) {
                                onSelectWater.onClickAddWater(path);
                            }
                        } else {
                            AlertUtil.showLong(mContext, "合成失败!");
                        }
                    }
                };
                task.execute();
            }
        }
    }

    /**
     * Set by WaterTemplateFragment, which forwards the chosen path to CameraMakerActivity.
     */
    private OnSelectWater onSelectWater;

    public void setOnSelectWater(OnSelectWater onSelectWater) {
        this.onSelectWater = onSelectWater;
    }

    /**
     * Laying out the view at 0,0 draws it without its parent offset. A zero-sized view makes
     * createBitmap throw.
     */
    public static Bitmap loadBitmapFromViewByCanvas(View v) {
        // Example: a 900x240 card gives a 900x240 ARGB bitmap of about 864,000 bytes, at 4 bytes
        // per pixel.
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    /**
     * Receives the path of the PNG saved from the tapped template.
     */
    public interface OnSelectWater {
        void onClickAddWater(String backgroundPath);
    }
}
