/*
 * Stand-in for the app's server, which can't be had here. Everything is kept in memory.
 * It is started in-process by the tests and by the README's start, and the app's requests
 * reach it through the JVM's http.proxyHost/http.proxyPort properties, whatever host the
 * app's URLs name, so requests are routed by path only.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final String UPLOAD_BASE = "http://m.server.example/upload/";
    private static final Set<String> ROUTES = Set.of("/user/register", "/user/resetPass", "/user/login",
            "/user/putInfo", "/user/changePass", "/user/suggest", "/order/payOrder");

    public final List<String> suggestions = Collections.synchronizedList(new ArrayList<>());
    public volatile int expiresIn = 7200;

    private final String androidVersion;
    private final String androidMessage;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, JSONObject> users = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());
    private final AtomicInteger uploadCount = new AtomicInteger();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });

    private BackendServer(String androidVersion, String androidMessage) throws IOException {
        this.androidVersion = androidVersion;
        this.androidMessage = androidMessage;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static BackendServer start(String androidVersion, String androidMessage) throws IOException {
        BackendServer b = new BackendServer(androidVersion, androidMessage);
        b.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(b.port()));
        System.setProperty("http.nonProxyHosts", "");
        return b;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String addUser(String phone, String password, String nickname) {
        String uuid = newId();
        users.put(uuid, obj("uuid", uuid, "phone", phone, "password", password, "nickname", nickname, "headpic", ""));
        return uuid;
    }

    public JSONObject user(String uuid) {
        synchronized (users) {
            JSONObject u = users.containsKey(uuid) ? new JSONObject(new HashMap<>(users.get(uuid))) : null;
            if (u != null) {
                u.remove("password");
            }
            return u;
        }
    }

    public void revokeTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                byte[] img = uploads.get(path.substring("/upload/".length()));
                if (img == null) {
                    send(ex, 404, error("not found"));
                } else {
                    sendBytes(ex, 200, "image/jpeg", img);
                }
                return;
            }
            switch (path) {
                case "/download/version.json":
                    send(ex, 200, obj("android_version", androidVersion,
                            "apk", "http://m.server.example/download/tvm.apk", "android_message", androidMessage));
                    return;
                case "/download/tvm.apk":
                    // The APK is a fixed block of 2048 zero bytes, so a download finishes but the
                    // saved file is no installable package.
                    sendBytes(ex, 200, "application/vnd.android.package-archive", new byte[2048]);
                    return;
                case "/oauth/access_token":
                    String fresh = newId();
                    tokens.add(fresh);
                    send(ex, 200, obj("access_token", fresh, "expires_in", expiresIn));
                    return;
                default:
            }
            if (!ROUTES.contains(path)) {
                send(ex, 404, error("not found"));
                return;
            }
            Map<String, Object> f = form(ex);
            String token = str(f, "access_token");
            if (token == null || !tokens.contains(token)) {
                send(ex, 200, obj("error", "invalid_token", "error_description", "Invalid access token: " + token));
                return;
            }
            send(ex, 200, route(path, f));
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private JSONObject route(String path, Map<String, Object> f) {
        String phone = str(f, "phone");
        synchronized (users) {
            JSONObject byPhone = null;
            for (JSONObject u : users.values()) {
                if (phone != null && phone.equals(u.getString("phone"))) {
                    byPhone = u;
                }
            }
            JSONObject byUuid = str(f, "uuid") == null ? null : users.get(str(f, "uuid"));
            switch (path) {
                case "/user/register":
                    if (phone == null || phone.isEmpty() || byPhone != null) {
                        return error(byPhone != null ? "手机号已注册" : "手机号不能为空");
                    }
                    String nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
                    return userJson(users.get(addUser(phone, str(f, "password"), nick)));
                case "/user/resetPass":
                    if (byPhone == null) {
                        return error("手机号未注册");
                    }
                    byPhone.put("password", str(f, "password"));
                    return userJson(byPhone);
                case "/user/login":
                    if (byPhone == null || !String.valueOf(byPhone.get("password")).equals(str(f, "password"))) {
                        return error(byPhone == null ? "手机号未注册" : "密码错误");
                    }
                    return userJson(byPhone);
                case "/user/putInfo":
                    if (byUuid == null) {
                        return error("用户不存在");
                    }
                    for (String k : new String[] {"nickname", "device_type", "device_id", "headpic"}) {
                        Object v = f.get(k);
                        if (v instanceof byte[]) {
                            String name = byUuid.getString("uuid") + "-" + uploadCount.incrementAndGet() + ".jpg";
                            uploads.put(name, (byte[]) v);
                            byUuid.put(k, UPLOAD_BASE + name);
                        } else if (v != null) {
                            byUuid.put(k, v);
                        }
                    }
                    return userJson(byUuid);
                case "/user/changePass":
                    if (byUuid == null || !String.valueOf(byUuid.get("password")).equals(str(f, "oldPassword"))) {
                        return error("原密码错误");
                    }
                    byUuid.put("password", str(f, "newPassword"));
                    return obj("code", 0);
                case "/user/suggest": {
                    String content = str(f, "content");
                    if (content == null || content.trim().isEmpty()) {
                        return error("内容不能为空");
                    }
                    suggestions.add(content);
                    return obj("code", 0);
                }
                case "/order/payOrder": {
                    String orderId = str(f, "main_orderid");
                    String payType = str(f, "pay_type");
                    if (orderId == null || orderId.isEmpty() || payType == null || payType.isEmpty()) {
                        return error("缺少订单号或支付方式");
                    }
                    // The charge is built right here, with a random id and paid set to false; no
                    // payment is created anywhere, and nothing is kept for the order.
                    return obj("code", 0, "data", obj("result", obj("id", "ch_" + newId(), "object", "charge",
                            "order_no", orderId, "channel", payType, "paid", false)));
                }
                default:
                    return error("not found");
            }
        }
    }

    private static JSONObject userJson(JSONObject u) {
        return obj("code", 0, "data",
                obj("uuid", u.get("uuid"), "nickname", u.get("nickname"), "headpic", u.get("headpic")));
    }

    private static JSONObject error(String message) {
        return obj("code", -1, "message", message);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String str(Map<String, Object> f, String key) {
        Object v = f.get(key);
        return v instanceof String ? (String) v : null;
    }

    private static Map<String, Object> form(HttpExchange ex) throws IOException {
        Map<String, Object> f = new HashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), f);
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            return f;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/form-data") && b.find()) {
            // ISO-8859-1 maps bytes 1:1 to chars, so file contents survive the round trip
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                byte[] headBytes = part.substring(0, headEnd).getBytes(StandardCharsets.ISO_8859_1);
                String head = new String(headBytes, StandardCharsets.UTF_8);
                String rest = part.substring(headEnd + 4);
                byte[] content = (rest.endsWith("\r\n") ? rest.substring(0, rest.length() - 2) : rest)
                        .getBytes(StandardCharsets.ISO_8859_1);
                String name = attr(head, "name");
                if (name != null) {
                    f.put(name, attr(head, "filename") != null ? content : new String(content, StandardCharsets.UTF_8));
                }
            }
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), f);
        }
        return f;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void parseUrlEncoded(String s, Map<String, Object> f) {
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, JSONObject o) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
