/*
 * One API call's log: address, method names, payloads, outcome and client and server times, added
 * to the device and user fields from BaseModel. Times are stored as text, so no format is checked
 * here. The no-argument constructor leaves strings null and success false for the setters to fill.
 * The full constructor sets all eleven fields at once.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * 接口调用日志（慢请求由 LoggingInterceptor 记录）
 */
public class ApiRequestModel extends BaseModel {
    private String url;
    /**
     * 接口方法名（__CALLBACKPARAM 中的 Method）
     */
    private String url_method;
    /**
     * HTTP 方法
     */
    private String method;
    private String request_data;
    private String response_data;
    private boolean success;
    /**
     * Kept exactly as passed; nothing here parses or compares these times.
     */
    private String start_time;
    private String end_time;
    /**
     * 服务器处理时间（响应头 Server-Start、Server-End、Server-Process）
     */
    private String server_start_time;
    private String server_end_time;
    private String server_process_time;

    public ApiRequestModel() {
    }

    /**
     * Nine of the eleven parameters are Strings, so swapping two of them, such as start_time and
     * end_time, still compiles and silently stores them in the wrong fields.
     */
    public ApiRequestModel(String url, String url_method, String method, String request_data, String response_data,
                           Boolean success, String start_time, String end_time,
                           String server_start_time, String server_end_time, String server_process_time) {
        this.url = url;
        this.url_method = url_method;
        this.method = method;
        this.request_data = request_data;
        this.response_data = response_data;
        // Takes a Boolean so that null is accepted: null and Boolean.FALSE both give false, and
        // only Boolean.TRUE gives true.
        this.success = success != null && success;
        this.start_time = start_time;
        this.end_time = end_time;
        this.server_start_time = server_start_time;
        this.server_end_time = server_end_time;
        this.server_process_time = server_process_time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_method() {
        return url_method;
    }

    public void setUrl_method(String url_method) {
        this.url_method = url_method;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequest_data() {
        return request_data;
    }

    public void setRequest_data(String request_data) {
        this.request_data = request_data;
    }

    public String getResponse_data() {
        return response_data;
    }

    public void setResponse_data(String response_data) {
        this.response_data = response_data;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Takes a primitive, so unlike the constructor it cannot receive null.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getServer_start_time() {
        return server_start_time;
    }

    public void setServer_start_time(String server_start_time) {
        this.server_start_time = server_start_time;
    }

    public String getServer_end_time() {
        return server_end_time;
    }

    public void setServer_end_time(String server_end_time) {
        this.server_end_time = server_end_time;
    }

    public String getServer_process_time() {
        return server_process_time;
    }

    public void setServer_process_time(String server_process_time) {
        this.server_process_time = server_process_time;
    }
}
