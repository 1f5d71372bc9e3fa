/*
 * Shows the items of one purchase order, loaded by po_id, and shares the order to WeChat. After
 * loading, only SKUs with take_qty above zero are kept, along with the products that still have
 * such SKUs. Each kept product is prepared for the cross layout, then the list and the totals are
 * filled. The commit button requests a share link from the server and builds a webpage share from
 * the supplier name and order number.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.GoodsUtil;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.GoodsCrossAdapter;
import com.example.purchaselibrary.model.PoOrderDetialModel;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderCrossShowActivity extends BaseActivity {

    private String po_id;
    private RecyclerView mREcyclerView;
    private GoodsCrossAdapter mAdadpter;
    private PoOrderDetialModel mOrderDetial;
    private TextView mIIdQtyText,mSkusQtyText,mAmountText;
    private TextView mCommitBtn;
    /**
     * Used as the screen title and in the share text; initView replaces it with the intent extra.
     */
    private String supplierName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cross_show);
        initView();
        getOrderDetial();
    }

    private void initView() {
        supplierName = getIntent().getStringExtra("supplierName");
        initTitleLayout(supplierName);
        po_id = getIntent().getStringExtra("po_id");
        mREcyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mREcyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdadpter = new GoodsCrossAdapter();
        mAdadpter.bindToRecyclerView(mREcyclerView);
        mIIdQtyText = (TextView) findViewById(R.id.tv_qty_i_id);
        mSkusQtyText = (TextView) findViewById(R.id.tv_qty_sku);
        mAmountText = (TextView) findViewById(R.id.tv_amount);
        mCommitBtn = (TextView) findViewById(R.id.btn_commit);
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShareUrl();
            }
        });
    }

    /**
     * Posts po_id to SearchPurchaseItemList. A null result or a null list only dismisses the
     * progress and leaves the screen empty.
     */
    private void getOrderDetial() {
        showProgress();
        JSONObject param = new JSONObject();
        param.put("po_id",po_id);
        List<Object> body = new ArrayList<>();
        body.add(param.toJSONString());
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseItemList", body, new RequestCallBack<PoOrderDetialModel>() {
            @Override
            public void onSuccess(PoOrderDetialModel poOrderModels, String message) {
                dismissProgress();
                mOrderDetial = poOrderModels;
                if (poOrderModels!=null&&poOrderModels.list!=null){
                    bindData(poOrderModels);
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                dismissProgress();
                JhtDialog.showError(OrderCrossShowActivity.this,message);
            }
        });
    }

    /**
     * A product whose items is null is dropped. Otherwise it keeps only SKUs with take_qty above
     * zero and is dropped if none remain. For example, SKUs with take_qty 0, 2 and 1 leave two
     * SKUs. The filtered list replaces poOrderModels.list before initProductCross and the totals
     * run, so both see only kept SKUs.
     */
    private void bindData(PoOrderDetialModel poOrderModels) {
        ArrayList<ProductModel> finalPms = new ArrayList<>();
        for (ProductModel productModel:poOrderModels.list){
            if (productModel.items!=null){
                ArrayList<SkuModel> finalSms = new ArrayList<>();
                for (SkuModel skuModel:productModel.items){
                    if (StringUtil.toInt(skuModel.take_qty)>0){
                        finalSms.add(skuModel);
                    }
                }
                if (finalSms.size()>0){
                    productModel.items = finalSms;
                    finalPms.add(productModel);
                }
            }
        }
        poOrderModels.list = finalPms;
        for (ProductModel productModel:poOrderModels.list){
            GoodsUtil.initProductCross(productModel);
        }
        mAdadpter.setNewData(poOrderModels.list);
        calucateQtyAndAmount(poOrderModels);
    }

    /**
     * Counts distinct i_id values, sums take_qty and adds cost_price × take_qty over SKUs with
     * take_qty above zero. For example, (A, 2, 5.00), (A, 1, 5.00) and (B, 3, 2.00) give 2 ids, 6
     * pieces and an amount of 21.
     */
    private void calucateQtyAndAmount(PoOrderDetialModel poOrderModels) {
        ArrayList<String> iIds = new ArrayList<>();
        int skus = 0;
        String amount = "0";
        for (ProductModel productModel:poOrderModels.list){
            for (SkuModel skuModel:productModel.items){
                int qty = StringUtil.toInt(skuModel.take_qty);
                if(qty>0){
                    if (skuModel.i_id!=null&&!iIds.contains(skuModel.i_id)){
                        iIds.add(skuModel.i_id);
                    }else if (skuModel.i_id==null&&!iIds.contains("")){
                        iIds.add("");
                    }
                    skus+=qty;
                    amount = CurrencyUtil.addBigDecimal(amount,CurrencyUtil.multiplyBigDecimal(skuModel.cost_price,qty+""));
                }
            }
        }
        mIIdQtyText.setText(""+iIds.size());
        mSkusQtyText.setText(""+skus);
        // Dividing by 1 to 2 decimal places leaves the value unchanged and shows it with two
        // decimals.
        mAmountText.setText(CurrencyUtil.div(amount,"1",2));
    }

    /**
     * Requests a share link of type PurchaseItem for this po_id and reads data.share_url from the
     * response before sharing.
     */
    private void getShareUrl() {
        showProgress();
        List<Object> param = new ArrayList<>();
        JSONObject requestJson = new JSONObject();
        requestJson.put("share_type","PurchaseItem");
        requestJson.put("po_id",po_id);
        param.add(requestJson.toJSONString());
        JustRequestUtil.post("/jht/router/share.aspx", "LoadShareUrl", param, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String s) {
                dismissProgress();
                JSONObject dataJson = jsonObject.getJSONObject("data");
                String shareUrl = dataJson.getString("share_url");
                doShareOrder(shareUrl);
            }
            @Override
            public void onFailure(int i, String s) {
                dismissProgress();
                JhtDialog.showError(OrderCrossShowActivity.this,s);
            }
        });
    }

    WechatShareManager mShareManager;
    private void doShareOrder(String shareUrl) {
        // A new share manager is created on each share. The webpage uses a fixed title, supplier
        // name and order number on two lines as its text, the link, and the launcher icon.
        mShareManager = new WechatShareManager(this);
        WechatShareManager.ShareContentWebpage webpage =
                (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag("采购单分享",
                    "供应商:"+supplierName+ "\n采购单号："+po_id,
                    shareUrl,
                        R.mipmap.ic_launcher);
        // 0: share to a WeChat chat session
        mShareManager.shareByWebchat(webpage,0);
    }
}
