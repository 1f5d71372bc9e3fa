/*
 * Builds analytics events for the start, end, transport error and business error of an HTTP
 * request, and sends them through StaticsManager with MapiConfig.URL_ROOT. Each method reads the
 * request's "jht_ts" header, expected as "traceId|startTime". The end and error events measure the
 * gap from that start time to now using one date pattern and put it into a named bucket with
 * getCostRang. Every method swallows all exceptions, so a logging failure never reaches the
 * request code and simply drops that event.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import com.braletro.app.lib.statics.StaticsManager;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class HttpLogUtil {

    //开始请求
    public static final String REQUEST_START = "request_start";
    //结束请求
    public static final String REQUEST_END = "request_end";
    //请求出错
    public static final String REQUEST_ERROR = "request_error";
    //请求业务异常
    public static final String REQUEST_BIZ_ERROR = "request_biz_error";

    /**
     * Logs the start time taken from the header, not the current time. Call arguments are included
     * for every method except "Login".
     */
    public static void addRequestStartEvent(final Request request, final String url, final String method, final String args) {
        try {
            String trace = "无数据";
            String time = "";
            List<String> values = request.headers("jht_ts");
            // If the header is missing, trace keeps the default text and time stays empty. "t1|x"
            // gives trace "t1" and time "x", while "t1" or "a|b|c" keeps the whole value as trace
            // with an empty time.
            if (values != null && values.size() > 0) {
                trace = values.get(0);
                String[] strings = trace.split("\\|");
                if (strings != null && strings.length == 2) {
                    trace = strings[0];
                    time = strings[1];
                }
            }
            Map<String, Object> eventArgs = new HashMap<>();
            eventArgs.put("trace_id", trace);
            eventArgs.put("url", url);
            eventArgs.put("method", method);
            // A null method throws here, and the catch below drops the event without a trace.
            if (!method.equals("Login")) {//登录请求不记录参数
                eventArgs.put("args", args);
            }
            eventArgs.put("time", time);
            StaticsManager.Companion.sendEvent(REQUEST_START, eventArgs, MapiConfig.URL_ROOT);
        } catch (Exception e) {
        }
    }


    /**
     * Sends trace, cost, cost bucket and the current time. The response is included except for the
     * two methods named below.
     */
    public static void addRequestEndEvent(final Request request, final String url, final String method, final Object result) {
        try {
            String trace = "无数据";
            String time = "";
            List<String> values = request.headers("jht_ts");
            if (values != null && values.size() > 0) {
                trace = values.get(0);
                String[] strings = trace.split("\\|");
                if (strings != null && strings.length == 2) {
                    trace = strings[0];
                    time = strings[1];
                }
            }
            final String pattern = "yyyy-MM-dd HH:mm:ss SSS";
            String now = DateUtil.getNowTime(pattern);
            // The start time from the header and the current time are parsed with the same
            // pattern, so the header must use it too.
            long time_take = DateUtil.subDateLong(pattern, time, now);
            Map<String, Object> eventArgs = new HashMap<>();
            eventArgs.put("trace_id", trace);
            eventArgs.put("url", url);
            eventArgs.put("cost", time_take + "");
            eventArgs.put("cost_rang", getCostRang(time_take));
            eventArgs.put("method", method);
            eventArgs.put("time", now);
            //这两个请求不记录返回结果
            if (!method.equals("GetItemSkusNoStock") && !method.equals("CustomerList"))
                eventArgs.put("response", result);
            StaticsManager.Companion.sendEvent(REQUEST_END, eventArgs, MapiConfig.URL_ROOT);
        } catch (Exception e) {
        }
    }

    /**
     * Same fields as addRequestErrorEvent, but the event is named REQUEST_BIZ_ERROR, for failures
     * that the server reports in its reply.
     */
    public static void addRequestBieErrorEvent(Request request, String url, String method, Object errorMsg) {
        try {
            String trace = "无数据";
            String time = "";
            List<String> values = request.headers("jht_ts");
            if (values != null && values.size() > 0) {
                trace = values.get(0);
                String[] strings = trace.split("\\|");
                if (strings != null && strings.length == 2) {
                    trace = strings[0];
                    time = strings[1];
                }
            }
            final String pattern = "yyyy-MM-dd HH:mm:ss SSS";
            String now = DateUtil.getNowTime(pattern);
            long time_take = DateUtil.subDateLong(pattern, time, now);
            Map<String, Object> eventArgs = new HashMap<>();
            eventArgs.put("trace_id", trace);
            eventArgs.put("url", url);
            eventArgs.put("cost", time_take + "");
            eventArgs.put("cost_rang", getCostRang(time_take));
            eventArgs.put("method", method);
            eventArgs.put("time", now);
            eventArgs.put("errorMsg", errorMsg);
            StaticsManager.Companion.sendEvent(REQUEST_BIZ_ERROR, eventArgs, MapiConfig.URL_ROOT);
        } catch (Exception e) {
        }
    }

    /**
     * Used for failed calls. The error object goes in as is under "errorMsg".
     */
    public static void addRequestErrorEvent(final Request request, final String url, final String method, Object errorMsg) {
        try {
            String trace = "无数据";
            String time = "";
            List<String> values = request.headers("jht_ts");
            if (values != null && values.size() > 0) {
                trace = values.get(0);
                String[] strings = trace.split("\\|");
                if (strings != null && strings.length == 2) {
                    trace = strings[0];
                    time = strings[1];
                }
            }

            final String pattern = "yyyy-MM-dd HH:mm:ss SSS";
            String now = DateUtil.getNowTime(pattern);
            long time_take = DateUtil.subDateLong(pattern, time, now);
            Map<String, Object> eventArgs = new HashMap<>();
            eventArgs.put("trace_id", trace);
            eventArgs.put("url", url);
            eventArgs.put("cost", time_take + "");
            eventArgs.put("cost_rang", getCostRang(time_take));
            eventArgs.put("method", method);
            eventArgs.put("time", now);
            eventArgs.put("errorMsg", errorMsg);
            StaticsManager.Companion.sendEvent(REQUEST_ERROR, eventArgs, MapiConfig.URL_ROOT);
        } catch (Exception e) {
        }
    }

    /**
     * Each lower bound belongs to its bucket: 99 gives "0 - 100", 100 and 250 give "100 - 500",
     * 5000 gives "5-10秒", and anything below 100, negatives included, gives "0 - 100".
     */
    public static String getCostRang(long time_take) {
        if (time_take < 100) {
            return "0 - 100";
        } else if (time_take >= 100 && time_take < 500) {
            return "100 - 500";
        } else if (time_take >= 500 && time_take < 1000) {
            return "500 - 1000";
        } else if (time_take >= 1000 && time_take < 5000) {
            return "1-5秒";
        } else if (time_take >= 5000 && time_take < 10000) {
            return "5-10秒";
        } else {
            return "10秒以上";
        }
    }


}
