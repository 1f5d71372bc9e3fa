/*
 * Binds each OrderModel in the purchase-order list to one row. The row shows the order number, the
 * creation time reformatted to minutes, the supplier, the quantity and the status. The status text
 * and a small round dot share a color chosen from the status string.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.OrderModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 采购单列表adapter
 */
public class PurchaseOrdersAdapter  extends BaseQuickAdapter<OrderModel, BaseViewHolder>{
    /**
     * One formatter is shared by all rows. Parsing with parse(String) ignores trailing text, so
     * seconds in created are dropped on output.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public PurchaseOrdersAdapter( ) {
        super(R.layout.item_purchase_order);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderModel item) {
        helper.addOnClickListener(R.id.layout_content);
        helper.setText(R.id.tv_no, "采购单号 " + item.po_id);
        Date date;
        try {
            date = simpleDateFormat.parse(item.created);
            helper.setText(R.id.tv_date,simpleDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable created value is shown as received.
            helper.setText(R.id.tv_date, item.created);
        }

        helper.setText(R.id.tv_co_name, item.supplier_name);
        helper.setText(R.id.tv_qty, item.qty);
        helper.setText(R.id.tv_status, item.status);
        // Precondition: status must be non-null. Unrecognized statuses fall through to the last
        // color.
        if (item.status.equals("待审核")) {
            helper.setTextColor(R.id.tv_status, Color.parseColor("#F95757"));
            drawPoint(helper.getView(R.id.tv_point), Color.parseColor("#F95757"));
        } else if (item.status.equals("已完成")) {
            helper.setTextColor(R.id.tv_status, Color.parseColor("#20CD69"));
            drawPoint(helper.getView(R.id.tv_point), Color.parseColor("#20CD69"));
        } else if (item.status.equals("全部拿货")) {
            helper.setTextColor(R.id.tv_status, Color.parseColor("#7C8598"));
            drawPoint(helper.getView(R.id.tv_point), Color.parseColor("#7C8598"));
        } else if (item.status.equals("作废")) {
            helper.setTextColor(R.id.tv_status, Color.parseColor("#A7B4CC"));
            drawPoint(helper.getView(R.id.tv_point), Color.parseColor("#A7B4CC"));
        } else {
            helper.setTextColor(R.id.tv_status, Color.parseColor("#507CF7"));
            drawPoint(helper.getView(R.id.tv_point), Color.parseColor("#507CF7"));
        }
    }
    /**
     * 画点
     * */
    private void drawPoint(View view, int color) {
        // A new oval drawable is built on every bind, so each row's dot has its own color and no
        // drawable is shared between recycled views.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        view.setBackground(drawable);
    }
}
