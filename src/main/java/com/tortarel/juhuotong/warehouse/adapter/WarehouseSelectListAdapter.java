/*
 * Uses the same row layout as the shop list but for warehouses: the name, a radio checked from
 * isSelect, and the entity tagged on both the row and the radio so their child clicks can resolve
 * it. Selection lives on the entity, so the radio changes only when isSelect changes and the row
 * is drawn again.
 */
package com.tortarel.juhuotong.warehouse.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

public class WarehouseSelectListAdapter extends BaseQuickAdapter<WareHouseEntity, BaseViewHolder> {

    public WarehouseSelectListAdapter() {
        super(R.layout.warehouse_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, WareHouseEntity item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setText(R.id.name_tv, item.name);
        helper.setChecked(R.id.radio_check, item.isSelect);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
    }
}
