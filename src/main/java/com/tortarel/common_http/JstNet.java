/*
 * Static configuration and cookie front end for the HTTP layer. init stores a Context and an
 * InitListener. The package-level getters read the app key, version, build, channel, user agent
 * and token from that listener, and fall back to an empty string (or 0 for the version code) when
 * there is no listener or it returns an empty value. Cookie methods hand off to the OkHttpUtils
 * singleton, which forwards to HttpClientUtil's shared store. Storage runs the other way, through
 * the listener's provideCookieStore and onSaveCookie hooks. Until init runs, headers carry empty
 * values and cookies are neither restored nor saved.
 */
package com.tortarel.common_http;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

public final class JstNet {

    /**
     * Defaults returned by InitListener's overridable methods. They are public and mutable, so
     * changing one changes what a listener without an override reports.
     */
    public static String APP_KEY = "default";
    public static String APP_VERSION = "";
    public static String APP_BUILD = "0";
    public static String CHANNEL = "default";
    public static String PLATFORM = "default";
    public static String USER_AGENT = "Just Android";
    public static String PROTOCOL_VERSION = "1.0.0";
    public static String SDK_VERSION = "0.0.11";

    private static Context mCtx;
    /**
     * Read by HeaderInteceptor: when true, every host gets the headers.
     */
    private static boolean mDebug;
    static InitListener initListener;

    private JstNet() {
    }

    static String getToken() {
        String token = "";
        // When the token is non-empty, injectToken is called a second time to fetch it, so it runs
        // twice per lookup. The same pattern holds for the other string getters.
        if (initListener != null && !TextUtils.isEmpty(initListener.injectToken())) {
            token = initListener.injectToken();
        }
        return token;
    }

    static String getAppKey() {
        String appKey = "";
        if (initListener != null && !TextUtils.isEmpty(initListener.setAppkey())) {
            appKey = initListener.setAppkey();
        }
        return appKey;
    }

    static int getAppVersionCode() {
        // Unlike the string getters, this uses a listener's value even when it is 0 or negative,
        // and returns 0 when no listener is set.
        return initListener == null ? 0 : initListener.setAppVersionCode();
    }

    static String getAppVersion() {
        String appVersion = "";
        if (initListener != null && !TextUtils.isEmpty(initListener.setAppVersion())) {
            appVersion = initListener.setAppVersion();
        }
        return appVersion;
    }

    static String getAppBuild() {
        String appBuild = "";
        if (initListener != null && !TextUtils.isEmpty(initListener.setAppBuild())) {
            appBuild = initListener.setAppBuild();
        }
        return appBuild;
    }

    public static String getPlatform() {
        String platform = "";
        if (initListener != null && !TextUtils.isEmpty(initListener.setPlatform())) {
            platform = initListener.setPlatform();
        }
        return platform;
    }

    static String getAppChannel() {
        String channel = "";
        if (initListener != null && !TextUtils.isEmpty(initListener.setAppChannel())) {
            channel = initListener.setAppChannel();
        }
        return channel;
    }

    static String getUserAgent() {
        String userAgent = "";
        if (initListener != null && !TextUtils.isEmpty(initListener.setUserAgent())) {
            userAgent = initListener.setUserAgent();
        }
        return userAgent;
    }

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    public static boolean isDebug() {
        return mDebug;
    }

    public static void init(Context context, InitListener listener) {
        mCtx = context;
        initListener = listener;
    }

    public static synchronized Context getContext() {
        return mCtx;
    }

    public static void saveCookie(HashMap<String, List<Cookie>> cookie, String host) {
        if (initListener != null) {
            initListener.onSaveCookie(cookie, host);
        }
    }

    public static List<Cookie> getCookie(String host) {
        return OkHttpUtils.getInstance().getLocalCookie(host);
    }

    public static HashMap<String, List<Cookie>> getCookie() {
        return OkHttpUtils.getInstance().getLocalCookie();
    }

    /**
     * Null when there is no listener or the listener keeps the default provideCookieStore, and the
     * cookie jar then stays empty until responses set cookies.
     */
    public static HashMap<String, List<Cookie>> getCookieFromLocal() {
        return initListener == null ? null : initListener.provideCookieStore();
    }

    public static void clearCookie(String host) {
        OkHttpUtils.getInstance().clearCookie(host);
    }

    public static void clearCookie() {
        OkHttpUtils.getInstance().clearCookie();
    }

    public static void setCookie(HashMap<String, List<Cookie>> cookieStore) {
        OkHttpUtils.getInstance().setCookie(cookieStore);
    }

    public static void setCookie(String host, List<Cookie> mCookies) {
        OkHttpUtils.getInstance().setCookie(host, mCookies);
    }

    public static void onSaveCookie(HashMap<String, List<Cookie>> cookie, String host) {
        if (initListener != null) {
            initListener.onSaveCookie(cookie, host);
        }
    }

    public static OkHttpClient.Builder getHttpClientBuilder() {
        return HttpClientUtil.getInstance().getOkHttpClientBuilder();
    }

    /**
     * Host-app hooks: injectToken must be supplied. The rest default to JstNet's static fields,
     * version code 1, no stored cookies and no-op cookie saving.
     */
    public static abstract class InitListener {

        protected abstract String injectToken();

        protected String setAppkey() {
            return APP_KEY;
        }

        protected String setAppVersion() {
            return APP_VERSION;
        }

        protected String setAppBuild() {
            return APP_BUILD;
        }

        protected String setAppChannel() {
            return CHANNEL;
        }

        protected String setPlatform() {
            return PLATFORM;
        }

        protected String setUserAgent() {
            return USER_AGENT;
        }

        protected int setAppVersionCode() {
            return 1;
        }

        protected HashMap<String, List<Cookie>> provideCookieStore() {
            return null;
        }

        /**
         * Receives the live shared map after each non-empty cookie update, called while the cookie
         * jar holds the lock on that map.
         */
        protected void onSaveCookie(HashMap<String, List<Cookie>> cookieStore, String host) {
        }
    }
}
