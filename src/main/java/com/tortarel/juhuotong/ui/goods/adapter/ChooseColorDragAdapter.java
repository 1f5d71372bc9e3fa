/*
 * Uses the same row binding as the color chooser, without the name text, and adds onMove so a drag
 * helper can reorder items.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;

import java.util.Collections;

/**
 * 类描述： 拖动
 */
public class ChooseColorDragAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {
    /**
     * Chooses between the delete icon and the spacer on bind. Changing it does not rebind the
     * visible rows.
     */
    private boolean isEditStatus = false;

    public ChooseColorDragAdapter( ) {
        super(R.layout.item_choose_color_drag);
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    public boolean getIsEditStatus( ) {
        return isEditStatus;
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemModel item) {
        helper.setVisible(R.id.iv_choose_pic, StringUtil.isEmpty(item.pic));
        helper.setVisible(R.id.layout_pic, !StringUtil.isEmpty(item.pic));
        helper.setVisible(R.id.iv_delete, isEditStatus);
        helper.setVisible(R.id.iv_left_room, !isEditStatus);
        ImageView imageView = helper.getView(R.id.iv_pic);
        // Path wins over pic for the image, while visibility follows pic only.
        if (!StringUtil.isEmpty(item.path)) {
            Glide.with(mContext).load(item.path).into(imageView);
        } else {
            Glide.with(mContext).load(item.pic).into(imageView);
        }
        helper.addOnClickListener(R.id.iv_choose_pic);
        helper.addOnClickListener(R.id.iv_cancel);
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.iv_pic);
    }

    /**
     * Swaps just the two items at start and end in the backing list; for example, positions 2 and
     * 3 trade places. It then reports a move so the view animates the change instead of rebinding
     * every row.
     */
    public void onMove(int start, int end) {
        Collections.swap(getData(), start, end);
        notifyItemMoved(start, end);
    }
}
