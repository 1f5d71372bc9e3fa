/*
 * Shows payment methods in swipe rows whose look depends on two flags. The add row shows an add
 * icon and cannot swipe, changeable rows can be swiped left and have their names indented by a
 * tab, and all other rows are plain with swiping off.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;

public class CustomPaymentAdapter extends BaseQuickAdapter<PaymentModel, BaseViewHolder> {

    public CustomPaymentAdapter() {
        super(R.layout.item_custom_payment);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModel item) {
        EasySwipeMenuLayout swipeMenuLayout= helper.getView(R.id.swipeLayout);
        // is_add is checked before is_change, so a row with both flags is treated as the add row.
        if(item.isIs_add()){
            swipeMenuLayout.setCanLeftSwipe(false);
            helper.setVisible(R.id.img_add,true);
            helper.setText(R.id.tv_name,item.getName());
        }else if(item.isIs_change()){
            swipeMenuLayout.setCanLeftSwipe(true);
            helper.setVisible(R.id.img_add,false);
            helper.setText(R.id.tv_name,"\t"+item.getName());
        }else{
            swipeMenuLayout.setCanLeftSwipe(false);
            helper.setVisible(R.id.img_add,false);
            helper.setText(R.id.tv_name,item.getName());
        }
        // Registered on every row, including rows where the icon is hidden or swiping is off; the
        // clicks reach the adapter's item-child click listener.
        helper.addOnClickListener(R.id.img_add);
        helper.addOnClickListener(R.id.btn_update);
        helper.addOnClickListener(R.id.btn_delete);
    }

}
