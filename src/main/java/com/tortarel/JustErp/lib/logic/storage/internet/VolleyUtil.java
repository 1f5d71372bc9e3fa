/*
 * Sends form-encoded RPC-style POSTs through one shared OkHttp client and turns each reply into
 * calls on a JsonHrhander. postData builds the form with getPostData, adds session fields,
 * resolves the base URL and the optional return-value flag, then builds the request with
 * buildPostRequest and enqueues it. The OkHttp callback runs on OkHttp's threads and only packs an
 * error flag and the body text into a Message. A Handler created on the calling thread parses that
 * text as a CallResponse and calls onSuccess or onFailure, then onFinish. The client is created
 * lazily on the first call and kept in a static field for later calls.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;

public class VolleyUtil {

    /**
     * 获取当前请求的post提交数据
     */
    private static String postStr = "";

    /**
     * Must be called on a thread with a Looper, because the Handler that delivers results to
     * delHandle is created during this call; delHandle is therefore called on this thread, not on
     * OkHttp's.
     */
    public static void postData(final Activity mContext, final String afterUrl, final String method, List<Object> args,
                                final JsonHrhander delHandle) {
        Log.d("HTTP", "URL:" + afterUrl + "\n\r METHOD:" + method + "\n\r ARGS:" + JSONObject.toJSONString(args).replace("\\", ""));

        JustSP sp = new JustSP(mContext);

        // Session fields are put after getPostData, so they replace any PostDataArg entries keyed
        // u__ or owner_co_id.
        HashMap<String, String> params = getPostData(method, args);
        if (sp.isLogin()) {
            params.put("u__", sp.getJustSetting("ReturnValue"));
            params.put("owner_co_id", AppConfig.getMapVal("owner_co_id"));
        } else {
            params.put("u__", "");
        }

        String baseurl = MapiConfig.URL_ROOT;

        // In test mode, a non-empty CURRENT_REMOTE_IP_TEST setting replaces MapiConfig.URL_ROOT as
        // the base.
        if (sp.getIsTest()) {
            String val = sp.getJustSetting("CURRENT_REMOTE_IP_TEST");
            if (!StringUtil.isEmpty(val))
                baseurl = val;
        }
        baseurl = baseurl + afterUrl;

        String splitFlag = "#isAllowReturnValue=true";
        boolean isAllowReturnValue = false;

        // The flag is expected as a suffix and removed by length, e.g.
        // "x.aspx#isAllowReturnValue=true" becomes "x.aspx"; it is only detected past index 0.
        if (baseurl.indexOf(splitFlag) > 0) {
            isAllowReturnValue = true;
            baseurl = baseurl.substring(0, baseurl.length() - splitFlag.length());
        }

        try {

            Request request = buildPostRequest(baseurl, params);
            // Stores the form fields in the shared static postStr; in this class it is cleared
            // only on a non-2xx response.
            postStr = params.toString();

            // The first call's URL scheme decides whether the custom trust manager and hostname
            // verifier are attached; later calls reuse this client whatever their scheme.
            if (okClient == null) {
                if (baseurl.startsWith("https")) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    X509TrustManager trustManager = new MyTrustManager();
                    sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                    okClient = new OkHttpClient()
                            .newBuilder()
                            .sslSocketFactory(sslContext.getSocketFactory())
                            .hostnameVerifier(new MyHostnameVerifier())
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(40, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(new LoggingInterceptor())
                            .build();
                } else {
                    okClient = new OkHttpClient()
                            .newBuilder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(40, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(new LoggingInterceptor())
                            .build();
                }
            }


            // A final copy is needed because isAllowReturnValue is reassigned above, and the
            // anonymous Handler reads it later.
            final boolean finalIsAllowReturnValue = isAllowReturnValue;

            Call call = okClient.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures send no responseStr, so the handler reports its generic
                    // timeout/network message.
                    e.printStackTrace();
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("isErrorStatus", true);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // Non-2xx responses report a fixed message; the body is read afterwards only
                    // for logging.
                    if (!response.isSuccessful()) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putBoolean("isErrorStatus", true);
                        data.putString("responseStr", "系统编译错误");
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        MyLog.d("tt", response.body().string());
                        postStr = "";
                        return;
                    }

                    Message msg = new Message();
                    Bundle data = new Bundle();

                    String responseStr = "";
                    try {
                        responseStr = response.body().string().trim();
                        Log.d("HTTP", "RESPONSE:" + responseStr);
                        // A body starting with this access-denial prefix is passed through as the
                        // error text.
                        if (responseStr.startsWith("您没有访问")) {
                            data.putBoolean("isErrorStatus", true);
                            data.putString("responseStr", responseStr);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            return;
                        }

                        // An HTML page in place of the expected text is treated as an error, and
                        // its markup is passed through as the message.
                        if (responseStr.contains("<!DOCTYPE html>") && responseStr.contains("<html xmlns")) {
                            data.putBoolean("isErrorStatus", true);
                            data.putString("responseStr", responseStr);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            return;
                        }

                        Log.v("data", responseStr);
                        // Strips a leading "0|" marker, e.g. 0|{...} becomes {...}, before the
                        // handler parses it.
                        if (responseStr.startsWith("0|"))
                            responseStr = responseStr.substring(2);

                        data.putBoolean("isErrorStatus", false);
                        data.putString("responseStr", responseStr);
                        msg.setData(data);
                        mHandler.sendMessage(msg);

                    } catch (Exception e) {
                        // A failure while reading the body sends no responseStr, which also yields
                        // the generic message.
                        data.putBoolean("isErrorStatus", true);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }


                }


                // Built while the Callback is constructed inside postData, so it is bound to that
                // thread's Looper, and every message sent above is handled there.
                Handler mHandler = new Handler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleMessage(Message msg) {

                        boolean isErrorStatus = msg.getData().getBoolean("isErrorStatus");
                        if (isErrorStatus) {

                            // A missing or empty responseStr falls back to the generic
                            // timeout/network text; both branches use code 9999.
                            if (msg.getData() != null && msg.getData().get("responseStr") != null && msg.getData().get("responseStr").toString().length() > 0) {

                                delHandle.onFailure("9999", msg.getData().get("responseStr").toString());
                            } else
                                delHandle.onFailure("9999", "错误\r\n服务器请求超时或网络出错再尝试！");
                            delHandle.onFinish();
                            return;
                        }


                        try {

                            String json = msg.getData().getString("responseStr");
                            CallResponse response = JSONObject.parseObject(json, CallResponse.class);

                            if (response.IsSuccess) {

                                // A null ReturnValue is tolerated when the URL carried the flag or
                                // the saved setting isAllowReturnValue is "true".
                                boolean isAllowreturnValue = finalIsAllowReturnValue;
                                JustSP sp = new JustSP(mContext);
                                if (!sp.getJustSetting("isAllowReturnValue").equals("true")) {

                                } else {
                                    isAllowreturnValue = true;
                                }

                                if (response.ReturnValue != null) {

                                    // Nulls inside the serialized value become empty strings, e.g.
                                    // {"a":null} turns into {"a":""}, and the field holds that
                                    // String afterwards.
                                    response.ReturnValue = response.ReturnValue.toString().replace("\":null", "\":\"\"");
                                } else {

                                    if (isAllowreturnValue) {

                                    } else {
                                        // Otherwise a null ReturnValue is logged as a crash with
                                        // the raw JSON and reported as code 0001.
                                        AsyncLogUtil.crash(afterUrl + "--" + method + "返回值为空", json);
                                        delHandle.onFailure("0001", "网络接口请求异常，稍后再尝试！");
                                        delHandle.onFinish();
                                        return;
                                    }
                                }
                                // None of the Messages built above set obj, so httpRes is null
                                // here.
                                HttpResponse httpRes = (HttpResponse) msg.obj;
                                delHandle.onSuccess(response, httpRes);

                            } else {

                                // ExceptionMessage is preferred and an empty one falls back to
                                // Message; this path reaches onFinish below, so each handled
                                // message ends with one onFinish.
                                String errMsg = response.ExceptionMessage;
                                if (StringUtil.isEmpty(response.ExceptionMessage))
                                    errMsg = response.Message;

                                delHandle.onFailure("001", errMsg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse error, or an exception thrown from onSuccess, lands here as
                            // code 9999.
                            delHandle.onFailure("9999", "未知错误\r\n" + e.getMessage());
                            delHandle.onFinish();
                            return;
                        }
                        delHandle.onFinish();


                    }
                };

            });


        } catch (Exception e) {

            // Runs on the caller thread when building the request, the TLS context or the client
            // throws; here onFinish comes before onFailure, the reverse of the handler's order.
            e.printStackTrace();
            delHandle.onFinish();
            delHandle.onFailure("9999", "错误:" + (e == null ? "接口报错" : e.getMessage()));

        }


    }


    /**
     * Server chains are judged only by the platform default trust manager, which is looked up
     * afresh on every check.
     */
    public static class MyTrustManager implements X509TrustManager {

        // Looks up the platform's default trust manager
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            // Takes the first X509TrustManager the default factory offers; factory errors and the
            // case where none is found both surface as CertificateException.
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default trust manager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array rather than null.
            return new X509Certificate[0];
        }
    }

    public static class MyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Defers to the process-wide default verifier, read at each call, so replacing that
            // default changes this check too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    //Put Post Args
    private static HashMap<String, String> getPostData(String method, List<Object> args) {
        // Builds the form for one call: a JSON __CALLBACKPARAM holding Method, CallControl and
        // Args, plus each PostDataArg as its own field. For example, args [5, PostDataArg(k,v),
        // null] give Args [5,null], a field k=v and the three fixed fields.
        HashMap<String, String> data = new HashMap<String, String>();
        JSONObject jobj = new JSONObject();
        jobj.put("Method", method);
        jobj.put("CallControl", "{page}");
        JSONArray aryArgs = new JSONArray();

        if (args != null) {
            for (Object obj : args) {

                // Nulls stay in Args as JSON null, so they still take up a position in the array.
                if (obj == null) {
                    aryArgs.add(obj);
                    continue;
                }

                // Matched by class name and then cast; the argument leaves Args and becomes a form
                // field, and for duplicate keys the last one wins.
                if (obj.getClass().getName().indexOf("PostDataArg") >= 0) {
                    PostDataArg arg = (PostDataArg) obj;
                    data.put(arg.getKey(), arg.getValue());
                    continue;
                }
                aryArgs.add(obj);
            }
        }

        jobj.put("Args", aryArgs);

        String strParam = jobj.toJSONString();
        // Put after the PostDataArg entries, so these three keys override a PostDataArg with the
        // same key.
        data.put("__CALLBACKPARAM", strParam);
        data.put("__CALLBACKID", "ACall1");
        data.put("__VIEWSTATE", "");
        return data;
    }

    /**
     * Shared by every postData call once created; nothing in this class resets it.
     */
    private static OkHttpClient okClient = null;

    private static Request buildPostRequest(String url, HashMap<String, String> params) {
        // A null map produces a POST with an empty form body.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // FormBody URL-encodes each name and value; fields follow HashMap iteration order, which
        // is unspecified.
        FormBody.Builder builder = new FormBody.Builder();
        Iterator keys = params.keySet().iterator();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            builder.add(key, params.get(key));
        }

        RequestBody requestBody = builder.build();
        return (new Request.Builder()).url(url).post(requestBody).build();
    }


}
