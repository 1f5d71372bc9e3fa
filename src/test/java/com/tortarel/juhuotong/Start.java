package com.tortarel.juhuotong;

import static com.tortarel.juhuotong.TestStand.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ErpServer;

/**
 * The program's start under Robolectric (README: mvn -B test-compile exec:java). It starts the server
 * stand-in on a free loopback port, points the app at it with the app's own setting (prefs
 * JUST_SYSTEM_CONFIG isTest and test_ip), lets Robolectric create the Application and starts
 * LaunchActivity as Android would; then it goes on as a person would: accepts the agreement prompt,
 * pages through the intro to its start button, and on the login screen taps the guest login (the
 * account in stubs/server/data.json). It prints each screen it reaches with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ErpServer server = new ErpServer().start(0);
        try {
            JustSP sp = JustSP.getInstance();
            sp.updateIsTest(true);
            sp.addJustSetting("test_ip", server.url());

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
            Activity screen = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
            show(screen);
            // the agreement prompt: agree (and allow storage when Android asks)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            screen.findViewById(R.id.permission_tip_view).findViewById(R.id.btn_commit).performClick();
            idle();
            show(screen);
            // the intro pages: to the last one and its start button
            AdapterView<?> pages = screen.findViewById(R.id.view_pager);
            pages.setSelection(3);
            idle();
            screen.findViewById(R.id.start_to_home).performClick();
            screen = next(screen);
            show(screen);
            // the login screen: the server's address in its (test-mode) address box, then guest login
            ((TextView) screen.findViewById(R.id.ed_ip)).setText(server.url());
            withTag(screen.getWindow().getDecorView(), "游客体验").performClick();
            screen = next(screen);
            show(screen);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the screen starts another one (the HTTP layer answers on it). */
    private static Activity next(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                show(from);
                throw new AssertionError("no next screen from " + from.getClass().getSimpleName()
                        + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            idle();
            Thread.sleep(20);
        }
        if (intent.getComponent() == null) {
            System.out.println("   (" + from.getClass().getSimpleName() + " opens " + intent + ")");
            return next(from);
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    private static View withTag(View v, String tag) {
        if (tag.equals(v.getTag())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withTag(((ViewGroup) v).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getName());
        System.out.println("   " + String.join(" | ", texts));
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                texts.add(t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
