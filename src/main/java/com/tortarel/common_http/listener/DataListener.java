/*
 * Abstract result callback; its type argument T is the type that successful response data is
 * parsed into.
 */
package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseResponse;

public abstract class DataListener<T> {
	/**
	 * 请求成功
	 *
	 */
	public abstract void onSuccess(int eventId, BaseResponse<T> response);

	/**
	 * 请求失败
	 *
	 */
	public abstract void onFailure(int eventId, BaseResponse<T> response);
}
