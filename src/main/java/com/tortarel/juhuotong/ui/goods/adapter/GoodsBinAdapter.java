/*
 * Lists goods-to-bin bindings; each row shows the item code with its properties, the bin, and a
 * clickable binded area.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.goods.bean.GoodsBinModel;

public class GoodsBinAdapter extends BaseQuickAdapter<GoodsBinModel, BaseViewHolder> {

    public GoodsBinAdapter() {
        super(R.layout.item_goods_bin);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsBinModel item) {
        String properties_value = "";
        // The separator is added only for non-empty properties: "A001" with "Red" shows
        // "A001；Red", and with none just "A001".
        if (!StringUtil.isEmpty(item.properties_value)) {
            properties_value = "；" + item.properties_value;
        }

        helper.setText(R.id.tv_goods, item.i_id + properties_value);
        helper.setText(R.id.tv_bin, item.bin);
        helper.addOnClickListener(R.id.layout_binded);
    }

}
