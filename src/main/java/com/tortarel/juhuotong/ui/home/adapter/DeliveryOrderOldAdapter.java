/*
 * Binds delivery order rows in an older layout without tab logic, showing name, date, order id,
 * quantity with amount, warehouse and pickup code. A shared click listener writes each checkbox's
 * state into the row's model, found in the checkbox tag. Unlike the model tags in
 * DeliveryOrderAdapter, the content and express views are tagged with the io_id and l_id strings,
 * so their click handlers receive those strings.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.DeliveryOrderItemModel;

public class DeliveryOrderOldAdapter extends BaseQuickAdapter<DeliveryOrderItemModel, BaseViewHolder> {
    public boolean hideCheckBox;

    public DeliveryOrderOldAdapter() {
        super(R.layout.item_delivery_order_old);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeliveryOrderItemModel item) {
        CheckBox checkBox = (CheckBox) helper.getView(R.id.box);
        ViewUtil.setLeftBtnImg(checkBox, 18);
        // Restores the checked state from the model, because recycled views keep the state of
        // earlier rows.
        checkBox.setChecked(item.isSelected);
        checkBox.setTag(item);
        checkBox.setOnClickListener(onClickListener);


        helper.setText(R.id.tv_name, item.confirm_name);
        String date = item.io_date;
        // Drops everything after the first space, such as a time part; io_date must not be null.
        if(date.contains(" "))date = item.io_date.split(" ")[0];
        helper.setText(R.id.tv_date, date);
        helper.setText(R.id.tv_io_id, item.io_id);
        // Example: a qty of 3 shows as "(3)" followed by the formatted amount.
        helper.setText(R.id.tv_amount, "("+ item.qty +")" + CurrencyUtil.getCurrencyFormat(item.amount));
        helper.setText(R.id.tv_wms,"("+  item.warehouse+")");
        helper.setTag(R.id.layout_content, item.io_id);
        helper.addOnClickListener(R.id.box);
        helper.addOnClickListener(R.id.layout_content);
        helper.setText(R.id.tv_express, "取件码:" + item.l_id);
        helper.addOnClickListener(R.id.layout_express);
        // The pickup code block is hidden when l_id is empty.
        helper.setVisible(R.id.layout_express, !StringUtil.isEmpty(item.l_id));
        helper.setTag(R.id.layout_express, item.l_id);
    }
    /**
     * Reads the tagged model and copies the checkbox state into isSelected, so the selection
     * survives scrolling.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            DeliveryOrderItemModel item = (DeliveryOrderItemModel) checkBox.getTag();
            item.isSelected = checkBox.isChecked();
        }
    };
    public void setHideCheckBox(boolean hide){
        hideCheckBox = hide;
    }
}
