/*
 * Plain holder for an ERP reply: success flag, message, untyped return value and re-login flag.
 */
package com.tortarel.common_http.model.base;

/**
 * ERP 接口的原始返回外壳，字段名与服务端一致。
 */
public class BaseErpResponse {

    public boolean IsSuccess;
    public String Message;
    public Object ReturnValue;
    /**
     * true 表示登录信息已失效，需要重新登录
     */
    public boolean GotoLogin;
}
