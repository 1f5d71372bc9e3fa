package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Request body helpers for OkRequestBuilder.
 */
public class OKHttpUtils {

    /**
     * Makes the request a POST of params as an application/x-www-form-urlencoded (UTF-8) form;
     * a null value is sent as "".
     */
    public static void initBody(Request.Builder requestBuilder, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        requestBuilder.post(builder.build());
    }
}
