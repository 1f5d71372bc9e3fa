/*
 * Draws item dividers for a RecyclerView. The constructor picks the drawable, either the given
 * resource or the theme's android:listDivider when the id is 0, and fixes the orientation.
 * getItemOffsets reserves the drawable's intrinsic height below each item, or its width to the
 * right, and onDraw paints the drawable into that gap for each attached child. When no drawable is
 * found, nothing is reserved or drawn.
 */
package com.tortarel.juhuotong.widget.dragrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线。orientation 为 1（VERTICAL）时在每项下方画横线，0（HORIZONTAL）时在每项右侧画竖线；
 * drawableId 为 0 时使用主题的 listDivider。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    /**
     * This one-attribute array makes obtainStyledAttributes return the theme's listDivider at
     * index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable mDivider;
    private final int mOrientation;

    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        // Any value other than 0 counts as VERTICAL_LIST, so an unknown orientation gives lines
        // under items.
        mOrientation = orientation == HORIZONTAL_LIST ? HORIZONTAL_LIST : VERTICAL_LIST;
        if (drawableId != 0) {
            mDivider = ContextCompat.getDrawable(context, drawableId);
        } else {
            TypedArray a = context.obtainStyledAttributes(ATTRS);
            mDivider = a.getDrawable(0);
            // The TypedArray must not be used after recycle, so the drawable is read out before
            // it.
            a.recycle();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // Vertical-list lines span the list's width inside its padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin and follows translationY, so it
            // moves with animated items. For example, bottom 100, margin 4 and translation 2.6
            // give top 107.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The same placement sideways: right edge plus right margin plus rounded translationX.
            int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            mDivider.setBounds(left, top, left + mDivider.getIntrinsicWidth(), bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Drawable reports -1 when it has no intrinsic size; Math.max turns that into a zero
        // offset.
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, Math.max(mDivider.getIntrinsicHeight(), 0));
        } else {
            outRect.set(0, 0, Math.max(mDivider.getIntrinsicWidth(), 0), 0);
        }
    }
}
