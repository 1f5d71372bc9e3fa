/*
 * Exercises the shared confirm and error dialogs, the money rounding pop-up, the number-keyboard
 * input window and the date and area wheel pickers. Each of them is opened on a real
 * JstWebViewActivity that is built before every test. Pop-up views are reached through the latest
 * PopupWindow that the application shadow recorded, so popupView always searches whichever window
 * opened last. Wheels are turned with synthetic touch events sized from the wheel's own item
 * height, and the looper is idled so posted work finishes before any value is read. The assertions
 * pin down the rounding, keyboard and date-range rules the UI must keep.
 */
package com.tortarel.JustErp.lib.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MoneyPopu;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.style.wheelpicker.CityPickerWindow;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.style.wheelpicker.WheelPicker;
import com.tortarel.JustErp.lib.style.wheelpicker.widgets.WheelAreaPicker;
import com.tortarel.JustErp.lib.style.wheelpicker.widgets.WheelDatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** C12: the shared dialogs, money pop-up, number keyboard and wheel pickers, on a screen of the app; their rules. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndPickersTest {

    /**
     * Host for every dialog and pop-up. A fresh activity is built and taken through its full setup
     * lifecycle before each test.
     */
    private JstWebViewActivity screen;

    @Before
    public void openScreen() {
        screen = Robolectric.buildActivity(JstWebViewActivity.class).setup().get();
    }

    /**
     * Looks the id up in the most recently shown PopupWindow. Once another pop-up has opened, this
     * reads the new one, and findViewById gives null if that window has no view with this id.
     */
    private static View popupView(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /**
     * Runs the tasks already due on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a wheel up by the given number of items and lets it settle, as a finger would. */
    private static void spin(WheelPicker wheel, int items) {
        // The item height is read from the wheel's field so the drag covers whole items. For
        // example, with a 50-pixel height and two items, the finger moves from y=300 to y=200.
        int h = ReflectionHelpers.getField(wheel, "mItemHeight");
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one down time, and the move and up come 500 ms and 1000 ms
        // later. This slow drag keeps the release velocity low.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 300 - items * h, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 300 - items * h, 0));
        // 300 ms of fake time lets the settle scroll run. computeScroll is then called by hand
        // because nothing draws a frame to call it, and that call applies the final offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        wheel.computeScroll(); // the next frame
    }

    /**
     * Depth-first walk that adds the root and each descendant of the requested type to the given
     * list, in child order, and returns that same list. Views of other types are still descended
     * into when they are ViewGroups.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, into);
        }
        return into;
    }

    @Test
    public void C12_confirmDialogMoneyPopupAndNumberKeyboard() {
        // confirm dialog: the sure button runs the caller's action and closes
        boolean[] sure = {false};
        // The content text is checked first. The sure button must then both run the caller's
        // listener and dismiss the dialog.
        JhtDialog.showConfirm(screen, "确定作废该订单？", v -> sure[0] = true);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定作废该订单？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btn_sure).performClick();
        assertTrue(sure[0]);
        assertFalse(confirm.isShowing());

        // money pop-up: keep the digits up to the yuan, then round half up
        double[] committed = {0};
        // The pop-up first shows the amount unchanged. Keeping digits up to the yuan cuts the
        // decimals, so 128.65 shows 128.0. Choosing item 2 of the type list then rounds half up
        // instead, so the cut 0.65 lifts the amount to 129.0.
        new MoneyPopu(screen).show(128.65, money -> committed[0] = money);
        TextView amount = (TextView) popupView(R.id.tv_money);
        assertEquals("128.65", amount.getText().toString());
        popupView(R.id.cb_num5).performClick();
        assertEquals("128.0", amount.getText().toString());
        popupView(R.id.ll_money_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("四舍五入", ((TextView) popupView(R.id.tv_title)).getText().toString());
        assertEquals("129.0", amount.getText().toString());
        // The sure button passes the shown, rounded value to the callback as a double.
        popupView(R.id.btn_sure).performClick();
        assertEquals(129.0, committed[0], 0);

        // number keyboard in the input pop-up: what the keys type reaches the listener
        String[] typed = {null};
        // apply, init and setPointText are all called before the window is shown. The point key is
        // view_10, so the keys 1, 2, point and 5 type 12.5, and commit passes the field's text to
        // the listener.
        InputWindow input = new InputWindow(screen, null);
        input.apply();
        input.init("", "请输入自定义抹零金额");
        input.setPointText("·");
        input.setOnCommitListener(v -> typed[0] = v);
        input.showAtLocation(screen.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        for (int key : new int[]{R.id.view_1, R.id.view_2, R.id.view_10, R.id.view_5}) popupView(key).performClick();
        assertEquals("12.5", input.getInputEdit().getText().toString());
        popupView(R.id.btn_commit).performClick();
        assertEquals("12.5", typed[0]);
    }

    @Test
    public void dismissErrorClosesTheShownDialogAndToast() {
        // dismissError on the same activity closes an error shown as a dialog, and the same call
        // also cancels a toast-level error, so one call covers both kinds.
        DialogJst.showError(screen, "库存不足");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        DialogJst.dismissError(screen);
        assertFalse(shown.isShowing());

        DialogJst.showError(screen, "已保存", ErrorInfoUtil.LEVEL_TOAST);
        DialogJst.dismissError(screen);
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void moneyPopupRoundsUpOnlyWhenNonzeroDigitsAreCut() {
        // With nothing cut, round-up mode (item 1) leaves 120.00 as 120.0. Keeping up to the tens
        // then cuts only zeros, so the amount must stay 120.0 and not rise to 130.
        new MoneyPopu(screen).show(120.00, money -> { });
        TextView amount = (TextView) popupView(R.id.tv_money);
        popupView(R.id.ll_money_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // round up, nothing cut yet
        assertEquals("120.0", amount.getText().toString());
        popupView(R.id.cb_num4).performClick(); // keep up to the tens: only zeros are dropped
        assertEquals("120.0", amount.getText().toString());
    }

    @Test
    public void moneyPopupKeepsTheWholeAmountFromOneHundredThousandUp() {
        double[] committed = {0};
        // A six-digit amount keeps its whole integer part when cut to the yuan, so 123456.78 shows
        // 123456.0, and that value is what gets committed.
        new MoneyPopu(screen).show(123456.78, money -> committed[0] = money);
        TextView amount = (TextView) popupView(R.id.tv_money);
        assertEquals("123456.78", amount.getText().toString());
        popupView(R.id.cb_num5).performClick(); // keep up to the yuan
        assertEquals("123456.0", amount.getText().toString());
        popupView(R.id.btn_sure).performClick();
        assertEquals(123456.0, committed[0], 0);
    }

    @Test
    public void pickersGiveTheDateRangeAndAreaChosen() {
        // date range picker: the start day wheel moved by two days; an end before the start is refused
        String[] range = {null, null};
        // The pages are the WheelDatePicker views in tree order. Child 2 of the first page is its
        // day wheel, which is spun up by two items, while the end date is left as given.
        DatePickerWindow dates = new DatePickerWindow(screen, "2024-02-27", "2024-03-02", (s, e) -> {
            range[0] = s;
            range[1] = e;
        });
        dates.show();
        idle();
        List<WheelDatePicker> pages = find(dates.getWindow().getDecorView(), WheelDatePicker.class, new ArrayList<>());
        spin((WheelPicker) pages.get(0).getChildAt(2), 2);
        // Commit is pressed twice, matching the two pages found above, before the listener is
        // expected to hold both dates.
        dates.findViewById(R.id.btn_commit).performClick();
        dates.findViewById(R.id.btn_commit).performClick();
        assertEquals("2024-02-29", range[0]);
        assertEquals("2024-03-02", range[1]);

        String[] none = {null};
        // When the start comes after the end, the same two presses must not reach the listener.
        // Instead, a toast says the end time cannot be earlier than the start time.
        DatePickerWindow reversed = new DatePickerWindow(screen, "2024-03-05", "2024-03-02", (s, e) -> none[0] = s);
        reversed.show();
        reversed.findViewById(R.id.btn_commit).performClick();
        reversed.findViewById(R.id.btn_commit).performClick();
        assertNull(none[0]);
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());

        // area picker: the next province brings its own cities and areas
        String[] area = new String[3];
        // Spinning the province wheel (child 0) by one item moves to the next province. The city
        // and area wheels must follow it, so commit reports a city and an area belonging to that
        // province.
        CityPickerWindow cities = new CityPickerWindow(screen);
        cities.setOnCityChooseListener((p, c, a) -> {
            area[0] = p;
            area[1] = c;
            area[2] = a;
        });
        cities.show();
        idle();
        WheelAreaPicker picker = (WheelAreaPicker) popupView(R.id.areapicker);
        spin((WheelPicker) picker.getChildAt(0), 1);
        popupView(R.id.btn_commit).performClick();
        assertEquals("上海市", area[0]);
        assertEquals("上海市", area[1]);
        assertEquals("黄浦区", area[2]);
    }

    @Test
    public void numberKeyboardDeleteRemovesOnlyTheSelection() {
        // With the selection covering characters 1 to 3 of 12345, the delete key (view_11) removes
        // only 2 and 3. That leaves 145, with the cursor where the selection began.
        InputWindow input = new InputWindow(screen, null);
        input.apply();
        input.init("", "");
        input.showAtLocation(screen.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        EditText field = input.getInputEdit();
        field.setText("12345");
        field.setSelection(1, 3);
        popupView(R.id.view_11).performClick();
        assertEquals("145", field.getText().toString());
        assertEquals(1, field.getSelectionStart());
    }

    @Test
    public void numberKeyboardInputRules() {
        InputWindow input = new InputWindow(screen, null);
        input.apply();
        input.init("", "");
        input.setPointText("·/-");
        input.showAtLocation(screen.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        EditText field = input.getInputEdit();
        // Each step presses one key and compares the whole text. 0 then 7 gives 7, not 07, a
        // second point is ignored, and x marks the delete key, which removes the 5.
        String[] keys = {"0", "7", ".", ".", "5", "x"};
        int[] ids = {R.id.view_0, R.id.view_7, R.id.view_10, R.id.view_10, R.id.view_5, R.id.view_11};
        String[] after = {"0", "7", "7.", "7.", "7.5", "7."};  // a lone 0 is replaced; one point only
        for (int i = 0; i < keys.length; i++) {
            popupView(ids[i]).performClick();
            assertEquals("key " + keys[i], after[i], field.getText().toString());
        }
        field.setText("");
        popupView(R.id.view_10).performClick(); // the point key at the start types a minus
        popupView(R.id.view_3).performClick();
        assertEquals("-3", field.getText().toString());
        // The selection puts the cursor at the end, so the extra digit would be appended. The text
        // must stay unchanged once the integer or decimal limit is reached.
        field.setText("12345678");
        field.setSelection(8);
        popupView(R.id.view_9).performClick(); // at most 8 whole digits
        assertEquals("12345678", field.getText().toString());
        field.setText("1.2345");
        field.setSelection(6);
        popupView(R.id.view_6).performClick(); // at most 4 decimals
        assertEquals("1.2345", field.getText().toString());
    }
}
