/*
 * Stand-in for JPTabBar (com.jpeng.jptabbar); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.jpeng.jptabbar;

public interface BadgeDismissListener {
    /** The user dragged away the badge of the tab at position. */
    void onDismiss(int position);
}
