/*
 * Binds each shipment (InoutBean) of an order to an item_sent row with time, shipment id,
 * operator, warehouse, quantity and carrier with tracking number. It also registers the row's
 * buttons so the owning list gets their clicks through the adapter's child-click listeners.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;

public class SentAdapter extends BaseQuickAdapter<OrderDetailModel.InoutBean, BaseViewHolder> {

    public SentAdapter() {
        super(R.layout.item_sent);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailModel.InoutBean item) {

        // A value starting with "20" and longer than 16 characters, such as yyyy-MM-dd HH:mm:ss,
        // is cut to yyyy-MM-dd HH:mm; the model itself is changed, so the trim persists.
        if (!StringUtil.isEmpty(item.io_date)) {
            if (item.io_date.startsWith("20")) {
                if (item.io_date.length() > 16) {
                    item.io_date = item.io_date.substring(0, 16);
                }
            }
        }

        helper.setText(R.id.tv_date,item.io_date);
        helper.setText(R.id.tv_io_id,item.io_id);
        helper.setText(R.id.tv_user,item.modifier_name);

        // Only the advanced edition shows the real warehouse name; otherwise the row always reads
        // 主仓.
        if(SmallApp.instance().getAdvancedEdition()){
            helper.setText(R.id.tv_wms,item.wms_co_name);
        }else {
            helper.setText(R.id.tv_wms,"主仓");
        }

        helper.setText(R.id.tv_qty,"发货"+item.totalQty+"件");
        // A null l_id shows as an empty tracking number.
        helper.setText(R.id.tv_receive_summary,item.logistics_company + "  " + (item.l_id != null ? item.l_id : ""));

        helper.addOnClickListener(R.id.btn_detail);
        helper.addOnClickListener(R.id.btn_copy);
        helper.addOnClickListener(R.id.btn_print_jiaojie);
        helper.addOnClickListener(R.id.btn_sent);

        // The print and send buttons report long clicks as well as clicks.
        helper.addOnLongClickListener(R.id.btn_print_jiaojie);
        helper.addOnLongClickListener(R.id.btn_sent);
    }
}
