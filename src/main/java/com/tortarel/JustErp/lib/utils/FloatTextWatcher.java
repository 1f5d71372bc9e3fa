package com.tortarel.JustErp.lib.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Limits a number being typed to integerLength digits before the point and decimalLength after
 * it; the extra characters are removed. new FloatTextWatcher(6, 2) keeps "123456.78" and cuts
 * "1234567" to "123456" and "1.234" to "1.23". With decimalLength 0 the point itself is removed.
 * Text without a point is only cut to integerLength characters.
 */
public class FloatTextWatcher implements TextWatcher {
    private final int integerLength;
    private final int decimalLength;

    public FloatTextWatcher(int integerLength, int decimalLength) {
        this.integerLength = integerLength;
        this.decimalLength = decimalLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            return;
        }
        String text = s.toString();
        int dot = text.indexOf('.');
        if (dot >= 0) {
            if (decimalLength <= 0) {
                s.delete(dot, s.length());
                return;
            }
            int decimals = text.length() - dot - 1;
            if (decimals > decimalLength) {
                s.delete(dot + 1 + decimalLength, s.length());
                return;
            }
        }
        int integerPart = dot >= 0 ? dot : text.length();
        // A leading minus sign does not count as a digit.
        int sign = text.startsWith("-") ? 1 : 0;
        if (integerPart - sign > integerLength) {
            s.delete(sign + integerLength, integerPart);
        }
    }
}
