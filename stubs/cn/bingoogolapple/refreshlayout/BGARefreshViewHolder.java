/*
 * Stand-in for BGARefreshLayout (cn.bingoogolapple.refreshlayout); not the real library.
 * Written from the app's callers: only the members they use.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** Makes the views BGARefreshLayout shows: the pull-down header and the load-more footer. */
public abstract class BGARefreshViewHolder {
    protected final Context mContext;
    private final boolean mIsLoadingMoreEnabled;
    private TextView mLoadMoreFooterView;

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    public boolean isLoadingMoreEnabled() {
        return mIsLoadingMoreEnabled;
    }

    /** The header above the content; its height is how far the content must be pulled to refresh. */
    public abstract View getRefreshHeaderView();

    /** The header is pulled out by scale (0 to 1 and more). */
    public void handleScale(float scale) {
    }

    public void changeToRefreshing() {
    }

    public void onEndRefreshing() {
    }

    public View getLoadMoreFooterView() {
        if (!mIsLoadingMoreEnabled) {
            return null;
        }
        if (mLoadMoreFooterView == null) {
            mLoadMoreFooterView = new TextView(mContext);
            mLoadMoreFooterView.setGravity(Gravity.CENTER);
            mLoadMoreFooterView.setText("加载中...");
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            mLoadMoreFooterView.setPadding(0, pad, 0, pad);
        }
        return mLoadMoreFooterView;
    }
}
