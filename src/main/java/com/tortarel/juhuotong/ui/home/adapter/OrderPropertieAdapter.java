/*
 * Lists order property labels, each with a delete icon shown only in edit mode. Delete and label
 * taps are reported through the adapter's child click listener, and a drag calling onItemMove
 * reorders the data in place.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.goods.helper.OnItemMoveListener;
import com.tortarel.juhuotong.ui.home.model.OrderPropertieModel;

import java.util.List;

public class OrderPropertieAdapter extends BaseQuickAdapter<OrderPropertieModel, BaseViewHolder> implements OnItemMoveListener {

    private boolean isEdit;
    private boolean isCanSelect;

    public OrderPropertieAdapter() {
        super(R.layout.item_order_properties);
    }

    /**
     * convert reads this on each bind, so the list must be refreshed for delete icons to appear or
     * disappear.
     */
    public void setEditStatus(boolean isEdit) {
        this.isEdit = isEdit;
    }
    public void setCanSelect(boolean isCanSelect){
        this.isCanSelect = isCanSelect;
    }
    @Override
    protected void convert(BaseViewHolder helper, OrderPropertieModel item) {
        helper.setText(R.id.cb_item,item.labels);
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.order_label_view);
        helper.setVisible(R.id.iv_delete,isEdit);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        List<OrderPropertieModel> data = getData();
        OrderPropertieModel model = data.remove(fromPosition);
        data.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


}
