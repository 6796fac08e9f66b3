/*
 * Stand-in for the game's server, which is not rebuilt here. The SDK calls it at https URLs written
 * in its code; this is a small HTTP server on 127.0.0.1 (an ephemeral port) that tests and the
 * example start, and client() is the setting that sends the SDK's requests to it. It answers each
 * path with {"code","msg","data"} computed from what it was sent, keeps accounts, sessions, roles,
 * orders, notices and news in memory, puts each code or mail it sends where a test can read it,
 * and records every request it received.
 */
package com.draratec.togame.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GameServerStandIn {

    /** What the server received on one request, and what it answered. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        /** The body it answered. */
        public String answer;

        Received(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }
    }

    private static class Account {
        String uid;
        String username;
        String password;
        String email;
        String phone;
        int regType;
        boolean bound;
        boolean emailChecked;
        boolean phoneChecked;

        /** The user_state the SDK reads: 0 guest, 1 bound, 11 email checked, 12 phone checked, 13 both. */
        int state() {
            if (!bound) return 0;
            if (emailChecked && phoneChecked) return 13;
            return emailChecked ? 11 : phoneChecked ? 12 : 1;
        }
    }

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private int nextId = 100001;

    private final List<Received> received = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // uid -> account
    private final Map<String, String> guests = new HashMap<>();            // device uuid -> uid
    private final Map<String, String> thirdParty = new HashMap<>();        // type:who -> uid
    private final Map<String, String> sessions = new HashMap<>();          // session -> uid
    private final Map<String, String> phoneInbox = new HashMap<>();        // telephone -> last code
    private final Map<String, String> mailbox = new HashMap<>();           // email -> last mail
    private final Map<String, String> mailTokens = new HashMap<>();        // token -> uid
    private final Map<String, Map<String, Object>> roles = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> gifts = new HashMap<>();  // uid:type -> cdkey
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, String>> notices = new ArrayList<>();
    private final List<Long> news = new ArrayList<>();                     // post times, seconds
    private final List<Map<String, String>> payChannels = new ArrayList<>();
    private final List<Map<String, String>> areaCodes = new ArrayList<>();

    private GameServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        addPayChannel("googleplay", "Google Play", "google");
        areaCode("台灣", "+886");
        areaCode("香港", "+852");
        areaCode("澳門", "+853");
        areaCode("中國", "+86");
    }

    public static GameServerStandIn start() throws IOException {
        GameServerStandIn standIn = new GameServerStandIn();
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * The setting: a client for OkHttpUtils.initClient that sends every request to this server,
     * keeping its path and query. The SDK's URLs stay as they are.
     */
    public OkHttpClient client() {
        final int port = port();
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }).build();
    }

    // ---------------------------------------------------------------- what a test may give or read

    public synchronized void clearPayChannels() {
        payChannels.clear();
    }

    /** type "google" pays through Google Play; "web" answers a form page. */
    public synchronized void addPayChannel(String key, String name, String type) {
        Map<String, String> channel = new LinkedHashMap<>();
        channel.put("pay_key", key);
        channel.put("pay_name", name);
        channel.put("pay_img", "");
        channel.put("pay_type", type);
        payChannels.add(channel);
    }

    public synchronized void addNotice(String imgUrl, String linkUrl) {
        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("img_url", imgUrl);
        notice.put("link_url", linkUrl);
        notices.add(notice);
    }

    /** Posts a news item now; cms/msgs counts those newer than the time the SDK last read them. */
    public synchronized void addNews() {
        news.add(System.currentTimeMillis() / 1000);
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The last request received on a path such as "user/fast_reg", or null. */
    public synchronized Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) return received.get(i);
        }
        return null;
    }

    /** The last verification code sent to a telephone, as the phone would receive it. */
    public synchronized String phoneCode(String telephone) {
        return phoneInbox.get(telephone);
    }

    /** The last mail sent to an address; a check mail holds the link that checks the address. */
    public synchronized String mail(String email) {
        return mailbox.get(email);
    }

    /** The user_state of an account the server made, or null when it made none with this uid. */
    public synchronized Integer userState(String uid) {
        Account account = accounts.get(uid);
        return account == null ? null : account.state();
    }

    public synchronized Map<String, String> order(String orderId) {
        Map<String, String> order = orders.get(orderId);
        return order == null ? null : new LinkedHashMap<>(order);
    }

    // ---------------------------------------------------------------- the exchange

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        Received r = new Received(exchange.getRequestMethod(), path, params, headers);
        received.add(r);

        if (path.equals("pay/form")) {
            payForm(exchange, r);
            return;
        }
        if (path.equals("user/email_check")) {
            Account account = accounts.get(mailTokens.remove(params.get("token")));
            if (account != null) account.emailChecked = true;
            send(exchange, r, 200, "text/html", account != null ? "<p>信箱已驗證</p>" : "<p>連結已失效</p>");
            return;
        }
        Map<String, Object> answer = answer(path, params, user(headers.get("session")), headers.get("session"));
        if (answer == null) {
            send(exchange, r, 404, "application/json", gson.toJson(fail(404, "no such path")));
            return;
        }
        send(exchange, r, 200, "application/json", gson.toJson(answer));
    }

    private Map<String, Object> answer(String path, Map<String, String> p, Account user, String session) {
        switch (path) {
            // ------------------------------------------------ accounts
            case "user/fast_reg": {
                String uuid = p.get("uuid");
                if (empty(uuid)) return fail(42, "缺少裝置識別碼");
                Account account = accounts.get(guests.get(uuid));
                if (account == null) {
                    account = newAccount(null, null, 99, false);
                    account.username = "guest" + account.uid;
                    guests.put(uuid, account.uid);
                }
                return login(account, "登入成功");
            }
            case "user/login": {
                Account account = byName(p.get("username"));
                if (account == null) return fail(12, "用戶不存在");
                if (account.password == null || !account.password.equals(p.get("password"))) return fail(11, "密碼錯誤");
                return login(account, "登入成功");
            }
            case "user/register": {
                if (empty(p.get("username")) || empty(p.get("password"))) return fail(42, "參數錯誤");
                if (byName(p.get("username")) != null) return fail(13, "用戶已存在");
                Account account = newAccount(p.get("username"), p.get("password"), 1, true);
                account.email = account.username;
                return login(account, "註冊成功");
            }
            case "user/third_login": {
                String type = p.get("type");
                int regType = "facebook".equals(type) ? 2 : "google".equals(type) ? 22 : 0;
                if (regType == 0) return fail(15, "不支援的登入方式");
                // without a token the player has to sign in with the provider again
                if (empty(p.get("token")) || "null".equals(p.get("token"))) return fail(102, "請重新授權登入");
                String who = empty(p.get("email")) ? p.get("name") : p.get("email");
                Account account = accounts.get(thirdParty.get(type + ":" + who));
                if (account == null) {
                    account = newAccount(who, null, regType, true);
                    account.email = p.get("email");
                    thirdParty.put(type + ":" + who, account.uid);
                }
                return login(account, "登入成功");
            }
            case "user/state":
                if (user == null) return notLoggedIn();
                return ok("成功", userData(user, session));
            case "user/bind": {
                if (user == null) return notLoggedIn();
                if (user.bound) return fail(42, "帳號已綁定");
                if (empty(p.get("username")) || empty(p.get("password"))) return fail(42, "參數錯誤");
                if (byName(p.get("username")) != null) return fail(13, "用戶已存在");
                user.username = p.get("username");
                user.email = user.username;
                user.password = p.get("password");
                user.bound = true;
                return ok("綁定成功", userData(user, session));
            }
            case "user/change_pwd":
                if (user == null) return notLoggedIn();
                if (user.password == null || !user.password.equals(p.get("password"))) return fail(11, "密碼錯誤");
                user.password = p.get("passwordnew");
                return ok("密碼修改成功", null);
            case "user/getpwd_email": {
                Account account = null;
                for (Account a : accounts.values()) {
                    if (p.get("email") != null && p.get("email").equals(a.email)) account = a;
                }
                if (account == null) return fail(12, "用戶不存在");
                mailbox.put(account.email, "您的帳號 " + account.username + " 申請了重設密碼。");
                return ok("重設密碼信件已寄出", new ArrayList<>());
            }
            case "user/bind_email": {
                if (user == null) return notLoggedIn();
                if (empty(p.get("email"))) return fail(42, "參數錯誤");
                String token = UUID.randomUUID().toString().replace("-", "");
                mailTokens.put(token, user.uid);
                user.email = p.get("email");
                user.emailChecked = false;
                mailbox.put(user.email, "請點擊連結驗證信箱: " + url() + "/user/email_check?token=" + token);
                return ok("驗證信已寄出", null);
            }
            case "user/phone_ver_bind":
                if (user == null) return notLoggedIn();
                return sendCode(p.get("telephone"));
            case "user/phone_bind":
                if (user == null) return notLoggedIn();
                if (!codeMatches(p)) return fail(42, "驗證碼錯誤");
                user.phone = p.get("telephone");
                user.phoneChecked = true;
                return ok("手機驗證成功", userData(user, session));
            case "user/phone_ver_pwd":
                if (byPhone(p.get("telephone")) == null) return fail(12, "用戶不存在");
                return sendCode(p.get("telephone"));
            case "user/chpwd_by_phone": {
                Account account = byPhone(p.get("telephone"));
                if (account == null) return fail(12, "用戶不存在");
                if (!codeMatches(p)) return fail(42, "驗證碼錯誤");
                account.password = p.get("password");
                return ok("密碼重設成功", null);
            }
            case "user/logout":
                if (user == null) return notLoggedIn();
                sessions.remove(session);
                return ok("已登出", user.uid);
            case "tools/phone_code":
                return ok("成功", areaCodes);

            // ------------------------------------------------ game
            case "game/create_role":
            case "game/game_in": {
                if (user == null) return notLoggedIn();
                if (empty(p.get("sid")) || empty(p.get("role_id"))) return fail(42, "參數錯誤");
                String key = user.uid + "/" + p.get("sid") + "/" + p.get("role_id");
                Map<String, Object> role = roles.get(key);
                if (role == null) {
                    role = new LinkedHashMap<>();
                    role.put("uid", user.uid);
                    role.put("sid", p.get("sid"));
                    role.put("role_id", p.get("role_id"));
                    roles.put(key, role);
                }
                role.put("role_name", p.get("role_name"));
                if (p.containsKey("remarks")) role.put("remarks", p.get("remarks"));
                if (path.equals("game/game_in")) {
                    role.put("role_info", p.get("role_info"));
                    role.put("in_game", true);
                }
                return ok("成功", role);
            }
            case "game/game_out":
                if (user == null) return notLoggedIn();
                if (!user.uid.equals(p.get("uid"))) return fail(42, "參數錯誤");
                for (Map<String, Object> role : roles.values()) {
                    if (user.uid.equals(role.get("uid"))) role.remove("in_game");
                }
                return ok("成功", p.get("sid"));
            case "game/customer_feedback": {
                if (user == null) return notLoggedIn();
                Map<String, Object> ticket = new LinkedHashMap<>();
                ticket.put("id", feedback.size() + 1);
                ticket.put("uid", user.uid);
                ticket.put("sid", p.get("sid"));
                ticket.put("role_id", p.get("role_id"));
                ticket.put("desc", p.get("gameextend"));
                feedback.add(ticket);
                return ok("已收到您的反饋", ticket);
            }
            case "game/game_notice":
                return ok("成功", notices);
            case "game/customer_help": {
                Map<String, Object> help = new LinkedHashMap<>();
                help.put("pay_list", payChannels);
                return ok("成功", help);
            }
            case "game/gift": {
                if (user == null) return notLoggedIn();
                boolean byEmail = "10001".equals(p.get("type"));
                if (byEmail ? !user.emailChecked : !user.phoneChecked) {
                    return fail(42, byEmail ? "請先驗證信箱" : "請先驗證手機");
                }
                String key = user.uid + ":" + p.get("type");
                if (!gifts.containsKey(key)) {
                    Map<String, String> gift = new LinkedHashMap<>();
                    gift.put("cdkey", Long.toString(Math.abs(random.nextLong()), 36).toUpperCase());
                    gift.put("gift_name", byEmail ? "信箱驗證禮包" : "手機驗證禮包");
                    gifts.put(key, gift);
                }
                return ok("成功", gifts.get(key));
            }
            case "cms/msgs": {
                long since = parseLong(p.get("timestr"));
                int unread = 0;
                for (long time : news) {
                    if (time > since) unread++;
                }
                Map<String, Object> msgs = new LinkedHashMap<>();
                msgs.put("status", unread);
                return ok("成功", msgs);
            }

            // ------------------------------------------------ pay
            case "pay/submit_order": {
                if (user == null) return notLoggedIn();
                Map<String, String> channel = null;
                for (Map<String, String> c : payChannels) {
                    if (c.get("pay_key").equals(p.get("pay_channel"))) channel = c;
                }
                if (channel == null) return fail(42, "支付方式不存在");
                if (parseLong(p.get("amount")) <= 0) return fail(42, "金額錯誤");
                Map<String, String> order = new LinkedHashMap<>(p);
                order.put("order_id", "T" + (nextId++));
                order.put("uid", user.uid);
                order.put("status", "unpaid");
                orders.put(order.get("order_id"), order);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("order", orderData(order));
                if ("web".equals(channel.get("pay_type"))) {
                    data.put("form", Map.of("url", url() + "/pay/form?order_id=" + order.get("order_id")));
                }
                return ok("訂單已建立", data);
            }
            case "pay/googleplay_ver": {
                Map<String, String> order = orders.get(p.get("order_id"));
                if (order == null) return fail(21, "訂單不存在");
                if (order.get("status").equals("paid")) return fail(22, "訂單已處理");
                // the receipt arrives url-encoded once more than the form encoding
                String original = decode(p.get("original"));
                JsonElement receipt;
                try {
                    receipt = JsonParser.parseString(original);
                } catch (RuntimeException e) {
                    return fail(42, "收據無效");
                }
                if (!receipt.isJsonObject() || !receipt.getAsJsonObject().has("productId")
                        || !receipt.getAsJsonObject().get("productId").getAsString().equals(order.get("productid"))) {
                    return fail(42, "收據與訂單不符");
                }
                order.put("original", original);
                order.put("signature", decode(p.get("sign")));
                order.put("status", "paid");
                return ok("支付成功", orderData(order));
            }
            case "pay/order": {
                Map<String, String> order = orders.get(p.get("order_id"));
                if (order == null) return fail(21, "訂單不存在");
                if (!order.get("status").equals("paid")) return fail(0, "訂單未支付");
                return ok("支付成功", orderData(order));
            }
            case "pay/customer_survey": {
                Map<String, String> order = orders.get(p.get("order_id"));
                if (order == null) return fail(21, "訂單不存在");
                order.put("survey", "asked");
                return ok("感謝您的回饋", null);
            }
            default:
                return null;
        }
    }

    /**
     * The web channel's payment page. Paying (pay=1) marks the order paid and redirects to the
     * success link; the fail link is on the page itself. Both are the links TOGameSDKWeb reads.
     */
    private void payForm(HttpExchange exchange, Received r) throws IOException {
        Map<String, String> p = r.params;
        Map<String, String> order = orders.get(p.get("order_id"));
        if (order == null) {
            send(exchange, r, 404, "text/html", "<p>訂單不存在</p>");
            return;
        }
        if ("1".equals(p.get("pay"))) {
            order.put("status", "paid");
            exchange.getResponseHeaders().set("Location", "top1game://payment/succeed?order_id=" + order.get("order_id"));
            send(exchange, r, 302, "text/html", "");
            return;
        }
        String fail = "top1game://payment/fail?message=" + URLEncoder.encode("付款未完成", StandardCharsets.UTF_8);
        send(exchange, r, 200, "text/html", "<html><body><p>訂單 " + order.get("order_id") + " 金額 " + order.get("amount")
                + "</p><a id=\"pay\" href=\"/pay/form?order_id=" + order.get("order_id") + "&pay=1\">付款</a>"
                + " <a id=\"fail\" href=\"" + fail + "\">取消</a></body></html>");
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount(String username, String password, int regType, boolean bound) {
        Account account = new Account();
        account.uid = String.valueOf(nextId++);
        account.username = username;
        account.password = password;
        account.regType = regType;
        account.bound = bound;
        accounts.put(account.uid, account);
        return account;
    }

    private Map<String, Object> login(Account account, String msg) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account.uid);
        return ok(msg, userData(account, session));
    }

    private Map<String, Object> userData(Account account, String session) {
        long time = System.currentTimeMillis() / 1000;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", account.uid);
        data.put("username", account.username);
        data.put("reg_type", account.regType);
        data.put("group_id", 0);
        data.put("session", session);
        data.put("user_state", account.state());
        data.put("time", time);
        data.put("sign", md5(account.uid + session + time));
        return data;
    }

    private Map<String, Object> orderData(Map<String, String> order) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", order.get("order_id"));
        data.put("status_msg", order.get("status").equals("paid") ? "支付成功" : "待支付");
        return data;
    }

    private Map<String, Object> sendCode(String telephone) {
        if (empty(telephone)) return fail(42, "請輸入手機號碼");
        phoneInbox.put(telephone, String.format("%06d", random.nextInt(1000000)));
        return ok("驗證碼已發送", null);
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = phoneInbox.get(p.get("telephone"));
        if (code == null || !code.equals(p.get("ver_code"))) return false;
        phoneInbox.remove(p.get("telephone"));
        return true;
    }

    private Account user(String session) {
        return session == null ? null : accounts.get(sessions.get(session));
    }

    private Account byName(String username) {
        for (Account account : accounts.values()) {
            if (username != null && username.equals(account.username)) return account;
        }
        return null;
    }

    private Account byPhone(String telephone) {
        for (Account account : accounts.values()) {
            if (telephone != null && telephone.equals(account.phone)) return account;
        }
        return null;
    }

    private void areaCode(String area, String val) {
        Map<String, String> code = new LinkedHashMap<>();
        code.put("area", area);
        code.put("val", val);
        areaCodes.add(code);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 1);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", null);
        return answer;
    }

    private static Map<String, Object> notLoggedIn() {
        return fail(100, "請先登入");
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(HttpExchange exchange, Received r, int status, String type, String body) throws IOException {
        r.answer = body;
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
