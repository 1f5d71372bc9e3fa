/*
 * Stand-in for JPTabBar (com.jpeng.jptabbar); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.jpeng.jptabbar;

public interface OnTabSelectListener {
    /** The tab at index became the selected one. */
    void onTabSelect(int index);

    /** Asked before a tapped tab is selected; true keeps the current tab. */
    boolean onInterruptSelect(int index);

    void onTabLongSelect(int index);
}
