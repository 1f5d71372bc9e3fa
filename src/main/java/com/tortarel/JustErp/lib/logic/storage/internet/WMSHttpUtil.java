/*
 * Wraps JustRequestUtil.post so that callers receive an AjaxInfo in Message.obj on their own
 * Handler. The public post methods only choose a result mode: raw string, a JSON value chosen by
 * the first character, or a JSON array. On success the callback converts result.toString()
 * according to that mode; on failure it copies the error code and message. getPrintUtil separately
 * builds a PrintUtil from the PrinterSetting JSON held in AppConfig.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class WMSHttpUtil {
    /**
     * Codes for AjaxInfo.ErrorCode; in this class only HTTP_STATUS_PRASE_ERROR is set, as a
     * string, when array parsing fails.
     */
    public static final int HTTP_STATUS_SUCCESS = 0;
    public static final int HTTP_STATUS_ERROR = 1;
    //这代表返回数据是无效数据，例如网络请求超时、在请求过程发生异常等
    public static final int HTTP_STATUS_SERVER_ERROR = 2;
    //这代表返回数据是Json数据，转Json对象失败。
    public static final int HTTP_STATUS_PRASE_ERROR = 3;

    /**
     * Result modes passed as iReType to postDo, choosing how the returned text becomes
     * AjaxInfo.Obj.
     */
    public static final int HTTP_RETYPE_STATUS_STRING = 0;
    public static final int HTTP_RETYPE_STATUS_OBJECT = 1;
    public static final int HTTP_RETYPE_STATUS_OBJECTARRAY = 2;

    public static void postString(String afterUrl, String method, List<Object> args, final BaseActivity mContext, Handler handler) {
        postDo(afterUrl, method, args, mContext, HTTP_RETYPE_STATUS_STRING, handler);
    }

    public static void postObject(String afterUrl, String method, List<Object> args, final BaseActivity mContext, Handler handler) {
        postDo(afterUrl, method, args, mContext, HTTP_RETYPE_STATUS_OBJECT, handler);
    }

    /**
     * The only overload that passes a caller-chosen dialog flag; the others go through the
     * six-argument postDo, which passes true.
     */
    public static void postObject(String afterUrl, String method, List<Object> args, final BaseActivity mContext, Handler handler, boolean isNeedShowDialog) {
        postDoShowDialog(afterUrl, method, args, mContext, HTTP_RETYPE_STATUS_OBJECT, handler, isNeedShowDialog);
    }

    public static void postObjectArray(String afterUrl, String method, List<Object> args, final BaseActivity mContext, Handler handler) {
        postDo(afterUrl, method, args, mContext, HTTP_RETYPE_STATUS_OBJECTARRAY, handler);
    }

    /**
     * @param afterUrl 链接参数
     * @param args     请求参数
     * @param mContext 上下文
     * @param handler  回调
     */
    private static void postDo(String afterUrl, String method, List<Object> args, final BaseActivity mContext, int iReType, Handler handler) {
        postDo(afterUrl, method, args, mContext, iReType, handler, true);
    }

    private static void postDoShowDialog(String afterUrl, String method, List<Object> args, final BaseActivity mContext, int iReType, Handler handler, boolean isNeedShowDialog) {
        postDo(afterUrl, method, args, mContext, iReType, handler, isNeedShowDialog);
    }

    public static PrintUtil getPrintUtil() {
        PrintUtil printutil = new PrintUtil();

        // PrinterSetting is a JSON object keyed by printer code, and each nested object is
        // registered, e.g. {"P1":{...}} calls AddPrintInfo("P1", {...}); an empty setting returns
        // a PrintUtil with nothing added.
        String printsetting = AppConfig.getMapVal("PrinterSetting");
        if (!StringUtil.isEmpty(printsetting)) {
            JSONObject printsetting_obj = JSONObject.parseObject(printsetting);
            for (String printer_code : printsetting_obj.keySet()) {
                printutil.AddPrintInfo(printer_code, printsetting_obj.getJSONObject(printer_code));
            }
        }

        return printutil;
    }

    /**
     * @param afterUrl 链接参数
     * @param args     请求参数
     * @param mContext 上下文
     * @param delHandle  回调
     */
    public static void postDo(String afterUrl, String method, List<Object> args, final Activity mContext, final int iReType, final Handler delHandle, boolean isNeedShowDialog) {


        // JustRequestUtil makes the request; this method only adapts its callback into a Message,
        // which delHandle handles on its own thread.
        JustRequestUtil.post(afterUrl, method, args, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {

                Object retValue = "";
                String returnValue = result.toString();
                if (returnValue != null) {
                    DebugLog.e(returnValue);
                } else {
                    DebugLog.e("返回数据是null");
                    returnValue = "";
                }


                Message handellerMsg = new Message();
                AjaxInfo ajaxInfo = new AjaxInfo();
                ajaxInfo.IsSuccess = true;
                // SrcReturnValue keeps the raw text in every mode, even when Obj holds a parsed
                // value.
                ajaxInfo.SrcReturnValue = returnValue;
                ajaxInfo.Message = msg;
                if (iReType == HTTP_RETYPE_STATUS_STRING) {
                    retValue = returnValue;
                    ajaxInfo.Obj = retValue;
                } else if (iReType == HTTP_RETYPE_STATUS_OBJECTARRAY) {
                    // Array mode parses the text as a JSON array. A parse failure is reported as
                    // an unsuccessful result carrying the raw text.
                    try {
                        // Text that fails to parse as a JSON array goes to the catch below.
                        retValue = JSONObject.parseArray(returnValue);
                        ajaxInfo.Obj = retValue;
                    } catch (Exception e) {
                        ajaxInfo.IsSuccess = false;
                        ajaxInfo.ErrorCode = "" + HTTP_STATUS_PRASE_ERROR;
                        ajaxInfo.ErrorMsg = returnValue;
                        e.printStackTrace();
                    }
                } else {
                    // Object mode picks the parser by the first character: empty text gives null,
                    // "{" a JSONObject, "[" a JSONArray, and anything else the raw text, e.g. "OK"
                    // stays "OK".
                    try {
                        //数据为空转对象
                        if (StringUtil.isEmpty(returnValue)) {
                            ajaxInfo.Obj = null;
                            //JSON字符串转对象
                        } else if (returnValue.startsWith("{")) {
                            retValue = JSONObject.parseObject(returnValue);
                            ajaxInfo.Obj = retValue;
                            //JSON数据
                        } else if (returnValue.startsWith("[")) {
                            retValue = JSONArray.parseArray(returnValue);
                            ajaxInfo.Obj = retValue;
                            //字符串
                        } else {
                            retValue = returnValue;
                            ajaxInfo.Obj = retValue;
                        }
                    } catch (Exception e) {
                        // Unlike array mode, a parse failure here keeps IsSuccess true and falls
                        // back to the raw text.
                        ajaxInfo.Obj = returnValue;
                        e.printStackTrace();
                    }
                }

                handellerMsg.obj = ajaxInfo;
                delHandle.sendMessage(handellerMsg);

            }

            @Override
            public void onFailure(int ErrorCode, String ErrorMsg) {
                Message handellerMsg = new Message();
                AjaxInfo ajaxInfo = new AjaxInfo();
                ajaxInfo.IsSuccess = false;
                // The numeric code is stored as its decimal string, e.g. 500 becomes "500".
                ajaxInfo.ErrorCode = "" + ErrorCode;
                ajaxInfo.ErrorMsg = ErrorMsg;
                handellerMsg.obj = ajaxInfo;
                delHandle.sendMessage(handellerMsg);
            }
        });
    }

}
