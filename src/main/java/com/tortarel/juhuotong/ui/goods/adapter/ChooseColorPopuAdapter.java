/*
 * Binds color items for a popup list: the name text plus an icon whose selected state mirrors
 * mIsChecked, so the check is shown through the view's selected state.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;

/**
 * 类描述： 选择颜色
 */
public class ChooseColorPopuAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    public ChooseColorPopuAdapter( ) {
        super(R.layout.item_choose_color_popu);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemModel item) {
        helper.setText(R.id.tv_color, item.mName);
        ImageView iconImg = helper.getView(R.id.iv_icon);
        iconImg.setSelected(item.mIsChecked);
    }
}
