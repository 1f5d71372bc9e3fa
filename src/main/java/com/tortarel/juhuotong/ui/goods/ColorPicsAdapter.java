/*
 * RecyclerView adapter over a ColorPic list in which the last item is drawn as an "add" button and
 * every earlier item as a draggable color row with a label, an image and a delete icon. The drag
 * helper calls onItemMove to reorder the list. It also calls each DragHolder's onItemSelected and
 * onItemFinish, which hide and then restore controls on every holder this adapter has bound. At
 * finish, each item's color label is rewritten from allColors by slot, so pictures move while the
 * labels stay in place. A paired adapter's labels are shown for the length of the drag.
 */
package com.tortarel.juhuotong.ui.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.goods.bean.ColorPic;
import com.tortarel.juhuotong.ui.goods.helper.OnDragVHListener;
import com.tortarel.juhuotong.ui.goods.helper.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

//显示所有图标
public class ColorPicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {

    private LayoutInflater mInflater;
    private List<ColorPic> itemBeanList;
    private Context mContext;
    private View.OnClickListener clickListener;
    /**
     * Paired adapter whose labels are made visible while a drag runs here and hidden again when it
     * ends.
     */
    private ColorPicsAdapter showDragAdapter;//被拖拽到adapter
    /**
     * Color labels indexed by slot. Unless isJustShow is set, this must be set before a drag ends
     * and must not be longer than itemBeanList.
     */
    private ArrayList<String> allColors;
    /**
     * Each DragHolder bound at least once, including recycled ones, and never removed. The drag
     * callbacks walk this list.
     */
    private ArrayList<DragHolder> viewHolders = new ArrayList<>();
    /**
     * The holder constructor reads this, so it must be set before holders are created. When true,
     * rows are built invisible and no images load.
     */
    private boolean isJustShow = false;

    public void setAllColors(ArrayList<String> allColors){
        this.allColors = allColors;
    }

    public List<ColorPic> getItemBeanList() {
        return itemBeanList;
    }

    public ColorPicsAdapter(Context context, List<ColorPic> beanList, View.OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        this.itemBeanList = beanList;
        this.mContext = context;
        this.clickListener = listener;
    }

    public void setShowDragAdapter(ColorPicsAdapter showDragAdapter) {
        this.showDragAdapter = showDragAdapter;
    }

    public ArrayList<DragHolder> getViewHolders() {
        return viewHolders;
    }

    public void setJustShow(boolean just) {
        isJustShow = just;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a color row. Any other type, which getItemViewType gives only for the last
        // position, is the add button.
        if (viewType == 0) {
            return new DragHolder(mInflater.inflate(R.layout.view_color_new, parent, false));
        } else {
            return new AddHolder(mInflater.inflate(R.layout.view_color_add, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only positions before the last carry item data. For a list of 4, positions 0 to 2 are
        // bound as colors and 3 is left as the add button.
        if (position < itemBeanList.size() - 1) {
            DragHolder holder = (DragHolder) viewHolder;
            if (!viewHolders.contains(holder))
                viewHolders.add(holder);
            holder.tv_color.setText("" + itemBeanList.get(position).color);
            // Stores the position so the shared click listener can tell which item was tapped: a
            // keyed tag on the image and a plain tag on the delete icon.
            holder.colorImg.setTag(R.id.img_color, position);
            holder.iv_delete.setTag(position);
            if (!isJustShow) {
                ImageLoaderManager.loadImage(mContext, itemBeanList.get(position).pic, holder.colorImg);
            }
            // Shows the delete icon again on rebind, because onItemSelected hides it on every
            // tracked holder.
            holder.iv_delete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For an empty list this compares against -1, so no position matches.
        if (position == itemBeanList.size() - 1) {
            return 1;
        }
        return 0;
    }

    /**
     * This is read only when an AddHolder is constructed, so it must be set before the add row is
     * first created.
     */
    public View.OnClickListener onAddColorClickListener;

    public void setOnAddColorClickListener(View.OnClickListener listener) {
        onAddColorClickListener = listener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Removes the item and then inserts it at the target. Moving 1 to 3 in [A,B,C,D,E] gives
        // [A,C,D,E] and then [A,C,D,B,E].
        ColorPic beanItem = itemBeanList.get(fromPosition);
        itemBeanList.remove(fromPosition);
        itemBeanList.add(toPosition, beanItem);
        notifyItemMoved(fromPosition, toPosition);
    }

    public class AddHolder extends RecyclerView.ViewHolder {


        public AddHolder(View view) {
            super(view);
            // With no listener set, the add button stays without a click handler, and setting a
            // listener later does not reach existing holders.
            if (onAddColorClickListener != null){
                View button = view.findViewById(R.id.btn_add_color);
                button.setOnClickListener(onAddColorClickListener);
            }
        }


    }

    public class DragHolder extends RecyclerView.ViewHolder implements OnDragVHListener {

        public TextView tv_color;
        public ImageView colorImg, iv_delete;

        public DragHolder(View view) {
            super(view);
            tv_color = view.findViewById(R.id.tv_color);
            colorImg = view.findViewById(R.id.img_color);
            iv_delete = view.findViewById(R.id.iv_delete);
            if (isJustShow) {
                colorImg.setVisibility(View.INVISIBLE);
                iv_delete.setVisibility(View.INVISIBLE);
                tv_color.setVisibility(View.INVISIBLE);
            }
            // One listener serves both the delete icon and the image, and the tags set in
            // onBindViewHolder identify the position.
            if (clickListener != null) {
                iv_delete.setOnClickListener(clickListener);
                colorImg.setOnClickListener(clickListener);
            }
        }

        @Override
        public void onItemSelected() {
            // While dragging, hides the delete icons and labels of every row this adapter has
            // bound.
            if (!isJustShow) {
                for (DragHolder holder : viewHolders) {
                    holder.iv_delete.setVisibility(View.INVISIBLE);
                    holder.tv_color.setVisibility(View.INVISIBLE);
                }
            }
            if (showDragAdapter != null) {
                for (DragHolder holder : showDragAdapter.getViewHolders()) {
                    holder.tv_color.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onItemFinish() {
            if (!isJustShow) {
                for (DragHolder holder : viewHolders) {
                    holder.iv_delete.setVisibility(View.VISIBLE);
                    holder.tv_color.setVisibility(View.VISIBLE);
                }
                // Reapplies labels by slot. With allColors [red, blue], after the item at 0 is
                // dragged to 1, the item now at 0 gets "red" and the moved item gets "blue".
                for(int i = 0;i < allColors.size();i++){
                    itemBeanList.get(i).color = allColors.get(i);
                }
                // Full rebind so the new labels, position tags and delete icons reach every row.
                notifyDataSetChanged();
            }
            if (showDragAdapter != null) {
                for (DragHolder holder : showDragAdapter.getViewHolders()) {
                    holder.tv_color.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
