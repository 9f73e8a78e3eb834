/*
 * Lets the user lay stickers, freehand strokes and text over a video, then burns them into a new
 * clip. initWidget always sets the video mode. Once playback starts, the editing container is
 * sized to the fitted video frame. Every layer is a DiyLayerBean in diyLayerBeans, and each change
 * rebuilds flDiyEditContent from that list, so the child at index i always shows bean i and the
 * last bean is on top. The three tools (sticker, pen, text) share the svEditArea panel, and
 * onClick keeps at most one of them on. On finish, a VIP user's flWaterArea is drawn into a PNG at
 * the video's size, and ffmpeg overlays it on the clip.
 */
package company.szkj.smartbusiness.ui.home.highvideomaking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.core.video.ReadVideoInfo;
import com.core.video.ReadVideoUtils;
import com.framework.callback.OnLoadDataListener;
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
import company.szkj.smartbusiness.common.VideoFFmpegUtils;
import company.szkj.smartbusiness.common.ZoomCropImageActivity;
import company.szkj.smartbusiness.ui.home.cut.CutVideoActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.AddWordActivity;
import company.szkj.smartbusiness.ui.home.highimagemaking.DesignParamBean;
import company.szkj.smartbusiness.ui.home.highimagemaking.DiyAttrBean;
import company.szkj.smartbusiness.ui.home.highimagemaking.DiyLayerBean;
import company.szkj.smartbusiness.ui.home.highimagemaking.DiyLocalData;
import company.szkj.smartbusiness.ui.home.highimagemaking.ImageEditView;
import company.szkj.smartbusiness.ui.home.highimagemaking.Text2BitmapUtils;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;
import company.szkj.smartbusiness.ui.home.preview.VideoPlayActivity;
import company.szkj.smartbusiness.widget.MyVideoView;
import company.szkj.smartbusiness.widget.TuyaView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 高级编辑：为视频（或图片）添加水印、涂鸦和文字
 */

public class HighEditVideoActivity extends EditWaterCommonActivity implements View.OnClickListener {
    /**
     * Size of the on-screen editing container, fitted from the media size into the free content
     * area; addWordTouchToContent fills in 720x1280 if a layer is added before this is set.
     */
    private DesignParamBean designParamBean;
    /**
     * Layout params of rlMaxContainer, resized in place each time playback starts and then
     * re-applied to it.
     */
    private RelativeLayout.LayoutParams maxLayoutParams;
    private Drawable deleteDrawable;
    private Drawable editDrawable;
    /**
     * Supplies the font list and the font-size list copied in loadWordColorAndFront.
     */
    private DiyLocalData diyLocalData;

    /**
     * Holds one ImageEditView per layer, added in the same order as diyLayerBeans;
     * setDiyLayerCenterPoint and getTopEditLayerBean pair child i with bean i on that basis.
     */
    @ViewInject(R.id.flDiyEditContent)
    private FrameLayout flDiyEditContent;
    /**
     * The whole overlay, including the doodle view and the layers; at finish it is drawn into a
     * bitmap and scaled to the media size.
     */
    @ViewInject(R.id.flWaterArea)
    private FrameLayout flWaterArea;
    @ViewInject(R.id.ivAddText)
    private ImageView ivAddText;
    @ViewInject(R.id.llEditArea)
    private LinearLayout llEditArea;
    /**
     * One shared panel: it shows the sticker grid or the colour palette, whichever tool was last
     * switched on, and is hidden when a tool is switched off.
     */
    @ViewInject(R.id.svEditArea)
    private ScrollView svEditArea;
    @ViewInject(R.id.tvWaterEditTitle)
    private TextView tvWaterEditTitle;
    @ViewInject(R.id.ivEditImage)
    private ImageView ivEditImage;
    @ViewInject(R.id.myVideoView)
    private MyVideoView myVideoView;
    @ViewInject(R.id.tv_finish_video)
    private TextView tv_finish_video;
    @ViewInject(R.id.rlMaxContainer)
    private RelativeLayout rlMaxContainer;
    /**
     * Pixel bounds of the fitted container inside the content area, centred on both axes; they
     * stay 0 until the video first plays, and each new layer copies them as its movement limits.
     */
    private int top;
    private int bottom;
    private int left;
    private int right;
    private int waterMode = 0;//水印模式   0:图片    1:视频    2:GIF

    private final int waterModeImage = 0;//图片模式
    private final int waterModeVideo = 1;//视频模式
    private final int waterModeGif = 2;//GIF模式
    private final String TAG = "HighEditVideoActivity";
    private float degree = 0f;
    /**
     * Fallback size used when the image path is empty or the file is missing; otherwise it is
     * replaced by the decoded bounds, and mergeImageToImage scales the overlay to it.
     */
    private float imageWidth = 1080, imageHeight = 1920;
    /**
     * Cleared on the first out-of-border report from a layer, and nothing else is done with it.
     */
    private boolean isFirstOutBorder = true;
    /**
     * Records the edit mode of the topmost layer (1 = image, 0 = text) on each rebuild.
     */
    private int editMode = 0;

    private String path;
    @ViewInject(R.id.rl_close)
    private RelativeLayout rl_close;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.rl_bottom)
    private LinearLayout rl_bottom;
    @ViewInject(R.id.tv_video)
    private TuyaView tv_video;
    @ViewInject(R.id.iv_pen)
    private ImageView iv_pen;
    @ViewInject(R.id.iv_icon)
    private ImageView iv_icon;

    private final int WORD_EDIT_MODE_NONE = -1;
    private final int WORD_EDIT_MODE_FRONT = 0;
    private final int WORD_EDIT_MODE_COLOR = 1;
    private final int WORD_EDIT_MODE_FRONT_SIZE = 2;

    /**
     * Palette entries in the order of the seven_color array; entry 0 is drawn as a delete icon and
     * acts as undo for the last stroke rather than as a colour.
     */
    private ArrayList<DiyAttrBean> colorAttrs = new ArrayList<>();
    private ArrayList<DiyAttrBean> fontAttrs = new ArrayList<>();
    private ArrayList<DiyAttrBean> fontSizeAttrs = new ArrayList<>();
    /**
     * Ordered layer list; later entries are drawn above earlier ones, and a list position doubles
     * as a child index in flDiyEditContent.
     */
    public ArrayList<DiyLayerBean> diyLayerBeans = new ArrayList<>();

    /**
     * Adds the layout before initWidget runs, because initUI looks the tool bars up by id and they
     * only exist once the layout is in place.
     */
    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_high_edit_image);
        initWidget();
    }

    protected void initWidget() {
        // Forced to video mode here, so only the video branch below runs from this path.
        waterMode = waterModeVideo;
        deleteDrawable = resources.getDrawable(R.drawable.edit_cancel);
        editDrawable = resources.getDrawable(R.drawable.edit_word);
        // Must be created before loadWordColorAndFront, which copies its font lists.
        diyLocalData = new DiyLocalData();

        //初始化颜色值，字体，字体大小的默认属性值
        loadWordColorAndFront();
        initUI();
        //根据不同的模式，展示不同的视图
        if (waterMode == waterModeImage) {
            tvWaterEditTitle.setText(resources.getString(R.string.home_tab_3));
            ivEditImage.setVisibility(View.VISIBLE);
            myVideoView.setVisibility(View.GONE);
            loadImageEdit();
        } else if (waterMode == waterModeVideo) {
            tvWaterEditTitle.setText(resources.getString(R.string.home_tab_1));
            ivEditImage.setVisibility(View.GONE);
            myVideoView.setVisibility(View.VISIBLE);
            loadVideoEdit();
        }

        // Touching the doodle canvas closes the pen panel: it clears isFreeDraw, hides the panel
        // and resets the pen icon. The canvas's draw mode is left as switchPenState last set it.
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
     * Pairs each colour with the name at the same index, so the name array must be at least as
     * long as the colour array. It then flags the current colour and font as selected; with the
     * initial indexes of 0, an empty colour or font list makes get(0) throw.
     */
    private void loadWordColorAndFront() {
        List<String> colorList = AttrsUtils.getListFormArray(mActivity, R.array.seven_color);
        List<String> colorNameList = AttrsUtils.getListFormArray(mActivity, R.array.seven_color_name);
        for (int i = 0; i < colorList.size(); i++) {
            DiyAttrBean diyAttrBean = new DiyAttrBean();
            diyAttrBean.name = colorNameList.get(i);
            diyAttrBean.extendColor = colorList.get(i);
            // White is later used as the label text colour on each palette tile.
            diyAttrBean.specialColor = "#FFFFFF";
            colorAttrs.add(diyAttrBean);
        }
        fontAttrs.addAll(diyLocalData.getFontAttrs());
        fontSizeAttrs.addAll(diyLocalData.getFontSizeAttrs());

        colorAttrs.get(colorIndex).isSelected = true;
        fontAttrs.get(styleIndex).isSelected = true;
    }

    /**************************编辑共用功能**********************************/

    private void loadVideoEdit() {
        // Reads the clip from the "video_path" extra; when the player is prepared, the clip is set
        // to loop and starts at once.
        path = getIntent().getStringExtra("video_path");
        myVideoView.setVideoPath(path);
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                myVideoView.setLooping(true);
                myVideoView.start();
            }
        });

        // Runs on every switch to playing, so the container is refitted again after resume and
        // after a cut clip replaces the source. The real video size also replaces the 1080x1920
        // defaults used to scale the overlay at finish.
        myVideoView.setOnPlayStateListener(new MyVideoView.OnPlayStateListener() {
            @Override
            public void onStateChanged(boolean isPlaying) {
                if (isPlaying) {
                    videoWidth = myVideoView.getVideoWidth();
                    videoHeight = myVideoView.getVideoHeight();
                    DesignParamBean standerdImageParam = new DesignParamBean();
                    standerdImageParam.width = videoWidth;
                    standerdImageParam.height = videoHeight;

                    DesignParamBean curDesignParam = new DesignParamBean();
                    curDesignParam.width = contentWidth;
                    // 100 dp of the content height is kept out of the fitting area, and the same
                    // 100 dp is taken off again below, so the centring uses the same space.
                    curDesignParam.height = contentHeight - SizeUtils.dp2px(mActivity, 100);
                    designParamBean = DesignParamBean.getFitDesignParam(standerdImageParam, curDesignParam);

                    maxLayoutParams = (RelativeLayout.LayoutParams) rlMaxContainer.getLayoutParams();
                    maxLayoutParams.width = (int) designParamBean.width;
                    maxLayoutParams.height = (int) designParamBean.height;

                    // Centring example: the available area is 1080x1620 (1920 minus 100 dp at
                    // density 3) and the fitted size is 1080x608. Then lessVertical = 1012, top =
                    // 506, bottom = 1114, left = 0 and right = 1080.
                    int lessHorizontal = contentWidth - maxLayoutParams.width;
                    int lessVertical = contentHeight - SizeUtils.dp2px(mActivity, 100) - maxLayoutParams.height;

                    top = lessVertical / 2;
                    bottom = top + maxLayoutParams.height;

                    left = lessHorizontal / 2;
                    right = left + maxLayoutParams.width;

                    rlMaxContainer.setLayoutParams(maxLayoutParams);

                    // A non-zero rotation in the video metadata sets isNeedRate; if reading fails,
                    // the exception is swallowed and readVideoInfo and isNeedRate keep their
                    // earlier values (isNeedRate starts as true).
                    try {
                        readVideoInfo = ReadVideoUtils.getThisVideoInfo(path);
                        isNeedRate = (readVideoInfo.rotation == 0 ? false : true);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Reads only the image bounds (inJustDecodeBounds), so no pixel memory is allocated just to
     * learn the size. It fits the container the same way as the video path, without the centring
     * bounds, and lets Glide draw the picture.
     */
    private void loadImageEdit() {
        path = getIntent().getStringExtra("image_path");
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            Log.e("BitmapReadUtils", "Bitmap Width == " + options.outWidth);
            Log.e("BitmapReadUtils", "Bitmap Height == " + options.outHeight);

            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }

        DesignParamBean standerdImageParam = new DesignParamBean();
        standerdImageParam.width = imageWidth;
        standerdImageParam.height = imageHeight;

        DesignParamBean curDesignParam = new DesignParamBean();
        curDesignParam.width = contentWidth;
        curDesignParam.height = contentHeight - SizeUtils.dp2px(mActivity, 100);
        designParamBean = DesignParamBean.getFitDesignParam(standerdImageParam, curDesignParam);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMaxContainer.getLayoutParams();
        layoutParams.width = (int) designParamBean.width;
        layoutParams.height = (int) designParamBean.height;
        rlMaxContainer.setLayoutParams(layoutParams);

        Glide.with(mActivity).load(path).into(ivEditImage);
    }

    /**
     * Every tool bar, the finish button and the close button report to this activity's onClick,
     * which tells them apart by view id.
     */
    private void initUI() {
        LinearLayout rl_pen = (LinearLayout) findViewById(R.id.rl_pen);
        LinearLayout rl_icon = (LinearLayout) findViewById(R.id.rl_icon);
        LinearLayout rl_text = (LinearLayout) findViewById(R.id.rl_text);
        LinearLayout rl_cut = (LinearLayout) findViewById(R.id.rl_cut);


        //设置点击事件
        rl_pen.setOnClickListener(this);
        rl_icon.setOnClickListener(this);
        rl_text.setOnClickListener(this);
        rl_cut.setOnClickListener(this);
        tv_finish_video.setOnClickListener(this);
        rl_close.setOnClickListener(this);
    }

    /**
     * Builds the sticker grid four per row from the inherited expressions array, with rows =
     * ceil(length / 4). For example, 10 stickers give 2 + 1 = 3 rows, and the last row has 2
     * icons. Each icon is a quarter of the content width wide and 80 dp high.
     */
    private void initWaterMark() {
        llEditArea.removeAllViews();
        int heightValue = (int) getResources().getDimension(R.dimen.dp80);
        int tempPadding = (int) getResources().getDimension(R.dimen.dp10);
        int itemCount = 4;
        int rowCount = expressions.length / itemCount + (expressions.length % itemCount == 0 ? 0 : 1);
        for (int i = 0; i < rowCount; i++) {
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < itemCount; j++) {
                // index is fixed per icon, so each click listener below captures its own position
                // in expressions.
                int index = i * itemCount + j;
                if (index < expressions.length) {
                    ImageView imageView = new ImageView(HighEditVideoActivity.this);
                    imageView.setPadding(tempPadding, tempPadding, tempPadding, tempPadding);
                    final int expressionRes = expressions[index];
                    imageView.setImageResource(expressionRes);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(contentWidth / itemCount, heightValue));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any icon click first closes the sticker panel. Item 0 opens the
                            // gallery with request 10069, whose result onFileSelected turns into
                            // an image layer; the other items add their drawable directly.
                            isWatermark = false;
                            switchWatermark();
                            iv_icon.setImageResource(R.drawable.add_image_n);
                            //第一项用于从相册选择图片
                            if (index == 0) {
                                pageJumpUtils.selectedImage(mActivity, 10069);
                            } else {
                                addExpressionToWindow(expressionRes);
                            }
                        }
                    });
                    layout.addView(imageView);
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentWidth, heightValue);
            llEditArea.addView(layout, params);
        }
    }

    /**
     * Decodes the sticker drawable at resource density and hands it on as an image layer.
     */
    private void addExpressionToWindow(int expressionRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, expressionRes);
        addBitmapToArea(bitmap);
    }

    /**
     * The bitmap is written to a PNG through BitmapReadUtils and only the file path is kept,
     * because every rebuild re-reads image layers from disk; editMode 1 marks an image layer.
     */
    private void addBitmapToArea(Bitmap bitmap) {
        String path = BitmapReadUtils.savePNGToSD(bitmap, "temp");
        DiyLayerBean diyLayerBean = new DiyLayerBean();
        diyLayerBean.editMode = 1;
        diyLayerBean.editImagePath = path;
        diyLayerBeans.add(diyLayerBean);
        loadAllLayerToContent();
    }

    /**
     * editMode 0 marks a text layer; its font name and path come from the currently selected font
     * entry at styleIndex.
     */
    private void addWordToArea(final DiyLayerBean diyLayerBean) {
        diyLayerBean.editMode = 0;
        diyLayerBean.editWordFont = fontAttrs.get(styleIndex).name;
        diyLayerBean.editWordFontPath = fontAttrs.get(styleIndex).path;

        diyLayerBeans.add(diyLayerBean);
        loadAllLayerToContent();
    }

    /**
     * Throws away every layer view and recreates all of them in list order, so any add, delete,
     * reorder or edit goes through a full rebuild. The last bean's mode is recorded in editMode.
     * An empty list just clears the container.
     */
    private void loadAllLayerToContent() {
        if (diyLayerBeans.size() > 0) {
            flDiyEditContent.removeAllViews();
            editMode = diyLayerBeans.get(diyLayerBeans.size() - 1).editMode;
            for (int i = 0; i < diyLayerBeans.size(); i++) {
                DiyLayerBean diyLayerBean = diyLayerBeans.get(i);
                Bitmap bitmap;
                // Only an image layer with a stored path is read from file; every other bean,
                // including an image layer with an empty path, is rendered as text.
                if (diyLayerBean.editMode == 1 && !TextUtils.isEmpty(diyLayerBean.editImagePath)) {
                    bitmap = BitmapReadUtils.readFileToBitmap(diyLayerBean.editImagePath);
                } else {
                    bitmap = createWordBitmap(diyLayerBean);
                }
                addWordTouchToContent(bitmap, i);
            }

            // Saved centre points can only be applied once the new views are laid out, so this
            // runs on the next layout pass and then unregisters itself to fire just once per
            // rebuild.
            flDiyEditContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setDiyLayerCenterPoint();
                    flDiyEditContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LogUtil.e("HighEditVideoActivity", "addOnGlobalLayoutListener   loadAllLayerToContent");
                }
            });

        } else {
            flDiyEditContent.removeAllViews();
        }
    }

    /**
     * Base size 600 is scaled by editWordFontSize / 13; for example, size 26 gives 1200, and 0 or
     * less keeps 600. Text longer than 50 characters then overrides this with 700, and longer than
     * 100 with 800, whatever the chosen size. At least one line is requested.
     */
    private Bitmap createWordBitmap(DiyLayerBean bean) {
        int fontSize = 600;
        fontSize = bean.editWordFontSize > 0 ? (int) (fontSize * (bean.editWordFontSize / 13d)) : fontSize;
        int lineNum = bean.editWordLineLength > 1 ? bean.editWordLineLength : 1;

        if (!TextUtils.isEmpty(bean.editWord)) {
            if (bean.editWord.length() > 50) {
                fontSize = 700;
            }
            if (bean.editWord.length() > 100) {
                fontSize = 800;
            }
        } else {
            // Empty text is replaced by the app name and written back into the bean, so later
            // rebuilds and edits see that text.
            bean.editWord = resources.getString(R.string.app_name);
        }

        return Text2BitmapUtils.getBitmap(mActivity, bean.editWord, fontSize, lineNum,
                1, bean.editWordColor, bean.editWordFontPath,
                0xFFFFFF);
    }

    /**
     * Marks every layer view as located. Views whose bean has isUpdate set are moved back to that
     * bean's saved centre, so a layer keeps its place across rebuilds.
     */
    private void setDiyLayerCenterPoint() {
        if (flDiyEditContent.getChildCount() > 0) {
            for (int i = 0; i < flDiyEditContent.getChildCount(); i++) {
                DiyLayerBean diyLayerBean = diyLayerBeans.get(i);
                ImageEditView imageEditView = (ImageEditView) flDiyEditContent.getChildAt(i);
                imageEditView.setLocationComplete(true);
                if (diyLayerBean.isUpdate) {
                    imageEditView.setCenterPoint(new PointF(diyLayerBean.centerPointX, diyLayerBean.centerPointY));
                }
            }
        }
    }

    /**
     * Gives the layer the container bounds as movement limits. On its first placement (isUpdate
     * false) it gets a scale that fits the bitmap into half of the container. It then inflates an
     * ImageEditView: text layers get both the edit and delete icons, image layers only the delete
     * icon.
     */
    private void addWordTouchToContent(Bitmap bitmap, final int position) {
        if (bitmap == null) {
            return;
        }
        // Earlier layer views are switched out of edit mode before this one is added.
        setAllLayerNotEdit();
        final DiyLayerBean diyLayerBean = diyLayerBeans.get(position);
        diyLayerBean.leftLimit = left;
        diyLayerBean.topLimit = top;
        diyLayerBean.rightLimit = right;
        diyLayerBean.bottomLimit = bottom;

        LogUtil.e("HighEditVideoActivity", "addWordTouchToContent   LEFT" + left + "  TOP" + top + "  RIGHT" + right + "  BOTTOM" + bottom);

        float scaleWidth = bitmap.getWidth();
        float scaleHeight = bitmap.getHeight();

        if (!diyLayerBean.isUpdate) {
            // Fallback container size for a layer added before the video reported its size.
            if (designParamBean == null) {
                designParamBean = new DesignParamBean();
                designParamBean.height = 1280;
                designParamBean.width = 720;
            }
            // Example: a 1080x608 container gives a half area of 540x304; for a 2000x500 bitmap,
            // scaleW = 0.27 and scaleH = 0.608, so the layer starts at 0.27.
            float cutScale = getZoomToHalfZditWidth(designParamBean.width / 2, designParamBean.height / 2, scaleWidth, scaleHeight);
            diyLayerBean.scale = cutScale;
        }

        ImageEditView imageEditView = (ImageEditView) View.inflate(mActivity, R.layout.layout_common_edit_view, null);
        if (diyLayerBean.editMode == 1) {
            imageEditView.setInitParam(true, null, deleteDrawable, bitmap, diyLayerBean);
        } else {
            imageEditView.setInitParam(true, editDrawable, deleteDrawable, bitmap, diyLayerBean);
        }
        flDiyEditContent.addView(imageEditView);

        imageEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings the tapped layer to the top: the bean is appended first, so index
                // position still holds the original entry, which remove(int) then drops before the
                // rebuild. The captured position stays valid because every rebuild creates fresh
                // listeners with fresh indexes.
                diyLayerBeans.add(diyLayerBean);
                diyLayerBeans.remove(position);
                LogUtil.e("HighEditVideoActivity", diyLayerBeans.size() + ",");
                loadAllLayerToContent();
            }
        });

        imageEditView.setOnOperationListener(new ImageEditView.OnOperationListener() {
            @Override
            public void onCompleteOneStep() {

            }

            @Override
            public void onDelete() {
                // Removes the bean at this view's position and rebuilds; with an empty list the
                // rebuild simply clears the container.
                diyLayerBeans.remove(position);
                if (diyLayerBeans.size() == 0) {
                    loadAllLayerToContent();
                } else {
                    loadAllLayerToContent();
                }
            }

            @Override
            public void onScale(float scale) {
                // Every scale report shows a warning that a large zoom lowers display quality; no
                // limit is applied here.
                AlertUtil.showShort(mActivity, "缩放比例过大会影响显示质量哦!");
            }

            @Override
            public void onImageOutBorder() {
                if (isFirstOutBorder) {
                    isFirstOutBorder = false;

                }
            }

            @Override
            public void onEdit() {
                // Opens the text editor with the text of the topmost layer, which is not
                // necessarily this listener's bean. It uses the same request code 701 as the text
                // tool in onClick.
                Intent intent = new Intent(mActivity, AddWordActivity.class);
                intent.putExtra("add_word_tag", getTopEditLayerBean().editWord);
                startActivityForResult(intent, 701);
            }
        });
    }

    /**
     * 计算适合的的缩放比例
     */
    public float getZoomToHalfZditWidth(float useWidth, float useHeight, float bitmapWidth, float bitmapHeigth) {
        // Takes the smaller of the two ratios so the bitmap fits both dimensions, then keeps it at
        // 0.05 or more. For example, a 540x304 area and a 20000x10000 bitmap give min(0.027,
        // 0.0304) = 0.027, which is raised to 0.05.
        float scaleW = useWidth / bitmapWidth;
        float scaleH = useHeight / bitmapHeigth;
        float scaleResult;
        if (scaleW > scaleH) {
            scaleResult = scaleH;
        } else {
            scaleResult = scaleW;
        }
        if (scaleResult < 0.05f) {
            scaleResult = 0.05f;
        }
        LogUtil.e(TAG, "  useWidth" + useWidth + "  useHeight" + useHeight + "  bitmapWidth" + bitmapWidth + "  bitmapHeigth" + bitmapHeigth + "sacleW" + scaleW + "sacleH" + scaleH);
        return scaleResult;
    }

    /**
     * INVISIBLE hides the layers but keeps their space in the layout.
     */
    private void setAllLayerVisible(boolean isShow) {
        if (flDiyEditContent.getChildCount() > 0) {
            for (int i = 0; i < flDiyEditContent.getChildCount(); i++) {
                ImageEditView imageEditView = (ImageEditView) flDiyEditContent.getChildAt(i);
                imageEditView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Puts every layer view out of edit mode; the finish button calls this before the overlay is
     * captured.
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
     * Returns null when there are no views or no beans. Otherwise it pairs the last child index
     * with the bean at that index, relying on views and beans being in the same order.
     */
    private DiyLayerBean getTopEditLayerBean() {
        DiyLayerBean diyLayerBean = null;
        if (flDiyEditContent.getChildCount() > 0 && diyLayerBeans.size() > 0) {
            int index = flDiyEditContent.getChildCount() - 1;
            diyLayerBean = diyLayerBeans.get(index);

        }
        return diyLayerBean;
    }

    /**
     * Returns null when the container is empty; otherwise the last child, which is drawn on top.
     */
    private ImageEditView getTopEditLayerView() {
        ImageEditView imageEditView = null;
        if (flDiyEditContent.getChildCount() > 0) {
            int index = flDiyEditContent.getChildCount() - 1;
            imageEditView = (ImageEditView) flDiyEditContent.getChildAt(index);
        }
        return imageEditView;
    }

    private GradientDrawable getGradientDrawable(int strokeColor, int bgColor) {
        return pageJumpUtils.getGradientDrawable(4, 4, strokeColor, bgColor);
    }

    /**
     * Lays the palette out six per row, inflating full rows and hiding the spare tiles so the tile
     * sizes stay equal. Each tile is (contentWidth - 2p - 12p) / 6 square, where p is 10 dp; for
     * example, 1080 px at density 3 gives (1080 - 60 - 360) / 6 = 110. The whole list is rebuilt
     * on each selection.
     */
    private void createColorAttrsList() {
        int itemCount = 6;
        int attrsSize = colorAttrs.size();
        int padding = SizeUtils.dp2px(mActivity, 10);
        llEditArea.removeAllViews();
        llEditArea.setBackgroundColor(resources.getColor(R.color.white_f6));
        llEditArea.setPadding(padding, padding, padding, padding);

        // Cleared so that tile i in viewCache lines up with colorAttrs entry i in the loop below.
        viewCache.clear();

        int oraColorWidth = (contentWidth - padding * 2 - padding * 2 * itemCount) / itemCount;
        if (attrsSize > 0) {
            int rowCount = attrsSize / itemCount + (attrsSize % itemCount == 0 ? 0 : 1);
            for (int i = 0; i < rowCount; i++) {
                LinearLayout layout = new LinearLayout(mActivity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < itemCount; j++) {
                    View diyStyleItemView = View.inflate(mActivity, R.layout.layout_diy_select_style_item, null);
                    layout.addView(diyStyleItemView);
                    viewCache.add(diyStyleItemView);
                }
                llEditArea.addView(layout);
            }
        }

        for (int i = 0; i < viewCache.size(); i++) {
            View diyStyleItemView = viewCache.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(oraColorWidth, oraColorWidth);
            layoutParams.setMargins(padding, padding, padding, padding);
            diyStyleItemView.setLayoutParams(layoutParams);
            if (i >= attrsSize) {
                diyStyleItemView.setVisibility(View.INVISIBLE);
            } else {
                final DiyAttrBean bean = colorAttrs.get(i);
                final int index = i;
                int color = Color.parseColor(bean.extendColor);
                int solidColor = resources.getColor(R.color.black);
                LinearLayout llDiyStyle = (LinearLayout) diyStyleItemView.findViewById(R.id.llDiyStyle);
                TextView tvDiyStyle = (TextView) diyStyleItemView.findViewById(R.id.tvDiyStyle);
                GradientDrawable gradientDrawable;
                // The selected tile gets a black stroke around its colour, and the other tiles get
                // a stroke in their own colour.
                if (bean.isSelected) {
                    gradientDrawable = getGradientDrawable(solidColor, color);
                    if (i == 0) {
                        tvDiyStyle.setText("");
                    } else {
                        tvDiyStyle.setText("");
                    }
                } else {
                    gradientDrawable = getGradientDrawable(color, color);
                    if (i == 0) {
                        tvDiyStyle.setText("");
                    } else {
                        tvDiyStyle.setText("");
                    }
                }
                //第一项为撤销按钮
                if (i == 0) {
                    llDiyStyle.setBackgroundDrawable(resources.getDrawable(R.mipmap.edit_delete));
                } else {
                    llDiyStyle.setBackgroundDrawable(gradientDrawable);
                    tvDiyStyle.setBackgroundColor(color);
                }
                if (!TextUtils.isEmpty(bean.specialColor)) {
                    tvDiyStyle.setTextColor(Color.parseColor(bean.specialColor));
                }
                diyStyleItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every selection flag, marks this entry and redraws the palette.
                        // Tile 0 then undoes the last doodle path, and any other tile becomes the
                        // new paint colour.
                        colorIndex = index;
                        for (int i = 0; i < colorAttrs.size(); i++) {
                            DiyAttrBean diyAttrBean = colorAttrs.get(i);
                            diyAttrBean.isSelected = false;
                        }
                        bean.isSelected = true;

                        createColorAttrsList();

                        if (colorIndex == 0) {
                            tv_video.backPath();
                        } else {
                            int newColor = Color.parseColor(colorAttrs.get(colorIndex).extendColor);
                            tv_video.setNewPaintColor(newColor);
                        }
                    }
                });
            }
        }
    }

    /**
     * Index into colorAttrs; 0 is the undo tile, and switchPenState still parses entry 0's colour
     * as the starting paint.
     */
    private int colorIndex = 0;
    /**
     * Index into fontAttrs for the font given to new text layers.
     */
    private int styleIndex = 0;
    private int wordEditMode = -1;

    /**
     * Turning stickers on rebuilds the sticker grid in the shared panel and shows the zoom tip;
     * turning them off hides the panel.
     */
    private void switchWatermark() {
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

    /**
     * Turning the pen on enables drawing, applies the selected palette colour and fills the shared
     * panel with the palette; turning it off disables drawing and hides the panel.
     */
    private void switchPenState() {
        if (isFreeDraw) {
            tv_video.setDrawMode(true);
            int color = Color.parseColor(colorAttrs.get(colorIndex).extendColor);
            tv_video.setNewPaintColor(color);
            iv_pen.setImageResource(R.drawable.add_tuya_p);
            createColorAttrsList();
            svEditArea.setVisibility(View.VISIBLE);
        } else {
            tv_video.setDrawMode(false);
            svEditArea.setVisibility(View.GONE);
            iv_pen.setImageResource(R.drawable.add_tuya_n);
        }
    }

    /**
     * Only swaps the text icon and the panel visibility; no panel content is built for text.
     */
    private void switchWordMark() {
        if (isWordMark) {
            ivAddText.setImageResource(R.drawable.add_text_p);
            svEditArea.setVisibility(View.VISIBLE);
        } else {
            ivAddText.setImageResource(R.drawable.add_text_n);
            svEditArea.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for a square (1:1) crop of the current image; the result returns through onFileSelected
     * with 10099.
     */
    private void changeImageCutState() {
        Intent intent = new Intent(mActivity, ZoomCropImageActivity.class);
        intent.putExtra("image_path", path);
        intent.putExtra("image_aspect_x", 1);
        intent.putExtra("image_aspect_y", 1);
        startActivityForResult(intent, 10099);
    }

    /**
     * Opens the cutter on the current clip; the cut file returns through onFileSelected with
     * 10087.
     */
    private void changeVideoCutState() {
        Intent intent = new Intent(this, CutVideoActivity.class);
        intent.putExtra("video_path", path);
        intent.putExtra("is_simple_cut", false);
        startActivityForResult(intent, 10087);
    }

    /**
     * Defaults until the player reports the real video size; the overlay PNG is scaled to these
     * values.
     */
    private float videoWidth = 1080, videoHeight = 1920;
    private float videoSpeed = 1;
    private ReadVideoInfo readVideoInfo;
    /**
     * Starts as true and is replaced by the metadata rotation check once the clip plays.
     */
    private boolean isNeedRate = true;


    /**
     * Each tool case in onClick clears the other two flags before toggling its own, so at most one
     * of these is true at a time.
     */
    private boolean isWatermark = false;  //水印模式
    private boolean isFreeDraw = false;   //自由画笔模式
    private boolean isWordMark = false;   //编辑文字模式

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_close:
                onBackPressed();
                break;
            case R.id.tv_finish_video:
                // Merging is allowed only for VIP users; the layers leave edit mode before
                // flWaterArea is captured. Users who are not VIP stop at the login check, and once
                // logged in they are shown the VIP dialog.
                if (ApplicationLL.getUserSystemUtils().checkIsVip()) {
                    setAllLayerNotEdit();
                    if (waterMode == waterModeImage) {
                        finishImageMerge();
                    } else if (waterMode == waterModeVideo) {
                        // The overlay PNG is rendered on the calling thread before the ffmpeg job
                        // starts, and the ffmpeg job overlays it on path.
                        mergeImageToVideoNew(path, getCoverImagePathNew());
                    }
                } else {
                    if (!ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity)) {
                        return;
                    }
                    showNeedVipDialog();
                }
                break;
            case R.id.rl_cut:
                if (waterMode == waterModeImage) {
                    changeImageCutState();
                } else if (waterMode == waterModeVideo) {
                    changeVideoCutState();
                }
                break;
            case R.id.rl_icon: //水印模式
                // The other two tools are switched off and their panels hidden first, so the
                // shared panel ends up showing this tool's state.
                isFreeDraw = false;
                isWordMark = false;
                switchPenState();
                switchWordMark();
                isWatermark = !isWatermark;
                switchWatermark();
                break;
            case R.id.rl_pen: //自由画笔模式
                isWatermark = false;
                isWordMark = false;
                switchWatermark();
                switchWordMark();
                isFreeDraw = !isFreeDraw;
                switchPenState();
                break;
            case R.id.rl_text: //文字编辑模式
                isFreeDraw = false;
                isWatermark = false;
                switchWatermark();
                switchPenState();
                // isWordMark is toggled, but the text editor opens at once; its result arrives
                // through onSelectedWord.
                isWordMark = !isWordMark;
                Intent intent = new Intent(mActivity, AddWordActivity.class);
                startActivityForResult(intent, 701);
                break;
        }
    }

    /**
     * Palette tile views in row order, refilled by createColorAttrsList.
     */
    private ArrayList<View> viewCache = new ArrayList<>();

    /**
     * Shows a progress dialog in onStart, merges on the background thread, and in onResult closes
     * the dialog and opens the preview, or shows the failure dialog when the returned path is
     * empty.
     */
    private void finishImageMerge() {
        class MergeImageTask extends ThreadTask<String> {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在努力合成图片...");
            }

            @Override
            public String onDoInBackground() {
                return mergeImageToImage(HighEditVideoActivity.this.path);
            }

            @Override
            public void onResult(String path) {
                super.onResult(path);
                LProgressLoadingDialog.closeDialog();
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent(mActivity, ImageFinishActivity.class);
                    intent.putExtra("image_path", path);
                    startActivity(intent);
                } else {
                    AlertUtil.showDialogAlert(mActivity, "合成失败!");
                }
            }
        }
        new MergeImageTask().execute();
    }

    /**
     * Captures flWaterArea and scales it to the image's full size, then merges it onto the sampled
     * source image and writes a PNG to a new random file. For example, a 1080x1620 overlay on a
     * 3000x4000 image is scaled by about 2.78 x 2.47. The quality value 100 has no effect, because
     * PNG is lossless.
     */
    private String mergeImageToImage(String imagePath) {
        String filePath = ApplicationLL.getRandomFileName("merageImage.png");
        File file = new File(filePath);

        //将水印内容，转换成位图
        Bitmap videoBm = Bitmap.createBitmap(flWaterArea.getWidth(), flWaterArea.getHeight(), Bitmap.Config.ARGB_8888);
        flWaterArea.draw(new Canvas(videoBm));
        Matrix matrix = new Matrix();
        matrix.postScale(imageWidth * 1.0f / videoBm.getWidth(), imageHeight * 1.0f / videoBm.getHeight());
        videoBm = Bitmap.createBitmap(videoBm, 0, 0, videoBm.getWidth(), videoBm.getHeight(), matrix, true);
        LogUtil.e("mergeImage", "imageWidth" + imageWidth + "imageHeight" + imageHeight);

        Bitmap bitmap = BitmapReadUtils.decodeSampledBitmapFromFile(imagePath, (int) imageWidth, (int) imageHeight, null);
        Bitmap mergedBitmap = BitmapReadUtils.mergeBitmap(bitmap, videoBm);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            mergedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * Filtered rotation through a matrix. At 90 or 270 degrees the width and height swap; for
     * example, 1920x1080 becomes 1080x1920.
     */
    public static Bitmap rotateToDegrees(Bitmap tmpBitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
    }

    /**
     * Same capture and scaling as getCoverImagePathNew, but when isNeedRate is set the scaled
     * overlay is turned 270 degrees before it is saved.
     */
    private String getCoverImagePath() {
        String filePath = ApplicationLL.getRandomFileName("tuya.png");
        File file = new File(filePath);

        //将水印内容，转换成位图
        Bitmap videoBm = Bitmap.createBitmap(flWaterArea.getWidth(), flWaterArea.getHeight(), Bitmap.Config.ARGB_8888);
        // Re-lays flWaterArea at the origin with its current size right before it is drawn into
        // the bitmap.
        flWaterArea.layout(0, 0, flWaterArea.getWidth(), flWaterArea.getHeight());
        flWaterArea.draw(new Canvas(videoBm));
        Matrix matrix = new Matrix();
        matrix.postScale(videoWidth * 1.0f / videoBm.getWidth(), videoHeight * 1.0f / videoBm.getHeight());
        videoBm = Bitmap.createBitmap(videoBm, 0, 0, videoBm.getWidth(), videoBm.getHeight(), matrix, true);

        LogUtil.e("mergeImage", "videoWidth" + videoWidth + "videoHeight" + videoHeight);

        if (isNeedRate) {
            videoBm = rotateToDegrees(videoBm, 270);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                videoBm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                videoBm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return filePath;
    }

    /**
     * Draws flWaterArea into an ARGB bitmap and stretches it to the exact video size, so that
     * overlay=0:0 covers the whole frame. For example, a 1080x608 container and a 1920x1080 video
     * give a scale of about 1.778 on each axis. The result is saved as a PNG with a random name.
     */
    private String getCoverImagePathNew() {
        String filePath = ApplicationLL.getRandomFileName("tuya.png");
        File file = new File(filePath);

        //将水印内容，转换成位图
        Bitmap videoBm = Bitmap.createBitmap(flWaterArea.getWidth(), flWaterArea.getHeight(), Bitmap.Config.ARGB_8888);
        flWaterArea.layout(0, 0, flWaterArea.getWidth(), flWaterArea.getHeight());
        flWaterArea.draw(new Canvas(videoBm));
        Matrix matrix = new Matrix();
        matrix.postScale(videoWidth * 1.0f / videoBm.getWidth(), videoHeight * 1.0f / videoBm.getHeight());
        videoBm = Bitmap.createBitmap(videoBm, 0, 0, videoBm.getWidth(), videoBm.getHeight(), matrix, true);

        LogUtil.e("mergeImage", "videoWidth" + videoWidth + "videoHeight" + videoHeight);

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            videoBm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return filePath;
    }

    /**
     * ffmpeg gets the clip and the PNG as inputs, draws the PNG at the top-left corner, copies the
     * audio unchanged, encodes the video at 4000k and writes an mp4. On success it opens the
     * player with the output file and closes this screen.
     */
    private void mergeImageToVideoNew(final String videoPath, final String imagePath) {
        final String outPut = ApplicationLL.getRandomFileName("mergeVideo.mp4");
        String[] commend = new String[]{"ffmpeg", "-i", "" + videoPath, "-i", "" + imagePath, "-filter_complex", "overlay=0:0",
                "-acodec", "copy", "-b:v", "4000k", "-f", "mp4", "" + outPut};

        new VideoFFmpegUtils(mActivity).exeCommends(commend, "正在努力进行为视频添加水印...", new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                intent.putExtra("video_path", outPut);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Always reports RESULT_OK to the caller, even when nothing was merged.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Playback is paused only while the player is visible, which is the case in video mode.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (myVideoView != null && myVideoView.getVisibility() == View.VISIBLE) {
            myVideoView.pause();
        }
    }

    /**
     * Restarts a visible player on resume; the play-state listener then refits the container.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (myVideoView != null && myVideoView.getVisibility() == View.VISIBLE) {
            myVideoView.start();
        }
    }

    /**
     * 10099 is the crop result: the new file is announced to the media scanner and the image
     * editor is reloaded. 10069 is a gallery pick for a sticker: it is decoded through
     * BitmapReadUtils and added as a new image layer.
     */
    @Override
    public void onFileSelected(int requestCode, String filePath) {
        if (requestCode == 10099) {
            path = filePath;
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
            loadImageEdit();
        } else if (requestCode == 10087) {
            // 10087 is the cut result: the player and the finish use the cut clip.
            path = filePath;
            // Setting a new source triggers the prepared listener again, which loops and starts
            // the clip, and the play-state listener then refits the container to the cut clip's
            // size.
            myVideoView.setVideoPath(filePath);
        } else if (requestCode == 10069) {
            Bitmap bitmap = BitmapReadUtils.decode2KBitmapFromFile(filePath);
            addBitmapToArea(bitmap);
        }
    }

    /**
     * Runs the base handling first; a null bean is ignored, and any other bean becomes a new text
     * layer on top of the rest.
     */
    @Override
    public void onSelectedWord(DiyLayerBean bean) {
        super.onSelectedWord(bean);
        if (bean != null) {
            addWordToArea(bean);
        }
    }
}
