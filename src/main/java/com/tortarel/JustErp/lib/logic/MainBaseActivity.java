/*
 * Gives scanner-style form screens a shared base on top of BaseActivity, covering input handling,
 * loading and confirm dialogs, SKU/serial barcode parsing, logout cleanup and print-result
 * broadcasts. Fields registered through addEditChangTextListener or addEditChangNumTextListener go
 * into mListEditTextList. The shared focus listener and text watcher then find each field's parent
 * row and show or hide helper views whose tags are derived from the field's own tag. A focused
 * field gets either the system keyboard or the JstKeyboardNumView keypad, depending on
 * mSp.isInputType(), inputIsUseFlag (toggled by inputBtn or the F1/F2 keys) and the field's exact
 * input type. onCreate fills the self references, cache and screen size the other methods read,
 * and printResultReceiver gets nothing until registerPrintBroadcast has run.
 */
package com.tortarel.JustErp.lib.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.A2bigA;
import com.tortarel.JustErp.lib.utils.ACache;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardNumView;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.xutils.ex.DbException;

/**
 * Reads members inherited from BaseActivity, such as mSp, mBaseContext, isKeyEnter,
 * _SkuSnActivated, _NumSkuSNLength and _MaxPackIdLength, without assigning them.
 */
public class MainBaseActivity extends BaseActivity {

    /**
     * 是否全单打印
     */
    public boolean isPrintAllOrder = false;


    /**
     * 是否显示输入切换按钮
     */
    public boolean isShowInputBtn = true;

    //使用新样式
    public boolean newStyle = false;

    /**
     * The single loading dialog managed by startLoading and stopLoading; startLoading dismisses
     * the previous one before replacing it, so at most one is referenced at a time.
     */
    private Dialog prosDialog;

    /**
     * Set to this in onCreate and passed, together with ctx, to the JstKeyboardNumView constructor
     * in showNumKeyBoard.
     */
    private Activity act;

    private Context ctx;

    public ACache aCache;

    /**
     * Created empty in onCreate; the values are weak references, so a cached drawable can be
     * collected and its reference then returns null.
     */
    public HashMap<String, WeakReference<Drawable>> imageCache;

    /**
     * Self reference set in onCreate, which the anonymous listeners and the print receiver pass to
     * DialogJst.
     */
    public MainBaseActivity mBaseActivity;

    /**
     * 是否使用输入法标记
     */
    public boolean inputIsUseFlag = false;

    /**
     * 屏幕高度
     */
    public int screenHeight = 0;
    /**
     * 屏幕宽度
     */
    public int screenWidth = 0;


    /**
     * 数字键盘
     */
    public JstKeyboardNumView keyView;


    /**
     * 切换输入法按钮
     */
    public ImageView inputBtn;
    /**
     * 返回首页按钮
     */
    public ImageView homeBtn;

    /**
     * 文本框变量集
     */
    private List<EditText> mListEditTextList = new ArrayList<EditText>();

    /**
     * 光标变化监听器
     */
    public View.OnFocusChangeListener mEditChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Fields are matched by view ID, so every registered field sharing the focused view's
            // ID (including several with no ID) gets this handling, and a field registered twice
            // is handled twice.
            if (hasFocus) {

                for (EditText m : mListEditTextList) {
                    if (v.getId() == m.getId()) {

                        View rows_more = (View) m.getParent();
                        String tags = (String) m.getTag();
                        String etxt = m.getText().toString();
                        // Tag example: a field tagged "edit_qty" gives datamap "qty", and the view
                        // tagged "qty" in the same parent row is shown only when the field already
                        // holds text; tags of five characters or fewer are skipped so the key is
                        // never empty.
                        if (!StringUtil.isEmpty(tags) && etxt.length() > 0 && tags.length() > 5) {
                            String datamap = tags.substring(5);
                            View valueText = rows_more.findViewWithTag(datamap);
                            if (valueText != null) {
                                valueText.setVisibility(View.VISIBLE);
                            }
                        }

                        int inputType = m.getInputType();

                        // With mSp.isInputType() on and keypad mode off, focus changes nothing
                        // about the keyboard; with mSp.isInputType() off, the system keyboard is
                        // always shown after showInputSoft's delay.
                        if (mSp.isInputType()) {
                            //是否使用输入法
                            if (inputIsUseFlag) {
                                // The comparison uses exact equality, so only plain number, signed
                                // number and plain text qualify; for example TYPE_CLASS_NUMBER
                                // combined with TYPE_NUMBER_FLAG_DECIMAL matches none of them and
                                // goes to showInputSoft.
                                if (inputType == InputType.TYPE_CLASS_NUMBER
                                        || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
                                        || inputType == InputType.TYPE_CLASS_TEXT) {
                                    hideInputSoft(m);
                                    // The keypad is redisplayed only when one already exists and
                                    // the screen is under 1000 pixels tall; otherwise the field
                                    // gets neither the system keyboard nor a new keypad.
                                    if (keyView != null && screenHeight < 1000) {
                                        keyView.showKeyboard();
                                    }
                                } else {
                                    showInputSoft(m);
                                }
                            }

                        } else {
                            showInputSoft(m);
                        }

                    }
                }
            } else {
                // On losing focus the helper view is hidden whatever the text, and for the three
                // exact input types the current keypad is closed and dropped, so the next
                // showNumKeyBoard builds a new one.
                for (EditText m : mListEditTextList) {
                    if (v.getId() == m.getId()) {
                        View rows_more = (View) m.getParent();
                        String tags = (String) m.getTag();
                        if (!StringUtil.isEmpty(tags) && tags.length() > 5) {
                            String datamap = tags.substring(5);
                            View valueText = rows_more.findViewWithTag(datamap);
                            if (valueText != null) {
                                valueText.setVisibility(View.INVISIBLE);
                            }
                        }
                        int inputType = m.getInputType();
                        if (inputType == InputType.TYPE_CLASS_NUMBER
                                || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
                                || inputType == InputType.TYPE_CLASS_TEXT) {
                            if (keyView != null) {
                                keyView.hideKeyboard();
                                keyView = null;
                            }
                        }
                    }
                }

            }
        }
    };
    /**
     * Shared by every registered field; the owning field is found by comparing its Editable to the
     * changed one by identity, and the loop returns after the first match.
     */
    TextWatcher mTextWatcher = new TextWatcher() {// 添加监听器

        @Override
        public void afterTextChanged(Editable s) {
            String etxt = s.toString();
            // Empty text hides the helper view and shows its sibling tagged datamap + "_copy" (for
            // example "qty_copy"); non-empty text does the reverse.
            if (etxt.length() < 1) {
                for (EditText m : mListEditTextList) {
                    if (m.getText() == s) {

                        // With mSp.isInputType() on and keypad mode off, every edit to the field
                        // hides the system keyboard.
                        if (mSp.isInputType()) {
                            if (!inputIsUseFlag)
                                hideInputSoft(m);
                        }
                        View rows_more = (View) m.getParent();
                        String tags = (String) m.getTag();
                        if (!StringUtil.isEmpty(tags) && tags.length() > 5) {
                            String datamap = tags.substring(5);
                            View valueText = rows_more.findViewWithTag(datamap);
                            if (valueText != null) {
                                valueText.setVisibility(View.INVISIBLE);
                            }

                            View valueText_copy = rows_more.findViewWithTag(datamap + "_copy");
                            if (valueText_copy != null) {
                                valueText_copy.setVisibility(View.VISIBLE);
                            }
                        }
                        return;
                    }
                }
            } else {
                for (EditText m : mListEditTextList) {
                    if (m.getText() == s) {

                        if (mSp.isInputType()) {
                            if (!inputIsUseFlag)
                                hideInputSoft(m);
                        }

                        View rows_more = (View) m.getParent();
                        String tags = (String) m.getTag();
                        if (!StringUtil.isEmpty(tags) && tags.length() > 5) {
                            String datamap = tags.substring(5);
                            View valueText = rows_more.findViewWithTag(datamap);
                            // indexOf("完成--") < 1 holds when the marker is absent (-1) or starts
                            // the text (0), so the helper is left unchanged only when the marker
                            // appears after the first character.
                            if (m.isFocused() && etxt.indexOf("完成--") < 1) {
                                if (valueText != null) {
                                    valueText.setVisibility(View.VISIBLE);
                                }
                            }
                            View valueText_copy = rows_more.findViewWithTag(datamap + "_copy");
                            if (valueText_copy != null) {
                                valueText_copy.setVisibility(View.INVISIBLE);
                            }
                            // Text set while the field is unfocused, for example by
                            // setFocusAndSetText before its delayed focus, leaves the helper
                            // hidden for the three exact input types.
                            if (!m.isFocused()) {
                                int inputType = m.getInputType();
                                if (inputType == InputType.TYPE_CLASS_NUMBER
                                        || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
                                        || inputType == InputType.TYPE_CLASS_TEXT) {
                                    if (valueText != null) {
                                        valueText.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                        return;
                    }
                }

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = this;
        ctx = this;
        act = this;

        imageCache = new HashMap<String, WeakReference<Drawable>>();
        aCache = ACache.get(this);

        // The upload path is a static, so only the first activity created in the process fills it,
        // under the app-specific external files directory; later activities keep that value.
        if (StringUtil.isEmpty(MapiConfig.MESSAGE_UPLOAD_PATH)) {
            MapiConfig.MESSAGE_UPLOAD_PATH = getExternalFilesDir(null) + File.separator
                    + "message_load";
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Raw display size in pixels; screenHeight drives the under-1000 keypad check in
        // mEditChange.
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();

    }


    // 设置内容
    @Override
    public void setContentView(int layoutResID) {
        // Status bar and HideUtil setup run after every layout set through this int overload, so
        // subclasses get them without extra calls.
        super.setContentView(layoutResID);
        setStatusBar();
        HideUtil.init(this);
    }


    @Override
    public void showToastNoSound(String str) {

        ToastUtil.getInstance().showToast(str);
    }

    @Override
    public void showToast(String str) {
        // DialogJst at LEVEL_TOAST plays the tip sound with the toast; showToastNoSound uses
        // ToastUtil alone.
        DialogJst.showError(mBaseActivity, str, ErrorInfoUtil.LEVEL_TOAST);
    }

    /**
     * 清空输入框点击
     */
    public void clearEditTxt(View view) {
        // The clicked view's tag names the field: a clear view tagged "qty" empties its sibling
        // tagged "edit_qty" and then hides itself. The cast assumes that sibling exists and is an
        // EditText, and the emptied text then runs mTextWatcher's empty branch.
        String tags = (String) view.getTag();
        View rows_more = (View) view.getParent();
        EditText edit = (EditText) rows_more.findViewWithTag("edit_" + tags);
        edit.setText("");
        view.setVisibility(View.INVISIBLE);
    }


    public void addEditChangTextListener(EditText mEditText) {

        // Sets the done action on the keyboard, then registers the field without the upper-case
        // transform.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addEditChangTextListener(mEditText, false);

    }

    /**
     * 自定义文本框变量监听器
     *
     * @param mEditText       监听元素
     * @param isTransformToBig 是否转换为大写显示
     */
    public void addEditChangTextListener(EditText mEditText, boolean isTransformToBig) {

        // Fields are only ever appended here, so registering a field twice attaches the watcher
        // twice and makes the focus and watcher loops match it twice.
        mListEditTextList.add(mEditText);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setOnFocusChangeListener(mEditChange);
        if (isTransformToBig) {
            mEditText.setTransformationMethod(new A2bigA());
        }
        // On finger up, a focusable field is routed through setFocus, which updates its
        // background, helper views and the focusability of its siblings; returning false still
        // lets the EditText handle the touch itself.
        mEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditText editText = (EditText) v;
                    if (editText.isFocusable()) {
                        setFocus(editText);
                    }
                }

                return false;
            }
        });
    }

    /**
     * 自定义数字框变量监听器
     *
     * @param mEditText
     */
    public void addEditChangNumTextListener(EditText mEditText) {

        // Registers only the watcher and focus listener, with no done action, transform or touch
        // routing; touch handling for number fields comes from setNumEditView if that is called.
        mListEditTextList.add(mEditText);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setOnFocusChangeListener(mEditChange);

    }

    /**
     * 输入切换事件
     */
    public void setInputMethod() {
        // Needs inputBtn, which onResume looks up from R.id.top_right_btn1 when isShowInputBtn is
        // set.
        if (inputBtn == null) return;
        if (!isShowInputBtn) {
            inputBtn.setVisibility(View.GONE);
            return;
        }
        // Both branches leave the button GONE; the listener still runs if other code makes the
        // button visible, and F1/F2 in onKeyDown drive the same toggle.
        inputBtn.setVisibility(View.GONE);
        inputBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click flips inputIsUseFlag, sets the icon to white for keypad mode on or
                // gray for off, and reapplies the mode to all registered fields.
                if (inputIsUseFlag) {
                    inputIsUseFlag = false;
                    inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_gray));
                } else {
                    inputIsUseFlag = true;
                    inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_white));
                }
                reSetInputMethod();
            }
        });
        reSetInputMethod();
    }

    /**
     * Last name returned by getMethodName; it is recomputed before each use, so the stored value
     * never affects a result.
     */
    public String methodName = null;

    /**
     * 重置输入选择
     */
    public void reSetInputMethod() {
        // Each registered field in turn has its show-soft-input-on-focus setter called through
        // reflection, with a name chosen by SDK level; before ICE_CREAM_SANDWICH the field's input
        // type becomes TYPE_NULL instead. Every field that accepts requestFocus also has its
        // keyboard shown or hidden, so the last such field ends up focused, except in the branch
        // for mSp.isInputType() off, which stops at the first field that takes focus.
        for (EditText m : mListEditTextList) {

            if (mSp.isInputType()) {
                //是否使用输入法
                if (inputIsUseFlag) {
                    methodName = getMethodName(methodName);

                    if (methodName == null) {
                        m.setInputType(InputType.TYPE_NULL);
                    } else {
                        try {
                            Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName,
                                    boolean.class);
                            setShowSoftInputOnFocus.setAccessible(true);
                            setShowSoftInputOnFocus.invoke(m, true);
                            if (m.requestFocus()) {
                                showInputSoft(m);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    methodName = getMethodName(methodName);

                    if (methodName == null) {
                        m.setInputType(InputType.TYPE_NULL);
                    } else {
                        try {
                            Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName,
                                    boolean.class);
                            setShowSoftInputOnFocus.setAccessible(true);
                            setShowSoftInputOnFocus.invoke(m, false);
                            if (m.requestFocus()) {
                                hideInputSoft(m);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } else {
                methodName = getMethodName(methodName);

                if (methodName == null) {
                    m.setInputType(InputType.TYPE_NULL);
                } else {
                    try {
                        Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName,
                                boolean.class);
                        setShowSoftInputOnFocus.setAccessible(true);
                        setShowSoftInputOnFocus.invoke(m, true);
                        if (m.requestFocus()) {
                            showInputSoft(m);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    }

    @Override
    public void hideInputSoft(EditText m) {
        // Hiding is skipped entirely when SystemUtil.isNotMeizu() returns false.
        if (SystemUtil.isNotMeizu()) {

            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(m.getWindowToken(), 0); // 隐藏键盘

            }
        }
    }

    /**
     * 显示输入键盘
     */
    public void showInputSoft(final EditText mEditText) {
            /*
             * 输入延时
			 */
        Handler handler = new Handler();
        // The 200 ms delay lets focus and layout settle before the keyboard is requested. new
        // Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the UI thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Layouts without R.id.keyboard_view always get the forced system keyboard; only
                // layouts that contain it send plain or signed number fields to the custom keypad.
                View key_view = findViewById(R.id.keyboard_view);// 没数字键盘的界面
                if (key_view == null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED); // 强制显示键盘

                    }
                    return;
                }

                int mInputType = mEditText.getInputType();
                if (mInputType == InputType.TYPE_CLASS_NUMBER
                        || mInputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)) {
                    hideInputSoft(mEditText);
                    showNumKeyBoard(mEditText);
                } else {

                    InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm2 != null) {
                        imm2.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED); // 强制显示键盘

                    }

                }

            }
        }, 200);
    }

    /**
     * 添加配置参数
     *
     * @param conf
     * @param data
     * @param isSaveSqlite 是否保存到数据库
     */
    @Override
    public void addConfData(String conf, String data, boolean isSaveSqlite) {
        // Cleaned once before both stores, so the in-memory map and the database copy hold the
        // same string.
        data = StringUtil.jsonClear(data);

        // The in-memory map always gets the value, so readers of AppConfig.map see it whether or
        // not isSaveSqlite is set.
        AppConfig.map.put(conf, data);
        HashHelp sqHashHelp = new HashHelp(mBaseContext);
        if (isSaveSqlite) {
            sqHashHelp.set(conf, data);
        }
    }

    @Override
    public void addConfData(String mRequestConfig, Object mObjVal) {
        // This overload stores the object only in memory, without jsonClear and without a database
        // copy.
        AppConfig.map.put(mRequestConfig, mObjVal);
    }

    /**
     * 绑定数字键盘
     *
     * @param mEditText
     */
    public void setNumEditView(EditText mEditText) {
        setNumEditView(mEditText, null);
    }

    /**
     * 绑定数字键盘带回调
     *
     * @param mEditText
     * @param mHandle
     */
    public void setNumEditView(EditText mEditText, Handler mHandle) {

        // On non-PDA devices the field becomes a plain number field, which mEditChange and
        // showInputSoft treat as a keypad candidate; PDA devices keep the layout's input type.
        if (!mSp.isPdaDevice()) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        mEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click puts the cursor before the last character, for example index 2 for
                // "123"; exceptions from setSelection are swallowed.
                if (mEditText.requestFocus()) {
                    try {
                        int length = mEditText.getText().toString().length();
                        if (length > 0) {
                            mEditText.setSelection(length - 1);
                        }
                    } catch (Exception e) {
                    }
                }

            }
        });

        // The callback handler is stored as the parent row's tag, replacing any tag the row
        // already had; showNumKeyBoard reads it back from there, so the field must stay in this
        // parent.
        View rows_more = (View) mEditText.getParent();
        rows_more.setTag(mHandle);
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A field with nothing focusable swallows the touch, so tapping it does nothing.
                if (!mEditText.hasFocusable()) {
                    return true;
                }
                // Any open keypad is closed and dropped first, so the keypad shown below is built
                // fresh for this field.
                if (keyView != null) {
                    keyView.hideKeyboard();
                    keyView = null;

                }

                // The touch is consumed and the keypad shown unless mSp.isInputType() is on with
                // keypad mode off; in that case false hands the touch to the normal EditText
                // handling.
                if (mSp.isInputType()) {
                    if (inputIsUseFlag) {
                        showNumKeyBoard(mEditText);
                        return true;
                    }

                    return false;

                } else {
                    showNumKeyBoard(mEditText);
                }
                return true;
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // isKeyEnter from BaseActivity decides what counts as enter; on enter the keypad
                // closes and the handler, if any, gets a Message whose obj is this field.
                // Returning true consumes every editor action, including ones that are not enter.
                if (isKeyEnter(actionId, event)) {
                    if (keyView != null) {
                        keyView.hideKeyboard();
                        keyView = null;

                    }
                    if (mHandle != null) {
                        Message m = new Message();
                        m.obj = mEditText;
                        mHandle.sendMessage(m);
                    }

                }

                return true;
            }
        });
    }

    public void showNumKeyBoard(EditText mEditText) {
        if (SystemUtil.isNotMeizu()) {
            // Handler stored on the row by setNumEditView, or null when that method was not used,
            // in which case the keypad gets no callback.
            Handler handler = (Handler) ((View) mEditText.getParent()).getTag();
            mEditText.setSingleLine(false);
            int inputType = mEditText.getInputType();// backup the input type
            // The input type is switched to TYPE_NULL while the keypad is built so the system
            // keyboard stays closed, then restored together with single-line mode, and the cursor
            // is moved to the end, for example index 3 for "123".
            mEditText.setInputType(InputType.TYPE_NULL); // disable soft
            // input
            keyView = new JstKeyboardNumView(act, ctx, mEditText, handler);
            if (keyView != null) {
                keyView.showKeyboard();
                mEditText.setSingleLine(true);
                mEditText.setInputType(inputType);
                try {
                    mEditText.setSelection(mEditText.getText().length());
                } catch (Exception e) {
                    Log.e("BaseActivity", "showNumKeyBoard: ", e);
                }
            }
        }
    }

    /**
     * 文本框获得焦点
     */
    public void setFocus(EditText m, EditText[] mlist) {
        if (m == null) {
            return;
        }
        // Array entries with a different ID lose focusability; this field then gains it, takes
        // focus and is emptied, which runs mTextWatcher's empty-text branch if the field is
        // registered.
        if (mlist != null) {
            for (EditText ets : mlist) {
                if (ets.getId() != m.getId()) {
                    ets.setFocusable(false);// 设置能否获取焦点
                    ets.setFocusableInTouchMode(false);// 设置能相应touch事件
                }
            }
        }
        m.setFocusable(true);// 设置能否获取焦点
        m.setFocusableInTouchMode(true);// 设置能相应touch事件
        m.requestFocus();
        m.setText("");
    }


    /**
     * 文本框获得焦点
     */
    public void setFocus(EditText m) {
        // Resolves to the more specific setFocus(EditText, boolean) overload, not the View one.
        setFocus(m, true);

    }

    /**
     * 设置控件能否获取焦点
     */
    public void setFocus(View view, boolean isFocus) {
        // Only toggles focusability; unlike the EditText overload, it leaves backgrounds, helper
        // views and the keyboard as they are.
        if (view != null) {
            view.setFocusable(isFocus);
            view.setFocusableInTouchMode(isFocus);
        }
    }

    /**
     * 设置光标获取焦点选中并且填充加辅助消息，这个主要是控制多输入框的时候使用。
     */
    public void setFocusAndSetText(final EditText m, String text) {
        if (m != null) {
            try {
                // The text is set at once and focus follows 500 ms later through setFocus(m), so
                // the watcher sees the new text while the field may still be unfocused; failures
                // in the delayed run are logged with MyLog.
                m.setText(text);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setFocus(m);
                        } catch (Exception e) {
                            MyLog.d("e", e);
                        }

                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * When focusing, the field gets its active background and focus, its helper and label are
     * updated, setFocusList disables the other registered fields, and, only while
     * mSp.isInputType() is off, keyboard-on-focus is enabled and the keyboard shown. When
     * unfocusing, keyboard-on-focus is disabled, the inactive background is set, the helper is
     * hidden and the label shrunk, and the method returns before any focus request.
     */
    public void setFocus(EditText m, boolean isFocus) {// 获得焦点
        try {
            if (m == null) {
                return;
            }

            try {
                m.setFocusable(isFocus);// 设置能否获取焦点
                m.setFocusableInTouchMode(isFocus);// 设置能相应touch事件
                try {

                    if (isFocus) {
                        // setBackground exists from JELLY_BEAN on, so older devices keep their
                        // current background; newStyle picks the new or old drawable set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                            if (newStyle) {
                                m.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new));
                            } else {
                                m.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
                            }


                        }
                        m.requestFocus();
                    } else {

                        methodName = getMethodName(methodName);

                        if (methodName == null) {
                            m.setInputType(InputType.TYPE_NULL);
                        } else {
                            try {
                                Method setShowSoftInputOnFocus = EditText.class.getMethod(
                                        methodName, boolean.class);
                                setShowSoftInputOnFocus.setAccessible(true);
                                setShowSoftInputOnFocus.invoke(m, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if (newStyle) {
                                m.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new_off));
                            } else {
                                m.setBackground(getResources().getDrawable(R.drawable.bg_edittext_off));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.d("setfocue", e);
                }

                View rows_more = (View) m.getParent();

                String tags = (String) m.getTag();
                // For tag "edit_qty", the helper is the view tagged "qty" and the label the one
                // tagged "label_qty"; a focused field shows its helper only when its trimmed text
                // is non-empty.
                if (!StringUtil.isEmpty(tags) && tags.length() > 5) {
                    String datamap = tags.substring(5);
                    View valueText = rows_more.findViewWithTag(datamap);
                    View labelText = rows_more.findViewWithTag("label_" + datamap);
                    if (valueText != null) {
                        if (isFocus) {
                            if (StringUtil.isEmpty(m.getText().toString().trim())) {
                                valueText.setVisibility(View.INVISIBLE);
                            } else {
                                valueText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            valueText.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (labelText != null) {
                        // The label must be a TextView: when focused it gets size 16 and color
                        // black, otherwise size 14 and black_text.
                        if (isFocus) {
                            ((TextView) labelText).setTextSize(16);
                            ((TextView) labelText).setTextColor(getResources().getColor(
                                    R.color.black));
                        } else {
                            ((TextView) labelText).setTextSize(14);
                            ((TextView) labelText).setTextColor(getResources().getColor(
                                    R.color.black_text));
                        }
                    }

                }

                if (!isFocus)
                    return;

                m.requestFocus();
                try {
                    setFocusList(m);
                    // With mSp.isInputType() on, the keyboard is left to mEditChange and the
                    // input-button mode instead of being forced here.
                    if (mSp.isInputType())
                        return;

                    methodName = getMethodName(methodName);

                    if (methodName == null) {
                        m.setInputType(InputType.TYPE_NULL);
                    } else {
                        try {
                            Method setShowSoftInputOnFocus = EditText.class.getMethod(
                                    methodName, boolean.class);
                            setShowSoftInputOnFocus.setAccessible(true);
                            setShowSoftInputOnFocus.invoke(m, true);
                            showInputSoft(m);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Resources.NotFoundException ne) {
                ne.printStackTrace();
                MyLog.d("setfocue", ne);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d("setfocue", e);
        }

    }

    /**
     * Compared by ID: the focused field gets the active background, and every other registered
     * field becomes unfocusable with the inactive one, so only the focused field can take focus by
     * touch until another setFocus call changes this.
     */
    private void setFocusList(EditText focused) {

        for (EditText e : mListEditTextList) {
            if (e.getId() == focused.getId()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (newStyle) {
                        e.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new));

                    } else {
                        e.setBackground(getResources().getDrawable(R.drawable.bg_edittext));

                    }
                }
                continue;
            }
            e.setFocusable(false);// 设置能否获取焦点
            e.setFocusableInTouchMode(false);// 设置能相应touch事件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                if (newStyle) {
                    e.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new_off));
                } else {
                    e.setBackground(getResources().getDrawable(R.drawable.bg_edittext_off));
                }

            }

        }

    }

    /**
     * 填充输入内容
     */
    public String getEditFormatString(EditText m) {
        if (m != null) {
            try {
                // Returns "" when the field is null or formatInput throws.
                return StringUtil.formatInput(m.getText().toString());
            } catch (Exception e) {

            }
        }
        return "";
    }

    /**
     * 返回到首页
     */
    public void go2Home() {
        // ActivityManagerTool clears the activities above the bottom one, then this one finishes
        // with a left-to-right exit animation.
        ActivityManagerTool.getActivityManager().delNotBottomActivity();
        this.finish();
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs first for every key, and its result is passed on for all keys except the menu
        // key.
        Boolean flag = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On PDA devices the back key also finishes the activity here, on top of whatever
            // super did.
            if (mSp.isPdaDevice()) {
                this.finish();
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // On PDA devices the first menu press only prompts and records the time, because
            // exitTime starts at 0. Presses at 10000 and 11500 ms differ by 1500, which is not
            // over 2000, so the second press goes home; non-PDA devices go home on the first
            // press.
            if ((System.currentTimeMillis() - exitTime) > 2000 && mSp.isPdaDevice()) {
                DialogJst.showError(mBaseActivity, "再按一次返回主菜单!", ErrorInfoUtil.LEVEL_TOAST);
                exitTime = System.currentTimeMillis();
                return false;

            }

            // Clears the activities ActivityManagerTool selects, finishes with the exit animation
            // and returns false instead of super's result.
            ActivityManagerTool.getActivityManager().delNotMainOrWmsActivity();
            this.finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

            return false;

        } else if (keyCode == KeyEvent.KEYCODE_F1 || keyCode == KeyEvent.KEYCODE_BUTTON_15) {
            // F1 or BUTTON_15 forces keypad mode on and F2 or BUTTON_16 forces it off; both need
            // inputBtn for the icon and do nothing else without it.
            if (inputBtn == null)
                return flag;
            inputIsUseFlag = true;
            inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_white));

            reSetInputMethod();
            return flag;
        } else if (keyCode == KeyEvent.KEYCODE_F2 || keyCode == KeyEvent.KEYCODE_BUTTON_16) {// 复位
            if (inputBtn == null)
                return flag;
            inputIsUseFlag = false;
            inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_gray));
            reSetInputMethod();
            return flag;

        }
        return flag;
    }



    /**
     * 判断是否是SKUSN
     * @param scanBarCode 扫描对象
     * @param SN 输入对象
     *
     * @return true 是SkuSN  false 不是SnSku
     */
    @Override
    public boolean isSkuSN(String scanBarCode, String SN) {

        // Returns false for empty input or when _SkuSnActivated is off, before any parsing.
        if (StringUtil.isEmpty(scanBarCode)) {
            return false;
        }
        scanBarCode = scanBarCode.trim();

        if (!_SkuSnActivated) {
            return false;
        }
        scanBarCode = Utility.formatSkuSn(scanBarCode);

        // Example with _NumSkuSNLength 4 and formatted code "ABC1230001": the length 10 is over 4,
        // the tail "0001" is an integer, and skuForSn is "ABC123"; an SN of "abc123" has length 6
        // + 4 = 10 and matches ignoring case, so the result is true.
        int snControlCodeLength = _NumSkuSNLength;
        int skuLenNoneControlCode = scanBarCode.length();
        if (skuLenNoneControlCode <= snControlCodeLength) {
            return false;
        }
        String snControlCodeString = scanBarCode.substring(skuLenNoneControlCode - snControlCodeLength);
        // The trailing control part must parse as an integer, so "ABC123000X" fails here.
        if (!StringUtil.isInteger(snControlCodeString)) {
            return false;
        }

        String skuForSn = scanBarCode.substring(0, skuLenNoneControlCode - snControlCodeLength);

        if (!StringUtil.isEmpty(SN)) {
            SN = SN.trim();
            if (skuLenNoneControlCode != SN.length() + snControlCodeLength) {
                return false;
            }

            //判断SKU是否和sn对应
            return skuForSn.equalsIgnoreCase(SN);
        } else { //不需要检验

            // With no SN to compare, any code longer than the control length whose tail is an
            // integer counts as a SKU serial.
            return true;
        }
    }

    /**
     * #描述 计算扫描条码对应的SKU ID
     *
     * @param scanBarCode
     * @return java.lang.String
     */
    @Override
    public String calcScanSkuId(String scanBarCode) {
        // Unlike isSkuSN, the code is not trimmed here.
        if (StringUtil.isEmpty(scanBarCode)) {
            return "";
        }

        // skuId starts as the raw input, so the unformatted code is returned when the feature is
        // off, when ProducedBatchSkuPack is set, or when the formatted length does not exceed the
        // control length; for example "ABC1230001" with length 4 gives "ABC123".
        String skuId = scanBarCode;
        if (_SkuSnActivated && ! WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
            scanBarCode = Utility.formatSkuSn(scanBarCode);

            int snControlCodeLength = _NumSkuSNLength;
            //剔除控制码后的长度
            int skuLenNoneControlCode = scanBarCode.length() - snControlCodeLength;
            if (skuLenNoneControlCode > 0) {
                skuId = scanBarCode.substring(0, skuLenNoneControlCode);
            }
        }

        return skuId;
    }

    @Override
    public String formatPackId(String str) {
        // Delegates with the base-class _MaxPackIdLength as the length limit.
        return Utility.formatPackId(str, _MaxPackIdLength);
    }

    /**
     * Time of the last menu-key prompt, used by onKeyDown's two-second double-press check.
     */
    private long exitTime = 0;

    @Override
    protected void onResume() {
        // The button is looked up only while inputBtn is still null; if the layout lacks
        // R.id.top_right_btn1 it stays null, setInputMethod does nothing, and the lookup is
        // retried on the next resume.
        if((inputBtn == null) && isShowInputBtn ){
            inputBtn = (ImageView) findViewById(R.id.top_right_btn1);
            setInputMethod();
        }


        super.onResume();
    }

    /**
     * 退出登陆
     */
    @Override
    public void logout() {
        // Clears in order: config map and its database copy, stored settings, login state and
        // user, the CookieDomain table, the map once more, and finally the WebView session
        // cookies.
        Set<String> listSet = AppConfig.map.keySet();
        HashHelp sqHashHelp = new HashHelp(mBaseContext);
        if (listSet != null) {
            AppConfig.map.clear();
            sqHashHelp.removeAll();
        }
        mSp.removeJustSetting("COMPETENCE_IS_FLAG");
         mSp.setPrintingSetting("");

        // Reset with the cleared map, so the next login starts without it set.
        AppConfig.DB2Map = false;
        mSp.loginOut();
        mSp.cleanUser();
        try {
            // A DbException here is printed and logout continues with the next step.
            DbHelper.getDb().delete(CookieDomain.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        AppConfig.map.clear();

        try {
            // If findAll throws, the WebView cookie removal later in this try is skipped.
            DbHelper.getDb().findAll(CookieDomain.class);

            // createInstance has to run before CookieSyncManager.getInstance, which is called a
            // few lines below.
            CookieSyncManager.createInstance(mBaseContext);
            CookieManager cookiemanager = CookieManager.getInstance();
            cookiemanager.setAcceptCookie(true);
            cookiemanager.removeSessionCookie();// 删除sessioncookie
            CookieSyncManager.getInstance().sync();

        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    /**
     * Enter-like keys are UNKNOWN, ENTER, DPAD_CENTER and ENDCALL; with an event only ACTION_DOWN
     * counts, so ENTER on key up gives false, and a null event decides by key code alone.
     */
    public boolean isKeyEnterNew(int keyCode, KeyEvent event) {
        boolean isKey = false;
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENDCALL) {
            isKey = true;
        }
        if (isKey && event != null) {

            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                isKey = false;
            }

        }
        return isKey;
    }


    /**
     * 发送系统提示框方法
     *
     * @param title         标题
     * @param message       消息
     * @param yesStr        同意方法
     * @param noStr         取消方法
     * @param onClickYesCmd 同意Handle
     * @param onClickNoCmd  取消Handle
     */
    public void sendConfrimOpenMessage(String title, String message, String yesStr, String noStr,
            final Handler onClickYesCmd, final Handler onClickNoCmd) {

        // Nothing is shown while the activity is finishing; both handlers must be non-null because
        // each button calls sendMessage on its handler without a check.
        if (!isFinishing()) {
            try {
                new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                        .setPositiveButton(yesStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onClickYesCmd.sendMessage(new Message());

                            }
                        }).setNegativeButton(noStr, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                onClickNoCmd.sendMessage(new Message());
                            }
                        }).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    protected void onDestroy() {
        try {
            for (EditText m : mListEditTextList) {

            }
            // Hides the system keyboard for the focused view before the window goes away.
            View view = getCurrentFocus();

            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                if (inputMethodManager != null && inputMethodManager.isActive()) {

                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            try {
                // unregisterReceiver throws when the receiver was never registered, which happens
                // when registerPrintBroadcast was not called, so the exception is swallowed.
                unregisterReceiver(printResultReceiver);
            } catch (Exception e) {
            }

            System.gc();


            // super.onDestroy runs on both the normal and the exception path.
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();

            super.onDestroy();
        }

    }


    public void startLoading() {
        try {
            if (prosDialog != null) {
                prosDialog.dismiss();
            }
            // A new dialog is created on every call; the back key can cancel it, but a touch
            // outside cannot.
            prosDialog = DialogJst.createLoadingDialog(this);
            prosDialog.setCanceledOnTouchOutside(false);
            prosDialog.setCancelable(true);
            prosDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLoading() {
        try {
            // Dismisses only a dialog that is showing and keeps the reference, which the next
            // startLoading dismisses again before replacing it.
            if (prosDialog != null && prosDialog.isShowing()) {
                prosDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is overwritten on every path, so the result depends only on the SDK level:
     * JELLY_BEAN and later get "setShowSoftInputOnFocus", ICE_CREAM_SANDWICH up to JELLY_BEAN gets
     * "setSoftInputShownOnFocus", and older levels get null, which makes callers fall back to
     * TYPE_NULL.
     */
    private String getMethodName(String methodName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        } else {
            methodName = null;
        }

        return methodName;
    }

    public void setTextApperance(TextView txView, String firstText, String secondText, String firstColor, String secondColor) {
        // firstText takes firstColor and secondText takes secondColor. For example, "Qty:" + "12"
        // gives spans 0..4 and 4..6. Color.parseColor throws on an unparsable colour string.
        SpannableStringBuilder builder = new SpannableStringBuilder(firstText + secondText);

        ForegroundColorSpan firstSpan = new ForegroundColorSpan(Color.parseColor(firstColor));
        ForegroundColorSpan secondSpan = new ForegroundColorSpan(Color.parseColor(secondColor));
        // 前半段文字使用第一种颜色
        builder.setSpan(firstSpan, 0, firstText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 后半段文字使用第二种颜色，起始位置为前半段的长度
        builder.setSpan(secondSpan, firstText.length(), builder.toString().length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        txView.setText(builder);
    }

    public BroadcastReceiver printResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only "PRINT_RESULT" broadcasts are handled; without extras, or with neither
            // "isSuccess" nor "status", nothing is shown.
            if ("PRINT_RESULT".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras == null) return;
                String result = extras.getString("result");
                // When "isSuccess" is present it wins over "status": success shows a toast,
                // failure an error dialog, and an empty result shows nothing.
                if (extras.containsKey("isSuccess")) {

                    boolean isSuccess = extras.getBoolean("isSuccess");
                    if (StringUtil.isEmpty(result))
                        return;
                    if (isSuccess) {
                        showToast(result);
                    } else {
                        DialogJst.showError(mBaseActivity, result, ErrorInfoUtil.LEVEL_ERROR);
                    }
                } else {
                    if (extras.containsKey("status")) {
                        if (StringUtil.isEmpty(result))
                            return;
                        // Read only after the empty-result check, so an empty result leaves
                        // isPrintAllOrder unchanged.
                        int status = extras.getInt("status");
                        // Status 1 sets the flag and shows a toast, 100 clears it and shows a
                        // toast, and any other value sets it and shows an error dialog.
                        if (status == 1) {
                            isPrintAllOrder = true;
                            DialogJst.showError(mBaseActivity, result, ErrorInfoUtil.LEVEL_TOAST);
                        } else if (status == 100) {
                            isPrintAllOrder = false;
                            DialogJst.showError(mBaseActivity, result, ErrorInfoUtil.LEVEL_TOAST);
                        } else {
                            isPrintAllOrder = true;
                            DialogJst.showError(mBaseActivity, result, ErrorInfoUtil.LEVEL_ERROR);
                        }


                    }
                }

            }

        }
    };

    /**
     * Must run before printResultReceiver gets any print results; onDestroy unregisters the
     * receiver.
     */
    public void registerPrintBroadcast() {

        //动态注册广播接收器
        IntentFilter intentFilter = new IntentFilter();  //实例化过滤器并设置要过滤的广播
        intentFilter.addAction("PRINT_RESULT");
        registerReceiver(printResultReceiver, intentFilter);   //注册打印结果广播

    }


}
