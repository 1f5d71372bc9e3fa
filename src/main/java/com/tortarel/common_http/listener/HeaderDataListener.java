/*
 * Turns DataListener's two callbacks into one header-aware callback. onSuccess and onFailure with
 * a BaseResponse both forward to the abstract onSuccess(int, HeaderResponse), so subclasses tell
 * success from failure only by the response code.
 */
package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.common_http.model.base.HeaderResponse;

/**
 * 需要响应头的监听：成功与失败都走 onSuccess(int, HeaderResponse)，由 code 区分。
 */
public abstract class HeaderDataListener<T> extends DataListener<T> {

    public abstract void onSuccess(int eventId, HeaderResponse<T> response);

    @Override
    public void onSuccess(int eventId, BaseResponse<T> response) {
        onSuccess(eventId, toHeaderResponse(response));
    }

    @Override
    public void onFailure(int eventId, BaseResponse<T> response) {
        onSuccess(eventId, toHeaderResponse(response));
    }

    /**
     * A HeaderResponse passes through by cast. Anything else has its code, msg and data copied
     * into a new one, and a null input gives an empty one whose code is the int default 0.
     */
    private HeaderResponse<T> toHeaderResponse(BaseResponse<T> response) {
        if (response instanceof HeaderResponse) {
            return (HeaderResponse<T>) response;
        }
        HeaderResponse<T> headerResponse = new HeaderResponse<>();
        if (response != null) {
            headerResponse.code = response.code;
            headerResponse.msg = response.msg;
            headerResponse.data = response.data;
        }
        return headerResponse;
    }
}
