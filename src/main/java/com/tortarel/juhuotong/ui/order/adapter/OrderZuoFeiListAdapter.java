/*
 * Shows each payment record of an order with its name, amount and date, plus a radio whose checked
 * state mirrors is_del. The row and the radio both carry the model as a tag, and both report taps
 * to the child-click listener.
 */
package com.tortarel.juhuotong.ui.order.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;

public class OrderZuoFeiListAdapter extends BaseQuickAdapter<OrderPayTypeModel, BaseViewHolder> {

    public OrderZuoFeiListAdapter() {
        super(R.layout.order_pay_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderPayTypeModel item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setText(R.id.name_tv, item.payment);
        helper.setText(R.id.price_tv, item.amount);
        helper.setText(R.id.date_tv, item.pay_date);

        helper.setChecked(R.id.radio_check, item.is_del);
        helper.addOnClickListener(R.id.content_group);//radio click
        helper.addOnClickListener(R.id.radio_check);//radio click
        // This runs after addOnClickListener, which makes the view clickable, so the radio stops
        // taking touches itself. Its checked state changes only through is_del on the next rebind.
        helper.getView(R.id.radio_check).setClickable(false);
        // Rows paid by 销退抵冲 are dimmed to 40% opacity, and payment must be non-null at this point.
        helper.setAlpha(R.id.content_group, item.payment.equals("销退抵冲") ? 0.4f : 1f);
    }

}
