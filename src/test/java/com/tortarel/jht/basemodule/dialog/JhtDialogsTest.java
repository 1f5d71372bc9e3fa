/*
 * Shows the iOS-style hint and the bottom list dialog fragments on a real activity and drives them
 * by tapping their views. Each dialog is first checked for its text and setup. A tap must then
 * both fire the callback and remove the fragment from the manager once the looper has run the
 * pending transaction.
 */
package com.tortarel.jht.basemodule.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** C12: the iOS-style hint and the bottom list dialogs (jht basemodule). */
@RunWith(RobolectricTestRunner.class)
public class JhtDialogsTest {

    @Test
    public void C12_iosStyleHintAndBottomListAnswerTheTappedChoice() {
        JstWebViewActivity host = Robolectric.buildActivity(JstWebViewActivity.class).setup().get();

        boolean[] right = {false};
        // Only one content line is given, so the second line must be hidden, and the hint must not
        // be cancelable. rightClick answers the right-hand button.
        DFIosStyleHint.showNow(host, "确认删除该商品？", "取消", "删除", new DFIosStyleHint.Callback() {
            @Override
            public void rightClick() {
                right[0] = true;
            }
        });
        DFIosStyleHint hint = (DFIosStyleHint) host.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint");
        View view = hint.requireView();
        assertEquals("确认删除该商品？", ((TextView) view.findViewById(R.id.one_context_tv)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.two_context_tv).getVisibility());
        assertFalse(hint.isCancelable());
        view.findViewById(R.id.right_button_tv).performClick();
        // Dismissal goes through a fragment transaction, so the looper is idled before checking
        // that the tag is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(right[0]);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint"));

        ArrayList<DFModelBeanImpl> versions = new ArrayList<>(Arrays.asList(
                new DFModelBeanImpl("免费版", "1"), new DFModelBeanImpl("标准版", "2"), new DFModelBeanImpl("高级版", "3")));
        DFModelBeanImpl[] chosen = {null};
        // The current value is a separate instance rather than one taken from the list, so
        // highlighting it cannot rely on object identity.
        DFModelBottom<DFModelBeanImpl> list = DFModelBottom.newInstance("切换版本", versions, new DFModelBeanImpl("标准版", "2"));
        list.setCallback(t -> chosen[0] = t);
        list.showNow(host.getSupportFragmentManager(), "DFModelBottom");
        assertEquals("切换版本", ((TextView) list.requireView().findViewById(R.id.title_tv)).getText().toString());
        RecyclerView rows = list.requireView().findViewById(R.id.rv);
        // Outside a real window pass, the RecyclerView is measured and laid out by hand in a
        // phone-sized frame, so that all three rows get child views to inspect and click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(3, rows.getChildCount());
        assertTrue(rows.getChildAt(1).findViewById(R.id.name_tv).isSelected()); // the current choice, matched by id
        assertFalse(rows.getChildAt(0).findViewById(R.id.name_tv).isSelected());
        // Tapping the third row must hand that row's item to the callback and close the dialog.
        rows.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("高级版", chosen[0].getName());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("DFModelBottom"));
    }
}
