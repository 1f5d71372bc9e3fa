/*
 * Static factories that turn a URL and RequestParams into OkHttp Request objects, reading both
 * parameters and headers from a RequestParams' urlParams map. All three factories build headers
 * through buildHeaders. The JSON variant takes a string the caller has already built instead of a
 * params map.
 */
package com.tortarel.common_http;

import com.tortarel.common_http.model.RequestParams;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 生成 OkHttp 请求：GET 把参数拼到 URL 上，POST 以表单或 JSON 作为请求体。
 */
public class CommonRequest {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * @param headers 请求头，可为 null
     * @param params  URL 参数，可为 null
     */
    public static Request createGetRequest(String url, RequestParams headers, RequestParams params) {
        // HttpUrl.get throws on a malformed or non-http(s) URL, so a bad url fails before the
        // request is built. Query parameters already in the URL stay and new ones are appended, so
        // ".../list?a=1" with b=2 gives ".../list?a=1&b=2".
        HttpUrl httpUrl = HttpUrl.get(url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(buildHeaders(headers))
                .get()
                .build();
    }

    /**
     * 表单 POST。
     *
     * @param headers 请求头，可为 null
     * @param params  表单字段，可为 null（空表单）
     */
    public static Request createPostRequest(String url, RequestParams headers, RequestParams params) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        // Request.Builder parses the string URL; the form body is always attached, so null params
        // still give a POST with no fields.
        return new Request.Builder()
                .url(url)
                .headers(buildHeaders(headers))
                .post(bodyBuilder.build())
                .build();
    }

    /**
     * JSON POST。json 为 null 时发送空串。
     */
    public static Request createPostRequest(String url, RequestParams headers, String json) {
        // The content type is always JSON in UTF-8, even for the empty string sent in place of
        // null.
        RequestBody body = RequestBody.create(JSON_TYPE, json == null ? "" : json);
        return new Request.Builder()
                .url(url)
                .headers(buildHeaders(headers))
                .post(body)
                .build();
    }

    private static Headers buildHeaders(RequestParams headers) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.urlParams.entrySet()) {
                // Headers.Builder.add throws on null or illegal names and values, and a repeated
                // name adds a second header instead of replacing the first.
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
