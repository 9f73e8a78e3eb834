/*
 * Shows a list of strings as a wrapping row of rounded TextView chips, highlights at most one of
 * them, and reports taps to a listener. setOptions rebuilds every child from the list, and each
 * child keeps its position in its tag. Both the first build and later selection changes style the
 * chips through setupOptionView, so a chip's look depends only on selectedIndex and the color
 * fields. When the two-argument constructor is used, colors, corner radius and spacing come from
 * XML attributes. setOptions has to run before setSelectedOption, which reads the list size.
 */
package company.szkj.smartbusiness.ui.home.format;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import company.szkj.smartbusiness.R;

import java.util.List;

public class MultiLineRadioSelector extends FlexboxLayout {
    private List<String> options;
    /**
     * Position of the highlighted option, where -1 means none. The value survives setOptions, so a
     * new list highlights the same position if it exists there.
     */
    private int selectedIndex = -1;
    private OnOptionSelectedListener listener;

    // 可配置属性
    private int textColor = Color.BLACK;
    private int selectedTextColor = Color.WHITE;
    private int bgColor = Color.LTGRAY;
    private int selectedBgColor = Color.parseColor("#FF4081");
    private float cornerRadius = 16f;
    /**
     * These fallback radius and spacing values are raw pixels, while values from XML go through
     * dimension conversion.
     */
    private int horizontalSpacing = 8;
    private int verticalSpacing = 8;

    public MultiLineRadioSelector(Context context) {
        super(context);
        init();
    }

    public MultiLineRadioSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLineRadioSelector);
        // Indices into the MultiLineRadioSelector styleable
        textColor = a.getColor(R.styleable.MultiLineRadioSelector_textColor, textColor);
        selectedTextColor = a.getColor(R.styleable.MultiLineRadioSelector_selectedTextColor, selectedTextColor);
        bgColor = a.getColor(R.styleable.MultiLineRadioSelector_bgColor, bgColor);
        selectedBgColor = a.getColor(R.styleable.MultiLineRadioSelector_selectedBgColor, selectedBgColor);
        cornerRadius = a.getDimension(R.styleable.MultiLineRadioSelector_cornerRadius, cornerRadius);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.MultiLineRadioSelector_horizontalSpacing, horizontalSpacing);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.MultiLineRadioSelector_verticalSpacing, verticalSpacing);
        // Hands the TypedArray back, so it must come after the last attribute read.
        a.recycle();
    }

    private void init() {
        setFlexDirection(FlexDirection.ROW);
        setFlexWrap(FlexWrap.WRAP);
        setAlignItems(AlignItems.FLEX_START);
        setJustifyContent(JustifyContent.FLEX_START);
    }

    // 设置选项列表
    public void setOptions(List<String> options) {
        this.options = options;
        createOptionViews();
    }

    private void createOptionViews() {
        // Old children are dropped so that repeated setOptions calls replace the options instead
        // of appending to them.
        removeAllViews();

        for (int i = 0; i < options.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setText(options.get(i));
            // The tag holds the position, which the click handler and refreshViews read back
            // instead of searching the list.
            textView.setTag(i);

            // 设置基础样式
            setupOptionView(textView, i == selectedIndex);

            // 配置布局参数
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Half the spacing goes on every side, so neighbours end up a full gap apart. With the
            // default 8, each side gets 4, two chips sit 8 apart, and chips at the edge sit 4 from
            // the border.
            params.setMargins(
                    horizontalSpacing / 2,
                    verticalSpacing / 2,
                    horizontalSpacing / 2,
                    verticalSpacing / 2
            );
            textView.setLayoutParams(params);

            // A tap highlights first and then notifies; calling setSelectedOption from code does
            // not notify. Tapping "B" in ["A","B","C"] sets index 1, restyles all three chips and
            // passes (1, "B").
            textView.setOnClickListener(v -> {
                int tag = (int) v.getTag();
                setSelectedOption(tag);
                if (listener != null) {
                    listener.onOptionSelected(tag, options.get(tag));
                }
            });

            addView(textView);
        }
    }

    private void setupOptionView(TextView textView, boolean selected) {
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(16, 12, 16, 12);
        textView.setTextColor(selected ? selectedTextColor : textColor);

        // A new drawable on each call gives every chip its own background.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(cornerRadius);
        bgDrawable.setColor(selected ? selectedBgColor : bgColor);

        textView.setBackground(bgDrawable);
    }

    // 设置选中项
    public void setSelectedOption(int index) {
        // Out-of-range indexes, including -1, are ignored, so this method cannot clear the
        // selection.
        if (index >= 0 && index < options.size()) {
            selectedIndex = index;
            refreshViews();
        }
    }

    private void refreshViews() {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast and the int tag rely on every child having been built by createOptionViews.
            TextView child = (TextView) getChildAt(i);
            setupOptionView(child, (int) child.getTag() == selectedIndex);
        }
    }

    // 设置监听器
    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * position is the tapped index, and value is options.get(position) at the time of the tap.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, String value);
    }
}
