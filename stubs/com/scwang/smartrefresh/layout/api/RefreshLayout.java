/*
 * Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** A layout that refreshes on pull-down and loads more on pull-up. */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(boolean success);

    /** Ends the load and shows that there is nothing more; pulling up no longer loads until the next refresh. */
    RefreshLayout finishLoadMoreWithNoMoreData();

    boolean autoRefresh();
}
