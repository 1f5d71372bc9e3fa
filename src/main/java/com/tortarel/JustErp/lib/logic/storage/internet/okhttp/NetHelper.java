/*
 * Sends every NetHelper.post overload through the five-argument form into a single static
 * IHttpProcessor. If init was never called, processor() creates an OkHttpProcessor on first use.
 * The instance from getInstance holds no state of its own, so callers can use the static posts
 * directly.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entry point for the page-method calls: post(afterUrl, method, [args], [headers], callBack)
 * sends {"Method":method,"Args":args} to MapiConfig.URL_ROOT + afterUrl through the processor set
 * with init (OkHttpProcessor when none was set).
 */
public class NetHelper {
    private static NetHelper instance;
    private static IHttpProcessor processor;

    private NetHelper() {
    }

    /**
     * Takes effect for later posts even after the default was created, because processor() only
     * fills the field while it is null.
     */
    public static void init(IHttpProcessor httpProcessor) {
        processor = httpProcessor;
    }

    public static synchronized NetHelper getInstance() {
        if (instance == null) {
            instance = new NetHelper();
        }
        return instance;
    }

    private static synchronized IHttpProcessor processor() {
        if (processor == null) {
            processor = new OkHttpProcessor();
        }
        return processor;
    }

    public static void post(String url, String method, RequestCallBack callBack) {
        post(url, method, new ArrayList<Object>(), null, callBack);
    }

    public static void post(String url, String method, List<?> args, RequestCallBack callBack) {
        post(url, method, args, null, callBack);
    }

    @SuppressWarnings("unchecked")
    public static void post(String url, String method, List<?> args, HashMap<String, String> headers, RequestCallBack callBack) {
        // The unchecked cast passes the caller's own list on as List<Object>. The default
        // OkHttpProcessor copies it in JustRequestUtil, where a null list becomes empty.
        processor().post(url, method, (List<Object>) args, headers, callBack);
    }
}
