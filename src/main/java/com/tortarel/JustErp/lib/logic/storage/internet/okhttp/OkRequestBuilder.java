/*
 * Builds OkHttp requests for the ERP call service. getOkRequest composes the full URL, turns the
 * argument list into a flat form-parameter map, and hands both to buildOkRequest. buildOkRequest
 * fills the body through OKHttpUtils.initBody and the headers through initHeader. The form map
 * packs the method name and positional arguments into one JSON field, adds the shared base
 * parameters from AppConfig and, when logged in, the stored credential and owner ids. The URL
 * root, the referer header and the timestamp header are all worked out from the JustSP test and
 * release settings at the moment each request is built.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.xuexiang.xutil.app.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class OkRequestBuilder {
    private String afterUrl;//结尾url
    /**
     * Positional call arguments. A leading "#params#" string and any PostDataArg entries become
     * top-level form fields instead, and the leading string is removed from this same list.
     */
    private List<Object> dataList; //数据
    private String method; //接口名
    /**
     * Caller-supplied headers. initHeader puts referer and jht_ts into this map itself, so the
     * caller's map is changed by each build.
     */
    private HashMap<String, String> header; //请求头的公参

    private static List<String> authMethods = new ArrayList<>();
    private JustSP mSp = JustSP.getInstance();

    static {
        authMethods.add("GetAppConfig");
    }

    public OkRequestBuilder(String afterUrl, String method, List<Object> dataList, HashMap<String, String> header) {
        this.afterUrl = afterUrl;
        this.method = method;
        this.dataList = dataList;
        this.header = header;
    }


    /**
     * URL and parameters are built first, so the uuid timestamp and the login state are those at
     * call time; the parameter map is then logged and passed on unchanged.
     */
    public Request getOkRequest() {
        String requestUrl = getUrl(afterUrl);//连接
        HashMap<String, String> parameterMap = dataList2Map(method, dataList);//参数
        // HangList calls are not logged.
        if (!method.equals("HangList")) {
            // 登录凭证不写入日志
            HashMap<String, String> logMap = new HashMap<String, String>(parameterMap);
            logMap.remove("u__");
            Log.d("JustRequestUtil", "requestUrl=" + requestUrl + "      parameterMap=" + logMap.toString());
        }
        return buildOkRequest(requestUrl, parameterMap, header);
    }

    //参数
    private HashMap<String, String> dataList2Map(String Method, List<Object> dataList) {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        JSONObject params = new JSONObject();
        params.put("Method", Method);//接口名
        params.put("CallControl", "{page}");// 页码
        JSONArray Args = new JSONArray();

        if (dataList != null) {
            if (dataList.size() > 0) {
                // Only the first element is checked. For a string like {"#params#":{"a":"1"}}, the
                // inner keys are copied as plain fields, giving a=1.
                if (dataList.get(0) instanceof String) {
                    if (((String) dataList.get(0)).contains("#params#")) {
                        JSONObject jsonObject = JSONObject.parseObject((String) dataList.get(0));
                        jsonObject = jsonObject.getJSONObject("#params#");
                        Iterator<String> it = jsonObject.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            parameterMap.put(key, jsonObject.getString(key));
                        }
                        // Dropping the merged string keeps it out of Args. Because this is the
                        // caller's list, a second build from it treats the next element as first.
                        dataList.remove(0);
                    }
                }
            }
            for (Object data : dataList) {
                // Nulls stay in Args so later arguments keep their positions.
                if (data == null) {
                    Args.add(data);
                } else if (data.getClass().getName().indexOf("PostDataArg") >= 0) {
                    PostDataArg postData = (PostDataArg) data;
                    String name = postData.getKey();
                    String value = postData.getValue();
                    parameterMap.put(name, value);
                } else {
                    Args.add(data);
                }
            }
        }

        params.put("Args", Args);//处理参数

        // The value is JSON holding Method, CallControl and Args, e.g. Method "X" with Args
        // [1,"a"].
        parameterMap.put("__CALLBACKPARAM", params.toJSONString());//params数值传入
        parameterMap.put("__CALLBACKID", "ACall1");
        parameterMap.put("__VIEWSTATE", "");
        parameterMap.put("__BASEPARAM", getBaseParam());
        // The credential and owner fields are sent only for a logged-in user; otherwise u__ is
        // sent empty.
        if (mSp.isLogin()) {
            parameterMap.put("u__", mSp.getJustSetting("ReturnValue"));
            // With the flag set, "A,B" yields authorize_co_id=A and owner_co_id=B, and any third
            // part is ignored. A value without a comma fills both fields.
            if (AppConfig.getMapVal("owner_co_flag").equalsIgnoreCase("1")) { //委外仓和委外商
                String co = AppConfig.getMapVal("owner_co_id");
                if (co.contains(",")) {
                    String[] spLtStrings = co.split(",");
                    parameterMap.put("owner_co_id", spLtStrings[1]);//委外仓id 若是不传就取默认用戶
                    parameterMap.put("authorize_co_id", spLtStrings[0]);//"委外商id
                } else {
                    parameterMap.put("owner_co_id", co);
                    parameterMap.put("authorize_co_id", co);//委外商id 不传值就取默认委外商
                }

            } else {
                String co = AppConfig.getMapVal("owner_co_id");
                parameterMap.put("owner_co_id", co);
            }

        } else {
            parameterMap.put("u__", "");
        }
        return parameterMap;
    }

    //公参
    public String getBaseParam() {
        return JSON.toJSONString(AppConfig.sBaseParam);
    }

    /**
     * Appends a uuid query value (the shared UUID plus the current millis), so every URL differs,
     * and then prefixes the chosen root. For example, "/a.aspx" becomes root +
     * "/a.aspx?uuid=U-123&from=sc".
     */
    public String getUrl(String afterUrl) {
        String urlRoot = MapiConfig.URL_ROOT;
        // The configured root is kept in test mode or when RELEASE_IS_FLAG is not "true";
        // otherwise a fixed release host is used.
        if (mSp.getIsTest() || !mSp.getJustSetting("RELEASE_IS_FLAG").equals("true")) {
        } else {
            urlRoot = "https://203.0.113.10";
        }
        String url;

        if (afterUrl.contains("?")) {
            url = afterUrl + "&uuid=" + JustRequestUtil.UUID + "-" + System.currentTimeMillis();
        } else {
            url = afterUrl + "?uuid=" + JustRequestUtil.UUID + "-" + System.currentTimeMillis();
        }
        // from=sc is added only when it is not already a query parameter. Since a "?" is always
        // present by now, it is appended with "&".
        if (!url.contains("?from=sc") && !url.contains("&from=sc")) {
            url += "&from=sc";
        }
        // Outside test mode, GetContracts goes to one of two fixed hosts, picked by whether the
        // current root contains a certain name.
        if (method.equals("GetContracts") && !mSp.getIsTest()) {
            if (urlRoot.contains("tortarel"))
                urlRoot = " https://crm.shop-one.example";
            else
                urlRoot = "https://crm.shop-two.example";

        }
        url = urlRoot + url;
        return url;
    }


    //构建request 类似 原生
    private Request buildOkRequest1(String url, HashMap<String, String> params, HashMap<String, String> header) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            builder.add(key, value);
        }
        FormBody formBody = builder.build();
        //requestBuild
        Request.Builder requestBuild = new Request.Builder();
        requestBuild.url(url);
        if (header != null) {

            //公参
            String urlRoot = MapiConfig.URL_ROOT;
            if (mSp.getIsTest() || !mSp.getJustSetting("RELEASE_IS_FLAG").equals("true")) {
            } else {
                urlRoot = "https://203.0.113.10";
            }
            String referer = url.replace(urlRoot, "");
            if (referer.contains("?")) {
                referer = referer.substring(0, referer.indexOf("?"));
            }
            header.put("referer", referer);
            //添加公参构建request
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuild.header(entry.getKey(), entry.getValue());
            }

        } else {
            String referer;
            if (afterUrl.contains("?")) {
                referer = afterUrl.substring(0, afterUrl.indexOf("?"));
            } else {
                referer = afterUrl;
            }
            requestBuild.header("referer", referer);
        }

        Request request = requestBuild.post(formBody).build();
        return request;
    }

    //构建request 类似 原生
    private Request buildOkRequest(String url, HashMap<String, String> params, HashMap<String, String> header) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        Request.Builder requestBuild = new Request.Builder();
        requestBuild.url(url);
        //requestBody
        OKHttpUtils.initBody(requestBuild, params);
        initHeader(requestBuild, header, url);
        Request request = requestBuild.build();

        return request;
    }

    /**
     * With caller headers, it adds referer and jht_ts to that map and copies every entry onto the
     * builder. Without them, it sets jht_ts, a referer from afterUrl, and a User-Agent.
     */
    private void initHeader(Request.Builder requestBuild, Map<String, String> header, String url) {
        if (header != null) {


            String urlRoot = MapiConfig.URL_ROOT;
            // Same root choice as getUrl, except that GetContracts is not redirected here. In that
            // case the replace finds nothing and the host stays in the referer.
            if (mSp.getIsTest() || !mSp.getJustSetting("RELEASE_IS_FLAG").equals("true")) {
            } else {
                urlRoot = "https://203.0.113.10";
            }
            // Example: root + "/app/x.aspx?uuid=U-1&from=sc" gives a referer of "/app/x.aspx".
            String referer = url.replace(urlRoot, "");
            if (referer.contains("?")) {
                referer = referer.substring(0, referer.indexOf("?"));
            }
            header.put("referer", referer);
            // Current epoch millis and the same moment formatted to milliseconds, joined by "|".
            header.put("jht_ts", System.currentTimeMillis() + "|" + DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss SSS"));
            //添加公参构建request
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuild.header(entry.getKey(), entry.getValue());
            }

        } else {
            requestBuild.header("jht_ts", System.currentTimeMillis() + "|" + DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss SSS"));
            String referer;
            if (afterUrl.contains("?")) {
                referer = afterUrl.substring(0, afterUrl.indexOf("?"));
            } else {
                referer = afterUrl;
            }
            requestBuild.header("referer", referer);

            // The format is the fixed client tag, then the app version name, then the device id,
            // separated by semicolons.
            String userAgent = "Jht-Andoid;" + AppUtils.getAppVersionName() + ";" + DeviceIDUtil.getDeviceId();
            requestBuild.header("User-Agent", userAgent);
        }
    }

    private static String uuid = "";
}
