/*
 * Bottom sheet that reports sale, return and total quantities and amounts from the shared
 * BillingDataManager instance. Values are read in the show listener each time the sheet appears,
 * so it reflects the data at that moment rather than at construction. initView must run after
 * setContentView so the ids resolve.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.ui.BillingDataManager;

public class BillingQtyAndPriceDialog extends BottomSheetDialog{

    private TextView mSaleText,mReturnText,mTotalText;

    public BillingQtyAndPriceDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.layout_billing_price_qty);
        initView();
    }

    protected void initView() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSaleText = findViewById(R.id.tv_sale);
        mReturnText = findViewById(R.id.tv_return);
        mTotalText = findViewById(R.id.tv_total);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BillingDataManager dataManager = BillingDataManager.getInstance();

                // Division by "1" leaves each amount's value unchanged; the scale argument 2 sets
                // its decimal places.
                String saleAmount = CurrencyUtil.div(dataManager.getSaleAmount(),"1",2);
                String returnAmount = CurrencyUtil.div(dataManager.getReturnAmount(),"1",2);
                String totalAmount = CurrencyUtil.div(dataManager.getTotalAmount(),"1",2);
                // For purchase orders with showCostPrice off, all three amounts are masked as ***
                // while the quantities still show.
                if(dataManager.orderType == OrderType.PURCHASE_ORDER){
                    if(!dataManager.showCostPrice){
                        saleAmount = "***";
                        totalAmount = "***";
                        returnAmount = "***";
                    }
                }
                mSaleText.setText("销售："+dataManager.getSaleQty()+"件  "+saleAmount);
                // Every minus sign is stripped from the return line, so a negative return quantity
                // or amount shows as positive.
                mReturnText.setText(("退货："+dataManager.getReturnQty()+"件  "+returnAmount).replace("-",""));
                mTotalText.setText("合计："+dataManager.getTotalQty() +"件  "+totalAmount);

            }
        });
    }

}
