// Stand-in for the payment SDK (WeChat/Alipay): no payment service here, every request answers unpaid.
package pay;

import android.app.Activity;

public class PayStandIn {

    /**
     * 请求支付 money 元，返回是否已支付。这里没有支付服务，永远返回 false（未支付）。
     */
    public static boolean requestPay(Activity activity, double money) {
        return false;
    }
}
