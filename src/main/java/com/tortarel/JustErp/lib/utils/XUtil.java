package com.tortarel.JustErp.lib.utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * xUtils 网络请求（注册、验证码、找回密码等 /mobile/api.aspx 接口）
 */
public class XUtil {

    /**
     * POSTs params as form fields with the given headers; the answer text goes to the callback on
     * the main thread.
     */
    public static Callback.Cancelable Post(String url, Map<String, String> headers, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = new RequestParams(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        return x.http().post(requestParams, callback);
    }
}
