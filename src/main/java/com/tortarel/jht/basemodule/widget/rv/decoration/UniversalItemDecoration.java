/*
 * Adds spacing after each RecyclerView item except the last, and can paint a drawable into that
 * spacing. getItemOffsets picks a rule from the layout manager. Grids split the column gap across
 * each item's two sides and put the row gap after every span group except the last. Horizontal
 * linear lists get the gap on the right, and anything else gets it at the bottom. onDraw paints
 * the drawable only for non-grid lists, into the same gaps.
 */
package com.tortarel.jht.basemodule.widget.rv.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项之间的间隔（最后一项之后不加）。纵向列表在下方留空，横向列表在右侧留空；
 * 网格在行之间和列之间都留空。给了 drawable 时在间隔里画出来（当分割线用）。
 */
public class UniversalItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap size in pixels, used both as the offset and as the drawable's thickness; zero or less
     * turns drawing off.
     */
    private final int mSpace;
    /**
     * Optional divider; null leaves the gaps empty.
     */
    private final Drawable mDrawable;

    /**
     * @param space 间隔，单位 px
     */
    public UniversalItemDecoration(int space) {
        this(space, null);
    }

    /**
     * @param space    间隔，单位 px
     * @param drawable 画在间隔里的分割线，可为 null
     */
    public UniversalItemDecoration(int space, Drawable drawable) {
        mSpace = space;
        mDrawable = drawable;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Offsets are reset first because outRect may still hold values from an earlier item, so
        // any early return leaves the item without spacing.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // A view that is not bound to an adapter position gets no spacing at all.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            int spanCount = glm.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            int spanSize = lookup.getSpanSize(position);
            int group = lookup.getSpanGroupIndex(position, spanCount);
            // Group index of the last item; every item in that group gets no trailing gap.
            int lastGroup = lookup.getSpanGroupIndex(count - 1, spanCount);
            boolean vertical = glm.getOrientation() == RecyclerView.VERTICAL;
            // 列间距平均分到每一项的两侧，保证各列宽度一致
            int start = spanIndex * mSpace / spanCount;
            // Example with spanCount 3 and space 30: span 0 gets start 0 and end 20, span 1 gets
            // 10 and 10, span 2 gets 20 and 0. Each item gives up 20 px, and neighbours meet with
            // 20+10 or 10+20 = 30 px between them. An item of size 2 at span 0 gets start 0 and
            // end 30-60/3 = 10.
            int end = mSpace - (spanIndex + spanSize) * mSpace / spanCount;
            int after = group < lastGroup ? mSpace : 0;
            if (vertical) {
                outRect.set(start, 0, end, after);
            } else {
                // In a horizontal grid, spans run top to bottom and groups run left to right, so
                // start and end become top and bottom and the group gap goes on the right.
                outRect.set(0, start, after, end);
            }
        } else if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            // Only the item at count-1, the last one, gets no trailing gap.
            if (position < count - 1) {
                outRect.right = mSpace;
            }
        } else {
            // Vertical linear lists land here, and so does any other or missing layout manager;
            // they get a bottom gap.
            if (position < count - 1) {
                outRect.bottom = mSpace;
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Nothing is drawn without a drawable or without a positive gap to draw into.
        if (mDrawable == null || mSpace <= 0) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Grids get offsets from getItemOffsets but no drawn divider.
        if (lm instanceof GridLayoutManager) {
            return;
        }
        boolean horizontal = lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips unbound views and the last item, matching the offsets, which leave no gap
            // there.
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (horizontal) {
                // The divider starts past the child's right margin, follows translationX so it
                // moves with item animations, and spans the child's full height.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                mDrawable.setBounds(left, child.getTop(), left + mSpace, child.getBottom());
            } else {
                // The divider starts below the bottom margin, follows translationY, and is as wide
                // as the child itself.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                mDrawable.setBounds(child.getLeft(), top, child.getRight(), top + mSpace);
            }
            mDrawable.draw(c);
        }
    }
}
