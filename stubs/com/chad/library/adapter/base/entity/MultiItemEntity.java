/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library, v2 API); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.chad.library.adapter.base.entity;

/**
 * An item that names its own view type (see BaseMultiItemQuickAdapter.addItemType). This app's
 * fork also gives every item one payload object, getData/setData.
 */
public interface MultiItemEntity {
    int getItemType();

    Object getData();

    void setData(Object data);
}
