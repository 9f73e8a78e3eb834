/*
 * A screen for entering a text snippet and choosing its color and line length, which returns the
 * result to the caller. The caller may pass starting text as a String extra under "add_word_tag".
 * initApplicationData reads it before addViewIntoContent fills the input, builds one DiyAttrBean
 * per color resource entry and draws the swatch grid. Tapping a swatch rebuilds the grid with that
 * swatch marked and recolors the input, and the seek bar updates wordLength. The confirm button
 * packs the text, the chosen color and the length into a DiyLayerBean returned under the same key,
 * while cancel hides the keyboard and finishes with RESULT_CANCELED after a delay.
 */
package company.szkj.smartbusiness.ui.home.highimagemaking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AttrsUtils;
import com.vellatec.platform.utils.KeyboardUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AddWordActivity extends ABaseActivity {
    @Override
    public void initApplicationData() {
        super.initApplicationData();
        // Runs before addViewIntoContent, which uses this value to prefill the input; a null or
        // empty value leaves the field as laid out.
        word = getIntent().getStringExtra("add_word_tag");
    }

    protected String word;
    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_add_word);
        if (!TextUtils.isEmpty(word)) {
            etAddWord.setText(word);
        }
        // The color and name arrays are parallel: entry i of each describes one swatch, so the
        // name array needs at least as many entries as the color array.
        List<String> list= AttrsUtils.getListFormArray(mActivity, R.array.seven_color);
        List<String> names = AttrsUtils.getListFormArray(mActivity, R.array.seven_color_name);
        for (int i = 0; i < list.size(); i++) {
            DiyAttrBean bean=new DiyAttrBean();
            bean.name=names.get(i);
            bean.extendColor=list.get(i);
            // Every swatch label is drawn in white.
            bean.specialColor = "#FFFFFF";
            colorAttrs.add(bean);
        }
        createColorAttrsList();
        initLineLength();
    }
    private GradientDrawable getGradientDrawable(int borderColor, int color) {
        return pageJumpUtils.getGradientDrawable(4, 4, borderColor, color);
    }

    /**
     * Swatch beans shared with the click handlers, which flip their isSelected flags.
     */
    private ArrayList<DiyAttrBean> colorAttrs=new ArrayList<>();
    /**
     * Every grid cell in row-major order, blank padding cells included, so cell k lines up with
     * colorAttrs index k.
     */
    private ArrayList<View> viewCache=new ArrayList<>();
    /**
     * Index of the chosen color. It starts at 0, so confirming without tapping a swatch returns
     * the first color.
     */
    private int colorIndex=0;
    private void createColorAttrsList() {
        ArrayList<DiyAttrBean> attrBeans = colorAttrs;
        int itemCount = attrBeans.size();
        int gap = SizeUtils.dp2px(mActivity, 10);
        // The grid is rebuilt from scratch on each swatch tap, so old rows and cached cells are
        // dropped first.
        llWordColor.removeAllViews();
        llWordColor.setBackgroundColor(resources.getColor(R.color.white));
        llWordColor.setPadding(gap, gap, gap, gap);
        viewCache.clear();
        int maxColumnCount = 6;
        int gapCountPerRow = 12;
        // Each of the 6 cells has a gap margin on both sides, giving 12 gaps, and the container
        // padding adds 2 more. For example, contentWidth 1080 and gap 30 give (1080 - 60 - 360) /
        // 6 = 110 px square cells.
        int width = (contentWidth - gap * 2 - gap * gapCountPerRow) / maxColumnCount;
        int rowCount = 0;
        if (itemCount > 0) {
            // This is ceiling division: 7 colors give 7 / 6 = 1 plus 1 for the remainder, which
            // makes 2 rows and 12 cells.
            rowCount = itemCount / maxColumnCount;
            if (itemCount % maxColumnCount > 0) {
                rowCount = rowCount + 1;
            }
            for (int i = 0; i < rowCount; i++) {
                LinearLayout container = new LinearLayout(mActivity);
                container.setOrientation(LinearLayout.HORIZONTAL);
                container.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < maxColumnCount; j++) {
                    View view = View.inflate(mActivity, R.layout.layout_diy_select_style_item, null);
                    container.addView(view);
                    viewCache.add(view);
                }
                llWordColor.addView(container);
            }
        }
        for (int k = 0; k < viewCache.size(); k++) {
            View selectStyle = viewCache.get(k);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.setMargins(gap, gap, gap, gap);
            selectStyle.setLayoutParams(params);
            // Cells past the last color are made invisible rather than gone, so they still take up
            // space and a short last row keeps the columns aligned.
            if (k >= itemCount) {
                selectStyle.setVisibility(View.INVISIBLE);
            } else {
                DiyAttrBean attr = attrBeans.get(k);
                int position = k;
                int color = Color.parseColor(attr.extendColor);
                int blackColor = resources.getColor(R.color.black);
                LinearLayout content = selectStyle.findViewById(R.id.llDiyStyle);
                TextView word = selectStyle.findViewById(R.id.tvDiyStyle);
                GradientDrawable colorBg = null;
                // A selected swatch passes black as the first drawable color, while the others
                // repeat their own color, so only the selected one looks different.
                if (attr.isSelected) {
                    colorBg = getGradientDrawable(blackColor, color);
                    if (k == 0) {
                        word.setText("");
                    } else {
                        word.setText("");
                    }
                }else {
                    colorBg = getGradientDrawable(color, color);
                    if (k == 0) {
                        word.setText("");
                    } else {
                        word.setText("");
                    }
                }
                content.setBackgroundDrawable(colorBg);
                word.setBackgroundColor(color);
                if (!TextUtils.isEmpty(attr.specialColor)) {
                    word.setTextColor(Color.parseColor(attr.specialColor));
                }

                selectStyle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only one swatch can be selected: all flags are cleared before this
                            // bean is marked, and then the whole grid is rebuilt to redraw the
                            // borders.
                            colorIndex = position;
                            for (int j = 0; j < colorAttrs.size(); j++) {
                                colorAttrs.get(j).isSelected = false;
                            }
                            attr.isSelected = true;

                            createColorAttrsList();
                            etAddWord.setTextColor(Color.parseColor(colorAttrs.get(colorIndex).extendColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
    @ViewInject(R.id.tvLineLength)
    private TextView tvLineLength;
    @ViewInject(R.id.sbLineLength)
    private SeekBar sbLineLength;
    protected int wordLength=10;
    private void initLineLength() {
        tvLineLength.setText(resources.getString(R.string.addWordLengthTip, wordLength + ""));
        // Progress runs from 0 to 30, but the listener raises 0 to 1, so wordLength stays within 1
        // to 30.
        sbLineLength.setMax(30);
        sbLineLength.setProgress(wordLength);
        sbLineLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                wordLength = progress;
                if (wordLength < 1) {
                    wordLength = 1;
                }
                tvLineLength.setText(resources.getString(R.string.addWordLengthTip, wordLength + ""));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    @ViewInject(R.id.llWordColor)
    private LinearLayout llWordColor;
    @ViewInject(R.id.etAddWord)
    private EditText etAddWord;
    @ViewInject(R.id.ivAddCancel)
    private ImageView ivAddCancel;
    @ViewInject(R.id.ivAddSure)
    private ImageView ivAddSure;
    @OnClick(value = {R.id.ivAddCancel,R.id.ivAddSure})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAddCancel :
                onBackDo();
                break;
            case R.id.ivAddSure :
                String word = etAddWord.getText().toString();
                // Empty input shows a hint toast and keeps the screen open.
                if (TextUtils.isEmpty(word)) {
                    AlertUtil.showShort(mActivity, resources.getString(R.string.input_hint));
                    return;
                }
                DiyLayerBean layerBean = new DiyLayerBean();
                layerBean.editWord = word;
                // Only the text, the color string and the line length are set; the other layer
                // fields keep their defaults.
                layerBean.editWordColor = colorAttrs.get(colorIndex).extendColor;
                layerBean.editWordLineLength = wordLength;
                KeyboardUtils.hideSoftInput(mActivity);
                Intent intent = new Intent();
                // This is the same key as the incoming extra, but here it carries a Serializable
                // DiyLayerBean instead of a String.
                intent.putExtra("add_word_tag", layerBean);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
    private void onBackDo() {
        KeyboardUtils.hideSoftInput(mActivity);
        // Finishing is delayed by 300 ms, so the keyboard-hide request is issued before the
        // activity closes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }, 300);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackDo();
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }

}
