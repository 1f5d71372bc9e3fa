/*
 * Shows one shop per row with its name and a radio button checked from isSelect. The row container
 * and the radio both carry the ShopModel as a tag and forward clicks to the adapter's child-click
 * listener.
 */
package com.tortarel.juhuotong.warehouse.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;

public class ShopListAdapter extends BaseQuickAdapter<ShopModel, BaseViewHolder> {

    public ShopListAdapter() {
        super(R.layout.warehouse_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopModel item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setText(R.id.name_tv, item.shop_name);
        helper.setChecked(R.id.radio_check, item.isSelect);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
    }
}
