/*
 * Shows ClientLabelModel names as tabs, each with an icon that reports child clicks and a text
 * that reports long clicks. As an OnItemMoveListener it lets a drag helper reorder the backing
 * list in place.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.goods.helper.OnItemMoveListener;
import com.tortarel.juhuotong.ui.mine.bean.ClientLabelModel;

import java.util.List;

public class ClientTabAdapter extends BaseQuickAdapter<ClientLabelModel, BaseViewHolder> implements OnItemMoveListener {
    /**
     * When true, rows show the add icon. setIsAdd does not notify, so only rows bound after the
     * call change.
     */
    private boolean mIsAdd = false;

    public ClientTabAdapter() {
        super(R.layout.item_order_tab);
    }

    public void setIsAdd(boolean isAdd) {
        this.mIsAdd = isAdd;
    }

    @Override
    protected void convert(BaseViewHolder helper, ClientLabelModel info) {
        helper.setText(R.id.tv_item, info.name);
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnLongClickListener(R.id.tv_item);

        if (mIsAdd) {
            helper.setImageResource(R.id.iv_delete, R.drawable.icon_add_blue);
        }

    }


    @Override
    public void onItemMove(int startPosition, int endPosition) {
        List<ClientLabelModel> data = getData();
        // Removing first and then inserting shifts the indexes. With [A,B,C], moving 0 to 2 gives
        // [B,C] and then [B,C,A], which matches notifyItemMoved(0, 2).
        data.add(endPosition, data.remove(startPosition));
        notifyItemMoved(startPosition, endPosition);
    }

}
