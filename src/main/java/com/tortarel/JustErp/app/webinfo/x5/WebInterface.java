/*
 * Bridges JavaScript in the web view to native code. The page calls the annotated methods, and
 * most of them only post a numbered Message to the supplied Handler, whose owner carries out the
 * action. _do is a command dispatcher: it maps a command name and up to three string arguments to
 * such a message, and it builds a callback template so that results can later run as
 * javascript:app.callback(name, value). Shared key-value data lives in AppConfig.map, optionally
 * mirrored through HashHelp. Close-behaviour codes are written to AppConfig fields for the handler
 * side to act on.
 */
package com.tortarel.JustErp.app.webinfo.x5;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * JavaScript交互对象类
 */
public class WebInterface {
    private BaseActivity mContext;
    private WebView webview;
    /**
     * Receives every message posted here; its owner decides what each what code does.
     */
    private Handler handler;

    /** Instantiate the interface and set the context */
    public WebInterface(BaseActivity c, WebView web,Handler handler) {
        mContext = c;
        webview=web;
        this.handler=handler;

    }
    /**
     *本地执行命令
     * @param command    命令
     * @param callback   回调名称
     * @param args0      参数1
     * @param args1      参数2
     * @param args2      参数3
     */
    @JavascriptInterface
    public void _do(String command, String callback, String args0,String args1,String args2) {
        DebugLog.e(String.format("\ncommand:%s\ncallback:%s\nargs0:%s\nargs1:%s\nargs2:%s",command,callback,args0,args1,args2));
        boolean fsync=false;
        // A trailing ? marks the call as synchronous; replace strips every ?, not only the last
        // one.
        if(callback.endsWith("?")){
            fsync=true;
            callback=callback.replace("?","");
            DebugLog.e(callback);
        }
        String fuc="javascript:app.callback('%s', %s);";
        // Fills in the name and puts %s back so the template can be formatted a second time with
        // the value; callback cb? gives javascript:app.callback('cb', %s); with fsync true.
        fuc=String.format(fuc,callback,"%s");

        //扫描
        if("scan".equals(command)){
            Intent intent = new Intent(mContext, CaptureActivity.class);
            // The scan screen is given the template and told that the request came from
            // JavaScript.
            intent.putExtra("from","js");
            intent.putExtra("jsFun",fuc);
            mContext.startActivityForResult(intent, 0);
            //定位
        }else if("location".equals(command)){
            DebugLog.e("location");
            // Location posts the template itself rather than a value, so the receiver fills in the
            // result later.
            SendMsg(88812,fuc);
            //修改标题
        }else if("title".equals(command)){
            SendMsg(88801,args0);
            //打印
        }else if("print".equals(command)){
            String ip="";
            String port="";
            // args0 must be host:port. printer:9100 splits into two parts; a value with no colon
            // or with several leaves ip and port empty and ends in the toast below.
            String[] ipport=args0.split(":");
            if(ipport.length==2){
                ip=ipport[0];
                port=ipport[1];
            }
            if(StringUtil.isEmpty(ip)||StringUtil.isEmpty(port)||StringUtil.isEmpty(args1)||StringUtil.isEmpty(fuc)){
                mContext.showToast("调用'print'失败：无效的参数！");
            }else{
                TaskPrint task=new TaskPrint();
                task.ip=ip;
                task.printCode=args1;
                task.port=StringUtil.toInt(port);
                ServicesPrint.startPrint(mContext,task);
                // Success is reported as soon as the task is handed to the print service, not
                // after printing finishes.
                CallBack(fuc,"{err_code:0,err_message:\"发送成功！\"}");
            }
            //菜单
        }else if("menu".equals(command)){
            SendMsg(88814,args0);
        }else if("open".equals(command)){
            // The generated script reads app.data['open'] in the page and passes it to
            // android.openDataGet, together with url, the callback template and args2.
            SendMsg(88823,String.format("javascript:android.openDataGet(\"%s\",\"%s\",JSON.stringify(app.data['open']),\"%s\");", args0,fuc,args2));
            //返回
        }else if("back".equals(command)){
            // A synchronous back carries no data; otherwise args0 and args1 are sent along.
            if(fsync){
                SendMsg(88809);
            }else{
                SendMsg(88810,args0,args1);
            }
            //弹出 Toast
        }else if("msg".equals(command)){
            SendMsg(88820,args0);
        }else if("cfm".equals(command)){
            SendMsg(88821,args0);
        }else if("opt".equals(command)){
            SendMsg(88822,args0);
            //set
        }else if("set".equals(command)){
            // The script reads app.data['set'][3] in the page, stringifies it if it is an object,
            // and passes it to android.mapAdd with key args0 and disk flag args2.
            SendMsg(88823,"javascript:var v=  typeof(app.data['set'][3])=='object'? JSON.stringify(app.data['set'][3]):app.data['set'][3];android.mapAdd('"+args0+"',v,'"+args2+"')");
            //get
        }else if("get".equals(command)){
            String val= AppConfig.getMapVal(args0);
            // An empty value becomes the literal null, valid JSON passes unchanged, and anything
            // else is encoded as a JSON string, so the callback always receives a usable value.
            val=StringUtil.isEmpty(val)?"null":JSON.isValid(val)?val:JSON.toJSONString(val);
            SendMsg(88823,String.format(fuc,val));
        }
        //remove
        else if("remove".equals(command)){
            // Removes the key from memory and from HashHelp storage, and sends no callback.
            AppConfig.map.remove(args0);
            new HashHelp(mContext).remove(args0);
        }
        //关闭
        else if("close".equals(command)){
            // The URL is cleared first so one from an earlier close does not carry over; an args0
            // that matches none of the branches leaves FINISH_NOW unchanged.
            AppConfig.FINISH_OPEN_URL="";
            if(StringUtil.isEmpty(args0)||args0.equals("false")){
                AppConfig.FINISH_NOW=89102;
            }else if(args0.equals("true")){
                AppConfig.FINISH_NOW=89103;
            }else if(args0.toUpperCase().startsWith("HTTP")) {
                AppConfig.FINISH_NOW=89104;
                AppConfig.FINISH_OPEN_URL=args0;
            }
            SendMsg(88824);
            //界面跳转
        }
        else if("goto".equals(command)){
            // Uses the same message as openDataGet, with empty data and false as the open flag.
            SendMsg(88808,args0,"","false");
            //横竖屏切换
        }else if("landscape".equals(command)){
            SendMsg(88829,args0);
        }
        //关闭activity
        else if("finish".equals(command)){
            // Unlike the other commands, this one ends the activity directly instead of posting a
            // message.
            mContext.finish();
        }
        else if("showheader".equals(command)){
            SendMsg(88833,args0);
        }else if("hideheader".equals(command)){
            SendMsg(88834,args0);
        }
        else if("saveimage".equalsIgnoreCase(command)){
            SendMsg(88836,args0);
        }else if("image".equals(command)){
            SendMsg(88835,args0);
        }else if("jump".equalsIgnoreCase(command)){
            SendMsg(88837,args0);
        }
    }

    public void showSource(String html) {
        DebugLog.i("html="+html);
    }

    protected void CallBack(String fun,String content) {
        // fun must be a template from _do that contains one %s; content fills it in and the
        // finished script goes out as 88823.
        SendMsg(88823, String.format(fun,content));
    }
    /**
     * The SendMsg overloads differ only in how many strings they attach to the Bundle, under
     * content, content2 and content3.
     */
    protected void SendMsg(int what) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what,String content) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("content", content);
        msg.setData(data);
        handler.sendMessage(msg);
    }
    protected void SendMsg(int what,String content,String content2) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("content2", content2);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what,String content,String content2,String content3) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("content2", content2);
        data.putString("content3", content3);
        msg.setData(data);
        handler.sendMessage(msg);
    }


    /**
     * web页面前台调用此方法重新加载首页
     */
    @JavascriptInterface
    public void reLoadHome() {
        // Builds the Message directly instead of through obtainMessage; sendMessage sets its
        // target.
        Message msg = new Message();
        msg.what = 88802;
        handler.sendMessage(msg);
    }


    @JavascriptInterface
    public void unLoadClear(String url) {
        DebugLog.i("unLoadClear="+url);
        SendMsg(88806,url);
    }

    @JavascriptInterface
    public void openDataGet(String url,String params,String data,String open) {
        // Page data passes through StringUtil.jsonClear before it is forwarded as 88808 with url
        // and the open flag.
        data=StringUtil.jsonClear(data);
        DebugLog.i("openDataGet:"+data);
        SendMsg(88808,url,data,open);
    }

    /**
     * web页面前台调用此方法实现异步调用返回
     */
    @JavascriptInterface
    public void webReturnVal(String val) {
        // A JavaScript undefined arrives as the text undefined and is treated as empty.
        val=val.equals("undefined")?"":val;
        String vals=StringUtil.jsonClear(val);
        DebugLog.i("webReturnVal:"+vals);
        SendMsg(88818,vals);
    }

    /**
     * web页面前台调用此方法实现回退
     */
    @JavascriptInterface
    public void doBackFinish() {
        DebugLog.i("JavascriptInterface");
        SendMsg(88811);
    }

    @JavascriptInterface
    public void mapAdd(String key,String val,String disk) {
        DebugLog.i("mapAdd");
        val=StringUtil.jsonClear(val);
        HashHelp help=new HashHelp(mContext);
        AppConfig.map.put(key,val);
        // The in-memory value is always updated. Storage keeps it only when disk is exactly true;
        // any other flag deletes a stored copy.
        if(disk.equals("true")){
            help.set(key,val);
        }else{
            help.remove(key);
        }
    }
    @JavascriptInterface
    public void mapSet(String key,String val) {
        // Memory only; any copy that mapAdd stored is left as it was.
        DebugLog.i("mapAdd");
        val=StringUtil.jsonClear(val);
        AppConfig.map.put(key,val);
    }

    @JavascriptInterface
    public String mapGet(String key) {
        String val=AppConfig.getMapVal(key);
        // A missing or empty value comes back as the string null, not a Java null.
        return StringUtil.isEmpty(val)?"null":val;
    }
    /**
     * web页面前台调用此方法,设置不直接关闭串口
     */
    @JavascriptInterface
    public void unSerialFinsh() {
        // Uses 89101, which differs from the 89102 to 89104 codes the close command sets, and
        // clears any pending URL.
        AppConfig.FINISH_NOW=89101;
        AppConfig.FINISH_OPEN_URL="";
    }
    /**
     * 隐藏键盘
     */
    @JavascriptInterface
    public void keybHide() {
        SendMsg(88826);
    }
    /**
     * 显示键盘
     */
    @JavascriptInterface
    public void keybShow() {
        SendMsg(88825);
    }
    /**
     * 隐藏小键盘
     */
    @JavascriptInterface
    public void keypHide() {
        SendMsg(88827);
    }
    /**
     * 显示小键盘
     */
    @JavascriptInterface
    public void keypShow() {
        SendMsg(88828);
    }
    /**
     *显示系统软键盘
     */
    @JavascriptInterface
    public void keypSysShow() {
        SendMsg(88832);
    }

    @JavascriptInterface
    public void webLog(String msg) {
        // Lets page scripts write to the native debug log.
        DebugLog.e(msg);
    }
}
