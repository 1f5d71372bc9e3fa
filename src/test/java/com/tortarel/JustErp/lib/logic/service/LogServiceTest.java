package com.tortarel.JustErp.lib.logic.service;

import static com.tortarel.juhuotong.TestStand.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;
import com.tortarel.JustErp.lib.logic.recive.LogAlarmReceiver;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.juhuotong.TestStand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** C6: the app log, from AsyncLogUtil through LogDb and LogService to addAppLogs on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    @Rule
    public TestStand stand = new TestStand();

    @Test
    public void C6_recordedLogsAreUploadedAndTheAcknowledgedRowsRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        LogDb.INSTANCE.Init(app);
        AsyncLogUtil.crash(new IllegalStateException("boom"));
        TrackingModel tracking = new TrackingModel();
        tracking.setEvent("open_billing");
        AsyncLogUtil.tracking(tracking);
        assertEquals(2, LogDb.INSTANCE.getCount(0));

        new LogAlarmReceiver().onReceive(app, new Intent("log_alarm"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LogService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LogService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        await(() -> LogDb.INSTANCE.getCount(0) == 0);
        assertEquals(2, stand.server.appLogs.size());
        JSONObject crash = stand.server.appLogs.get(0);
        assertEquals("crashLogs", crash.getString("list"));
        assertEquals("boom", crash.getString("crash_message"));
        assertEquals("0", crash.getString("os_type"));
        JSONObject track = stand.server.appLogs.get(1);
        assertEquals("trackingLogs", track.getString("list"));
        assertEquals("open_billing", track.getString("event"));
    }
}
