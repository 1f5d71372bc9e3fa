/*
 * Lists zone names in item_zone rows and gives the row at lastSelectedPosition a different
 * background from the rest. After the position is changed, the old and new rows must be rebound
 * before the change shows.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.R;

public class ZoneAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ZoneAdapter() {
        super(R.layout.item_zone);
    }

    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int lastSelectedPosition = 0;

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_zone, item);
        // The row is compared by its adapter position, not by its zone name.
        helper.setBackgroundColor(R.id.tv_zone, lastSelectedPosition == helper.getAdapterPosition() ? Color.parseColor("#ffffff") : Color.parseColor("#f0f0f0"));
    }
}
