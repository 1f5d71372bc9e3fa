/*
 * Adapts BottomItemWindow to its own listener type; each label click and long click passes through
 * the wrapper below.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;

/**
 * Bottom menu of plain labels; it works like BottomItemWindow without disabled rows.
 */
public class BottomMenuWindow {
    private final BottomItemWindow window;

    public BottomMenuWindow(Activity activity, final OnItemClickListener listener, String... items) {
        window = new BottomItemWindow(activity, new BottomItemWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // A click still closes the sheet when the listener is null.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }

            @Override
            public boolean onItemLongClick(String item) {
                // With no listener the long press is not handled, so the sheet stays open; with
                // one, its return value decides whether the sheet closes.
                return listener != null && listener.onItemLongClick(item);
            }
        }, items);
    }

    public void show() {
        window.show();
    }

    public void dismiss() {
        window.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(String item);

        boolean onItemLongClick(String item);
    }
}
