/*
 * Stand-in for SwipeRecyclerView, old package (com.yanzhenjie.recyclerview.swipe); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.yanzhenjie.recyclerview.swipe;

/** Which menu button was tapped: the menu's side, the row and the button's index in the menu. */
public final class SwipeMenuBridge {
    private final int mDirection;
    private final int mAdapterPosition;
    private final int mPosition;
    private final Runnable mCloser;

    SwipeMenuBridge(int direction, int adapterPosition, int position, Runnable closer) {
        mDirection = direction;
        mAdapterPosition = adapterPosition;
        mPosition = position;
        mCloser = closer;
    }

    /** SwipeMenuRecyclerView.LEFT_DIRECTION or RIGHT_DIRECTION. */
    public int getDirection() {
        return mDirection;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    public int getPosition() {
        return mPosition;
    }

    public void closeMenu() {
        if (mCloser != null) {
            mCloser.run();
        }
    }
}
