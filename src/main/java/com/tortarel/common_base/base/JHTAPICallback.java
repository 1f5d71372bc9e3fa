/*
 * Generic callback that reports either a parsed model with its raw JSON, or an integer failure
 * code with a message.
 */
package com.tortarel.common_base.base;

/**
 * description：平台接口回调
 */

public interface JHTAPICallback<T> {
    public void onSuccess(T model, String json);

    public void onFailed(int failedCode, String errStr);
}
