/*
 * Supplies a load-more footer for the quick adapter library. It points the base LoadMoreView at
 * one layout and at the ids of that layout's loading, failed and ended views.
 */
package com.chad.library.adapter.base.loadmore;

import com.tortarel.JustErp.lib.style.R;

public class InvisibleLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.quick_view_load_more_invisible;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
