/*
 * Package-private singleton that sends requests and routes cookie calls. Each doGet or doPost
 * builds a Request with CommonRequest and enqueues it on HttpClientUtil's shared client, so the
 * call runs asynchronously and the listener gets its result on the main thread through
 * JsonCallback. doPostV1 uses ReturnValueCallback instead. The cookie methods forward unchanged to
 * HttpClientUtil's static store.
 */
package com.tortarel.common_http;

import com.alibaba.fastjson.JSON;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.RequestParams;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class OkHttpUtils {

    private static OkHttpUtils mInstance;

    static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClient.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    HashMap<String, List<Cookie>> getLocalCookie() {
        return HttpClientUtil.getInstance().getLocalCookie();
    }

    List<Cookie> getLocalCookie(String host) {
        return HttpClientUtil.getInstance().getLocalCookie(host);
    }

    void clearCookie() {
        HttpClientUtil.getInstance().clearCookie();
    }

    void clearCookie(String host) {
        HttpClientUtil.getInstance().clearCookie(host);
    }

    void setCookie(HashMap<String, List<Cookie>> cookieStore) {
        HttpClientUtil.getInstance().setCookie(cookieStore);
    }

    void setCookie(String host, List<Cookie> mCookies) {
        HttpClientUtil.getInstance().setCookie(host, mCookies);
    }

    <T> void doGet(int eventId, String url, RequestParams headers, RequestParams params,
                   DataListener<T> listener) {
        final Request request = CommonRequest.createGetRequest(url, headers, params);
        // enqueue returns at once. The result arrives later through the callback, and eventId is
        // passed back to the listener with it.
        HttpClientUtil.getInstance().getHttpClient().newCall(request).enqueue(new JsonCallback<>(eventId, listener));
    }

    <T> void doPost(int eventId, String url, RequestParams headers, RequestParams params,
                    DataListener<T> listener) {
        final Request request = CommonRequest.createPostRequest(url, headers, params);
        HttpClientUtil.getInstance().getHttpClient().newCall(request).enqueue(new JsonCallback<>(eventId, listener));
    }

    <T> void doPost(int eventId, String url, RequestParams headers, String jsonString,
                    DataListener<T> listener) {
        final Request request = CommonRequest.createPostRequest(url, headers, jsonString);
        HttpClientUtil.getInstance().getHttpClient().newCall(request).enqueue(new JsonCallback<>(eventId, listener));
    }

    <T> void doPost(int eventId, String url, RequestParams headers, JSON jsonObj,
                    DataListener<T> listener) {
        // The JSON object is turned into a string with toJSONString and sent through the string
        // overload of createPostRequest. A null jsonObj throws before any request is built.
        final Request request = CommonRequest.createPostRequest(url, headers, jsonObj.toJSONString());
        HttpClientUtil.getInstance().getHttpClient().newCall(request).enqueue(new JsonCallback<>(eventId, listener));
    }

    /**
     * Takes a raw DataListener, so no type argument is resolved here, and response handling is
     * left to ReturnValueCallback.
     */
    void doPostV1(int eventId, String url, RequestParams headers, RequestParams params, DataListener listener) {
        final Request request = CommonRequest.createPostRequest(url, headers, params);
        HttpClientUtil.getInstance().getHttpClient().newCall(request).enqueue(new ReturnValueCallback(eventId, listener));
    }
}
