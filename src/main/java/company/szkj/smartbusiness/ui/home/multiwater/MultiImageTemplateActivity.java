/*
 * Lets the user decorate the first of several chosen images with stickers, text labels and
 * freehand strokes, then stamps that same decoration onto every chosen image. The first image's
 * bounds size the preview box; each sticker or word becomes a DiyLayerBean in diyLayerBeans, and
 * loadAllLayerToContent rebuilds one ImageEditView per bean in flDiyEditContent, with list order
 * as stacking order. The pen, sticker and text buttons share one bottom panel, svEditArea, so
 * onClick turns the other two modes off before toggling its own. On completion mergeThisImage
 * walks the images one background task at a time, drawing flWaterArea over each, and passes the
 * saved paths to MultiImagePreViewActivity.
 */
package company.szkj.smartbusiness.ui.home.multiwater;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AttrsUtils;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.EditWaterCommonActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.AddWordActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.DesignParamBean;
import company.szkj.smartbusiness.ui.home.highimagemaking.DiyAttrBean;
import company.szkj.smartbusiness.ui.home.highimagemaking.DiyLayerBean;
import company.szkj.smartbusiness.ui.home.highimagemaking.DiyLocalData;
import company.szkj.smartbusiness.ui.home.highimagemaking.ImageEditView;
import company.szkj.smartbusiness.ui.home.highimagemaking.Text2BitmapUtils;
import company.szkj.smartbusiness.ui.home.jointimage.MaterialBean;
import company.szkj.smartbusiness.widget.TuyaView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiImageTemplateActivity extends EditWaterCommonActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_WATER_MULTI = 1703;

    /**
     * Extra key used both for the incoming list of MaterialBean and for the merged result list
     * handed to the preview screen.
     */
    public static final String IMAGE_PATHS = "IMAGE_PATHS";
    private final String TAG = "HighEditImageActivity";
    @ViewInject(R.id.ivEditImage)
    private ImageView ivEditImage;//编辑的图片
    /**
     * Taken from the first incoming image; stays null when the list is empty, and then
     * loadImageEdit keeps the 1080x1920 defaults.
     */
    private String path;//编辑的图片地址
    @ViewInject(R.id.flDiyEditContent)
    private FrameLayout flDiyEditContent;//可以挂载图片标签的父容器

    @ViewInject(R.id.rlMaxContainer)
    private RelativeLayout rlMaxContainer;//规定的一个容器

    //add view ui
    @ViewInject(R.id.ivAddText)
    private ImageView ivAddText;//添加文字标签 ui
    @ViewInject(R.id.tvMakingDone)
    private TextView tvMakingDone;//完成标签 ui
    private Drawable editDrawable;//编辑按钮资源文件     添加的标签显示用
    private Drawable deleteDrawable;//删除按钮资源文件      添加的标签显示用
    /**
     * Used only when path is empty or its file does not exist; otherwise loadImageEdit overwrites
     * both with the decoded bounds.
     */
    private float imageWidth = 1080;//指定的宽度
    private float imageHeight = 1920;//指定的高度
    /**
     * Fitted display size of the preview, computed once in loadImageEdit; half its width and
     * height bound the starting scale of each new layer.
     */
    private DesignParamBean designParamBean;

    /**
     * Copied into every layer bean as its movement limits in addWordTouchToContent.
     */
    private int left, top, right, bottom;//可编辑区域边界
    private boolean isFirstOutBorder = true;//是否第一次编写工作出图片的边界

    private DiyLocalData diyLocalData;//添加内容的数据本地化
    /**
     * Reset from the topmost layer each time loadAllLayerToContent rebuilds the views; 1 marks an
     * image layer and 0 a word layer, as set in addBitmapToArea and addWordToArea.
     */
    private int editMode = 0;//编辑类型  0 文字模式 1 图片模式
    private final int WORD_EDIT_MODE_NONE = -1;//初始状态 ,
    private final int WORD_EDIT_MODE_FRONT = 0;//文字模式
    private final int WORD_EDIT_MODE_COLOR = 1;//颜色模式
    private final int WORD_EDIT_MODE_FRONT_SIZE = 2;//字体大小模式
    /**
     * Index into colorAttrs for the pen colour; cell 0 of the colour grid acts as undo rather than
     * a colour choice.
     */
    private int colorIndex = 0;//颜色选择的索引
    private int styleIndex = 0;//样式的索引
    private int wordEditMode = -1;//添加文字模式的类型
    private ArrayList<DiyAttrBean> colorAttrs = new ArrayList<>();//颜色选择模式添加的集合
    private ArrayList<DiyAttrBean> fontAttrs = new ArrayList<>();//字体样式模式的字体集合
    private ArrayList<DiyAttrBean> fontSizeAttrs = new ArrayList<>();//字体大小模式的集合

    /**
     * Layers in stacking order: the last bean is drawn on top and is the one getTopEditLayerBean
     * returns. Its indices must match the child order of flDiyEditContent, because several methods
     * read both lists with the same index.
     */
    public ArrayList<DiyLayerBean> diyLayerBeans = new ArrayList<>();//添加的所有标签集合
    //******************添加视图模块 到底部的集合**********************
    @ViewInject(R.id.llEditArea)
    private LinearLayout llEditArea;
    @ViewInject(R.id.svEditArea)
    private ScrollView svEditArea;

    /**
     * //图层模块
     */
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.rl_bottom)
    private LinearLayout rl_bottom;
    @ViewInject(R.id.tv_video)
    private TuyaView tv_video;
    @ViewInject(R.id.flWaterArea)
    private FrameLayout flWaterArea;

    /**
     * Never null after initWidget; the merge chain walks it by index.
     */
    private ArrayList<MaterialBean> allImages;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.multi_water_template_image_activity);
        initWidget();
    }

    protected void initWidget() {
        //初始化数据
        Intent mIntent = getIntent();
        // The unchecked cast relies on the caller storing an ArrayList of MaterialBean under
        // IMAGE_PATHS; when the extra is absent an empty list is used instead.
        allImages = (ArrayList<MaterialBean>) mIntent.getSerializableExtra(IMAGE_PATHS);
        if (allImages == null) {
            allImages = new ArrayList<>();
        }
        if (allImages.size() > 0) {
            path = allImages.get(0).path;
        }
        deleteDrawable = resources.getDrawable(R.drawable.edit_cancel);
        editDrawable = resources.getDrawable(R.drawable.edit_word);
        // Must exist before loadWordColorAndFront, which copies its font and font size lists.
        diyLocalData = new DiyLocalData();
        // Order matters: the colour and font lists are filled before any button can read them, and
        // loadImageEdit needs path, which was set just above.
        loadWordColorAndFront();
        initUI();
        loadImageEdit();

        //画笔触摸事件
        tv_video.setOnTouchListener(new TuyaView.OnTouchListener() {
            @Override
            public void onDown() {
                isFreeDraw = false;
                svEditArea.setVisibility(View.GONE);
                iv_pen.setImageResource(R.drawable.add_tuya_n);

            }

            @Override
            public void onUp() {
            }
        });

    }

    /**
     * 检索数据,并加入到对应的集合中
     */
    private void loadWordColorAndFront() {
        // The two arrays are read pairwise by index, so the name array needs at least as many
        // entries as the colour array.
        List<String> colorBgs = AttrsUtils.getListFormArray(mActivity, R.array.seven_color);
        List<String> colorBgNames = AttrsUtils.getListFormArray(mActivity, R.array.seven_color_name);
        for (int i = 0; i < colorBgs.size(); i++) {
            DiyAttrBean attr = new DiyAttrBean();
            attr.name = colorBgNames.get(i);
            attr.extendColor = colorBgs.get(i);
            attr.specialColor = "#FFFFFF";
            colorAttrs.add(attr);
        }
        fontAttrs.addAll(diyLocalData.getFontAttrs());
        fontSizeAttrs.addAll(diyLocalData.getFontSizeAttrs());

        // Marks the default selections; colorAttrs and fontAttrs must both be non-empty or get(0)
        // throws IndexOutOfBoundsException.
        colorAttrs.get(colorIndex).isSelected = true;
        fontAttrs.get(styleIndex).isSelected = true;
    }


    /**
     * 加载图片数据,并初始化加载图片.
     */
    private void loadImageEdit() {
        //获取图片的长度和宽度
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // inJustDecodeBounds makes decodeFile read only the header, filling outWidth and
            // outHeight without allocating pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            Log.e("BitmapReadUtils", "Bitmap Width == " + options.outWidth);
            Log.e("BitmapReadUtils", "Bitmap Height == " + options.outHeight);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }
        DesignParamBean origin = new DesignParamBean();
        origin.width = imageWidth;
        origin.height = imageHeight;
        //目标
        DesignParamBean target = new DesignParamBean();
        target.width = contentWidth;
        // The target area is the content size with 100 dp taken off the height.
        target.height = contentHeight - SizeUtils.dp2px(mActivity, 100);
        //计算
        designParamBean = DesignParamBean.getFitDesignParam(origin, target);
        //设置
        RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams) rlMaxContainer.getLayoutParams();
        rlParam.width = (int) designParamBean.width;
        rlParam.height = (int) designParamBean.height;
        rlMaxContainer.setLayoutParams(rlParam);
        Glide.with(mActivity).load(path).into(ivEditImage);
    }

    /**
     * **********************************************界面交互事件**********************************************以下
     */
    @ViewInject(R.id.rl_close)
    private RelativeLayout rl_close;
    @ViewInject(R.id.iv_icon)
    private ImageView iv_icon;
    @ViewInject(R.id.iv_pen)
    private ImageView iv_pen;

    private void initUI() {
        LinearLayout rl_pen = (LinearLayout) findViewById(R.id.rl_pen);
        LinearLayout rl_icon = (LinearLayout) findViewById(R.id.rl_icon);
        LinearLayout rl_text = (LinearLayout) findViewById(R.id.rl_text);


        rl_pen.setOnClickListener(this);
        rl_icon.setOnClickListener(this);
        rl_text.setOnClickListener(this);
        tvMakingDone.setOnClickListener(this);
        rl_close.setOnClickListener(this);
    }

    private void initWaterMark() {
        llEditArea.removeAllViews();
        int itemHeight = (int) getResources().getDimension(R.dimen.dp80);
        int padding = (int) getResources().getDimension(R.dimen.dp10);
        // Row count is the ceiling of expressions.length / 4; for example 10 stickers give 2 full
        // rows plus 1 partial row, 3 in all, with the last holding items 8 and 9.
        int fullRowCount = expressions.length / 4;
        int partialRowCount = expressions.length % 4 == 0 ? 0 : 1;
        int rowCount = (fullRowCount + partialRowCount);
        for (int i = 0; i < rowCount; i++) {//ROW
            LinearLayout rowLayout = new LinearLayout(mActivity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 4; j++) {// COLUMN
                final int itemIndex = i * 4 + j;
                // Guards the partial last row, where fewer than four cells are filled.
                if (itemIndex < expressions.length) {
                    ImageView image = new ImageView(this);
                    image.setPadding(padding, padding, padding, padding);
                    final int expressionResId = expressions[itemIndex];
                    image.setImageResource(expressionResId);

                    // Each cell takes a quarter of contentWidth and the dp80 height.
                    image.setLayoutParams(new ViewGroup.LayoutParams(
                            contentWidth / 4, itemHeight));
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing a sticker closes the sticker panel first, so it is hidden
                            // when the picker or the new layer appears.
                            isWatermark = false;
                            switchWatermark();
                            iv_icon.setImageResource(R.drawable.add_image_n);
                            // 第一项用于从相册选择图片
                            if (itemIndex == 0) {
                                // Request code 10069 is matched in onFileSelected, which adds the
                                // picked file as an image layer.
                                pageJumpUtils.selectedImage(mActivity, 10069);
                            } else {
                                addExpressionToWindow(expressionResId);
                            }
                        }
                    });
                    rowLayout.addView(image);
                }
            }
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    contentWidth, itemHeight);
            llEditArea.addView(rowLayout, lparams);
        }
    }

    private void addExpressionToWindow(final int resId) {
        Bitmap src = BitmapFactory.decodeResource(resources, resId);
        addBitmapToArea(src);
    }

    private void addBitmapToArea(Bitmap bitmap) {
        isHasEdit = true;
        // Image layers are kept as file paths, so the bitmap is written out as a PNG and read back
        // from that path on every rebuild.
        String bitmapPath = BitmapReadUtils.savePNGToSD(bitmap, "temp");
        DiyLayerBean diyLayerBean = new DiyLayerBean();
        diyLayerBean.editMode = 1;
        diyLayerBean.editImagePath = bitmapPath;
        diyLayerBeans.add(diyLayerBean);
        // Any added layer triggers a full rebuild of the edit area.
        loadAllLayerToContent();
    }

    private void addWordToArea(DiyLayerBean diyLayerBean) {
        isHasEdit = true;
        diyLayerBean.editMode = 0;
        // Word layers take the font currently selected by styleIndex.
        diyLayerBean.editWordFont = fontAttrs.get(styleIndex).name;
        diyLayerBean.editWordFontPath = fontAttrs.get(styleIndex).path;

        diyLayerBeans.add(diyLayerBean);
        loadAllLayerToContent();
    }

    /**
     * 加载分层内容到画布中
     */
    private void loadAllLayerToContent() {
        if (diyLayerBeans.size() > 0) {
            // Every view is rebuilt from scratch in list order; a FrameLayout draws later children
            // above earlier ones, so list order becomes stacking order.
            flDiyEditContent.removeAllViews();
            editMode = diyLayerBeans.get(diyLayerBeans.size() - 1).editMode;
            for (int i = 0; i < diyLayerBeans.size(); i++) {
                DiyLayerBean layerBean = diyLayerBeans.get(i);
                //先替换图片编辑 , 若没有 , 则画出标签
                if (layerBean.editMode == 1 && !TextUtils.isEmpty(layerBean.editImagePath)) {
                    Bitmap wordBitmap = BitmapReadUtils.readFileToBitmap(layerBean.editImagePath);
                    addWordTouchToContent(wordBitmap, i);
                } else {
                    Bitmap wordBitmap = createWordBitmap(layerBean);
                    addWordTouchToContent(wordBitmap, i);
                }
            }
            // Center points are applied only after the next layout pass; the listener removes
            // itself so it runs once per rebuild rather than on every later layout.
            flDiyEditContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setDiyLayerCenterPoint();
                    flDiyEditContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LogUtil.e(TAG, "addOnGlobalLayoutListener   loadAllLayerToContent");
                }
            });
        } else {
            // An empty list just clears the area.
            flDiyEditContent.removeAllViews();
        }
    }

    /**
     * 获取文字标签的图片形式
     *
     * @param diyLayerBean
     */
    private Bitmap createWordBitmap(DiyLayerBean diyLayerBean) {
        // Base render width is 600, scaled by font size against 13; for example size 26 gives 600
        // * 26 / 13.0 = 1200, and size 13 keeps 600. Texts over 50 or over 100 characters then
        // override this with 700 or 800 regardless of size.
        int textWidth = 600;
        if (diyLayerBean.editWordFontSize > 0) {
            textWidth = (int) (600 * (diyLayerBean.editWordFontSize / 13.0));
        }
        int lineLength = 1;
        // Line counts below 2 become 1.
        if (diyLayerBean.editWordLineLength > 1) {
            lineLength = diyLayerBean.editWordLineLength;
        }
        if (!TextUtils.isEmpty(diyLayerBean.editWord)) {
            if (diyLayerBean.editWord.length() > 50) {
                textWidth = 700;
            }
            if (diyLayerBean.editWord.length() > 100) {
                textWidth = 800;
            }
        } else {
            // An empty word is replaced in the bean itself by the app name, so later rebuilds and
            // edits see that text.
            diyLayerBean.editWord = resources.getString(R.string.app_name);
        }
        // The last colour, 0x00FFFFFF, has zero alpha, so it is fully transparent white.
        Bitmap wordBitmap = Text2BitmapUtils.getBitmap(mActivity, diyLayerBean.editWord, textWidth, lineLength, 1, diyLayerBean.editWordColor, diyLayerBean.editWordFontPath, 0x00FFFFFF);
        return wordBitmap;
    }

    /**
     * 设置图片坐标位置,加载进画布中
     */
    private void setDiyLayerCenterPoint() {
        // Pairs the i-th child with the i-th bean, relying on the two lists staying aligned.
        if (flDiyEditContent.getChildCount() > 0) {
            for (int i = 0; i < flDiyEditContent.getChildCount(); i++) {
                DiyLayerBean diyLayerBean = diyLayerBeans.get(i);
                ImageEditView imageEditView = (ImageEditView) flDiyEditContent.getChildAt(i);
                imageEditView.setLocationComplete(true);
                // Only layers placed before (isUpdate) get their stored center back; new layers
                // are left where the view put them.
                if (diyLayerBean.isUpdate) {
                    imageEditView.setCenterPoint(new PointF(diyLayerBean.centerPointX, diyLayerBean.centerPointY));
                }
            }
        }
    }

    /**
     * 将标签添加到编辑框中
     *
     * @param wordBitmap
     * @param position
     */
    private void addWordTouchToContent(Bitmap wordBitmap, final int position) {
        // When decoding or rendering fails, no view is added for that layer.
        if (wordBitmap == null) return;
        final DiyLayerBean diyLayerBean = diyLayerBeans.get(position);
        //设置全部进入不可编辑模式
        setAllLayerNotEdit();
        //设置编辑的边界区域
        diyLayerBean.leftLimit = left;
        diyLayerBean.topLimit = top;
        diyLayerBean.rightLimit = right;
        diyLayerBean.bottomLimit = bottom;
        LogUtil.e(TAG, "addWordTouchToContent   " + "LEFT" + left + "  TOP" + top + "  RIGHT" + right + "  BOTTOM" + bottom);
        //设置缩放率
        float bitmapWidth = wordBitmap.getWidth();
        float bitmapHeight = wordBitmap.getHeight();
        // The start scale is computed only for new layers; layers with isUpdate keep the scale
        // already stored in the bean.
        if (!diyLayerBean.isUpdate) {
            diyLayerBean.scale = getZoomToHalfZditWidth(designParamBean.width / 2f, designParamBean.height / 2f, bitmapWidth, bitmapHeight);
        }
        final ImageEditView imageEditView = (ImageEditView) View.inflate(mActivity, R.layout.layout_common_edit_view, null);
        // Image layers get only a delete button; word layers get both edit and delete.
        if (diyLayerBean.editMode == 1) {
            imageEditView.setInitParam(true, null, deleteDrawable, wordBitmap, diyLayerBean);
        } else {
            imageEditView.setInitParam(true, editDrawable, deleteDrawable, wordBitmap, diyLayerBean);
        }

        flDiyEditContent.addView(imageEditView);
        // Tapping a layer brings it to the top: the bean is appended, then its old entry at
        // position is removed, which always lies before the new copy. For example with beans A,B,C
        // and a tap on A the list goes A,B,C,A then B,C,A, and the rebuild gives every view its
        // new index.
        imageEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diyLayerBeans.add(diyLayerBean);
                diyLayerBeans.remove(position);
                LogUtil.e(TAG, diyLayerBeans.size() + ",");
                loadAllLayerToContent();
            }
        });
        imageEditView.setOnOperationListener(new ImageEditView.OnOperationListener() {
            @Override
            public void onDelete() {
                // position is current because every change rebuilds all views with fresh indices.
                diyLayerBeans.remove(position);
                if (diyLayerBeans.size() == 0) {
                    loadAllLayerToContent();
                } else {
                    loadAllLayerToContent();
                }
            }

            @Override
            public void onEdit() {
                // Edits the topmost layer's text, which after a tap is the tapped layer; the
                // result comes back under request code 701, the same code as a new text.
                Intent mIntent = new Intent(mActivity, AddWordActivity.class);
                mIntent.putExtra("add_word_tag", getTopEditLayerBean().editWord);
                startActivityForResult(mIntent, 701);
            }

            @Override
            public void onCompleteOneStep() {

            }

            @Override
            public void onImageOutBorder() {
                if (isFirstOutBorder) {
                    isFirstOutBorder = false;
                }
            }

            @Override
            public void onScale(float scale) {
                // The warning appears on every scale callback.
                AlertUtil.showShort(mActivity, "缩放比例过大会影响显示质量哦!");
            }
        });
    }

    /**
     * 设置 宽度为屏幕一半
     *
     * @param layoutWidth  布局宽度
     * @param layoutHeight 布局高度
     * @param bitmapWidth  Bitmap宽度
     * @param bitmapHeigth Bitmap高度
     * @return scale  最终比例
     */
    public float getZoomToHalfZditWidth(float layoutWidth, float layoutHeight, float bitmapWidth, float bitmapHeigth) {
        //设置 宽度为屏幕一半
        float sacleW = layoutWidth / bitmapWidth;
        float sacleH = layoutHeight / bitmapHeigth;
        // Takes the smaller ratio so the bitmap fits inside the half-size box, then raises it to
        // at least 0.05. For example a 450x600 box and a 900x300 bitmap give ratios 0.5 and 2, so
        // 0.5; a 20000-pixel-wide bitmap would give 0.0225, raised to 0.05.
        float scale = sacleW > sacleH ? sacleH : sacleW;
        scale = scale < 0.05f ? 0.05f : scale;
        LogUtil.e(TAG, "  useWidth" + layoutWidth + "  useHeight" + layoutHeight + "  bitmapWidth" + bitmapWidth + "  bitmapHeigth" + bitmapHeigth + "sacleW" + sacleW + "sacleH" + sacleH);
        return scale;
    }

    /**
     * 设置全部图层可见
     *
     * @param visible
     */
    private void setAllLayerVisible(boolean visible) {
        if (flDiyEditContent.getChildCount() > 0) {
            for (int i = 0; i < flDiyEditContent.getChildCount(); i++) {
                ImageEditView imageEditView = (ImageEditView) flDiyEditContent.getChildAt(i);
                // INVISIBLE hides a layer but keeps it in the container, so indices and stacking
                // order stay the same.
                imageEditView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * 设置全部图层不可编辑
     */
    private void setAllLayerNotEdit() {
        if (flDiyEditContent.getChildCount() > 0) {
            for (int i = 0; i < flDiyEditContent.getChildCount(); i++) {
                ImageEditView imageEditView = (ImageEditView) flDiyEditContent.getChildAt(i);
                imageEditView.setEditable(false);
            }
        }
    }

    /**
     * 获取最顶层编辑的文字或者图片
     *
     * @return
     */
    private DiyLayerBean getTopEditLayerBean() {
        DiyLayerBean bean = null;
        // Uses the child count, not the bean count, as the index, so it relies on both lists
        // having the same length; returns null when the area is empty.
        if (flDiyEditContent.getChildCount() > 0 && diyLayerBeans.size() > 0) {
            int endPosition = flDiyEditContent.getChildCount() - 1;
            bean = diyLayerBeans.get(endPosition);
        }
        return bean;
    }

    /**
     * 获取最顶层编辑的View
     *
     * @return
     */
    private ImageEditView getTopEditLayerView() {
        ImageEditView imageEditView = null;
        if (flDiyEditContent.getChildCount() > 0) {
            // The last child is the one drawn on top.
            int endPosition = flDiyEditContent.getChildCount() - 1;
            imageEditView = (ImageEditView) flDiyEditContent.getChildAt(endPosition);
        }
        return imageEditView;
    }

    /**
     * 生成一个边框渐变对象
     *
     * @param borderColor
     * @param solidColor
     * @return
     */
    private GradientDrawable getGradientDrawable(int borderColor, int solidColor) {
        return pageJumpUtils.getGradientDrawable(4,4,borderColor,solidColor);
    }

    /**
     * Cells of the colour grid from the last createColorAttrsList call; cleared and refilled on
     * each call.
     */
    private ArrayList<View> viewCache = new ArrayList<>();
    /**
     * onClick keeps at most one of these three mode flags true.
     */
    private boolean isWatermark = false;//是否开启水印模式
    private boolean isFreeDraw = false;//是否开启自由涂鸦
    private boolean isWordMark = false;//是否开启文字水印

    /**
     * 生成颜色属性集合
     */
    private void createColorAttrsList() {
        int dataSize = colorAttrs.size();
        final int padding = SizeUtils.dp2px(mActivity, 10);
        llEditArea.removeAllViews();
        llEditArea.setBackgroundColor(resources.getColor(R.color.white_f6));
        llEditArea.setPadding(padding, padding, padding, padding);
        viewCache.clear();
        // Cell size: padding on both sides of the container, plus a margin on both sides of each
        // of 6 cells, is subtracted and the rest split six ways; for example contentWidth 1080 and
        // padding 30 give (1080 - 60 - 360) / 6 = 110.
        final int width = (contentWidth - padding * 2 - padding * 6 * 2) / 6;
        if (dataSize > 0) {
            // Rows are the ceiling of dataSize / 6 and every row gets six cells; for example 8
            // colours give 2 rows and 12 cells, the last 4 hidden below.
            int fullRowCount = dataSize / 6;
            int partialRowCount = dataSize % 6 == 0 ? 0 : 1;
            int rowLength = fullRowCount + partialRowCount;
            for (int i = 0; i < rowLength; i++) {//ROW
                LinearLayout rowLayout = new LinearLayout(mActivity);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < 6; j++) {// COLUMN
                    View view = View.inflate(mActivity, R.layout.layout_diy_select_style_item, null);
                    rowLayout.addView(view);
                    viewCache.add(view);
                }
                llEditArea.addView(rowLayout);
            }
        }
        for (int j = 0; j < viewCache.size(); j++) {
            View view = viewCache.get(j);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.setMargins(padding, padding, padding, padding);
            view.setLayoutParams(params);
            if (j >= dataSize) {
                // INVISIBLE rather than GONE keeps the empty cells' space, so the last row lines
                // up with the full rows.
                view.setVisibility(View.INVISIBLE);
            } else {
                final int index = j;
                final DiyAttrBean bean = colorAttrs.get(index);
                int extendColor = Color.parseColor(bean.extendColor);
                int solidColor = resources.getColor(R.color.black);
                final LinearLayout llDiyStyle = (LinearLayout) view.findViewById(R.id.llDiyStyle);
                TextView tvDiyStyle = (TextView) view.findViewById(R.id.tvDiyStyle);
                GradientDrawable gradientDrawable;
                // The selected cell gets a black border around its colour; the others use their
                // colour for both border and fill.
                if (bean.isSelected) {
                    gradientDrawable = getGradientDrawable(solidColor, extendColor);
                    if (index == 0) {
                        tvDiyStyle.setText("");
                    } else {
                        tvDiyStyle.setText("");
                    }
                } else {
                    gradientDrawable = getGradientDrawable(extendColor, extendColor);
                    if (index == 0) {
                        tvDiyStyle.setText("");
                    } else {
                        tvDiyStyle.setText("");
                    }
                }
                // 第一项为撤销按钮
                if (index == 0) {
                    // Cell 0 shows the delete icon instead of its colour.
                    llDiyStyle.setBackgroundDrawable(resources.getDrawable(R.mipmap.edit_delete));
                } else {
                    llDiyStyle.setBackgroundDrawable(gradientDrawable);
                    tvDiyStyle.setBackgroundColor(extendColor);
                }
                if (!TextUtils.isEmpty(bean.specialColor)) {
                    tvDiyStyle.setTextColor(Color.parseColor(bean.specialColor));
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Selection is exclusive: all flags are cleared, the tapped one is set,
                        // and the whole grid is rebuilt to redraw the borders.
                        colorIndex = index;
                        for (int i = 0; i < colorAttrs.size(); i++) {
                            colorAttrs.get(i).isSelected = false;
                        }
                        bean.isSelected = true;
                        createColorAttrsList();
                        // Cell 0 undoes the last stroke on the canvas and leaves the paint colour
                        // unchanged; any other cell sets the paint colour.
                        if (colorIndex == 0) {
                            tv_video.backPath();
                        } else {
                            int paintColor = Color.parseColor(colorAttrs.get(colorIndex).extendColor);
                            tv_video.setNewPaintColor(paintColor);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller whether or not anything was merged.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void switchWatermark() {
        // All three switch methods set svEditArea's visibility, so whichever runs last decides
        // whether the panel shows.
        if (isWatermark) {
            iv_icon.setImageResource(R.drawable.add_image_p);
            initWaterMark();
            svEditArea.setVisibility(View.VISIBLE);
            AlertUtil.showLong(mActivity, resources.getString(R.string.image_zoom_tip));
        } else {
            svEditArea.setVisibility(View.GONE);
            iv_icon.setImageResource(R.drawable.add_image_n);
        }
    }

    private void switchPenState() {
        if (isFreeDraw) {
            tv_video.setDrawMode(true);
            // Entering pen mode reapplies the colour at colorIndex, so an earlier choice survives
            // toggling the pen off and on.
            int paintColor = Color.parseColor(colorAttrs.get(colorIndex).extendColor);
            tv_video.setNewPaintColor(paintColor);
            iv_pen.setImageResource(R.drawable.add_tuya_p);
            createColorAttrsList();
            svEditArea.setVisibility(View.VISIBLE);
        } else {
            tv_video.setDrawMode(false);
            svEditArea.setVisibility(View.GONE);
            iv_pen.setImageResource(R.drawable.add_tuya_n);
        }
    }

    private void switchWordMark() {
        // Only the icon and panel change here; text entry is started from onClick.
        if (isWordMark) {
            ivAddText.setImageResource(R.drawable.add_text_p);
            svEditArea.setVisibility(View.VISIBLE);
        } else {
            ivAddText.setImageResource(R.drawable.add_text_n);
            svEditArea.setVisibility(View.GONE);
        }
    }

    private boolean isHasEdit = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_pen://自由涂鸦和笔
                // A pen tap counts as an edit even before anything is drawn.
                isHasEdit = true;
                // The other modes are switched off first and the toggled mode last, because each
                // switch method sets the shared panel and the last call wins.
                isWatermark = false;
                isWordMark = false;
                switchWatermark();
                switchWordMark();
                isFreeDraw = !isFreeDraw;
                switchPenState();
                break;
            case R.id.rl_close://关闭
                onBackPressed();
                break;
            case R.id.rl_icon://添加贴图
                isFreeDraw = false;
                isWordMark = false;
                switchPenState();
                switchWordMark();
                isWatermark = !isWatermark;
                switchWatermark();

                break;
            case R.id.rl_text://添加文字
                // switchWordMark is not called in this case, so isWordMark flips without changing
                // the text icon or panel; the text comes back from AddWordActivity under request
                // code 701.
                isFreeDraw = false;
                isWatermark = false;
                switchWatermark();
                switchPenState();
                isWordMark = !isWordMark;
                startActivityForResult(new Intent(mActivity, AddWordActivity.class), 701);
                break;
            case R.id.tvMakingDone://合成图
                // isHasEdit is set by pen taps and by adding any sticker or word; without it
                // nothing is merged.
                if (isHasEdit) {
                    //检查是否是会员
                    if (ApplicationLL.getUserSystemUtils().checkIsVip()) {
                        // Layers leave edit mode before the overlay area is drawn into the merged
                        // images.
                        setAllLayerNotEdit();
                        mergeThisImage(0);
                    } else {
                        //检查是否登陆
                        if (!ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity)) return;
                        showNeedVipDialog();
                    }

                } else {
                    AlertUtil.showLong(mActivity, "您还没做任何编辑改动哦,请先添加修改吧!");
                }
                break;
        }
    }

    /**
     * Merged output paths in input order; images that fail are left out, so this list can be
     * shorter than allImages.
     */
    private ArrayList<MaterialBean> allImagesResult = new ArrayList<>();

    /**
     * Each call merges allImages[index] on a ThreadTask, and its onResult starts index + 1, so
     * only one merge runs at a time. For example with 3 images where the second fails, the results
     * hold 2 entries and the chain ends on the third's success; if the third fails instead, the
     * call with index 3 ends it.
     */
    private void mergeThisImage(final int index) {
        // Only the first call opens the dialog; later calls just update its text.
        if (index == 0) {
            LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在准备启动加速处理器...");
        }
        // Ends the chain once the index passes the last image. This happens at once for an empty
        // list, or after a failed last image; a successful last image ends the chain in onResult
        // instead.
        if (index >= allImages.size()) {
            LProgressLoadingDialog.closeDialog();
            Intent mIntent = new Intent(mActivity, MultiImagePreViewActivity.class);
            mIntent.putExtra(IMAGE_PATHS, allImagesResult);
            mActivity.startActivity(mIntent);
            finish();
            return;
        }
        // Shadows the path field, so each task keeps its own image path.
        final String path = allImages.get(index).path;

        class MergeImageTask extends ThreadTask<String> {

            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.setText("正在加速合成第" + (index + 1) + "张图片...");
            }

            @Override
            public String onDoInBackground() {
                return mergeImage(path);
            }

            @Override
            public void onResult(String result) {
                super.onResult(result);
                if (!TextUtils.isEmpty(result)) {
                    MaterialBean materialBean = new MaterialBean();
                    materialBean.path = result;
                    materialBean.isSelected = false;
                    allImagesResult.add(materialBean);

                    if (index + 1 == allImages.size()) {
                        LProgressLoadingDialog.closeDialog();
                        Intent mIntent = new Intent(mActivity, MultiImagePreViewActivity.class);
                        mIntent.putExtra(IMAGE_PATHS, allImagesResult);
                        mActivity.startActivity(mIntent);
                        finish();
                        return;
                    }
                }
                // An empty result means the image failed; it is skipped and the next index is
                // tried.
                mergeThisImage(index + 1);
            }
        }
        new MergeImageTask().execute();
    }


    private String mergeImage(String imagePath) {
        String filePath = ApplicationLL.getRandomImageFileName("merageImage.png");

        File file = new File(filePath);
        // Snapshot of the overlay area at its on-screen size; width and height must both be above
        // zero or createBitmap throws.
        Bitmap waterBitmap = Bitmap.createBitmap(flWaterArea.getWidth(), flWaterArea.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(waterBitmap);
        flWaterArea.draw(canvas);

        // Falls back to a full read when the 2K decode returns null. An unreadable image, or a
        // merge that can't be written, gives an empty result, which skips it.
        Bitmap srcBitmap = BitmapReadUtils.decode2KBitmapFromFile(imagePath);
        if (null == srcBitmap) {
            srcBitmap = BitmapReadUtils.readFileToBitmap(imagePath);
        }
        if (null == srcBitmap) {
            return "";
        }

        //统一成 与编辑框相同比例
        int scaleW = srcBitmap.getWidth();
        int scaleH = srcBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Stretches the snapshot to the source's pixel size, scaling each axis separately; for
        // example a 900x1200 snapshot over an 1800x2400 image is scaled by 2 on both axes. When
        // the aspect ratios differ, the overlay is stretched rather than cropped.
        matrix.postScale(scaleW * 1.0f / waterBitmap.getWidth(), scaleH * 1.0f / waterBitmap.getHeight());
        waterBitmap = Bitmap.createBitmap(waterBitmap, 0, 0, waterBitmap.getWidth(), waterBitmap.getHeight(), matrix, true);

        LogUtil.e("mergeImage", "imageWidth" + imageWidth + "imageHeight" + imageHeight + "----------->scaleW" + scaleW + "-->scaleH" + scaleH);
        Bitmap merBitmap = BitmapReadUtils.mergeBitmap(srcBitmap, waterBitmap);
        // try-with-resources closes the stream; a write error returns an empty string, so the
        // caller skips this image.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            merBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return filePath;

    }

    @Override
    public void onFileSelected(int requestCode, String path) {
        // Only the sticker picker's code 10069 is handled here; other selections are ignored.
        if (requestCode == 10069) {
            Bitmap src = BitmapReadUtils.readFileToBitmap(path);
            addBitmapToArea(src);
        }
    }

    @Override
    public void onSelectedWord(DiyLayerBean diyBeanTag) {
        super.onSelectedWord(diyBeanTag);
        // A null bean adds no layer.
        if (diyBeanTag != null) {
            addWordToArea(diyBeanTag);
        }
    }
}
