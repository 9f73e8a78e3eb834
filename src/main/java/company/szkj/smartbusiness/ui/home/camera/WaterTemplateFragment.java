/*
 * One page of watermark templates. It reads its type from its arguments, sets up a single-column
 * list, and in lazyLoadData fills it with two locally built WaterInfo entries stamped with the
 * current date, time and weekday. When a template is tapped, the adapter's callback passes the
 * saved PNG path to the hosting CameraMakerActivity, so this fragment must be hosted by that
 * activity.
 */
package company.szkj.smartbusiness.ui.home.camera;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.vellatec.platform.utils.TimeUtils;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description: 水印制作
 */
public class WaterTemplateFragment extends ABaseFragment implements PtrRecyclerView.OnRefreshListener {

    private PtrRecyclerView mPtrRecyclerView;
    private WaterTemplateAdapter mAdapter;
    private int mType;

    /**
     * The type travels in the arguments bundle under FLAG_TYPE, so it survives recreation of the
     * fragment.
     */
    public static WaterTemplateFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(FLAG_TYPE, type);
        WaterTemplateFragment fragment = new WaterTemplateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Key that newInstance writes the type under and onCreate reads it back from.
     */
    public static String FLAG_TYPE = "SZ_WaterMakeList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type defaults to 0; getArguments must not return null, which newInstance
        // ensures by setting a bundle.
        mType = getArguments().getInt(FLAG_TYPE, 0);
    }

    @Override
    public void initContentView(View parent) {
        super.initContentView(parent);
        initLoadingView(parent);
        mPtrRecyclerView = (PtrRecyclerView) parent.findViewById(R.id.ptrRecyclerView);
        // A staggered grid with one span lays the cards out as a plain vertical list.
        mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new WaterTemplateAdapter(mActivity);
        mAdapter.setMode(PtrRecyclerView.Mode.DISABLED);
        // The cast to CameraMakerActivity fails if this fragment is hosted by any other activity.
        mAdapter.setOnSelectWater(new WaterTemplateAdapter.OnSelectWater() {
            @Override
            public void onClickAddWater(String path) {
                ((CameraMakerActivity) mActivity).onClickAddWater(path);
            }
        });
        mPtrRecyclerView.setAdapter(mAdapter);
        mPtrRecyclerView.setOnRefreshListener(this);
        // The loading view stays up until lazyLoadData calls showContent.
        showLoading(mPtrRecyclerView);
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        // Reloaded on every show: clear first so the templates are not listed twice.
        mAdapter.clear();
        // Both entries share one Date, so they show the same moment.
        Date date = new Date();
        List<WaterInfo> list = new ArrayList<>();
        WaterInfo bean1 = new WaterInfo();
        bean1.type = WaterInfo.TYPE_TIME_DATE;
        initBaseInfo(date, bean1);
        list.add(bean1);

        WaterInfo bean2 = new WaterInfo();
        bean2.type = WaterInfo.TYPE_DATE_TIME;
        initBaseInfo(date, bean2);
        list.add(bean2);
        mAdapter.appendList(list);
        mAdapter.notifyDataSetChanged();
        // With hasMore set to false, the list asks for no further pages after these two entries.
        mAdapter.setHasMore(false);
        showContent(mPtrRecyclerView);
        mPtrRecyclerView.comPleteRefresh();
    }

    private void initBaseInfo(Date date, WaterInfo bean) {
        // dateValue takes the first space-separated token and timeValue the second. The fallback
        // pairs a date-shaped first token with a clock-shaped second.
        String[] timeSplit = TimeUtils.date2String2(date).split(" ");
        String dateValue = "";
        String timeValue = "";
        String default_date = "2024-01-11";
        String default_time = "12:12";
        // Any result without a space takes the fallback values, and tokens after the second are
        // ignored.
        if (timeSplit != null && timeSplit.length > 1) {
            dateValue = dateValue + timeSplit[0];
            timeValue = timeValue + timeSplit[1];
        } else {
            dateValue = default_date;
            timeValue = default_time;
        }
        // TYPE_DATE_TIME puts the date in the time field and the time in the date field, which
        // swaps their places on the card; any other type leaves both fields null.
        if(bean.type==WaterInfo.TYPE_DATE_TIME){
            bean.time = dateValue;
            bean.date = timeValue;
        }else  if(bean.type==WaterInfo.TYPE_TIME_DATE){
            bean.time = timeValue;
            bean.date = dateValue;
        }
        // The weekday is whatever getWeek returns, turned into a string by concatenation.
        bean.week = TimeUtils.getWeek(date)+"";
        bean.content = "重庆市渝北区中央公园";
        // Sets white text on a black card background; these colors replace the adapter's
        // white-background and black-text fallbacks.
        bean.timeColor = WaterInfo.WHITE_COLOR;
        bean.dateColor = WaterInfo.WHITE_COLOR;
        bean.weekColor = WaterInfo.WHITE_COLOR;
        bean.contentColor = WaterInfo.WHITE_COLOR;
        bean.parentBgColor = WaterInfo.DEFAULT_COLOR;
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {

    }

    @Override
    public int getContentView() {
        return R.layout.fragment_list_content_view;
    }

}
