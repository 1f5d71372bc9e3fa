/*
 * Formats phone digits as the user types. onTextChanged rebuilds the text through format, writes
 * it back under the mFormatting guard, and restores the cursor by digit count using countDigits
 * and positionAfterDigits. CleanEditText still updates the clear icon on every change, and
 * getString strips the display spaces.
 */
package com.tortarel.jht.basemodule.widget.myedittext.clean;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 手机号输入框：输入时自动按 3-4-4 用空格分隔（138 1234 5678），最多 11 位数字。
 * getString() 取去掉空格后的号码。
 */
public class PhoneNumberEditText extends CleanEditText {

    private static final int MAX_DIGITS = 11;

    /**
     * True while this view writes formatted text back, so the onTextChanged caused by that setText
     * returns early instead of recursing.
     */
    private boolean mFormatting;

    public PhoneNumberEditText(Context context) {
        this(context, null);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_PHONE);
        // 11 位数字加 2 个空格
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_DIGITS + 2)});
    }

    /**
     * 去掉空格后的号码
     */
    public String getString() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mFormatting || text == null) {
            return;
        }
        String current = text.toString();
        String formatted = format(current);
        if (formatted.equals(current)) {
            return;
        }
        // 光标前有几个数字，格式化后光标放到同样多数字之后
        int cursor = Math.min(Math.max(getSelectionEnd(), 0), current.length());
        // getSelectionEnd can be -1, hence the clamp. Typing a fourth digit gives 1381 with the
        // cursor at 4: four digits lie before it, the text is formatted to 138 1, and the cursor
        // goes to 5.
        int digitsBefore = countDigits(current.substring(0, cursor));
        mFormatting = true;
        setText(formatted);
        mFormatting = false;
        // Backspacing over a space, from 138 1234 to 1381234 with the cursor at 3, reformats to
        // the same text and puts the cursor at 3, before the space.
        setSelection(positionAfterDigits(formatted, digitsBefore));
    }

    /**
     * 只保留数字（最多 11 位），第 3、7 位之后加空格。
     */
    static String format(String raw) {
        StringBuilder digits = new StringBuilder();
        // Non-digits are dropped and digits past the eleventh are ignored, so +86 138 becomes 861
        // 38.
        for (int i = 0; i < raw.length() && digits.length() < MAX_DIGITS; i++) {
            char c = raw.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    private static int countDigits(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    private static int positionAfterDigits(String s, int digits) {
        // Zero digits puts the cursor at the start; asking for more digits than exist puts it at
        // the end.
        if (digits <= 0) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                count++;
                if (count == digits) {
                    return i + 1;
                }
            }
        }
        return s.length();
    }
}
