/*
 * Builds the product-image editor: the picture named by the "image_path" extra is sized to fit the
 * screen, and the user can then add text layers, sticker layers and free-hand drawing, or crop it.
 * Every text or sticker layer is a DiyLayerBean in diyLayerBeans, and loadAllLayerToContent
 * rebuilds flDiyEditContent from that list, placing bean i's view at child i, with the last bean
 * drawn on top. The three mode flags isFreeDraw, isWatermark and isWordMark share one tool panel
 * (svEditArea holding llEditArea), so onClick switches off the other two modes before toggling the
 * tapped one. Finishing draws flWaterArea on a background task, scales it to the full size of the
 * source picture, merges it onto that picture and opens the preview screen with the saved file.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import company.szkj.smartbusiness.common.ZoomCropImageActivity;
import company.szkj.smartbusiness.ui.home.preview.ImageFinishActivity;
import company.szkj.smartbusiness.widget.TuyaView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片制作
 */
public class HighEditImageActivity extends EditWaterCommonActivity implements OnClickListener {
	@ViewInject(R.id.iv_pen)
	private ImageView iv_pen;
	@ViewInject(R.id.iv_icon)
	private ImageView iv_icon;
	@ViewInject(R.id.tv_finish_video)
	private TextView tv_finish_video;
	/**
	 * Drawing surface: backPath undoes a stroke, setNewPaintColor changes the pen, and setDrawMode
	 * is called from switchPenState.
	 */
	@ViewInject(R.id.tv_video)
	private TuyaView tv_video;
	@ViewInject(R.id.rl_title)
	private RelativeLayout rl_title;
	@ViewInject(R.id.rl_close)
	private RelativeLayout rl_close;
	@ViewInject(R.id.rl_bottom)
	private LinearLayout rl_bottom;

	//加字
	@ViewInject(R.id.ivAddText)
	private ImageView ivAddText;

	//加水印
    @ViewInject(R.id.flWaterArea)
    private FrameLayout flWaterArea;
	//图层容器
	@ViewInject(R.id.flDiyEditContent)
	private FrameLayout flDiyEditContent;
	//image
	@ViewInject(R.id.ivEditImage)
    //编辑图片
	private ImageView ivEditImage;
	@ViewInject(R.id.rlMaxContainer)
	private RelativeLayout rlMaxContainer;
    //水印
    @ViewInject(R.id.llEditArea)
    private LinearLayout llEditArea;
	@ViewInject(R.id.svEditArea)
	private ScrollView svEditArea;
	//当前图片的路径
    private String path;
	private final String TAG = HighEditImageActivity.class.getSimpleName();
	//图片的旋转角度
	private float degree = 0;
	//原图片
	private float imageWidth = 1080;
	/**
	 * Fallback size, used when the path is empty or the file does not exist; otherwise
	 * loadImageEdit replaces it with the decoded bounds.
	 */
	private float imageHeight = 1920;
	//编辑区域的宽度
	private DesignParamBean designParamBean;
	//是否是第一次超出边界范围
	private boolean isFirstOutBorder = true;
	//左上，右下角的坐标
	private int left, top, right, bottom;

	/**
	 * [控制编辑区域显示的模式]
	 */
	private int editMode = 0;
	/**
	 * Word-edit mode values; wordEditMode starts at WORD_EDIT_MODE_NONE.
	 */
	private final int WORD_EDIT_MODE_NONE = -1;
	private final int WORD_EDIT_MODE_FRONT = 0;
	private final int WORD_EDIT_MODE_COLOR = 1;
	private final int WORD_EDIT_MODE_FRONT_SIZE = 2;
	//字的颜色下标
	private int colorIndex = 0;
	//字体
	private int styleIndex = 0;
	//默认什么模式  默认选中了哪种字体 颜色
	private int wordEditMode = WORD_EDIT_MODE_NONE;
	//数据集合
	private ArrayList<DiyAttrBean> colorAttrs = new ArrayList<>();
	/**
	 * Font and font-size entries are copied from DiyLocalData; entry styleIndex supplies the font
	 * of each new text layer.
	 */
	private ArrayList<DiyAttrBean> fontAttrs = new ArrayList<>();
	private ArrayList<DiyAttrBean> fontSizeAttrs = new ArrayList<>();

	//多图层编辑
	public ArrayList<DiyLayerBean> diyLayerBeans = new ArrayList<>();
	//缓存 为了此功能数组的ImageView
	private ArrayList<View> viewCache = new ArrayList<>();
	/**
	 * Must exist before loadWordColorAndFront runs, because that method reads the font lists from
	 * it.
	 */
	private DiyLocalData diyLocalData;
	//删除图标
	private Drawable deleteDrawable;
	/**
	 * Given only to text layers (editMode 0); image layers get null here, so only text layers
	 * carry an edit control.
	 */
	private Drawable editDrawable;
	//加水印
	private boolean isWatermark = false;
	//自由画画
	private boolean isFreeDraw = false;
	//加字标志
	private boolean isWordMark = false;
	@Override
	public void addViewIntoContent() {
		// initWidget runs after the layout is added because it reads and wires views from that
		// layout.
		addView(R.layout.activity_high_edit_image);
		initWidget();
	}

	/**
	 * Order matters: diyLocalData is created before the font lists are read, and the attribute
	 * lists are filled before any color grid can be built.
	 */
	protected void initWidget() {
		path = getIntent().getStringExtra("image_path");
		deleteDrawable = getResources().getDrawable(R.drawable.edit_cancel);
		editDrawable = getResources().getDrawable(R.drawable.edit_word);
		diyLocalData = new DiyLocalData();
		loadWordColorAndFront();
		initUI();
		loadImageEdit();
		// A touch on the drawing surface clears only the flag, the panel and the pen icon, so the
		// next pen tap flips isFreeDraw from false back to true and turns drawing on again.
		tv_video.setOnTouchListener(new TuyaView.OnTouchListener() {
			@Override
			public void onDown() {
			    //隐藏自由画画的编辑区域
				isFreeDraw=false;
				svEditArea.setVisibility(View.GONE);
				iv_pen.setImageResource(R.drawable.add_tuya_n);
			}

			@Override
			public void onUp() {
			}
		});
	}


	/**
	 * Pairs seven_color with seven_color_name by index, so the names array needs at least as many
	 * entries as the colors array; each cell's text color is white.
	 */
	private void loadWordColorAndFront() {
		//颜色列表
		List<String> colors = AttrsUtils.getListFormArray(mActivity, R.array.seven_color);
		List<String> colorNames = AttrsUtils.getListFormArray(mActivity, R.array.seven_color_name);
		//列表数据
		for (int i = 0; i < colors.size(); i++) {
			DiyAttrBean bean = new DiyAttrBean();
			bean.name = colorNames.get(i);
			bean.extendColor = colors.get(i);
			bean.specialColor = "#FFFFFF";
			colorAttrs.add(bean);
		}
		fontAttrs.addAll(diyLocalData.getFontAttrs());
		fontSizeAttrs.addAll(diyLocalData.getFontSizeAttrs());
		//默认选中模式
		colorAttrs.get(colorIndex).isSelected = true;
		fontAttrs.get(styleIndex).isSelected = true;
	}

	/**
	 * 加载编辑图片
	 */
	private void loadImageEdit() {
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			//不需要读到内存中
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			Log.e("BitmapReadUtils", "Bitmap Width == " + options.outWidth);
			Log.e("BitmapReadUtils", "Bitmap Height == " + options.outHeight);
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
		}
		//图片尺寸
		DesignParamBean imageDesignParamBean = new DesignParamBean();
		imageDesignParamBean.width = imageWidth;
		imageDesignParamBean.height = imageHeight;
		//编辑容器尺寸
		//减去底部的按钮的高度
		DesignParamBean pageDesignParamBean = new DesignParamBean();
		pageDesignParamBean.width = contentWidth;
		// The page area is the full content width by the content height less 100dp kept for the
		// bottom buttons.
		pageDesignParamBean.height = contentHeight - SizeUtils.dp2px(mActivity, 100);
		//和在一起的尺寸
		designParamBean = DesignParamBean.getFitDesignParam(imageDesignParamBean, pageDesignParamBean);

		//设置image图片尺寸
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlMaxContainer.getLayoutParams();
		rlParams.width = (int) designParamBean.width;
		rlParams.height = (int) designParamBean.height;
		rlMaxContainer.setLayoutParams(rlParams);
		// Also runs after a crop, with the new path, so the view shows the cropped file.
		Glide.with(mActivity).load(path).into(ivEditImage);
	}




	/**
	 * The four tool rows, the finish text and the close button all route to onClick in this
	 * activity.
	 */
	private void initUI() {
		LinearLayout rl_pen = (LinearLayout) findViewById(R.id.rl_pen);
		LinearLayout rl_icon = (LinearLayout) findViewById(R.id.rl_icon);
		LinearLayout rl_cut = (LinearLayout) findViewById(R.id.rl_cut);
		LinearLayout ll_text = (LinearLayout) findViewById(R.id.rl_text);
		rl_pen.setOnClickListener(this);
		rl_icon.setOnClickListener(this);
		//加字
		ll_text.setOnClickListener(this);
		rl_cut.setOnClickListener(this);
		tv_finish_video.setOnClickListener(this);
		rl_close.setOnClickListener(this);
	}

	//初始化添加水印的UI
	private void initWaterMark() {
        llEditArea.removeAllViews();
        int cellHeight = (int) getResources().getDimension(R.dimen.dp80);
        int cellPadding = (int) getResources().getDimension(R.dimen.dp10);
        // Rows needed for four stickers per row, rounded up; for example, 10 stickers give 10 / 4
        // + 1 = 3 rows, and the last row holds 2 cells.
        int line = expressions.length % 4 == 0 ? expressions.length / 4 : expressions.length / 4 + 1;
        for (int i = 0; i < line; i++) {
            LinearLayout ll = new LinearLayout(mActivity);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < 4; j++) {
                // Flat index of this cell; cells past the end of expressions are not created, so
                // the last row can be short.
                int factX = i * 4 + j;
                if (factX < expressions.length) {
                    ImageView iv = new ImageView(this);
                    iv.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
                    final int resId = expressions[factX];
                    iv.setImageResource(resId);
                    iv.setLayoutParams(new ViewGroup.LayoutParams(contentWidth / 4, cellHeight));
                    final int finalFactX = factX;
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any sticker tap closes the sticker panel first. Index 0 opens the
                            // gallery with request 10069 (handled in onFileSelected); any other
                            // index adds that resource directly.
                            isWatermark=false;
                            switchWatermark();
                            iv_icon.setImageResource(R.drawable.add_image_n);
                            //这个是自定义的水印
                            if (finalFactX == 0) {
                                pageJumpUtils.selectedImage(mActivity, 10069);
                            } else {
                                addExpressionToWindow(resId);
                            }
                        }
                    });
                    ll.addView(iv);
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(contentWidth, cellHeight);
            llEditArea.addView(ll, layoutParams);
        }
	}

	private void addExpressionToWindow(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        //添加水印 水印就是图样
        addBitmapToArea(bitmap);
	}

	/**
	 * 保存位图并作为图层添加到屏幕上
	 *
	 * @param bitmap
	 */

	private void addBitmapToArea(Bitmap bitmap) {
		// The bitmap is written to a file, and only its path is stored; editMode 1 tells
		// loadAllLayerToContent to read the layer back from that path instead of rendering text.
		String name = "temp";
		String editImagePath = BitmapReadUtils.savePNGToSD(bitmap, name);
		DiyLayerBean diyLayerBean = new DiyLayerBean();
		diyLayerBean.editMode = 1;
		diyLayerBean.editImagePath = editImagePath;
		diyLayerBeans.add(diyLayerBean);
		loadAllLayerToContent();
	}

	/**
	 * 添加文字到屏幕上
	 *
	 * @param diyLayerBean
	 */
	private void addWordToArea(DiyLayerBean diyLayerBean) {
		//默认字模式
		diyLayerBean.editMode = 0;
		// Text layers take the font at styleIndex; this class sets styleIndex only at its
		// declaration, so the first font entry is used.
		diyLayerBean.editWordFont = fontAttrs.get(styleIndex).name;
		diyLayerBean.editWordFontPath = fontAttrs.get(styleIndex).path;
		//添加视图控件
		diyLayerBeans.add(diyLayerBean);
		loadAllLayerToContent();
	}

	/**
	 * Rebuilds every layer view from the list on each change. Image beans are read from their
	 * saved file, and all others are rendered as text. After the frame lays out, a one-shot
	 * listener restores the stored center points. The listener removes itself after one call, so
	 * later layouts do not move the layers back.
	 */
	private void loadAllLayerToContent() {
		//存在文字图层
		int size = diyLayerBeans.size();
		if (size > 0) {
			//移除所有的字布局
			flDiyEditContent.removeAllViews();
			//获取最后添加的一个图层的编辑模式
			editMode = diyLayerBeans.get(diyLayerBeans.size() - 1).editMode;
			for (int i = 0; i < diyLayerBeans.size(); i++) {
				DiyLayerBean diyLayerBean = diyLayerBeans.get(i);
				//文字图层的时候，读取文字
				Bitmap bitmap;
				//直接读取图片地址
				if (diyLayerBean.editMode == 1 && !TextUtils.isEmpty(diyLayerBean.editImagePath)) {
					bitmap = BitmapReadUtils.readFileToBitmap(diyLayerBean.editImagePath);
				} else {
					bitmap = createWordBitmap(diyLayerBean);
				}
				//ImageView的操作
				addWordTouchToContent(bitmap, i);
			}
			//布局设置完成了，再设置中心点，要不再选择颜色后尺寸发生变化 再移动后 又会跳到旧的尺寸
			flDiyEditContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					setDiyLayerCenterPoint();
					flDiyEditContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					LogUtil.e(TAG, "addOnGlobalLayoutListener   loadAllLayerToContent");
				}
			});
		} else {
			//直接清空 不再进行其他处理
			flDiyEditContent.removeAllViews();
		}
	}

	/**
	 * Width starts at 600px and becomes 600 × size / 13 when a size is set: size 26 gives 1200,
	 * size 13 gives 600. Text longer than 50 characters forces 700 and longer than 100 forces 800,
	 * replacing the size-based width; for example, 120 characters give 800 at any size.
	 */
	private Bitmap createWordBitmap(DiyLayerBean diyLayerBean) {
		//预制字号默认为0
		int width = 600;
		int length = 0;
		if (diyLayerBean.editWordFontSize > 0) {
			length = (int) (600 * (diyLayerBean.editWordFontSize / 13d));
			width = length;
		}
		//结合宽度自适应
		int line = 1;
		if (diyLayerBean.editWordLineLength > 1) {
			line = diyLayerBean.editWordLineLength;
		}
		//结合字量判断位图宽度
		if (!TextUtils.isEmpty(diyLayerBean.editWord)) {
			//自适应位图宽
			if (diyLayerBean.editWord.length() > 50) {
				width = 700;
			}
			if (diyLayerBean.editWord.length() > 100) {
				width = 800;
			}
		} else {
			// Empty text is replaced with the app name and written back into the bean, so the
			// layer keeps that text afterwards.
			diyLayerBean.editWord = resources.getString(R.string.app_name);
		}
		return Text2BitmapUtils.getBitmap(mActivity, diyLayerBean.editWord, width, line,
				1, diyLayerBean.editWordColor, diyLayerBean.editWordFontPath, 0xFFFFFF);
	}

	/**
	 * 保持文字区域不变
	 */
	private void setDiyLayerCenterPoint() {
		// Matches child i to bean i. Every view is told its location is complete, but only beans
		// marked isUpdate get their saved center back.
		if (flDiyEditContent.getChildCount() > 0) {
			//页面回来根据记载的中心点添加控件
			for (int i = 0; i < flDiyEditContent.getChildCount(); i++) {
				DiyLayerBean diyLayerBean = diyLayerBeans.get(i);
				ImageEditView wordEditView = (ImageEditView) flDiyEditContent.getChildAt(i);
				//为了固定位置 再次更新此值
				wordEditView.setLocationComplete(true);
				if (diyLayerBean.isUpdate) {
					wordEditView.setCenterPoint(new PointF(diyLayerBean.centerPointX, diyLayerBean.centerPointY));
				}
			}
		}
	}


	/**
	 * A null bitmap adds no view for this position, so that bean has no child in the frame.
	 */
	private void addWordTouchToContent(Bitmap bitmap, final int position) {
		if (bitmap == null) {
			return;
		}
		//保持所有图层无编辑模式
		setAllLayerNotEdit();
		final DiyLayerBean diyLayerBean = diyLayerBeans.get(position);
		//容器宽高 即在某个布局内
		diyLayerBean.leftLimit = left;
		diyLayerBean.topLimit = top;
		diyLayerBean.rightLimit = right;
		diyLayerBean.bottomLimit = bottom;
		LogUtil.e(TAG, "addWordTouchToContent" + "   LEFT" + left + "  TOP" + top + "  RIGHT" + right + "  BOTTOM" + bottom);
		//原始位图宽高
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		//新图层默认缩放到编辑区域的一半
		if (!diyLayerBean.isUpdate) {
			diyLayerBean.scale = getZoomToHalfZditWidth(designParamBean.width / 2f, designParamBean.height / 2f,
					bitmapWidth, bitmapHeight);
		}
		ImageEditView wordEditView = (ImageEditView) View.inflate(mActivity, R.layout.layout_common_edit_view, null);
		if (diyLayerBean.editMode == 1) {
			wordEditView.setInitParam(true, null, deleteDrawable, bitmap, diyLayerBean);
		} else {
			wordEditView.setInitParam(true, editDrawable, deleteDrawable, bitmap, diyLayerBean);
		}
		flDiyEditContent.addView(wordEditView);
		wordEditView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the tapped layer to the top: add appends a second reference, and
				// remove(position) drops the original, which is still at that index. For example,
				// [A,B,C] with A tapped becomes [A,B,C,A] and then [B,C,A], and the rebuild draws
				// A last.
				diyLayerBeans.add(diyLayerBean);
				diyLayerBeans.remove(position);
				LogUtil.e(TAG, diyLayerBeans.size() + ",");
				loadAllLayerToContent();
			}
		});
		//操作监听
		wordEditView.setOnOperationListener(new ImageEditView.OnOperationListener() {
			@Override
			public void onEdit() {
                Intent intent = new Intent(mActivity, AddWordActivity.class);
                // Opens the word editor with request 701, prefilled with the text of the top layer
                // rather than the layer whose view raised the event.
                intent.putExtra("add_word_tag", getTopEditLayerBean().editWord);
                startActivityForResult(intent, 701);
            }

			@Override
			public void onDelete() {
				// Drops the bean at the index captured when this view was built, then rebuilds all
				// views, which captures fresh indexes.
				diyLayerBeans.remove(position);
				if (diyLayerBeans.size() == 0) {
					loadAllLayerToContent();
				} else {
					loadAllLayerToContent();
				}
			}

			@Override
			public void onScale(float scale) {
				// Shows the quality warning on every scale callback, not just once.
				AlertUtil.showShort(mActivity, "缩放比例过大会影响显示质量哦!");
			}

			@Override
			public void onCompleteOneStep() {
				//一次操作完成后会调用此方法
			}

			@Override
			public void onImageOutBorder() {
				//图片是否超出边界，只监听第一次
				if (isFirstOutBorder) {
					isFirstOutBorder = false;
				}
			}
		});
	}

	/**
	 * Takes the smaller of the two ratios so the bitmap fits both limits, with a floor of 0.05.
	 * For example, a 540×800 half-area and a 1200×300 bitmap give 0.45 and 2.67, so 0.45; a
	 * 20000px-wide bitmap would give 0.027, which is raised to 0.05.
	 */
	public float getZoomToHalfZditWidth(float useWidth, float useHeight, float bitmapWidth, float bitmapHeigth) {
		float scale;
		//按照较小的比率去设置
		float sacleW = useWidth / bitmapWidth;
		float sacleH = useHeight / bitmapHeigth;
		if (sacleW > sacleH) {
			scale = sacleH;
		} else {
			scale = sacleW;
		}
		//--判断预设值
		if (scale < 0.05f) {
			scale = 0.05f;
		}
		LogUtil.e(TAG, "  useWidth" + useWidth + "  useHeight" + useHeight + "  bitmapWidth" + bitmapWidth + "  bitmapHeigth" + bitmapHeigth + "sacleW" + sacleW + "sacleH" + sacleH);
		return scale;
	}

	/**
	 * 把所有的图层可见属性设置
	 *
	 * @param isShow
	 */
	private void setAllLayerVisible(boolean isShow) {
		// INVISIBLE hides the layers but keeps their space in the layout.
		if (flDiyEditContent.getChildCount() > 0) {
			for (int i = 0; i < flDiyEditContent.getChildCount(); i++) {
				ImageEditView wordEditView = (ImageEditView) flDiyEditContent.getChildAt(i);
				wordEditView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	private void setAllLayerNotEdit() {
		if (flDiyEditContent.getChildCount() > 0) {
			for (int i = 0; i < flDiyEditContent.getChildCount(); i++) {
				ImageEditView wordEditView = (ImageEditView) flDiyEditContent.getChildAt(i);
				wordEditView.setEditable(false);
			}
		}
	}

	/**
	 * 获取编辑图层
	 *
	 * @return
	 */
	private DiyLayerBean getTopEditLayerBean() {
		// Indexes the list by the frame's child count, and returns null when either the frame or
		// the list is empty.
		DiyLayerBean value = null;
		if (flDiyEditContent.getChildCount() > 0 && diyLayerBeans.size() > 0) {
			//最上幕的图层的视图
			value = diyLayerBeans.get(flDiyEditContent.getChildCount() - 1);
		}
		return value;
	}

	/**
	 * 获取编辑图层
	 *
	 * @return
	 */
	private ImageEditView getTopEditLayerView() {
		ImageEditView value = null;
		if (flDiyEditContent.getChildCount() > 0) {
			//最上幕的图层的视图
			value = (ImageEditView) flDiyEditContent.getChildAt(flDiyEditContent.getChildCount() - 1);
		}
		return value;
	}

	/**
	 * Fixed 4px border width and 4px corner radius for every color cell.
	 */
	private GradientDrawable getGradientDrawable(int strokeColor, int SolidColor) {
		int borderWidth = 4;
		int radius = 4;
		return pageJumpUtils.getGradientDrawable(borderWidth, radius, strokeColor, SolidColor);
	}


	private void createColorAttrsList() {
		int size = colorAttrs.size();
		int padding = SizeUtils.dp2px(mActivity, 10);
		llEditArea.removeAllViews();
		llEditArea.setBackgroundColor(resources.getColor(R.color.white_f6));
		llEditArea.setPadding(padding, padding, padding, padding);
		final int columnCount = 6;
		viewCache.clear();
		// Each of the six cells has a margin of padding on both sides, inside the panel's own
		// padding. For example, width 1080 and padding 30 give (1080 − 60 − 360) / 6 = 110px
		// cells.
		int cellSize = (contentWidth - padding * 2 - padding * (2 * columnCount)) / columnCount;
		if (size > 0) {
			// Rows are rounded up and every row gets six cells; for example, 8 colors give 2 rows
			// and 12 cells, of which 4 are hidden.
			int row = size / columnCount + (size % columnCount == 0 ? 0 : 1);
			for (int i = 0; i < row; i++) {
				LinearLayout linearLayout = new LinearLayout(mActivity);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
				for (int j = 0; j < columnCount; j++) {
					View view = View.inflate(mActivity, R.layout.layout_diy_select_style_item, null);
					linearLayout.addView(view);
					viewCache.add(view);
				}
				llEditArea.addView(linearLayout);
			}
		}
		for (int i = 0; i < viewCache.size(); i++) {
			final int index = i;
			View view = viewCache.get(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
			params.setMargins(padding, padding, padding, padding);
			view.setLayoutParams(params);
			if (i >= size) {
				// Spare cells are hidden with INVISIBLE, not GONE, so the last row stays aligned
				// with the others.
				view.setVisibility(View.INVISIBLE);
			} else {
				final DiyAttrBean bean = colorAttrs.get(i);
				//前景色，背景色，的字体颜色
				int extendColor = Color.parseColor(bean.extendColor);
				int selectedBorderColor = resources.getColor(R.color.black);
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.llDiyStyle);
				TextView tv = (TextView) view.findViewById(R.id.tvDiyStyle);
				GradientDrawable drawable;
				// A selected color gets a black border; an unselected color uses its own color as
				// the border, so no border shows.
				if (bean.isSelected) {
					// 当前颜色就是选中颜色
					drawable = getGradientDrawable(selectedBorderColor, extendColor);
					if (i == 0) {
						tv.setText("");
					} else {
						tv.setText("");
					}
				} else {
					// 当前颜色是非选中颜色
					drawable = getGradientDrawable(extendColor, extendColor);
					if (i == 0) {
						tv.setText("");
					} else {
						tv.setText("");
					}
				}
				// Cell 0 shows the delete image instead of its color, because tapping it undoes
				// the last stroke.
				if (i == 0) {
					ll.setBackgroundDrawable(getResources().getDrawable(R.mipmap.edit_delete));
				} else {
					ll.setBackgroundDrawable(drawable);
					tv.setBackgroundColor(extendColor);
				}

				if (!TextUtils.isEmpty(bean.specialColor)) {
					tv.setTextColor(Color.parseColor(bean.specialColor));
				}
				//--处理点击事件
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							// Selects the single tapped entry and rebuilds the whole grid to
							// redraw the borders. After an undo, colorIndex stays 0, so
							// switchPenState later uses entry 0's color for the pen.
							colorIndex = index;
							for (int i = 0; i < colorAttrs.size(); i++) {
								colorAttrs.get(i).isSelected = false;
							}
							bean.isSelected = true;
						//颜色改变处理
						createColorAttrsList();
						//第一项为撤销
						if (colorIndex == 0) {
							tv_video.backPath();
						} else {
							int newPaintColor = Color.parseColor(colorAttrs.get(colorIndex).extendColor);
							//改变画笔颜色
							tv_video.setNewPaintColor(newPaintColor);
						}

					}
				});
			}
		}
	}


	/**
	 * 进行合图操作
	 *
	 * @param path 原图
	 * @return
	 */
	private String mergeImage(String path, View contentView) {
		//合成后的图片地址
		String mergeImagePath = ApplicationLL.getRandomImageFileName("merageImage.png");
		// Saved as PNG; an I/O failure returns "", which the finish task treats as a failed merge.
		File imageFile = new File(mergeImagePath);
		//创建一个和content一样高度的bitmap
		final Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
		contentView.draw(new Canvas(bitmap));
		Bitmap bottom = BitmapReadUtils.decode2KBitmapFromFile(path);
		if (bottom == null) {
			bottom = BitmapReadUtils.readFileToBitmap(path);
		}
		//实际图片的宽度
		int bottomWidth = bottom.getWidth();
		int bottomHeight = bottom.getHeight();
		Matrix matrix = new Matrix();
		//--进行水印的压缩 为了合成不变形
		//--压缩量是底部位图宽除以相对位图宽
		float scaleX = bottomWidth * 1.0f / bitmap.getWidth();
		float scaleY = bottomHeight * 1.0f / bitmap.getHeight();
		matrix.postScale(scaleX, scaleY);
		//底图和水印图需要一个转换
		final Bitmap newTopBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		LogUtil.e("mergeImage", "imageWidth" + imageWidth + "imageHeight" + imageHeight + "----------->scaleW" + bottomWidth + "-->scaleH" + bottomHeight);
		Bitmap mergeBitmap = BitmapReadUtils.mergeBitmap(bottom, newTopBitmap);
		//--------------------保存图片操作----------
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile))) {
			int quality = 100;
			mergeBitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return mergeImagePath;
	}

	@Override
	public void onBackPressed() {
		//重新设置结果
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * 进去裁剪图片
	 */
	private void changeCutState() {
		// Asks for a 1:1 crop of the current picture; the result returns through onFileSelected
		// with request 10099.
		Intent intent = new Intent(mActivity, ZoomCropImageActivity.class);
		intent.putExtra("image_path", path);
		intent.putExtra("image_aspect_x", 1);
		intent.putExtra("image_aspect_y", 1);
		startActivityForResult(intent, 10099);
	}

	private void switchWatermark() {
		if (isWatermark) {
            iv_icon.setImageResource(R.drawable.add_image_p);
            // Rebuilds the sticker grid in the shared panel each time the mode turns on.
            initWaterMark();
            svEditArea.setVisibility(View.VISIBLE);
            AlertUtil.showLong(mActivity, resources.getString(R.string.image_zoom_tip));
        }else {
            svEditArea.setVisibility(View.GONE);
            iv_icon.setImageResource(R.drawable.add_image_n);
        }
    }

    private void switchPenState() {
        if (isFreeDraw) {
            // Turning drawing on applies the current color to the pen and builds the color grid in
            // the shared panel.
            tv_video.setDrawMode(true);
            int newPaintColor = Color.parseColor(colorAttrs.get(colorIndex).extendColor);
            tv_video.setNewPaintColor(newPaintColor);
            iv_pen.setImageResource(R.drawable.add_tuya_p);
            createColorAttrsList();
            svEditArea.setVisibility(View.VISIBLE);
        } else {
            tv_video.setDrawMode(false);
            svEditArea.setVisibility(View.GONE);
            iv_pen.setImageResource(R.drawable.add_tuya_n);
        }
    }
	//加字
	private void switchWordMark(){
		if (isWordMark){
			ivAddText.setImageResource(R.drawable.add_text_p);
			// Changes only the icon and panel visibility; llEditArea is not rebuilt, so the panel
			// shows whatever grid was built last.
			svEditArea.setVisibility(View.VISIBLE);
		}else {
			ivAddText.setImageResource(R.drawable.add_text_n);
			svEditArea.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_close:
				//执行退出处理
				onBackPressed();
				break;
			case R.id.rl_pen: // 涂鸦
			    //不使用加水印和加字
                isWatermark=false;
				isWordMark=false;
				switchWatermark();
				switchWordMark();
                isFreeDraw = !isFreeDraw;
                switchPenState();
				break;
			case R.id.rl_text://添加文字
				// Pen and sticker modes are turned off before the text flag toggles, and every tap
				// opens the word editor with request 701.
				isFreeDraw = false;
				isWatermark=false;
				switchWatermark();
				switchPenState();
				isWordMark=!isWordMark;
				startActivityForResult(new Intent(mActivity,AddWordActivity.class), 701);
				break;
			case R.id.rl_cut:
				changeCutState();
                break;
            case R.id.rl_icon:
				//不使用自由画画和加字
				isFreeDraw = false;
				isWordMark=false;
				switchPenState();
                switchWordMark();

                isWatermark = !isWatermark;
				switchWatermark();
				break;
			case R.id.tv_finish_video://完成制作，合成图片
				if (ApplicationLL.getUserSystemUtils().checkIsVip()) {
					//保持所有图层无编辑状态
					setAllLayerNotEdit();
					//后台运行
					class DeleteFileTask extends ThreadTask<String> {
						@Override
						public void onStart() {
							super.onStart();
							LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在努力合成图片...");
						}

						@Override
						public String onDoInBackground() {
							return mergeImage(path, flWaterArea);
						}

						@Override
						public void onResult(String result) {
							super.onResult(result);
							LProgressLoadingDialog.closeDialog();
							if (!TextUtils.isEmpty(result)) {
								//设置合成图片地址然后跳转页面
								Intent intent = new Intent(mActivity,ImageFinishActivity.class);
								intent.putExtra("image_path",result);
								startActivity(intent);
							} else {
								AlertUtil.showDialogAlert(mActivity, "合成失败!");
							}
						}
					}
					new DeleteFileTask().execute();
				} else {
					//检查用户登录状态
					if (!ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity)) return;
					//要求开通会员
					showNeedVipDialog();
				}
				break;
		}
	}

	@Override
	public void onFileSelected(int requestCode, String path) {
		if (requestCode == 10099) {//裁剪图片
			this.path = path;
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            loadImageEdit();
        } else if (requestCode == 10069) {
            //用户自选水印
            Bitmap bitmap = BitmapReadUtils.readFileToBitmap(path);
            addBitmapToArea(bitmap);
        }
    }

    @Override
    public void onSelectedWord(DiyLayerBean diyLayerBean) {
        super.onSelectedWord(diyLayerBean);
        // A null bean is ignored; otherwise it becomes a new text layer using the current font.
        if (diyLayerBean != null) {
            addWordToArea(diyLayerBean);
        }
    }

}
