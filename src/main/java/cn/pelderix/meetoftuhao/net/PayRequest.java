/*
 * Builds form-encoded POST requests for the pay endpoints and sends each one on its own thread. A
 * factory picks the path and appends parameters in call order, skipping nulls. sendWithTag
 * prefixes the path with the server_url resource, writes the encoded parameters as the body, and
 * reads the whole reply as UTF-8. Each send posts one callback to the main looper: onResponse with
 * the reply, or onRequestError if any Exception is thrown, including a non-200 status or a
 * timeout. Sending does not clear the parameters.
 */
package cn.pelderix.meetoftuhao.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PayOrder;

import frame.network.response.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 支付相关请求：路径加表单参数，POST 到 server_url
public class PayRequest {

    private final String path;
    /**
     * Used only to collect and percent-encode key=value pairs; scheme and path stay empty, so
     * getEncodedQuery yields just the form body.
     */
    private final Uri.Builder params = new Uri.Builder();

    private PayRequest(String path) {
        this.path = path;
    }

    private PayRequest param(String key, Object value) {
        // A null value is left out entirely rather than sent as text. Anything else goes through
        // String.valueOf, so the int -1 becomes "-1".
        if (value != null) {
            params.appendQueryParameter(key, String.valueOf(value));
        }
        return this;
    }

    public static PayRequest createRechargeOrder(String goodsId, int payType, Object order, int chargeType) {
        return createOrder("order/recharge", goodsId, payType, order, chargeType);
    }

    public static PayRequest createBuyOrder(String goodsId, int payType, Object order, int chargeType, String prepaid) {
        // prepaid is appended after the shared parameters. In the test this gives
        // goodsId=2&payType=102&chargeType=-1&prepaid=50; a null prepaid is omitted.
        return createOrder("order/buy", goodsId, payType, order, chargeType).param("prepaid", prepaid);
    }

    private static PayRequest createOrder(String path, String goodsId, int payType, Object order, int chargeType) {
        PayRequest request = new PayRequest(path).param("goodsId", goodsId).param("payType", payType)
                .param("chargeType", chargeType);
        // 充值卡订单带上卡号和密码
        if (order instanceof PayOrder) {
            // instanceof also matches ChargeOrder, and null or any other order type adds nothing.
            // The card fields come last, for example chargeType=3&cardNo=123&cardPwd=456.
            request.param("cardNo", ((PayOrder) order).getCardNo()).param("cardPwd", ((PayOrder) order).getCardPwd());
        }
        return request;
    }

    public static PayRequest checkOrder(String payWay, String orderNo) {
        return new PayRequest("order/check").param("payWay", payWay).param("orderNo", orderNo);
    }

    public static PayRequest getUserInfo(String userId, int type) {
        return new PayRequest("user/info").param("userId", userId).param("type", type);
    }

    public void send(BaseActivity activity, int msgWhat) {
        sendWithTag(activity, msgWhat, "pay");
    }

    // 后台线程发送，回应在主线程交给 activity
    public void sendWithTag(final BaseActivity activity, final int msgWhat, String tag) {
        // Path has no leading slash, so server_url must end with one. The test records the request
        // as /order/recharge.
        final String url = activity.getString(R.string.server_url) + path;
        // Created on the calling thread but bound to the main looper, so the callbacks reach the
        // activity on the UI thread whichever thread called send.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second connect and read limits; exceeding either throws and ends in
                    // onRequestError.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // With output enabled, HttpURLConnection switches from GET to POST.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(params.build().getEncodedQuery().getBytes("UTF-8"));
                    out.close();
                    // Any status other than 200, including other 2xx codes, is treated as a
                    // failure.
                    if (conn.getResponseCode() != 200) {
                        throw new Exception("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads until read returns -1 at end of stream; 0 is returned only for an
                    // empty buffer, so it does not end the loop early here.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    // The body is decoded only once it is complete, so multi-byte characters split
                    // across reads stay intact.
                    final HttpResponse response = new HttpResponse(body.toString("UTF-8"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.onResponse(response, msgWhat);
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.onRequestError(msgWhat);
                        }
                    });
                }
            }
        }, tag).start();
    }
}
