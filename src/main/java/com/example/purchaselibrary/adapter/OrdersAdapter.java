/*
 * Binds pending inbound order rows, showing the number, creation time, supplier, quantity, amount,
 * creator and status badges.
 */
package com.example.purchaselibrary.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.OrderModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrdersAdapter extends BaseQuickAdapter<OrderModel, BaseViewHolder> {
    /**
     * Used both to parse and to print, so created is shown to the minute; parse(String) stops
     * after the pattern, which drops any trailing seconds.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public OrdersAdapter() {
        super(R.layout.item_purchase_order_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderModel item) {
        helper.addOnClickListener(R.id.layout_content);
        helper.setText(R.id.tv_no, "待入库单号 " + item.io_id);
        try {
            Date date = simpleDateFormat.parse(item.created);
            helper.setText(R.id.tv_date, simpleDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not fit the pattern is shown exactly as stored.
            helper.setText(R.id.tv_date, item.created);
        }
        helper.setText(R.id.tv_co_name, item.supplier_name);
        helper.setText(R.id.tv_qty, item.qty);
        helper.setText(R.id.tv_amount, item.amount);
        helper.setText(R.id.tv_user, item.creator_name);
        // Only the statuses 已入库 and 取消 show a badge; any other status hides both badges.
        helper.setVisible(R.id.tv_status_confirmed, item.status.equals("已入库"));
        helper.setVisible(R.id.tv_status_cancel, item.status.equals("取消"));
    }
}
