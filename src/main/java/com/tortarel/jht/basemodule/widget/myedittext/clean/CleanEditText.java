/*
 * EditText that keeps a clear icon in its end compound-drawable slot and shows it only while the
 * view is enabled, focused and non-empty. Focus, text and enabled changes all call
 * updateClearIcon, which swaps the icon in or out. onTouchEvent treats an up event over the icon
 * as a request to empty the text.
 */
package com.tortarel.jht.basemodule.widget.myedittext.clean;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.tortarel.jht.basemodule.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时在右侧显示清除图标，点图标清空内容。
 * 图标取布局里设置的右侧（end）drawable，没有设置时用 bm_ic_edit_clean。
 */
public class CleanEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public CleanEditText(Context context) {
        this(context, null);
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the relative drawables is the end slot, so a drawableEnd set in XML becomes
        // the icon.
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end == null) {
            end = ContextCompat.getDrawable(context, R.drawable.bm_ic_edit_clean);
        }
        if (end != null && end.getBounds().isEmpty()) {
            // setCompoundDrawablesRelative draws with the drawable's current bounds, so empty
            // bounds are set to the intrinsic size.
            end.setBounds(0, 0, end.getIntrinsicWidth(), end.getIntrinsicHeight());
        }
        mClearDrawable = end;
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up event is checked; down and move events still reach the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconVisible()) {
            // 右侧内边距区域内、图标宽度范围里的点击算点图标
            int right = getWidth() - getPaddingRight();
            // For a width of 600, right padding of 20 and an icon 48 wide, an up event with x from
            // 532 to 580 clears the text.
            int left = right - mClearDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                // Clearing fires onTextChanged, which hides the icon again.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 清除图标当前是否显示
     */
    public boolean isClearIconVisible() {
        return getCompoundDrawablesRelative()[2] != null && mClearDrawable != null;
    }

    private void updateClearIcon() {
        // 父类构造期间就会回调到这里，那时 mClearDrawable 还没赋值
        if (mClearDrawable == null) {
            return;
        }
        boolean show = isEnabled() && hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable wanted = show ? mClearDrawable : null;
        // The drawables are reset only on a change, which keeps the start, top and bottom
        // drawables and skips redundant updates on each keystroke.
        if (drawables[2] != wanted) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], wanted, drawables[3]);
        }
    }
}
