package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import java.util.HashMap;
import java.util.List;

/**
 * IHttpProcessor over OkNetCore, through JustRequestUtil so the callback is filled in the same way.
 */
public class OkHttpProcessor implements IHttpProcessor {
    @Override
    public void post(String url, String method, List<Object> args, HashMap<String, String> headers, RequestCallBack callBack) {
        JustRequestUtil.post(url, method, args, headers, callBack);
    }
}
