/*
 * Membership purchase page. It shows the monthly price, taken from ConfigInfo when that value is
 * positive and otherwise 22. The button asks PayStandIn.requestPay for that amount. Only a true
 * result stores the pay flag, grants membership for 31 days and closes the page; false leaves the
 * user here with a notice.
 */
package company.szkj.smartbusiness.ui.mine.pay;

import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;
import company.szkj.smartbusiness.entity.ConfigInfo;

import pay.PayStandIn;

/**
 * 开通会员
 */
public class PTVActivity extends ABaseActivity {

    /**
     * 没有配置会员费用时的默认价格（元）和月卡天数
     */
    private static final int DEFAULT_VIP_MONEY = 22;
    private static final int VIP_USE_DAY = 31;

    @ViewInject(R.id.tvVipPrice)
    private TextView tvVipPrice;
    @ViewInject(R.id.tvVipPayTip)
    private TextView tvVipPayTip;

    private double vipMoney = DEFAULT_VIP_MONEY;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_ptv);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("开通会员");

        ConfigInfo configInfo = ApplicationLL.instance.configInfo;
        if (configInfo != null && configInfo.vipMoney > 0) {
            vipMoney = configInfo.vipMoney;
        }
        // The cast drops any fraction in the label only; vipMoney keeps the full value for
        // payment.
        tvVipPrice.setText("会员月卡：" + (int) vipMoney + "元/" + VIP_USE_DAY + "天，开通后可使用全部功能");
        tvVipPayTip.setText(resources.getString(R.string.vip_service_price_wx));
    }

    @OnClick({R.id.btnOpenVip})
    private void onClick(View v) {
        if (PayStandIn.requestPay(mActivity, vipMoney)) {
            // 支付标记，UserSystemUtils 用它检查会员掉单
            spUtils.putBoolean("pay_result_flag_wx", true);
            // Runs only after requestPay returned true and the flag is stored, so the flag is
            // already set when membership is granted.
            userSystemUtils.toBeVip(vipMoney, VIP_USE_DAY, null);
            AlertUtil.showShort(mActivity, "开通会员成功");
            finish();
        } else {
            AlertUtil.showShort(mActivity, "支付未完成");
        }
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
