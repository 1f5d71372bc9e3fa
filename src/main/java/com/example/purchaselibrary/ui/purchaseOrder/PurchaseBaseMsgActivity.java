/*
 * Shows the basic details of one purchase order. onCreate reads the order id from the launching
 * intent and then posts it to the SearchPurchaseDetail endpoint while a progress indicator is
 * shown. On success the parsed model is written field by field into the layout's text views. On
 * failure the progress is dismissed and the server message appears in an error dialog. initView
 * must run before getPurchaseDetail because it supplies the id the request sends.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.os.Bundle;

import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.PurchaseBaseMsgModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;

import java.util.ArrayList;
import java.util.List;

public class PurchaseBaseMsgActivity extends BaseActivity{
    /**
     * Order id from the "po_id" intent extra. It is null when the caller supplied none, and it is
     * sent unchanged either way.
     */
    private String po_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_base_msg);
        initView();
        getPurchaseDetail();
    }

    private void initView() {
        initTitleLayout("基本信息");
        po_id = getIntent().getStringExtra("po_id");
    }
    /**
     * 采购单基本信息
     */

    private void getPurchaseDetail(){
        showProgress();
        List<Object> params = new ArrayList<>();
        // The endpoint takes a positional parameter list, and the order id is its only element.
        params.add(po_id);

        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseDetail", params, new RequestCallBack<PurchaseBaseMsgModel>() {
            @Override
            public void onSuccess(PurchaseBaseMsgModel purchaseBaseMsgModel, String msg) {
                dismissProgress();
                bindData(purchaseBaseMsgModel);

            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(PurchaseBaseMsgActivity.this,msg);
            }
        });
    }

    private void bindData(PurchaseBaseMsgModel purchaseBaseMsgModel) {
        setText(R.id.tv_supplier_name,purchaseBaseMsgModel.seller);
        setText(R.id.tv_po_id,purchaseBaseMsgModel.po_id);
        setText(R.id.tv_po_id,purchaseBaseMsgModel.po_id);
        setText(R.id.tv_qty,purchaseBaseMsgModel.total_qty);
        // Only the total amount goes through the currency formatter; every other field is shown as
        // received.
        setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(purchaseBaseMsgModel.total_amount));
        setText(R.id.tv_goods_type,purchaseBaseMsgModel.item_type);
        setText(R.id.tv_purchase_type,purchaseBaseMsgModel.type);
        setText(R.id.tv_user,purchaseBaseMsgModel.purchaser_name);
        setText(R.id.tv_date,purchaseBaseMsgModel.confirm_date);
        setText(R.id.tv_wms,purchaseBaseMsgModel.wms_co_name);
        setText(R.id.tv_district,purchaseBaseMsgModel.receiver_district);
        setText(R.id.tv_address,purchaseBaseMsgModel.receiver_address);
        // A null rate becomes an empty string, so the label reads "%" instead of "null%". The
        // model object itself is changed as well.
        if (purchaseBaseMsgModel.more_rate ==null){
            purchaseBaseMsgModel.more_rate = "";
        }
        setText(R.id.tv_over_ratio,purchaseBaseMsgModel.more_rate+"%");
        // Same null handling as the over-receipt rate, applied to the tax rate label.
        if (purchaseBaseMsgModel.tax_rate ==null){
            purchaseBaseMsgModel.tax_rate = "";
        }
        setText(R.id.tv_tax_ratio,purchaseBaseMsgModel.tax_rate+"%");

    }
}
