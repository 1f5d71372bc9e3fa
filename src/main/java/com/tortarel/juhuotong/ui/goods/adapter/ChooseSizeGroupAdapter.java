/*
 * Binds size-group items to a name and a check icon. Edit mode replaces the check icon with an
 * edit icon. Clicks on edit, delete and the content area go to the child-click listener.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;

/**
 * 类描述： 选择尺码组
 */
public class ChooseSizeGroupAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {
    private boolean isEditStatus = false;

    public ChooseSizeGroupAdapter( ) {
        super(R.layout.item_choose_sizegroup);
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    public boolean getIsEditStatus( ) {
        return isEditStatus;
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemModel item) {
        helper.setText(R.id.tv_color, item.mName);
        ImageView iconImg = helper.getView(R.id.iv_icon);
        iconImg.setSelected(item.mIsChecked);
        // The edit and check icons swap, so exactly one of them is visible for either status.
        helper.setVisible(R.id.iv_edit, isEditStatus);
        helper.setVisible(R.id.iv_icon, !isEditStatus);
        helper.addOnClickListener(R.id.iv_edit);
        helper.addOnClickListener(R.id.btn_del);
        helper.addOnClickListener(R.id.layout_content);
    }
}
