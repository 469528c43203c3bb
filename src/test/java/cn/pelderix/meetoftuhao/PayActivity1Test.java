/*
 * Robolectric tests that drive the pay screen PayActivity1 end to end against a local PayServer,
 * plus the helpers it uses. Each test opens the screen with a PayInfo and taps rows of its
 * expandable list. It then checks started activities, toasts, dialogs, broadcasts, log lines and
 * the requests the server recorded. Replies arrive on PayRequest's background thread and are
 * posted to the main looper, so the waits poll and idle that looper repeatedly. Several tests
 * sleep on the wall clock because the screen ignores taps that come too close together.
 */
package cn.pelderix.meetoftuhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.bean.PayInfo;
import cn.pelderix.meetoftuhao.module.date.view.ConfirmDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.EventDetailsActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.MyUpPayActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActvity;
import cn.pelderix.meetoftuhao.module.pay.adapter.PayListAdapter;
import cn.pelderix.meetoftuhao.module.pay.bean.PayItem;
import cn.pelderix.meetoftuhao.module.pay.bean.PayItemExtra;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PayStats;

import com.unionpay.UPPayClient;

import frame.util.SharedPrefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivity1Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private PayServer server;
    private PayActivity1 activity;

    @Before
    public void setUp() throws Exception {
        // Started at the server_url resource so that PayRequest reaches it; the tests index
        // server.requests from 0 and rely on a new server for each test.
        server = PayServer.start(app.getString(R.string.server_url));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String type, String goodsId, Boolean prepaid, String desc) {
        // setup() takes the activity through create, start and resume, so the list and header are
        // ready when open returns.
        PayInfo payInfo = new PayInfo(type, "600", "6", goodsId, "7", desc, prepaid);
        activity = Robolectric.buildActivity(PayActivity1.class,
                new Intent(app, PayActivity1.class).putExtra("PayTag", payInfo)).setup().get();
    }

    private ExpandableListView list() {
        return (ExpandableListView) activity.findViewById(R.id.yh_pay_main_yypay_lv);
    }

    private PayListAdapter adapter() {
        return (PayListAdapter) list().getExpandableListAdapter();
    }

    private String rows() {
        String rows = "";
        for (int i = 0; i < adapter().getGroupCount(); i++) {
            PayItem item = (PayItem) adapter().getGroup(i);
            rows += item.name + "(" + item.hint + ") ";
        }
        return rows;
    }

    private void tap(String name) {
        for (int i = 0; i < adapter().getGroupCount(); i++) {
            if (((PayItem) adapter().getGroup(i)).name.equals(name)) {
                // The list position must include header views, so the first row sits at
                // getHeaderViewsCount(). Idling afterwards runs the handlers that the click
                // posted.
                list().performItemClick(null, list().getHeaderViewsCount() + i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, so background request threads can
        // finish and their posted callbacks can run. The final assert turns a timeout into a
        // failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> ShadowToast.showedToast(text));
    }

    private Intent awaitStarted() throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Peeking first leaves the intent in place while waiting; getNextStartedActivity then
        // removes it, so the next awaitStarted sees the following start.
        return shadowOf(activity).getNextStartedActivity();
    }

    private ConfirmDialog dialog() {
        // Returns the latest dialog shown; the cast holds for the pay-success and exit dialogs,
        // since both extend ConfirmDialog.
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The screen offers WeChat pay only once this package is installed, as the row lists in
        // the first test show.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void opensWithHeaderAndPayList() {
        open("Recharge", "1", null, "限时活动");
        assertEquals("银币数量：600¥6", text(R.id.yh_pay_main_pay_title_tx) + text(R.id.yh_pay_main_pay_num_tx)
                + text(R.id.yh_pay_main_pay_price_tx));
        assertEquals(View.GONE, activity.findViewById(R.id.yh_pay_main_prepaid_ly).getVisibility());
        assertEquals("限时活动", text(R.id.yh_pay_main_activity_detail_desc_tx));
        // Without the package installed only the Alipay and UnionPay rows appear. A null hint
        // prints as null through string concatenation in rows().
        assertEquals("支付宝支付(推荐使用) 银联支付(null) ", rows());

        installWeChat();
        // VIP with prepaid true shows the prepaid box and hides the activity description even
        // though desc is given; Alipay's hint then adds a coin bonus.
        open("VIP", "1", true, "限时活动");
        assertEquals("会员类型：", text(R.id.yh_pay_main_pay_title_tx));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_pay_main_prepaid_ly).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.yh_pay_main_activity_desc_ly).getVisibility());
        assertEquals("支付宝支付(推荐使用，赠送2000银币) 微信支付(null) 银联支付(null) ", rows());
    }

    @Test
    public void alipayOpensOrderUrlOrWebPay() throws Exception {
        open("Recharge", "1", null, null);
        tap("支付宝支付");
        Intent view = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at an out_trade_no URL for the order just created. Request 0 is
        // the recharge order with payType 102 and chargeType -1.
        assertTrue(view.getDataString().endsWith("/alipay?out_trade_no=" + server.lastOrderNo));
        assertTrue(server.requests.get(0).startsWith("/order/recharge?goodsId=1&payType=102&chargeType=-1"));

        open("VIP", "2", true, null);
        ((EditText) activity.findViewById(R.id.yh_pay_main_prepaid_edt)).setText("50");
        // With useWap set, the buy order, which carries prepaid=50 from the edit box, is followed
        // by an order/check with payWay gosingpay_aliwap and then a not-paid toast.
        server.useWap = true;
        tap("支付宝支付");
        awaitToast("很抱歉，您似乎并未支付成功！");
        assertTrue(server.requests.get(1).startsWith("/order/buy?goodsId=2&payType=102&chargeType=-1&prepaid=50"));
        assertEquals("/order/check?payWay=gosingpay_aliwap&orderNo=" + server.lastOrderNo, server.requests.get(2));
    }

    @Test
    public void weChatPaysAndAsksWhetherPaid() throws Exception {
        installWeChat();
        open("VIP", "1", null, null);
        tap("微信支付");
        // The WeChat request is seen through its WXAPI log line. The regex requires appId to equal
        // app and prepayId to be built from the order number.
        await(() -> ShadowLog.getLogsForTag("WXAPI").size() == 1);
        String sent = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
        assertTrue(sent, sent.matches("sendReq app=(wx\\w+) appId=\\1 partnerId=19009 prepayId=wx"
                + server.lastOrderNo + " package=Sign=WXPay .*"));
        assertTrue(server.requests.get(0).contains("payType=9"));
        // About 1.5 s after the request the screen asks whether payment finished; confirming
        // triggers an order check that finds the order unpaid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("是否已完成本次支付？", ((TextView) dialog().findViewById(R.id.dialog_message_tx)).getText());
        dialog().finishedTx.performClick();
        awaitToast("很抱歉，您似乎并未支付成功！");
        // Waits past the tap interval on the wall clock; otherwise the next tap would be ignored.
        Thread.sleep(1500);
        tap("微信支付");
        await(() -> ShadowLog.getLogsForTag("WXAPI").size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A failed-payment broadcast closes the pending question dialog and triggers no check
        // request.
        app.sendBroadcast(new Intent("action_order_payment_failed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog().isShowing());

        open("VIP", "1", null, null);
        tap("微信支付");
        await(() -> ShadowLog.getLogsForTag("WXAPI").size() == 3);
        // The order is marked paid before confirming, so the check succeeds and shows the success
        // toast and the success dialog.
        server.markPaid(server.lastOrderNo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        dialog().finishedTx.performClick();
        awaitToast("支付成功！");
        await(() -> dialog().finishedTx.getText().equals("以后再说"));

        server.useWap = true;
        open("VIP", "1", null, null);
        tap("微信支付");
        // The requests so far are buy, check, buy, buy, check. With useWap, the fifth order is
        // checked without any dialog click, as the seventh request.
        await(() -> server.requests.size() == 7);
        assertEquals("/order/check?payWay=gosingpay_wechat&orderNo=" + server.lastOrderNo, server.requests.get(6));
    }

    @Test
    public void unionPayReportsResult() throws Exception {
        open("Recharge", "1", null, null);
        tap("银联支付");
        Intent upPay = awaitStarted();
        assertEquals(MyUpPayActivity.class.getName(), upPay.getComponent().getClassName());
        assertEquals("tn" + server.lastOrderNo, upPay.getStringExtra("yinlian_tn"));

        // UPPayClient answers false by default, so this first run broadcasts failure.
        Robolectric.buildActivity(MyUpPayActivity.class, upPay).setup();
        assertEquals("action_order_payment_failed", shadowOf(app).getBroadcastIntents().get(0).getAction());
        UPPayClient.answerPaid(true);
        try {
            Robolectric.buildActivity(MyUpPayActivity.class, upPay).setup();
        } finally {
            // Reset in finally so that a failing assertion cannot leave later tests with a paying
            // client.
            UPPayClient.answerPaid(false);
        }
        Intent success = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("action_order_payment_success", success.getAction());
        assertEquals(3, success.getIntExtra("way2pay", -1));
        shadowOf(Looper.getMainLooper()).idle();
        // The success broadcast from MyUpPayActivity reaches the pay screen, which then shows the
        // success dialog.
        assertEquals("以后再说", dialog().finishedTx.getText());
    }

    @Test
    public void successLeadsBackOrToPhoneBinding() throws Exception {
        open("VIP", "1", null, null);
        // Set before success so that confirming the success dialog returns to this screen.
        MyApplication.returnActivityClass = TermsServiceActvity.class;
        app.sendBroadcast(new Intent("action_order_payment_success").putExtra("way2pay", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // way2pay 1 is logged as pay_success_2 with price 6, and the VIP flow reports buy_num 600,
        // each exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsAgent").stream().filter(l -> l.msg.equals("pay_success_2=6")).count());
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsAgent").stream().filter(l -> l.msg.equals("buy_num=600")).count());
        assertEquals("MOBILEAPP_COST", shadowOf(app).getNextStartedService().getStringExtra("conversionType"));
        dialog().finishedTx.performClick();
        Intent back = awaitStarted();
        assertEquals(TermsServiceActvity.class.getName(), back.getComponent().getClassName());
        // Confirming fetches user info for userId 7 with type 0. The reply sets configState to 1
        // in memory at once, but the stored copy appears only after up to five seconds of
        // main-looper time.
        assertEquals("/user/info?userId=7&type=0", server.requests.get(0));
        assertEquals(Integer.valueOf(1), MyApplication.user.getConfigState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("1", SharedPrefs.get("user_config_state"));

        MyApplication.returnActivityClass = TermsServiceActvity.class;
        app.sendBroadcast(new Intent("action_order_payment_success"));
        shadowOf(Looper.getMainLooper()).idle();
        // In the success dialog the cancel button leads to phone binding, with the flag to return
        // after binding.
        dialog().unfinishedTx.performClick();
        Intent bind = awaitStarted();
        assertEquals(PhoneBoundActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("returnClassAfterPay", false));

        // With a bound number stored, the success broadcast alone leads to a third request, again
        // for user info.
        SharedPrefs.put("bound_phone_number", "13800000000");
        app.sendBroadcast(new Intent("action_order_payment_success"));
        await(() -> server.requests.size() == 3);
        assertEquals("/user/info?userId=7&type=0", server.requests.get(2));
    }

    @Test
    public void phoneBindingKeepsNumber() {
        PhoneBoundActivity bound = Robolectric.setupActivity(PhoneBoundActivity.class);
        // Empty input only shows a toast, and the screen stays open.
        bound.findViewById(R.id.phone_bound_bind_btn).performClick();
        assertTrue(ShadowToast.showedToast("请输入手机号"));
        ((EditText) bound.findViewById(R.id.phone_bound_phone_edt)).setText("13800000000");
        bound.findViewById(R.id.phone_bound_bind_btn).performClick();
        assertEquals("13800000000", SharedPrefs.get("bound_phone_number"));
        // Without the returnClassAfterPay extra, saving the number just finishes the screen.
        assertTrue(bound.isFinishing());
    }

    @Test
    public void backAskesBeforeLeavingAndLinksOpen() throws Exception {
        open("VIP", "1", true, null);
        // Both the back layout and the hardware back key raise the exit dialog; continuing keeps
        // the screen and leaving finishes it.
        activity.findViewById(R.id.yh_pay_main_back_ly).performClick();
        dialog().unfinishedTx.performClick();
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog().finishedTx.performClick();
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.yh_pay_main_terms_tx).performClick();
        assertEquals(TermsServiceActvity.class.getName(), awaitStarted().getComponent().getClassName());
        // The prepaid text opens the event details screen, and the terms text opens the terms
        // screen.
        activity.findViewById(R.id.yh_pay_main_prepaid_tx).performClick();
        assertEquals(EventDetailsActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void errorsUnlockListAndTapsWithinIntervalAreIgnored() throws Exception {
        // An empty goodsId makes the order fail with a no-such-product toast that unlocks the
        // list. The second tap, made while the first is pending, is dropped.
        open("Recharge", "", null, null);
        tap("支付宝支付");
        tap("支付宝支付");
        awaitToast("商品不存在");
        assertTrue(adapter().isClickable());
        // This tap falls within the interval after the last accepted tap, so it is dropped and the
        // list stays clickable.
        tap("支付宝支付");
        assertTrue(adapter().isClickable());

        Thread.sleep(1500); // the interval runs on the wall clock
        // Stopping the server forces a connection failure, which BaseActivity.onRequestError
        // reports.
        server.stop();
        tap("支付宝支付");
        awaitToast("网络连接失败，请稍后重试");
        assertTrue(adapter().isClickable());
        // Restarted so that tearDown has a running server to stop.
        server = PayServer.start(app.getString(R.string.server_url));
    }

    @Test
    public void cardChildAsksForCardOrCreatesCardOrder() throws Exception {
        open("Recharge", "1", null, null);
        // The screen's private handler is taken by reflection so that a standalone adapter posts
        // into the real pay flow.
        Field payHandler = PayActivity1.class.getDeclaredField("payHandler");
        payHandler.setAccessible(true);
        PayListAdapter cards = new PayListAdapter(activity, Arrays.asList(
                new PayItem(2, "银联支付", R.drawable.pay_icon_card, null).setExtra(new PayItemExtra(1)),
                new PayItem(2, "话费充值卡支付", R.drawable.pay_icon_rechange_card, null).setExtra(new PayItemExtra(2))),
                (Handler) payHandler.get(activity));
        AnimatedExpandableListView cardList = new AnimatedExpandableListView(activity, null);
        cardList.setAdapter(cards);
        // Both rows are type 2, so each has group type 1 and one child.
        assertEquals(1, cards.getGroupType(1));
        cardList.expandGroupWithAnimation(1);
        assertTrue(cardList.isGroupExpanded(1));
        cardList.collapseGroupWithAnimation(1);
        assertFalse(cardList.isGroupExpanded(1));

        for (int group = 0; group < 2; group++) {
            // getChildView is called directly, because the card form works without being on
            // screen.
            View child = cards.getChildView(group, 0, true, null, cardList);
            child.findViewById(R.id.pay_item_pay_btn).performClick();
            awaitToast("请输入卡号和密码");
            ((EditText) child.findViewById(R.id.pay_item_card_no_edt)).setText("123");
            ((EditText) child.findViewById(R.id.pay_item_card_pwd_edt)).setText("456");
            child.findViewById(R.id.pay_item_pay_btn).performClick();
            int orders = group + 1;
            await(() -> server.requests.size() == orders && ShadowToast.showedToast("请耐心等待系统消息支付结果通知"));
            // Extra 1 sends chargeType 3 and extra 2 sends chargeType 4, both with payType 4 and
            // the card fields last.
            assertEquals("/order/recharge?goodsId=1&payType=4&chargeType=" + (3 + group) + "&cardNo=123&cardPwd=456",
                    server.requests.get(group));
            // Sleeps past the tap interval before the next card order.
            Thread.sleep(1500);
        }
    }

    @Test
    public void payStatsSendsEachEventOncePerFlow() {
        PayStats.clearCache();
        PayStats.trackRechargeStart();
        PayStats.trackRechargeStart();
        PayStats.clearCache();
        PayStats.trackRechargeStart();
        // Two sends in total: the repeat before clearCache is dropped, and the one after it is
        // sent.
        assertEquals(2, ShadowLog.getLogsForTag("AnalyticsAgent").stream().filter(l -> l.msg.startsWith("recharge_start")).count());
    }
}
