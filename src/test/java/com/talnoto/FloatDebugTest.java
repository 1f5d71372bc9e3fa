/*
 * Checks that the floating debug window shows an HTTP request the app sent. The test turns on the
 * static debug flag and starts the floating service through FloatActionController, then sends one
 * login call through JustRequestUtil and waits for its callback. It then finds the FloatLayout
 * among the window manager's views, checks the request text, and clicks the float's button to open
 * DebugInfoActivity and count its rows. The flag and FloatWindowManager's request list are static,
 * so the test clears them before it runs and switches them off afterwards.
 */
package com.talnoto;

import static com.tortarel.juhuotong.TestStand.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoto.service.FloatMonkService;
import com.talnoto.view.DebugInfoActivity;
import com.talnoto.view.FloatLayout;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.juhuotong.TestStand;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

/** C8: the floating network-debug window lists the requests the HTTP layer sent. */
@RunWith(RobolectricTestRunner.class)
public class FloatDebugTest {

    @Rule
    public TestStand stand = new TestStand();

    @After
    public void switchOff() {
        // The flag is app-wide static state, so leaving it on would carry the float into later
        // tests in the same process.
        AppConfig.SHOW_DEBUG = false;
        FloatWindowManager.removeFloatWindowManager();
    }

    @Test
    public void C8_floatingWindowListsTheRequestsSent() {
        Application app = RuntimeEnvironment.getApplication();
        // The list is static and may still hold requests from earlier tests, and the one-row count
        // asserted below needs it empty here.
        FloatWindowManager.mDataList.clear();
        AppConfig.SHOW_DEBUG = true; // the switch in EggActivity
        FloatActionController.getInstance().startMonkServer(app);
        // Robolectric only records started services, so the recorded intent is taken and the
        // service is created and started by hand; otherwise no float window would exist to look
        // up.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FloatMonkService.class, start).create().startCommand(0, 1);

        stand.account("13800000021", "Abc12345");
        // One-element holder the anonymous callback can write and the await lambda can read: null
        // means no answer yet, and a failure stores its message so the wait also ends on an error.
        String[] done = {null};
        JustRequestUtil.post("/app/user/login.aspx", "Login", Arrays.asList("13800000021", "Abc12345"), new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s, String msg) {
                done[0] = "ok";
            }

            @Override
            public void onFailure(int code, String msg) {
                done[0] = msg;
            }
        });
        await(() -> done[0] != null);
        // Runs work posted to the main looper after the callback, so the float's text is current
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        FloatLayout window = null;
        // The last FloatLayout found wins; if none is registered, window stays null and the lookup
        // below throws.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatLayout) window = (FloatLayout) v;
        }
        String shown = ((TextView) window.findViewById(R.id.tv_debug)).getText().toString();
        // Only the prefix up to the opening brace of the response is checked, because the response
        // body differs between runs; the text is the failure message.
        assertTrue(shown, shown.startsWith("URL:/app/user/login.aspx\nMETHOD:Login\nARGS:[\"13800000021\",\"Abc12345\"]\nRESPONSE:{"));

        window.findViewById(R.id.float_btn).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        DebugInfoActivity list = Robolectric.buildActivity(DebugInfoActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The RecyclerView creates its row views only after measure and layout, and getChildAt(0)
        // below needs them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The header joins the URL and the method with three spaces.
        assertEquals("/app/user/login.aspx   Login", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_header)).getText().toString());
        assertEquals(View.GONE, window.getVisibility()); // hidden while the list is open
    }
}
