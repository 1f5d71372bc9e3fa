package com.tortarel.JustErp.lib.logic.model;

/**
 * The answer envelope of the page-method calls:
 * {"IsSuccess":true,"ReturnValue":...,"Message":"","ExceptionMessage":"",...}
 */
public class CallResponse {
    public boolean IsSuccess = false;
    /**
     * 返回数据，通常为 JSON 文本
     */
    public Object ReturnValue;
    public String Message;
    public String ExceptionMessage;
    public String ExceptionText;
    /**
     * true 表示登录信息已失效
     */
    public boolean GotoLogin = false;
    public int code = 0;
    public String ClientScript;
}
