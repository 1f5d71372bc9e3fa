/*
 * Lazily created singleton that wraps an OkHttp client with 20 s connect and 60 s read/write
 * timeouts, HeaderInteceptor, redirect following and a cookie jar keyed by host. Cookies live in
 * one static map. Each response merges new cookies into it and hands the whole map to JstNet for
 * storage, and a load while the map is empty refills it from JstNet's stored copy. The
 * package-level accessors let JstNet, through OkHttpUtils, read, replace or clear that same map.
 * Changes made through getOkHttpClientBuilder affect only a client built after them.
 */
package com.tortarel.common_http;

import com.tortarel.common_http.util.tools.CookieUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class HttpClientUtil {
    private static final int WR_TIMEOUT = 60;
    private static final int CONNECT_TIMEOUT =  20;
    private OkHttpClient mOkHttpClient;
    OkHttpClient.Builder okHttpClientBuilder = null;

    private static HttpClientUtil mInstance = null;
    /**
     * The cookie jar callbacks lock on this map while they read or change it.
     */
    private static HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    public static synchronized HttpClientUtil getInstance() {
        if (mInstance == null) {
            synchronized (HttpClientUtil.class) {
                if (mInstance == null) {
                    mInstance = new HttpClientUtil();
                }
            }
        }
        return mInstance;
    }

    private HttpClientUtil() {
        okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(WR_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(WR_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.interceptors().add(new HeaderInteceptor());
        okHttpClientBuilder.followRedirects(true);
        okHttpClientBuilder.cookieJar(new CookieJar() {

            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                synchronized (cookieStore) {
                    if (list != null && list.size() > 0) {
                        String host = httpUrl.host();
                        // For a host seen before, CookieUtils.getCompareCookie combines copies of
                        // the old and new lists, and the result replaces the entry. A first
                        // response for a host stores its list as is.
                        if (cookieStore.containsKey(host)) {
                            List<Cookie> hostCookies = cookieStore.get(httpUrl.host());
                            if (hostCookies != null) {
                                hostCookies = CookieUtils.getCompareCookie(new ArrayList<>(hostCookies), new ArrayList<>(list));
                                cookieStore.put(host,hostCookies);
                            }
                        } else {
                            cookieStore.put(httpUrl.host(), list);
                        }
                        // Runs after every non-empty update, inside the lock, and passes the full
                        // live map together with the host that changed.
                        save2LocalCookie(httpUrl.host());
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                synchronized (cookieStore) {
                    // An empty map is refilled from the listener's stored copy. This check repeats
                    // on each load for as long as the map stays empty.
                    if (cookieStore.isEmpty() && JstNet.getCookieFromLocal() != null) {
                        cookieStore.putAll(JstNet.getCookieFromLocal());
                    }

                    List<Cookie> cookies = cookieStore.get(httpUrl.host());
                    // A host with no cookies gets a fresh empty list instead of null.
                    return cookies != null ? cookies : new ArrayList<Cookie>();
                }
            }
        });
    }

    public OkHttpClient.Builder getOkHttpClientBuilder(){
        return okHttpClientBuilder;
    }

    private void save2LocalCookie(String host) {
        JstNet.onSaveCookie(cookieStore, host);
    }

    List<Cookie> getLocalCookie(String host) {
        return cookieStore.get(host);
    }

    HashMap<String, List<Cookie>> getLocalCookie() {
        return cookieStore;
    }

    void clearCookie(String host) {
        if (cookieStore != null) {
            cookieStore.remove(host);
        }
    }

    void clearCookie() {
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    void setCookie(HashMap<String, List<Cookie>> mCookieStore) {
        if (cookieStore != null) {
            cookieStore.clear();
            cookieStore.putAll(mCookieStore);
        }
    }

    void setCookie(String host, List<Cookie> mCookies) {
        if (cookieStore != null) {
            cookieStore.put(host, mCookies);
        }
    }

    /**
     * Builds the client on the first call and returns that same client on later calls.
     */
    public OkHttpClient getHttpClient() {
        if (null == mOkHttpClient) {
            synchronized (HttpClientUtil.class) {
                mOkHttpClient = okHttpClientBuilder.build();
            }
        }

        return mOkHttpClient;
    }
}
