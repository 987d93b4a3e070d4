/*
 * Stand-in for the SDK's backend (the hosts in HttpConstant, which can't be had here): a small
 * working HTTP server on 127.0.0.1 only, run by the tests and the start command in the same JVM as
 * the app. It answers every path HttpConstant builds in the envelope HttpRequestCallback reads
 * ({"status":200,"message":…,"data":…}) and does the work itself: it checks HttpUtil's signs with
 * the app key it is given, keeps users, tokens and actokens, sends SMS codes through a gateway
 * stand-in (the log and lastSmsCode), decodes the encoded passwords and PAC, serves init/config
 * from its own settings, a download, the user protocol page, orders and the pay page. Beside it: a
 * payment provider stand-in (a billing service, so it answers unpaid unless a test says otherwise)
 * and WeChat's token URL for codes that issueWxCode hands out.
 *
 * Layout (P = the port): SDK host http://127.0.0.1:P/sdk/, statistics host
 * http://127.0.0.1:P/stat/ (mo.json), WeChat token URL http://127.0.0.1:P/wx/sns/oauth2/access_token,
 * provider http://127.0.0.1:P/provider/pay, download http://127.0.0.1:P/download/game.apk.
 * pointSdkHere() sets the system properties that HttpConstant and AldaNoWXCallBackActivity read.
 */
package com.aldano.stub.backend;

import com.aldano.sdk.http.HttpConstant;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every request takes one path: readParams merges the query string and any POST form body into one
 * flat map, route picks the endpoint while holding the server's lock, and handle writes the
 * resulting Reply, turning anything thrown into an HTTP 500 envelope.
 */
public class AldaNoBackendServer {

    /** System properties read where HttpConstant picks its hosts and by the WeChat token request. */
    public static final String PROP_SDK_HOST = "aldano.sdk.host";
    public static final String PROP_STAT_HOST = "aldano.stat.host";
    public static final String PROP_WX_TOKEN_URL = "aldano.wx.tokenurl";

    /**
     * The page AldaNoPayFragment's pay web view watches for (exact match) to report a payment. The
     * provider stand-in only names it, in a Refresh header and the page, once a payment is paid;
     * nothing here fetches it.
     */
    public static final String PAY_SUCCESS_URL = "https://pay.swiftpass.cn/assets/templates/pay/successpay.html";

    private static final String LOG = "[AldaNoBackend] ";
    private static final long CODE_TTL_MS = 10 * 60 * 1000L;

    private static AldaNoBackendServer shared;

    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    // settings served by init/config
    private int guestLogin;
    private int openFcm;
    private int forceFcm;
    private JsonObject update;
    private boolean downloadAvailable;
    private final byte[] apk = makeApk();

    // state
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Order> trades = new HashMap<>();
    private final List<Map<String, String>> statistics = new ArrayList<>();
    private final Map<String, WxGrant> wxCodes = new HashMap<>();
    private final Map<String, String> wxAccessTokens = new HashMap<>(); // access_token -> unionid
    private final Map<String, String> wxUsers = new HashMap<>(); // test's WeChat user -> unionid
    private boolean paid; // the provider's answer: never set true here (only a test may, by reflection)

    public AldaNoBackendServer(String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey is required");
        }
        this.appKey = appKey;
        reset();
    }

    /**
     * One server per class loader for the whole run, started on a free port with the SDK pointed
     * at it; HttpConstant computes its hosts once, so later tests keep using this one (reset()
     * clears it between tests if wanted).
     */
    public static synchronized AldaNoBackendServer shared(String appKey) {
        if (shared == null) {
            AldaNoBackendServer s = new AldaNoBackendServer(appKey);
            s.start(0);
            s.pointSdkHere();
            shared = s;
        } else if (!shared.appKey.equals(appKey)) {
            throw new IllegalStateException("the shared backend runs with another app key");
        }
        return shared;
    }

    /** Starts on 127.0.0.1 at port (0 = any free port) and returns the port. */
    public synchronized int start(int port) {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "aldano-backend");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> handle(exchange));
        // The dispatcher thread takes the daemon flag of the thread that starts it, so a server
        // nobody stops (shared()) does not keep the JVM alive.
        Thread starter = new Thread(() -> server.start(), "aldano-backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        this.port = server.getAddress().getPort();
        log("listening on " + base());
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            log("stopped");
        }
    }

    public int port() {
        return port;
    }

    public String sdkHost() {
        return base() + "sdk/";
    }

    public String statHost() {
        return base() + "stat/";
    }

    public String wxTokenUrl() {
        return base() + "wx/sns/oauth2/access_token";
    }

    public String downloadUrl() {
        return base() + "download/game.apk";
    }

    /**
     * Sets the three system properties to this server. HttpConstant reads them once, when the class
     * initializes, so this must run before it first loads; it loads it right away and fails if its
     * hosts are already another server's.
     */
    public void pointSdkHere() {
        System.setProperty(PROP_SDK_HOST, sdkHost());
        System.setProperty(PROP_STAT_HOST, statHost());
        System.setProperty(PROP_WX_TOKEN_URL, wxTokenUrl());
        if (!sdkHost().equals(HttpConstant.sdkHttpHost) || !statHost().equals(HttpConstant.statHttpHost)) {
            throw new IllegalStateException("HttpConstant was initialized before pointSdkHere() and uses "
                    + HttpConstant.sdkHttpHost + "; start the backend before the SDK's HTTP layer loads");
        }
    }

    // ---- calls for tests ----

    /** Back to an empty store and the default settings (guest login on, no anti-addiction, no update, unpaid). */
    public synchronized void reset() {
        guestLogin = 1;
        openFcm = 0;
        forceFcm = 0;
        update = null;
        downloadAvailable = true;
        paid = false;
        users.clear();
        byToken.clear();
        smsCodes.clear();
        tickets.clear();
        orders.clear();
        trades.clear();
        statistics.clear();
        wxCodes.clear();
        wxAccessTokens.clear();
        wxUsers.clear();
    }

    public synchronized void setGuestLogin(int guestLogin) {
        this.guestLogin = guestLogin;
    }

    public synchronized void setOpenFcm(int openFcm) {
        this.openFcm = openFcm;
    }

    public synchronized void setForceFcm(int forceFcm) {
        this.forceFcm = forceFcm;
    }

    /** Offers an update in init/config; its download_url is downloadUrl(). */
    public synchronized void setUpdate(int versionCode, String versionName, String desc, int forceUpdate) {
        update = new JsonObject();
        update.addProperty("download_url", downloadUrl());
        update.addProperty("version_name", versionName);
        update.addProperty("update_desc", desc);
        update.addProperty("force_update", forceUpdate);
        update.addProperty("version_code", versionCode);
    }

    /** false makes the download answer 404, for the failed-download path. */
    public synchronized void setDownloadAvailable(boolean available) {
        downloadAvailable = available;
    }

    /** The bytes the download serves (a small zip named game.apk). */
    public byte[] downloadBytes() {
        return apk.clone();
    }

    /** The latest SMS code sent to phone and not yet used, or null. */
    public synchronized String lastSmsCode(String phone) {
        SmsCode c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    /** Every statistic posted to mo.json with a good sign, oldest first. */
    public synchronized List<Map<String, String>> statistics() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> s : statistics) {
            copy.add(new LinkedHashMap<>(s));
        }
        return copy;
    }

    /** A WeChat authorization code for a new WeChat user, as WeChat gives the app after consent. */
    public String issueWxCode() {
        return issueWxCode("wx-user-" + hex(6));
    }

    /** A WeChat authorization code for the named WeChat user (same name, same unionid). */
    public synchronized String issueWxCode(String wxUser) {
        String unionid = wxUsers.get(wxUser);
        if (unionid == null) {
            unionid = "ou" + hex(14);
            wxUsers.put(wxUser, unionid);
        }
        String code = hex(16);
        wxCodes.put(code, new WxGrant(unionid, System.currentTimeMillis()));
        log("WeChat code " + code + " issued for " + wxUser);
        return code;
    }

    public synchronized boolean isOrderPaid(String orderNo) {
        Order o = orders.get(orderNo);
        return o != null && o.paid;
    }

    /** Adds an account with a password (and a bound phone, or null), as if registered earlier. */
    public synchronized void addAccount(String account, String password, String phone) {
        if (findByAccount(account) != null || (phone != null && findByPhone(phone) != null)) {
            throw new IllegalArgumentException("account or phone already taken");
        }
        User u = newUser(phone == null ? 2 : 3, account);
        u.password = password;
        u.phone = phone;
    }

    /** A well-formed 18-digit ID number for a birth date yyyyMMdd. */
    public static String idNumber(String birthYyyyMMdd) {
        return AldaNoBackendCodec.idNumber(birthYyyyMMdd);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> params = readParams(ex);
            synchronized (this) {
                reply = route(path, params, ex.getRequestHeaders().getFirst("Range"));
            }
        } catch (Throwable t) {
            log("error on " + path + ": " + t);
            reply = envelope(500, "服务器异常", null);
            reply.http = 500;
        }
        log(ex.getRequestMethod() + " " + path + " -> " + reply.summary);
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.http, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply.body);
            os.close();
        } catch (IOException e) {
            log("write failed on " + path + ": " + e);
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, Map<String, String> p, String range) {
        if (path.startsWith("/sdk/")) {
            String api = path.substring("/sdk/".length());
            if ("userprotocol".equals(api)) {
                return html(200, protocolPage());
            }
            if ("pay/page".equals(api)) {
                return payPage(p);
            }
            if (!AldaNoBackendCodec.sdkSign(p, appKey).equals(p.get("sign"))) {
                return envelope(10001, "签名错误", null);
            }
            try {
                return envelope(200, "success", api(api, p));
            } catch (ApiError e) {
                return envelope(e.status, e.getMessage(), e.data);
            }
        }
        if ("/stat/mo.json".equals(path)) {
            if (!AldaNoBackendCodec.statisticsSign(p, appKey).equals(p.get("sign"))) {
                return envelope(10001, "签名错误", null);
            }
            statistics.add(new LinkedHashMap<>(p));
            log("statistic recorded: ic=" + p.get("ic") + " cat=" + p.get("cat"));
            return envelope(200, "success", new JsonObject());
        }
        if ("/wx/sns/oauth2/access_token".equals(path)) {
            return wxToken(p);
        }
        if ("/provider/pay".equals(path)) {
            return providerPage(p);
        }
        if ("/download/game.apk".equals(path)) {
            return download(range);
        }
        Reply r = envelope(404, "not found", null);
        r.http = 404;
        return r;
    }

    private JsonObject api(String api, Map<String, String> p) {
        switch (api) {
            case "init/config":
                return initConfig();
            case "login/guest":
                return guestLogin(p);
            case "login/account":
                return accountLogin(p);
            case "login/phone":
                return phoneLogin(p);
            case "login/other":
                return thirdLogin(p);
            case "login/token":
                return checkToken(p);
            case "user/login_info":
                return loginInfo(user(p));
            case "register/account":
                return registerAccount(p);
            case "register/phone":
                return registerPhone(p);
            case "sms/send_code":
                return sendCode(p);
            case "account/confirm_phone":
                return confirmPhone(p);
            case "account/reset_password":
                return resetPassword(p);
            case "account/modify_password":
                return modifyPassword(p);
            case "account/bind_phone":
                return bindPhone(p);
            case "account/replace_phone":
                return replacePhone(p);
            case "addiction/add":
                return addictionAdd(p);
            case "addiction/check":
                return fcmOf(user(p));
            case "cp_pay/create_order":
                return createOrder(p);
            case "pay_order/pay":
                return payOrder(p);
            default:
                throw new ApiError(404, "接口不存在");
        }
    }

    // ---- endpoints ----

    private JsonObject initConfig() {
        JsonObject d = new JsonObject();
        d.addProperty("guest_login", guestLogin);
        d.addProperty("open_fcm", openFcm);
        d.addProperty("force_fcm", forceFcm);
        if (update != null) {
            d.add("update_info", update.deepCopy());
        }
        return d;
    }

    private JsonObject guestLogin(Map<String, String> p) {
        if (guestLogin != 1) {
            throw new ApiError(11001, "游客登录已关闭");
        }
        String device = p.get("imei");
        User u = null;
        if (!isEmpty(device)) {
            for (User x : users) {
                if (x.type == 1 && device.equals(x.device)) {
                    u = x;
                }
            }
        }
        if (u == null) {
            u = newUser(1, "yk" + digits(8));
            u.device = device;
        }
        return login(u);
    }

    private JsonObject accountLogin(Map<String, String> p) {
        String account = required(p, "account", "请输入账号");
        String password = password(p, "password");
        User u = isPhone(account) ? findByPhone(account) : findByAccount(account);
        if (u == null) {
            throw new ApiError(12003, "账号不存在");
        }
        if (u.password == null || !u.password.equals(password)) {
            throw new ApiError(12002, "密码错误");
        }
        return login(u);
    }

    private JsonObject phoneLogin(Map<String, String> p) {
        String phone = phone(p.get("phone"));
        User u = findByPhone(phone);
        if (u == null) {
            throw new ApiError(13004, "该手机号未注册");
        }
        useCode(phone, p.get("code"));
        return login(u);
    }

    private JsonObject thirdLogin(Map<String, String> p) {
        String unionid = required(p, "unionid", "授权信息缺失");
        String accessToken = required(p, "accesstoken", "授权信息缺失");
        String source = p.get("source");
        int type;
        if ("weixin".equals(source)) {
            if (!unionid.equals(wxAccessTokens.get(accessToken))) {
                throw new ApiError(15001, "微信授权无效");
            }
            type = 4;
        } else if ("qq".equals(source)) {
            type = 5;
        } else {
            throw new ApiError(15002, "不支持的登录方式");
        }
        User u = null;
        for (User x : users) {
            if (source.equals(x.thirdSource) && unionid.equals(x.thirdId)) {
                u = x;
            }
        }
        if (u == null) {
            u = newUser(type, (type == 4 ? "wx" : "qq") + digits(8));
            u.thirdSource = source;
            u.thirdId = unionid;
        }
        return login(u);
    }

    private JsonObject checkToken(Map<String, String> p) {
        User u = byToken.get(p.get("token"));
        String account = p.get("account");
        if (u == null || (!isEmpty(account) && !account.equals(u.account) && !account.equals(u.phone))) {
            throw new ApiError(11000, "登录已失效，请重新登录");
        }
        return tokens(u);
    }

    private JsonObject registerAccount(Map<String, String> p) {
        String account = required(p, "account", "请输入账号");
        if (!account.matches("[A-Za-z0-9_]{4,20}") || isPhone(account)) {
            throw new ApiError(12007, "账号需为4到20位字母、数字或下划线");
        }
        if (findByAccount(account) != null) {
            throw new ApiError(12001, "账号已存在");
        }
        String password = newPassword(password(p, "password"));
        User u = newUser(2, account);
        u.password = password;
        return login(u);
    }

    private JsonObject registerPhone(Map<String, String> p) {
        String phone = phone(p.get("phone"));
        if (findByPhone(phone) != null) {
            throw new ApiError(13003, "该手机号已注册");
        }
        String password = newPassword(password(p, "password"));
        useCode(phone, p.get("code"));
        User u = newUser(3, "sj" + digits(8));
        u.phone = phone;
        u.password = password;
        return login(u);
    }

    /**
     * Types as the screens send them: 1 register, 3/4/5 bind or new phone (must be free), 6/8
     * change phone or password (must be the logged-in user's phone), 7 forgotten password (must be
     * registered); other types are not checked.
     */
    private JsonObject sendCode(Map<String, String> p) {
        String phone = phone(p.get("phone"));
        int type = toInt(p.get("type"));
        User owner = findByPhone(phone);
        if (type == 1 && owner != null) {
            throw new ApiError(13003, "该手机号已注册");
        }
        if ((type == 3 || type == 4 || type == 5) && owner != null) {
            throw new ApiError(13003, "该手机号已被绑定");
        }
        if (type == 6 || type == 8) {
            User u = user(p);
            if (!phone.equals(u.phone)) {
                throw new ApiError(13006, "手机号与账号绑定的手机号不一致");
            }
        }
        if (type == 7 && owner == null) {
            throw new ApiError(13004, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new SmsCode(code, System.currentTimeMillis()));
        log("SMS to " + phone + " (type " + type + "): code " + code);
        JsonObject d = new JsonObject();
        d.addProperty("phone", phone);
        d.addProperty("expires_in", CODE_TTL_MS / 1000);
        return d;
    }

    /** type is the screen's confirmType: 1 change phone, 2 change password, 3 forgotten password. */
    private JsonObject confirmPhone(Map<String, String> p) {
        String phone = phone(p.get("phone"));
        int purpose = toInt(p.get("type"));
        User u;
        if (purpose == 1 || purpose == 2) {
            u = user(p);
            if (!phone.equals(u.phone)) {
                throw new ApiError(13006, "手机号与账号绑定的手机号不一致");
            }
        } else {
            u = findByPhone(phone);
            if (u == null) {
                throw new ApiError(13004, "该手机号未注册");
            }
        }
        useCode(phone, p.get("code"));
        String valid = hex(16);
        tickets.put(valid, new Ticket(u, purpose, System.currentTimeMillis()));
        JsonObject d = new JsonObject();
        d.addProperty("valid", valid);
        d.addProperty("phone", phone);
        return d;
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String password = newPasswordPair(p);
        User u = useTicket(p.get("valid"), 3, null);
        u.password = password;
        log("password reset for " + u.account);
        return new JsonObject();
    }

    private JsonObject modifyPassword(Map<String, String> p) {
        User u = user(p);
        String password = newPasswordPair(p);
        useTicket(p.get("valid"), 2, u);
        u.password = password;
        log("password changed for " + u.account);
        return new JsonObject();
    }

    private JsonObject bindPhone(Map<String, String> p) {
        User u = user(p);
        if (!isEmpty(u.phone)) {
            throw new ApiError(13007, "账号已绑定手机号");
        }
        String phone = phone(p.get("phone"));
        if (findByPhone(phone) != null) {
            throw new ApiError(13003, "该手机号已被绑定");
        }
        String password = password(p, "password");
        if (u.type == 1 || !password.isEmpty()) {
            newPassword(password);
        }
        useCode(phone, p.get("code"));
        u.phone = phone;
        if (!password.isEmpty()) {
            u.password = password;
        }
        if (u.type == 1) {
            u.type = 3;
        }
        return tokens(u);
    }

    private JsonObject replacePhone(Map<String, String> p) {
        User u = user(p);
        String phone = phone(p.get("phone"));
        if (findByPhone(phone) != null) {
            throw new ApiError(13003, "该手机号已被绑定");
        }
        Ticket t = tickets.get(p.get("valid"));
        if (t == null || t.purpose != 1 || t.user != u || expired(t.time)) {
            throw new ApiError(13005, "验证已失效，请重新验证手机号");
        }
        useCode(phone, p.get("code"));
        tickets.remove(p.get("valid"));
        u.phone = phone;
        JsonObject d = new JsonObject();
        d.addProperty("phone", phone);
        d.addProperty("safe_level", u.safeLevel());
        return d;
    }

    private JsonObject addictionAdd(Map<String, String> p) {
        User u = user(p);
        String pac = p.get("PAC");
        String appid = value(p, "appid");
        String device = value(p, "imei");
        String json = AldaNoBackendCodec.decodePac(pac, appid, device);
        if (json == null && device.isEmpty()) {
            // a null device id is "null" in the app's own string concatenation
            json = AldaNoBackendCodec.decodePac(pac, appid, "null");
        }
        if (json == null) {
            throw new ApiError(14003, "认证信息解析失败");
        }
        String name;
        String idCard;
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            name = o.get("name").getAsString().trim();
            idCard = o.get("id_card").getAsString().trim().toUpperCase();
        } catch (RuntimeException e) {
            throw new ApiError(14003, "认证信息解析失败");
        }
        if (u.fcm != -1) {
            throw new ApiError(14002, "已完成实名认证");
        }
        if (name.length() < 2 || name.length() > 20) {
            throw new ApiError(14004, "请输入正确的姓名");
        }
        int[] birth = AldaNoBackendCodec.idBirthDate(idCard);
        if (birth == null) {
            throw new ApiError(14001, "身份证号码错误");
        }
        u.realName = name;
        u.idCard = idCard;
        u.fcm = AldaNoBackendCodec.isAdult(birth) ? 1 : 0;
        log("real name recorded for " + u.account + ": fcm " + u.fcm);
        JsonObject d = fcmOf(u);
        d.addProperty("safe_level", u.safeLevel());
        return d;
    }

    private JsonObject createOrder(Map<String, String> p) {
        User u = user(p);
        String amount = value(p, "amount");
        if (!amount.matches("\\d{1,7}(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            throw new ApiError(17002, "订单金额错误");
        }
        JsonObject d = new JsonObject();
        d.addProperty("amount", amount);
        if (u.type == 1) {
            d.addProperty("status", 17010);
            throw new ApiError(17010, "游客账号请先绑定手机号后再充值", d);
        }
        Order o = new Order();
        o.orderNo = "NJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + digits(4);
        o.user = u;
        o.amount = amount;
        orders.put(o.orderNo, o);
        log("order " + o.orderNo + " created for " + u.account + ": " + amount);
        d.addProperty("status", 200);
        d.addProperty("order_no", o.orderNo);
        d.addProperty("pay_url", sdkHost() + "pay/page");
        return d;
    }

    /** payment_type 1 WeChat, 2 Alipay, 3 bank card; each opens the provider's web page (type 1). */
    private JsonObject payOrder(Map<String, String> p) {
        User u = user(p);
        Order o = orders.get(p.get("order_no"));
        if (o == null || o.user != u) {
            throw new ApiError(17001, "订单不存在");
        }
        if (o.paid) {
            throw new ApiError(17003, "订单已支付");
        }
        String icon;
        switch (value(p, "payment_type")) {
            case "1":
                icon = "wx";
                break;
            case "2":
                icon = "alipay";
                break;
            case "3":
                icon = "card";
                break;
            default:
                throw new ApiError(17004, "不支持的支付方式");
        }
        String tradeNo = "T" + hex(12);
        trades.put(tradeNo, o);
        JsonObject d = new JsonObject();
        d.addProperty("pay_url", base() + "provider/pay?trade_no=" + tradeNo);
        d.addProperty("type", 1);
        d.addProperty("icon", icon);
        return d;
    }

    // ---- pages ----

    private Reply payPage(Map<String, String> p) {
        if (!AldaNoBackendCodec.sdkSign(p, appKey).equals(p.get("sign"))) {
            return html(403, page("支付", "<p id=\"error\">签名错误</p>"));
        }
        User u = byToken.get(p.get("token"));
        Order o = orders.get(p.get("order_no"));
        if (u == null || o == null || o.user != u) {
            return html(404, page("支付", "<p id=\"error\">订单不存在</p>"));
        }
        if (o.paid) {
            return html(200, page("支付", "<p id=\"status\">订单已支付</p>"));
        }
        String js = "myFun.gotoPay('" + o.orderNo + "','%s')";
        String body = "<p>订单号：<span id=\"order_no\">" + o.orderNo + "</span></p>"
                + "<p>金额：<span id=\"amount\">" + o.amount + "</span> 元</p>"
                + "<button id=\"pay_1\" onclick=\"" + String.format(js, "1") + "\">微信支付</button>"
                + "<button id=\"pay_2\" onclick=\"" + String.format(js, "2") + "\">支付宝</button>"
                + "<button id=\"pay_3\" onclick=\"" + String.format(js, "3") + "\">银行卡</button>";
        return html(200, page("选择支付方式", body));
    }

    /** The payment provider (a billing service): unpaid; nothing here sets paid, which only reset() clears. */
    private Reply providerPage(Map<String, String> p) {
        Order o = trades.get(p.get("trade_no"));
        if (o == null) {
            return html(404, page("支付", "<p id=\"error\">交易不存在</p>"));
        }
        if (!paid) {
            return html(200, page("支付", "<p id=\"status\">unpaid</p><p>待支付：" + o.amount + " 元</p>"));
        }
        o.paid = true;
        log("order " + o.orderNo + " paid");
        Reply r = html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta http-equiv=\"refresh\" content=\"0;url=" + PAY_SUCCESS_URL + "\"><title>支付成功</title></head>"
                + "<body><p id=\"status\">paid</p><script>location.replace('" + PAY_SUCCESS_URL + "');</script></body></html>");
        r.headers.put("Refresh", "0;url=" + PAY_SUCCESS_URL);
        return r;
    }

    private String protocolPage() {
        return page("用户协议", "<h3>用户协议与隐私政策</h3>"
                + "<p>欢迎使用本游戏服务。注册或登录即表示您同意本协议。</p>"
                + "<p>我们仅为提供账号、实名认证与支付服务收集必要的信息（账号、手机号、设备标识、实名信息），"
                + "不会向第三方出售您的个人信息。</p>"
                + "<p>未成年人应在监护人同意下使用本服务，并遵守防沉迷规定。</p>");
    }

    private Reply wxToken(Map<String, String> p) {
        JsonObject o = new JsonObject();
        WxGrant g = wxCodes.remove(value(p, "code"));
        if (!"authorization_code".equals(p.get("grant_type"))) {
            o.addProperty("errcode", 40002);
            o.addProperty("errmsg", "invalid grant_type");
        } else if (isEmpty(p.get("appid"))) {
            o.addProperty("errcode", 40013);
            o.addProperty("errmsg", "invalid appid");
        } else if (isEmpty(p.get("secret"))) {
            o.addProperty("errcode", 40125);
            o.addProperty("errmsg", "invalid appsecret");
        } else if (g == null || expired(g.time)) {
            o.addProperty("errcode", 40029);
            o.addProperty("errmsg", "invalid code");
        } else {
            String accessToken = hex(24);
            wxAccessTokens.put(accessToken, g.unionid);
            o.addProperty("access_token", accessToken);
            o.addProperty("expires_in", 7200);
            o.addProperty("refresh_token", hex(24));
            o.addProperty("openid", "o" + md5Part(g.unionid + p.get("appid")));
            o.addProperty("scope", "snsapi_userinfo");
            o.addProperty("unionid", g.unionid);
        }
        Reply r = new Reply(200, "application/json; charset=utf-8", o.toString());
        r.summary = o.has("errcode") ? "errcode " + o.get("errcode") : "access_token";
        return r;
    }

    /** Serves the file whole, or from byte N on for a "Range: bytes=N-" request (206). */
    private Reply download(String range) {
        if (!downloadAvailable) {
            Reply r = new Reply(404, "text/plain; charset=utf-8", "not found");
            r.summary = "404";
            return r;
        }
        int from = 0;
        boolean partial = range != null && range.matches("bytes=\\d+-");
        if (partial) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= apk.length) {
                Reply r = new Reply(416, "text/plain; charset=utf-8", "");
                r.headers.put("Content-Range", "bytes */" + apk.length);
                r.summary = "416";
                return r;
            }
        }
        Reply r = new Reply(partial ? 206 : 200, "application/vnd.android.package-archive", "");
        r.body = java.util.Arrays.copyOfRange(apk, from, apk.length);
        if (partial) {
            r.headers.put("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        r.headers.put("Accept-Ranges", "bytes");
        r.headers.put("Content-Disposition", "attachment; filename=\"game.apk\"");
        r.summary = r.body.length + " bytes from " + from;
        return r;
    }

    // ---- users and checks ----

    private User newUser(int type, String account) {
        User u = new User();
        u.type = type;
        u.account = account;
        users.add(u);
        return u;
    }

    /** A new token and actoken for each login; the user's earlier token stops working. */
    private JsonObject login(User u) {
        if (u.token != null) {
            byToken.remove(u.token);
        }
        u.token = hex(16);
        u.actoken = hex(16);
        byToken.put(u.token, u);
        log("login " + u.account + " (type " + u.type + ")");
        return tokens(u);
    }

    private JsonObject tokens(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("token", u.token);
        d.addProperty("actoken", u.actoken);
        return d;
    }

    private JsonObject loginInfo(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("account", u.account);
        d.addProperty("phone", u.phone == null ? "" : u.phone);
        d.addProperty("user_type", u.type);
        d.addProperty("token", u.token);
        d.addProperty("actoken", u.actoken);
        d.addProperty("safe_level", u.safeLevel());
        d.addProperty("fcm", u.fcm);
        return d;
    }

    private JsonObject fcmOf(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("fcm", u.fcm);
        return d;
    }

    private User user(Map<String, String> p) {
        User u = byToken.get(p.get("token"));
        if (u == null) {
            throw new ApiError(11000, "登录已失效，请重新登录");
        }
        return u;
    }

    private User findByAccount(String account) {
        for (User u : users) {
            if (account.equals(u.account)) {
                return u;
            }
        }
        return null;
    }

    private User findByPhone(String phone) {
        for (User u : users) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private void useCode(String phone, String code) {
        SmsCode c = smsCodes.get(phone);
        if (isEmpty(code) || c == null || expired(c.time) || !c.code.equals(code)) {
            throw new ApiError(13001, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    private User useTicket(String valid, int purpose, User expected) {
        Ticket t = tickets.get(valid);
        if (t == null || t.purpose != purpose || (expected != null && t.user != expected) || expired(t.time)) {
            throw new ApiError(13005, "验证已失效，请重新验证手机号");
        }
        tickets.remove(valid);
        return t.user;
    }

    /** The decoded password field (empty when the field is absent). */
    private String password(Map<String, String> p, String key) {
        String encoded = p.get(key);
        if (isEmpty(encoded)) {
            return "";
        }
        String pwd = AldaNoBackendCodec.decodePassword(encoded, value(p, "appid"), value(p, "child_id"));
        if (pwd == null) {
            throw new ApiError(12006, "密码解析失败");
        }
        return pwd;
    }

    private String newPassword(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 16) {
            throw new ApiError(12004, "密码长度6到16位");
        }
        return pwd;
    }

    private String newPasswordPair(Map<String, String> p) {
        String pwd = newPassword(password(p, "password"));
        if (!pwd.equals(password(p, "confirm_password"))) {
            throw new ApiError(12005, "两次输入密码不一致");
        }
        return pwd;
    }

    private String phone(String phone) {
        if (phone == null || !isPhone(phone)) {
            throw new ApiError(13002, "手机号格式错误");
        }
        return phone;
    }

    private static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    private static String required(Map<String, String> p, String key, String message) {
        String v = p.get(key);
        if (isEmpty(v) || v.trim().isEmpty()) {
            throw new ApiError(10002, message);
        }
        return v.trim();
    }

    private static boolean expired(long time) {
        return System.currentTimeMillis() - time > CODE_TTL_MS;
    }

    // ---- plumbing ----

    private Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            parseForm(new String(bytes.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private Reply envelope(int status, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        } else {
            o.addProperty("data", "");
        }
        Reply r = new Reply(200, "application/json; charset=utf-8", o.toString());
        r.summary = "status " + status + (status == 200 ? "" : " " + message);
        return r;
    }

    private static Reply html(int http, String page) {
        Reply r = new Reply(http, "text/html; charset=utf-8", page);
        r.summary = "page " + http;
        return r;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String md5Part(String s) {
        return AldaNoBackendCodec.md5(s).substring(0, 27);
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void log(String msg) {
        System.out.println(LOG + msg);
    }

    /** A small real zip (what an APK is) of about 256 KB, the same bytes every run. */
    private static byte[] makeApk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\r\nCreated-By: AldaNo backend stand-in\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("assets/update.bin"));
            byte[] filler = new byte[256 * 1024];
            new Random(20240101L).nextBytes(filler);
            zip.write(filler);
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- records ----

    private static final class User {
        int type; // 1 guest, 2 account, 3 phone, 4 weixin, 5 qq
        String account;
        String password;
        String phone;
        String device;
        String thirdSource;
        String thirdId;
        String realName;
        String idCard;
        int fcm = -1; // -1 not verified, 0 minor, 1 adult
        String token;
        String actoken;

        /** 1, plus one for a bound phone, plus one for a real-name record. */
        int safeLevel() {
            return 1 + (phone == null || phone.isEmpty() ? 0 : 1) + (idCard == null ? 0 : 1);
        }
    }

    private static final class SmsCode {
        final String code;
        final long time;

        SmsCode(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    private static final class Ticket {
        final User user;
        final int purpose;
        final long time;

        Ticket(User user, int purpose, long time) {
            this.user = user;
            this.purpose = purpose;
            this.time = time;
        }
    }

    private static final class Order {
        String orderNo;
        User user;
        String amount;
        boolean paid;
    }

    private static final class WxGrant {
        final String unionid;
        final long time;

        WxGrant(String unionid, long time) {
            this.unionid = unionid;
            this.time = time;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject data;

        ApiError(int status, String message) {
            this(status, message, null);
        }

        ApiError(int status, String message, JsonObject data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    private static final class Reply {
        int http;
        final String contentType;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        String summary = "";

        Reply(int http, String contentType, String body) {
            this.http = http;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }
}
