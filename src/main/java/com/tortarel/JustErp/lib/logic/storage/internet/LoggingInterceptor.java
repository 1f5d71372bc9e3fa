/*
 * OkHttp interceptor that reads the Method and Args out of the form-encoded __CALLBACKPARAM
 * request field, adds APP_VERSION and OS_TYPE headers to each request it sees, records a start
 * event and times the call. The app version is reduced once, in a static block, by joining its
 * first three dot-separated parts. Only when the round trip exceeds LogConfig.timeOut does it read
 * the response body, without consuming it, and pass the request, the response and the server
 * timing headers to AsyncLogUtil.api. VolleyUtil installs one instance on its shared client, so
 * the field layout parsed here is the one getPostData builds.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import net.jaltador.small.Small;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static String version="";

    static{
        version= SystemUtil.getAPPVersion(Small.getContext());
        String[] cells = version.split("\\.");
        if(cells.length>=3){
            version=cells[0]+cells[1]+cells[2];
        }

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        //打印请求日志
        Request request = chain.request();
        String APIname = "";
        String RequestContent = "";
        // instanceof is false for a null body, so bodiless requests skip parsing and are logged
        // with an empty APIname and RequestContent.
        if (request.body() instanceof RequestBody) {
            String bodyToString = bodyToString(request);
            try {
                // Each field value is URL-decoded after splitting. If parsing fails, the catch only logs,
                // APIname and RequestContent stay empty, and the request still goes out.
                String[] arrBodyToString = bodyToString.split("&");
                for (String item : arrBodyToString
                    ) {
                    String key = item.split("=")[0];
                    if (key.equals("__CALLBACKPARAM")) {
                        // The decoded value is the JSON built by VolleyUtil.getPostData, so Method
                        // names the API and Args holds its serialized argument array.
                        String JSONRequestContent = URLDecoder.decode(item.replace("__CALLBACKPARAM=", ""), "UTF-8");
                        JSONObject jsonObject = JSON.parseObject(JSONRequestContent);
                        APIname = jsonObject.getString("Method");
                        RequestContent = jsonObject.getString("Args");
                        break;
                    }
                }

                Log.d("LoggingInterceptor", "method: " + APIname + " " + RequestContent);
            } catch (Exception e) {
                Log.e("LoggingInterceptor", "intercept: " + bodyToString, e);
            }
        }

        //自定义一系列的操作,例如添加head
        Request.Builder authorization = request.newBuilder();
        // Headers are added, not set, so a request that already carries APP_VERSION or OS_TYPE
        // ends up with both values.
        Headers.Builder headers = request.headers().newBuilder();
        headers.add("APP_VERSION", version);
        headers.add("OS_TYPE", "android");
        authorization.headers(headers.build());
        request = authorization.build();

        Log.e("LoggingInterceptor", "intercept: APP_VERSION === " + headers.get("APP_VERSION") );
        // The logged path is the URL with every occurrence of MapiConfig.URL_ROOT removed; a URL
        // on another base is logged whole.
        HttpLogUtil.addRequestStartEvent(request, request.url().toString().replace(MapiConfig.URL_ROOT, ""), APIname, RequestContent);

        //记录服务器请求时间
        long timeStart = System.currentTimeMillis();
        Response response = chain.proceed(request);
        long timeEnd = System.currentTimeMillis();

        long spendTime = timeEnd - timeStart;

        // Slow calls only; faster responses are returned untouched, with their body unread.
        if (spendTime > LogConfig.timeOut) {
            String startTime = "";
            String endTime = "";
            String spendTimeServer = "";

            // Server timing headers are read only for 2xx responses and default to "0" when
            // absent; for other responses all three stay empty strings.
            if (response.isSuccessful()) {
                startTime = response.header("Server-Start", "0");
                endTime = response.header("Server-End", "0");
                spendTimeServer = response.header("Server-Process", "0");
            }

            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            // Reading a clone leaves the buffered bytes in the original source, so the caller can
            // still read response.body() afterwards.
            Buffer clone = buffer.clone();

            String body = clone.readString(Charset.forName("UTF-8"));

            HttpUrl httpUrl = request.url();

            AsyncLogUtil.api(httpUrl.uri().toString(),
                    APIname,
                    request.method(),
                    request.method().toUpperCase().equals("POST") ? RequestContent : httpUrl.query(),
                    body,
                    response.isSuccessful(),
                    AsyncLogUtil.getFullNow(timeStart),
                    AsyncLogUtil.getFullNow(timeEnd),
                    startTime,
                    endTime,
                    spendTimeServer);
        }


        Log.e("Logging", "intercept()");

        return response;
    }


    /**
     * 获取请求Body
     */
    private static String bodyToString(final Request request) {

        // Writes the body into a fresh Buffer and reads it as UTF-8; on IOException the
        // placeholder "did not work" comes back, which has no __CALLBACKPARAM field and so leaves
        // the API name empty.
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            String value = buffer.readUtf8();
            return value;
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
