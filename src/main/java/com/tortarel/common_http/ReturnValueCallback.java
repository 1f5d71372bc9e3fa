/*
 * OkHttp callback that turns a JSON reply with IsSuccess, Message, ReturnValue and GotoLogin
 * fields into a BaseResponse and hands it to a DataListener on the main thread. handleResponse
 * checks the HTTP status and body, strips an optional prefix, maps those fields into code, msg and
 * data, then tries to parse data into the listener's generic type. Each path ends in one
 * callback2UI call, success or failure, with eventId passed back unchanged.
 */
package com.tortarel.common_http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseErpResponse;
import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.common_http.util.tools.GenericsUtils;
import com.tortarel.common_http.util.tools.Logs;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ReturnValueCallback implements Callback {

    private static final String TAG = ReturnValueCallback.class.getSimpleName();

    protected final int NETWORK_ERROR = -1;//网络异常
    protected final int JSON_ERROR = -2;//解析异常
    protected final int OTHER_ERROR = -3;//其他异常

    private Handler mUIHandler;
    private int eventId;
    private DataListener mListener;

    public ReturnValueCallback(int eventId, DataListener listener) {
        this.eventId = eventId;
        mListener = listener;
        // The main looper handler moves results off OkHttp's worker thread, so listeners can touch
        // the UI directly.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        callback2UI(false, eventId, new BaseResponse(NETWORK_ERROR, "服务器请求失败"));
    }


    @Override
    public void onResponse(Call call, final Response response) {
        handleResponse(response);
    }

    private void handleResponse(Response response) {

        // Any status other than 200 counts as a network failure, and the body is closed first so
        // the connection is released without being read.
        if (response.code() != 200) {
            if (response.body() != null) {
                response.body().close();
            }
            callback2UI(false, eventId, new BaseResponse(NETWORK_ERROR, "服务器请求失败"));
            return;
        }
        if (response.body() == null) {
            callback2UI(false, eventId, new BaseResponse(NETWORK_ERROR, "服务器请求失败"));
            return;
        }

        try {

            String body = response.body().string();
            // Replies may carry a leading "0|" before the JSON, so "0|{...}" is parsed as "{...}".
            if (body.startsWith("0|")) {
                body = body.substring(2);
            }

            BaseErpResponse erpResponse = JSONObject.parseObject(body, BaseErpResponse.class);
            BaseResponse baseResponse = new BaseResponse<>();
            // data starts as the string form of ReturnValue, or an empty string when it is absent,
            // and may be replaced by a parsed object below.
            baseResponse.data = erpResponse.ReturnValue == null ? "" : erpResponse.ReturnValue.toString();
            baseResponse.msg = erpResponse.Message;
            // IsSuccess maps to code 0 or 1, and GotoLogin overrides either value with -1.
            baseResponse.code = erpResponse.IsSuccess ? 0 : 1;
            if (erpResponse.GotoLogin) {
                baseResponse.code = -1;
            }
            if (baseResponse.isSuccess()) {
                // The target type comes from the listener's generic superclass. When none can be
                // resolved, data stays as the raw string.
                Class currentType = GenericsUtils.getRecursiveTypeClass(mListener.getClass().getGenericSuperclass());
                if (currentType == null) {
                    callback2UI(true, eventId, baseResponse);
                    return;
                }
                // Only data that looks like a whole JSON object or array is parsed, into
                // currentType or into a List of it. Text, empty and malformed-looking data is
                // delivered unparsed.
                TEXT_FORMAT eventFormat = getJsonType(baseResponse.data.toString());
                switch (eventFormat) {
                    case JSON_OBJECT:
                        baseResponse.data = JSON.parseObject(baseResponse.data.toString(), currentType);
                        callback2UI(true, eventId, baseResponse);
                        break;
                    case JSON_ARRAY:
                        baseResponse.data = JSON.parseArray(baseResponse.data.toString(), currentType);
                        callback2UI(true, eventId, baseResponse);
                        break;
                    default:
                        callback2UI(true, eventId, baseResponse);
                        break;
                }
            } else {
                callback2UI(false, eventId, baseResponse);
            }

        } catch (Throwable e) {
            BaseResponse errorResponse = new BaseResponse(JSON_ERROR, "数据不合法");
            callback2UI(false, eventId, errorResponse);
            e.printStackTrace();
        }

    }

    /**
     * Classifies by the first and last character only, without validating the content: "{"a":1}"
     * is JSON_OBJECT, "[1,2]" is JSON_ARRAY, "[1,2" is JSON_ERROR, "ok" is TEXT, and null or "" is
     * EMPTY.
     */
    public static ReturnValueCallback.TEXT_FORMAT getJsonType(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return ReturnValueCallback.TEXT_FORMAT.EMPTY;
        } else {
            char first = msg.charAt(0);
            char[] target = msg.toCharArray();
            char end = target[target.length - 1];
            if (first == '{' && end == '}') {
                return TEXT_FORMAT.JSON_OBJECT;
            } else if (first == '[' && end == ']') {
                return TEXT_FORMAT.JSON_ARRAY;
            } else if (first == '{' || first == '[') {
                return TEXT_FORMAT.JSON_ERROR;
            } else {
                return TEXT_FORMAT.TEXT;
            }
        }
    }

    public enum TEXT_FORMAT {
        JSON_OBJECT,
        JSON_ARRAY,
        JSON_ERROR, TEXT, EMPTY
    }

    /**
     * Delivery is posted to the main thread. A null listener drops the result, and an exception
     * thrown by the listener is logged rather than propagated.
     */
    private void callback2UI(final boolean isSuccess, final int eventId, final BaseResponse response) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    try {
                        if (isSuccess) {
                            mListener.onSuccess(eventId, response);
                        } else {
                            mListener.onFailure(eventId, response);
                        }
                    } catch (Throwable e) {
                        Logs.e(TAG, "callUI-" + e.toString());
                    }
                }
            }
        });
    }

}
