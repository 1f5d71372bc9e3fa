/*
 * Serves as the Android application object. At startup it sets up plugin loading, preferences,
 * networking, activity tracking and per-process WebView data directories. On an uncaught exception
 * it logs device and stack details, stores them in preferences, and relaunches the launch screen
 * until a crash counter reaches its limit. It also holds process-wide configuration flags and
 * warehouse data: many getters re-read a JSON-serialized GlobalConfig or warehouse list from
 * JustSP and refresh a cached field, while setters update that field and, for several flags, write
 * the config back. The static activityList is filled and emptied by lifecycle callbacks and by the
 * finish helpers.
 */
package com.tortarel.juhuotong;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkHttpProcessor;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.BaseApplication;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.service.KeepLiveService;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.beta.Beta;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.jaltador.small.Small;

import timber.log.Timber;

public class SmallApp extends BaseApplication {

    private static final String TAG = "SmallApp";
    /**
     * Assigned in onCreate rather than in the constructor, so instance() returns null during
     * construction and attachBaseContext.
     */
    public static SmallApp myApplication;

    public static SmallApp instance() {
        return myApplication;
    }

    /**
     * The constructor is the earliest code an Application runs, so Small.preSetUp runs before
     * attachBaseContext and onCreate.
     */
    public SmallApp() {
        Small.preSetUp(this);
    }

    @Override
    public void onCreate() {
        // Order matters here: the static instance and JustSP are set before any step that reads
        // preferences. The final check needs JustSP.getInstance() ready, and InitUtil.init runs
        // only when a non-empty isLoadedPermissionTip value is stored, so a launch with no stored
        // value skips it.
        super.onCreate();
        myApplication = this;
        initTimber();
        JustSP.init(this);
        Small.setLoadFromAssets(BuildConfig.LOAD_FROM_ASSETS);
        // Application.registerActivityLifecycleCallbacks exists from API 14 (ICE_CREAM_SANDWICH),
        // hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks();
        }
        NetHelper.init(new OkHttpProcessor());
        startH5ProcessService();
        initPieWebView();
        //判断是否已使用过app
        if (!StringUtil.isEmpty(JustSP.getInstance().getJustSetting("isLoadedPermissionTip"))) {
            InitUtil.init(this);
        }
    }

    /**
     * availMem and threshold are in bytes, and the shift by 10 followed by division by 1024 gives
     * whole megabytes; for example 3221225472 bytes becomes 3145728 and then 3072m.
     */
    private void getSystemMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        Runtime rt = Runtime.getRuntime();
        int memoryClass = am.getLargeMemoryClass();
        long maxMemory = rt.maxMemory();  //maxMemory是实际配置的内存

        Timber.d("maxMemory1:" + Long.toString(memoryClass / (1024 * 1024)));
        Timber.d("maxMemory2:" + Long.toString(maxMemory / (1024 * 1024)));

        Timber.d("系统剩余内存:" + (mi.availMem >> 10) / 1024 + "m");
        Timber.d("系统是否处于低内存运行：" + mi.lowMemory);
        Timber.d("当系统剩余内存低于" + (mi.threshold >> 10) / 1024 + "m时就看成低内存运行");
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit from the installed ApplicationInfo, and reports false when the
     * package lookup fails.
     */
    public boolean isDebuggable() {

        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(getApplicationContext().getPackageName(), 0);
            return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Holds each activity that has been created but not yet destroyed; the contains checks keep an
     * activity from being added twice.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();

    private void registerActivityLifecycleCallbacks() {
        // Only the created and destroyed callbacks do work, keeping activityList in step with
        // activity lifetimes; the other callbacks are left empty.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Timber.e(activity.getClass().getName() + "    onActivityCreated()");
                if (!activityList.contains(activity)) {
                    activityList.add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Timber.e(activity.getClass().getName() + "    onActivityDestroyed()");
                if (activityList.contains(activity)) {
                    activityList.remove(activity);
                }

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }


    /**
     * Filled by collectDeviceInfo and written out by saveCrashInfo2File; entries stay between
     * calls, and a later call overwrites keys with the same name.
     */
    private Map<String, String> info = new HashMap<String, String>();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The parent handler runs first. Then the previous crash count is read from
        // System_anr_count, defaulting to 0 when nothing is stored. Example: a stored "2" gives
        // crashTimes 2, which still allows a restart and stores 3; the next crash reads 3 and
        // exits without restarting.
        super.uncaughtException(thread, ex);

        JustSP justSP = new JustSP(this);

        int crashTimes = 0;
        String crashCount = justSP.getJustSetting("System_anr_count");
        if (!StringUtil.isEmpty(crashCount)) {
            crashTimes = StringUtil.toInt(crashCount);
        }

        ex.printStackTrace();
        // 收集设备信息
        collectDeviceInfo(getAppContext());
        // 保存崩溃信息
        saveCrashInfo2File(ex);

        // 重启应用
        restartApp(crashTimes);
    }

    /**
     * 重启App
     *
     * @param crashTimes
     */
    public void restartApp(int crashTimes) {
        // The counter is only incremented and timestamped on the restart branch, so it counts
        // consecutive relaunches made by this method.
        JustSP justSP = new JustSP(this);
        // 重启应用
        if (crashTimes < 3) {
            justSP.addJustSetting("System_anr_count",
                    String.valueOf(crashTimes + 1));

            justSP.addJustSetting("System_anr_count_time",
                    String.valueOf(System.currentTimeMillis()));

            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from the
            // Application context rather than from an Activity.
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle args = new Bundle();
            args.putString("msg", "程序出现未知道异常，正在重启启动。。。");
            intent.putExtras(args);
            // The intent is handed to the system before the current process is killed, so the
            // launch screen comes up in a new process and shows the msg extra.
            startActivity(intent);

            //重启App
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // With three or more recorded crashes, a long toast is shown and the process is
            // killed, so no relaunch happens.
            Toast.makeText(getAppContext(),
                    "程序出现严重异常，无法重启，即将退出。", Toast.LENGTH_LONG).show();

            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 实例化Context，收集当前设备信息
     *
     * @param context
     */
    public void collectDeviceInfo(Context context) {
        // Stores versionName, or the text "null" when it is absent, along with versionCode. A
        // failed package lookup only prints the stack trace and moves on to the Build fields.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                info.put("versionName", versionName);
                info.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Copies every static field of android.os.Build into info under its field name. field.get
        // ignores its argument for static fields, and fields that throw IllegalArgumentException
        // or IllegalAccessException are skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                info.put(field.getName(), field.get("").toString());
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * 输出错误信息到日志并保存到本地设置
     *
     * @param ex
     * @return 始终返回null
     */
    private String saveCrashInfo2File(Throwable ex) {
        // Builds one text block: each info entry as key=value followed by CRLF, then the stack
        // trace of ex and of each cause in turn. The block is logged under the tag crash.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        sb.append(result);
        MyLog.e("crash", sb.toString());

        // Only the exception message and the stack text from crashDetail are stored, as
        // app_crash_msg and app_crash_detail; the device info goes only to the log.
        JustSP justSP = new JustSP(getApplicationContext());
        justSP.addJustSetting("app_crash_msg", ex.getMessage());
        justSP.addJustSetting("app_crash_detail", crashDetail(ex));
        return null;
    }


    /**
     * 记录异常信息
     *
     * @param ex
     * @return
     */
    public String crashDetail(Throwable ex) {
        // Produces the same stack-and-causes text as saveCrashInfo2File, without device info. The
        // string is taken before the finally block closes both writers, so closing does not change
        // the result. The empty string is returned only when building the text throws.
        try {
            StringWriter writer = null;
            PrintWriter printWriter = null;
            try {
                writer = new StringWriter();
                printWriter = new PrintWriter(writer);
                ex.printStackTrace(printWriter);

                Throwable cause = ex.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }

                return writer.toString();

            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Timber.e("crash: " + e);
                    }
                }

                if (printWriter != null) {
                    try {
                        printWriter.close();
                    } catch (Exception e) {
                        Timber.e("crash: " + e);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e("crash: " + e);
        }

        return "";
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run this early, before onCreate and before classes from secondary
        // dex files are loaded; Bugly's Tinker hook is installed on the same early context.
        super.attachBaseContext(base);
        MultiDex.install(this);
        Beta.installTinker();
    }

    /**
     * 保活服务
     */
    private void keepAliveService() {
        // From Android O, a background app must start services with startForegroundService, and
        // the started service is then expected to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, KeepLiveService.class));
        } else {
            startService(new Intent(this, KeepLiveService.class));
        }
    }

    /**
     * 内存泄漏检测
     */
    private RefWatcher mRefWatcher;

    /**
     * Installs LeakCanary and keeps the returned RefWatcher through setRefWatcher, so
     * getRefWatcher can hand it out later.
     */
    private void initLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            mRefWatcher = RefWatcher.DISABLED;
        }
        mRefWatcher = LeakCanary.install(this);
        setRefWatcher(mRefWatcher);
    }

    public void setRefWatcher(RefWatcher mRefWatcher) {
        this.mRefWatcher = mRefWatcher;
    }

    /**
     * The context argument is not used; the stored watcher is returned as is, or null if
     * initLeakCanary has not run.
     */
    public RefWatcher getRefWatcher(Context context) {
        return mRefWatcher;
    }

    /**
     * Finishes each tracked activity and then empties the list. finish does not destroy
     * synchronously, so onActivityDestroyed does not change the list while this loop iterates.
     */
    public static void finishAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * Removing the activity before finishing it means the later onActivityDestroyed callback finds
     * nothing to remove; a null activity is ignored.
     */
    public static void finishSingleActivity(Activity activity) {
        if (activity != null) {
            if (activityList.contains(activity)) {
                activityList.remove(activity);
            }
            activity.finish();
        }
    }

    /**
     * Matches exact classes only, so subclasses are not matched. The whole list is scanned, so if
     * several instances of cls exist, the most recently created one is finished. With no match,
     * null is passed and nothing happens.
     */
    public static void finishSingleActivityByClass(Class<?> cls) {
        Activity matchedActivity = null;
        for (Activity activity : activityList) {
            if (activity.getClass().equals(cls)) {
                matchedActivity = activity;
            }
        }
        finishSingleActivity(matchedActivity);
    }

    public void initChannel() {

    }

    private void initTimber() {
    }

    private void initPieWebView() {
        //利用私有目录隔离的方式解决多进程问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!"process".equals(processName)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(getString(processName, "sunzn"));
            }
        }
    }

    /**
     * Finds this process by matching its pid against the running app processes; returns null for a
     * null context or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Falls back to defaultValue whenever isEmpty is true. For example, "  " gives the default,
     * while " a " is returned unchanged.
     */
    public String getString(String string, String defaultValue) {
        return isEmpty(string) ? defaultValue : string;
    }

    public boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * 存储全局配置参数
     */
    private boolean mIsChangeWarehouseAction = false;
    /**
     * These cached values are what getters return when no GlobalConfig can be read; getters that
     * consult GlobalConfig overwrite them with the stored value first.
     */
    private boolean isEnablePickChangesku;
    private boolean enable_mobile_message=false;
    private boolean is_auto_choose_anoner = true;//收银台默认散客
    private String choose_cus_type;
    private boolean is_purchase_push_calc_ar;
    public String company_min_Stock;
    private boolean is_save_his_cost_price;
    private boolean is_only_use_arrears;//只启用应收
    private boolean pack_activated;//包裹单是否启用
    private boolean isAdvancedEdition;//是否是高级版
    public boolean enable_order_date;//销售日期是否启用
    public boolean is_custom_paydate;//是否启动付款日期权限

    /**
     * Parses a fresh GlobalConfig from the JSON under KEY_GLOBALCONFIG_LIST on every call. It
     * returns null when nothing is stored or parsing throws, so callers must handle null, and
     * changes to the returned object are kept only if passed to saveLocalGlobalConfig.
     */
    public GlobalConfig getGlobalConfig() {
        GlobalConfig entity = null;
        try {
            String stringMsg = JustSP.getInstance().
                    getJustSetting(AbstractSP.KEY_GLOBALCONFIG_LIST);
            if (StringUtil.isNotEmpty(stringMsg)) {
                entity = JSON.parseObject(stringMsg, GlobalConfig.class);
            }
        } catch (Throwable e) {
        }
        return entity;
    }

    /**
     * Replaces the whole stored JSON. A null config is ignored, so setters that found no stored
     * config only change their cached field.
     */
    public void saveLocalGlobalConfig(GlobalConfig globalConfig) {
        if (null != globalConfig) {
            String json = JSON.toJSONString(globalConfig);
            JustSP.getInstance().addJustSetting(AbstractSP.KEY_GLOBALCONFIG_LIST, json);
        }
    }

    /**
     * Stored config wins over the cached field; the field is returned only when no config can be
     * parsed, and it starts as false.
     */
    public boolean getEnablePickChangesku() {
        GlobalConfig globalConfig = getGlobalConfig();
        if (globalConfig != null) {
            isEnablePickChangesku = globalConfig.enable_pick_changesku;
        }
        return isEnablePickChangesku;
    }

    /**
     * The cached field is updated even when no config exists. In that case globalConfig is null,
     * nothing is saved, and the new value lasts only in memory.
     */
    public void setEnablePickChangesku(boolean isEnable) {
        GlobalConfig globalConfig = getGlobalConfig();
        if (globalConfig != null) {
            globalConfig.enable_pick_changesku = isEnable;
        }
        isEnablePickChangesku = isEnable;
        saveLocalGlobalConfig(globalConfig);
    }

    public void setEnableMobileMessage(boolean enable_mobile_message) {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            globalConfig.enable_mobile_message = enable_mobile_message;
        }
        this.enable_mobile_message = enable_mobile_message;
        saveLocalGlobalConfig(globalConfig);
    }

    public boolean getEnableMobileMessage() {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            enable_mobile_message = globalConfig.enable_mobile_message;
        }
        return enable_mobile_message;
    }

    /**
     * Same read-modify-save pattern as the other flag setters; the cached default of true applies
     * until a config is stored.
     */
    public void setDefaultSanke(boolean auto_choose_anoner) {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            globalConfig.auto_choose_anoner = auto_choose_anoner;
        }
        is_auto_choose_anoner = auto_choose_anoner;
        saveLocalGlobalConfig(globalConfig);
    }

    public boolean getIsDefaultSanke() {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            is_auto_choose_anoner = globalConfig.auto_choose_anoner;
        }
        return is_auto_choose_anoner;
    }

    /**
     * No cached field is set here, so with no stored config the value is not kept anywhere.
     */
    public void setCusType(String cusType) {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            globalConfig.choose_cus_type = cusType;
        }
        saveLocalGlobalConfig(globalConfig);
    }

    /**
     * Never returns null: a missing value becomes the empty string, which is also cached.
     */
    public String getCusType() {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            choose_cus_type = globalConfig.choose_cus_type;
        }
        if (choose_cus_type == null) {
            choose_cus_type = "";
        }
        return choose_cus_type;
    }

    /**
     * This flag and the few that follow live only in fields; they are neither read from nor
     * written to GlobalConfig, so each new process starts from the field defaults.
     */
    public void setIs_purchase_push_calc_ar(boolean is_purchase_push_calc_ar) {
        this.is_purchase_push_calc_ar = is_purchase_push_calc_ar;
    }

    public boolean getIsPurchasePushCalcAr() {
        return is_purchase_push_calc_ar;
    }

    public void setCompany_min_Stock(String company_min_Stock) {
        this.company_min_Stock = company_min_Stock;
    }

    public String getCompany_min_Stock() {
        return company_min_Stock;
    }

    public void setIsSaveHisCostPrice(boolean isSaveHisCostPrice) {
        this.is_save_his_cost_price = isSaveHisCostPrice;
    }

    public boolean getIsOnlyUseArrears() {
        return is_only_use_arrears;
    }

    public void setIsOnlyUseArrears(boolean isOnlyUseArrears) {
        this.is_only_use_arrears = isOnlyUseArrears;
    }

    public boolean getIsSaveHisCostPrice() {
        return is_save_his_cost_price;
    }

    /**
     * Changes only the field; getPackActivated overwrites it from the stored config whenever one
     * can be read.
     */
    public void setPackActivated(boolean pack_activated) {
        this.pack_activated = pack_activated;
    }

    public boolean getPackActivated() {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            pack_activated = globalConfig.pack_activated;
        }
        return pack_activated;
    }

    public void setAdvancedEdition(boolean isAdvancedEdition) {
        this.isAdvancedEdition = isAdvancedEdition;
    }

    /**
     * Advanced only when jht_v equals exactly "高阶版"; any other value, including null, gives false.
     * With no config, the cached value is returned: false at first, or whatever setAdvancedEdition
     * stored.
     */
    public boolean getAdvancedEdition() {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            if (TextUtils.equals(globalConfig.jht_v, "高阶版")) {
                isAdvancedEdition = true;
            } else {
                isAdvancedEdition = false;
            }
        }
        return isAdvancedEdition;
    }

    /**
     * Returns jht_v when a config exists and that value is non-empty, otherwise "专业版".
     */
    public String getVersion() {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig && !StringUtil.isEmpty(globalConfig.jht_v)) {
            return globalConfig.jht_v;
        }
        return "专业版";
    }

    /**
     * The field is set first and then copied into the config. The JSON is written directly, which
     * has the same effect as saveLocalGlobalConfig.
     */
    public void setEnableOrderDate(boolean enable_order_date) {
        this.enable_order_date = enable_order_date;

        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            globalConfig.enable_order_date = this.enable_order_date;
            String json = JSON.toJSONString(globalConfig);
            JustSP.getInstance().addJustSetting(AbstractSP.KEY_GLOBALCONFIG_LIST, json);
        }
    }

    public boolean getEnableOrderDate() {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            enable_order_date = globalConfig.enable_order_date;
        }
        return enable_order_date;
    }

    /**
     * Same pattern as setEnableOrderDate, applied to is_custom_paydate.
     */
    public void setEnablePayDate(boolean isPayDate) {
        this.is_custom_paydate = isPayDate;

        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            globalConfig.is_custom_paydate = this.is_custom_paydate;
            String json = JSON.toJSONString(globalConfig);
            JustSP.getInstance().addJustSetting(AbstractSP.KEY_GLOBALCONFIG_LIST, json);
        }
    }

    public boolean getEnablePayDate() {
        GlobalConfig globalConfig = getGlobalConfig();
        if (null != globalConfig) {
            is_custom_paydate = globalConfig.is_custom_paydate;
        }
        return is_custom_paydate;
    }

    /**
     * ****************************多仓模块******************************
     */
    private WareHouseEntity mCopyTempWarehouse;

    public boolean isChangeWarehouseAction() {
        return mIsChangeWarehouseAction;
    }

    /**
     * Set to true by setSelectWareHouse and reset to false by clearWarehouse.
     */
    public void setIsChangeWarehouseAction(boolean choose) {
        mIsChangeWarehouseAction = choose;
    }

    public void setCopyTempWarehouse(WareHouseEntity warehouseEntity) {
        mCopyTempWarehouse = warehouseEntity;
    }

    public WareHouseEntity getCopyWarehouseEntity() {
        return mCopyTempWarehouse;
    }

    //仓库切换开关
    public boolean isWareHouseSwitchOpen() {
        return isMulitWareHouse();
    }

    /**
     * Reloads the list from storage first, then requires both a non-empty list and the cached
     * isAdvancedEdition. That field is refreshed only by getAdvancedEdition or setAdvancedEdition,
     * so its value depends on which of those ran last.
     */
    public boolean isMulitWareHouse() {
        validatedWarehouseList();

        return Lists.notEmpty(mWareHouseList) && isAdvancedEdition;
    }

    private List<WareHouseEntity> mWareHouseList;

    /**
     * Sets only the in-memory list; the next validatedWarehouseList call replaces it whenever
     * KEY_WAREHOUSE_LIST holds a non-empty value.
     */
    public void setWareHouseList(List<WareHouseEntity> entity) {
        mWareHouseList = entity;
    }

    /**
     * 本地持久化
     *
     * @param selectCoEntity 当前选择仓库
     */
    public void setSelectWareHouse(WareHouseEntity selectCoEntity) {
        // After reloading, clears isSelect on every warehouse whose id differs from the selection
        // and leaves the matching one unchanged; these edits are made to the in-memory list only.
        // With a null selection nothing is cleared or stored, but the change flag is still set.
        validatedWarehouseList();
        if (Lists.notEmpty(mWareHouseList)) {
            for (WareHouseEntity coEntity : mWareHouseList) {
                if (selectCoEntity != null) {
                    if (!TextUtils.equals(selectCoEntity.id, coEntity.id)) {
                        coEntity.isSelect = false;
                    }
                }
            }
        }

        if (null != selectCoEntity) {
            String json = JSON.toJSONString(selectCoEntity);
            JustSP.getInstance().addJustSetting(AbstractSP.KEY_SELECT_WAREHOUSE, json);
        }
        setIsChangeWarehouseAction(true);
    }

    public WareHouseEntity getSelectWareHouseEntity() {
        WareHouseEntity coEntity = null;

        // Parses a new object on every call, so edits to the returned entity are not stored.
        String coEntityStr = JustSP.getInstance().getJustSetting(AbstractSP.KEY_SELECT_WAREHOUSE);
        if (StringUtil.isNotEmpty(coEntityStr)) {
            coEntity = JSONObject.parseObject(coEntityStr, WareHouseEntity.class);
        }
        return coEntity;
    }

    public List<WareHouseEntity> getWareHouseList() {
        validatedWarehouseList();
        return mWareHouseList;
    }

    /**
     * A null or empty source gives an empty list. If any clone throws, the clones made up to that
     * point are returned.
     */
    public ArrayList<WareHouseEntity> getCloneWareHouseList(List<WareHouseEntity> sourceList) {
        ArrayList<WareHouseEntity> list = new ArrayList<>();
        try {
            if (sourceList != null && sourceList.size() > 0) {
                for (WareHouseEntity entity : sourceList) {
                    list.add((WareHouseEntity) entity.clone());
                }
            }
        } catch (Throwable e) {
        }

        return list;
    }

    public WareHouseEntity getBindWareHouse() {
        // Applies only when more than one warehouse is present. The first is_default entry wins at
        // once; otherwise the first is_bind entry is kept. Example: [bound A, default B] returns
        // B, [bound A, bound C] returns A, and a one-item list returns null.
        validatedWarehouseList();
        WareHouseEntity bindWareHouse = null;
        if (mWareHouseList != null && mWareHouseList.size() > 1) {
            for (WareHouseEntity entity : mWareHouseList) {
                if (entity.is_default) {
                    bindWareHouse = entity;
                    break;
                } else if (bindWareHouse == null && entity.is_bind) {
                    bindWareHouse = entity;
                }
            }
        }

        return bindWareHouse;
    }

    public WareHouseEntity getMainWarehouse() {
        // Returns the warehouse whose id equals the user's CoID from JustSP, or null when none
        // matches or the list is empty.
        validatedWarehouseList();
        if (Lists.notEmpty(mWareHouseList)) {
            for (WareHouseEntity entity : mWareHouseList) {
                if (TextUtils.equals(entity.id, JustSP.getInstance().getUserCoID())) {
                    return entity;
                }
            }
        }

        return null;
    }

    public ArrayList<WareHouseEntity> getBindWareHouseList() {
        // Like getBindWareHouse, this needs more than one warehouse, so a single-warehouse list
        // yields an empty result.
        validatedWarehouseList();
        ArrayList<WareHouseEntity> list = new ArrayList<>();
        if (mWareHouseList != null && mWareHouseList.size() > 1) {
            for (WareHouseEntity entity : mWareHouseList) {
                if (entity.is_bind) {
                    list.add(entity);
                }
            }
        }

        return list;
    }

    public ArrayList<WareHouseEntity> getWareHouseEntityByCoid(String coid) {
        // The result holds at most one entry, the first whose id equals coid; a null coid matches
        // only an entry with a null id.
        validatedWarehouseList();
        ArrayList<WareHouseEntity> list = new ArrayList<>();
        if (Lists.notEmpty(mWareHouseList)) {
            for (WareHouseEntity entity : mWareHouseList) {
                if (TextUtils.equals(coid, entity.id)) {
                    list.add(entity);
                    break;
                }
            }
        }

        return list;
    }

    public void clearWarehouse() {
        // Empties the list object before dropping it, so any caller still holding a reference from
        // getWareHouseList sees it empty. Empty strings are stored so that validatedWarehouseList
        // will not reload the old data.
        if (mWareHouseList != null) {
            mWareHouseList.clear();
        }
        mWareHouseList = null;
        mCopyTempWarehouse = null;
        mIsChangeWarehouseAction = false;

        JustSP.getInstance().addJustSetting(AbstractSP.KEY_WAREHOUSE_LIST, "");
        JustSP.getInstance().addJustSetting(AbstractSP.KEY_SELECT_WAREHOUSE, "");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 从本地读取仓库列表
     */
    private void validatedWarehouseList() {
        // mWareHouseList is replaced with a fresh parse whenever the stored JSON is non-empty. On
        // empty storage or a parse failure the previous list stays, so isSelect edits survive only
        // until the next successful parse.
        try {
            String warehousesListMsg = JustSP.getInstance().getJustSetting(AbstractSP.KEY_WAREHOUSE_LIST);
            if (StringUtil.isNotEmpty(warehousesListMsg)) {
                mWareHouseList = JSONArray.parseArray(warehousesListMsg, WareHouseEntity.class);
            }
        } catch (Exception e) {
        }
    }

    private void startH5ProcessService() {

    }
}
