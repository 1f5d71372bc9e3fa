package com.tortarel.JustErp.lib.utils.com;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import com.tortarel.JustErp.lib.utils.R;

/**
 * In-app keyboard for H5 pages, shown in the page's KeyboardView (R.id.keyboard_view). It types
 * nothing itself: every key goes to the OnKeyboardDownListenter, which writes into the page.
 */
public class JstKeyboardWebView {
    /**
     * Key code of the key that switches to the system keyboard.
     */
    public static final int KEYCODE_SYS_IMM = -100;

    private final Activity act;
    private final Context ctx;
    private KeyboardView keyboardView;
    private OnKeyboardDownListenter listenter;

    public JstKeyboardWebView(Activity act, Context ctx) {
        this.act = act;
        this.ctx = ctx;
        findKeyboardView();
    }

    /**
     * Looks the KeyboardView up in the activity until it is found.
     */
    private KeyboardView findKeyboardView() {
        if (keyboardView == null) {
            View view = act.findViewById(R.id.keyboard_view);
            if (view instanceof KeyboardView) {
                keyboardView = (KeyboardView) view;
                keyboardView.setPreviewEnabled(false);
                keyboardView.setOnKeyboardActionListener(actionListener);
            }
        }
        return keyboardView;
    }

    public void onKeyDown(OnKeyboardDownListenter listenter) {
        this.listenter = listenter;
    }

    /**
     * @param type keyboard type; 3 is the number keyboard, the only one the pages use
     */
    public void showKeyboard(int type) {
        if (findKeyboardView() == null) {
            return;
        }
        keyboardView.setKeyboard(new Keyboard(ctx, R.xml.lib_keyboard_web_number));
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    private final KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (listenter == null) {
                return;
            }
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                listenter.onKeyBack();
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                listenter.onKeyValue("enter");
            } else if (primaryCode == KEYCODE_SYS_IMM) {
                listenter.onKeyValue("sys_imm");
            } else {
                listenter.onKeyValue(String.valueOf((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}
