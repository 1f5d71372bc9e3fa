/*
 * Starts LogService when a broadcast with a non-empty action arrives while logging is enabled and
 * the service is not already running. It passes two extras: a uuid derived from the stored user
 * ID, and the device info serialized to JSON. Any exception is caught and logged, so the receiver
 * itself never throws.
 */
package com.tortarel.JustErp.lib.logic.recive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.service.LogService;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.PollingUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动日志服务
 */
public class LogAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (!LogConfig.enable || StringUtil.isEmpty(action)) {
                return;
            }
            // Checking the running state first prevents a second start command from reaching a
            // service that is already running.
            if (PollingUtils.isServiceRunning(context, LogService.class.getName())) {
                Log.d("LogAlarmReceiver", "onReceive: 服务已经在运行，不重复启动，设置下一个唤醒周期");
                return;
            }

            Intent i = new Intent(context, LogService.class);
            Map<Object, String> params = new HashMap<Object, String>();
            String uuid = Tools.getUUIDNew(context, new JustSP(context).getUserID());
            // An empty uuid is only logged; the service is still started with that empty value.
            if (StringUtil.isEmpty(uuid)) {
                Log.e("PollingUtils", "PollingUtils: uuid异常");
            }
            i.putExtra("loguuid", uuid);
            BaseModel baseMode = AsyncLogUtil.getDeviceInfo(context);
            // Without device info the service is not started at all, even though the uuid was
            // already prepared.
            if(baseMode==null){
                return;
            }
            // The device info is serialized to a JSON string so it fits in a string extra.
            String deviceInfo= JSON.toJSONString(baseMode);
            i.putExtra("deviceInfo", deviceInfo);
            context.startService(i);
        } catch (Exception e) {
            Log.e("LogAlarmReceiver", "onReceive: ", e);
        }
    }

}
