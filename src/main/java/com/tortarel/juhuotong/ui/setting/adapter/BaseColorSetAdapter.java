/*
 * Binds each ItemModel's name into an item_edit_spec row and switches every row between normal and
 * edit mode from one shared flag; delete taps are reported through the adapter's child-click
 * listener.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;

/**
 * 设置通用颜色adapter
 */
public class BaseColorSetAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    private boolean isEditStatus;


    /**
     * Only stores the flag; rows change on their next bind, so call notifyDataSetChanged after it.
     */
    public void setEditStatus(boolean editStatus) {
        isEditStatus = editStatus;
    }

    public boolean getIsEditStatus() {
        return isEditStatus;
    }

    public BaseColorSetAdapter() {
        super(R.layout.item_edit_spec);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemModel item) {

        helper.setText(R.id.tv_color, item.mName);
        helper.setVisible(R.id.iv_delete, isEditStatus);
        helper.setVisible(R.id.iv_left_room, !isEditStatus);
        helper.addOnClickListener(R.id.iv_delete);
    }
}
