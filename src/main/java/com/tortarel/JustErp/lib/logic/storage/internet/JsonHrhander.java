package com.tortarel.JustErp.lib.logic.storage.internet;

import com.tortarel.JustErp.lib.logic.model.CallResponse;

import org.apache.http.HttpResponse;

/**
 * Answer handler of VolleyUtil, LogVolleyUtil and HttpUtil. Failure codes are text: "001" the
 * server refused the call (IsSuccess false), "0001" an empty ReturnValue, "9999" a transport or
 * parse error.
 */
public abstract class JsonHrhander {

    /**
     * IsSuccess 为 true 时调用；response 为 Apache 请求的原始响应（OkHttp 请求时为 null）
     */
    public abstract void onSuccess(CallResponse result, HttpResponse response);

    public abstract void onFailure(String errorCode, String errorMsg);

    /**
     * 请求结束（成功或失败之后）
     */
    public abstract void onFinish();
}
