// Stand-in for the app's server: answers the pay page's requests (orders, order checks, user info)
// from what they send. Orders stay unpaid (NOTPAY) until a test calls markPaid.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PayServer implements HttpHandler {

    public volatile boolean useWap; // 触屏支付
    public volatile int configState; // the user's config state
    public volatile String lastOrderNo;
    public final List<String> requests = new CopyOnWriteArrayList<>(); // path?form of each request
    private final Map<String, Boolean> paidOrders = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    private HttpServer http;

    public static PayServer start(String serverUrl) throws Exception {
        PayServer server = new PayServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(serverUrl).getPort()), 0);
        server.http.createContext("/", server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public void markPaid(String orderNo) {
        paidOrders.put(orderNo, true);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + form);
            Map<String, String> params = new HashMap<>();
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            JSONObject answer = new JSONObject().put("ret", 0);
            if (path.startsWith("/order/check")) {
                Boolean paid = paidOrders.get(String.valueOf(params.get("orderNo")));
                if (paid == null) {
                    answer.put("ret", 1).put("msg", "订单不存在");
                } else {
                    answer.put("stat", paid ? "SUCCESS" : "NOTPAY");
                }
            } else if (path.startsWith("/order/")) {
                order(params, answer, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            } else if (path.startsWith("/user/info")) {
                answer.put("user", new JSONObject().put("userId", params.get("userId")).put("configState", configState));
            } else {
                answer.put("ret", 1).put("msg", "unknown request " + path);
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private void order(Map<String, String> params, JSONObject answer, String host) throws Exception {
        String goodsId = params.get("goodsId");
        if (goodsId == null || goodsId.isEmpty()) {
            answer.put("ret", 1).put("msg", "商品不存在");
            return;
        }
        String orderNo = System.currentTimeMillis() + "" + orderCount.incrementAndGet();
        paidOrders.put(orderNo, false);
        lastOrderNo = orderNo;
        answer.put("out_trade_no", orderNo).put("usewap", useWap);
        int payType = Integer.parseInt(params.get("payType"));
        String nonce = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis() / 1000;
        JSONObject data = new JSONObject();
        if (payType == 3) {
            answer.put("orderData", "tn" + orderNo); // 银联 tn
            return;
        } else if (payType == 4) {
            return; // 充值卡订单：结果由系统消息通知
        } else if (payType == 1 || payType == 101 || payType == 102 || payType == 201) {
            data.put("alipayURL", host + "/alipay?out_trade_no=" + orderNo);
        } else {
            data.put("appid", "wx" + Integer.toHexString(host.hashCode())).put("partnerid", "1900" + payType)
                    .put("prepayid", "wx" + orderNo).put("package", "Sign=WXPay").put("noncestr", nonce)
                    .put("timestamp", String.valueOf(now))
                    .put("sign", Integer.toHexString((orderNo + nonce + now).hashCode()).toUpperCase());
        }
        if (useWap) {
            data.put("mch_id", "1900" + payType).put("body", "goods " + goodsId).put("attach", String.valueOf(payType))
                    .put("notify_url", host + "/notify").put("nonce_str", nonce)
                    .put("time_start", String.valueOf(now)).put("time_expire", String.valueOf(now + 1800));
        }
        answer.put("orderData", data);
    }
}
