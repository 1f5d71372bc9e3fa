/*
 * A ViewHolder that finds child views of its item view by id and keeps each one it finds in a
 * SparseArray, so later lookups of the same id skip findViewById.
 */
package com.tortarel.jht.basemodule.widget.rv.w;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * BaseRecyclerViewAdapter 的 ViewHolder，按 id 查找并缓存子 view。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * 按 id 取 itemView 里的 view（找不到时为 null）。
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        // Ids that are not found are not cached, so they are searched again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        // The cast is unchecked, so asking for the wrong view class fails with ClassCastException
        // where the caller assigns the result.
        return (V) view;
    }
}
