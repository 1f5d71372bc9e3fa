/*
 * Polls the server for new messages whenever the user is logged in, and keeps itself in the
 * foreground. Each onStartCommand starts a thread that, when the user is logged in, posts the last
 * message time to GetMsg. It then sets a one-shot alarm ten seconds ahead, and AlarmReceiver
 * answers that alarm by starting this service again, which repeats the cycle. updateMessage stores
 * the messages, advances the stored last time, deletes messages older than a month and posts an
 * EventBus event.
 */
package com.tortarel.juhuotong.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.tortarel.JustErp.lib.logic.model.MessageResponse;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class MessageLoadService extends Service {
    public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.tortarel.juhuotong.service";
    /**
     * Becomes 1 after the first start, so the foreground notification is built only once per
     * service instance.
     */
    private int status = 0;
    public JustSP mSp;

    @Override
    public IBinder onBind(Intent intent) {
        mSp = new JustSP(getApplication());
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LongRunningService", "+++++++++++++++++++++++++Start SEvice+++++++++++++++++++++++");
        // Created before the thread starts, because the thread reads it.
        if (mSp == null) {
            mSp = new JustSP(getApplication());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("LongRunningService", "executed at " + new Date().
                        toString());
                // 这里做检查登录状态和读取消息
                if (mSp.isLogin()) {
                    updateMessage();
                }
            }
        }).
                start();
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // elapsedRealtime plus 10,000 ms; with ELAPSED_REALTIME_WAKEUP the alarm counts time spent
        // asleep and wakes the device.
        long triggerAtTime = SystemClock.elapsedRealtime() + 10 * 1000;
        Intent i = new Intent(this, AlarmReceiver.class);
        i.setAction("arui.alarm.action");
        // Request code 0 and the same action give the same PendingIntent each time, so set
        // replaces the pending alarm rather than adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        //上面一段让此Service每隔10秒请求一次新消息
        if (status == 1) {
            Log.i("HTTP", "服务正在运行");
        } else {
            status = 1;
            Notification notification = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("后台消息接收中")
                        .setContentText("聚货通")
                        .setWhen(System.currentTimeMillis())
                        .setTicker("消息获取中");
                notification = builder.build();
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            } else {
                Notification.Builder builder = new Notification.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("后台消息接收中")
                        .setContentText("聚货通")
                        .setWhen(System.currentTimeMillis())
                        .setTicker("消息获取中");
                notification = builder.build();
            }
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            startForeground(1, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }//onStartCommand

    private void updateMessage() {
        // The same pattern parses the stored time and formats the new one, so the value saved here
        // can be read again by the next poll.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final String finalMsgLastTime = mSp.getMsgLastTime();
        List<Object> data = new ArrayList<>();

        // The only request argument is the last stored message time.
        data.add(finalMsgLastTime);
        NetHelper.getInstance().post("/mobile/service/msg/msg.aspx", "GetMsg", data, null, new RequestCallBack<MessageResponse>() {
            @Override
            public void onSuccess(MessageResponse data, String message) {
                Log.d("updateMessage", "success");
                if (data != null) {
                    if (data.msg != null) {
                        try {
                            // realTime starts at the stored time and moves to the newest message
                            // time; stored 10:00 with messages at 09:59 and 10:05 gives 10:05. A
                            // stored time that fails to parse throws ParseException, so nothing is
                            // saved.
                            Date realTime = sdf.parse(finalMsgLastTime);
                            for (Msg item : data.msg) {
                                item.setUid(mSp.getUserID());
                                Date time = StringUtil.Str2Date(item.getTime());
                                if (time.getTime() > realTime.getTime())
                                    realTime = time;
                            }
                            // Written only after the save; if the save throws, the stored time is
                            // kept, so the next poll fetches these messages again.
                            DbHelper.getDb().save(data.msg);
                            mSp.setMsgLastTime(sdf.format(realTime));
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            // The cutoff is one month before now, formatted with the same pattern
                            // and compared against the time column.
                            calendar.add(Calendar.MONTH, -1);
                            DbHelper.getDb().delete(Msg.class, WhereBuilder.b("time", "<", sdf.format(calendar.getTime())));
                            // Posts the response message string, so subscribers for String on the
                            // default bus receive it.
                            EventBus.getDefault().post(message);
                        } catch (DbException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d("updateMessage", "success");
            }
        });
    }
}
