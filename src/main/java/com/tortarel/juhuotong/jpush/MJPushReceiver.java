/*
 * Receives JPush callbacks. Custom messages and arriving notifications both broadcast
 * ACTION_MESSAGE_REFRESH so the message centre reloads. Opening a notification parses its JSON
 * extras and routes by type through PushController, falling back to MsgActivity when there is no
 * type. Alias operation results are passed on to the TagAliasOperatorHelper singleton.
 */
package com.tortarel.juhuotong.jpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.juhuotong.ui.msg.activity.MsgActivity;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送消息接收：点击通知按附加字段 type 打开对应页面（PushController），
 * 自定义消息通知消息中心刷新，别名操作结果交给 TagAliasOperatorHelper。
 * LoginUtil.doPush 通过启用/禁用本组件开关推送。
 */
public class MJPushReceiver extends JPushMessageReceiver {
    private static final String TAG = "MJPushReceiver";

    /** 消息中心（MsgActivity）监听的刷新广播 */
    public static final String ACTION_MESSAGE_REFRESH = "MESSAGE_NEW_NOTIFILE_RESULT";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Logger.d(TAG, "[onMessage] " + customMessage);
        // The broadcast carries no data; receivers only learn that something new arrived.
        context.sendBroadcast(new Intent(ACTION_MESSAGE_REFRESH));
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Logger.d(TAG, "[onNotifyMessageArrived] " + message);
        context.sendBroadcast(new Intent(ACTION_MESSAGE_REFRESH));
    }

    /**
     * The notification's extras carry "type" (the page code of PushController.goPage) and its
     * ids; without a type the message centre opens.
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Logger.d(TAG, "[onNotifyMessageOpened] " + message);
        JSONObject extras = null;
        try {
            if (message != null && !TextUtils.isEmpty(message.notificationExtras)) {
                // Malformed extras are logged and treated as absent, so the tap still opens the
                // message centre.
                extras = JSON.parseObject(message.notificationExtras);
            }
        } catch (Exception e) {
            Logger.e(TAG, "bad notification extras: " + e.getMessage());
        }
        if (extras != null && extras.containsKey("type")) {
            // fastjson's getIntValue gives 0 when the type value is null; the whole extras object
            // is passed along for the ids.
            PushController.goPage(context, extras.getIntValue("type"), extras);
        } else {
            Intent intent = new Intent(context, MsgActivity.class);
            // A receiver's context is not an Activity, so starting an activity from it needs a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasAction(context, jPushMessage);
    }
}
