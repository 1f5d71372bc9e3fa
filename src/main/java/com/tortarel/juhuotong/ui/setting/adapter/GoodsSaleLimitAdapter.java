/*
 * Lists plain strings, each shown as an item id, with a delete icon visible only while in edit
 * mode.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;

/**
 * 销售限制
 */

public class GoodsSaleLimitAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private boolean isEditStatu ;//是否为编辑

    public GoodsSaleLimitAdapter() {
        super(R.layout.item_goods_sale_limit);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_i_id, item);
        helper.setVisible(R.id.iv_del, isEditStatu);
    }

    /**
     * Stores the flag only; rows show or hide iv_del on their next bind.
     */
    public void setEditStatu(boolean editStatu) {
        isEditStatu = editStatu;
    }

}
