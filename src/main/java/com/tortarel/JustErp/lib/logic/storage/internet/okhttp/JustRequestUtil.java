package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the page-method calls through OkNetCore. post fills the callback's url, method and args
 * (read by ResponseHandle to unwrap the {"IsSuccess":..,"ReturnValue":..} answer); postJson
 * leaves url empty so its callback gets the raw answer text.
 */
public class JustRequestUtil {
    /**
     * 设备 id（请求参数 uuid 和请求头 jst-devid）
     */
    public static String UUID = "";
    /**
     * 应用版本名（请求头 jst-appv）
     */
    public static String versionName = "";

    private static final String TAG = "JustRequestUtil";

    /**
     * Runs before the caller's callback on every answer; it only logs failures.
     */
    private static final RequestCallBack LOG_CALLBACK = new RequestCallBack() {
        @Override
        public void onSuccess(Object o, String msg) {
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Log.e(TAG, "onFailure: " + errCode + " " + errMsg);
        }
    };

    public static void post(String url, String method, RequestCallBack callBack) {
        post(url, method, new ArrayList<Object>(), null, callBack);
    }

    public static void post(String url, String method, List<?> args, RequestCallBack callBack) {
        post(url, method, args, null, callBack);
    }

    /**
     * The map goes as the single argument, as JSON text: Args = ["{\"payType\":\"x\"}"].
     */
    public static void post(String url, String method, Map<String, ?> params, RequestCallBack callBack) {
        List<Object> args = new ArrayList<Object>();
        args.add(JSON.toJSONString(params));
        post(url, method, args, null, callBack);
    }

    public static void post(String url, String method, List<?> args, HashMap<String, String> headers, RequestCallBack callBack) {
        // A copy, because the request builder takes a leading "#params#" entry out of the list.
        List<Object> argList = args == null ? new ArrayList<Object>() : new ArrayList<Object>(args);
        callBack.url = url;
        callBack.method = method;
        callBack.args = JSON.toJSONString(argList);
        if (callBack.getInnerRequestCallBack() == null) {
            callBack.setInnerRequestCallBack(LOG_CALLBACK);
        }
        OkNetCore.newInstance().post(url, method, argList, headers, callBack);
    }

    /**
     * POSTs obj as a JSON body to the full url; the callback gets the answer text as it is.
     */
    public static void postJson(String url, Object obj, RequestCallBack callBack) {
        callBack.url = "";
        callBack.method = "";
        callBack.args = JSON.toJSONString(obj);
        if (callBack.getInnerRequestCallBack() == null) {
            callBack.setInnerRequestCallBack(LOG_CALLBACK);
        }
        OkNetCore.newInstance().postJson(url, obj, callBack);
    }
}
