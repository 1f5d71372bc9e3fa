/*
 * Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
