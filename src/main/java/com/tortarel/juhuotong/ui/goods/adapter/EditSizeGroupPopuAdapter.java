/*
 * Lists size-group entries by name with a delete button, and reorders the backing list when rows
 * are dragged.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;

import java.util.Collections;

public class EditSizeGroupPopuAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    public EditSizeGroupPopuAdapter() {
        super(R.layout.item_edit_sizegroup_popu);
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemModel item) {
        holder.setText(R.id.tv_color, item.mName);
        holder.addOnClickListener(R.id.iv_delete);
    }

    public void onMove(int from, int to) {
        // For neighbouring positions a swap equals a move, matching what notifyItemMoved reports;
        // for example, [S, M, L] with (0, 1) becomes [M, S, L].
        Collections.swap(getData(), from, to);
        notifyItemMoved(from, to);
    }


}
