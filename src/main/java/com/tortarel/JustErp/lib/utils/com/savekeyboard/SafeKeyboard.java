/*
 * Shows a custom keyboard as its own application window at the bottom of the screen and types into
 * a SateEditText. getInstance reuses one static SafeKeyboard and calls init on each request, which
 * rebuilds the window from the Activity behind the given Context. The listener turns key codes
 * into edits on the field's Editable, caret moves or keyboard switches. keyboardType,
 * switchKeyboard and the static isCapes flag together decide which of the three layouts is shown
 * and whether letters are upper case. hideKeyboard or hideSysKeyboard drops the static instance,
 * so the next getInstance starts from scratch.
 */
package com.tortarel.JustErp.lib.utils.com.savekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tortarel.JustErp.lib.utils.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 以窗口方式显示在屏幕底部的自定义安全键盘
 */

public class SafeKeyboard {

    /**
     * Shared by every caller of getInstance and set back to null by hideKeyboard and
     * hideSysKeyboard.
     */
    private static SafeKeyboard instance;
    /**
     * Static, so it spans instances. initKeyboard resets it to false and changeKeyboardLetterCase
     * flips it after rewriting the letter keys.
     */
    public static boolean isCapes;
    private boolean hasShow;

    /**
     * init runs on every call, not only when the instance is first created, so each call inflates
     * a new container that replaces the previous window. The instance is cleared only by hideKeyboard or
     * hideSysKeyboard.
     */
    public static SafeKeyboard getInstance(Context context, SateEditText et) {
        if (instance == null) {
            instance = new SafeKeyboard();
        }
        instance.init(context, et);
        return instance;
    }

    /**
     * switchKeyboard only handles 1 to 3. The value 0 is set only by initKeyboard, which sets the
     * number keyboard directly.
     */
    private int keyboardType;//标记当前键盘：0 默认数字，1 字母，2 符号，3 数字
    private View keyboardContanier;//整个键盘容器
    private SateEditText mEditText;//点击的edittext
    private Keyboard keyboardNumber;//数字键盘
    private Keyboard keyboardLetter;//字母键盘
    private Keyboard keyboardSymbol;//符号键盘
    private SafeKeyboardView keyboardView;//键盘界面
    private FrameLayout abc;

    /**
     * An Activity is kept as is. Any other ContextWrapper has its base context cast to Activity,
     * so that base must be one. A Context that is not a ContextWrapper leaves the previous weak
     * reference in place.
     */
    public void init(Context context, SateEditText editText) {
        this.mEditText = editText;
        if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                mWeakRefrerence = new WeakReference<>((Activity) context);
            } else {
                mWeakRefrerence = new WeakReference<>((Activity) ((ContextWrapper) context).getBaseContext());
            }
        }

        initKeyboard(context);
    }

    private WindowManager mWindowManager;

    private void initKeyboard(Context context) {
        // FLAG_NOT_FOCUSABLE keeps input focus in the app's own window, so the EditText stays
        // focused while keys are tapped. The window spans the full width and is only as tall as
        // its content.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;

        // With no live Activity there is nothing to inflate from. An existing container is
        // detached and re-added with the new params, and the rest of the setup is skipped.
        if (mWeakRefrerence == null || mWeakRefrerence.get() == null) {
            // 没有可用的 Activity，把已有的键盘视图重新挂到窗口上
            if (mWindowManager != null && keyboardContanier != null) {
                mWindowManager.removeView(keyboardContanier);
                mWindowManager.addView(keyboardContanier, params);
            }
            return;
        } else {
            // A non-null window token means the old container is still attached. It is removed
            // through the previous WindowManager before a new one is fetched, so two keyboard
            // windows do not stack.
            if (keyboardContanier != null && keyboardContanier.getWindowToken() != null) {
                mWindowManager.removeView(keyboardContanier);
            }
            mWindowManager = (WindowManager) mWeakRefrerence.get().getSystemService(Context.WINDOW_SERVICE);
        }

        if (mWeakRefrerence != null && mWeakRefrerence.get() != null) {
            // Makes the Activity pan its content rather than resize when a soft input window
            // appears.
            mWeakRefrerence.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Inflated with a null root, so the layout's own root size applies. The window's
        // LayoutParams are supplied later by addView.
        keyboardContanier = LayoutInflater.from(mWeakRefrerence.get().getApplicationContext()).inflate(R.layout.keyboardlayout, null);
        keyboardContanier.setFocusableInTouchMode(true);
        keyboardContanier.setFocusable(true);

        // All three keyboards are rebuilt from XML on every init, so the letter keys start in
        // lower case again, matching the reset of isCapes below.
        keyboardNumber = new Keyboard(mWeakRefrerence.get(), R.xml.number_keyboard);
        keyboardLetter = new Keyboard(mWeakRefrerence.get(), R.xml.letter_keyboard);
        keyboardSymbol = new Keyboard(mWeakRefrerence.get(), R.xml.char_keyboard);
        isCapes = false;
        keyboardView = keyboardContanier.findViewById(R.id.safeKeyboardLetter);
        //默认是数字键盘
        keyboardType = 0;
        keyboardView.setKeyboard(keyboardNumber);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(listener);

        //给收起键盘绑定点击事件
        FrameLayout keyboardDone = keyboardContanier.findViewById(R.id.keyboardDone);
        keyboardDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // The ABC button opens the letter keyboard. switchKeyboard hides the button on the letter
        // and symbol layouts and shows it again on the number layout.
        abc = keyboardContanier.findViewById(R.id.keyboardABC);
        abc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardType = 1;
                switchKeyboard();
            }
        });
        // The window is added here. showKeyboard only changes the container's visibility and does
        // not add it again.
        mWindowManager.addView(keyboardContanier, params);
    }

    public boolean hasHide() {
        // Reads the visibility of the current container. Each init replaces that container.
        return keyboardContanier.getVisibility() == View.GONE;
    }

    /**
     * Does nothing if already hidden. The view is set to GONE and removed from the window
     * manager. Dropping the instance makes the next getInstance build a fresh keyboard.
     */
    public  void hideKeyboard() {
        if (keyboardContanier.getVisibility() == View.GONE) {
            return;
        }
        // Scrolls the field's content view back by srollSize before the window goes away.
        mEditText.getmContentView().scrollBy(0, -srollSize);
        keyboardContanier.setVisibility(View.GONE);
        mWindowManager.removeView(keyboardContanier);
        if (mWeakRefrerence != null) {
            mWeakRefrerence.clear();
        }

        // Clearing the singleton forces the next getInstance to create and initialise a new
        // SafeKeyboard.
        instance = null;
    }


    public void showKeyboard(int x, int y) {


        // Returns early if already visible. The Runnable posted below only logs srollSize once the
        // view is laid out.
        if (keyboardContanier.getVisibility() == View.VISIBLE) {
            return;
        }
        keyboardView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("srcoll", "run: " + srollSize);
            }
        });
        keyboardContanier.setVisibility(View.VISIBLE);
    }

    //判断字母键盘按键的大小写
    private boolean isLowCaseLetter(String letter) {
        return "abcdefghijklmnopqrstuvwxyz".contains(letter);
    }

    private boolean isUpCaseLetter(String letter) {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(letter);
    }

    private void changeKeyboardLetterCase() {
        // Only codes[0] is shifted, by the ASCII case offset of 32. For example, with isCapes
        // false a key labelled "a" with code 97 becomes "A" with code 65.
        List<Keyboard.Key> keys = keyboardLetter.getKeys();
        if (isCapes) {
            for (Keyboard.Key key : keys) {
                if (key.label != null && isUpCaseLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] += 32;
                }
            }
        } else {
            for (Keyboard.Key key : keys) {
                if (key.label != null && isLowCaseLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] -= 32;
                }
            }
        }
        // Flipped after the loop, so isCapes describes the labels now on the keys.
        isCapes = !isCapes;
    }

    //键盘事件的监听
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            try {

                // The selection is read once, before the branch, and every branch below uses these
                // values.
                Editable editable = mEditText.getText();
                int start = mEditText.getSelectionStart();
                int end = mEditText.getSelectionEnd();
                // Order on commit: the commit callback runs, then the keyboard hides, then the
                // parent view is checked. If the parent's tag is set, it is cast to Handler and
                // sent a Message whose obj is the edited field.
                if (primaryCode == Keyboard.KEYCODE_DONE || primaryCode == -13) {// 完成
                    // 实际业务处理
                    if (onKeyBoardCommitLister != null) {
                        onKeyBoardCommitLister.onKeyBoardCommit();
                    }
                    hideKeyboard();
                    View parent = (View) (mEditText.getParent());
                    if (parent.getTag() != null) {
                        Message msg = new Message();
                        msg.obj = mEditText;
                        ((Handler) parent.getTag()).sendMessage(msg);
                    }
                } else if (primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == -35) {// 回退
                    // With no selection, the character before the caret is deleted. If the caret
                    // is at 0, the range becomes -1 to 0, and the exception it throws lands in the
                    // outer catch. With a selection, the selected text is deleted.
                    if (editable != null && editable.length() > 0) {
                        if (start == end) {
                            editable.delete(start - 1, start);
                        } else {
                            editable.delete(start, end);
                        }

                    }
                } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {//大小写切换
                    // Toggles the case, then makes sure the letter layout is the one shown.
                    changeKeyboardLetterCase();
                    keyboardType = 1;
                    switchKeyboard();
                } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {//键盘切换
                    // Toggles between number (3) and letter (1). From 0 or 2 it goes to 3.
                    if (keyboardType == 3) {
                        keyboardType = 1;
                    } else {
                        keyboardType = 3;
                    }
                    switchKeyboard();
                } else if (primaryCode == 100860) {//符号切换
                    // Toggles between symbol (2) and letter (1). From 0 or 3 it goes to 2.
                    if (keyboardType == 2) {
                        keyboardType = 1;
                    } else {
                        keyboardType = 2;
                    }
                    switchKeyboard();
                } else if (primaryCode == 57419) {//向左键盘
                    // Moves the caret one place left. A caret already at 0 is left alone.
                    if (start <= 0) {
                        return;
                    }
                    try {
                        mEditText.setSelection(start - 1);
                    } catch (Exception e) {
                    }
                } else if (primaryCode == 57421) {//向右键盘
                    // Moves the caret one place right. Nothing happens at the end of the text or
                    // when there is no selection (start below 0).
                    if (start >= mEditText.length() || start < 0) {
                        return;
                    }
                    try {
                        mEditText.setSelection(start + 1);
                    } catch (Exception e) {
                    }
                } else {//空格之类的直接插入
                    // Any other code is inserted as one char, replacing the selection. For
                    // example, start 2 and end 5 replace three characters with one.
                    editable.replace(start, end, Character.toString((char) primaryCode));
                }
            } catch (Exception e) {
                // Every failure in onKey is logged here and the key press is otherwise dropped.
                e.printStackTrace();
            }
        }
    };
    /**
     * Optional. It is called only for the commit key, before the keyboard hides.
     */
    OnKeyBoardCommitLister onKeyBoardCommitLister;
    private WindowManager.LayoutParams params;
    /**
     * Read by hideKeyboard and the log in showKeyboard.
     */
    private int srollSize;
    /**
     * A weak reference, so the static instance does not hold the Activity alive.
     */
    private WeakReference<Activity> mWeakRefrerence;

    public interface OnKeyBoardCommitLister {
        void onKeyBoardCommit();
    }

    private void switchKeyboard() {
        // Values outside 1 to 3 leave the current layout and ABC button unchanged.
        switch (keyboardType) {
            case 1:
                keyboardView.setKeyboard(keyboardLetter);
                abc.setVisibility(View.GONE);
                break;
            case 2:
                keyboardView.setKeyboard(keyboardSymbol);
                abc.setVisibility(View.GONE);
                break;
            case 3:
                keyboardView.setKeyboard(keyboardNumber);
                abc.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void hideSysKeyboard(Activity activity,EditText mEdit) {
        // Hides the system IME and then calls setShowSoftInputOnFocus(false) through reflection.
        // getMethod finds it as a public method inherited by EditText. The finally block clears
        // the Activity reference and the singleton whether or not the call succeeded.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            Class<EditText> cls = EditText.class;
            Method setSoftInputShownOnFocus;
            setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setSoftInputShownOnFocus.setAccessible(true);
            setSoftInputShownOnFocus.invoke(mEdit, false);
        } catch (Exception e) {
            e.printStackTrace();// 出错,使用自定义键盘
        } finally {
            if (mWeakRefrerence != null) {
                mWeakRefrerence.clear();
            }
            instance = null;
        }
    }

    /**
     * Replaces any previous listener. Passing null turns the callback off.
     */
    public void setOnKeyBoardCommitLister(OnKeyBoardCommitLister onKeyBoardCommitLister) {
        this.onKeyBoardCommitLister = onKeyBoardCommitLister;
    }
}
