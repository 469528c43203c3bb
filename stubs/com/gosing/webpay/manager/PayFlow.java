// Stand-in for the web-pay SDK's payment flow (billing): nothing is paid, every payment answers unpaid.
package com.gosing.webpay.manager;

import android.content.Context;
import android.util.Log;

public class PayFlow {

    public static void startPay(Context context, String orderNo, String totalFee, String body, String attach,
            String goodsTag, String notifyUrl, String nonceStr, String timeStart, String timeExpire,
            PayFlowCallback callback, String payWay) {
        Log.i("PayFlow", payWay + " order=" + orderNo + " total_fee=" + totalFee + " body=" + body);
        callback.onFailure("未支付");
    }
}
