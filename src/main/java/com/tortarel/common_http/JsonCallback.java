/*
 * OkHttp callback that turns a response into a BaseResponse, or a HeaderResponse that also carries
 * the response headers when the listener is a HeaderDataListener. Network failures, non-200 codes
 * and missing bodies produce a NETWORK_ERROR response, parse errors produce JSON_ERROR, and a null
 * parse result produces OTHER_ERROR. Parsing uses fastjson with the data type taken from the
 * listener class's generic superclass. Every outcome goes through callback2UI, which posts it to a
 * main-looper Handler.
 */
package com.tortarel.common_http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.listener.HeaderDataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.common_http.model.base.HeaderResponse;
import com.tortarel.common_http.util.tools.Logs;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class JsonCallback<T> implements Callback {

    private static final String TAG = JsonCallback.class.getSimpleName();
    private DataListener<T> mListener;
    private Handler mUIHandler;
    private int eventId;

    /**
     * Negative codes put into locally built error responses, separate from the numbers HTTP status
     * codes use.
     */
    protected final int NETWORK_ERROR = -1; // 网络错误
    protected final int JSON_ERROR = -2; // json数据异常
    protected final int OTHER_ERROR = -3; // 数据异常

    public JsonCallback(int eventId, DataListener<T> listener) {
        this.eventId = eventId;
        this.mListener = listener;
        // Bound to the main looper, so listener calls run on the UI thread whichever OkHttp thread
        // delivered the response.
        this.mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (mListener instanceof HeaderDataListener) {
            callback2UI(false, eventId, new HeaderResponse<T>(NETWORK_ERROR, "服务器请求失败"));
        } else {
            callback2UI(false, eventId, new BaseResponse<T>(NETWORK_ERROR, "服务器请求失败"));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        handleResponse(response);
    }

    private void handleResponse(Response response) {

        // Any code other than exactly 200, including other 2xx codes such as 204, is reported as a
        // network error. The response is closed to release its resources.
        if (response.code() != 200) {
            if (mListener instanceof HeaderDataListener) {
                callback2UI(false, eventId, new HeaderResponse<T>(NETWORK_ERROR, "服务器请求失败"));
            } else {
                callback2UI(false, eventId, new BaseResponse<T>(NETWORK_ERROR, "服务器请求失败"));
            }
            response.close();
            return;
        }

        if (response.body() == null) {
            if (mListener instanceof HeaderDataListener) {
                callback2UI(false, eventId, new HeaderResponse<T>(NETWORK_ERROR, "服务器请求失败"));
            } else {
                callback2UI(false, eventId, new BaseResponse<T>(NETWORK_ERROR, "服务器请求失败"));
            }
            return;
        }
        BaseResponse<T> baseResponse = null;
        try {
            // OkHttp's string() reads the whole body into memory and can be called only once per
            // response.
            String json = response.body().string();

            // If the listener's class extends a parameterized type such as X<Foo>, then Foo
            // becomes T for parsing. Otherwise getRecursiveTypeClass yields null.
            Type type = mListener.getClass().getGenericSuperclass();
            if (mListener instanceof HeaderDataListener) {
                // 使用fastJson方式解析
                baseResponse = JSONObject.parseObject(json, new TypeReference<HeaderResponse<T>>(getRecursiveTypeClass(type)) {
                });

                ((HeaderResponse) baseResponse).headers = response.headers();
            } else {

                // 使用fastJson方式解析
                baseResponse = JSONObject.parseObject(json, new TypeReference<BaseResponse<T>>(getRecursiveTypeClass(type)) {
                });
            }
        } catch (Throwable e) {
            if (mListener instanceof HeaderDataListener) {
                callback2UI(false, eventId, new HeaderResponse<T>(JSON_ERROR, "数据不合法"));
            } else {
                callback2UI(false, eventId, new BaseResponse<T>(JSON_ERROR, "数据不合法"));
            }
            e.printStackTrace();
            return;
        }

        // Parsing that succeeds but yields null, for example because the body is the JSON literal
        // null, is reported as OTHER_ERROR.
        if (baseResponse != null) {
            callback2UI(true, eventId, baseResponse);
        } else {
            if (mListener instanceof HeaderDataListener) {
                callback2UI(false, eventId, new HeaderResponse<T>(OTHER_ERROR, "数据异常"));
            } else {
                callback2UI(false, eventId, new BaseResponse<T>(OTHER_ERROR, "数据异常"));
            }
        }
    }

    /**
     * Delivery always happens later on the main thread, never inline. A null listener drops the
     * result, and any Throwable the listener throws is caught and logged.
     */
    private void callback2UI(final boolean isSuccess, final int eventId, final BaseResponse<T> t) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    try {
                        if (isSuccess) {
                            if (mListener instanceof HeaderDataListener) {
                                ((HeaderDataListener) mListener).onSuccess(eventId, (HeaderResponse<T>) t);
                            } else {
                                mListener.onSuccess(eventId, t);
                            }
                        } else {
                            if (mListener instanceof HeaderDataListener) {
                                ((HeaderDataListener) mListener).onSuccess(eventId, (HeaderResponse<T>) t);
                            } else {
                                mListener.onFailure(eventId, t);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Logs.e(TAG, "callUI-" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * 获取监听的泛型参数类型，本身带泛型时原样返回，例如 List&lt;Foo&gt;
     */
    private Type getRecursiveTypeClass(Type type) {
        Type clazz = null;
        // Only the first type argument is used, and input that is not parameterized yields null.
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            clazz = arguments[0];
        }
        return clazz;
    }
}
