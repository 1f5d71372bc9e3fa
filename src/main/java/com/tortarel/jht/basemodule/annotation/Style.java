/*
 * Source-only annotation holding text style constants: BOLD_ITALIC (3) is BOLD (1) plus ITALIC
 * (2), and NO_SET (-1) means unset.
 */
package com.tortarel.jht.basemodule.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Style {
    int NO_SET = -1;
    int NORMAL = 0;     //普通样式
    int BOLD = 1;       //加粗
    int ITALIC = 2;     //斜体
    int BOLD_ITALIC = 3;//加粗 + 斜体
}
