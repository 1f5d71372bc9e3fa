/*
 * Lists labels as selectable rows; edit mode swaps the check icon and left spacer for edit and
 * delete buttons.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;

public class GoodsLabelsAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    private boolean isEditStatus;

    /**
     * Does not refresh rows; bound rows keep their old icons until they are rebound.
     */
    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    public boolean getIsEditStatus() {
        return isEditStatus;
    }

    public GoodsLabelsAdapter() {
        super(R.layout.item_choose_label);
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemModel item) {
        holder.setText(R.id.tv_color, item.mName);
        ImageView iv_icon = holder.getView(R.id.iv_icon);
        // The icon's selected look follows mIsChecked.
        iv_icon.setSelected(item.mIsChecked);
        holder.setVisible(R.id.iv_delete, isEditStatus);
        holder.setVisible(R.id.iv_left_room, !isEditStatus);
        holder.setVisible(R.id.iv_edit, isEditStatus);
        holder.setVisible(R.id.iv_icon, !isEditStatus);
        // Click handlers are registered in both modes, though the buttons show only in edit mode.
        holder.addOnClickListener(R.id.iv_delete);
        holder.addOnClickListener(R.id.iv_edit);
    }
}
