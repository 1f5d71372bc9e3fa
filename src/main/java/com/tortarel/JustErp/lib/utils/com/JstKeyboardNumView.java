/*
 * Edits the text of a single EditText from a number keypad, changing the text around the field's
 * current selection. Whether popupWindow is null is the mode flag that the constructor sets once.
 * showKeyboard and hideKeyboard check that flag to choose between the popup and the screen's own
 * KeyboardView. Every key arrives through the private actionListener.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tortarel.JustErp.lib.utils.R;

/**
 * Number keyboard bound to one EditText. It uses the screen's KeyboardView (R.id.keyboard_view)
 * or, when the screen has none, its own one shown at the bottom of the window. Digits, "." and "-"
 * are typed at the cursor, delete removes the character before it, and done hides the keyboard and
 * sends the handler (if any) a message whose obj is the field.
 */
public class JstKeyboardNumView {
    private final Activity act;
    private final EditText edit;
    private final Handler handler;
    private final KeyboardView keyboardView;
    /**
     * Set only when the activity has no R.id.keyboard_view; it stays null when the screen's own
     * view is used.
     */
    private PopupWindow popupWindow;

    public JstKeyboardNumView(Activity act, Context ctx, EditText edit, Handler handler) {
        this.act = act;
        this.edit = edit;
        this.handler = handler;
        View view = act.findViewById(R.id.keyboard_view);
        if (view instanceof KeyboardView) {
            keyboardView = (KeyboardView) view;
        } else {
            // Built with null attributes, so the keyboard takes KeyboardView defaults; the popup
            // spans the window's width and is as tall as its content.
            keyboardView = new KeyboardView(ctx, null);
            popupWindow = new PopupWindow(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        keyboardView.setKeyboard(new Keyboard(ctx, R.xml.lib_keyboard_number));
        keyboardView.setPreviewEnabled(false);
        // actionListener is a field initializer, so it is already assigned when the constructor
        // body runs, although it is declared further down.
        keyboardView.setOnKeyboardActionListener(actionListener);
    }

    public void showKeyboard() {
        if (popupWindow != null) {
            // A popup that is already showing is not shown again; the decor view only anchors the
            // popup to the activity's window, and Gravity.BOTTOM puts it at the bottom edge.
            if (!popupWindow.isShowing() && act.getWindow() != null) {
                popupWindow.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        } else {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            keyboardView.setVisibility(View.GONE);
        }
    }

    private final KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = edit.getText();
            // Both ends are clamped to 0 because EditText reports -1 when it has no selection.
            int start = Math.max(edit.getSelectionStart(), 0);
            int end = Math.max(edit.getSelectionEnd(), 0);
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // A selected range is deleted as a whole; a bare caret removes the one char before
                // it, and at position 0 nothing is removed. For example, text "12.5" with the
                // caret at 4 becomes "12.".
                if (end > start) {
                    editable.delete(start, end);
                } else if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideKeyboard();
                if (handler != null) {
                    // The message keeps what at 0 and carries the field in obj, so one handler
                    // shared by several fields can tell which one finished.
                    Message m = new Message();
                    m.obj = edit;
                    handler.sendMessage(m);
                }
            } else {
                // The selection can run backwards, so min and max order its ends before the
                // replace; the key code is cast to a char, so code 55 types '7' over any selected
                // text.
                editable.replace(Math.min(start, end), Math.max(start, end), String.valueOf((char) primaryCode));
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
