/*
 * Lists warehouses as rows that lead onward, greying out the row whose id matches the company id
 * stored in shared preferences. Only the row container reports clicks, with the entity attached as
 * its tag.
 */
package com.tortarel.juhuotong.warehouse.adapter;

import android.graphics.Color;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

public class WarehouseAddListAdapter extends BaseQuickAdapter<WareHouseEntity, BaseViewHolder> {

    public WarehouseAddListAdapter() {
        super(R.layout.warehouse_add_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, WareHouseEntity item) {
        helper.setTag(R.id.content_group, item);
        helper.setText(R.id.name_tv, item.name);
        helper.addOnClickListener(R.id.content_group);

        // The id is compared with the stored company id, and TextUtils.equals treats two nulls as
        // equal. The matching row hides its arrow and switches to the disabled icon and a paler
        // name colour.
        boolean isCurrentWm = TextUtils.equals(item.id, JustSP.getInstance().getUserCoID());
        helper.setVisible(R.id.arrow, !isCurrentWm);
        helper.setBackgroundRes(R.id.img, isCurrentWm ? R.drawable.warehouse_disable : R.drawable.warehouse);
        helper.setTextColor(R.id.name_tv, Color.parseColor(isCurrentWm ? "#BAD4FF" : "#333333"));
    }
}
