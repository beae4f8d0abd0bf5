// Stand-in for the app's API server, the SMS gateway, WeChat's sign-in (access token) server and the payment backend: in-memory, for runs and tests on this machine.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final String PRICE = "18.00";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private static class User {
        String userid, nickname, mobile, psw, imei;
        boolean paid;
    }

    private final int requestedPort;
    private final File filesDir;
    private final int versionCode;
    private final String versionName, apkName;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();        // mobile|type -> code
    private final Map<String, String> tokens = new HashMap<>();       // access token -> openid
    private final Map<String, String> bindings = new HashMap<>();     // openid -> userid
    private final Map<String, List<String>> feedback = new HashMap<>();
    private int nextUserid = 10001;
    private HttpServer server;

    public ApiServer(int port, File filesDir, int versionCode, String versionName, String apkName) {
        this.requestedPort = port;
        this.filesDir = filesDir;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkName = apkName;
    }

    public ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    // ---- Java API for tests ----

    public synchronized String smsCode(String mobile, int type) { return codes.get(mobile + "|" + type); }

    public synchronized void markPaid(String userid) {
        User u = usersById.get(userid);
        if (u != null) u.paid = true;
    }

    public synchronized List<String> feedbacks(String userid) { return new ArrayList<>(feedback.getOrDefault(userid, List.of())); }

    public synchronized String userid(String mobile) {
        User u = usersByMobile.get(mobile);
        return u == null ? null : u.userid;
    }

    public synchronized boolean passwordMatches(String mobile, String psw) {
        User u = usersByMobile.get(mobile);
        return u != null && u.psw.equals(psw);
    }

    public synchronized String boundMobile(String openid) {
        User u = usersById.get(bindings.get(openid));
        return u == null ? null : u.mobile;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                p.putAll(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            Object answer;
            synchronized (this) {
                answer = path.equals("/sns/oauth2/access_token") ? accessToken(p) : api(path.substring(1), p, ex);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private Object api(String path, Map<String, String> p, HttpExchange ex) {
        String mobile = p.get("mobile");
        switch (path) {
            case "app/update": {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "127.0.0.1:" + getPort();
                return ok(map("versionCode", versionCode, "versionName", versionName,
                        "content", "Version " + versionName, "url", "http://" + host + "/files/" + apkName));
            }
            case "sms/send": {
                if (empty(mobile)) return fail("手机号不能为空");
                String type = p.getOrDefault("type", "0");
                // Unlike a real SMS gateway, no text is sent: the six-digit code is kept in memory
                // per mobile and type and printed to standard output, and tests read it through
                // smsCode.
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(mobile + "|" + type, code);
                System.out.println("SMS code for " + mobile + " (type " + type + "): " + code);
                return ok(null);
            }
            case "user/register": {
                if (empty(mobile)) return fail("手机号不能为空");
                if (empty(p.get("psw"))) return fail("密码不能为空");
                if (usersByMobile.containsKey(mobile)) return fail("手机号已注册");
                if (!useCode(mobile, 0, p.get("code"))) return fail("验证码错误");
                return ok(userData(createUser(mobile, p.get("psw"), "")));
            }
            case "user/login": {
                User u = usersByMobile.get(mobile);
                if (u == null) return fail("用户不存在");
                if (!u.psw.equals(p.get("psw"))) return fail("密码错误");
                u.imei = p.get("imei");
                return ok(userData(u));
            }
            case "user/forget": {
                User u = usersByMobile.get(mobile);
                if (u == null) return fail("用户不存在");
                if (empty(p.get("psw"))) return fail("密码不能为空");
                if (!useCode(mobile, 1, p.get("code"))) return fail("验证码错误");
                u.psw = p.get("psw");
                return ok(userData(u));
            }
            case "user/changepsw": {
                User u = usersById.get(p.get("userid"));
                if (u == null) return fail("用户不存在");
                if (!u.psw.equals(p.get("oldpsw"))) return fail("原密码错误");
                if (empty(p.get("newpsw"))) return fail("新密码不能为空");
                u.psw = p.get("newpsw");
                return ok(userData(u));
            }
            case "feedback": {
                User u = usersById.get(p.get("userid"));
                if (u == null) return fail("用户不存在");
                String content = p.get("content");
                if (content == null || content.trim().isEmpty()) return fail("反馈内容不能为空");
                feedback.computeIfAbsent(u.userid, k -> new ArrayList<>()).add(content);
                return ok(null);
            }
            case "pay/status": {
                User u = usersById.get(p.get("userid"));
                if (u == null) return fail("用户不存在");
                return map("code", "200", "message", u.paid ? "已支付" : "未支付",
                        "data", map("price", PRICE, "status", u.paid ? "01" : "00"));
            }
            case "pay/order":
                return payOrder(p);
            case "wx/login": {
                String openid = p.get("openid");
                if (empty(openid) || !openid.equals(tokens.get(p.get("accesstoken")))) return fail("登录凭证无效");
                User u = usersById.get(bindings.get(openid));
                if (u == null) return fail("未绑定手机号");
                return ok(userData(u));
            }
            case "wx/bind": {
                String openid = p.get("openid");
                if (empty(mobile)) return fail("手机号不能为空");
                if (empty(openid) || !openid.equals(tokens.get(p.get("accesstoken")))) return fail("登录凭证无效");
                if (!useCode(mobile, 3, p.get("code"))) return fail("验证码错误");
                User u = usersByMobile.get(mobile);
                if (u == null) u = createUser(mobile, randomHex(8), "微信用户");
                bindings.put(openid, u.userid);
                return ok(userData(u));
            }
            default:
                return null;
        }
    }

    private Object payOrder(Map<String, String> p) {
        User u = usersById.get(p.get("userid"));
        if (u == null) return fail("用户不存在");
        String amount = p.get("amount");
        try {
            if (Double.parseDouble(amount) != Double.parseDouble(PRICE)) return fail("金额错误");
        } catch (NumberFormatException | NullPointerException e) {
            return fail("金额错误");
        }
        String paytype = p.get("paytype");
        if (!"01".equals(paytype) && !"02".equals(paytype)) return fail("支付方式错误");
        String orderid = randomHex(16);
        // The WeChat Pay fields use a fixed appid and partnerid and a sign that is the MD5 of the
        // other fields as joined, with no merchant key. The Alipay order is signed the same way
        // instead of with the merchant's RSA key, so neither payment service would accept these
        // orders.
        Map<String, Object> wx = map("appid", "wx0000000000000000", "partnerid", "1900000000",
                "prepayid", "wx" + randomHex(14), "wxpackage", "Sign=WXPay",
                "noncestr", randomHex(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder joined = new StringBuilder();
        wx.forEach((k, v) -> joined.append(joined.length() == 0 ? "" : "&").append(k).append('=').append(v));
        wx.put("sign", md5(joined.toString()));
        String orderinfo = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8"
                + "&out_trade_no=" + orderid + "&total_amount=" + amount
                + "&subject=" + URLEncoder.encode("会员", StandardCharsets.UTF_8) + "&sign=" + md5(orderid + amount);
        return ok(map("orderid", orderid, "wxpayinfo", wx, "alipayorder", map("orderinfo", orderinfo)));
    }

    /**
     * Unlike WeChat's access_token endpoint, appid, secret and grant_type are not checked, any
     * non-empty code is accepted and can be used again, and no refresh_token is returned. The
     * openid is derived from the code, so the same code always maps to the same openid, while each
     * call issues a new token.
     */
    private Object accessToken(Map<String, String> p) {
        String code = p.get("code");
        if (empty(code)) return map("errcode", 40029, "errmsg", "invalid code");
        String id = md5(code).substring(0, 16);
        String token = randomHex(32);
        tokens.put(token, "o" + id);
        return map("access_token", token, "expires_in", 7200, "openid", "o" + id,
                "unionid", "u" + id, "scope", "snsapi_userinfo");
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = f.length(), start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            if (start >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = length - start;
        ex.sendResponseHeaders(start > 0 ? 206 : 200, count == 0 ? -1 : count);
        if (count == 0) return;
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    // ---- helpers ----

    private User createUser(String mobile, String psw, String nickname) {
        User u = new User();
        u.userid = String.valueOf(nextUserid++);
        u.mobile = mobile;
        u.psw = psw;
        u.nickname = nickname;
        usersById.put(u.userid, u);
        usersByMobile.put(mobile, u);
        return u;
    }

    private boolean useCode(String mobile, int type, String code) {
        String key = mobile + "|" + type;
        if (code == null || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private static Map<String, Object> userData(User u) { return map("userid", u.userid, "nickname", u.nickname, "mobile", u.mobile); }

    private static Map<String, Object> ok(Object data) { return map("code", "200", "message", "成功", "data", data); }

    private static Map<String, Object> fail(String message) { return map("code", "400", "message", message, "data", null); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "files");
        int versionCode = args.length > 2 ? Integer.parseInt(args[2]) : 24;
        String versionName = args.length > 3 ? args[3] : "3.1.0";
        String apkName = args.length > 4 ? args[4] : "app.apk";
        ApiServer s = new ApiServer(port, dir, versionCode, versionName, apkName).start();
        System.out.println("API server stand-in on http://127.0.0.1:" + s.getPort() + "/");
    }
}
