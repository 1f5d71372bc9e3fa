/*
 * Generic reply envelope. isSuccess is true only for code 0, so a default-constructed instance
 * also counts as success.
 */
package com.tortarel.common_http.model.base;

/**
 * 统一的接口返回：code 为 0 表示成功（1 失败，-1 网络错误或需要重新登录），msg 为提示，data 为数据。
 */
public class BaseResponse<T> {

    public int code;
    public String msg;
    public T data;

    public BaseResponse() {
    }

    public BaseResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
