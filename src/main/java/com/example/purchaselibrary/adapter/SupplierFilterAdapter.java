/*
 * Lists zone supplier summaries by location, supplier count and purchase count. The row whose
 * location equals the selected supplier's location gets the highlight colour on all three texts.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.ZoneSupplierModel;

public class SupplierFilterAdapter extends BaseQuickAdapter<ZoneSupplierModel, BaseViewHolder> {
    private  ZoneSupplierModel mSelectedSupplier;

    public void setSelectedSupplier(ZoneSupplierModel mSelectedSupplier) {
        this.mSelectedSupplier = mSelectedSupplier;
    }

    public SupplierFilterAdapter() {
        super(R.layout.item_supplier_filter);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZoneSupplierModel item) {

        boolean isSelected = false;
        // Matching is by location string through equals, so every row sharing that location is
        // highlighted. With no selected supplier set, no row is highlighted.
        if(mSelectedSupplier != null && mSelectedSupplier.location.equals(item.location)){
            isSelected = true;
        }

        helper.setText(R.id.tv_name, item.location);
        // The counts are appended to "" to turn them into text for setText.
        helper.setText(R.id.tv_qty_supplier, item.supplier_qty + "");
        helper.setText(R.id.tv_qty_goods, item.purchase_qty + "");

        // The same colour choice is applied to all three texts so the selected row reads as one
        // block.
        helper.setTextColor(R.id.tv_name,isSelected ? Color.parseColor("#036dff") : Color.parseColor("#333333") );
        helper.setTextColor(R.id.tv_qty_supplier,isSelected ? Color.parseColor("#036dff") : Color.parseColor("#333333") );
        helper.setTextColor(R.id.tv_qty_goods,isSelected ? Color.parseColor("#036dff") : Color.parseColor("#333333") );
    }
}
