/*
 * Builds a row of equal-width text tabs above a content frame and shows one child fragment at a
 * time. initContentView finds the strip and the frame and then calls addFragmentToTab, where the
 * subclass calls addTabFragment. That method adds all fragments to the child manager at once and
 * hides all but the first. Tab clicks then swap visibility through showTab, and currentIndex ties
 * the visible fragment to the highlighted tab.
 */
package company.szkj.smartbusiness.base;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import company.szkj.smartbusiness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部一排标签、下方显示对应 Fragment 的页面。子类在 addFragmentToTab() 里调用 addTabFragment()
 */
public abstract class BaseTabFragment extends ABaseFragment {

    private LinearLayout llTabStrip;
    private FrameLayout flTabContent;

    private int pressTextColor = Color.parseColor("#2196F3");
    private int normalTextColor = Color.parseColor("#333333");

    private final List<Fragment> tabFragments = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private int currentIndex = 0;

    @Override
    public int getContentView() {
        return R.layout.base_fragment_tab;
    }

    @Override
    public void initContentView(View root) {
        super.initContentView(root);
        llTabStrip = root.findViewById(R.id.base_tab_strip);
        flTabContent = root.findViewById(R.id.base_tab_content);
        // The strip and frame must be found before the subclass hook runs, since addTabFragment
        // uses both.
        addFragmentToTab();
    }

    /**
     * 添加标签页
     */
    public abstract void addFragmentToTab();

    /**
     * New colours apply at the next refreshTabColor, so set them before addTabFragment or they
     * wait for a tab switch.
     */
    public void setPressTextColor(int color) {
        this.pressTextColor = color;
    }

    public void setNormalTextColor(int color) {
        this.normalTextColor = color;
    }

    /**
     * 每个标题一个标签，显示第一个 Fragment，点击标签切换
     */
    public void addTabFragment(List fragments, List<String> titles) {
        llTabStrip.removeAllViews();
        tabViews.clear();
        tabFragments.clear();
        for (Object fragment : fragments) {
            // Each element is cast to Fragment; any other type throws ClassCastException.
            tabFragments.add((Fragment) fragment);
        }

        // Extra fragments or titles are ignored: three fragments with two titles give two tabs,
        // and the third fragment is never added.
        int count = Math.min(tabFragments.size(), titles.size());
        // Vertical padding of 10 dp, which is 30 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(mActivity);
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(0, padding, 0, padding);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // Width 0 with weight 1 splits the strip equally among the tabs.
            llTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            tabViews.add(tab);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < count; i++) {
            Fragment fragment = tabFragments.get(i);
            transaction.add(flTabContent.getId(), fragment);
            // All fragments are added in one transaction and the later ones hidden, so switching
            // tabs keeps each fragment alive instead of recreating it.
            if (i != 0) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        currentIndex = 0;
        refreshTabColor();
    }

    private void showTab(int index) {
        // Clicking the current tab does nothing, and an index beyond the tabs is ignored.
        if (index == currentIndex || index >= tabViews.size()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(tabFragments.get(currentIndex));
        transaction.show(tabFragments.get(index));
        transaction.commit();
        currentIndex = index;
        refreshTabColor();
    }

    private void refreshTabColor() {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == currentIndex ? pressTextColor : normalTextColor);
        }
    }
}
