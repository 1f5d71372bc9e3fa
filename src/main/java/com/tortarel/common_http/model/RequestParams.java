/*
 * Collects string pairs for query parameters or headers. Every constructor goes through put, so a
 * pair with a null key or value is dropped without error.
 */
package com.tortarel.common_http.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求参数（或请求头）的键值对。null 的键或值不会被保存。
 */
public class RequestParams {

    /**
     * ConcurrentHashMap throws on null keys or values, which put guards against, and its iteration
     * order is not insertion order.
     */
    public ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<>();

    public RequestParams() {
    }

    public RequestParams(Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public RequestParams(String key, String value) {
        put(key, value);
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public boolean hasParams() {
        return urlParams.size() > 0;
    }
}
