/*
 * Turns an OkHttp Response into calls on a RequestCallBack, with every result and failure posted
 * through the given Handler. handleResponse reads the body once, strips a "0|" prefix, parses it
 * as a CallResponse and picks a path using the three flags: return the whole body, unwrap a
 * code/msg/data envelope, or accept an empty ReturnValue. Successful text goes through
 * handleSuccessData, which parses it into the callback's generic type when one can be found.
 * Failures collect a message in handleFailData and go to both the inner and the outer callback.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.logic.storage.internet.HttpLogUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ResponseHandle {

    private Handler handler;
    private RequestCallBack callBack;
    private boolean isAllowReturnValue = false;//是否容许return value为空串
    private boolean isReturnAll = false;//是否一个json，做为一个对象 直接return
    private boolean isNewApi = false;//是否新提供的数据结构（code/msg/data）

    public ResponseHandle(Handler handler, RequestCallBack callBack, boolean isAllowReturnValue) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;
    }

    public ResponseHandle(Handler handler, RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;
        this.isReturnAll = isReturnAll;
    }

    public ResponseHandle(Handler handler, RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll, boolean isNewApi) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;
        this.isReturnAll = isReturnAll;
        this.isNewApi = isNewApi;
    }

    /**
     * 处理请求返回的response
     */
    public void handleResponse(Response response) {
        CallResponse result;

        if (callBack.returnResponse) {
            callBack.onSuccess(response, "");
            return;
        }
        String responseStr = "";
        try {
            // The body can be read only once, so the string is read here and reused on every path,
            // including the error messages.
            responseStr = response.body().string();
            Log.d("hello-ss", "response.body().string()");
            if (response.isSuccessful()) {
                responseStr = responseStr.trim();
                // Without a url, the trimmed body is delivered as is and never parsed as
                // CallResponse.
                if (StringUtil.isEmpty(callBack.url)) {
                    callBackSuccess(responseStr, "");
                    return;
                }
                Log.d("hello-ss", "responseStr.trim()");
                if (responseStr.startsWith("您没有访问")) {
                    callBackFailure(responseStr);
                    return;
                }
                // For example, "0|{...}" is parsed as "{...}".
                if (responseStr.startsWith("0|")) {
                    responseStr = responseStr.substring(2);
                }
                Log.d("hello-ss", "result--11111");
                result = JSONObject.parseObject(responseStr, CallResponse.class);
                Log.d("hello-ss", "result--22222");
                if (result != null) {

                    if (AppConfig.SHOW_DEBUG && !callBack.method.equalsIgnoreCase("getmsg")) {
                        EventBus.getDefault().post(new NetWorkEvent(callBack.url, callBack.method, callBack.args.replace("\\", ""), responseStr.replace("\\", "")));
                    }
                    // The whole body is delivered before the GotoLogin and IsSuccess checks, so
                    // those flags are not applied in this mode.
                    if (isReturnAll) {
                        handleSuccessData(responseStr, "");
                        return;
                    }

                    if (result.GotoLogin) {
                        callBackFailure("用户登录信息已失效，请重新登录");
                        return;
                    }
                    // ReturnValue must be a JSON string. A non-zero code turns the result into a
                    // failure that carries the code and msg. Code 0 replaces ReturnValue with
                    // "data". Without a "code" key, nothing changes.
                    if(isNewApi){
                        JSONObject jsonObject;
                        jsonObject = JSON.parseObject((String) result.ReturnValue);
                        if(jsonObject.containsKey("code")){
                            int code = jsonObject.getInteger("code");
                            if(code != 0){
                                result.IsSuccess = false;
                                result.code = code;
                                if(jsonObject.containsKey("msg")){
                                    result.ExceptionMessage = jsonObject.getString("msg");
                                }
                            }else{
                                result.ReturnValue = jsonObject.get("data");
                            }
                        }
                    }
                    if (result.IsSuccess) {
                        Log.d("hello-ss", "handleResponse--IsSuccess1111");
                        // A null or empty ReturnValue is an error unless isAllowReturnValue is
                        // set, in which case "" is delivered.
                        if (result.ReturnValue != null && !StringUtil.isEmpty(result.ReturnValue.toString())) {
                            if (!callBack.method.equals("HansgList")) {
                                Log.e("JustRequestUtil:", callBack.method + "===" + result.ReturnValue.toString());
                                Log.d("hello-ss", "handleResponse--IsSuccess2222");
                                HttpLogUtil.addRequestEndEvent(response.request(), callBack.url, callBack.method, responseStr);

                            }
                            handleSuccessData(result.ReturnValue.toString(), result.Message);

                        } else if (isAllowReturnValue) {
                            callBackSuccess("", result.Message);
                            HttpLogUtil.addRequestEndEvent(response.request(), callBack.url, callBack.method, responseStr);
                        } else {
                            callBackFailure("ReturnValue为空，数据非法");
                        }
                    } else {
                        handleFailData(result);
                        HttpLogUtil.addRequestBieErrorEvent(response.request(), callBack.url, callBack.method, responseStr);
                    }
                } else {
                    callBackFailure("服务器请求异常");
                }


            } else {
                responseStr = responseStr.trim();
                callBackFailure("请求失败，接口服务出现异常");
            }
        } catch (Exception e) {
            // For JSON errors the message includes the raw body, to show what failed to parse.
            if (e instanceof JSONException) {

                callBackFailure("json解析错误\n" + callBack.method + "=" + responseStr);
                Log.e("JustRequestUtil:error==", responseStr);
                e.printStackTrace();
            } else {

                e.printStackTrace();
                callBackFailure("服务器数据异常:" + callBack.method + "=" + (e != null ? e.getMessage() : ""));
            }
        }
    }

    /**
     * 处理 成功 数据data
     */
    private void handleSuccessData(String responseStr, String msg) {
        // For new RequestCallBack<User>() this gives User. For RequestCallBack<List<User>> the
        // recursion also gives User, so a JSON array is parsed as a list of User. Without a type
        // argument the text is passed through.
        final Class recursiveTypeClass = getRecursiveTypeClass(callBack.getClass().getGenericSuperclass());
        if (recursiveTypeClass == null) {
            callBackSuccess(responseStr, msg);
            return;
        }
        StringUtil.TEXT_FORMAT textFormat = StringUtil.getJsonType(responseStr);

        switch (textFormat) {
            case JSON_ERROR:
            case TEXT:
                callBackSuccess(responseStr, msg);
                break;
            case JSON_OBJECT:
                callBackSuccess(JSON.parseObject(responseStr, recursiveTypeClass), msg);
                break;
            case JSON_ARRAY:
                callBackSuccess(JSONObject.parseArray(responseStr, recursiveTypeClass), msg);
                break;
            default:
                // Any other format is delivered as an empty string.
                callBackSuccess("", msg);
                break;

        }
    }

    private void handleFailData(CallResponse result) {
        // The message is ExceptionMessage, else Message, else a fixed text, and backticks become
        // line breaks.
        String errMsg = result.ExceptionMessage;
        if (StringUtil.isEmpty(errMsg))
            errMsg = result.Message;
        if (StringUtil.isEmpty(errMsg)) {
            errMsg = "服务器请求失败";
        }
        if (errMsg.contains("`")) {
            errMsg = errMsg.replace("`", "\n");
        }

        // A non-zero code uses the overload that passes the code and appends ",code=N" to the
        // outer callback's message.
        if(result.code != 0){
            callBackFailure(errMsg,result.code);
        }else {
            callBackFailure(errMsg);
        }

        if (!StringUtil.isEmpty(errMsg))
            Log.d("ExceptionMessage", errMsg);
        if (!StringUtil.isEmpty(result.ExceptionText))
            Log.d("ExceptionText", result.ExceptionText);
    }

    /**
     * Uses only the first type argument and descends through nested parameterized types to the
     * innermost one.
     */
    private Class getRecursiveTypeClass(Type mySuperClass) {
        Class mEntityClass = null;
        if (mySuperClass instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) mySuperClass).getActualTypeArguments();
            Type type = types[0];
            if (type instanceof ParameterizedType) {
                mEntityClass = getRecursiveTypeClass(type);
            } else {
                mEntityClass = (Class) types[0];
            }
        }
        return mEntityClass;
    }

    /**
     * The inner callback is notified first. If either one throws, the outer onSuccess may be
     * skipped and a parse-failure message is posted instead.
     */
    private void callBackSuccess(final Object result, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("hello-ss", "handleResponse--IsSuccess55555");
                    if (callBack.getInnerRequestCallBack() != null)
                        callBack.getInnerRequestCallBack().onSuccess(result, msg);
                    callBack.onSuccess(result, msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    callBackFailure("数据解析异常:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Failures posted this way always carry code 0. Only the inner callback's message gets the
     * method prefix.
     */
    private void callBackFailure(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack.getInnerRequestCallBack() != null)
                        callBack.getInnerRequestCallBack().onFailure(0, callBack.method + "===" + msg);
                    callBack.onFailure(0, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The outer callback receives the code both as the argument and in the message text.
     */
    private void callBackFailure(final String msg, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack.getInnerRequestCallBack() != null)
                        callBack.getInnerRequestCallBack().onFailure(code, callBack.method + "===" + msg);
                    callBack.onFailure(code, msg + ",code="+ code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
