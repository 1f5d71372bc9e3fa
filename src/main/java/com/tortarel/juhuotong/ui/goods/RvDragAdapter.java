/*
 * RecyclerView adapter over a ColorPic list in which every item is a draggable row with a label,
 * an image and a delete icon. There is no add row. onItemMove reorders the backing list. Each
 * DragHolder's onItemSelected and onItemFinish hide and restore controls on every holder bound so
 * far, and at finish they rewrite labels from allColors by slot so the pictures move while the
 * labels keep their places. Click handlers are attached only when BillingDataManager reports the
 * main warehouse account.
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
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.bean.ColorPic;
import com.tortarel.juhuotong.ui.goods.helper.OnDragVHListener;
import com.tortarel.juhuotong.ui.goods.helper.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

//显示所有图标
public class RvDragAdapter extends RecyclerView.Adapter<RvDragAdapter.DragHolder> implements OnItemMoveListener {

    private LayoutInflater mInflater;
    private List<ColorPic> itemBeanList;
    private Context mContext;
    private View.OnClickListener clickListener;
    /**
     * Paired adapter whose labels are shown during a drag here and hidden once it ends.
     */
    private RvDragAdapter showDragAdapter;//被拖拽到adapter
    /**
     * Labels indexed by slot. Unless isJustShow is set, this must be set before a drag ends and be
     * no longer than itemBeanList.
     */
    private ArrayList<String> allColors;
    /**
     * Holders bound at least once, never removed, and walked by the drag callbacks.
     */
    private ArrayList<DragHolder> viewHolders = new ArrayList<>();
    /**
     * Read by the holder constructor, so it must be set before holders are created.
     */
    private boolean isJustShow = false;

    public void setAllColors(ArrayList<String> allColors) {
        this.allColors = allColors;
    }

    public List<ColorPic> getItemBeanList() {
        return itemBeanList;
    }

    public RvDragAdapter(Context context, List<ColorPic> beanList, View.OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        this.itemBeanList = beanList;
        this.mContext = context;
        this.clickListener = listener;
    }

    public void setShowDragAdapter(RvDragAdapter showDragAdapter) {
        this.showDragAdapter = showDragAdapter;
    }

    public ArrayList<DragHolder> getViewHolders() {
        return viewHolders;
    }

    public void setJustShow(boolean just) {
        isJustShow = just;
    }

    @Override
    public DragHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DragHolder(mInflater.inflate(R.layout.view_color, parent, false));
    }

    @Override
    public void onBindViewHolder(DragHolder holder, int position) {
        if (!viewHolders.contains(holder))
            viewHolders.add(holder);
        // String concatenation turns a null color into the text "null".
        holder.tv_color.setText("" + itemBeanList.get(position).color);
        // Position tags let the shared click listener find the tapped item.
        holder.colorImg.setTag(R.id.img_color, position);
        holder.iv_delete.setTag(position);
        if (!isJustShow) {
            ImageLoaderManager.loadImage(mContext, itemBeanList.get(position).pic, holder.colorImg);
        }
        // Restores the delete icon that onItemSelected hides.
        holder.iv_delete.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return itemBeanList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove-then-insert: moving 0 to 2 in [A,B,C] gives [B,C,A].
        ColorPic beanItem = itemBeanList.get(fromPosition);
        itemBeanList.remove(fromPosition);
        itemBeanList.add(toPosition, beanItem);
        notifyItemMoved(fromPosition, toPosition);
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
            // If the account check is false, the image and delete icon get no handler and taps on
            // them do nothing here.
            if (clickListener != null && BillingDataManager.getInstance().isMainWarehouseAccout()) {
                iv_delete.setOnClickListener(clickListener);
                colorImg.setOnClickListener(clickListener);
            }
        }

        @Override
        public void onItemSelected() {
            if (!isJustShow) {
                // Hides the delete icons and labels on all tracked rows for the length of the
                // drag.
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
                // Labels follow the slot and not the picture, so allColors[i] always lands on
                // whatever item now sits at i.
                for (int i = 0; i < allColors.size(); i++) {
                    itemBeanList.get(i).color = allColors.get(i);
                }
                // RecyclerView throws IllegalStateException when notified during layout or
                // scrolling. Such an exception is swallowed here, and the updated colors then
                // appear on the next bind.
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
            if (showDragAdapter != null) {
                for (DragHolder holder : showDragAdapter.getViewHolders()) {
                    // Hides the paired adapter's labels again once the drag has ended.
                    holder.tv_color.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
