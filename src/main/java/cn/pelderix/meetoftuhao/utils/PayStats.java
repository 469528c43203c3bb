/*
 * Sends each analytics event name at most once until clearCache runs. Names that differ only by
 * pay way are distinct, so pay_method_2 and pay_method_3 are each sent once. The set is static and
 * shared by the whole process.
 */
package cn.pelderix.meetoftuhao.utils;

import frame.analytics.AnalyticsAgent;

import java.util.HashSet;
import java.util.Set;

// 支付统计：每次支付流程中同一事件只发送一次
public class PayStats {

    private static final Set<String> sentEvents = new HashSet<>();

    public static void clearCache() {
        sentEvents.clear();
    }

    private static void track(String event, String value) {
        // Set.add returns false for a name already sent, so a repeat is dropped even when its
        // value differs. For example, trackPayClick("6") then trackPayClick("12") sends only the
        // first.
        if (sentEvents.add(event)) {
            AnalyticsAgent.onEvent(event, value);
        }
    }

    public static void trackPayClick(String price) {
        track("pay_click", price);
    }

    // way: 2 支付宝，3 微信，4 银联
    public static void trackPayMethod(String price, int way) {
        track("pay_method_" + way, price);
    }

    public static void trackPaySuccess(String price, int way) {
        track("pay_success_" + way, price);
    }

    public static void trackRechargeStart() {
        track("recharge_start", null);
    }

    public static void trackRechargeOpen() {
        track("recharge_open", null);
    }

    public static void trackRechargeEnd(String price) {
        track("recharge_end", price);
    }

    public static void trackRechargeNum(String num) {
        track("recharge_num", num);
    }

    public static void trackBuyStart() {
        track("buy_start", null);
    }

    public static void trackBuySuccess(String price) {
        track("buy_success", price);
    }

    public static void trackBuyNum(String num) {
        track("buy_num", num);
    }
}
