/*
 * Draws a 2 px line in a single colour over the bottom edge of each visible RecyclerView child,
 * inset by the left and right fields, which default to 0. getItemOffsets reserves no space, so the
 * line overlaps the bottom of each item. Drawing in onDrawOver puts it above the item content.
 */
package com.talnoto.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView Item分割线
 */
public class NormalItemDecoration extends RecyclerView.ItemDecoration {

    private float dividerSize=2;         //分割线高度
    private Drawable dividerDrawable;
    private float left, right;            //分割线距左右两侧的距离

    public NormalItemDecoration(int color) {
        dividerDrawable = new ColorDrawable(color);  //初始化颜色
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            // The divider covers the child's last dividerSize pixels, e.g. a child bottom of 300
            // gives a band from 298 to 300, and the last child gets one too.
            int top =(int) (view.getBottom() - dividerSize);
            int bottom = view.getBottom();
            int startX = (int) (view.getLeft() + left);
            int endX = (int) (view.getRight() - right);
            dividerDrawable.setBounds(startX, top, endX, bottom);
            dividerDrawable.draw(c);
        }
    }

}
