/*
 * Bridges page JavaScript to the native screen: methods marked @JavascriptInterface are called
 * from the page, and most of them answer by posting a Message with a numeric code and up to three
 * Bundle strings (content, content2, content3) to the Handler given at construction. _do
 * dispatches commands by name and first turns the callback name into an app.callback(...) template
 * with a %s slot that later results are formatted into. Shared key-value data lives in
 * AppConfig.map and is optionally persisted through HashHelp, and close requests are recorded in
 * AppConfig's FINISH fields.
 */
package com.tortarel.JustErp.app.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;

/**
 * js 和api 的通讯工具
 */

public class WebInterface {
    /**
     * Used to start the scan screen, show toasts, finish, and as the Context for HashHelp and the
     * print service.
     */
    private BaseActivity mContext;
    private WebView webview;

    /**
     * Receives every message this class posts; JavaScript interface methods run on a WebView
     * background thread, so posting lets the handler's thread do the work.
     */
    private Handler handler;

    /**
     * Instantiate the interface and set the context
     */
    public WebInterface(BaseActivity c, WebView webview, Handler handler) {
        mContext = c;
        this.webview = webview;
        this.handler = handler;
    }

    /**
     * 网页端调用原生功能的统一入口
     *
     * @param method 命令名称
     * @param jsFun 返回值的回调函数，末尾附加?时（如back）表示交给原生处理
     * @param url  第一个参数
     * @param var  第二个参数
     * @param cfg  第三个参数
     */
    @JavascriptInterface
    public void _do(String method, String jsFun, String url, String var, String cfg) {
        DebugLog.e("\ncommand:" + method +
                "\ncallback:" + jsFun +
                "\nargs0:" + url +
                "\nargs1:" + var +
                "\nargs2:" + cfg);

        boolean isService = false;
        // A trailing ? marks service mode, which only back uses; e.g. "done?" becomes "done" with
        // isService true. replace removes every ? in the name, not only the last.
        if (jsFun.endsWith("?")) {
            jsFun = jsFun.replace("?", "");
            DebugLog.e(jsFun);
            isService = true;
        }
        // Example: callback "done" becomes javascript:app.callback('done', %s); and String.format
        // later fills %s with the result.
        jsFun = "javascript:app.callback('" + jsFun + "', %s);";

        if ("scan".equals(method)) {
            // 调摄像头扫一扫
            Intent i = new Intent(mContext, CaptureActivity.class);
            i.putExtra("from", "js");
            i.putExtra("jsFun", jsFun);
            // The scan screen receives the template under jsFun and from=js; request code 0
            // returns to mContext's onActivityResult.
            mContext.startActivityForResult(i, 0);
        } else if ("location".equals(method)) {
            DebugLog.e("location");
            // Posts the callback template itself as content, not a location.
            SendMsg(88812, jsFun);
        } else if ("title".equals(method)) {
            // 修改标题
            SendMsg(88801, url);
        } else if ("print".equals(method)) {
            // 打印
            String ip = "";
            String port = "";
            // url must be exactly ip:port, e.g. "printer:9100" splits into two parts; no colon or
            // extra colons leave ip and port empty and the call is refused with a toast.
            String[] spl = url.split(":");
            if (spl.length == 2) {
                ip = spl[0];
                port = spl[1];
            }
            if (StringUtil.isEmpty(ip) || StringUtil.isEmpty(port) || StringUtil.isEmpty(var) || StringUtil.isEmpty(jsFun)) {
                mContext.showToast("调用'print'失败：无效的参数！");
            } else {
                TaskPrint printTask = new TaskPrint();
                printTask.ip = ip;
                printTask.printCode = var;
                printTask.port = StringUtil.toInt(port);

                ServicesPrint.startPrint(mContext, printTask);
                // The callback is posted right after startPrint returns, always carrying err_code
                // 0.
                this.CallBack(jsFun, "{err_code:0,err_message:\"发送成功！\"}");
            }
        } else if ("menu".equals(method)) {
            // 修改右菜单可见性
            SendMsg(88814, url);
        } else if ("open".equals(method)) {
            //和 web.openDataGet 是同一个功能,

            String lastJsonObject = "JSON.stringify(app.data['open'][3])";//得到上一个页面 的返回数据

            // Builds a script that reads app.data['open'][3] in the page and calls back into
            // openDataGet with url, the callback template, that data and cfg. Code 88823 carries
            // every ready-made javascript: string in this class.
            SendMsg(88823, String.format("javascript:android.openDataGet(\"%s\",\"%s\",%s,\"%s\");", url, jsFun, lastJsonObject, cfg));
        } else if ("back".equals(method)) {
            // Service-mode back posts code 88809 with no data; otherwise url and var go as content
            // and content2.
            if (isService) {
                SendMsg(88809);
            } else {
                SendMsg(88810, url, var);
            }
        } else if ("msg".equals(method)) {
            // 消息提示框
            SendMsg(88820, url);
        } else if ("cfm".equals(method)) {
            // 提示框
            SendMsg(88821, url);
        } else if ("opt".equals(method)) {
            // json格式
            SendMsg(88822, url);
        } else if ("set".equals(method)) {
            // 对象类型的值先转成 JSON 字符串再保存
            String lastJsonObject = "var v=  typeof(app.data['set'][3])=='object'? JSON.stringify(app.data['set'][3]):app.data['set'][3];";
            // Object values are stringified in the page before mapAdd; cfg passes through, and
            // mapAdd persists only when it equals "true".
            SendMsg(88823, "javascript:" + lastJsonObject + "android.mapAdd('" + url + "',v,'" + cfg + "')");
        } else if ("get".equals(method)) {
            String val = AppConfig.getMapVal(url);
            // Empty values become null, valid JSON is inserted as-is and other text is
            // JSON-quoted; e.g. stored abc gives app.callback('cb', "abc");.
            SendMsg(88823, String.format(jsFun, (StringUtil.isEmpty(val) ? "null" : JSON.isValid(val) ? val : JSON.toJSONString(val))));

        } else if ("remove".equals(method)) {
            // 删除缓存对象

            AppConfig.map.remove(url);
            // Removes the key from both the in-memory map and HashHelp storage.
            new HashHelp(mContext).remove(url);

        } else if ("close".equals(method)) {
            // Cleared first so only the HTTP branch leaves a URL behind.
            AppConfig.FINISH_OPEN_URL = "";
            // Empty or "false" gives 89102, "true" gives 89103, and a value starting with http in
            // any case gives 89104 and stores the URL; any other value keeps the previous
            // FINISH_NOW while 88824 is still posted.
            if (StringUtil.isEmpty(url) || url.equals("false")) {
                AppConfig.FINISH_NOW = 89102;
            } else if (url.equals("true")) {
                AppConfig.FINISH_NOW = 89103;
            } else if (url.toUpperCase().startsWith("HTTP")) {
                AppConfig.FINISH_NOW = 89104;
                AppConfig.FINISH_OPEN_URL = url;
            }
            SendMsg(88824);
        } else if ("goto".equals(method)) {
            // content2 is empty and content3 is "false", the same slots openDataGet fills with the
            // cleaned data and json3.
            SendMsg(88808, url, "", "false");

        } else if ("landscape".equals(method)) {
            SendMsg(88829, url);

        } else if ("finish".equals(method)) {
            // Finishes the activity from the calling thread instead of posting through the
            // handler.
            mContext.finish();
        }
    }

    public void showSource(String html) {
        DebugLog.i("html=" + html);
    }

    protected void CallBack(String jsFun, String result) {
        // jsFun must be a template from _do with one %s; e.g. {err_code:0} becomes
        // javascript:app.callback('cb', {err_code:0});.
        SendMsg(88823, String.format(jsFun, result));
    }

    protected void SendMsg(int what) {
        // obtainMessage returns a pooled Message already targeted at handler.
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what, String jsValue) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("content", jsValue);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what, String jsValue, String title) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("content", jsValue);
        b.putString("content2", title);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what, String jsValue, String title, String cfg) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("content", jsValue);
        b.putString("content2", title);
        b.putString("content3", cfg);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void reLoadHome() {
        // Built with new Message instead of obtainMessage; sendMessage still targets handler.
        Message msg = new Message();
        msg.what = 88802;
        handler.sendMessage(msg);
    }

    /**
     * 表头加载完成后触发方法,function(url) script("interface.unLoad(url)")<br>
     * 可执行方法：web.openDataGet:网页间通信，上页获取下页一些提交数据，以便操作<br>
     * web.mapSet:网页间通信
     * web.mapGet:网页间通信
     *
     * @param url 网页地址
     */
    @JavascriptInterface
    public void unLoadClear(String url) {
        DebugLog.i("unLoadClear=" + url);
        SendMsg(88806, url);
    }

    @JavascriptInterface
    public void openDataGet(String url, String json, String json2, String json3) {
        // json2 is the stringified data from the open script; its cleaned value decides the route.
        String cleaned = StringUtil.jsonClear(json2);
        DebugLog.i("openDataGet:" + cleaned);
        if (!url.startsWith("jht://") || StringUtil.isEmpty(cleaned)) {
            // app界面跳转 只能使用web.open，这里处理做原生back跳转，用来关闭当前 页面和跳转的其他页面
            SendMsg(88808, url, cleaned, json3);
        } else {
            if (!StringUtil.isEmpty(url)) SendMsg(88838, url, cleaned, "");
        }
    }

    @JavascriptInterface
    public void webReturnVal(String json) {
        // The literal "undefined" that JavaScript sends for a missing value is treated as empty.
        String cleaned = StringUtil.jsonClear(json.equals("undefined") ? "" : json);
        DebugLog.i("webReturnVal:" + cleaned);
        SendMsg(88818, cleaned);
    }

    /**
     * web端同步该页面返回结束事件
     */
    @JavascriptInterface
    public void doBackFinish() {
        DebugLog.i("JavascriptInterface");
        this.SendMsg(88811);
    }

    @JavascriptInterface
    public void mapAdd(String key, String value, String cfg) {
        DebugLog.i("mapAdd");
        String cleaned = StringUtil.jsonClear(value);
        HashHelp hashHelp = new HashHelp(mContext);
        // The map is always updated; cfg "true" also persists through HashHelp, and any other cfg
        // deletes a persisted copy so the value lives only in memory.
        AppConfig.map.put(key, cleaned);
        if (cfg.equals("true")) {
            hashHelp.set(key, cleaned);
        } else {
            hashHelp.remove(key);
        }
    }

    @JavascriptInterface
    public void mapSet(String key, String value) {
        DebugLog.i("mapAdd");
        String cleaned = StringUtil.jsonClear(value);
        // Memory only; unlike mapAdd, any persisted copy is left untouched.
        AppConfig.map.put(key, cleaned);
    }

    @JavascriptInterface
    public String mapGet(String key) {
        String val = AppConfig.getMapVal(key);
        // Missing or empty values return the string "null", which the page can parse as JSON null.
        return StringUtil.isEmpty(val) ? "null" : val;
    }

    @JavascriptInterface
    public void unSerialFinsh() {
        // Records the finish state in AppConfig without posting a message.
        AppConfig.FINISH_NOW = 89101;
        AppConfig.FINISH_OPEN_URL = "";
    }

    @JavascriptInterface
    public void keybHide() {
        // Each keyboard method only posts its own code with no data: 88826, 88825, 88827, 88828
        // and 88832.
        SendMsg(88826);
    }

    @JavascriptInterface
    public void keybShow() {
        SendMsg(88825);
    }

    /**
     * 隐藏数字键盘
     */
    @JavascriptInterface
    public void keypHide() {
        SendMsg(88827);
    }

    /**
     * 显示数字键盘
     */
    @JavascriptInterface
    public void keypShow() {
        SendMsg(88828);
    }

    /**
     * 强制展示系统键盘
     */
    @JavascriptInterface
    public void keypSysShow() {
        SendMsg(88832);
    }

    /**
     * 输出网页端日志
     *
     * @param content web端输出内容
     */
    @JavascriptInterface
    public void webLog(String content) {
        DebugLog.e(content);
    }
}
