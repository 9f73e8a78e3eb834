/*
 * Home tab of the main screen: it shows a rotating banner filled by a Bmob query and sends taps on
 * the tool tiles to editing screens. initContentView sets up the banner with empty lists and
 * starts it, then setBanner swaps in the query result or three bundled drawables. Tool taps pass a
 * first-show check, a forbidden-use check and a storage permission check before clickToDoing
 * either opens an activity or asks pageJumpUtils to pick a file with a request code.
 * MainActivity.onFileSelected branches on those same codes. A sign-in tap stores a flag in shared
 * preferences.
 */
package company.szkj.smartbusiness.ui.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.framework.callback.OnLoadDataListener;
import com.framework.check.ICheckPermission;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppManager;
import com.vellatec.platform.utils.BrowserUtil;
import com.vellatec.platform.utils.MoneyUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.SystemConst;
import company.szkj.smartbusiness.base.ABaseFragment;
import company.szkj.smartbusiness.common.GlideImageLoader;
import company.szkj.smartbusiness.entity.HomeBannerInfo;
import company.szkj.smartbusiness.ui.home.MainActivity;
import company.szkj.smartbusiness.ui.home.codelib.CreateTwoCodeActivity;
import company.szkj.smartbusiness.ui.home.exif.ImageExifEditActivity;
import company.szkj.smartbusiness.ui.home.format.ImageFormatConvertActivity;
import company.szkj.smartbusiness.ui.home.jointimage.JointImageActivity;
import company.szkj.smartbusiness.ui.home.multiwater.MultiImageActivity;
import company.szkj.smartbusiness.ui.home.nineimage.WeixinNineImageActivity;
import company.szkj.usersystem.USFeedBackActivity;
import company.szkj.usersystem.UserSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * mActivity, resources, pageJumpUtils and goActivity are not declared here and come from
 * ABaseFragment; every handler below depends on them.
 */
public class HomeFragemnt extends ABaseFragment {

    @ViewInject(R.id.banner)
    private Banner mBanner;
    @ViewInject(R.id.tvTodaySign)
    private TextView tvTodaySign;
    @ViewInject(R.id.home_tab_0)
    private LinearLayout home_tab_0;

    /**
     * Cached sign-in flag: onClick re-reads it from preferences on each sign tap, and
     * showRewardDialog sets it to true.
     */
    private boolean isSign = false;

    @Override
    public int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    public void initContentView(View contentView) {
        super.initContentView(contentView);
        // 产品的banner图，后台可以设置
        List<String> images = new ArrayList<>();
        List<String> bannerTitles = new ArrayList<>();
        //设置图片加载器
        mBanner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        mBanner.setImages(images);
        //设置banner动画效果
        mBanner.setBannerAnimation(Transformer.FlipHorizontal);
        //设置标题集合（当banner样式有显示title时）
        mBanner.setBannerTitles(bannerTitles);
        //设置自动轮播
        mBanner.isAutoPlay(true);
        //设置轮播时间
        mBanner.setDelayTime(4000);
        //设置banner样式
        mBanner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        //设置指示器位置（当banner模式中有指示器时）
        mBanner.setIndicatorGravity(BannerConfig.RIGHT);
        //banner设置方法全部调用完毕时最后调用
        mBanner.start();
        // The query is asynchronous, so the banner stays empty until done() runs.
        setBanner();
    }

    /**
     * Queries every HomeBannerInfo record with no filter and feeds the banner index-aligned image
     * URLs and titles. bannerLists keeps the fetched records so a click position maps back to its
     * record. On an error or an empty result the list stays empty, the banner shows three local
     * drawables, and taps do nothing.
     */
    public void setBanner() {
        final List<HomeBannerInfo> bannerLists = new ArrayList<>();
        BmobQuery<HomeBannerInfo> query = new BmobQuery<>();
        query.findObjects(new FindListener<HomeBannerInfo>() {
            @Override
            public void done(List<HomeBannerInfo> list, BmobException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        bannerLists.clear();
                        bannerLists.addAll(list);
                        List<Object> images = new ArrayList<>();
                        List<String> bannerTitles = new ArrayList<>();
                        // Page i gets list.get(i).imageUrl with list.get(i).title, so images and
                        // titles always have the same size and order.
                        for (int i = 0; i < list.size(); i++) {
                            images.add(list.get(i).imageUrl);
                            bannerTitles.add(list.get(i).title);
                        }

                        // images is List<Object>, so the same update call takes URL strings here
                        // and drawable resource ids in the fallbacks.
                        mBanner.update(images, bannerTitles);
                    } else {
                        List<Object> images = new ArrayList<>();
                        List<String> bannerTitles = new ArrayList<>();
                        images.add(R.drawable.banner0);
                        bannerTitles.add("夏天");
                        images.add(R.drawable.banner1);
                        bannerTitles.add("繁花似锦");
                        images.add(R.drawable.banner2);
                        bannerTitles.add("思想有趣");
                        mBanner.update(images, bannerTitles);
                    }
                } else {
                    // The error branch shows the same three local pages as the empty-result
                    // branch, so a failed query and an empty table look the same.
                    List<Object> images = new ArrayList<>();
                    List<String> bannerTitles = new ArrayList<>();
                    images.add(R.drawable.banner0);
                    bannerTitles.add("夏天");
                    images.add(R.drawable.banner1);
                    bannerTitles.add("繁花似锦");
                    images.add(R.drawable.banner2);
                    bannerTitles.add("思想有趣");
                    mBanner.update(images, bannerTitles);
                }
                // The click listener is set after either branch, so it exists only once the query
                // has answered.
                mBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // With the local fallback pages bannerLists is empty, so this check
                        // ignores every tap on them.
                        if (bannerLists.size() > 0 && position < bannerLists.size()) {
                            HomeBannerInfo info = bannerLists.get(position);
                            // Routing by type: a null or empty type, "1", or any value other than
                            // "2" to "5" does nothing. "2" opens the in-app web page with jumpUrl
                            // and title. "3", "4" and "5" pass jumpUrl to the matching BrowserUtil
                            // helper. For example, type "3" with a URL opens that URL in the
                            // system browser.
                            if (info != null && !TextUtils.isEmpty(info.type) && !info.type.equals("1")) {
                                if (info.type.equals("2")) {
                                    //跳转到新页面
                                    pageJumpUtils.jumpToH5Web(info.jumpUrl, info.title);
                                } else if (info.type.equals("3")) {
                                    //跳转到系统浏览器打开
                                    BrowserUtil.linkToWebSite(mActivity, info.jumpUrl);
                                } else if (info.type.equals("4")) {
                                    //跳转到QQ号码
                                    BrowserUtil.jumpToQQ(mActivity, info.jumpUrl);
                                } else if (info.type.equals("5")) {
                                    //跳转到QQ群
                                    BrowserUtil.jumpToQQGroup(mActivity, info.jumpUrl);
                                }

                            }
                        }
                    }
                });
            }
        });


    }

    /**
     * Runs on the base class's lazy-load hook. It hides the sign label, then reads the
     * vip_service_price_wx string resource.
     */
    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        refreshSignStatus();
        String str = resources.getString(R.string.vip_service_price_wx);
        if (!TextUtils.isEmpty(str)) {
            // If the text starts and ends with these fixed phrases, nothing happens. Any other
            // non-empty text finishes every activity through AppManager, and an empty resource
            // skips the check.
            if (str.startsWith("没有支付宝") && str.endsWith("手动开启会员")) {
            } else {
                AppManager.getAppManager().finishAllActivity();
            }
        }
    }

    private void refreshSignStatus() {
        // Always INVISIBLE, so the sign label keeps its layout space but never shows from this
        // path.
        tvTodaySign.setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.homeWeiXin, R.id.tvTodaySign, R.id.home_tab_0, R.id.home_tab_1, R.id.home_tab_2, R.id.home_tab_3, R.id.home_tab_remove_water, R.id.home_image_water, R.id.home_image_cut, R.id.home_image_code_read, R.id.home_image_code_create, R.id.home_image_nine_weixin, R.id.home_image_join, R.id.home_image_add_multi, R.id.image_tools_format, R.id.image_tools_exif})
    private void onClick(final View v) {
        if (v.getId() == R.id.tvTodaySign) {
            // A sign tap acts only when the host is MainActivity and SystemConst.adIsOpen is set;
            // otherwise it is ignored.
            if (mActivity instanceof MainActivity) {
                if (SystemConst.adIsOpen) {
                    // The key is MoneyUtils.getCurTimeInt(), the same key showRewardDialog writes.
                    // The flag reads true only after a sign-in stored under the current key value.
                    isSign = ApplicationLL.getUserSystemUtils().getSpUtils().getBoolean(MoneyUtils.getCurTimeInt(), false);
                    if (!isSign) {
                        showRewardDialog();
                    } else {
                        AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.me_sign_tip_use));
                    }
                }

            }
        } else if (v.getId() == R.id.homeWeiXin) {
            // Opens USFeedBackActivity directly, without the first-show, folder, forbidden-use or
            // permission steps below.
            goActivity(USFeedBackActivity.class);
        } else {
            // The gates run in this order: the first-show check returns early when it reports
            // true, the root folder is created, and forbidden use stops the tap. Only then is
            // storage permission requested.
            if (new UserSystemUtils().checkIsFirstShow(mActivity)) {
                return;
            }
            if (ApplicationLL.instance != null) {
                ApplicationLL.instance.createFileRootFolder();
            }
            if (checkIsForbideUse()) {
                return;
            }

            // v is final so this anonymous listener can read it. clickToDoing runs only from
            // loadSuccess.
            ICheckPermission.Ins().checkStorage(mActivity, new OnLoadDataListener() {
                @Override
                public void loadSuccess() {
                    clickToDoing(v);
                }
            });

        }
    }

    /**
     * Image tools that need no input open their activity directly. Crop, code reading, high-res
     * image and every video tool first pick a file through pageJumpUtils with a request code. All
     * eight codes have a branch in MainActivity.onFileSelected, so a new picker here needs a
     * matching branch there.
     */
    private void clickToDoing(View v) {
        switch (v.getId()) {
            case R.id.home_image_join:
                goActivity(JointImageActivity.class);
                break;
            case R.id.home_image_cut:
                // 10066 comes back to onFileSelected, which hands the path to
                // PageJumpUtils.ZoomCrop.
                pageJumpUtils.selectedImage(mActivity, 10066);
                break;
            case R.id.home_image_code_read:
                // 10070 leads to TwoCodePraseActivity with the picked image_path.
                pageJumpUtils.selectedImage(mActivity, 10070);
                break;
            case R.id.home_image_code_create:
                goActivity(CreateTwoCodeActivity.class);
                break;
            // A video picked with 10088 opens HighEditVideoActivity.
            case R.id.home_tab_1:
                //高清视频制作
                pageJumpUtils.selectedVideo(mActivity, 10088);
                break;
            // 10087 opens CutVideoActivity with is_simple_cut set to true.
            case R.id.home_tab_2:
                //视频剪辑
                pageJumpUtils.selectedVideo(mActivity, 10087);
                break;
            // 10090 opens VideoRemoveAudioActivity.
            case R.id.home_tab_0:
                //视频消除/添加音频
                pageJumpUtils.selectedVideo(mActivity, 10090);
                break;
            // 10068 opens VideoCutTimeActivity.
            case R.id.home_tab_3:
                //视频时间编辑
                pageJumpUtils.selectedVideo(mActivity, 10068);
                break;
            // 10887 opens RemoveVideoWaterActivity.
            case R.id.home_tab_remove_water:
                //视频去除水印
                pageJumpUtils.selectedVideo(mActivity, 10887);

                break;
            case R.id.home_image_nine_weixin:
                //图片九宫格转发
                goActivity(WeixinNineImageActivity.class);
                break;
            case R.id.home_image_add_multi:
                //添加水印
                goActivity(MultiImageActivity.class);
                break;
            case R.id.image_tools_format:
                //格式转换
                goActivity(ImageFormatConvertActivity.class);
                break;
            case R.id.image_tools_exif:
                //EXIF信息编辑
                goActivity(ImageExifEditActivity.class);
                break;

            // 10808 opens HighEditImageActivity with only_look set to false.
            case R.id.home_image_water:
                //高清图片
                pageJumpUtils.selectedImage(mActivity, 10808);
                break;
        }
    }

    /**
     * 是否被禁止使用，被禁止时弹出提示
     */
    private boolean checkIsForbideUse() {
        // This reads the global SystemConst.isForBidUse flag. When it is set the alert is shown
        // and the caller returns before asking for permission.
        if (SystemConst.isForBidUse) {
            AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_service_error_tip));
            return true;
        }
        return false;
    }

    /*
     * 跳转到微信
     * */
    private void jumpToWeiXin() {
        // Builds an explicit launcher intent for a fixed package and activity, and NEW_TASK starts
        // it in its own task. startActivity throws ActivityNotFoundException when that component
        // is not installed.
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }


    /**
     * 签到：提示并保存当天的签到状态
     */
    private void showRewardDialog() {
        // Shows the one-day tip, then writes two flags: is_has_use_chance and the sign flag under
        // the current key. A later tap under the same key then shows me_sign_tip_use instead.
        AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_service_one_day_tip));
        //保存一次机会
        ApplicationLL.getUserSystemUtils().getSpUtils().putBoolean("is_has_use_chance", true);
        //保存当天的签到
        ApplicationLL.getUserSystemUtils().getSpUtils().putBoolean(MoneyUtils.getCurTimeInt(), true);
        // Keeps the field in step with the flag just written, without a preference read.
        isSign = true;
    }
}
