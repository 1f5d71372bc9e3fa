/*
 * Lists editable order tabs, reports taps on each tab's icon as child clicks, and supports drag
 * reordering through onItemMove.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.goods.helper.OnItemMoveListener;
import com.tortarel.juhuotong.ui.home.model.OrderTabModel;

import java.util.List;

/**
 * 编辑tab适配器
 */

public class OrderTabAdapter extends BaseQuickAdapter<OrderTabModel, BaseViewHolder> implements OnItemMoveListener {

    /**
     * When true, each bound row's iv_delete icon is swapped for an add icon, keeping the same view
     * id and click wiring.
     */
    private boolean mIsAdd = false;

    public OrderTabAdapter() {
        super(R.layout.item_order_tab);
    }

    public void setIsAdd(boolean isAdd) {
        mIsAdd = isAdd;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderTabModel item) {
        helper.setText(R.id.tv_item, item.labels);
        helper.addOnClickListener(R.id.iv_delete);

        // Only the true case sets the image; the false case relies on the layout's default icon.
        if (mIsAdd) {
            helper.setImageResource(R.id.iv_delete, R.drawable.icon_add_blue);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        List<OrderTabModel> data = getData();
        OrderTabModel model = data.remove(fromPosition);
        data.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
