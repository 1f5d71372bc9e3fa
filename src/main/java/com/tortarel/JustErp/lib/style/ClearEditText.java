/*
 * Shows a clear icon at the end of an edit field only when it holds text and, while
 * needFocusChange is on, has focus. The view registers itself as its own focus listener and text
 * watcher, and both kinds of event feed updateClearIcon, which adds or removes the end drawable.
 * On ACTION_UP inside the icon's area, the view empties the text, which in turn hides the icon,
 * and then notifies the clear listener.
 */
package com.tortarel.JustErp.lib.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear icon at its right end. The icon shows while there is text (and, when
 * needFocusChange is on, only while the field has focus); tapping it empties the field and calls
 * the clear listener with this view.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable mClearDrawable;
    private boolean hasFoucs;
    private boolean needFocusChange = true;
    private View.OnClickListener onClearClickListener;
    private View.OnFocusChangeListener onMFocusChangeListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the end drawable, so an icon given in the layout is used; otherwise the
        // default cross icon is loaded.
        mClearDrawable = getCompoundDrawablesRelative()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_cha_black);
        }
        // The icon is 16 dp square, for example 48 px at density 3.
        int size = (int) (getResources().getDisplayMetrics().density * 16);
        mClearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        // A view holds one focus listener, so this one is kept internal and callers add theirs
        // through setoOnMFocusChangeListener; calling setOnFocusChangeListener would replace it.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * When false the clear icon follows the text only, so a field that never takes focus can still
     * be cleared.
     */
    public void setNeedFocusChange(boolean needFocusChange) {
        this.needFocusChange = needFocusChange;
        updateClearIcon();
    }

    public void setOnClearClickListener(View.OnClickListener onClearClickListener) {
        this.onClearClickListener = onClearClickListener;
    }

    /**
     * Extra focus listener; the view keeps its own one for the clear icon.
     */
    public void setoOnMFocusChangeListener(View.OnFocusChangeListener listener) {
        this.onMFocusChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, and only while the icon is shown. The hit zone lies between
        // the start of the end padding and the inner padding: with width 600, total right padding
        // 80 and right padding 20, an x strictly between 520 and 580 clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
                if (onClearClickListener != null) {
                    onClearClickListener.onClick(this);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        updateClearIcon();
        if (onMFocusChangeListener != null) {
            onMFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    private void updateClearIcon() {
        boolean hasText = getText() != null && getText().length() > 0;
        // For example, with needFocusChange on, text without focus hides the icon; with it off,
        // the same field shows the icon.
        setClearIconVisible(hasText && (!needFocusChange || hasFoucs));
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] ds = getCompoundDrawablesRelative();
        // Only the end slot changes; the start, top and bottom drawables are kept.
        setCompoundDrawablesRelative(ds[0], ds[1], right, ds[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (mClearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
