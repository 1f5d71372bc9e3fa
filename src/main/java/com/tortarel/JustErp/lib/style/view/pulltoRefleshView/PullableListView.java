/*
 * Inside this class, OnScrollListener means the nested interface, so setOnScrollListener takes the
 * narrower callback. It wraps that callback in a framework scroll listener that forwards the first
 * visible item and the visible count, and drops state changes and the total count. A null callback
 * installs a wrapper that does nothing, and each call replaces the listener set before it.
 */
package com.tortarel.JustErp.lib.style.view.pulltoRefleshView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout that also reports its scroll position as first visible item
 * and visible item count.
 */
public class PullableListView extends ListView {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    listener.onScroll(firstVisibleItem, visibleItemCount);
                }
            }
        });
    }

    public interface OnScrollListener {
        void onScroll(int firstVisibleItem, int visibleItemCount);
    }
}
