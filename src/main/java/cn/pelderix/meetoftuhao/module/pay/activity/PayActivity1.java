/*
 * Shows a payment screen for the PayInfo passed in the launching intent, lists the pay methods,
 * and turns a tap into a server order request. onGroupClick posts a code (111, 112 or 113) to
 * payHandler, which calls requestPay; the server reply comes back to onResponse under the same
 * code and launches the matching payment client, a web pay flow through doPay, or the union-pay
 * screen. A finished payment arrives as an "action_order_payment_success" or
 * "action_order_payment_failed" broadcast to payReceiver, which records stats and then refreshes
 * user info (666) or first offers the phone dialog (888, then 666 or 777). The adapter's clickable
 * flag and lastClickTime allow one order request at a time, and resetPayState reopens the list
 * when that request's reply or error arrives.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.PayInfo;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.date.view.ConfirmDialog;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;
import cn.pelderix.meetoftuhao.module.pay.view.PayModeDialog;
import cn.pelderix.meetoftuhao.module.pay.view.ExitDialog;
import cn.pelderix.meetoftuhao.module.pay.adapter.PayListAdapter;
import cn.pelderix.meetoftuhao.module.pay.bean.PayItem;
import cn.pelderix.meetoftuhao.module.pay.bean.PayItemExtra;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PayStats;
import cn.pelderix.meetoftuhao.utils.StringUtils;
import cn.pelderix.meetoftuhao.data.UserDataHandler;
import cn.pelderix.meetoftuhao.net.PayRequest;

import com.gosing.webpay.PayCallback;
import com.gosing.webpay.PayManager;
import com.gosing.webpay.manager.PayFlow;
import com.gosing.webpay.manager.PayFlowCallback;
import com.gosing.webpay.util.DeviceInfo;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import frame.analytics.AnalyticsAgent;
import frame.analytics.AnalyticsUtil;
import frame.analytics.service.MyBackService;
import frame.network.response.HttpResponse;
import frame.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back, terms and prepaid views and on pay list groups; the PayRequest
 * replies and errors for every msgWhat used here come back through the onResponse and
 * onRequestError overrides.
 */
public class PayActivity1 extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener {

    private LinearLayout backLy;
    private AnimatedExpandableListView payListView;
    private EditText prepaidEdt;
    private TextView prepaidTx;
    private LinearLayout activityDescLy;
    private TextView activityDetailDescTx;
    private TextView payTitleTx;
    private TextView payNumTx;
    private TextView payPriceTx;
    private TextView termsTx;

    /**
     * Read from the "PayTag" extra in initData; nearly every method dereferences it without a null
     * check, so the launching intent must carry it.
     */
    private PayInfo payInfo;
    private LinearLayout prepaidLy;
    private PayListAdapter payListAdapter;

    /**
     * Gates only the click and pay-method stats; payReceiver records success stats whatever this
     * is.
     */
    private boolean isFromSayHello;

    private String tnData;  // 银联支付
    /**
     * Set from the "out_trade_no" of each order reply, so it always holds the latest order.
     */
    private String outTradeNo; // 订单号

    /**
     * Built at field initialisation with the activity as context; it checks whether the WeChat
     * client is installed and sends the PayReq.
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null); // 微信api

    /**
     * One request object reused for every wechat order; onResponse overwrites all seven fields
     * before each send.
     */
    private PayReq payReq; // 微信支付请求
    private String payUrl;


    /**
     * Used both as the handler code that shows the "did you finish paying" dialog and as the
     * msgWhat of checkOrder requests, so their replies land in the checkOrderWhat case of
     * onResponse.
     */
    private final int checkOrderWhat = 212;
    private ConfirmDialog payConfirmDialog;
    private PayModeDialog payModeDialog;

    /**
     * Minimum gap between two accepted pay requests; a tap 800 ms after the last accepted one
     * gives 800 < 1500 and is dropped by requestPay.
     */
    private final int clickIntervalMs = 1500;
    /**
     * Starts at 0, so the first tap always passes the interval check.
     */
    private long lastClickTime = 0;

    private PayManager webPay;
    /**
     * Set true only in the init onSuccess callback, so later web pays skip init; after an init
     * failure it stays false and the next doPay tries init again.
     */
    private boolean webPayReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_pay_main);
        PayStats.clearCache();
        // initData must run first because bindData, initPayList and the click handlers read
        // payInfo, and initViews must run before bindData fills the header views.
        initData();
        initViews();
        bindData();
        initPayList();
        // Registered here and unregistered in onDestroy, so success and failure broadcasts are
        // heard for the whole life of the screen.
        registerPayReceiver();
        AnalyticsAgent.init();
    }

    private void initData() {
        payInfo = (PayInfo) this.getIntent().getSerializableExtra("PayTag");
        payReq = new PayReq();
        // Registers a fixed app id for the install check; a wechat order reply registers the appid
        // it carries again just before sending the request.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // 统计
        isFromSayHello = getIntent().getBooleanExtra("isFromSayHello", false);
        if (isFromSayHello) {
            PayStats.trackPayClick(payInfo.getPrice());
        }
    }

    private void initViews() {
        backLy = (LinearLayout) findViewById(R.id.yh_pay_main_back_ly);
        payListView = (AnimatedExpandableListView) findViewById(R.id.yh_pay_main_yypay_lv);

        // The header and footer are inflated apart from the activity layout, so their views must
        // be found on headerView and footView, not on the activity.
        View headerView = getLayoutInflater().inflate(R.layout.yh_pay_main_header, null);
        prepaidLy = (LinearLayout) headerView.findViewById(R.id.yh_pay_main_prepaid_ly);
        prepaidEdt = (EditText) headerView.findViewById(R.id.yh_pay_main_prepaid_edt);
        prepaidTx = (TextView) headerView.findViewById(R.id.yh_pay_main_prepaid_tx);
        activityDescLy = (LinearLayout) headerView.findViewById(R.id.yh_pay_main_activity_desc_ly);
        activityDetailDescTx = (TextView) headerView.findViewById(R.id.yh_pay_main_activity_detail_desc_tx);
        payTitleTx = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_title_tx);
        payNumTx = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_num_tx);
        payPriceTx = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_price_tx);

        View footView = getLayoutInflater().inflate(R.layout.yh_pay_main_footer, null);
        termsTx =  (TextView) footView.findViewById(R.id.yh_pay_main_terms_tx);

        // Added before initPayList calls setAdapter, which older ListView versions require for
        // header and footer views.
        payListView.addHeaderView(headerView);
        payListView.addFooterView(footView);

        backLy.setOnClickListener(this);
        prepaidTx.setOnClickListener(this);
        termsTx.setOnClickListener(this);
    }

    private void bindData() {
        // 有后续活动显示预付价
        if (payInfo.isPrepaid()!=null&&payInfo.isPrepaid()) {
            prepaidLy.setVisibility(View.VISIBLE);

        } else {
            prepaidLy.setVisibility(View.GONE);
        }

        // 活动详情显示活动描述
        if (!TextUtils.isEmpty(payInfo.getDesc())&&!Boolean.TRUE.equals(payInfo.isPrepaid())) {
            activityDescLy.setVisibility(View.VISIBLE);
            activityDetailDescTx.setText(payInfo.getDesc());
        } else {
            activityDescLy.setVisibility(View.GONE);
        }

        // 价格信息
        if (payInfo.getType().equals("Recharge")) {
            payTitleTx.setText("银币数量：");
        }else{
            payTitleTx.setText("会员类型：");
        }

        payNumTx.setText(payInfo.getNum());
        payPriceTx.setText("¥" + payInfo.getPrice());
    }

    private void initPayList() {
        // Items built with a code are paid by a single tap in onGroupClick; items built with a
        // PayItemExtra and no code only expand or collapse there.
        List<PayItem> allPayList = new ArrayList<>();
        //alipay
        allPayList.add(new PayItem(1, "支付宝支付", R.drawable.pay_icon_zhifubao, "aliPay").setHint(payInfo.getType().equals("Recharge") ? "推荐使用"
                : "推荐使用，赠送2000银币"));
        // wechatPay 安装客户端才显示
        if (wxApi.isWXAppInstalled()) {
            allPayList.add(new PayItem(1, "微信支付", R.drawable.pay_icon_weixin, "wechatPay"));
        }
        // unionPay
        if ("legion_cutleek22101".equals("youyuan")) {
            allPayList.add(new PayItem(2, "银联支付", R.drawable.pay_icon_card, null).setExtra(new PayItemExtra(1)));
            allPayList.add(new PayItem(2, "话费充值卡支付", R.drawable.pay_icon_rechange_card, null).setExtra(new PayItemExtra(2)));
        } else {
            allPayList.add(new PayItem(1, "银联支付", R.drawable.pay_icon_card, "unionPay"));
        }
        // The adapter is given payHandler along with the items.
        payListAdapter = new PayListAdapter(getActivity(), allPayList, payHandler);
        payListView.setAdapter(payListAdapter);
        payListView.setOnGroupClickListener(this);
        // Opens the gate that requestPay checks; requestPay closes it and resetPayState opens it
        // again.
        payListAdapter.setClickable(true);
    }

    // 列表效果
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Group type 0 means a directly payable item; any other type only toggles its expansion.
        int type = payListAdapter.getGroupType(groupPosition);
        if (type == 0) {

            String code = ((PayItem) payListAdapter.getGroup(groupPosition)).code;
            if (!TextUtils.isEmpty(code)) {
                if (code.equals("aliPay")) {
                    // The pay step is posted to payHandler instead of called here, so requestPay
                    // runs after this click callback returns.
                    payHandler.obtainMessage(111).sendToTarget();
                } else if (code.equals("wechatPay")) {
                    payHandler.obtainMessage(112).sendToTarget();
                } else if (code.equals("unionPay")) {
                    payHandler.obtainMessage(113).sendToTarget();
                }

                // 统计
                if (isFromSayHello) {
                    if (code.equals("aliPay")) {
                        // Method ids 2, 3 and 4 match the ids payReceiver records on success for
                        // way2pay 1, 2 and 3.
                        PayStats.trackPayMethod(payInfo.getPrice(),2);
                    } else if (code.equals("wechatPay")) {
                        PayStats.trackPayMethod(payInfo.getPrice(),3);
                    } else if (code.equals("unionPay")) {
                        PayStats.trackPayMethod(payInfo.getPrice(),4);
                    }
                }

                // This conversion is sent on every tap that has a code, even when requestPay then
                // drops the tap as too soon.
                Intent intent = new Intent(this,MyBackService.class);
                intent.setAction("frame.analytics.service.MyBackService.OCPAConversion");
                intent.putExtra("conversionType","MOBILEAPP_ADDTOCART");
                intent.putExtra("price", payInfo.getPrice());
                startService(intent);
            }

        } else {

            if (payListView.isGroupExpanded(groupPosition)) {
                payListView.collapseGroupWithAnimation(groupPosition);
            } else {
                payListView.expandGroupWithAnimation(groupPosition);
            }
        }
        // Returning true marks the click as handled, so the list does not also run its own expand
        // or collapse.
        return true;
    }

    /**
     * Created as a field during activity construction, so its messages run on the main thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111: {
                    // 支付宝
                    if ("legion_cutleek22101".equals("youyuan")) {
                        requestPay(4, null, 1, msg.what);
                    } else {
                        if ("legion_cutleek22101".equals("legion_xmoptimus")){
                            // msg.what is passed on as the request code, so the reply comes back
                            // to onResponse under 111.
                            requestPay(101, null, -1, msg.what);
                        } else if("legion_cutleek22101".contains("legion_cutleek")){
                            requestPay(102, null, -1, msg.what);
                        }else if ("legion_cutleek22101".equals("bjmeet_pretty")) {
                            requestPay(201, null, -1, msg.what);
                        }else {
                            requestPay(1, null, -1, msg.what);
                        }
                    }
                }
                break;
                case 112: {
                    // With this fixed literal the trace skips every equals test and stops at
                    // contains("legion_cutleek"), so payType 9 is requested.
                    if ("legion_cutleek22101".equals("youyuan")) {
                        // 微信
                        requestPay(4, null, 2, msg.what);
                    } else if ("legion_cutleek22101".equals("skinPeeler")){
                        requestPay(5, null, -1, msg.what);
                    } else if ("legion_cutleek22101".equals("cimob_offolive")){
                        requestPay(6, null, -1, msg.what);
                    } else if ("legion_cutleek22101".equals("cimob_xmviolet")){
                        requestPay(7, null, -1, msg.what);
                    } else if ("legion_cutleek22101".equals("legion_xmoptimus")){
                        requestPay(8, null, -1, msg.what);
                    } else if ("legion_cutleek22101".contains("legion_cutleek")){
                        requestPay(9, null, -1, msg.what);
                    } else if ("legion_cutleek22101".equals("bjmeet_pretty")) {
                        requestPay(10, null, -1, msg.what);
                    } else {
                        //微信支付
                        requestPay(2, null, -1, msg.what);
                    }
                }
                break;
                case 113: {
                    // 银联
                    requestPay(3, null, -1, msg.what);
                }
                break;
                case 114: {
                    // 充值卡支付
                    requestPay(4, msg.obj, 3, msg.what);
                }
                break;
                case 115: {
                    // 话费充值卡支付
                    requestPay(4, msg.obj, 4, msg.what);
                }
                break;

                case checkOrderWhat:{
                    final String orderNo = (String)msg.obj;
                    // The dialog is built once and reused; setCancelable(false) keeps it open
                    // until one of its two buttons is pressed.
                    if (payConfirmDialog == null) {
                        payConfirmDialog = new ConfirmDialog(PayActivity1.this, R.style.Dialog);
                        payConfirmDialog.setCancelable(false);
                        payConfirmDialog.setMessage("是否已完成本次支付？");
                        payConfirmDialog.unfinishedTx.setText("未完成");
                        payConfirmDialog.finishedTx.setText("已完成");
                        payConfirmDialog.finishedTx.setTag("123");
                    }
                    // The listener is replaced each time so that onConfirm checks the order number
                    // of this message, not an earlier one.
                    payConfirmDialog.setListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            showLoading(null);
                            // The reply comes back under checkOrderWhat and is handled in
                            // onResponse.
                            PayRequest.checkOrder("weixin", orderNo).send(getActivity(), checkOrderWhat);
                        }
                    });
                    payConfirmDialog.show();
                }
                break;
                case 444: {
                    String toastText = (String) msg.obj;
                    if (!TextUtils.isEmpty(toastText)) {
                        showToast(toastText);
                    }
                }
                break;
                case 888:{
                    // Built once; confirming refreshes user info under 666 and goes back to the
                    // page before payment, cancelling refreshes under 777 and opens the phone
                    // binding screen.
                    if (payModeDialog == null) {
                        payModeDialog = new PayModeDialog(PayActivity1.this,R.style.Dialog);
                        payModeDialog.setListener(new PayModeDialog.Listener() {
                            @Override
                            public void onConfirm() {
                                showLoading(null);
                                PayRequest.getUserInfo(payInfo.getUserId(), 0).sendWithTag(getActivity(), 666, "refresh");
                            }

                            @Override
                            public void onCancel() {
                                showLoading(null);
                                PayRequest.getUserInfo(payInfo.getUserId(), 0).sendWithTag(getActivity(), 777, "refresh");
                            }
                        });
                    }
                    payModeDialog.show();
                }
                break;
            }
        }
    };

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the two actions added in registerPayReceiver reach here, so action is one of
            // them.
            String action = intent.getAction();

            // 支付成功
            if (action.equals("action_order_payment_success")) {

                int wayToPay = intent.getIntExtra("way2pay",-1);
                // way2pay 1, 2 and 3 are recorded as methods 2, 3 and 4; -1 or any other value
                // records no method stat. The success broadcasts sent by this activity carry 2.
                switch (wayToPay){
                    case 1:
                        // 支付宝
                        PayStats.trackPaySuccess(payInfo.getPrice(),2);
                        break;
                    case 2:
                        // 微信
                        PayStats.trackPaySuccess(payInfo.getPrice(),3);
                        break;
                    case 3:
                        // 银联
                        PayStats.trackPaySuccess(payInfo.getPrice(),4);
                        break;
                    default:
                        break;
                }

                Intent serviceIntent = new Intent(PayActivity1.this,MyBackService.class);
                serviceIntent.setAction("frame.analytics.service.MyBackService.OCPAConversion");
                serviceIntent.putExtra("conversionType","MOBILEAPP_COST");
                serviceIntent.putExtra("price", payInfo.getPrice());
                startService(serviceIntent);

                AnalyticsUtil.trackPurchase(MyApplication.user, MyApplication.statInfo);

                // Without a stored bound phone number the phone dialog is shown first; with one,
                // user info is refreshed at once under 666.
                if (TextUtils.isEmpty(SharedPrefs.get("bound_phone_number"))) {
                    payHandler.sendEmptyMessage(888);
                } else {
                    showLoading(null);
                    PayRequest.getUserInfo(payInfo.getUserId(), 0).sendWithTag(getActivity(), 666, "refresh");
                }

                if (payInfo.getType().equals("Recharge")) {
                    // 充值
                    PayStats.trackRechargeEnd(payInfo.getPrice());
                    PayStats.trackRechargeNum(payInfo.getNum());
                } else {
                    PayStats.trackBuySuccess(payInfo.getPrice());
                    PayStats.trackBuyNum(payInfo.getNum());
                }

                // Closes the "did you finish paying" dialog if it is still up when the result
                // arrives.
                dismissPayingDialog();
            }
            // 支付失败
            else if (action.equals("action_order_payment_failed")) {

                dismissPayingDialog();
            }

        }
    };

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_order_payment_success");
        filter.addAction("action_order_payment_failed");
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app, such as the ones sendBroadcast sends here.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
    }

    private void dismissPayingDialog() {
        // The dialog may never have been built, as in a top-up or a non-wechat payment, hence the
        // null check.
        if (payConfirmDialog!=null&&payConfirmDialog.isShowing()) {
            payConfirmDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_pay_main_back_ly: {
                // 返回按钮
                SharedPrefs.put("jm_charge_success",true);
                showExitDialog();
            }
            break;
            case R.id.yh_pay_main_terms_tx: {
                openActivity(TermsServiceActvity.class);
            }
            break;
            case R.id.yh_pay_main_prepaid_tx:{
                openActivity(EventDetailsActivity.class);
            }
            break;
            default:
                break;
        }
    }

    private void requestPay(int payType, Object obj, int chargeType, final int msgWhat) {
        long currentTime = System.currentTimeMillis();
        // Both conditions must hold: the list is clickable, and at least 1500 ms have passed since
        // the last accepted request. Math.abs also lets a tap through if the clock was set back.
        if (payListAdapter.isClickable() && (Math.abs(currentTime - lastClickTime) >= clickIntervalMs)) {
            lastClickTime = currentTime;
            // Closes the gate until resetPayState runs for this request's reply or error, so a
            // second order cannot start meanwhile.
            payListAdapter.setClickable(false);
            showLoading(null);
            PayStats.clearCache();
            // 充值
            if (payInfo.getType().equals("Recharge")) {
                PayStats.trackRechargeStart();
                PayStats.trackRechargeOpen();
                PayRequest.createRechargeOrder(payInfo.getGoodsId(), payType, obj, chargeType)
                        .send(getActivity(), msgWhat);
            } else {
                PayStats.trackBuyStart();
                // 购买
                String prepaid = prepaidEdt.getText().toString();
                PayRequest.createBuyOrder(payInfo.getGoodsId(), payType, obj, chargeType, prepaid)
                        .send(getActivity(), msgWhat);
            }
        }
    }

    // 返回支付前的页面
    private void openPendingResult() {
        // Does nothing when no return page was stored; otherwise it opens it once and clears it,
        // so a second call does not reopen it.
        if (MyApplication.returnActivityClass != null) {
            Intent intent = new Intent(getActivity(), MyApplication.returnActivityClass);
            // CLEAR_TOP with SINGLE_TOP brings back an open instance of that page and closes the
            // screens above it, this one included, instead of starting a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 如果已打开，则复用
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(intent);
            MyApplication.returnActivityClass = null;
        }
    }

    @Override
    public void onResponse(HttpResponse response, int msgWhat) {
        // Every reply closes the loading indicator before it is handled.
        dismissLoading();

        JSONObject jsonMain = response.getJsonBody();
        // optInt gives 0 when "ret" is absent, so a body without it takes the success path.
        int ret = jsonMain.optInt("ret");
        switch (msgWhat){
            // Handled apart from the pay codes, so resetPayState is not called for it.
            case 777:
                if (ret == 0) {
                    UserDataHandler.handle(jsonMain, false);
                    // A null or 0 config state is set to 1 and the data config broadcast goes out
                    // 1000 ms later; on an error reply the state is set to 1 and saved at once.
                    if (MyApplication.user.getConfigState() == null
                            || MyApplication.user.getConfigState() == 0) {
                        MyApplication.user.setConfigState(1);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent newIntent = new Intent(PayActivity1.this, Receiver.class);
                                newIntent.setAction("startDataConfigService");
                                sendBroadcast(newIntent);
                            }
                        }, 1000);
                    }
                }else{
                    MyApplication.user.setConfigState(1);
                    MyApplication.saveUser();
                }
                // The extra tells the phone screen that a return page is still waiting after
                // payment.
                if (MyApplication.returnActivityClass == null) {
                    openActivity(PhoneBoundActivity.class);
                } else {
                    openActivityWithExtra(PhoneBoundActivity.class, "returnClassAfterPay", true);
                }
                break;
            default:
                if (ret == 0) {
                    switch (msgWhat) {
                        case 111:
                            // 支付宝支付
                            if ("legion_cutleek22101".equals("youyuan")) {
                                payUrl = jsonMain.optString("orderData");
                            }else{
                                JSONObject jsonOrderData = jsonMain.optJSONObject("orderData");
                                payUrl = jsonOrderData.optString("alipayURL");
                                outTradeNo = jsonMain.optString("out_trade_no");
                                // 触屏支付
                                if (jsonMain.optBoolean("usewap")) {
                                    doPay(outTradeNo, jsonOrderData, "alipaywap");
                                    break;
                                }
                            }
                            // Starts the aliPay client with the URL from the order reply.
                            new AlipayLauncher(this).launch(payUrl);
                            break;
                        case 112:
                            // 微信支付
                            JSONObject jsonOrderData = null;
                            // 该渠道的微信支付orderData是字符串
                            if ("legion_cutleek22101".equals("youyuan")) {
                                // Here orderData arrives as a JSON string; when it is empty or
                                // fails to parse, jsonOrderData stays null and no request is sent.
                                String orderData = jsonMain.optString("orderData");
                                if (StringUtils.isNotEmpty(orderData)) {
                                    try {
                                        jsonOrderData = new JSONObject(orderData);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                jsonOrderData = jsonMain.optJSONObject("orderData");
                                outTradeNo = jsonMain.optString("out_trade_no");
                                if (jsonMain.optBoolean("usewap")) {
                                    doPay(outTradeNo, jsonOrderData, "wechatwap");
                                    break;
                                }
                            }
                            // All seven PayReq fields come from the order reply; a missing key
                            // becomes an empty string through optString.
                            if (jsonOrderData != null) {
                                payReq.appId = jsonOrderData.optString("appid");
                                payReq.partnerId = jsonOrderData.optString("partnerid");
                                payReq.prepayId = jsonOrderData.optString("prepayid");
                                payReq.packageValue = jsonOrderData.optString("package");
                                payReq.nonceStr = jsonOrderData.optString("noncestr");
                                payReq.timeStamp = jsonOrderData.optString("timestamp");
                                payReq.sign = jsonOrderData.optString("sign");
                                wxApi.registerApp(jsonOrderData.optString("appid"));
                                wxApi.sendReq(payReq);

                                String orderNo = jsonMain.optString("out_trade_no");
                                // Only purchases with an order number get the "did you finish
                                // paying" dialog, shown 1500 ms after the request is sent; top-ups
                                // do not.
                                if (!payInfo.getType().equals("Recharge")) {
                                    if (!TextUtils.isEmpty(orderNo)) {
                                        Message msg = payHandler.obtainMessage();
                                        msg.obj = orderNo;
                                        msg.what = checkOrderWhat;
                                        payHandler.sendMessageDelayed(msg, 1500);
                                    }
                                }
                            }

                            break;
                        case 113:
                            // 银联支付
                            tnData = jsonMain.optString("orderData");
                            outTradeNo = jsonMain.optString("out_trade_no");
                            // The tn from the reply is handed to the union-pay screen under the
                            // "yinlian_tn" extra.
                            openActivityWithExtra(MyUpPayActivity.class,"yinlian_tn",tnData);
                            break;

                        case 114:
                        case 115:
                            // Card payments are settled later by the server, so the screen only
                            // tells the user to wait and returns to the page before payment.
                            showToast("请耐心等待系统消息支付结果通知");
                            openPendingResult();
                            break;
                        case checkOrderWhat: {
                            String stat = jsonMain.optString("stat");
                            // Only a "stat" of SUCCESS, in any letter case, counts as paid; it is
                            // reported as way2pay 2 through the same broadcast payReceiver
                            // handles.
                            if (!TextUtils.isEmpty(stat) && stat.equalsIgnoreCase("SUCCESS")) {
                                showToast("支付成功！");

                                sendBroadcast(new Intent("action_order_payment_success")
                                        .putExtra("way2pay", 2));
                            } else {
                                showToast("很抱歉，您似乎并未支付成功！");
                            }
                            break;
                        }
                        case 666: {
                            UserDataHandler.handle(jsonMain, false);
                            if (MyApplication.user.getConfigState() == null
                                    || MyApplication.user.getConfigState() == 0) {
                                MyApplication.user.setConfigState(1);
                                // Same config step as 777 but delayed 5000 ms; then the screen
                                // returns to the page before payment.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent newIntent = new Intent(PayActivity1.this, Receiver.class);
                                        newIntent.setAction("startDataConfigService");
                                        sendBroadcast(newIntent);
                                    }
                                }, 5000);
                            }
                            openPendingResult();
                        }
                            break;
                    }
                } else {
                    // A non-zero ret shows the server's "msg" text.
                    showToast(jsonMain.optString("msg"));
                }
                // Runs for every code in the default branch, success or not, but only the pay
                // codes reopen the list.
                resetPayState(msgWhat);
                break;
        }
    }

    private void resetPayState(int msgWhat) {
        // Only the order codes 111 to 115 reopen the list; refresh (666) and order check replies
        // leave it as it is.
        if (msgWhat == 111 || msgWhat == 112 || msgWhat == 113 || msgWhat == 114 || msgWhat == 115) {
            payListAdapter.setClickable(true);
        }
    }

    @Override
    public void onRequestError(int msgWhat) {
        super.onRequestError(msgWhat);
        // A failed request also reopens the list, so the user can pick a method again.
        resetPayState(msgWhat);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payReceiver);
        // Drops any pending 1500 ms order-check message so the confirm dialog is not shown after
        // the screen is gone.
        payHandler.removeMessages(checkOrderWhat);
    }

    private void doPay(final String orderNo, final JSONObject orderData, final String payWay) {
        // The manager instance is fetched once and kept for later web pays.
        if (webPay == null) {
            webPay = PayManager.getInstance(this);
        }
        if (!webPayReady) {
            PayCallback payCallback = new PayCallback() {
                @Override
                public void onSuccess() {
                    dismissLoading();
                    webPayReady = true;
                    launchGosingPay(orderNo, orderData, payWay);
                }

                @Override
                public void onFailure() {
                    dismissLoading();
                    showToast("请求支付失败，请稍后重试或选择其它支付方式");
                }
            };
            showLoadingWithText("正在请求支付");
            // With a "mch_id" in the order data, init also gets it and the device id; without one
            // the plain init is used.
            String mchId = orderData.optString("mch_id");
            if (!TextUtils.isEmpty(mchId)) {
                webPay.init(mchId, DeviceInfo.getDeviceId(this), payCallback);
            } else {
                webPay.init(payCallback);
            }
        } else {
            // Already initialised, so the pay starts at once.
            launchGosingPay(orderNo, orderData, payWay);
        }
    }

    private void launchGosingPay(final String orderNo, final JSONObject orderData, final String payWay) {
        // Every order field comes from orderData through optString, so a missing key is passed as
        // an empty string.
        PayFlow.startPay(this, orderNo, orderData.optString("total_fee"),
                orderData.optString("body"), orderData.optString("attach"), orderData.optString("goods_tag"),
                orderData.optString("notify_url"), orderData.optString("nonce_str"),
                orderData.optString("time_start"), orderData.optString("time_expire"), new PayFlowCallback() {

                    @Override
                    public void onSuccess() {
                        showToast("支付很是成功！");

                        sendBroadcast(new Intent("action_order_payment_success")
                                .putExtra("way2pay", 2));
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // A failure report is not shown directly: the order's status is checked
                        // with the server for the channel used, and the reply is handled in the
                        // checkOrderWhat case.
                        showLoading(null);
                        if (TextUtils.equals(payWay, "wechatwap")) {
                            PayRequest.checkOrder("gosingpay_wechat", orderNo).send(getActivity(), checkOrderWhat);
                        } else {
                            PayRequest.checkOrder("gosingpay_aliwap", orderNo).send(getActivity(), checkOrderWhat);
                        }
                    }
                }, payWay);
    }

    private void showExitDialog() {
        // A new dialog is built on each call; only confirming finishes the activity, cancelling
        // leaves the screen open.
        ExitDialog exitDialog = new ExitDialog(this,2);
        exitDialog.setListener(new ExitDialog.Listener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        exitDialog.show();
    }

    @Override
    public boolean onBackKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same exit dialog as the on-screen back button.
        showExitDialog();
        return true;
    }
}
