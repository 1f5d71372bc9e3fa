package com.tortarel.juhuotong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import server.ErpServer;

/**
 * Shared test set-up. As a JUnit rule it starts the server stand-in on a free loopback port and
 * points the app at it with the app's own setting (prefs isTest and test_ip, then MapiConfig as
 * LaunchActivity.setSerUrl sets it).
 */
public class TestStand extends ExternalResource {

    public ErpServer server;

    @Override
    protected void before() throws Throwable {
        server = new ErpServer().start(0);
        // SmallApp is new for each test, JustSP.init keeps only the first: bind it to this one. Then
        // what the app sets up once its agreement was accepted (PermissionTipsView).
        JustSP.mJustSP = null;
        JustSP.init(SmallApp.instance());
        InitUtil.init(SmallApp.instance());
        shadowOf(SmallApp.instance()).clearStartedServices(); // InitializeService, LogService, MessageLoadService: not what tests look for
        JustSP sp = JustSP.getInstance();
        sp.updateIsTest(true);
        sp.addJustSetting("test_ip", server.url());
        MapiConfig.isTest(sp.getIsTest());
        MapiConfig.URL_ROOT_TEST = sp.getJustSetting("test_ip");
        MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_TEST;
        OkNetCore.newInstance().clearCookieStore();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Adds an account to the server stand-in, as if registered there. */
    public void account(String loginId, String password) {
        JSONObject a = new JSONObject();
        a.put("login_id", loginId);
        a.put("password", password);
        server.addAccount(a);
    }

    /** Logs in as LoginActivity does (Login on /app/user/login.aspx, raw answer); the session cookie stays in the HTTP layer. */
    public CallResponse login(String loginId, String password) {
        List<Object> args = new ArrayList<>();
        args.add(loginId);
        args.add(password);
        CallResponse[] got = new CallResponse[1];
        JustRequestUtil.post("/app/user/login.aspx", "Login", args, new RequestCallBack<Response>() {
            @Override
            public void onSuccess(Response response, String tag) {
                try {
                    got[0] = JSONObject.parseObject(response.body().string(), CallResponse.class);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                got[0] = new CallResponse();
                got[0].Message = msg;
            }
        }.setReturnResponse(true));
        await(() -> got[0] != null);
        return got[0];
    }

    /**
     * Runs the main looper until done (the HTTP layer answers on it), at most 20 s. Its clock moves
     * on as the real one does, so work the app posts with a delay runs too.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what the main looper has due, letting 100 ms of its clock pass (delayed posts). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the next service of this class that the app started, as the system would hand it its intent. */
    public static void runStartedService(Class<? extends Service> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!type.getName().equals(start.getComponent().getClassName()));
        Robolectric.buildService(type, start).create().startCommand(0, 1);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of a view and the views below it, each followed by a space. */
    public static String allText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The row view of a list position, laying the list out first if it has not been yet. */
    public static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null || rv.isLayoutRequested()) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
            h = rv.findViewHolderForAdapterPosition(position);
        }
        if (h == null) throw new AssertionError("no row " + position);
        return h.itemView;
    }
}
