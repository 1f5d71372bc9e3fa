/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library, v2 API); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

/** An item that can show its sub items below it in the adapter's list. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** 0 for top-level items; a parent has a smaller level than its children. */
    int getLevel();
}
