/*
 * Stand-in for XTabLayout (com.androidkun.xtablayout); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/** A tab row; setupWithViewPager (from Material's TabLayout) makes one tab per page title. */
public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
