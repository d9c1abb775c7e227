// Stand-in for the vendor's pay platform (the billing server the SDK talks to): a small HTTP server on loopback.
package payserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Billing server for tests and the example. {@link #start()} binds 127.0.0.1 on a free port and
 * points the JVM's http.proxyHost/http.proxyPort at it, so every http:// request of the SDK comes
 * here; the route is the last segment of the URI path. Devices, orders, captchas and bank-card
 * bindings are kept in memory. Signed requests and replies are {"data":"<json>","sign":"<hex>"}
 * with sign = HMAC-SHA1-hex(MD5-hex(data), appKey). Every charge answers unpaid unless the test
 * calls {@link #setPaid(boolean)}.
 *
 * Reply codes: 0 ok, 1 bad parameters, 2 unknown order, 3 order not paid, 4 wrong sign or unknown
 * app, 5 bank card not bound, 6 order already paid, 10 wrong captcha, 602 captcha out of date,
 * 2201 no pay method enabled, 3101 bank card declined, 3103 phone balance too low.
 */
public final class PayPlatformServer {

    private static final long CAPTCHA_LIFE_MS = 5 * 60 * 1000L;
    private static final Gson GSON = new Gson();

    private static final class Order {
        String appId, orderNo;
        boolean paid;
    }

    private static final class Captcha {
        String code, orderNo, phone;
        long expires;
    }

    private static final class Binding {
        String userId;
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> apps = new HashMap<>();
    /** deviceCode|productId -> server device id */
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** unicom: appId|telephone, bank card: the token */
    private final Map<String, Captcha> captchas = new HashMap<>();
    /** short card number -> bound card */
    private final Map<String, Binding> bindings = new HashMap<>();
    private List<String> payMethods = Arrays.asList("1001", "1002", "1003");
    /** test hook: route -> the code it answers instead */
    private final Map<String, Integer> forcedCodes = new HashMap<>();
    private boolean wrongReplySign;
    private boolean paid;
    private boolean scanPayFailed;
    private String lastCaptcha;
    private int nextId = 10001;
    private String oldProxyHost, oldProxyPort;

    private PayPlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    // ---------------------------------------------------------------- test-facing API

    public static PayPlatformServer start() {
        try {
            PayPlatformServer server = new PayPlatformServer();
            server.http.start();
            server.oldProxyHost = System.getProperty("http.proxyHost");
            server.oldProxyPort = System.getProperty("http.proxyPort");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            log("listening on 127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** An app the server knows; appKey is the key the SDK signs with (PayInfo.appkey). */
    public synchronized void registerApp(String appId, String appKey) {
        apps.put(appId, appKey);
    }

    /** Only a test's own call makes charges succeed. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Pay method codes paymethod.do answers: 1001 bank card, 1002 unicom, 1003 alipay. */
    public synchronized void setPayMethods(String... codes) {
        payMethods = Arrays.asList(codes);
    }

    /** Test hook: the route (e.g. "deviceid.do") answers this code from now on. */
    public synchronized void answerCode(String route, int code) {
        forcedCodes.put(route, code);
    }

    /** Test hook: signed replies carry a sign that does not match their data. */
    public synchronized void setWrongReplySign(boolean wrong) {
        wrongReplySign = wrong;
    }

    /** A bank card bound earlier for this user; returns its short card number. */
    public synchronized String bindCard(String userId) {
        Binding binding = new Binding();
        binding.userId = userId;
        String shortCardNo = hex(8);
        bindings.put(shortCardNo, binding);
        return shortCardNo;
    }

    /** Test hook: the phone's wallet reports the scanned pay failed (query order: state 1). */
    public synchronized void setScanPayFailed(boolean failed) {
        scanPayFailed = failed;
    }

    /** The last captcha "sent" by SMS, or null. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
        log("stopped");
    }

    private static void restore(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String route = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            reply = dispatch(route, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = null;
        }
        byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String dispatch(String route, String body) {
        if (forcedCodes.containsKey(route) && route.matches("deviceid\\.do|paymethod\\.do|cpQueryOrder\\.do")) {
            return GSON.toJson(result(forcedCodes.get(route), "测试设定的错误码"));
        }
        switch (route) {
            case "deviceid.do":
                return GSON.toJson(deviceId(parse(body)));
            case "paymethod.do":
                return GSON.toJson(payMethod(parse(body)));
            case "cpQueryOrder.do":
                return GSON.toJson(queryOrder(parse(body)));
            case "generateOrderNo.do":
            case "confirmOrder.do":
            case "getCheckCode.do":
            case "verifyCheckCode.do":
            case "unicompay.do":
            case "qmoneyVerifyCardNum.do":
            case "qmoneyGetCaptcha.do":
            case "qmoneyBindAndPay.do":
            case "qmoneyPay.do":
                return signed(route, body);
            default:
                log("no route " + route);
                return null;
        }
    }

    private String signed(String route, String body) {
        JsonObject envelope = parse(body);
        String data = str(envelope, "data");
        String sign = str(envelope, "sign");
        JsonObject req = data == null ? new JsonObject() : parse(data);
        String appKey = apps.get(str(req, "appId"));
        if (appKey == null || data == null || sign == null || !sign.equals(sign(data, appKey))) {
            JsonObject resp = result(4, "验签失败");
            String json = GSON.toJson(resp);
            return envelope(json, appKey == null ? "" : sign(json, appKey));
        }
        JsonObject resp;
        switch (route) {
            case "generateOrderNo.do": resp = generateOrderNo(req); break;
            case "confirmOrder.do": resp = confirmOrder(req); break;
            case "getCheckCode.do": resp = unicomCaptcha(req); break;
            case "verifyCheckCode.do": resp = unicomVerify(req); break;
            case "unicompay.do": resp = unicomPay(req); break;
            case "qmoneyVerifyCardNum.do": resp = verifyCardNum(req); break;
            case "qmoneyGetCaptcha.do": resp = bankCaptcha(req); break;
            case "qmoneyBindAndPay.do": resp = bindAndPay(req); break;
            default: resp = payByShortCard(req); break;
        }
        if (forcedCodes.containsKey(route)) {
            resp = result(forcedCodes.get(route), "测试设定的错误码");
        }
        String json = GSON.toJson(resp);
        log("reply " + json);
        return envelope(json, sign(wrongReplySign ? json + " " : json, appKey));
    }

    private static String envelope(String data, String sign) {
        JsonObject env = new JsonObject();
        env.addProperty("data", data);
        env.addProperty("sign", sign);
        return GSON.toJson(env);
    }

    // ---------------------------------------------------------------- init routes (unsigned)

    private JsonObject deviceId(JsonObject req) {
        String deviceCode = str(req, "deviceCode");
        String productId = str(req, "productId");
        if (isEmpty(deviceCode) && isEmpty(productId)) {
            return result(1, "缺少设备信息");
        }
        String key = deviceCode + "|" + productId;
        String id = devices.get(key);
        if (id == null) {
            id = String.valueOf(nextId++);
            devices.put(key, id);
        }
        String channelId = str(req, "channelId");
        int type = req.has("type") && !req.get("type").isJsonNull() ? req.get("type").getAsInt() : 1;
        JsonObject resp = result(0, "成功");
        resp.addProperty("deviceId", id);
        resp.addProperty("channelId", isEmpty(channelId) || "0".equals(channelId) ? "1" : channelId);
        resp.addProperty("type", type > 0 ? type : 1);
        return resp;
    }

    private JsonObject payMethod(JsonObject req) {
        if (isEmpty(str(req, "deviceId"))) {
            return result(1, "缺少设备号");
        }
        if (payMethods.isEmpty()) {
            return result(2201, "支付方式未开通");
        }
        JsonArray list = new JsonArray();
        for (String code : payMethods) {
            JsonObject item = new JsonObject();
            item.addProperty("paymethodCode", code);
            item.addProperty("paymethodName",
                    "1001".equals(code) ? "银行卡" : "1002".equals(code) ? "话费" : "1003".equals(code) ? "支付宝" : code);
            list.add(item);
        }
        JsonObject resp = result(0, "成功");
        resp.add("data", list);
        return resp;
    }

    private JsonObject queryOrder(JsonObject req) {
        Order order = orders.get(str(req, "orderNo"));
        if (order == null) {
            return result(2, "订单不存在");
        }
        // the wallet scan is outside this server: it counts as done only once a test set it paid
        if (paid) {
            order.paid = true;
        }
        JsonObject resp = result(0, order.paid ? "已支付" : "未支付");
        resp.addProperty("orderNo", order.orderNo);
        resp.addProperty("state", order.paid ? 0 : 2);
        if (scanPayFailed && !order.paid) {
            resp.addProperty("desc", "支付失败");
            resp.addProperty("state", 1);
        }
        return resp;
    }

    // ---------------------------------------------------------------- orders

    private JsonObject generateOrderNo(JsonObject req) {
        Order order = new Order();
        order.appId = str(req, "appId");
        order.orderNo = System.currentTimeMillis() + digits(6);
        orders.put(order.orderNo, order);
        JsonObject resp = result(0, "成功");
        resp.addProperty("orderNo", order.orderNo);
        return resp;
    }

    private JsonObject confirmOrder(JsonObject req) {
        Order order = order(req);
        if (order == null) {
            return result(2, "订单不存在");
        }
        // an Alipay payment is outside this server: it counts as done only once a test set it paid
        if (paid) {
            order.paid = true;
        }
        if (!order.paid) {
            return result(3, "订单未支付");
        }
        return result(0, "成功");
    }

    /** The order of this app named by the request, or null. */
    private Order order(JsonObject req) {
        Order order = orders.get(str(req, "orderNo"));
        return order != null && order.appId != null && order.appId.equals(str(req, "appId")) ? order : null;
    }

    /** 0 when the order can be charged, else the error reply. */
    private JsonObject checkChargeable(Order order) {
        if (order == null) {
            return result(2, "订单不存在");
        }
        if (order.paid) {
            return result(6, "订单已支付");
        }
        return null;
    }

    // ---------------------------------------------------------------- unicom (carrier bill)

    private JsonObject unicomCaptcha(JsonObject req) {
        String phone = str(req, "telephone");
        if (!isMobile(phone)) {
            return result(1, "手机号码无效");
        }
        captchas.put(str(req, "appId") + "|" + phone, newCaptcha(null, phone));
        return result(0, "验证码已发送");
    }

    private JsonObject unicomVerify(JsonObject req) {
        String key = str(req, "appId") + "|" + str(req, "telephone");
        JsonObject error = checkCaptcha(captchas.get(key), str(req, "captcha"));
        if (error != null) {
            if (error.get("code").getAsInt() == 602) {
                captchas.remove(key);
            }
            return error;
        }
        captchas.remove(key);
        return result(0, "绑定成功");
    }

    private JsonObject unicomPay(JsonObject req) {
        Order order = order(req);
        JsonObject error = checkChargeable(order);
        if (error != null) {
            return error;
        }
        if (!paid) {
            return result(3103, "话费余额不足");
        }
        order.paid = true;
        JsonObject resp = result(0, "支付成功");
        resp.addProperty("orderNo", order.orderNo);
        return resp;
    }

    // ---------------------------------------------------------------- bank card

    private JsonObject verifyCardNum(JsonObject req) {
        String cardNo = str(req, "cardNo");
        if (!isCardNo(cardNo)) {
            return result(1, "银行卡号无效");
        }
        JsonObject resp = result(0, "成功");
        resp.addProperty("cardNo", cardNo);
        resp.addProperty("issuer", issuer(cardNo));
        // UnionPay numbers (62...) are debit cards here, Visa (4) and MasterCard (5) credit cards
        resp.addProperty("cardType", cardNo.startsWith("4") || cardNo.startsWith("5") ? 1 : 0);
        return resp;
    }

    private JsonObject bankCaptcha(JsonObject req) {
        Order order = order(req);
        JsonObject error = checkChargeable(order);
        if (error != null) {
            return error;
        }
        String phone = str(req, "phone");
        if (!isMobile(phone)) {
            return result(1, "手机号码无效");
        }
        String token = hex(16);
        captchas.put(token, newCaptcha(order.orderNo, phone));
        JsonObject resp = result(0, "验证码已发送");
        resp.addProperty("token", token);
        return resp;
    }

    private JsonObject bindAndPay(JsonObject req) {
        Order order = order(req);
        JsonObject error = checkChargeable(order);
        if (error != null) {
            return error;
        }
        String token = str(req, "token");
        Captcha captcha = captchas.get(token);
        if (captcha != null && (!captcha.orderNo.equals(order.orderNo) || !captcha.phone.equals(str(req, "phone")))) {
            return result(1, "验证码与订单或手机号不符");
        }
        error = checkCaptcha(captcha, str(req, "captcha"));
        if (error != null) {
            if (error.get("code").getAsInt() == 602) {
                captchas.remove(token);
            }
            return error;
        }
        captchas.remove(token);

        String cardNo = str(req, "cardNo");
        String idNo = str(req, "idNo");
        boolean credit = req.has("credit") && req.get("credit").getAsBoolean();
        if (!isCardNo(cardNo) || isEmpty(str(req, "customerName")) || idNo == null
                || !idNo.matches("\\d{15}|\\d{17}[0-9Xx]")
                || (credit && !(matches(str(req, "validDate"), "\\d{4}") && matches(str(req, "cvv2"), "\\d{3}")))) {
            return result(1, "银行卡信息有误");
        }
        if (!paid) {
            return result(3101, "银行拒绝交易：余额不足");
        }
        order.paid = true;
        String shortCardNo = hex(8);
        Binding binding = new Binding();
        binding.userId = str(req, "userId");
        bindings.put(shortCardNo, binding);
        JsonObject resp = result(0, "支付成功");
        resp.addProperty("shortCardNo", shortCardNo);
        return resp;
    }

    private JsonObject payByShortCard(JsonObject req) {
        Order order = order(req);
        JsonObject error = checkChargeable(order);
        if (error != null) {
            return error;
        }
        Binding binding = bindings.get(str(req, "shortCardNo"));
        if (binding == null || !binding.userId.equals(str(req, "userId"))) {
            return result(5, "银行卡未绑定");
        }
        if (!paid) {
            return result(3101, "银行拒绝交易：余额不足");
        }
        order.paid = true;
        return result(0, "支付成功");
    }

    // ---------------------------------------------------------------- captchas

    private Captcha newCaptcha(String orderNo, String phone) {
        Captcha captcha = new Captcha();
        captcha.code = digits(6);
        captcha.orderNo = orderNo;
        captcha.phone = phone;
        captcha.expires = System.currentTimeMillis() + CAPTCHA_LIFE_MS;
        lastCaptcha = captcha.code;
        log("SMS to " + phone + ": captcha " + captcha.code);
        return captcha;
    }

    /** null when the captcha is right, else the error reply (10 wrong, 602 out of date). */
    private static JsonObject checkCaptcha(Captcha captcha, String input) {
        if (captcha == null || System.currentTimeMillis() > captcha.expires) {
            return result(602, "验证码已过期");
        }
        if (!captcha.code.equals(input)) {
            return result(10, "验证码错误");
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject result(int code, String desc) {
        JsonObject resp = new JsonObject();
        resp.addProperty("code", code);
        resp.addProperty("desc", desc);
        return resp;
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject obj, String name) {
        JsonElement e = obj.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean matches(String s, String regex) {
        return s != null && s.matches(regex);
    }

    private static boolean isMobile(String phone) {
        return matches(phone, "1[3-9]\\d{9}");
    }

    /** 13 to 19 digits passing the Luhn check. */
    private static boolean isCardNo(String cardNo) {
        if (!matches(cardNo, "\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int d = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The issuing bank by the card's first digits, or null when unknown. */
    private static String issuer(String cardNo) {
        String[][] bins = {
                {"622202", "工商银行"}, {"622848", "农业银行"}, {"621700", "建设银行"},
                {"622588", "招商银行"}, {"621661", "中国银行"}};
        for (String[] bin : bins) {
            if (cardNo.startsWith(bin[0])) {
                return bin[1];
            }
        }
        return null;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    /** HMAC-SHA1-hex(MD5-hex(data), key), as the SDK signs. */
    static String sign(String data, String key) {
        try {
            String md5 = toHex(MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8)));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return toHex(mac.doFinal(md5.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void log(String msg) {
        System.out.println("[PayPlatformServer] " + msg);
    }
}
