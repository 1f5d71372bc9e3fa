/*
 * Stand-in for TextJustify-Android (com.bluejamesbond.text); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.bluejamesbond.text.style;

public enum TextAlignment {
    LEFT, RIGHT, CENTER, JUSTIFIED
}
