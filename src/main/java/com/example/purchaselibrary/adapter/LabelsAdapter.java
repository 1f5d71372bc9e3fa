/*
 * Shows each label as a checkbox, checked when the label is in the selected list.
 */
package com.example.purchaselibrary.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.R;

import java.util.ArrayList;

public class LabelsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Holds the caller's list itself, not a copy, so outside changes show on the next bind. A null
     * list leaves every box unchecked.
     */
    private ArrayList<String> mSelectedArray = new ArrayList<>();

    public LabelsAdapter() {
        super(R.layout.item_labels);
    }

    public void setSelectedArray(ArrayList<String> selectedArray) {
        mSelectedArray = selectedArray;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_box, item);
        // Registers the checkbox for the adapter's child click callback.
        helper.addOnClickListener(R.id.tv_box);
        CheckBox checkBox = helper.getView(R.id.tv_box);
        if (mSelectedArray != null && mSelectedArray.contains(item)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }
}
