/*
 * Lets the user pick between sale and purchase order types with two toggle buttons and reports the
 * choice as a label string. initView finds the buttons with sale preselected; initSelecteStatu
 * then syncs them to BillingDataManager's current orderType and attaches the click listener, so
 * taps do nothing before it runs. A tap selects one button and, 100 ms later, passes 销售单 or 进货单 to
 * the listener and dismisses the popup.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.ui.BillingDataManager;

public class OrderTypeChoosePopu extends BasePopu {

    private Button saleBtn;
    private Button purchaseBtn;
    OnOrderTypeChooseListener onOrderTypeChooseListener;
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Exactly one button ends up selected, and the delayed callback reads saleBtn's state
            // to choose its label.
            saleBtn.setSelected(v == saleBtn);
            purchaseBtn.setSelected(v == purchaseBtn);
            if(onOrderTypeChooseListener != null){
                purchaseBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onOrderTypeChooseListener.onOrderTypeChoose(saleBtn.isSelected() ? "销售单":"进货单");
                        getmEasyPopup().dismiss();
                    }
                },100);
            }
        }
    };

    public OrderTypeChoosePopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_order_type_choose;
    }

    @Override
    protected void initView() {
        saleBtn = (Button) findViewById(R.id.btn_sale);
        saleBtn.setSelected(true);
        purchaseBtn = (Button) findViewById(R.id.btn_purchase);
    }

    /**
     * Skipped until initView has found the buttons; an orderType other than the two known values
     * leaves both unselected.
     */
    public void initSelecteStatu(){
        OrderType orderType = BillingDataManager.getInstance().orderType;
        if(saleBtn != null){
            saleBtn.setSelected(orderType == OrderType.SALE_ORDER);
            purchaseBtn.setSelected(orderType == OrderType.PURCHASE_ORDER);
            saleBtn.setOnClickListener(listener);
            purchaseBtn.setOnClickListener(listener);
        }
    }

    public void setOnOrderTypeChooseListener(OnOrderTypeChooseListener onOrderTypeChooseListener){
        this.onOrderTypeChooseListener = onOrderTypeChooseListener;
    }

    public interface OnOrderTypeChooseListener{
        void onOrderTypeChoose(String orderType);
    }

}
