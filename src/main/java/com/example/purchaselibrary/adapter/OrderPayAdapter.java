/*
 * Sets up a two-level list for order payment: group rows of type 0 and child rows of type 1, each
 * inflated from its own layout.
 */
package com.example.purchaselibrary.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;

public class OrderPayAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    public OrderPayAdapter() {
        // Starts with no data, so the list must be supplied later.
        super(null);
        addItemType(TYPE_LEVEL_0, R.layout.item_order_pay_group, BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_order_pay_child, BaseViewHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Dispatches by view type and casts to match, so a type 0 item must be a GroupItem and a
        // type 1 item a ChildItem. Any other type is ignored.
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                bindGroupData(helper, (GroupItem) item);
                break;
            case TYPE_LEVEL_1:
                bindChildData(helper, (ChildItem) item);
                break;
        }
    }

    private void bindGroupData(BaseViewHolder helper, GroupItem item) {
    }

    private void bindChildData(BaseViewHolder helper, ChildItem item) {
    }


}
