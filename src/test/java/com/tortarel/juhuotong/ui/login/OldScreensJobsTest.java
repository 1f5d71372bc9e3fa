/*
 * Drives the old register and forgot-password screens under Robolectric against the server held by
 * the TestStand rule. Each test types into the fields and taps the buttons as a user would. It
 * stores its activity controller in one field, so the @After step can cancel the screen's
 * countdown Timer and then run the activity down. The tests wait until the latest alert dialog
 * shows the expected message. They then check the result by logging in through the stand with the
 * new password.
 */
package com.tortarel.juhuotong.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.TestStand;
import com.tortarel.juhuotong.ui.login.activity.AppForgotActivity;
import com.tortarel.juhuotong.ui.login.activity.AppRegisterActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Timer;

/** Jobs of the old register and forgot-password screens (L5) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensJobsTest {

    @Rule
    public TestStand stand = new TestStand();

    private ActivityController<? extends Activity> screen;

    /** The screens' SMS countdowns run 60 s and 300 s on their own Timer thread: stop them with the test. */
    @After
    public void stopTheCountdown() throws Exception {
        if (screen == null) return;
        // The countdown Timer is a private field named "timer" on the screen class, reached by
        // reflection. getDeclaredField throws if that class declares no such field, and the
        // tear-down then fails.
        Field f = screen.get().getClass().getDeclaredField("timer");
        f.setAccessible(true);
        // Cancelling stops the Timer thread so its ticks do not outlive the test. A screen whose
        // countdown never started leaves the field null and is skipped.
        if (f.get(screen.get()) != null) ((Timer) f.get(screen.get())).cancel();
        screen.pause().stop().destroy();
    }

    @Test
    public void L5_registerAShopOnTheOldRegisterScreen() {
        // The assignment inside the expression hands the controller to the field before any later
        // step can fail.
        Activity reg = (screen = Robolectric.buildActivity(AppRegisterActivity.class).setup()).get();
        type(reg, R.id.register_activity_edit_mobile, "13700000005");
        TextView getCode = reg.findViewById(R.id.register_activity_btn_yzm);
        getCode.performClick();
        // The button label only switches to the countdown once the send went through, so this is
        // also the wait for the server to hold a code for the number.
        TestStand.await(() -> getCode.getText().toString().startsWith("剩余"));
        type(reg, R.id.register_activity_sms, stand.server.codeFor("13700000005"));
        reg.findViewById(R.id.register_activity_btn_next).performClick();
        // The second step of the form shows only after the code is accepted.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.cv_reg_step_2).getVisibility());
        type(reg, R.id.register_activity_edit_usercompany, "老店服饰");
        type(reg, R.id.register_activity_edit_nickname, "老王");
        type(reg, R.id.register_activity_edit_password, "Kp#7mQ2x");
        reg.findViewById(R.id.register_activity_btn_confirm).performClick();
        TestStand.await(() -> "注册成功".equals(message()));
        // Logging in through the stand with the chosen password checks that the account exists on
        // the server, not only that the screen reported success.
        assertTrue(stand.login("13700000005", "Kp#7mQ2x").IsSuccess);
    }

    @Test
    public void L5_resetAPasswordOnTheOldForgotScreen() {
        stand.account("13900000016", "Abc12345");
        Activity forgot = (screen = Robolectric.buildActivity(AppForgotActivity.class).setup()).get();
        type(forgot, R.id.forgot_activity_edit_username, "13900000016");
        forgot.findViewById(R.id.forgot_activity_btn_yzm).performClick();
        // On this screen the wait is on the server holding a code for the number, not on the
        // button label.
        TestStand.await(() -> stand.server.codeFor("13900000016") != null);
        type(forgot, R.id.forgot_activity_send_code, stand.server.codeFor("13900000016"));
        type(forgot, R.id.forgot_activity_edit_password, "Kp#7mQ2x");
        forgot.findViewById(R.id.forgot_activity_btn_confirm).performClick();
        TestStand.await(() -> "修改成功！".equals(message()));
        assertTrue(stand.login("13900000016", "Kp#7mQ2x").IsSuccess);
        // The old password must now be refused with the server's wrong-credentials message.
        assertEquals("账号或密码错误", stand.login("13900000016", "Abc12345").Message);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog without a message yields the text "null" through String.valueOf. That never
        // equals an expected message, so the caller's await keeps polling.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }
}
