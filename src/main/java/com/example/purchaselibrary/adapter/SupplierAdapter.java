/*
 * Binds supplier names into item_zone rows and marks each row's text selected from the model's own
 * isSelected flag. lastSelectedPosition is only stored and returned for callers and does not
 * affect binding.
 */
package com.example.purchaselibrary.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.SupplierModel;

public class SupplierAdapter extends BaseQuickAdapter<SupplierModel, BaseViewHolder> {
    public SupplierAdapter() {
        super(R.layout.item_zone);
    }

    /**
     * -1 until a caller sets a position.
     */
    private int lastSelectedPosition = -1;

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, SupplierModel item) {
        helper.setText(R.id.tv_zone, item.name);
        View tvZone = helper.getView(R.id.tv_zone);
        tvZone.setSelected(item.isSelected);
    }
}
