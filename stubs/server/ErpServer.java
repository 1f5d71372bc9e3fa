/*
 * Stand-in for the ERP web API that the app talks to (MapiConfig.URL_ROOT + path). It is not the real
 * server: a plain in-memory HTTP server on the JDK's com.sun.net.httpserver, for runs and tests on a
 * loopback port. It answers in the shapes the app parses:
 *  - form posts (__CALLBACKPARAM {"Method","Args"}, or a "method" query field when Method is empty) in
 *    {IsSuccess, ReturnValue, Message, ExceptionMessage, GotoLogin}, ReturnValue being a string; under
 *    /jht/api/ (the app's "#isNewApi=true" urls) ReturnValue holds {code, msg, data}. WMSHttpUtil and
 *    VolleyUtil read this same envelope;
 *  - /mobile/api.aspx?method=… in {err_code, err_message, succeed, data};
 *  - JSON bodies (postJson) in {code, success, data, msg}, the method being the last path segment;
 *  - /sdrms/… (the app-update check, form fields) in {resultObj, resultMsg}, the method being the last
 *    path segment.
 * It keeps in memory what the app saves and hands it back: accounts (registered here or given in the
 * data file), sessions (cookie u_sso_token), each company's config and tables. It reports no paid
 * subscription (config jht_v = 基础版). A method it does not know answers a failure naming it.
 * Methods are added in a table: on(name, handler), or save/load/list/remove over a company table.
 * A file PUT to /upload/… is kept and served back on a GET of its path.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ErpServer {

    /** One method of the API: returns the answer's data (null for none), or throws Fail. */
    public interface Method {
        Object call(Call c) throws Exception;
    }

    /** A refused call; its message goes back to the app. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    private static class GotoLogin extends RuntimeException {
    }

    private static class Company {
        final JSONObject config = new JSONObject(true);
        final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    }

    private final Map<String, Method> methods = new HashMap<>();
    private final List<JSONObject> accounts = new ArrayList<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, Company> companies = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final JSONObject defaultConfig = new JSONObject(true);
    private final Random random = new Random();
    private JSONArray menus = new JSONArray();
    /** The data file, for the parts' methods that answer from it. */
    final JSONObject data;
    /** The app log rows uploaded (addAppLogs), in the order received. */
    public final List<JSONObject> appLogs = new ArrayList<>();
    /** The files PUT to /upload/… (the upload urls of GetUploadInfo) and the app versions' files (AppMethods), by path. */
    final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private long nextId = 100001;
    private HttpServer http;
    private ExecutorService pool;

    /** Loads stubs/server/data.json, or the classpath resource /server/data.json. */
    public ErpServer() {
        this(Files.exists(Path.of("stubs/server/data.json")) ? "stubs/server/data.json" : "/server/data.json");
    }

    /** data: a file path, or else a classpath resource, of the JSON data file. */
    public ErpServer(String data) {
        JSONObject d = this.data = JSON.parseObject(read(data));
        defaultConfig.put("jht_v", "基础版");
        if (d.getJSONObject("config") != null) defaultConfig.putAll(d.getJSONObject("config"));
        if (d.getJSONArray("menus") != null) menus = d.getJSONArray("menus");
        if (d.getJSONArray("accounts") != null) {
            for (int i = 0; i < d.getJSONArray("accounts").size(); i++) addAccount(d.getJSONArray("accounts").getJSONObject(i));
        }

        on("Login", c -> login(c, find(c.arg(0)), c.arg(1)));
        on("SendVerificationCode", c -> {
            String mobile = c.param("mobile");
            if (find(mobile) == null) throw new Fail("该手机号码未注册");
            sendCode(mobile);
            c.message = "发送成功";
            return null;
        });
        on("VerificationCodeLogin", c -> {
            checkCode(c.param("mobile"), c.param("verificationCode"));
            return login(c, find(c.param("mobile")), null);
        });
        on("user.sendCode", c -> sendCode(c.param("login_id")));
        on("user.register", this::register);
        on("LoadUserConfig", Call::config);
        on("LoadUserFullConfig", Call::config);
        on("LoadScRoleMenu", c -> {
            c.user();
            return menus;
        });
        on("LoadUserMenu", c -> {
            JSONObject saved = c.table("usermenu").get(c.arg(0));
            if (saved != null) return saved;
            JSONArray open = new JSONArray();
            for (int i = 0; i < menus.size(); i++) open.add(menus.getJSONObject(i).getString("menu_id"));
            JSONObject all = new JSONObject(true);
            all.put("open", open);
            all.put("close", new JSONArray());
            return all;
        });
        list("GetMultipleWarehouseList", "warehouse");
        list("GetBindJhtShops", "bindshop");
        PurchaseMethods.register(this);
        AppMethods.register(this);
        LibMethods.register(this);
        GoodsMethods.register(this);
        CheckoutMethods.register(this);
        ReportMethods.register(this);
        OrderMethods.register(this);
        BillingMethods.register(this);
        LoginMethods.register(this);
        ImportMethods.register(this);
    }

    // ---- the table of methods ----

    /** Adds a method; name is "Method", or "path#Method" for one path only (path in any case). */
    public ErpServer on(String name, Method m) {
        int i = name.indexOf('#');
        methods.put(i < 0 ? name : name.substring(0, i).toLowerCase() + name.substring(i), m);
        return this;
    }

    /** Saves Args[0] (a JSON object) into the company's table under its idField, giving a new id when empty; answers the id. */
    public ErpServer save(String name, String table, String idField) {
        return on(name, c -> {
            JSONObject row = c.obj(0);
            String id = row.getString(idField);
            if (id == null || id.isEmpty()) {
                id = newId();
                row.put(idField, id);
            }
            Map<String, JSONObject> t = c.table(table);
            if (t.containsKey(id)) t.get(id).putAll(row);
            else t.put(id, row);
            return id;
        });
    }

    /** Answers the row whose id is Args[0] (or Args[0].idField), or {} when there is none. */
    public ErpServer load(String name, String table, String idField) {
        return on(name, c -> {
            JSONObject row = c.table(table).get(c.key(idField));
            return row != null ? row : new JSONObject();
        });
    }

    /** Answers all rows of the company's table, in the order saved. */
    public ErpServer list(String name, String table) {
        return on(name, c -> new JSONArray(new ArrayList<>(c.table(table).values())));
    }

    /** Removes the row whose id is Args[0] (or Args[0].idField). */
    public ErpServer remove(String name, String table, String idField) {
        return on(name, c -> {
            c.table(table).remove(c.key(idField));
            return "true";
        });
    }

    /** One request, as a method sees it. */
    public class Call {
        public final String path;
        public final String method;
        public final JSONArray args;
        /** query and form fields */
        public final Map<String, String> params;
        /** a JSON body (postJson), else null */
        public final JSONObject body;
        /** the request's headers (none for a call made in code) */
        public Headers headers = new Headers();
        /** Message of a successful answer */
        public String message = "";
        final JSONObject account;
        final List<String> cookies = new ArrayList<>();

        Call(String path, String method, JSONArray args, Map<String, String> params, JSONObject body, JSONObject account) {
            this.path = path;
            this.method = method;
            this.args = args;
            this.params = params;
            this.body = body;
            this.account = account;
        }

        public String arg(int i) {
            return i < args.size() && args.get(i) != null ? args.get(i).toString() : "";
        }

        /** Args[i] as a JSON object (the app sends most as JSON strings); {} when it is none. */
        public JSONObject obj(int i) {
            Object o = i < args.size() ? args.get(i) : null;
            if (o instanceof JSONObject) return (JSONObject) o;
            String s = arg(i).trim();
            return s.startsWith("{") ? JSON.parseObject(s) : new JSONObject();
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        String key(String idField) {
            String s = arg(0).trim();
            return s.startsWith("{") ? obj(0).getString(idField) : s;
        }

        /** The logged-in account; a call without a live session answers GotoLogin. */
        public JSONObject user() {
            if (account == null) throw new GotoLogin();
            return account;
        }

        public JSONObject config() {
            return companies.get(user().getString("co_id")).config;
        }

        /** A table of the user's company, rows by id, in the order saved. */
        public Map<String, JSONObject> table(String name) {
            return companies.get(user().getString("co_id")).tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
        }
    }

    // ---- accounts, codes and login ----

    /** Adds an account: login_id, password, and optionally mobile, u_id, co_id, u_name, co_name, u_r, u_apps, u_drp, config. */
    public synchronized JSONObject addAccount(JSONObject a) {
        if (a.getString("u_id") == null) a.put("u_id", newId());
        if (a.getString("co_id") == null) a.put("co_id", newId());
        a.putIfAbsent("mobile", "");
        a.putIfAbsent("u_name", a.getString("login_id"));
        a.putIfAbsent("co_name", a.getString("u_name"));
        a.putIfAbsent("u_r", "11");
        a.putIfAbsent("u_apps", "15");
        a.putIfAbsent("u_drp", "-1");
        accounts.add(a);
        String co = a.getString("co_id");
        if (!companies.containsKey(co)) {
            Company company = new Company();
            company.config.putAll(defaultConfig);
            company.config.put("owner_co_id", co);
            JSONObject main = new JSONObject(true);
            main.put("id", co);
            main.put("name", "主仓");
            main.put("co_id", co);
            main.put("is_default", true);
            company.tables.computeIfAbsent("warehouse", k -> new LinkedHashMap<>()).put(co, main);
            companies.put(co, company);
        }
        if (a.getJSONObject("config") != null) companies.get(co).config.putAll(a.getJSONObject("config"));
        return a;
    }

    /** The last SMS code "sent" to a mobile (no SMS leaves this stand-in). */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    JSONObject find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (JSONObject a : accounts) {
            if (name.equals(a.getString("login_id")) || name.equals(a.getString("mobile"))) return a;
        }
        return null;
    }

    /** An account of the company co_id, or null. */
    JSONObject accountOf(String coId) {
        for (JSONObject a : accounts) {
            if (a.getString("co_id").equals(coId)) return a;
        }
        return null;
    }

    Object sendCode(String mobile) {
        if (mobile == null || mobile.isEmpty()) throw new Fail("请输入手机号");
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    void checkCode(String mobile, String code) {
        String sent = codes.get(mobile);
        if (sent == null || !sent.equals(code)) throw new Fail("验证码错误");
        codes.remove(mobile);
    }

    private Object register(Call c) {
        String loginId = c.param("login_id");
        if (loginId.isEmpty() || c.param("password").isEmpty()) throw new Fail("请输入手机号和密码");
        checkCode(loginId, c.param("verify_code"));
        if (find(loginId) != null) throw new Fail("该手机号已注册");
        JSONObject a = new JSONObject(true);
        a.put("login_id", loginId);
        a.put("mobile", loginId);
        a.put("password", c.param("password"));
        if (!c.param("user_nick").isEmpty()) a.put("u_name", c.param("user_nick"));
        if (!c.param("company_name").isEmpty()) a.put("co_name", c.param("company_name"));
        addAccount(a);
        JSONObject data = new JSONObject();
        data.put("co_id", a.getString("co_id"));
        return data;
    }

    /** A password's strength: how many of lower, upper, digit, other it mixes; 0 under 6 characters. */
    private static int safeLevel(String pwd) {
        if (pwd == null || pwd.length() < 6) return 0;
        boolean[] has = new boolean[4];
        for (char ch : pwd.toCharArray()) {
            has[Character.isLowerCase(ch) ? 0 : Character.isUpperCase(ch) ? 1 : Character.isDigit(ch) ? 2 : 3] = true;
        }
        int n = 0;
        for (boolean b : has) if (b) n++;
        return n;
    }

    /** pwd null: already checked another way (SMS code). Sets the session and user cookies; answers the user JSON. */
    Object login(Call c, JSONObject a, String pwd) {
        if (a == null || (pwd != null && !pwd.equals(a.getString("password")))) throw new Fail("账号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a);
        int level = safeLevel(a.getString("password"));
        String[][] cookies = {{"u_sso_token", token}, {"u_lid", a.getString("login_id")}, {"u_id", a.getString("u_id")},
                {"u_co_id", a.getString("co_id")}, {"u_cid", a.getString("co_id")}, {"u_co_name", a.getString("co_name")},
                {"u_name", a.getString("u_name")}, {"u_apps", a.getString("u_apps")}, {"u_drp", a.getString("u_drp")},
                {"u_pwd_valid", level >= 2 ? "1" : "0"}};
        for (String[] ck : cookies) c.cookies.add(ck[0] + "=" + URLEncoder.encode(ck[1], StandardCharsets.UTF_8) + "; Path=/");
        JSONObject user = new JSONObject(true);
        user.put("u_r", a.getString("u_r"));
        user.put("u_apps", a.getString("u_apps"));
        user.put("safe_level", level);
        user.put("mobile", a.getString("mobile"));
        return user;
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- HTTP ----

    /** Starts on 127.0.0.1:port; 0 picks a free port. */
    public ErpServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "erp-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.createContext("/upload/", ex -> {
            if (ex.getRequestMethod().equals("GET")) {
                byte[] file = uploads.get(ex.getRequestURI().getPath());
                ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) ex.getResponseBody().write(file);
            } else {
                uploads.put(ex.getRequestURI().getPath(), ex.getRequestBody().readAllBytes());
                ex.sendResponseHeaders(200, -1);
            }
            ex.close();
        });
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the app's test_ip */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String kind = path.toLowerCase().endsWith("/mobile/api.aspx") ? "api" : path.toLowerCase().startsWith("/sdrms/") ? "sdrms" : "form";
        Call c = null;
        JSONObject answer;
        try {
            Map<String, String> params = new HashMap<>();
            fields(ex.getRequestURI().getRawQuery(), params);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JSONObject body = null;
            if (type != null && type.contains("json")) {
                body = JSON.parseObject(text);
                kind = "json";
            } else {
                fields(text, params);
            }
            String method = "";
            JSONArray args = new JSONArray();
            if (kind.equals("json") || kind.equals("sdrms")) {
                method = path.substring(path.lastIndexOf('/') + 1);
            } else if (params.containsKey("__CALLBACKPARAM")) {
                JSONObject p = JSON.parseObject(params.get("__CALLBACKPARAM"));
                method = p.getString("Method") == null ? "" : p.getString("Method");
                if (p.getJSONArray("Args") != null) args = p.getJSONArray("Args");
            }
            if (method.isEmpty() && params.containsKey("method")) method = params.get("method");
            synchronized (this) {
                c = new Call(path, method, args, params, body, sessions.get(cookie(ex, "u_sso_token")));
                c.headers = ex.getRequestHeaders();
                Method m = methods.get(path.toLowerCase() + "#" + method);
                if (m == null) m = methods.get(method);
                if (m == null) throw new Fail("未知方法: " + method + " (" + path + ")");
                answer = ok(kind, path, m.call(c), c.message);
            }
        } catch (GotoLogin e) {
            answer = fail(kind, path, "用户登录信息已失效，请重新登录");
            if (kind.equals("form")) answer.put("GotoLogin", true);
        } catch (Fail e) {
            answer = fail(kind, path, e.getMessage());
        } catch (Exception e) {
            answer = fail(kind, path, (c != null ? c.method + ": " : "") + e);
        }
        if (c != null) for (String ck : c.cookies) ex.getResponseHeaders().add("Set-Cookie", ck);
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean isNewApi(String path) {
        return path.toLowerCase().startsWith("/jht/api/");
    }

    private static JSONObject ok(String kind, String path, Object data, String message) {
        JSONObject a = new JSONObject(true);
        if (kind.equals("api")) {
            a.put("err_code", 0);
            a.put("err_message", "");
            a.put("succeed", 1);
            if (data != null) a.put("data", data);
        } else if (kind.equals("json")) {
            a.put("code", 0);
            a.put("success", true);
            a.put("data", data);
            a.put("msg", message);
        } else if (kind.equals("sdrms")) {
            a.put("resultObj", data);
            a.put("resultMsg", message);
        } else {
            if (isNewApi(path)) {
                JSONObject r = new JSONObject(true);
                r.put("code", 0);
                r.put("msg", message);
                r.put("data", data);
                data = r;
            }
            a.put("IsSuccess", true);
            a.put("ReturnValue", data == null ? "" : data instanceof String || data instanceof Number || data instanceof Boolean ? data.toString() : JSON.toJSONString(data));
            a.put("Message", message);
        }
        return a;
    }

    private static JSONObject fail(String kind, String path, String message) {
        JSONObject a = new JSONObject(true);
        if (kind.equals("api")) {
            a.put("err_code", 1);
            a.put("err_message", message);
            a.put("succeed", 0);
        } else if (kind.equals("json")) {
            a.put("code", 1);
            a.put("success", false);
            a.put("data", null);
            a.put("msg", message);
        } else if (kind.equals("sdrms")) {
            a.put("resultMsg", message);
        } else if (isNewApi(path)) {
            JSONObject r = new JSONObject(true);
            r.put("code", 1);
            r.put("msg", message);
            a.put("IsSuccess", true);
            a.put("ReturnValue", r.toJSONString());
        } else {
            a.put("IsSuccess", false);
            a.put("Message", message);
            a.put("ExceptionMessage", message);
        }
        return a;
    }

    /** Form or query fields; '?' also splits, as the app may append "?owner_co_id=" to a url that has a query. */
    private static void fields(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String kv : text.split("[&?]")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String part : h.split(";")) {
                int i = part.indexOf('=');
                if (i > 0 && part.substring(0, i).trim().equals(name)) return part.substring(i + 1).trim();
            }
        }
        return null;
    }

    private static String read(String data) {
        try {
            if (Files.exists(Path.of(data))) return Files.readString(Path.of(data));
            try (InputStream in = ErpServer.class.getResourceAsStream(data.startsWith("/") ? data : "/" + data)) {
                if (in == null) throw new IllegalArgumentException("no data file " + data);
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read data file " + data, e);
        }
    }
}
