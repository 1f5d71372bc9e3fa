/*
 * Fills each batch row from an LOrderModel: l_id as is, io_qty followed by a count unit,
 * drp_co_name, and io_id after a fixed outbound-order label.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.LOrderModel;

public class BacthDetialAdapter extends BaseQuickAdapter<LOrderModel,BaseViewHolder> {
    public BacthDetialAdapter(){
        super(R.layout.item_bacth);
    }
    @Override
    protected void convert(BaseViewHolder helper, LOrderModel item) {
        helper.setText(R.id.tv_l_id,item.l_id);
        helper.setText(R.id.tv_qty,item.io_qty+"件");
        helper.setText(R.id.tv_drp,item.drp_co_name);
        helper.setText(R.id.tv_no,"出库单号："+item.io_id);
    }
}
