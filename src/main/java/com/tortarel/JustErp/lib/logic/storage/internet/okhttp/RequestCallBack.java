/*
 * Base class for request callbacks that ResponseHandle drives. ResponseHandle reads method, url
 * and args for routing, logging and debug events. returnResponse asks it to pass the raw OkHttp
 * Response straight back. An inner callback, when set, is notified before this one.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

public abstract class RequestCallBack<T> {
    public String method = "";
    public String url = "";
    public String args = "";

    /**
     * 请求成功调用
     */
    public abstract void onSuccess(T t, String msg);

    /**
     * 请求失败调用
     */
    public abstract void onFailure(int errCode, String errMsg);

    /**
     * When true, handleResponse hands the raw Response to onSuccess at once, on the calling
     * thread, without reading the body.
     */
    public boolean returnResponse = false;//是否返回okresponse

    public RequestCallBack setReturnResponse(boolean returnResponse) {
        this.returnResponse = returnResponse;
        return this;
    }



    /**
     * Secondary listener. On failure it receives the message prefixed with the method name.
     */
    RequestCallBack innerRequestCallBack;

    public RequestCallBack getInnerRequestCallBack() {
        return innerRequestCallBack;
    }

    public void setInnerRequestCallBack(RequestCallBack innerRequestCallBack) {
        this.innerRequestCallBack = innerRequestCallBack;
    }
}
