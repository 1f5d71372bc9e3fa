/*
 * Source-only annotation holding gravity constants, where NO_SET (-1) marks a gravity left unset.
 */
package com.tortarel.jht.basemodule.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Gravity {
    int NO_SET = -1;
    int TOP = 0x30;
    int BOTTOM = 0x50;
    int CENTER = 17;
}
