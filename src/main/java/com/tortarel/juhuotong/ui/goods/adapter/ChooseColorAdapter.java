/*
 * Binds color items to rows that show the name and either a pick-picture button or the picture
 * itself. Edit mode swaps a spacer for a delete icon. For the image, path is preferred over pic.
 * Four child views report clicks through the adapter's child-click listener.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;

/**
 * 类描述： 选择颜色
 */
public class ChooseColorAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {
    /**
     * Read by convert on each bind. Changing it does not refresh the rows by itself, so visible
     * icons update only after a rebind.
     */
    private boolean isEditStatus = false;

    public ChooseColorAdapter( ) {
        super(R.layout.item_choose_color);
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
        // The pick button shows only when pic is empty, and the picture layout only when pic is
        // set, so exactly one of them is visible.
        helper.setVisible(R.id.iv_choose_pic, StringUtil.isEmpty(item.pic));
        helper.setVisible(R.id.layout_pic, !StringUtil.isEmpty(item.pic));
        helper.setVisible(R.id.iv_delete, isEditStatus);
        helper.setVisible(R.id.iv_left_room, !isEditStatus);
        ImageView imageView = helper.getView(R.id.iv_pic);
        // A non-empty path wins over pic. For example, with path set and pic empty, path is
        // loaded, yet the picture layout stays hidden because its visibility follows pic.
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
}
