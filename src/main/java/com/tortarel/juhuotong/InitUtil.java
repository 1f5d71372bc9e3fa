/*
 * Runs the one-time startup setup that the Application calls. It covers crash collection, the
 * request UUID and version name, the xUtils, JPush and Umeng SDKs, the JstNet HTTP layer,
 * statistics, the background services and the XUpdate checker. The context must be the Application
 * itself, because both x.Ext.init and the XUpdate init cast it to Application and throw
 * ClassCastException otherwise. isDebuggable reads the manifest debuggable flag at runtime and
 * decides whether SDK logging is on. initRequest supplies the values JstNet attaches to requests.
 */
package com.tortarel.juhuotong;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.service.LogService;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_http.JstNet;
import com.tortarel.jht.basemodule.utils.ChannelUtils;
import com.tortarel.jht.basemodule.utils.StatUtils;
import com.tortarel.juhuotong.exception.CrashHandler;
import com.tortarel.juhuotong.service.InitializeService;
import com.tortarel.juhuotong.service.MessageLoadService;
import com.tencent.bugly.beta.Beta;
import com.umeng.commonsdk.UMConfigure;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.utils.UpdateUtils;

import net.http.OKHttpUpdateHttpService;

import org.xutils.x;

import timber.log.Timber;

/**
 * Application的一些初始化
 */
public class InitUtil {
    /**
     * 初始化一些方法(应用启动的时候使用,只能在Application里面调用一次)
     */
    public static void init(Context context) {
        // Registered before every other step, so it is already in place while they run.
        CrashHandler.getInstance().init(context);//启动异常收集
        Beta.upgradeDialogLayoutId = R.layout.upgrade_dialog2; // 修改默认的升级弹窗布局
        // The UUID and version name go into static fields of JustRequestUtil before any of the
        // request setup below runs.
        JustRequestUtil.UUID = com.tortarel.JustErp.lib.utils.Tools.getUUIDNew(context, "");//生成uuid
        try {
            JustRequestUtil.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;//获取程序版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //xutil
        x.Ext.init((Application) context);


        //极光推送
        JPushInterface.init(context);     		// 初始化 JPush

        //友盟统计
        String  channel = ChannelUtils.getChannel();
         Timber.tag("123===").e("当前友盟配置渠道："+channel);
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setProcessEvent(true);
        // Debug logging follows the installed package's debuggable flag, not BuildConfig.DEBUG.
        if (isDebuggable(context)) {
            //JPush
            JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
            //友盟日志
            UMConfigure.setLogEnabled(true);
        }

        // JstNet is configured before the statistics layer and the services are started.
        initRequest(context);

        // isDebuggable is evaluated a second time here; StatUtils gets that flag and
        // MapiConfig.URL_ROOT as its server root.
        StatUtils.instance.init(context,isDebuggable(context),false, MapiConfig.URL_ROOT);

        InitializeService.start(context);
        context.startService(new Intent(context, LogService.class));//上传日志，之后由 LogAlarmReceiver 定时启动
        context.startService(new Intent(context, MessageLoadService.class));//消息轮询，登录后才取消息

        initUpdate(context);//XUpdate 应用更新框架

    }

    /**
     * Returns true only when the installed application's flags include FLAG_DEBUGGABLE. A
     * NameNotFoundException is swallowed, and the method returns false.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        PackageManager pm = ctx.getApplicationContext().getPackageManager();
        try {

            ApplicationInfo appinfo = pm.getApplicationInfo(
                    ctx.getApplicationContext().getPackageName(), 0);
            // Masking leaves a nonzero value exactly when the debuggable bit is set.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return debuggable;
    }

    /**
     * Configures the XUpdate singleton with these defaults: checks run only on Wi-Fi, by GET, in
     * non-automatic mode, with OKHttpUpdateHttpService doing the network calls.
     */
    public static void initUpdate(Context context) {
        // The cast in init() needs context to be the Application. The request parameters
        // versionCode and appKey are sent with every update check.
        XUpdate.get()
                .debug(true)
                .isWifiOnly(true)                                               // 默认设置只在wifi下检查版本更新
                .isGet(true)                                                    // 默认设置使用get请求检查版本
                .isAutoMode(false)                                              // 默认设置非自动模式，可根据具体使用配置
                .param("versionCode", UpdateUtils.getVersionCode(context))          // 设置默认公共请求参数
                .param("appKey", context.getPackageName())
                .setOnUpdateFailureListener(new OnUpdateFailureListener() {     // 设置版本更新出错的监听
                    @Override
                    public void onFailure(UpdateError error) {
                        // Every update error except CHECK_NO_NEW_VERSION is shown to the user as a toast.
                        if (error.getCode() != UpdateError.ERROR.CHECK_NO_NEW_VERSION) {          // 对不同错误进行处理
                            ToastUtil.getInstance().showToast(error.toString())  ;
                        }
                    }
                })
                .supportSilentInstall(true)                                     // 设置是否支持静默安装
                .setIUpdateHttpService(new OKHttpUpdateHttpService())             // 这个必须设置！实现网络请求功能。
                .init((Application) context);// 这个必须初始化
    }


    /**
     * Registers JstNet with an InitListener whose overrides return the user agent, channel,
     * version code, version name, app key and platform. injectToken returns null, so this listener
     * supplies no token.
     */
    private static void initRequest(Context context) {
        JstNet.init(context, new JstNet.InitListener() {

            @Override
            protected String setUserAgent() {
                // For example, the default agent becomes "<default>/JustErp
                // Android/13011;3.1.1;<phone>;<screen>;ev0". The last value reads ev1 when JustSP
                // reports test mode.
                return super.setUserAgent() +
                        "/JustErp Android/" +
                        BuildConfig.VERSION_CODE +
                        ";" +
                        BuildConfig.VERSION_NAME +
                        ";" +
                        com.tortarel.common_http.util.tools.Tools.getPhoneDescription() +
                        ";" +
                        com.tortarel.common_http.util.tools.Tools.getScreenDescription() +
                        ";ev" +
                        (JustSP.getInstance().getIsTest() ? 1 : 0);
            }

            @Override
            protected String injectToken() {
                return null;
            }

            @Override
            protected String setAppChannel() {
                return "jst-official";
            }

            @Override
            protected int setAppVersionCode() {
                return BuildConfig.VERSION_CODE;
            }

            @Override
            protected String setAppVersion() {
                return BuildConfig.VERSION_NAME;
            }

            @Override
            protected String setAppkey() {
                // The app key and the platform return the same fixed string.
                return "android-jht";
            }

            @Override
            protected String setPlatform() {
                return "android-jht";
            }
        });
    }

}
