/*
 * Sends a form POST to MapiConfig.URL_ROOT plus a method name on a new thread, and reports the
 * outcome to a JsonHrhander. Two Handlers created on the caller's thread carry the result back.
 * The worker builds the client, sends the request with retries on status 500, and reads the body
 * on status 200. The reply is parsed into a CallResponse, and its IsSuccess decides between
 * onSuccess and onFailure. Timing, URL, request and response are written into an ApiRequestModel
 * as the call goes. The two POST methods only log the cookie store.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xutils.http.RequestParams;

/**
 * 用来提供网络请求工具
 * 
 * 
 */
public class HttpUtil {

	private static String TAG = "HttpUtil";

	public static void POST(Context context, String methodName, CookieStore cookieStore) {

		POST(context, methodName, new RequestParams(), cookieStore);
	}

	public static String getUserAgent() {
		return "";
	}

	public static void POST(Context context, String methodName, RequestParams params, CookieStore cookieStore) {

		String cookieStr = cookieStore.toString();
		
		DebugLog.i("cookie=" + cookieStr);

	}

	/**
	 * 失败或者成功的一定要记得调用onFinish();
	 * 
	 * @param method
	 * @param param
	 * @param delHandle
	 */
	public static void post(final String method, final TreeMap<String, String> param,
			final JsonHrhander delHandle) {

		// The request runs on a new thread. resultHandler and failureHandler are fields of this
		// Runnable, created on the calling thread, so post must be called from a thread with a
		// Looper, and all delHandle callbacks run there. Order: a transport exception gives
		// onFailure then onFinish; a non-200 status or an unreadable body gives onFinish only; a
		// parsed reply gives onSuccess or onFailure("001"), then onFinish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One start timestamp is taken. It is written to vo here and written again after
				// the client is built.
				long startMillis = System.currentTimeMillis();
				ApiRequestModel vo = new ApiRequestModel();
				vo.setStart_time(AsyncLogUtil.getFullNow(startMillis));
				// No separator is added, so URL_ROOT must end where the method name can be
				// appended directly.
				String url = MapiConfig.URL_ROOT + method;
				vo.setUrl_method(method);
				vo.setMethod("POST");
				vo.setUrl(url);
				vo.setRequest_data(param.toString());
				HttpPost post = new HttpPost(url);
				ArrayList<BasicNameValuePair> data = getPostData(param);
				// A property value containing "Android" gets "JustErp Android" in its place. One
				// without "Android" gets "JustErp Android" appended with no space before it.
				String userAgent = System.getProperty("http.agent");
				userAgent = userAgent.replace("Android", "JustErp Android");
				userAgent = userAgent.indexOf("JustErp Android") < 0 ? userAgent + "JustErp Android" : userAgent;
				post.addHeader("User-Agent", userAgent);

				HttpResponse response = null;
				// 2 means no usable reply and 0 means a final status of 200. Nothing else is ever
				// assigned.
				int httpStatus = 2;

				// These settings are shared by the connection manager and the client. The content
				// charset only sets the default, because the form entity below names UTF-8 itself.
				BasicHttpParams params = new BasicHttpParams();
				// 升级HTTP1.1版本
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				// 设置字符编码
				HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
				// 其他一些设置
				HttpProtocolParams.setUseExpectContinue(params, true);
				HttpClient httpClient = null;
				try {
					// 使用系统证书校验与主机名校验
					SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

					SchemeRegistry schemeRegistry = new SchemeRegistry();
					// Plain HTTP uses port 80, and HTTPS uses port 443 with the default SSL socket
					// factory.
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

					schemeRegistry.register(new Scheme("https", sf, 443));
					ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

					httpClient = new DefaultHttpClient(ccm, params);

				} catch (Exception e) {

					e.printStackTrace();
					// A setup failure is only recorded in vo. The request step below still runs
					// with httpClient null.
					vo.setSuccess(false);
					long endMillis = System.currentTimeMillis(); // 记录结束时间
					vo.setEnd_time(AsyncLogUtil.getFullNow(endMillis));
					vo.setResponse_data(e.toString());
				}
				vo.setStart_time(AsyncLogUtil.getFullNow(startMillis));
				try {
					// Parameters are form-encoded as UTF-8, whatever the default charset above.
					post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
					response = httpClient.execute(post);
					// Gives at most two retries, so at most three requests. For example, statuses
					// 500, 500, 200 end with a 200 reply, while 500, 500, 500 leave a 500 reply
					// that the check below rejects.
					for (int i = 0; i < 2; i++) { // 返回500时重试
						if (response.getStatusLine().getStatusCode() == 500) {
							if (response.getEntity() != null) {
								// The old reply's body is consumed before re-sending so that its
								// connection is released back to the manager.
								response.getEntity().consumeContent();
							}
							response = httpClient.execute(post);
						} else {
							break;
						}
					}
					// Any final status other than 200 aborts the request and leaves httpStatus at
					// 2.
					if (response.getStatusLine().getStatusCode() != 200) {
						post.abort();
					} else {
						httpStatus = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					vo.setResponse_data(e.toString());
					// After this, httpStatus is still 2, so the else branch below also sends an
					// error message and onFinish follows onFailure.
					failureHandler.sendEmptyMessage(0);
				}
				vo.setSuccess(httpStatus == 0);
				long endMillis = System.currentTimeMillis(); // 记录结束时间
				vo.setEnd_time(AsyncLogUtil.getFullNow(endMillis));

				Message msg = new Message();
				Bundle dataBundle = new Bundle();
				// The HttpResponse travels with the message so that resultHandler can pass it to
				// onSuccess.
				msg.obj = response;
				if (0 == httpStatus) {
					try {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						StringBuffer buffer = new StringBuffer();
						// The body is decoded with the platform default charset, and readLine
						// drops line breaks, so a multi-line reply reaches the parser as one
						// joined line.
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						String str = null;
						while ((str = reader.readLine()) != null) {
							buffer.append(str);
						}
						reader.close();
						str = buffer.toString();
						System.out.println(str);
						vo.setResponse_data(str);
						dataBundle.putBoolean("isErrorStatus", false);
						dataBundle.putString("responseStr", str);
						msg.setData(dataBundle);
						// Both the success path and the read failure use resultHandler. Only the
						// isErrorStatus flag tells them apart.
						resultHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						dataBundle.putBoolean("isErrorStatus", true);
						msg.setData(dataBundle);
						vo.setResponse_data(e.toString());
						resultHandler.sendMessage(msg);
					}
				} else {
					dataBundle.putBoolean("isErrorStatus", true);
					msg.setData(dataBundle);
					resultHandler.sendMessage(msg);
					vo.setSuccess(false);
					vo.setResponse_data("状态码：httpStatus" + httpStatus + "异常原因：http error");
				}
				if (httpClient != null) {
					// Shutting down the manager closes its connections. This is skipped when the
					// client could not be built.
					httpClient.getConnectionManager().shutdown();
				}
			};

			Handler resultHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle data = msg.getData();

					// Transport and status errors end with onFinish alone. The failure text, if
					// any, has already come from failureHandler.
					if (data.getBoolean("isErrorStatus")) {
						delHandle.onFinish();
						return;
					}

					String responseStr = msg.getData().getString("responseStr");
					try {
						// The body is parsed with fastjson into CallResponse. A parse error or a
						// null result ends in the catch below with only onFinish.
						CallResponse res = JSONObject.parseObject(responseStr, CallResponse.class);

						if (res.IsSuccess) {
							HttpResponse innerResponse = (HttpResponse) msg.obj;
							delHandle.onSuccess(res, innerResponse);
						} else {
							// With an empty Message and a ClientScript containing the given prompt
							// text, the failure text is replaced by a fixed retry-later message.
							if(StringUtil.isEmpty(res.Message)&& 
									!StringUtil.isEmpty(res.ClientScript) &&
									res.ClientScript.contains("请输入验证码")){
								res.Message = "登录太频繁，请5分钟后再试！";
							}
							// Every server-side failure uses code "001", the same code as a
							// transport failure.
							delHandle.onFailure("001", res.Message);
						}
						delHandle.onFinish();
					} catch (Exception e) {
						// Exceptions thrown by onSuccess or onFailure are caught here too, so
						// onFinish still runs once.
						e.printStackTrace();
						delHandle.onFinish();
					}
				}
			};

			Handler failureHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The failure text is fixed, and the exception details are only written to vo.
					delHandle.onFailure("001", "请求失败，请检测手持网络");
				}
			};
		}).start();

	}

	/**
	 * The TreeMap makes the pairs come out in ascending key order. A null map gives an empty form,
	 * and each key is printed to standard output.
	 */
	private static ArrayList<BasicNameValuePair> getPostData(TreeMap<String, String> param) {
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		if (param != null) {
			for (Map.Entry<String, String> entry : param.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				System.out.println(key);
				parameters.add(new BasicNameValuePair(key, value));
			}
		}
		return parameters;
	}

}
