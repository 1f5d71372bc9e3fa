package com.tortarel.JustErp.lib.logic.model;

/**
 * WMSHttpUtil 交给 Handler 的请求结果
 */
public class AjaxInfo {
    public boolean IsSuccess = false;
    /**
     * 失败时的错误码（文本形式）
     */
    public String ErrorCode = "";
    public String ErrorMsg = "";
    /**
     * 服务器返回的 ReturnValue 原文
     */
    public String SrcReturnValue = "";
    public String Message = "";
    /**
     * ReturnValue 转换后的对象（String、JSONObject 或 JSONArray）
     */
    public Object Obj;
}
