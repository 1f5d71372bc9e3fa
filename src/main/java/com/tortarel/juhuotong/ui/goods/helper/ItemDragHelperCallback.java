/*
 * Reorders RecyclerView items by drag while ruling out swipes. Grid and staggered-grid layouts may
 * drag in all four directions; any other layout drags only up and down. Long-press starting is
 * off, so a drag begins only when the host calls ItemTouchHelper.startDrag itself. Each accepted
 * move goes to the adapter when it implements OnItemMoveListener. View holders that implement
 * OnDragVHListener hear when their drag starts and ends.
 */
package com.tortarel.juhuotong.ui.goods.helper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    //设置支持的拖动方向（上下左右的拖动），0为不支持拖动
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }

        // Swipe flags are 0, so no swipe direction is ever allowed.
        return makeMovementFlags(dragFlags, 0);
    }

    //拖动的回调
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        //得到当前拖拽的viewHolder的Position
        int fromPosition = srcViewHolder.getAdapterPosition();
        //拿到当前拖拽到的item的Position
        int toPosition = targetViewHolder.getAdapterPosition();

        // Items of different view types never swap; returning false leaves the dragged item in
        // place over such a target.
        if (srcViewHolder.getItemViewType() != targetViewHolder.getItemViewType()) {
            return false;
        }

        // The adapter reorders its own data; this callback only passes it the two adapter
        // positions.
        if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
            OnItemMoveListener imAdapter = (OnItemMoveListener) recyclerView.getAdapter();
            imAdapter.onItemMove(fromPosition, toPosition);
        }

        return true;
    }

    //侧滑的回调
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isItemViewSwipeEnabled() {//是否可以侧滑
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {//是否可以拖动
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //非空闲状态时通知item被选中
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only non-idle states, such as an active drag, notify here; the return to idle is
            // reported through clearView instead.
            if (viewHolder instanceof OnDragVHListener) {
                OnDragVHListener imViewHolder = (OnDragVHListener) viewHolder;
                imViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Called when the interaction ends, closing the drag that onSelectedChanged opened with
        // onItemSelected.
        if (viewHolder instanceof OnDragVHListener) {
            OnDragVHListener imViewHolder = (OnDragVHListener) viewHolder;
            imViewHolder.onItemFinish();
        }
        super.clearView(recyclerView, viewHolder);
    }
}
