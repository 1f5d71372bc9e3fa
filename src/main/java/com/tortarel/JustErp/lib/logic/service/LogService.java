/*
 * Uploads locally stored app log rows to the server in batches and deletes the rows the server
 * acknowledges. Each start command reads a device id and device details, then posts a pass one
 * second later on a Handler. The pass runs on a new thread. It turns up to pageSize rows into
 * typed models stamped with those details and sends them as one JSON argument. A reply that lists
 * row ids deletes those rows and starts the next pass at once, while an empty store, an empty
 * reply or a failed upload stops the service. With no network the pass is retried ten minutes
 * later, and when stopping while isExistApp is false an alarm is set to start the service again.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.LogArg;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.storage.internet.LogVolleyUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * <p>上传日志</p>
 */
public class LogService extends Service {
    private static String TAG = "LogService";
    /**
     * Device id sent with every log; computed in onStartCommand from the stored user id and empty
     * until then.
     */
    private String uuid = "";
    /**
     * Device and user details copied onto every model; filled in onStartCommand before the first
     * pass is posted.
     */
    private BaseModel base = null;
    /**
     * Maximum number of rows read and sent in one pass.
     */
    private int pageSize = 50;

    private Context mContext = null;
    /**
     * Used both as the broadcast action and as the explicit receiver class in
     * startLogAlarmReceiver.
     */
    private String reciverName = "com.tortarel.JustErp.lib.logic.recive.LogAlarmReceiver";

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for the network check and the alarm intent, both of which run after onCreate.
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("LogService", "LogService onStartCommand()");

        // If reading the id or the device details throws, the exception is only printed and no
        // pass is posted for this start.
        try {
            JustSP obj = new JustSP(getApplication());
            uuid = Tools.getUUIDNew(getApplication(), obj.getUserID());
            base = AsyncLogUtil.getDeviceInfo(getApplication());
            // Every start command posts one more pass, so a second start while one is pending
            // queues a second pass.
            mHandle.postDelayed(postRun, 1 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Created while the service is constructed, so postRun runs on that thread's looper; the pass
     * itself then moves to a new thread.
     */
    Handler mHandle = new Handler();
    Runnable postRun = new Runnable() {
        @Override
        public void run() {
            postRun();
        }
    };

    /**
     * 十分钟
     */
    private void rePostData() {
        // Schedules the next pass 10 × 60 × 1000 = 600000 ms later on mHandle; it is called from
        // the worker thread, and onDestroy cancels it if it has not run yet.
        mHandle.postDelayed(postRun, 10 * 60 * 1000);
    }

    /**
     * 上传日志队列
     */
    private void postRun() {
        // Database reads, parsing and the upload call all run on this new thread, off the
        // handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<StartModel> loginLogs = new ArrayList<>();
                    List<CrashModel> crashLogs = new ArrayList<>();
                    List<ApiRequestModel> requestLogs = new ArrayList<>();
                    List<TrackingModel> trackingLogs = new ArrayList<>();

                    // Both queries use fixed arguments, so a later pass reads a different set of
                    // rows only after deleteLog has removed the acknowledged ones; an empty page
                    // or a zero count ends the work.
                    List<AppLog> appLogs = LogDb.INSTANCE.findLog(0, pageSize);
                    long count = LogDb.INSTANCE.getCount(0);
                    if (appLogs == null || appLogs.size() == 0 || count == 0) {
                        toStopSelf();
                        return;
                    }
                    for (AppLog appLog : appLogs) {
                        appLog.getId();
                        // Type codes: 0 crash, 1 start, 2 API request, 3 tracking; a row with any
                        // other code is not added to the batch.
                        int type = appLog.getType();
                        try {
                            String data = appLog.getData();
                            switch (type) {
                                case 0:
                                    // Each case sets the row id on the model, because onSuccess
                                    // deletes rows by the ids in the reply. It then stamps the
                                    // shared device and user fields: os_type is always "0", and
                                    // the version code is turned into a string, so 12 becomes
                                    // "12".
                                    CrashModel crashModel = JSON.parseObject(data, CrashModel.class);
                                    crashModel.setId(appLog.getId());
                                    crashModel.setDevice_id(uuid);
                                    crashModel.setCo_name(base.getCo_name());
                                    crashModel.setCo_id(base.getCo_id());
                                    crashModel.setU_id(base.getU_id());
                                    crashModel.setU_name(base.getU_name());
                                    crashModel.setVersion_code(base.getVersion_code() + "");
                                    crashModel.setVersion_name(base.getVersion_name());
                                    crashModel.setOs_type("0");
                                    crashModel.setOs_version(base.getOs_version());
                                    crashModel.setDevice_name(base.getDevice_name());
                                    crashModel.setPda(base.isPda());
                                    // contains relies on the model's equals; a model judged equal
                                    // to one already in the list is logged and left out of the
                                    // batch.
                                    if (!crashLogs.contains(crashModel)) {
                                        crashLogs.add(crashModel);
                                    } else {
                                        Log.e(TAG, "run: 尝试添加重复的日志记录id" + crashModel.getId());
                                    }
                                    break;
                                case 1:
                                    StartModel startModel = JSON.parseObject(data, StartModel.class);
                                    startModel.setId(appLog.getId());
                                    startModel.setDevice_id(uuid);
                                    startModel.setCo_name(base.getCo_name());
                                    startModel.setCo_id(base.getCo_id());
                                    startModel.setU_id(base.getU_id());
                                    startModel.setU_name(base.getU_name());
                                    startModel.setVersion_code(base.getVersion_code() + "");
                                    startModel.setVersion_name(base.getVersion_name());
                                    startModel.setOs_type("0");
                                    startModel.setOs_version(base.getOs_version());
                                    startModel.setDevice_name(base.getDevice_name());
                                    startModel.setPda(base.isPda());
                                    if (!loginLogs.contains(startModel)) {
                                        loginLogs.add(startModel);
                                    } else {
                                        Log.e(TAG, "run: 尝试添加重复的日志记录id" + startModel.getId());
                                    }
                                    break;
                                case 2:
                                    ApiRequestModel requestModel = JSON.parseObject(data, ApiRequestModel.class);
                                    requestModel.setId(appLog.getId());
                                    requestModel.setDevice_id(uuid);
                                    requestModel.setCo_name(base.getCo_name());
                                    requestModel.setCo_id(base.getCo_id());
                                    requestModel.setU_id(base.getU_id());
                                    requestModel.setU_name(base.getU_name());
                                    requestModel.setVersion_code(base.getVersion_code() + "");
                                    requestModel.setVersion_name(base.getVersion_name());
                                    requestModel.setOs_type("0");
                                    requestModel.setOs_version(base.getOs_version());
                                    requestModel.setDevice_name(base.getDevice_name());
                                    requestModel.setPda(base.isPda());
                                    if (!requestLogs.contains(requestModel)) {
                                        requestLogs.add(requestModel);
                                    } else {
                                        Log.e(TAG, "run: 尝试添加重复的日志记录id" + requestModel.getId());
                                    }
                                    break;
                                case 3:
                                    TrackingModel trackingModel = JSON.parseObject(data, TrackingModel.class);
                                    trackingModel.setId(appLog.getId());
                                    trackingModel.setDevice_id(uuid);
                                    trackingModel.setCo_name(base.getCo_name());
                                    trackingModel.setCo_id(base.getCo_id());
                                    trackingModel.setU_id(base.getU_id());
                                    trackingModel.setU_name((base.getU_name()));
                                    trackingModel.setVersion_code(base.getVersion_code() + "");
                                    trackingModel.setVersion_name(base.getVersion_name());
                                    trackingModel.setOs_type("0");
                                    trackingModel.setOs_version(base.getOs_version());
                                    trackingModel.setDevice_name(base.getDevice_name());
                                    trackingModel.setPda(base.isPda());
                                    if (!trackingLogs.contains(trackingModel)) {
                                        trackingLogs.add(trackingModel);
                                    } else {
                                        Log.e(TAG, "run: 尝试添加重复的日志记录id" + trackingModel.getId());
                                    }
                                    break;
                            }
                        } catch (Exception ex) {
                            // A row whose data fails to parse, or whose setters throw, is only
                            // printed and is not sent in this batch.
                            ex.printStackTrace();
                            continue;
                        }

                    }
                    // Only non-empty lists are set, so categories without rows keep LogArg's
                    // defaults; the arg is still sent when every row was skipped.
                    LogArg arg = new LogArg();
                    if (loginLogs.size() > 0) {
                        arg.setLoginLogs(loginLogs);
                    }
                    if (crashLogs.size() > 0) {
                        arg.setCrashLogs(crashLogs);
                    }
                    if (requestLogs.size() > 0) {
                        arg.setRequestLogs(requestLogs);
                    }
                    if (trackingLogs.size() > 0) {
                        arg.setTrackingLogs(trackingLogs);
                    }
                    // The batch is serialized to a string before the call, so clearing the lists
                    // afterwards does not change what is sent, and submitLogs returns before any
                    // reply arrives.
                    submitLogs(JSON.toJSONString(arg));
                    loginLogs.clear();
                    crashLogs.clear();
                    requestLogs.clear();
                    trackingLogs.clear();
                } catch (Exception e) {
                    // A failure in the database reads or in serialization stops the service, which
                    // may also set the restart alarm.
                    e.printStackTrace();
                    toStopSelf();
                }
            }

            // The serialized batch is the only parameter of "addAppLogs". Without network access
            // this returns with no callback, the next pass is posted again in ten minutes, and the
            // service is not stopped here.
            private void submitLogs(String data) {
                final List<Object> parmeter = new ArrayList<>();
                parmeter.add(data);
                if (!Tools.isAccessNetwork(mContext)) {
                    rePostData();
                    return;
                }
                LogVolleyUtil.postData(getApplicationContext(), "/mobile/service/log/log.aspx", "addAppLogs",
                        parmeter, new JsonHrhander() {
                            @Override
                            public void onFailure(String arg0, String arg1) {
                                // A failed upload deletes nothing and stops the service, leaving
                                // every row in the store.
                                Log.d(TAG, "onFailure: " + arg1);
                                toStopSelf();
                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(CallResponse ret, HttpResponse response) {
                                // Any successful reply resets the shared error counter in
                                // LogConfig, even one that lists no ids.
                                LogConfig.errCount = 0;
                                try {
                                    // ReturnValue is read as a string holding a JSON array of row
                                    // ids; for example "[3,7]" deletes rows 3 and 7. A cast or
                                    // parse failure is caught below and only printed.
                                    String reData = (String) ret.ReturnValue;
                                    Log.d(TAG, "onSuccess: " + reData);
                                    JSONArray array = JSONArray.parseArray(reData);
                                    if (array != null && array.size() > 0) {
                                        for (int i = 0; i < array.size(); i++) {
                                            LogDb.INSTANCE.deleteLog(array.getIntValue(i));
                                        }
                                    }
                                    // The next pass starts right away when the server listed rows,
                                    // so batches keep going until a pass finds no rows or none are
                                    // listed.
                                    if (array != null && array.size() > 0) {
                                        postRun();
                                    } else {
                                        toStopSelf();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
            }
        }).start();
    }

    /**
     * Requests the stop, then schedules the restart alarm only while ActivityManagerTool reports
     * isExistApp as false. stopSelf returns at once, so the log lines after it still run and
     * onDestroy follows later.
     */
    private void toStopSelf() {
        stopSelf();
        Log.e("LogService", "toStopSelf()  isExistApp=" + ActivityManagerTool.getActivityManager().isExistApp);
        if (!ActivityManagerTool.getActivityManager().isExistApp) {
            Log.e("LogService", "startLogAlarmReceiver()");
            startLogAlarmReceiver();
        }
    }

    private void startLogAlarmReceiver() {
        // LogAlarmReceiver starts this service again in ten minutes; it acts only on a broadcast
        // with an action.
        Intent intent = new Intent(reciverName).setClassName(mContext, reciverName);
        // Request code 0 with the same explicit intent gives the same PendingIntent each time, so
        // a later call replaces a pending alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device; 10 × 60 × 1000 =
        // 600000 ms, and set() lets the system deliver the alarm later than that.
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10 * 60 * 1000, pi);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending pass or retry. A pass already running on its thread or an upload in
        // flight is not stopped, and its callbacks can still call postRun or toStopSelf.
        mHandle.removeCallbacks(postRun);
        super.onDestroy();
        Log.e("LogService", "onDestroy()");
    }
}
