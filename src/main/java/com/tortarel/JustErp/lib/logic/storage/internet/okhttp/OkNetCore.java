/*
 * Wraps one shared OkHttp client for the app's asynchronous and blocking HTTP calls, and keeps
 * session cookies in an in-memory map keyed by host that is mirrored into JustSP so a logged-in
 * session can be restored on the next start. RPC-style calls go through doPost, which builds the
 * request with OkRequestBuilder and hands the response to RequestCall and then ResponseHandle.
 * postJson, postForm and get build their own requests. Every result and failure reaches
 * RequestCallBack on the main thread through one Handler. The cookie jar merges incoming cookies,
 * captures the SSO token and rewrites the persisted "ck" list. Any https URL that passes through
 * doPost or getRequest first replaces mClient with a derived copy that uses the platform-backed
 * trust manager.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.internet.HttpLogUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.LoggingInterceptor;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkNetCore {
    /**
     * Singleton instance; volatile so the double-checked locking in newInstance never publishes a
     * partly constructed object.
     */
    private static volatile OkNetCore netCore;

    /**
     * Double-checked lazy creation: the second null check inside the lock stops two threads that
     * both saw null from building two clients. The first call also runs initClient, which restores
     * saved cookies from JustSP.
     */
    public static OkNetCore newInstance() {
        if (netCore == null) {
            synchronized (OkNetCore.class) {
                if (netCore == null) {
                    netCore = new OkNetCore();
                }
            }
        }
        return netCore;
    }

    /**
     * Cookie lists keyed by the exact host string from url.host(), not by cookie domain; each
     * value is the current merged list for that host. Apart from clearCookieStore, it is only read
     * and written by the jar's synchronized methods and the merge they call.
     */
    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    /**
     * Client used by every call; judgeAddHttps may swap it for a derived copy, so callers should
     * fetch it through getClient each time rather than keep a reference.
     */
    private OkHttpClient mClient;

    /**
     * Empties the in-memory cookies and blanks the saved SSO token; the persisted "ck" list is
     * left as is until the next merge or loadForRequest rewrites it.
     */
    public void clearCookieStore() {
        if (cookieStore != null) {
            cookieStore.clear();
        }
        JustSP.getInstance().addJustSetting("u_sso_token", "");
    }

    /**
     * Takes the Set-Cookie values of a login answered by another client (HttpUtil's code login) into
     * the store, as if this client had got them from URL_ROOT.
     */
    public void saveCookies(List<CookieDomain> domains) {
        // Every value is parsed against URL_ROOT, so a cookie without a Domain attribute becomes
        // host-only for the root host; values that Cookie.parse rejects come back null and are
        // dropped.
        HttpUrl root = HttpUrl.get(MapiConfig.URL_ROOT);
        List<Cookie> cookies = new ArrayList<>();
        for (CookieDomain domain : domains) {
            Cookie cookie = Cookie.parse(root, domain.getValue());
            if (cookie != null) cookies.add(cookie);
        }
        // Goes through the jar instead of writing cookieStore directly, so SSO-token capture,
        // merging and the cookie_gi/cookie_fw recording all run as they would for a real response.
        getClient().cookieJar().saveFromResponse(root, cookies);
    }

    private OkNetCore() {
        mClient = initClient();
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds the client with fixed timeouts, the logging interceptor and the host-keyed cookie
     * jar, then restores persisted cookies into that jar before returning it.
     */
    private OkHttpClient initClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .cookieJar(new CookieJar() {
                    @Override
                    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // A null or empty batch is a no-op: nothing is stored and no setting
                        // changes.
                        if (cookies == null || cookies.size() <= 0) {
                            return;
                        }
                        // Only the first u_sso_token in a batch is kept, URL-decoded through
                        // CookieUtil; the break skips any later one.
                        for (Cookie o : cookies) {
                            if (o.name().equals("u_sso_token")) {
                                String ssoToken = CookieUtil.urlDeocde(o.value());
                                JustSP.getInstance().addJustSetting("u_sso_token", ssoToken);
                                break;
                            }
                        }
                        // Merge example: stored [a=1, b=2] plus new [b=3, c=4] gives [a=1, b=3,
                        // c=4], with b replaced in place and c appended. Both lists are copied
                        // first, so the stored list object is never modified.
                        String host = url.host();
                        if (cookieStore.containsKey(host)) {
                            List<Cookie> storedCookies = cookieStore.get(url.host());
                            List<Cookie> mergedCookies = getCompareCookie(new ArrayList<>(storedCookies), new ArrayList<>(cookies));
                            cookieStore.put(host, mergedCookies);
                        } else {
                            // The first batch for a host is stored as given; this path does not
                            // write "ck", which is refreshed only by a later merge or by
                            // loadForRequest.
                            cookieStore.put(url.host(), cookies);
                        }
                        // Only the incoming batch is scanned for _gi and jht-fw, not the merged
                        // list.
                        recordCookie(cookies);
                    }

                    @Override
                    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                        // Lookup uses the exact host string, so a subdomain of a stored host has
                        // no list of its own here.
                        List<Cookie> cookies = cookieStore.get(url.host());
                        // for foreign hosts without own cookies, fall back to those of the first stored host's cookies whose domain matches the request
                        if (!MapiConfig.URL_ROOT.contains(url.host()) && cookies == null && cookieStore != null && !cookieStore.isEmpty()) {
                            for (String store : cookieStore.keySet()) {
                                List<Cookie> matched = new ArrayList<>();
                                List<Cookie> stored = cookieStore.get(store);
                                if (stored != null) {
                                    for (Cookie cookie : stored) {
                                        if (cookie != null && cookie.matches(url) && cookie.expiresAt() >= System.currentTimeMillis()) {
                                            matched.add(cookie);
                                        }
                                    }
                                }
                                return matched;
                            }
                        }
                        // Expired cookies are left out of the returned list but stay in
                        // cookieStore. The live ones are written to "ck" as Cookie.toString
                        // strings on every request, so "ck" holds only the list of the most
                        // recently requested host.
                        if (cookies != null) {
                            List<Cookie> live = new ArrayList<>();
                            for (Cookie cookie : cookies) {
                                if (cookie.expiresAt() >= System.currentTimeMillis()) {
                                    live.add(cookie);
                                }
                            }
                            cookies = live;
                            ArrayList<String> ckData = new ArrayList<>();
                            for (Cookie cookie : cookies) {
                                ckData.add(cookie.toString());
                            }
                            JustSP.getInstance().addJustSetting("ck", JSON.toJSONString(ckData));
                        }
                        // OkHttp always gets a list, never null; an unknown host gets an empty
                        // one.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        // Restores the session only when JustSP reports a login. Each saved string is re-parsed
        // against URL_ROOT and unparsable entries are skipped. Feeding the result through
        // saveFromResponse also re-captures u_sso_token. Any exception, for example from malformed
        // JSON, is printed and the client is still returned without cookies.
        try {
            if (JustSP.getInstance().isLogin()) {
                String ckStr = JustSP.getInstance().getJustSetting("ck");
                if (!StringUtil.isEmpty(ckStr)) {
                    List<String> ckData = JSON.parseArray(ckStr, String.class);
                    if (ckData != null && ckData.size() > 0) {
                        ArrayList<Cookie> cookies = new ArrayList<>();
                        for (String cookie : ckData) {
                            if (!StringUtil.isEmpty(cookie)) {
                                Cookie parsed = Cookie.parse(HttpUrl.parse(MapiConfig.URL_ROOT), cookie);
                                if (parsed != null) {
                                    cookies.add(parsed);
                                }
                            }
                        }
                        if (!cookies.isEmpty()) {
                            okHttpClient.cookieJar().saveFromResponse(HttpUrl.get(MapiConfig.URL_ROOT), cookies);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return okHttpClient;
    }

    private void resetHost(List<Cookie> ls) {
        for (Cookie cookie : ls) {
            if (cookie == null) continue;
            String name = cookie.name();
            if (StringUtil.isEmpty(name)) continue;
            if (name.contains("_gi")) {
                String wid = CookieUtil.urlDeocde(cookie.value());
                if (!StringUtil.isEmpty(wid)) {
                    doHost(wid);
                }
                break;
            }
        }
    }

    /**
     * Saves the latest _gi and jht-fw values, matched case-insensitively, as ready-made
     * "name=value" strings under cookie_gi and cookie_fw. An empty value is stored as "name="
     * rather than skipped, so it overwrites an earlier value. Other names are ignored, and when
     * one batch holds the same name twice the last one wins.
     */
    private void recordCookie(List<Cookie> ls) {
        if (ls == null || ls.size() <= 0) return;
        JustSP justSP = JustSP.getInstance();
        for (Cookie cookie : ls) {
            if (cookie == null) continue;
            String name = cookie.name();
            if (StringUtil.isEmpty(name)) continue;
            if (name.equalsIgnoreCase("_gi")) {
                String value = cookie.value();
                if (!StringUtil.isEmpty(value)) {
                    justSP.addJustSetting("cookie_gi", "_gi=" + value);
                } else {
                    justSP.addJustSetting("cookie_gi", "_gi=");
                }
            } else if (name.equalsIgnoreCase("jht-fw")) {
                String value = cookie.value();
                if (!StringUtil.isEmpty(value)) {
                    justSP.addJustSetting("cookie_fw", "jht-fw=" + value);
                } else {
                    justSP.addJustSetting("cookie_fw", "jht-fw=");
                }
            }
        }
    }

    private void doHost(String wid) {
        JustSP sp = JustSP.getInstance();
        if (sp.getIsTest()) return;
        if (wid == null) return;
        if (wid.equalsIgnoreCase("-1")) {
            MapiConfig.URL_ROOT = "https://node1.service.example";
            sp.addJustSetting("URL_W", "w");
        } else if (wid.equalsIgnoreCase("-2")) {
            MapiConfig.URL_ROOT = "https://node2.service.example";
            sp.addJustSetting("URL_W", "ww");
        } else if (wid.equalsIgnoreCase("-3")) {
            MapiConfig.URL_ROOT = "https://node3.service.example";
            sp.addJustSetting("URL_W", "www");
        }
        sp.addJustSetting("URL_ROOT", MapiConfig.URL_ROOT);
    }

    private String filterValue(String gi) {
        if (StringUtil.isEmpty(gi)) {
            return "";
        }
        String str = gi.split(";")[0];
        if (str.split("=").length != 2) {
            return "";
        }
        return str.split("=")[1];
    }

    /**
     * Merges in place into oldCookies, matching by name only and ignoring domain and path. A
     * same-named cookie with an equal value keeps the old entry, including its old expiry. New
     * names are appended after the existing ones in arrival order. A null or empty new list
     * returns oldCookies unchanged, but the whole result is still written to "ck".
     */
    private synchronized List<Cookie> getCompareCookie(ArrayList<Cookie> oldCookies, ArrayList<Cookie> newCookies) {
        List<Cookie> messageCookies = new ArrayList<>();
        if (newCookies != null && newCookies.size() > 0) {
            for (Cookie newCookie : newCookies) {
                boolean isInOldCookies = false;
                for (int i = 0; i < oldCookies.size(); i++) {
                    Cookie oldCookie = oldCookies.get(i);
                    if (oldCookie == null || newCookie == null) {
                        continue;
                    }
                    if (TextUtils.equals(oldCookie.name(), newCookie.name())) {
                        isInOldCookies = true;
                        if (!TextUtils.equals(oldCookie.value(), newCookie.value())) {
                            Log.d("compareCookie", "find");
                            oldCookies.set(i, newCookie);
                        }
                        break;
                    }
                }
                // messageCookies is not checked against itself, so a batch holding [c=1, c=2] with
                // no stored c appends both entries.
                if (!isInOldCookies) {
                    messageCookies.add(newCookie);
                }
            }

            if (oldCookies != null) {
                oldCookies.addAll(messageCookies);
            }
        }
        ArrayList<String> ckData = new ArrayList<>();
        for (Cookie cookie : oldCookies) {
            ckData.add(cookie.toString());
        }
        JustSP.getInstance().addJustSetting("ck", JSON.toJSONString(ckData));
        return oldCookies;
    }

    /**
     * Returns whichever client judgeAddHttps last installed, or the one from initClient if no
     * https URL has passed through yet.
     */
    public OkHttpClient getClient() {
        if (mClient == null) {
            newInstance();
        }
        return mClient;
    }

    /**
     * Same as the overload below with isReturnAll false.
     */
    public void post(String url, String method, List<Object> args, HashMap<String, String> heads, RequestCallBack requestCallback) {
        doPost(url, method, args, heads, false, requestCallback);
    }

    public void post(String url, String method, List<Object> args, HashMap<String, String> heads, boolean isReturnAll, RequestCallBack requestCallback) {
        doPost(url, method, args, heads, isReturnAll, requestCallback);
    }

    /**
     * Each marker is detected and stripped only when it occurs after index 0. Example:
     * "x/api#isNewApi=true" becomes "x/api" with isNewApi true.
     */
    private void doPost(String url, String method, List<Object> args, HashMap<String, String> headers, boolean isReturnAll, RequestCallBack requestCallBack) {
        // markers appended to the url select how the response is handled
        boolean isAllowReturnValue = false;
        // replace removes every occurrence of the marker, not just the trailing one.
        if (url.indexOf("#isAllowReturnValue=true") > 0) {
            isAllowReturnValue = true;
            url = url.replace("#isAllowReturnValue=true", "");
        }
        boolean isNewApi = url.indexOf("#isNewApi=true") > 0;
        if (url.indexOf("#isNewApi=true") > 0) {
            isNewApi = true;
            url = url.replace("#isNewApi=true", "");
        }
        // Adds owner_co_id as a query for every method except login, LoadUserFullConfig and
        // LoadUserConfig (compared case-insensitively), and only when the setting is non-empty.
        // Example: url "x/api", method "Save", owner_co_id "7" gives "x/api?owner_co_id=7".
        String ownerQuery = "";
        if (!method.equalsIgnoreCase("login") && !method.equalsIgnoreCase("LoadUserFullConfig") && !method.equalsIgnoreCase("LoadUserConfig")) {
            String owner_co_id = JustSP.getInstance().getJustSetting("owner_co_id");
            ownerQuery = StringUtil.isEmpty(owner_co_id) ? "" : "?owner_co_id=" + owner_co_id;
        }
        OkRequestBuilder builder = new OkRequestBuilder(url + ownerQuery, method, args, headers);
        // Must run before newCall, because judgeAddHttps may replace mClient and getClient below
        // has to return the rebuilt client.
        judgeAddHttps(builder.getUrl(url + ownerQuery));
        Log.d("HTTP", "URL:" + url + ownerQuery + "\n\r ARGS:" + JSONObject.toJSONString(args));
        Log.d("hello-ss", "doPost-start");
        // The three flags travel with RequestCall to ResponseHandle, which decides how the body
        // reaches the callback.
        getClient().newCall(builder.getOkRequest())
                .enqueue(new RequestCall(requestCallBack, isAllowReturnValue, isReturnAll, isNewApi));
    }

    /**
     * Sends args serialised by fastjson as a JSON body. The jst-static header looks like
     * "Android;<release>;<brand>;<model>". The u_sso_token header is added only for URLs
     * containing either of two API host substrings, and only when a token is saved. There is no
     * owner_co_id query and no judgeAddHttps call. RequestCall gets isAllowReturnValue false, and
     * isReturnAll and isNewApi keep their false defaults.
     */
    public void postJson(String url, Object args, RequestCallBack requestCallBack) {
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(args));
        String static_header = "Android;" + Build.VERSION.RELEASE + ";" + Build.BRAND + ";" + Build.MODEL;
        Request.Builder request_builder = new Request.Builder();
        if ((url.contains("api.vendor.example") || url.contains("api.vendor-erp.example")) && !JustSP.getInstance().getJustSetting("u_sso_token", "").isEmpty()) {
            request_builder.addHeader("u_sso_token", "" + JustSP.getInstance().getJustSetting("u_sso_token", ""));
        }
        Request request = request_builder
                .url(url)
                .post(body)
                .addHeader("jst-appv", JustRequestUtil.versionName)
                .addHeader("jst-static", static_header)
                .addHeader("jst-devid", JustRequestUtil.UUID)
                .build();
        getClient().newCall(request)
                .enqueue(new RequestCall(requestCallBack, false));
    }


    /**
     * Each value is turned into text with "" + value, so a null value is sent as the text "null".
     * No judgeAddHttps call is made, so the current client is used as it stands.
     */
    public void postForm(String url, HashMap<String, Object> args, RequestCallBack callBack) {
        FormBody.Builder formBody = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : args.entrySet()) {
            formBody.add(entry.getKey(), "" + entry.getValue());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();
        getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Failure reaches the inner callback first, then the outer one, both with
                        // code 0 and the IOException message. Anything either callback throws is
                        // swallowed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callBack.getInnerRequestCallBack().onFailure(0, e.getMessage());
                                    callBack.onFailure(0, e.getMessage());
                                } catch (Exception e){

                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Reading the body is blocking I/O, so it happens here on the OkHttp
                        // thread and only the finished string is posted to the main thread.
                        final String response_text = response.body().string();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The target class comes from the callback's generic
                                    // superclass. For new RequestCallBack<List<Order>>(){} the
                                    // recursion walks into List<Order> and yields Order. When the
                                    // superclass is not parameterized, clazz is null and the raw
                                    // text is delivered.
                                    Type type = callBack.getClass().getGenericSuperclass();
                                    Class clazz = getRecursiveTypeClass(type);
                                    if (clazz == null) {
                                        callBack.getInnerRequestCallBack().onSuccess(response_text, "");
                                        callBack.onSuccess(response_text, "");
                                        return;
                                    }
                                    Object result;
                                    // TEXT and any unlisted format give the raw string, a JSON
                                    // array becomes a list of clazz, and a JSON object becomes one
                                    // clazz instance.
                                    StringUtil.TEXT_FORMAT textFormat = StringUtil.getJsonType(response_text);
                                    switch (textFormat) {
                                        case TEXT:
                                            result = response_text;
                                            break;
                                        case JSON_ARRAY:
                                            result = JSONObject.parseArray(response_text, clazz);
                                            break;
                                        case JSON_OBJECT:
                                            result = JSON.parseObject(response_text, clazz);
                                            break;
                                        default:
                                            result = response_text;
                                            break;
                                    }
                                    callBack.getInnerRequestCallBack().onSuccess(result, "");
                                    callBack.onSuccess(result, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A parse failure reaches only the inner callback, with code 0
                                    // and the exception message after a fixed prefix; the outer
                                    // callback gets neither success nor failure.
                                    callBack.getInnerRequestCallBack().onFailure(0, "数据解析异常:" + e.getMessage());
                                }
                            }
                        });
                    }

                    // Takes the first type argument at each nesting level until it is no longer
                    // parameterized, so Map<String, Order> yields String. A type variable or
                    // wildcard there fails the Class cast and is caught above as a parse failure.
                    private Class getRecursiveTypeClass(Type type) {
                        Class clazz = null;
                        if (type instanceof ParameterizedType) {
                            Type[] types = ((ParameterizedType) type).getActualTypeArguments();
                            if (types[0] instanceof ParameterizedType) {
                                clazz = getRecursiveTypeClass(types[0]);
                            } else {
                                clazz = (Class) types[0];
                            }
                        }
                        return clazz;
                    }
                });
    }


    /**
     * Sends a GET built by getRequest and delivers results and failures the same way as postForm,
     * including the generic-type-driven parsing.
     */
    public void get(final String url_p, final RequestCallBack callBack) {
        Request request = getRequest(url_p);
        getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callBack.getInnerRequestCallBack().onFailure(0, e.getMessage());
                                    callBack.onFailure(0, e.getMessage());
                                } catch (Exception e){

                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read on the dispatcher thread before posting, for the same
                        // reason as in postForm.
                        final String response_text = response.body().string();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // With no type argument on the callback's superclass, the raw
                                    // body text is passed to both callbacks.
                                    Type type = callBack.getClass().getGenericSuperclass();
                                    Class clazz = getRecursiveTypeClass(type);
                                    if (clazz == null) {
                                        callBack.getInnerRequestCallBack().onSuccess(response_text, "");
                                        callBack.onSuccess(response_text, "");
                                        return;
                                    }
                                    Object result;
                                    StringUtil.TEXT_FORMAT textFormat = StringUtil.getJsonType(response_text);
                                    switch (textFormat) {
                                        case TEXT:
                                            result = response_text;
                                            break;
                                        case JSON_ARRAY:
                                            result = JSONObject.parseArray(response_text, clazz);
                                            break;
                                        case JSON_OBJECT:
                                            result = JSON.parseObject(response_text, clazz);
                                            break;
                                        default:
                                            result = response_text;
                                            break;
                                    }
                                    callBack.getInnerRequestCallBack().onSuccess(result, "");
                                    callBack.onSuccess(result, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callBack.getInnerRequestCallBack().onFailure(0, "数据解析异常:" + e.getMessage());
                                }
                            }
                        });
                    }

                    private Class getRecursiveTypeClass(Type type) {
                        Class clazz = null;
                        if (type instanceof ParameterizedType) {
                            Type[] types = ((ParameterizedType) type).getActualTypeArguments();
                            if (types[0] instanceof ParameterizedType) {
                                clazz = getRecursiveTypeClass(types[0]);
                            } else {
                                clazz = (Class) types[0];
                            }
                        }
                        return clazz;
                    }
                });
    }

    /**
     * Runs on the calling thread and blocks until the server answers, so it must not be called on
     * the Android main thread. Any exception returns null. The caller owns the returned Response
     * and must close it.
     */
    public Response syncGet(String url) {
        try {
            Request request = getRequest(url);
            return getClient()
                    .newCall(request)
                    .execute();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Assumes the marker ends the URL: it cuts exactly the marker's length from the end rather
     * than searching for it, and only when the marker appears after index 0. The method name is
     * empty and args and headers are null.
     */
    private Request getRequest(String url_p) {
        String url = url_p;
        if (url_p.indexOf("#isAllowReturnValue=true") > 0) {
            url = url_p.substring(0, url_p.length() - "#isAllowReturnValue=true".length());
        }
        OkRequestBuilder builder = new OkRequestBuilder(url, "", null, null);
        judgeAddHttps(builder.getUrl(url));
        return new Request.Builder()
                .url(builder.getUrl(url))
                .build();
    }

    /**
     * Only URLs starting with lowercase "https" trigger the rebuild. Each such URL creates a fresh
     * TLS context. newBuilder keeps the dispatcher, connection pool, interceptor and cookie jar,
     * so cookies and cancelAll still cover calls made through earlier clients. If setup throws,
     * the previous mClient stays in use.
     */
    private void judgeAddHttps(String url) {
        //判断是否ssl开头的https请求，选择添加证书
        //ssl验证
        if (url.startsWith("https")) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                MyTrustManager myTrustManager = new MyTrustManager();
                sslContext.init(null, new TrustManager[]{myTrustManager}, new SecureRandom());
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                //获得带ssl验证的OKhttpClient
                mClient = getClient().newBuilder()
                        .sslSocketFactory(sslSocketFactory, myTrustManager)
                        .hostnameVerifier(new MyHostnameVerifier())
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bridges OkHttp's dispatcher-thread callbacks to RequestCallBack. It records failures with
     * HttpLogUtil and passes successful responses, with the flags chosen by the caller, to
     * ResponseHandle.
     */
    class RequestCall implements Callback {

        private boolean isAllowReturnValue;
        private boolean isReturnAll = false;
        private boolean isNewApi = false;

        private RequestCallBack callBack;

        /**
         * Used by postJson; isReturnAll and isNewApi keep their false defaults.
         */
        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
        }

        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
            this.isReturnAll = isReturnAll;

        }

        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll, boolean isNewApi) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
            this.isReturnAll = isReturnAll;
            this.isNewApi = isNewApi;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            // Logged on the dispatcher thread before any posting, using the url and method held on
            // the callback.
            HttpLogUtil.addRequestErrorEvent(call.request(), callBack.url, callBack.method, e.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both callbacks get code 0 and one fixed message instead of the
                        // IOException text, which only goes to the debug log. Callback exceptions
                        // are swallowed.
                        callBack.getInnerRequestCallBack().onFailure(0, "服务器请求失败");
                        callBack.onFailure(0, "服务器请求失败");
                        Log.d("hello-ss", "服务器请求失败" + "----" + e.getMessage());
                    }catch (Exception e){

                    }

                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            Log.d("hello-ss", "onResponse");
            // Handled on the dispatcher thread, with the main-thread handler passed along with the
            // three flags.
            new ResponseHandle(handler, callBack, isAllowReturnValue, isReturnAll, isNewApi).handleResponse(response);
        }
    }

    /**
     * Delegates to the platform default verifier, so hostname checks match HttpsURLConnection's.
     */
    public static class MyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Delegates every check to the first X509TrustManager from the default factory initialised
     * with a null KeyStore, which selects the platform's default trust store. If that lookup
     * fails, every check throws CertificateException, so handshakes fail instead of passing, and
     * getAcceptedIssuers returns an empty array.
     */
    public static class MyTrustManager implements X509TrustManager {
        // platform trust manager that performs the actual certificate checks
        private final X509TrustManager defaultTrustManager;

        public MyTrustManager() {
            X509TrustManager found = null;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        found = (X509TrustManager) trustManager;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            defaultTrustManager = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
        }
    }

    /**
     * Cancels queued and running calls with the given tag.
     */
    public void cancelTag(Object tag) {
        // A null tag is ignored; a tag matches only when equals returns true against the request's
        // tag. Cancelled enqueued calls still end in their callback's onFailure.
        if (tag == null) return;
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Logs the queued and running counts, then cancels every call in both lists, including calls
     * started by earlier clients that share this dispatcher.
     */
    public void cancelAll() {
        Log.d("hello-ss", "getClient().dispatcher().queuedCalls():" + getClient().dispatcher().queuedCalls().size() + "," + getClient().dispatcher().runningCalls().size());
        for (Call call : getClient().dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            call.cancel();
        }
    }

}
