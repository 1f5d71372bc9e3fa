package com.tortarel.JustErp.lib.logic.service;

import static com.tortarel.juhuotong.TestStand.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.juhuotong.LaunchActivity;
import com.tortarel.juhuotong.R;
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
    public void C6_recordedLogsAreUploadedFromTheStartAndTheAcknowledgedRowsRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogDb.INSTANCE.Init(app);
        AsyncLogUtil.crash(new IllegalStateException("boom"));
        TrackingModel tracking = new TrackingModel();
        tracking.setEvent("open_billing");
        AsyncLogUtil.tracking(tracking);
        assertEquals(2, LogDb.INSTANCE.getCount(0));

        // first launch: accepting the agreement runs the app's set-up, which starts the upload
        Robolectric.buildActivity(LaunchActivity.class).setup().get()
                .findViewById(R.id.permission_tip_view).findViewById(R.id.btn_commit).performClick();
        runLogService();

        await(() -> LogDb.INSTANCE.getCount(0) == 0);
        assertEquals(2, stand.server.appLogs.size());
        JSONObject crash = stand.server.appLogs.get(0);
        assertEquals("crashLogs", crash.getString("list"));
        assertEquals("boom", crash.getString("crash_message"));
        assertEquals("0", crash.getString("os_type"));
        JSONObject track = stand.server.appLogs.get(1);
        assertEquals("trackingLogs", track.getString("list"));
        assertEquals("open_billing", track.getString("event"));

        // the pass that finds no rows left arms the alarm; its broadcast (to LogAlarmReceiver) starts the next upload
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        AsyncLogUtil.crash(new IllegalStateException("later"));
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        runLogService();
        await(() -> LogDb.INSTANCE.getCount(0) == 0);
        assertEquals("later", stand.server.appLogs.get(2).getString("crash_message"));
    }

    /** Runs the next LogService that the app started, and its first pass (one second later). */
    private static void runLogService() {
        TestStand.runStartedService(LogService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
