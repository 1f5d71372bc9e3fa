/*
 * A KeyboardView subclass that adds no behaviour and only forwards its two attribute-taking
 * constructors, so it can be inflated from layout XML.
 */
package com.tortarel.JustErp.lib.utils.com.savekeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * 安全键盘的按键视图（R.layout.keyboardlayout 中的 safeKeyboardLetter）
 */
public class SafeKeyboardView extends KeyboardView {

    public SafeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
