/*
 * Stand-in for SwipeRecyclerView, old package (com.yanzhenjie.recyclerview.swipe); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    /** A button of a row's swipe menu was tapped. */
    void onItemClick(SwipeMenuBridge menuBridge);
}
