package com.tortarel.JustErp.lib.utils.com.savekeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 使用安全键盘输入的输入框
 */
public class SateEditText extends AppCompatEditText {

    public SateEditText(Context context) {
        super(context);
    }

    public SateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The page content this field sits in (the window's content view), which SafeKeyboard scrolls
     * so the field stays above the keyboard.
     */
    public View getmContentView() {
        View content = getRootView().findViewById(android.R.id.content);
        return content != null ? content : getRootView();
    }
}
