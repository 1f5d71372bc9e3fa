/*
 * Calls a server method by POSTing form fields and turns the JSON reply into JsonHrhander
 * callbacks. postData builds the fields with getPostData, adds the login token, picks a base
 * address, appends the method name and sends the request through OkHttp. Both OkHttp callbacks
 * pack their outcome into a Message Bundle and call doData directly, on OkHttp's thread, without
 * passing through any Handler. doData parses a CallResponse and calls onSuccess or onFailure.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;

public class LogVolleyUtil {
    /**
     * onFinish is called only on transport or parse errors. Successful replies and server-reported
     * failures do not trigger it.
     */
    private static void doData(Message msg, final JsonHrhander delHandle) {
        try {
            if (msg.getData().getBoolean("isErrorStatus")) {
                delHandle.onFailure("9999", "未知错误\r\n" + msg.getData().getString("errorMsg"));
                delHandle.onFinish();
                return;
            }
            String responseStr = msg.getData().getString("responseStr");
            CallResponse cr = JSONObject.parseObject(responseStr, CallResponse.class);
            if (cr.IsSuccess) {
                //将返回值中的null替换为空字符串
                if (cr.ReturnValue != null)
                    cr.ReturnValue = cr.ReturnValue.toString().replace("\":null", "\":\"\"");
                // msg.obj is never set by the callbacks in this file, so the second argument is
                // null here.
                delHandle.onSuccess(cr, (HttpResponse) msg.obj);
            } else {
                String errorMsg = cr.ExceptionMessage;
                // Server failures use code "001" and prefer ExceptionMessage, falling back to
                // Message when it is empty.
                delHandle.onFailure("001", StringUtil.isEmpty(errorMsg) ? cr.Message : errorMsg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            delHandle.onFailure("9999", "未知错误\r\n" + ex.getMessage());
            delHandle.onFinish();
        }
    }

    public static void postData(Context context, final String method, final String pageId, List<Object> args, final JsonHrhander delHandle) {
        JustSP justSP = new JustSP(context);
        HashMap<String, String> postParams = getPostData(pageId, args);

        // A logged-in user sends the stored "ReturnValue" setting as u__ plus owner_co_id.
        // Otherwise u__ is sent empty.
        if (justSP.isLogin()) {
            String u__ = justSP.getJustSetting("ReturnValue");

            postParams.put("u__", u__);
            postParams.put("owner_co_id", AppConfig.getMapVal("owner_co_id"));
        } else {
            postParams.put("u__", "");
        }

        String requestUrl = MapiConfig.URL_ROOT;

        // In test mode a non-empty test address replaces the root. Otherwise a non-empty public
        // address replaces it, and the release flag "true" then overrides both with a fixed
        // address.
        if (justSP.getIsTest()) {
            String testIp = justSP.getJustSetting("CURRENT_REMOTE_IP_TEST");
            if (!StringUtil.isEmpty(testIp))
                requestUrl = testIp;
        } else {
            String publicIp = justSP.getJustSetting("CURRENT_REMOTE_IP_PUBLIC");
            if (!StringUtil.isEmpty(publicIp))
                requestUrl = publicIp;

            String isFlag = justSP.getJustSetting("RELEASE_IS_FLAG");
            if (isFlag.equals("true"))
                requestUrl = "https://203.0.113.10";
        }
        // The method name is appended with no separator, so the base must already end with
        // whatever the server path needs before it.
        requestUrl = requestUrl + method;

        Request request;

        try {
            request = buildPostRequest(requestUrl, postParams);

            OkHttpClient client = new OkHttpClient();

            // Only https addresses get a 50-second connect timeout; http keeps OkHttp's defaults.
            if (requestUrl.startsWith("https")) {
                client = client.newBuilder().connectTimeout(50, TimeUnit.SECONDS).build();
            }


            client.newCall(request).enqueue(new Callback() {

                // 请求失败
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putBoolean("isErrorStatus", true);
                    b.putString("errorMsg", e.getMessage());
                    msg.setData(b);

                    doData(msg, delHandle);
                }

                // 请求成功
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    try {
                        String ret = response.body().string();
                        // 去掉返回内容的"0|"前缀
                        if (ret.startsWith("0|")) {
                            ret = ret.substring(2);
                        }
                        b.putBoolean("isErrorStatus", false);
                        b.putString("responseStr", ret);
                        msg.setData(b);
                        doData(msg, delHandle);
                    } catch (Exception ex) {
                        // No errorMsg is stored here, so the failure text ends with "null".
                        b.putBoolean("isErrorStatus", true);
                        msg.setData(b);
                        doData(msg, delHandle);
                    }
                }
            });

        } catch (Exception e) {
            // Request-building errors, such as a malformed URL, are reported at once on the
            // calling thread.
            e.printStackTrace();
            delHandle.onFailure("9999", "未知错误\r\n" + e.getMessage());
            delHandle.onFinish();
        }
    }

    /**
     * A null map produces an empty form body.
     */
    private static Request buildPostRequest(String requestUrl, HashMap<String, String> postParams) {

        if (postParams == null) {
            postParams = new HashMap<String, String>();
        }

        FormBody.Builder body = new FormBody.Builder();
        for (String key : postParams.keySet()) {
            body.add(key, postParams.get(key));
        }

        FormBody formBody = body.build();

        return new Request.Builder()
                .url(requestUrl)
                .post(formBody)
                .build();

    }

    /**
     * PostDataArg arguments become separate form fields and are left out of Args; nulls and all
     * other values go into Args in order. For [5, PostDataArg k=v, null], Args is [5,null] and k=v
     * is sent as its own field.
     */
    private static HashMap<String, String> getPostData(String pageId, List<Object> args) {
        HashMap<String, String> postParams = new HashMap<String, String>();
        JSONObject obj = new JSONObject();

        obj.put("Method", pageId);
        obj.put("CallControl", "{page}");
        JSONArray ja = new JSONArray();

        if (args != null) {
            for (Object arg : args) {
                if (arg == null)
                    ja.add(arg);
                else if (arg.getClass().getName().indexOf("PostDataArg") >= 0) {
                    PostDataArg pda = (PostDataArg) arg;
                    postParams.put(pda.getKey(), pda.getValue());
                } else {
                    ja.add(arg);
                }

            }
        }
        obj.put("Args", ja);
        // pageId goes into the JSON "Method" field, while postData's method argument only forms
        // the URL.
        postParams.put("__CALLBACKPARAM", obj.toJSONString());
        postParams.put("__CALLBACKID", "ACall1");
        postParams.put("__VIEWSTATE", "");

        return postParams;
    }

}
