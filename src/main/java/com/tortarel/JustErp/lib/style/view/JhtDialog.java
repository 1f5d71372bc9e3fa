/*
 * Builds and shows one modal alert or input dialog from a single inflated layout, with fluent
 * setters that reshape it into a tip, confirm, warning, error, text-input or number-input form.
 * The sure button's tag always holds the EditText whose text is committed. setType and
 * setInputType switch that tag and the view visibilities, while setHint, setText and the commit
 * listeners in the static helpers read it back. So the type and input mode must be set before a
 * hint or text is applied. Each static helper creates a fresh instance, chains the setters, and
 * ends with show() or showIme(), which also raises the soft keyboard.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaltador.small.Small;

/**
 * Wraps a Dialog and the views found in its layout; each instance is one dialog and is configured
 * through chained setters that return this.
 */
public class JhtDialog {

    /**
     * Static, so it is shared by every instance. showError and showWarmTip create and init it on
     * first use, and later calls reuse it.
     */
    static SoundUtil mSoundUtil;

    /**
     * The underlying dialog. The button handlers, show() and dismiss() all act on this one object.
     */
    private Dialog mEasyPopup;
    View contentView;
    private View closeBtn;

    private TextView titleText, subTitleText, contentText, cancelBtn, sureBtn, prefixText;

    /**
     * inputEdit serves the text and FLOAT_SYSTEM modes, and inputEditNum serves the other numeric
     * modes; setInputType shows one and hides the other.
     */
    private EditText inputEdit, inputEditNum;

    private ImageView statuImg;

    private Activity activity;

    private CheckBox mCheckBox, mCheckBox2;

    private TextView mCenterBtn;

    private LinearLayout mCenterBtnLayout, mLlPrefixLayout;

    private EditText mEdInputContent;

    /**
     * Inflates the layout, looks up every view, and installs the default handlers. It must run
     * before any setter, because all setters touch these fields; the constructor runs it.
     */
    private void init() {
        mEasyPopup = new Dialog(activity, R.style.AlertDialogStyle);
        // The layout is inflated with a null parent, so its root gets no layout params from a
        // container; the next statement sets match-parent width and wrap-content height
        // explicitly.
        contentView = LayoutInflater.from(activity).inflate(R.layout.popu_dialog, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mEasyPopup.setContentView(contentView);
        // Not cancelable, so the back key and outside touches do not close it; only the buttons or
        // dismiss() do.
        mEasyPopup.setCancelable(false);
        mLlPrefixLayout = contentView.findViewById(R.id.ll_prefix_layout);
        prefixText = contentView.findViewById(R.id.tv_prefix);
        mEdInputContent = contentView.findViewById(R.id.ed_input_content);
        contentText = contentView.findViewById(R.id.tv_content);
        titleText = contentView.findViewById(R.id.tv_title);
        subTitleText = contentView.findViewById(R.id.tv_sub_title);
        sureBtn = contentView.findViewById(R.id.btn_sure);
        cancelBtn = contentView.findViewById(R.id.btn_cancel);
        statuImg = contentView.findViewById(R.id.iv_statu);
        inputEditNum = contentView.findViewById(R.id.ed_input_num);
        // inputEditNum starts with InputType.TYPE_NULL; the numeric cases of setInputType replace
        // this with TYPE_CLASS_NUMBER.
        inputEditNum.setInputType(InputType.TYPE_NULL);
        inputEdit = contentView.findViewById(R.id.ed_input);
        // When the keyboard's enter/done action fires (see isKeyEnter), this simulates a
        // sure-button click, so whatever sure listener is installed at that moment runs.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    sureBtn.callOnClick();
                }
                // Returning false leaves the editor action unconsumed, so the field's default
                // handling still happens after the simulated click.
                return false;
            }
        });
        mEdInputContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    sureBtn.callOnClick();
                }
                return false;
            }
        });
        // Cancel only dismisses by default; setOnCancelClickListener replaces this handler, and
        // the replacement no longer hides the keyboard.
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden only when inputEdit is visible and the activity is a
                // BaseActivity; otherwise the dialog is just dismissed.
                if (inputEdit.getVisibility() == View.VISIBLE && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideIme2();
                }
                mEasyPopup.dismiss();
            }
        });
        closeBtn = contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (inputEdit.getVisibility() == View.VISIBLE && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideIme2();
                }
                mEasyPopup.dismiss();
            }
        });
        mEasyPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                inputEditNum.getVisibility();
            }
        });
        // The default commit target is inputEdit. INPUT_PREFIX_TEXT and the numeric input modes
        // change it, and every reader casts the tag to EditText.
        sureBtn.setTag(inputEdit);
        // The default sure action only dismisses. Any setOnSureClickListener overload replaces it,
        // since a view keeps just one click listener.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();
            }
        });
        // Every new dialog starts as TIP: cancel and the line_shu view are hidden, and the lamp
        // icon is shown. This runs before the check boxes are looked up, which setType does not
        // touch.
        setType(TYPE.TIP);
        mCheckBox = contentView.findViewById(R.id.check_btn);
        mCheckBox2 = contentView.findViewById(R.id.check_btn2);
        mCenterBtn = contentView.findViewById(R.id.btn_center);
        mCenterBtnLayout = contentView.findViewById(R.id.layout_center);
    }

    /**
     * Performs all view setup at once; the activity is kept for the finishing check in show and
     * for the BaseActivity keyboard calls.
     */
    public JhtDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * Applies the title, icon and visibilities for one dialog kind. Each case sets only the views
     * it names, so a view hidden by an earlier call, such as statuImg after INPUT, stays hidden if
     * TIP is applied later.
     */
    public JhtDialog setType(TYPE type) {
        switch (type) {
            case TIP:
                titleText.setText("温馨提示");
                statuImg.setImageResource(R.drawable.icon_deng);
                // TIP has a single button, so cancel and the line_shu view are removed from the
                // layout (GONE, not INVISIBLE).
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.GONE);
                break;
            case CONFIRM:
                titleText.setText("温馨提示");
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.VISIBLE);
                statuImg.setImageResource(R.drawable.icon_deng);
                break;

            case WARN:
                titleText.setText("警示");
                statuImg.setImageResource(R.drawable.icon_warn);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.GONE);
                break;
            case ERROR:
                titleText.setText("错误");
                statuImg.setImageResource(R.drawable.icon_cha_black);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.GONE);
                break;
            // INPUT swaps the message and icon for inputEdit and keeps inputEdit's existing input
            // type; setInputType then picks the actual field.
            case INPUT:
                titleText.setText("温馨提示");
                contentText.setVisibility(View.GONE);
                statuImg.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.VISIBLE);
                break;
            // The same as INPUT, but it also forces inputEdit to plain text input.
            case INPUT_TEXT:
                titleText.setText("温馨提示");
                contentText.setVisibility(View.GONE);
                statuImg.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.VISIBLE);
                break;
            // Moves the commit target to mEdInputContent inside the prefix row. It leaves the
            // message and icon as they were, unlike the other input cases.
            case INPUT_PREFIX_TEXT:
                titleText.setText("温馨提示");
                sureBtn.setTag(mEdInputContent);
                mLlPrefixLayout.setVisibility(View.VISIBLE);
                mEdInputContent.setInputType(InputType.TYPE_CLASS_TEXT);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line_shu).setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public EditText getInputEditNum() {
        return inputEditNum;
    }

    /**
     * Chooses which field is shown and committed, and how keystrokes are filtered. Each call adds
     * a new text watcher, so calling it twice with a numeric mode stacks two watchers on the
     * field.
     */
    public JhtDialog setInputType(final INPUT_TYPE inputType) {
        switch (inputType) {
            case TEXT:
                this.inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                this.inputEditNum.setVisibility(View.GONE);
                break;
            case FLOAT:
                // The tag changes to inputEditNum here, so setHint and setText called after this
                // reach the numeric field.
                sureBtn.setTag(inputEditNum);
                this.inputEdit.setVisibility(View.GONE);
                this.inputEditNum.setVisibility(View.VISIBLE);
                this.inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The key listener limits typed characters to digits and '.'; the watcher below
                // then limits their arrangement.
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
                this.inputEditNum.addTextChangedListener(new FloatTextWatcher(9, 4) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        int selStartIndex = inputEditNum.getSelectionStart();
                        int selEndIndex = inputEditNum.getSelectionEnd();
                        // Rejects text that breaks the digits-point-up-to-four-decimals pattern.
                        // For example, typing a fifth decimal into "1.2345" with the caret at 7
                        // deletes the range 6..7, which leaves "1.2345" with the caret moved to
                        // the end.
                        boolean result = isOnlyPointNumber(editable.toString());
                        if (!result && editable.length() > 0) {
                            // Math.max keeps the range inside the text: with the caret at 0 it
                            // deletes 0..1, the first character. An empty field skips this because
                            // of the length check.
                            editable.delete(Math.max(selStartIndex - 1, 0), Math.max(selEndIndex, 1));
                            inputEditNum.setText(editable);
                            inputEditNum.setSelection(editable.length());
                        }
                        // The parent watcher runs after the local correction, so it sees the
                        // already trimmed text.
                        super.afterTextChanged(editable);
                    }
                });
                break;
            // Uses the normal inputEdit with the system number keyboard, and applies the same
            // pattern check as FLOAT on that field.
            case FLOAT_SYSTEM:
                sureBtn.setTag(inputEdit);
                this.inputEdit.setVisibility(View.VISIBLE);
                this.inputEditNum.setVisibility(View.GONE);
                this.inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEdit.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
                this.inputEdit.addTextChangedListener(new FloatTextWatcher(9, 4) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        int selStartIndex = inputEdit.getSelectionStart();
                        int selEndIndex = inputEdit.getSelectionEnd();
                        boolean result = isOnlyPointNumber(editable.toString());
                        if (!result && editable.length() > 0) {
                            editable.delete(Math.max(selStartIndex - 1, 0), Math.max(selEndIndex, 1));
                            inputEdit.setText(editable);
                            inputEdit.setSelection(editable.length());
                        }
                        super.afterTextChanged(editable);
                    }
                });
                break;
            // Allows a signed integer. The digits-and-minus key listener plus the watcher keep a
            // minus only at index 0.
            case NUMBER:
                sureBtn.setTag(inputEditNum);
                this.inputEdit.setVisibility(View.GONE);
                this.inputEditNum.setVisibility(View.VISIBLE);
                this.inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance("-0123456789"));
                this.inputEditNum.addTextChangedListener(new FloatTextWatcher(50, 50) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String text = editable.toString();
                        int minusIndex = text.lastIndexOf("-");
                        // lastIndexOf finds the rightmost minus. Any minus after the start is
                        // deleted, e.g. "12-" becomes "12", while "-5" is kept. Removing it
                        // changes the text, which reruns the watcher for any further minus.
                        if (minusIndex > 0) {
                            editable.delete(minusIndex, minusIndex + 1);
                        }
                        super.afterTextChanged(editable);
                    }
                });
                break;
            // Signed decimal: like NUMBER, but '.' is also accepted by the key listener, and a
            // different precision argument is passed to FloatTextWatcher.
            case FLOAT_FIX:
                sureBtn.setTag(inputEditNum);
                this.inputEdit.setVisibility(View.GONE);
                this.inputEditNum.setVisibility(View.VISIBLE);
                this.inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance("-0123456789."));
                this.inputEditNum.addTextChangedListener(new FloatTextWatcher(50, 4) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String text = editable.toString();
                        int minusIndex = text.lastIndexOf("-");
                        if (minusIndex > 0) {
                            editable.delete(minusIndex, minusIndex + 1);
                        }
                        super.afterTextChanged(editable);
                    }
                });
                break;
            // The key listener here allows digits only, so no sign or point can be typed into
            // inputEditNum.
            case NUMBER_SINGLE:
                sureBtn.setTag(inputEditNum);
                this.inputEdit.setVisibility(View.GONE);
                this.inputEditNum.setVisibility(View.VISIBLE);
                this.inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                this.inputEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String text = editable.toString();
                        int minusIndex = text.lastIndexOf("-");
                        if (minusIndex > 0) {
                            editable.delete(minusIndex, minusIndex + 1);
                        }
                        super.afterTextChanged(editable);
                    }
                });
                break;
        }
        return this;
    }

    /**
     * 描述：判断是否只有点和数字.
     *
     * @param str the str
     * @return true, if is only point number
     */
    public boolean isOnlyPointNumber(String str) {
        // Requires one or more digits, an optional single '.', then at most four digits. "12",
        // "12." and "12.3456" match; ".5", "1.23456" and "" do not. The pattern is compiled on
        // every call.
        String regex = "^\\d+\\.?\\d{0,4}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    /**
     * Applies the hint to whatever EditText the sure-button tag holds now, so call it after
     * setType and setInputType.
     */
    public JhtDialog setHint(String text) {
        ((EditText) sureBtn.getTag()).setHint(text);
        return this;
    }

    /**
     * Writes into the tagged field and puts the caret at the end. A null text fails at
     * text.length().
     */
    public JhtDialog setText(String text) {
        EditText edit = (EditText) sureBtn.getTag();
        edit.setText(text);
        edit.setSelection(text.length());
        return this;
    }

    /**
     * Only relabels the sure button; its click listener is unchanged.
     */
    public JhtDialog setSureText(String text) {
        sureBtn.setText(text);
        return this;
    }

    /**
     * Setting text also reveals the check box; its state is reported only through
     * setCheckedChangeListener.
     */
    public JhtDialog setCheckBoxText(String text) {
        mCheckBox.setText(text);
        mCheckBox.setVisibility(View.VISIBLE);
        return this;
    }

    public JhtDialog setCheckBoxText2(String text) {
        mCheckBox2.setText(text);
        mCheckBox2.setVisibility(View.VISIBLE);
        return this;
    }

    public JhtDialog setCancelText(String text) {
        cancelBtn.setText(text);
        return this;
    }

    public JhtDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Setting a subtitle also makes the subtitle view visible.
     */
    public JhtDialog setSubTitle(String title) {
        subTitleText.setText(title);
        subTitleText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Only sets the label of the prefix row; the row is shown by INPUT_PREFIX_TEXT.
     */
    public JhtDialog setPrefixTitle(String title) {
        prefixText.setText(title);
        return this;
    }

    /**
     * Null or empty content is ignored, so the field keeps its current text; otherwise the caret
     * moves to the end.
     */
    public JhtDialog setEdContent(String content) {
        if (StringUtil.isNotEmpty(content)) {
            mEdInputContent.setText(content);
            mEdInputContent.setSelection(content.length());
        }
        return this;
    }

    public JhtDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }

    public TextView getCenterBtn() {
        return mCenterBtn;
    }

    public TextView getContentText() {
        return contentText;
    }

    /**
     * Reveals the middle-button row; its listener must be attached through getCenterBtn().
     */
    public void showCenterBtn() {
        mCenterBtnLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the caller's listener first and then dismisses, so the listener can still read the
     * field before the dialog closes.
     */
    public JhtDialog setOnSureClickListener(final View.OnClickListener listener) {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    /**
     * Hands the dialog to the caller. When isDismiss is false, the dialog stays open until the
     * caller dismisses it, for example after validating the input.
     */
    public JhtDialog setOnSureClickListener(final OnClickListener listener, final boolean isDismiss) {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, mEasyPopup);
                if (isDismiss) {
                    mEasyPopup.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Installs the listener directly, with no automatic dismiss; the caller must close the dialog
     * through dismiss() or getmEasyPopup().
     */
    public JhtDialog setOnSureClickListener2(final View.OnClickListener listener) {
        sureBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * The wrapper dismisses after the listener runs, and it replaces the default handler, so the
     * keyboard is no longer hidden here.
     */
    public JhtDialog setOnCancelClickListener(final View.OnClickListener listener) {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    public void dismiss() {
        mEasyPopup.dismiss();
    }

    /**
     * Wraps the caller's listener and forwards each check change unchanged to it.
     */
    public JhtDialog setCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        });
        return this;
    }

    public JhtDialog setCheckedChangeListener2(final CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        });
        return this;
    }

    /**
     * Hiding the close button leaves cancel and sure as the only ways to close, because the dialog
     * is not cancelable.
     */
    public JhtDialog hideCloseBtn() {
        closeBtn.setVisibility(View.GONE);
        return this;
    }

    /**
     * Skips showing when the activity is null or finishing, which avoids attaching a window to a
     * dead activity.
     */
    public void show() {
        if (activity != null && !activity.isFinishing()) {
            mEasyPopup.show();
        }
    }

    /**
     * Shows the dialog and, 150 ms later, asks the activity to open the keyboard on the field that
     * matches the mode. The activity is cast to BaseActivity in the posted tasks, so it must be
     * one.
     */
    public void showIme(final INPUT_TYPE inputType) {
        if (activity != null && !activity.isFinishing()) {
            mEasyPopup.show();
            // The four modes that show inputEditNum go here; TEXT and FLOAT_SYSTEM take the else
            // branch, which targets inputEdit or mEdInputContent. The non-short-circuit | still
            // gives the plain OR result.
            if (inputType == INPUT_TYPE.NUMBER | inputType == INPUT_TYPE.NUMBER_SINGLE | inputType == INPUT_TYPE.FLOAT | inputType == INPUT_TYPE.FLOAT_FIX) {
                inputEditNum.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).showIme(inputEditNum);
                    }
                }, 150);
            } else {
                // This listener is attached after show() has already been called; the delayed post
                // below also requests the keyboard.
                mEasyPopup.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((BaseActivity) activity).showIme(inputEdit);
                    }
                });

                // 弹出当前可见的输入框的键盘
                final EditText editText = inputEdit.getVisibility() == View.VISIBLE ? inputEdit : mEdInputContent;
                // The 150 ms delay lets the dialog window appear before the keyboard is requested.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).showIme(editText);
                    }
                }, 150);
            }
        }
    }

    /**
     * Applies the type just before showing, which overrides any type set earlier on this instance.
     */
    public void show(TYPE type) {
        if (activity != null && !activity.isFinishing()) {
            setType(type);
            mEasyPopup.show();
        }
    }

    /**
     * Shows an error dialog, then plays a sound through the shared SoundUtil. The sound plays even
     * when show() skipped a finishing activity.
     */
    public static void showError(Activity activity, String msg) {
        new JhtDialog(activity).setType(TYPE.ERROR).setContent(msg).show();
        // Lazy init: the first caller initializes SoundUtil with the context from
        // Small.getContext(), and every later call reuses that instance.
        if (mSoundUtil == null) {
            mSoundUtil = SoundUtil.getInstance();
            mSoundUtil.init(Small.getContext());
        }
        mSoundUtil.playAir();
    }

    /**
     * Same flow as showError, with a TIP dialog and the tip sound.
     */
    public static void showWarmTip(Activity activity, String msg) {
        new JhtDialog(activity).setType(TYPE.TIP).setContent(msg).show();
        if (mSoundUtil == null) {
            mSoundUtil = SoundUtil.getInstance();
            mSoundUtil.init(Small.getContext());
        }
        mSoundUtil.playTip();
    }

    public static void showTip(Activity activity, String msg) {
        new JhtDialog(activity).setType(TYPE.TIP).setContent(msg).show();
    }

    /**
     * TIP has no cancel button, so the single sure button runs the listener and then dismisses.
     */
    public static void showTipConfirm(Activity activity, String msg, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.TIP).setContent(msg).setOnSureClickListener(listener).show();
    }

    public static void showTipConfirmNoCloseBtn(Activity activity, String msg, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.TIP).setContent(msg).setOnSureClickListener(listener).hideCloseBtn().show();
    }

    public static void showWarn(Activity activity, String msg) {
        new JhtDialog(activity).setType(TYPE.WARN).setContent(msg).show();
    }

    /**
     * CONFIRM shows cancel and sure; cancel keeps its default dismiss-only behaviour here.
     */
    public static void showConfirm(Activity activity, String content, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.CONFIRM).setOnSureClickListener(listener).setContent(content).show();
    }

    /**
     * Both buttons run the given listener and then dismiss.
     */
    public static void showConfirm(Activity activity, String content, View.OnClickListener cancelListener, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.CONFIRM).setContent(content).setOnCancelClickListener(cancelListener).setOnSureClickListener(listener).show();
    }

    public static void showConfirmNoCloseBtn(Activity activity, String content, View.OnClickListener cancelListener, View.OnClickListener listener) {
        new JhtDialog(activity).setType(TYPE.CONFIRM).setContent(content).setOnCancelClickListener(cancelListener).setOnSureClickListener(listener).hideCloseBtn().show();
    }

    /**
     * A text-input dialog whose sure button passes the text to the listener and hides the
     * keyboard; the wrapper from setOnSureClickListener then dismisses. The activity must be a
     * BaseActivity.
     */
    public static void showInput(final Activity activity, String title, String hint, final OnInputCommitListener listener) {
        new JhtDialog(activity).setType(TYPE.INPUT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the sure button, so its tag gives the field chosen by
                        // setType/setInputType at click time.
                        EditText editText = (EditText) v.getTag();
                        String text = editText.getText().toString();
                        listener.onInputCommit(text);
                        ((BaseActivity) activity).hideInputSoft(editText);
                    }
                }).setTitle(title).setHint(hint).showIme(INPUT_TYPE.TEXT);
    }

    /**
     * setInputType runs before setHint, so the hint reaches the field that the mode made visible
     * and committed; showIme receives the same mode, so the keyboard opens on that field.
     */
    public static void showInput(final Activity activity, ViewGroup dimView, INPUT_TYPE inputType, String title, String hint, final OnInputCommitListener listener) {
        new JhtDialog(activity).setType(TYPE.INPUT).setInputType(inputType).setDimView(dimView).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) v.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setTitle(title).setHint(hint).showIme(inputType);
    }

    /**
     * The same as the previous overload, plus a cancel listener that runs before the dismiss.
     */
    public static void showInput(final Activity activity, ViewGroup dimView, INPUT_TYPE inputType, String title, String hint, final OnInputCommitListener listener, View.OnClickListener cancelListener) {
        new JhtDialog(activity).setType(TYPE.INPUT).setInputType(inputType).setDimView(dimView).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) v.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setOnCancelClickListener(cancelListener).setTitle(title).setHint(hint).showIme(inputType);
    }

    /**
     * The sure button label is customised; the commit flow is unchanged.
     */
    public static void showInput(final Activity activity, ViewGroup dimView, INPUT_TYPE inputType, String title, String hint, String sureText, final OnInputCommitListener listener) {
        new JhtDialog(activity).setType(TYPE.INPUT).setSureText(sureText).setInputType(inputType).setDimView(dimView).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) v.getTag();
                String text = editText.getText().toString();
                listener.onInputCommit(text);
                ((BaseActivity) activity).hideInputSoft(editText);
            }
        }).setTitle(title).setHint(hint).showIme(inputType);
    }

    /**
     * INPUT_TEXT forces inputEdit to plain text, so the committed string is whatever was typed
     * there.
     */
    public static void showInputText(final Activity activity, String title, String hint, final OnInputCommitListener listener) {
        new JhtDialog(activity).setType(TYPE.INPUT_TEXT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v.getTag();
                        String text = editText.getText().toString();
                        listener.onInputCommit(text);
                        ((BaseActivity) activity).hideInputSoft(editText);
                    }
                }).setTitle(title).setHint(hint).showIme(INPUT_TYPE.TEXT);
    }

    /**
     * 带编辑框和前缀的
     *
     * @param activity   activity
     * @param title      标题
     * @param prefix     前缀说明
     * @param isDismiss  是否主动关闭dialog
     * @param content    编辑框内容
     * @param commitClik 点击确定按钮监听
     */
    public static void showInputText(final Activity activity, String title, String prefix, String content, boolean isDismiss, final OnInputCommitListenerAndDialog commitClik) {
        // The sure button's tag is mEdInputContent, which holds the editable content.
        // showIme(TEXT) opens the keyboard on inputEdit if it is visible, otherwise on
        // mEdInputContent.
        new JhtDialog(activity).setType(TYPE.INPUT_PREFIX_TEXT)
                .setOnSureClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        EditText editText = (EditText) v.getTag();
                        String text = editText.getText().toString();
                        commitClik.onInputCommit(text, dialog);
                        ((BaseActivity) activity).hideInputSoft(editText);
                    }
                }, isDismiss).setEdContent(content).setPrefixTitle(prefix).setTitle(title).showIme(INPUT_TYPE.TEXT);
    }

    /**
     * A multi-line input of fixed height, limited by TextLengthFilter(activity, 500). All view
     * changes are made before showIme, so the dialog first appears already restyled.
     */
    public static void showHighInputText(final Activity activity, String title, String content, final OnInputCommitListener listener) {
        JhtDialog dialog = new JhtDialog(activity).setType(TYPE.INPUT_TEXT).setOnSureClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v.getTag();
                        String text = editText.getText().toString();
                        listener.onInputCommit(text);
                        ((BaseActivity) activity).hideInputSoft(editText);
                    }
                }
        )
                .setTitle(title);
        EditText inputEdit = dialog.getInputEdit();
        // Styling is applied straight to the returned field; no hint is set in this variant.
        inputEdit.setBackgroundResource(R.drawable.shape_roundconer_graybg_2px);
        inputEdit.setSingleLine(false);
        if (StringUtil.isNotEmpty(content)) {
            inputEdit.setText(content);
            inputEdit.setSelection(content.length());
        }
        inputEdit.setGravity(Gravity.START);
        InputFilter filter = new TextLengthFilter(activity, 500);
        // setFilters replaces the whole filter array, so this filter is the only one on the field.
        inputEdit.setFilters(new InputFilter[]{filter});
        inputEdit.setPadding(
                ViewUtil.dp2px(activity, 15),
                ViewUtil.dp2px(activity, 15),
                ViewUtil.dp2px(activity, 15),
                ViewUtil.dp2px(activity, 15)
        );
        // The layout params come from the inflated layout; only the height is changed, to 120 dp
        // converted to pixels.
        ViewGroup.LayoutParams lp = inputEdit.getLayoutParams();
        lp.height = ViewUtil.dp2px(activity, 120);
        inputEdit.setLayoutParams(lp);
        dialog.showIme(INPUT_TYPE.TEXT);
    }

    // 可设置最大长度
    public static void showHighInputText(final Activity activity
            , String title, String content, final int maxLength, final OnInputCommitListener listener) {
        // Identical to the previous overload, except the length limit passed to TextLengthFilter
        // is the caller's maxLength.
        JhtDialog dialog = new JhtDialog(activity).setType(TYPE.INPUT_TEXT).setOnSureClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v.getTag();
                        String text = editText.getText().toString();
                        listener.onInputCommit(text);
                        ((BaseActivity) activity).hideInputSoft(editText);
                    }
                }
        )
                .setTitle(title);
        EditText inputEdit = dialog.getInputEdit();
        inputEdit.setBackgroundResource(R.drawable.shape_roundconer_graybg_2px);
        inputEdit.setSingleLine(false);
        if (StringUtil.isNotEmpty(content)) {
            inputEdit.setText(content);
            inputEdit.setSelection(content.length());
        }
        inputEdit.setGravity(Gravity.START);
        InputFilter filter = new TextLengthFilter(activity, maxLength);
        inputEdit.setFilters(new InputFilter[]{filter});
        inputEdit.setPadding(
                ViewUtil.dp2px(activity, 15),
                ViewUtil.dp2px(activity, 15),
                ViewUtil.dp2px(activity, 15),
                ViewUtil.dp2px(activity, 15)
        );
        ViewGroup.LayoutParams lp = inputEdit.getLayoutParams();
        lp.height = ViewUtil.dp2px(activity, 120);
        inputEdit.setLayoutParams(lp);
        dialog.showIme(INPUT_TYPE.TEXT);
    }

    /**
     * Uses setOnSureClickListener2, so the dialog is not dismissed after commit; the listener
     * receives each submitted text while it stays open.
     */
    public static void showInputText2(final Activity activity, String title, String hint, final OnInputCommitListener listener) {
        new JhtDialog(activity).setType(TYPE.INPUT_TEXT)
                .setOnSureClickListener2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v.getTag();
                        String text = editText.getText().toString();
                        listener.onInputCommit(text);
                        ((BaseActivity) activity).hideInputSoft(editText);
                    }
                }).setTitle(title).setHint(hint).showIme(INPUT_TYPE.TEXT);
    }

    /**
     * For a positive length, installs a LengthFilter (replacing any existing filters) and a
     * watcher that shows a toast once the text reaches exactly that length. For zero or a negative
     * length, the filter is skipped and the toast can never fire.
     */
    public JhtDialog setEtCoustomLength(final int length) {
        if (length > 0) {
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(length);
            this.inputEdit.setFilters(new InputFilter[]{filter});
        }
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, with length 20 the toast appears when the 20th character is
                // entered. The filter blocks a 21st, so the toast is shown again only if the text
                // drops back below 20 and returns to 20.
                if (!TextUtils.isEmpty(s) && s.length() == length) {
                    ToastUtil.show(activity, "最多" + length + "个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return this;
    }

    /**
     * Exposes the dialog itself, for example to dismiss it after setOnSureClickListener2.
     */
    public Dialog getmEasyPopup() {
        return mEasyPopup;
    }

    /**
     * Dialog kinds handled by setType; each sets its own title, icon and button layout.
     */
    public enum TYPE {
        CONFIRM, TIP, WARN, ERROR, INPUT, INPUT_TEXT, INPUT_PREFIX_TEXT
    }

    /**
     * Field modes handled by setInputType and showIme; each picks which EditText is visible and
     * committed.
     */
    public enum INPUT_TYPE {
        NUMBER,//可为负的整数
        NUMBER_SINGLE, //正整数，无精度
        FLOAT,  //浮点
        FLOAT_FIX, //负数浮点,有精度
        TEXT, //文字
        FLOAT_SYSTEM; //系统键盘(小数键盘),自身有过滤
    }

    public interface OnInputCommitListener {
        void onInputCommit(String text);
    }

    /**
     * Receives the dialog along with the text, so the caller can close it when the dialog was
     * built with isDismiss false.
     */
    public interface OnInputCommitListenerAndDialog {
        void onInputCommit(String text, Dialog dialog);
    }

    /**
     * Lets a sure-button handler receive the dialog as well as the clicked view.
     */
    public interface OnClickListener {
        void onClick(View v, Dialog dialog);
    }

    /**
     * True when actionId equals one of the listed constants, and the event is either absent (soft
     * keyboard actions pass null) or a key-down, so a hardware key's up event does not submit a
     * second time.
     */
    public boolean isKeyEnter(int actionId, KeyEvent event) {
        return ((actionId == KeyEvent.KEYCODE_SEARCH)
                | (actionId == KeyEvent.KEYCODE_ENTER)
                | (actionId == KeyEvent.KEYCODE_DPAD_CENTER)
                | (actionId == EditorInfo.IME_ACTION_DONE)
                | (actionId == EditorInfo.IME_NULL))
                && (event == null || event.getAction() == KeyEvent.ACTION_DOWN);
    }

    private JhtDialog setDimView(ViewGroup group) {
        return this;
    }
}
