/*
 * Stand-in for MaxEditTextView (com.jelly.thor.maxnumberet); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.jelly.thor.maxnumberet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;

/**
 * A number field with a cap: setModule sets how many decimals may be typed and the largest value.
 * A value above the largest is replaced by the largest (or the keystroke is undone when
 * limitToMax is false); after each change the OnTextListener gets the text.
 */
public class MaxEditTextView extends AppCompatEditText {

    private int mDecimals = 0;
    private BigDecimal mMax;
    private boolean mLimitToMax = true;
    private OnTextListener mOnTextListener;
    private boolean mWatching;
    private boolean mSelfChange;
    private String mLastText = "";

    public MaxEditTextView(Context context) {
        super(context);
    }

    public MaxEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setModule(int decimals, double max, OnTextListener listener) {
        setModule(decimals, max, true, listener);
    }

    public void setModule(int decimals, double max, boolean limitToMax, OnTextListener listener) {
        mDecimals = Math.max(0, decimals);
        mMax = BigDecimal.valueOf(max);
        mLimitToMax = limitToMax;
        mOnTextListener = listener;
        mLastText = getText() == null ? "" : getText().toString();
        if (!mWatching) {
            mWatching = true;
            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onTextEdited(s);
                }
            });
        }
    }

    private void onTextEdited(Editable s) {
        if (mSelfChange) {
            return;
        }
        String text = s.toString();
        String fixed = fix(text);
        if (!fixed.equals(text)) {
            mSelfChange = true;
            s.replace(0, s.length(), fixed);
            mSelfChange = false;
            setSelection(fixed.length());
            text = fixed;
        }
        mLastText = text;
        if (mOnTextListener != null) {
            mOnTextListener.onText(text);
        }
    }

    /** The text kept: digits with at most mDecimals decimals, not above the max. */
    private String fix(String text) {
        StringBuilder sb = new StringBuilder();
        boolean point = false;
        int decimals = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                if (point) {
                    if (decimals >= mDecimals) {
                        continue;
                    }
                    decimals++;
                }
                sb.append(c);
            } else if (c == '.' && mDecimals > 0 && !point) {
                point = true;
                if (sb.length() == 0) {
                    sb.append('0');
                }
                sb.append(c);
            }
        }
        String result = sb.toString();
        if (mMax != null && result.length() > 0 && !result.equals(".")) {
            BigDecimal value = new BigDecimal(result.endsWith(".") ? result.substring(0, result.length() - 1) : result);
            if (value.compareTo(mMax) > 0) {
                result = mLimitToMax ? mMax.setScale(mDecimals, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString() : mLastText;
            }
        }
        return result;
    }

    public interface OnTextListener {
        void onText(String text);
    }

    /** A focus listener (the View one, so either form can be set). */
    public interface FocusChangeListenerCallback extends View.OnFocusChangeListener {
        @Override
        void onFocusChange(View v, boolean hasFocus);
    }
}
