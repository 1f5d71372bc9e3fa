/*
 * Binds grouped version-message entries, choosing one of two row layouts by the entry's item type
 * and writing the entry's data as text.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.juhuotong.R;

public class VersionMsgAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {


    /**
     * The list starts with no data. Type 1 and type 2 map to the two layouts, and entries of any
     * other type have no layout registered.
     */
    public VersionMsgAdapter() {
        super(null);
        addItemType(1, R.layout.item_version_msg_0, BaseViewHolder.class);
        addItemType(2, R.layout.item_version_msg_1, BaseViewHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        // Each GroupItem's data must be a String, or this cast throws.
        helper.setText(R.id.tv_content, (String) item.getData());
    }
}
