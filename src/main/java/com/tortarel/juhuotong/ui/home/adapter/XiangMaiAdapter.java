/*
 * Binds selected SKUs into rows showing bin, sold and checked quantities, item id and spec, and
 * shows a menu only for rows marked selected.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

public class XiangMaiAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {


    public XiangMaiAdapter() {
        super(R.layout.item_xiangmai);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        // The menu's visibility follows isSelected on each bind. The delete button carries the bin
        // as its tag, so its click handler can tell which pack the row refers to.
        helper.setVisible(R.id.menu, item.isSelected);
        helper.setTag(R.id.btn_del, item.bin);
        helper.setText(R.id.tv_pack, item.bin);
        helper.setText(R.id.tv_total_qty, "x"+item.saled_qty);
        helper.setText(R.id.tv_i_id, item.i_id);
        helper.setText(R.id.tv_spec, item.properties_value);
        helper.setText(R.id.tv_qty, "x"+item.checked_qty);
        helper.addOnClickListener(R.id.btn_del);
    }


}
