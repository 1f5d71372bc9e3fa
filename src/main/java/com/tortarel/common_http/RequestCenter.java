/*
 * Static entry points for HTTP calls: every method forwards to the OkHttpUtils singleton, passing
 * an event id that identifies the request and a DataListener that receives the result. Overloads
 * without a headers argument pass null headers, and the String-body doPost goes through
 * doPostJson.
 */
package com.tortarel.common_http;

import com.alibaba.fastjson.JSON;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.RequestParams;

public class RequestCenter {
    public static <T> void doPost(int eventId, String url, String json, DataListener<T> callbackAdapter) {
        // A String body is sent as JSON here, unlike the RequestParams overload below, which
        // forwards to the RequestParams form of doPost.
        doPostJson(eventId, url, null, json, callbackAdapter);
    }

    public static <T> void doPost(int eventId, String url, RequestParams params, DataListener<T> listener) {
        doPost(eventId, url, null, params, listener);
    }

    public static <T> void doGet(int eventId, String url, RequestParams params, DataListener<T> listener) {
        doGet(eventId, url, null, params, listener);
    }

    public static <T> void doGet(int eventId, String url, RequestParams headers, RequestParams params, DataListener<T> listener) {
        OkHttpUtils.getInstance().doGet(eventId, url, headers, params, listener);
    }

    public static <T> void doPost(int eventId, String url, RequestParams headers, RequestParams params, DataListener<T> listener) {
        OkHttpUtils.getInstance().doPost(eventId, url, headers, params, listener);
    }

    public static <T> void doPostV1(int eventId, String url, RequestParams headers, RequestParams params, DataListener<T> listener) {
        OkHttpUtils.getInstance().doPostV1(eventId, url, headers, params, listener);
    }

    public static <T> void doPostV1(int eventId, String url, RequestParams params, DataListener<T> callbackAdapter) {
        OkHttpUtils.getInstance().doPostV1(eventId, url, null, params, callbackAdapter);
    }


    public static <T> void doPostJson(int eventId, String url, RequestParams headers, String json, DataListener<T> listener) {
        OkHttpUtils.getInstance().doPost(eventId, url, headers, json, listener);
    }

    /**
     * Same as the String overload, but takes an already built fastjson JSON value, which can be an
     * object or an array.
     */
    public static <T> void doPostJson(int eventId, String url, RequestParams headers, JSON json, DataListener<T> listener) {
        OkHttpUtils.getInstance().doPost(eventId, url, headers, json, listener);
    }
}
