/*
 * Has no UI of its own. On create it calls UPPayClient.startPay with the yinlian_tn extra,
 * broadcasts success or failure tagged with way2pay 3, and finishes at once. The pay screen reacts
 * to these broadcasts.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayClient;

// 银联支付：用订单的 tn 支付，结果以广播通知支付页
public class MyUpPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = UPPayClient.startPay(this, getIntent().getStringExtra("yinlian_tn"));
        sendBroadcast(new Intent(paid ? "action_order_payment_success" : "action_order_payment_failed")
                .putExtra("way2pay", 3));
        finish();
    }
}
