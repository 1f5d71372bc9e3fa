/*
 * Record of one request. All four values are fixed in the constructor and can only be read
 * afterwards.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 一次请求的记录，发给调试悬浮窗
 */
public class NetWorkEvent {
    private String url;
    private String method;
    private String args;
    private String response;

    /**
     * Stores each argument as given, null included.
     */
    public NetWorkEvent(String url, String method, String args, String response) {
        this.url = url;
        this.method = method;
        this.args = args;
        this.response = response;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getArgs() {
        return args;
    }

    public String getResponse() {
        return response;
    }
}
