/*
 * Draws a category list in which only the row whose adapter position equals mSelectedPosition is
 * marked selected; position 0 starts selected.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpCategoryModel;

public class DrpCategoryAdapter extends BaseQuickAdapter<DrpCategoryModel, BaseViewHolder> {

    private int mSelectedPosition = 0;

    public DrpCategoryAdapter(){
        super(R.layout.item_drp_category);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Only stores the index. Rows show the new highlight after they are rebound, for example after
     * a notify call.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, DrpCategoryModel item) {
        helper.setText(R.id.tv_category, item.name);
        // The selected state lets the row's state-dependent styling mark the current category.
        helper.getView(R.id.tv_category).setSelected(helper.getAdapterPosition() == mSelectedPosition);
    }
}
