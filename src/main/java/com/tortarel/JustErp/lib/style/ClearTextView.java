/*
 * Shows a fixed clear icon in the end slot of a text view whenever it holds text, keeps the icon
 * in step through its own text watcher, and empties the text when the icon is tapped.
 */
package com.tortarel.JustErp.lib.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * TextView with a clear icon at its right end while it holds text. Tapping the icon empties the
 * text and calls the clear listener with this view; a tap elsewhere is an ordinary click.
 */
public class ClearTextView extends AppCompatTextView implements TextWatcher {
    private Drawable mClearDrawable;
    private View.OnClickListener onClearClickListener;

    public ClearTextView(Context context) {
        this(context, null);
    }

    public ClearTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is always the default cross icon; any end drawable from the layout is replaced
        // whenever visibility is set.
        mClearDrawable = ContextCompat.getDrawable(context, R.drawable.icon_cha_black);
        int size = (int) (getResources().getDisplayMetrics().density * 16);
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        // The watcher is added after the superclass has applied any layout text, so the first
        // state has to be set here by hand.
        setClearIconVisible(getText() != null && getText().length() > 0);
    }

    public void setOnClearClickListener(View.OnClickListener onClearClickListener) {
        this.onClearClickListener = onClearClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch inside the icon's zone is consumed so that the UP arrives here; only
        // ACTION_UP clears, and touches outside the zone go to normal click handling.
        if (getCompoundDrawablesRelative()[2] != null && event.getX() > (getWidth() - getTotalPaddingRight())
                && event.getX() < (getWidth() - getPaddingRight())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (onClearClickListener != null) {
                    onClearClickListener.onClick(this);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] ds = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(ds[0], ds[1], visible ? mClearDrawable : null, ds[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the new text, so clearing through the icon hides it again.
        setClearIconVisible(s != null && s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
