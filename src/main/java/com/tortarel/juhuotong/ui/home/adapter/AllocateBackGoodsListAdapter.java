/*
 * Binds each SKU row to one text line showing its i_id and property values, separated by five
 * spaces.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

public class AllocateBackGoodsListAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    public AllocateBackGoodsListAdapter() {
        super(R.layout.allocate_goods_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        StringBuilder stringBuilder = new StringBuilder();
        String i_id = "";
        // Values that StringUtil.isEmpty rejects become empty strings, so the row then shows only
        // the separator and the other value.
        if (!StringUtil.isEmpty(item.i_id)) i_id = item.i_id;
        String properties = "";
        if (!StringUtil.isEmpty(item.properties_value)) properties = item.properties_value;
        stringBuilder.append(i_id).append("     ").append(properties);
        helper.setText(R.id.name_tv, stringBuilder.toString());
    }
}
