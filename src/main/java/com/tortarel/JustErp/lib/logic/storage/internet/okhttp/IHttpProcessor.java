/*
 * Declares the one post operation that NetHelper uses to hand page-method calls to whichever
 * sender was configured.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import java.util.HashMap;
import java.util.List;

/**
 * 发送页面方法调用（POST afterUrl，Method + Args）的实现，由 NetHelper.init 指定
 */
public interface IHttpProcessor {
    void post(String url, String method, List<Object> args, HashMap<String, String> headers, RequestCallBack callBack);
}
