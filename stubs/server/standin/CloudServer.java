/*
 * Every request goes through handle, which decodes query and form parameters into one map and logs
 * the request. Holding the server's lock, it routes /1.1/ paths to leanCloud, which returns an
 * HTTP status with its body. Other paths get a body set by answerNextWith or go to cloud, where an
 * unknown path becomes a 404. All state lives in in-memory maps shared under that lock by both
 * route families, so an account made by a code login is the same _User record the REST calls read.
 * Any exception becomes a 500 reply.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's cloud services (not served here): a small HTTP server on the loopback
 * address only, on the JDK's com.sun.net.httpserver. The cloud clients reach it through the
 * rxhttp stand-in (setting rxhttp.server), storage-core through leancloud.serverUrl.
 * <ul>
 * <li>/v1/captcha/...: makes a code per address, prints it as the SMS or mail would carry it,
 * verifies it.</li>
 * <li>/v1/vip/login..., sign_up..., change_...: keeps accounts, issues session tokens, newUser on
 * first sight. WeChat is not served here: login_by_wx_code takes the code as the WeChat id.</li>
 * <li>Trial and licence endpoints always refuse (an unknown session token with 211 first).</li>
 * <li>/paypal/v2/create_order makes an order; capture_order answers UNPAID.</li>
 * <li>/v1/time: this server's clock.</li>
 * <li>/1.1/...: the LeanCloud REST calls storage-core makes (users/me, users/&lt;id&gt;,
 * classes/&lt;Class&gt;[/&lt;id&gt;]: find with equality and limit, create, fetch, update), on the
 * same accounts (class _User).</li>
 * </ul>
 * Replies {"code":0,"msg":..,"data":{..}} or a non-zero code with a message. The original host
 * (header X-Original-Host) is logged with each request.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.CloudServer [-Dcloudserver.port=PORT], port 8787 by default
 * (or a port as first argument when started with java).
 */
public class CloudServer {
    private static final String[] REFUSED = {"/v1/sdk/request_trial", "/v1/vip/check_machine_code",
            "/v1/vip/activate_surveyor", "/v1/vip/generate_register_code", "/v1/vip/generate_intl_code",
            "/v1/vip/generate_cash_voucher", "/v1/vip/redeem_vip", "/v1/vip/redeem_register_code"};

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** address (phone or email) -> the last code sent to it */
    private final Map<String, String> codes = new HashMap<>();
    /** class name -> objectId -> object; accounts are class _User */
    private final Map<String, Map<String, JSONObject>> classes = new HashMap<>();
    /** outTradeNo -> order */
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    /** set by a test: the raw body of the next reply to an app endpoint */
    private String nextBody;

    private CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cloudserver.port", 8787);
        CloudServer server = start(port);
        System.out.println("Stand-in cloud server on " + server.url());
        System.out.println("Run the app with -Drxhttp.server=" + server.url() + " -Dleancloud.serverUrl=" + server.url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to this address, as the SMS or mail carried it. */
    public synchronized String codeSentTo(String address) {
        return codes.get(address);
    }

    /** For a test: the next call to an app endpoint (not /1.1/) gets this raw body. */
    public synchronized void answerNextWith(String body) {
        nextBody = body;
    }

    /** Requests seen so far, as "METHOD host path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("X-Original-Host");
            Map<String, String> params = new HashMap<>();
            decode(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(body, params);
            }
            Object answer;
            synchronized (this) {
                log.add(ex.getRequestMethod() + " " + (host == null ? "-" : host) + " " + path
                        + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
                System.out.println("[cloud] " + log.get(log.size() - 1));
                if (path.startsWith("/1.1/")) {
                    String session = ex.getRequestHeaders().getFirst("X-LC-Session");
                    Object[] lc = leanCloud(ex.getRequestMethod(), path.substring(5), params,
                            session != null ? session : params.get("session_token"), body);
                    status = (Integer) lc[0];
                    answer = lc[1];
                } else if (nextBody != null) {
                    answer = nextBody;
                    nextBody = null;
                } else {
                    answer = cloud(path, params, body);
                    if (answer == null) {
                        status = 404;
                        answer = reply(404, "No such endpoint: " + path, null);
                    }
                }
            }
            reply = (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = JSON.toJSONString(reply(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void decode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static JSONObject reply(int code, String msg, JSONObject data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private static JSONObject ok(JSONObject data) {
        return reply(0, "ok", data);
    }

    // ---- the app's own endpoints ----

    private JSONObject cloud(String path, Map<String, String> p, String body) {
        for (String refused : REFUSED) {
            if (refused.equals(path)) {
                // A session token that is sent must belong to an account, as elsewhere.
                if (p.containsKey("sessionToken") && userBy("sessionToken", p.get("sessionToken")) == null) {
                    return reply(211, "Invalid session token", null);
                }
                return reply(403, "Refused: no trial or licence is granted by this server", null);
            }
        }
        switch (path) {
            case "/v1/time":
                return ok(data("time", System.currentTimeMillis()));
            case "/v1/captcha/email_code_en":
            case "/v1/captcha/email_code_cn":
                return sendCode(p.get("email"), "mail");
            case "/v1/captcha/app_sms_code_en":
            case "/v1/captcha/app_sms_code_cn":
                return sendCode(p.get("phone"), "SMS");
            case "/v1/captcha/verify_email_code":
                return codeMatches(p.get("email"), p.get("code")) ? ok(null) : wrongCode();
            case "/v1/captcha/verify_sms_code":
                return codeMatches(p.get("phone"), p.get("code")) ? ok(null) : wrongCode();
            case "/v1/vip/login_by_phone_password":
                return passwordLogin("mobilePhoneNumber", p.get("phoneNumber"), p.get("password"));
            case "/v1/vip/login_by_email_password":
                return passwordLogin("email", p.get("email"), p.get("password"));
            case "/v1/vip/sign_up_or_login_by_mobile_phone":
                return codeLogin("mobilePhoneNumber", p.get("phoneNumber"), p.get("code"));
            case "/v1/vip/sign_up_or_login_by_email":
                return codeLogin("email", p.get("email"), p.get("code"));
            case "/v1/vip/sign_up_or_login_by_mobile_bind_phone":
                if (!useCode(p.get("phoneNumber"), p.get("code"))) {
                    return wrongCode();
                }
                return bindLogin("email", p.get("email"), p.get("phoneNumber"));
            case "/v1/vip/login_by_wx_code":
                return bindLogin("wxUnionId", p.get("code"), null);
            case "/v1/vip/login_by_wx_unionid_bind_phone":
                return bindLogin("wxUnionId", p.get("unionId"), p.get("phoneNumber"));
            case "/v1/vip/login_by_zjyhjsgs_uid":
                return bindLogin("zjyhjsgsUid", p.get("uid"), null);
            case "/v1/vip/login_by_zjyhjsgs_uid_bind_phone":
                return bindLogin("zjyhjsgsUid", p.get("uid"), p.get("phoneNumber"));
            case "/v1/vip/change_password_by_phone":
                return changePassword("mobilePhoneNumber", p.get("phoneNumber"), p.get("code"), p.get("password"));
            case "/v1/vip/change_password_by_email":
                return changePassword("email", p.get("email"), p.get("code"), p.get("password"));
            case "/v1/vip/change_phone_number":
                return changeAddress(p.get("sessionToken"), "mobilePhoneNumber", p.get("phoneNumber"), p.get("code"));
            case "/v1/vip/change_email":
                return changeAddress(p.get("sessionToken"), "email", p.get("email"), p.get("code"));
            case "/paypal/v2/create_order":
                return createOrder(JSON.parseObject(body));
            case "/paypal/v2/capture_order": {
                JSONObject order = orders.get(JSON.parseObject(body).getString("outTradeNo"));
                if (order == null) {
                    return reply(404, "Order not found", null);
                }
                return ok(data("outTradeNo", order.getString("outTradeNo"), "payStatus", "UNPAID"));
            }
            default:
                return null;
        }
    }

    private JSONObject sendCode(String address, String via) {
        if (address == null || address.isEmpty()) {
            return reply(400, "No address to send the code to", null);
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        codes.put(address, code);
        System.out.println("[" + via + " to " + address + "] Your verification code is " + code + ", valid for 10 minutes.");
        return ok(null);
    }

    private boolean codeMatches(String address, String code) {
        return address != null && code != null && code.equals(codes.get(address));
    }

    /** A code signs in or changes once. */
    private boolean useCode(String address, String code) {
        return codeMatches(address, code) && codes.remove(address) != null;
    }

    private static JSONObject wrongCode() {
        return reply(603, "Invalid verification code", null);
    }

    private Map<String, JSONObject> users() {
        return classes.computeIfAbsent("_User", k -> new LinkedHashMap<>());
    }

    private JSONObject userBy(String field, String value) {
        if (value == null) {
            return null;
        }
        for (JSONObject u : users().values()) {
            if (value.equals(u.getString(field))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject newUser(String field, String value) {
        JSONObject u = newObject();
        u.put("username", value);
        u.put(field, value);
        u.put("level", 0);
        users().put(u.getString("objectId"), u);
        return u;
    }

    /** One session token per account, as LeanCloud keeps it; a new password makes a new one. */
    private JSONObject session(JSONObject user, boolean isNew) {
        String token = user.getString("sessionToken");
        if (token == null) {
            token = token(25);
            user.put("sessionToken", token);
        }
        return ok(data("sessionToken", token, "newUser", isNew, "objectId", user.getString("objectId")));
    }

    private JSONObject passwordLogin(String field, String address, String password) {
        JSONObject u = userBy(field, address);
        if (u == null) {
            return reply(211, "Could not find user", null);
        }
        if (password == null || !password.equals(u.getString("password"))) {
            return reply(210, "The username and password mismatch", null);
        }
        return session(u, false);
    }

    private JSONObject codeLogin(String field, String address, String code) {
        if (!useCode(address, code)) {
            return wrongCode();
        }
        JSONObject u = userBy(field, address);
        return u != null ? session(u, false) : session(newUser(field, address), true);
    }

    /** Signs in the account with this key, binding the phone number to it; a new key makes a new account. */
    private JSONObject bindLogin(String field, String key, String phoneNumber) {
        if (key == null || key.isEmpty()) {
            return reply(400, "Missing " + field, null);
        }
        JSONObject u = userBy(field, key);
        boolean isNew = u == null;
        if (phoneNumber != null) {
            JSONObject owner = userBy("mobilePhoneNumber", phoneNumber);
            if (owner != null && owner != u) {
                if (owner.get(field) != null) {
                    return reply(214, "Mobile phone number has already been taken", null);
                }
                u = owner;
                isNew = false;
            }
        }
        if (u == null) {
            u = newUser(field, key);
        }
        u.put(field, key);
        if (phoneNumber != null) {
            u.put("mobilePhoneNumber", phoneNumber);
        }
        return session(u, isNew);
    }

    private JSONObject changePassword(String field, String address, String code, String password) {
        JSONObject u = userBy(field, address);
        if (u == null) {
            return reply(211, "Could not find user", null);
        }
        if (!useCode(address, code)) {
            return wrongCode();
        }
        u.put("password", password);
        u.remove("sessionToken");
        u.put("updatedAt", now());
        return session(u, false);
    }

    private JSONObject changeAddress(String sessionToken, String field, String address, String code) {
        JSONObject u = userBy("sessionToken", sessionToken);
        if (u == null) {
            return reply(211, "Invalid session token", null);
        }
        JSONObject owner = userBy(field, address);
        if (owner != null && owner != u) {
            return reply(214, "Already taken by another account", null);
        }
        if (!useCode(address, code)) {
            return wrongCode();
        }
        u.put(field, address);
        u.put("updatedAt", now());
        return ok(null);
    }

    private JSONObject createOrder(JSONObject request) {
        if (userBy("sessionToken", request.getString("sessionToken")) == null) {
            return reply(211, "Invalid session token", null);
        }
        String no = "PP" + System.currentTimeMillis() + token(6);
        JSONObject order = new JSONObject(request);
        order.put("outTradeNo", no);
        orders.put(no, order);
        return ok(data("outTradeNo", no, "codeUrl", url() + "/paypal/checkout/" + no));
    }

    // ---- LeanCloud REST (storage-core) ----

    private Object[] leanCloud(String method, String path, Map<String, String> p, String session, String body) {
        String[] parts = path.split("/");
        String className;
        String id = null;
        if (parts[0].equals("users")) {
            className = "_User";
            if (parts.length > 1) {
                id = parts[1];
            }
            if ("me".equals(id)) {
                JSONObject u = userBy("sessionToken", session);
                return u == null ? lcError(211, "Could not find user.") : new Object[]{200, visible(u, true)};
            }
        } else if (parts[0].equals("classes") && parts.length > 1) {
            className = parts[1];
            if (parts.length > 2) {
                id = parts[2];
            }
        } else {
            return lcError(404, "Not served by the stand-in: " + path);
        }
        Map<String, JSONObject> table = classes.computeIfAbsent(className, k -> new LinkedHashMap<>());
        JSONObject found = id == null ? null : table.get(id);
        switch (method) {
            case "GET":
                if (id != null) {
                    return found == null ? lcError(101, "Object not found.") : new Object[]{200, visible(found, false)};
                }
                JSONObject where = p.get("where") == null ? new JSONObject() : JSON.parseObject(p.get("where"));
                // Only where and limit are read: skip, order and count are ignored, unlike
                // LeanCloud's query API, so results always come in insertion order.
                int limit = p.get("limit") == null ? 100 : Integer.parseInt(p.get("limit"));
                JSONArray results = new JSONArray();
                for (JSONObject o : table.values()) {
                    if (results.size() < limit && matches(o, where)) {
                        results.add(visible(o, false));
                    }
                }
                return new Object[]{200, data("results", results)};
            case "POST":
                if (id != null) {
                    return lcError(404, "Not served by the stand-in: POST " + path);
                }
                // A POST to users lands here like any class: unlike LeanCloud sign-up, it issues
                // no session token and does not refuse a username already taken.
                JSONObject created = newObject();
                apply(created, JSON.parseObject(body));
                table.put(created.getString("objectId"), created);
                return new Object[]{201, data("objectId", created.getString("objectId"), "createdAt", created.getString("createdAt"))};
            case "PUT":
                if (found == null) {
                    return lcError(101, "Object not found.");
                }
                // Objects of other classes are changed without any ACL check, unlike LeanCloud.
                if (className.equals("_User") && (session == null || !session.equals(found.getString("sessionToken")))) {
                    return lcError(206, "The user cannot be altered by a client without the session.");
                }
                apply(found, JSON.parseObject(body));
                found.put("updatedAt", now());
                return new Object[]{200, data("objectId", id, "updatedAt", found.getString("updatedAt"))};
            // DELETE ends here, though LeanCloud's REST API deletes objects.
            default:
                return lcError(404, "Not served by the stand-in: " + method + " " + path);
        }
    }

    private static Object[] lcError(int code, String error) {
        return new Object[]{code == 404 ? 404 : 400, data("code", code, "error", error)};
    }

    /** Equality only: every key of where must hold the same JSON value. */
    private static boolean matches(JSONObject o, JSONObject where) {
        for (Map.Entry<String, Object> e : where.entrySet()) {
            if (!JSON.toJSONString(e.getValue()).equals(JSON.toJSONString(o.get(e.getKey())))) {
                return false;
            }
        }
        return true;
    }

    /** Sets plain values; of the operations only Delete and Increment. */
    private static void apply(JSONObject o, JSONObject changes) {
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            String key = e.getKey();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt") || key.equals("sessionToken")) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof JSONObject && ((JSONObject) v).containsKey("__op")) {
                JSONObject op = (JSONObject) v;
                if ("Delete".equals(op.getString("__op"))) {
                    o.remove(key);
                } else if ("Increment".equals(op.getString("__op"))) {
                    // Increment stores a double, so an integer field of 3 raised by 1 reads back
                    // as 4.0, where LeanCloud keeps 4.
                    o.put(key, o.getDoubleValue(key) + op.getDoubleValue("amount"));
                }
            } else {
                o.put(key, v);
            }
        }
    }

    private static JSONObject visible(JSONObject o, boolean withSession) {
        JSONObject copy = new JSONObject(new LinkedHashMap<>(o));
        copy.remove("password");
        if (!withSession) {
            copy.remove("sessionToken");
        }
        return copy;
    }

    private JSONObject newObject() {
        JSONObject o = new JSONObject(true);
        // Ids are drawn from 0-9 and a-z, whereas LeanCloud's objectIds are hexadecimal.
        o.put("objectId", token(24));
        o.put("createdAt", now());
        o.put("updatedAt", o.getString("createdAt"));
        return o;
    }

    private String token(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static JSONObject data(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }
}
