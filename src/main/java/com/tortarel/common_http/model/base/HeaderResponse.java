/*
 * BaseResponse that also carries the response's OkHttp Headers, which stay null until its creator
 * sets them.
 */
package com.tortarel.common_http.model.base;

import okhttp3.Headers;

public class HeaderResponse<T> extends BaseResponse<T> {

    public HeaderResponse() {
        super();
    }

    public HeaderResponse(int code, String msg) {
        super(code, msg);
    }

    public Headers headers;

}
