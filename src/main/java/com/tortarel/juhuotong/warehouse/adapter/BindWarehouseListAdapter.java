/*
 * Renders each warehouse row with its name, a bind radio button and a set-default toggle. The row
 * container, the radio and the toggle each carry the row's entity as a tag and report clicks
 * through the adapter's child-click listener, so a click handler can read the entity back from the
 * clicked view. A flag set from outside decides whether every row shows the toggle or only bound
 * rows do. The toggle's text, colour and an extra boolean tag follow is_default.
 */
package com.tortarel.juhuotong.warehouse.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

public class BindWarehouseListAdapter extends BaseQuickAdapter<WareHouseEntity, BaseViewHolder> {
    /**
     * When true, every row shows the default toggle whatever its is_bind value, and unbound rows
     * keep their is_default. The setter does not redraw the list by itself.
     */
    private boolean isAllNotSelect;

    public BindWarehouseListAdapter() {
        super(R.layout.bind_warehouse_item_layout);
    }

    public void setIsAllNotSelect(boolean isAllNotSelect) {
        this.isAllNotSelect = isAllNotSelect;
    }

    @Override
    protected void convert(BaseViewHolder helper, WareHouseEntity item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setTag(R.id.set_default_view, item);
        helper.setText(R.id.name_tv, item.name);
        helper.setChecked(R.id.radio_check, item.is_bind);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
        helper.addOnClickListener(R.id.set_default_view);

        if (isAllNotSelect) {
            helper.setVisible(R.id.set_default_view, true);
            if (item.is_default) {
                // The keyed tag records the toggle's current state (true means the row is already
                // the default). It is separate from the entity tag set on the same view above.
                helper.setTag(R.id.set_default_view, R.id.set_default_view, true);
                helper.setText(R.id.set_default_view, "取消默认");
                helper.setTextColor(R.id.set_default_view, Color.parseColor("#999999"));
            } else {
                helper.setTag(R.id.set_default_view, R.id.set_default_view, false);
                helper.setText(R.id.set_default_view, "设为默认");
                helper.setTextColor(R.id.set_default_view, Color.parseColor("#036DFF"));
            }
        } else {
            if (item.is_bind) {
                helper.setVisible(R.id.set_default_view, true);
                if (item.is_default) {
                    helper.setTag(R.id.set_default_view, R.id.set_default_view, true);
                    helper.setText(R.id.set_default_view, "取消默认");
                    helper.setTextColor(R.id.set_default_view, Color.parseColor("#999999"));
                } else {
                    helper.setTag(R.id.set_default_view, R.id.set_default_view, false);
                    helper.setText(R.id.set_default_view, "设为默认");
                    helper.setTextColor(R.id.set_default_view, Color.parseColor("#036DFF"));
                }
            } else {
                // Drawing changes the model here: an unbound row loses its default flag, so
                // anything reading the list later sees is_default false for it.
                item.is_default = false;
                helper.setVisible(R.id.set_default_view, false);
            }
        }

        // Runs after the branch, so the badge reflects the flag just cleared for unbound rows.
        helper.setVisible(R.id.default_view, item.is_default);
    }
}
