package com.tortarel.juhuotong.widget.dragrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可侧滑条目的 RecyclerView，保存条目右侧按钮的点击监听（位置与条目 id）。
 * The item layout it shows (node_list_item) has no right-side button, so the listener is only
 * held.
 */
public class SwipeRecyclerView extends RecyclerView {

    private OnRightClickListener mRightListener;

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRightClickListener(OnRightClickListener listener) {
        mRightListener = listener;
    }

    public interface OnRightClickListener {
        void onRightClick(int position, String id);
    }
}
