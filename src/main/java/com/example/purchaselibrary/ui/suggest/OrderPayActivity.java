/*
 * Shows a supplier's chosen goods as a pay-page list, lets the user add freight and a remark, and
 * submits the order. initView reads the launch extras. initData then groups each ProductModel with
 * its SkuModel rows for the adapter, and calucateQtyAndAmount fills the three summary views. The
 * fee-detail popup writes freight and remark back into fields that doCommit later sends along with
 * the SKUs that have a positive quantity. On a successful post the activity returns RESULT_OK,
 * closes, and opens PaySuccessActivity.
 */
package com.example.purchaselibrary.ui.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.popu.FeeDetailPopu;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description 采购单据详情 付款页面
 */
public class OrderPayActivity extends BaseActivity {

    /**
     * Supplier and order identifiers come from the launch extras and are sent unchanged in the
     * commit body.
     */
    private String mSupplierName;
    private String mSupplierId;
    private String mPoId;
    /**
     * Remark and freight start empty and change only through the fee-detail popup's commit
     * callback, so if the popup is never committed, empty strings are posted.
     */
    private String mRemark = "";
    private String mFreight = "";
    private RecyclerView mRecyclerView;
    private PurchaseOrderDetialAdapter mAdapter;
    private View mDetailBtn;
    private View mPayBtn;
    private TextView mKuanQtyText;
    private TextView mSkuQtyText;
    private TextView mTotalAmountText;
    private FeeDetailPopu mFeeDetailPopu;
    /**
     * Products from the goodsList extra. initData rewrites each product's qty, and every sum and
     * the commit payload are read from this list.
     */
    private ArrayList<ProductModel> mGoodsList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payctivity);
        // initView must run first, because initListener and initData use the views and the list it
        // assigns.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mSupplierName = getIntent().getStringExtra("supplierName");
        mSupplierId = getIntent().getStringExtra("supplierId");
        mPoId = getIntent().getStringExtra("po_id");
        // The extra must be present, since initData and calucateQtyAndAmount iterate this list
        // without a null check.
        mGoodsList = (ArrayList<ProductModel>) getIntent().getSerializableExtra("goodsList");
        initTitleLayout(mSupplierName);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PurchaseOrderDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setShowType(PurchaseOrderDetialAdapter.SHOW_TYPE.PAY_PAGE);
        mDetailBtn = findViewById(R.id.btn_detial);
        mPayBtn = findViewById(R.id.btn_pay);
        mKuanQtyText = findViewById(R.id.tv_qty_i_id);
        mSkuQtyText = findViewById(R.id.tv_qty_sku);
        mTotalAmountText = findViewById(R.id.tv_amount);
    }

    private void initListener() {
        mDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeeDetailPopu();

            }
        });
        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
    }

    private void showFeeDetailPopu() {
        // The popup is built once and reused. The total, freight and remark are handed to it only
        // when it is created, and later clicks just show the same instance again.
        if (mFeeDetailPopu == null) {
            mFeeDetailPopu = new FeeDetailPopu(this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mFeeDetailPopu.setTotalAmountText(mTotalAmountText.getText().toString(), mFreight, mRemark);
            mFeeDetailPopu.setOnCommitListener(new FeeDetailPopu.OnCommitListener() {
                @Override
                public void onCommit(String freight, String remark) {
                    // Stored for doCommit, which reads these fields when the pay button is
                    // pressed.
                    mRemark = remark;
                    mFreight = freight;
                }
            });

        }
        mFeeDetailPopu.show(Gravity.BOTTOM);
    }

    private void initData() {
        ArrayList<MultiItemEntity> data = new ArrayList<>();
        for (ProductModel pro : mGoodsList) {
            // Each product's qty is reset to "0" and rebuilt as the sum of its SKU quantities, so
            // SKUs of 2 and 3 give "5". Resetting first keeps a second run from adding onto an old
            // total.
            pro.qty = "0";
            GroupItem groupItem = new GroupItem();
            groupItem.setData(pro);
            List<ChildItem> childItems = new ArrayList<>();
            for (SkuModel sku : pro.items) {
                ChildItem childItem = new ChildItem();
                childItem.setData(sku);
                childItem.setParentItem(groupItem);
                pro.qty = "" + (StringUtil.toInt(sku.qty) + StringUtil.toInt(pro.qty));
                childItems.add(childItem);
            }
            groupItem.setSubItems(childItems);
            data.add(groupItem);
        }
        mAdapter.setNewData(data);
        // Groups are expanded at once so every SKU row shows under its product.
        mAdapter.expandAll();
        calucateQtyAndAmount();
    }

    /**
     * Walks every SKU of every product, adding its parsed qty to the SKU count and its cost_price
     * times qty to the amount through CurrencyUtil. For example, SKU quantities of 2 and 3 in two
     * products give a SKU count of 5.
     */
    private void calucateQtyAndAmount() {
        int skuNumInt = 0;//sku数量
        String amountStr = "0";
        for (ProductModel pro : mGoodsList) {
            for (SkuModel sku : pro.items) {//用户将sku数量 置 0 不统计
                skuNumInt += StringUtil.toInt(sku.qty);
                amountStr = CurrencyUtil.addBigDecimal(amountStr, CurrencyUtil.multiplyBigDecimal(sku.cost_price, sku.qty));
            }
        }
        mTotalAmountText.setText(CurrencyUtil.getPurchasePriceFormat(amountStr));
        mSkuQtyText.setText(skuNumInt + "");
        // The style count is the number of products in the list, including products whose SKUs all
        // have zero quantity.
        mKuanQtyText.setText(mGoodsList.size() + "");
    }

    private void doCommit() {
        List<SkuModel> itemList = new ArrayList<>();
        for (ProductModel pro : mGoodsList) {
            for (SkuModel sku : pro.items) {//有数量的sku才加入
                // Only SKUs whose parsed qty is above zero are sent, and the SkuModel objects
                // themselves go into the items array.
                if (StringUtil.toInt(sku.qty) > 0) {
                    itemList.add(sku);
                }
            }
        }

        showProgress();
        List<Object> param = new ArrayList<>();
        JSONObject bodyData = new JSONObject();
        bodyData.put("po_id", mPoId);
        bodyData.put("supplier_id", mSupplierId);
        bodyData.put("supplier_name", mSupplierName);
        bodyData.put("remark", mRemark);
        bodyData.put("freight", mFreight);
        bodyData.put("items", itemList);
        // The whole body is passed as one JSON string, the single positional parameter of
        // TakeSkus.
        param.add(bodyData.toJSONString());

        JustRequestUtil.post("/Jht/WebApi/Inout.aspx", "TakeSkus", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                showToast("拿货成功");
                // RESULT_OK tells the launching screen the pickup went through. finish only
                // schedules the close, so the success screen started after it still opens.
                setResult(RESULT_OK);
                finish();
                Intent intent = new Intent(OrderPayActivity.this, PaySuccessActivity.class);
                intent.putExtra("supplierName", mSupplierName);
                startActivity(intent);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                // On failure the progress is dismissed and the page stays open with its data, so
                // the user can press pay again.
                JhtDialog.showError(OrderPayActivity.this, msg);
            }
        });

    }
}
