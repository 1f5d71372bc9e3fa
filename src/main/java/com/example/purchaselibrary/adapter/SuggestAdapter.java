/*
 * Binds SuggestModel rows to item_suggest and sets no row text. The only thing it does is register
 * layout_content as a click target for the owning screen.
 */
package com.example.purchaselibrary.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.SuggestModel;

public class SuggestAdapter extends BaseQuickAdapter<SuggestModel, BaseViewHolder> {
    public SuggestAdapter() {
        super(R.layout.item_suggest);
    }

    @Override
    protected void convert(BaseViewHolder helper, SuggestModel item) {
        helper.addOnClickListener(R.id.layout_content);
    }
}
