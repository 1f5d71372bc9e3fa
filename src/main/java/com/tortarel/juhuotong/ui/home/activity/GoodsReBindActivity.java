/*
 * Lets the user rebind each purchaser SKU, from a list passed in the intent, to a supplier SKU.
 * The supplier SKU is picked in a SKU chooser (request 80) or scanned (request 40) and then looked
 * up with GetSkus. The tapped row is kept in curPickSku and the chosen supplier SKU in bindingSku,
 * and both must be set before searchPurchaseItemSkus runs. That search asks the server for
 * unshipped orders tied to the row; if any come back, a confirm dialog lists them, otherwise the
 * code goes straight to bindSku. On success, bindSku copies the supplier fields onto the row and
 * refreshes the list.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.goods.activity.ChooseSkuActivity;
import com.tortarel.juhuotong.ui.home.adapter.GoodsReBindAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsReBindActivity extends BaseActivity {
    /**
     * Purchaser company id from the intent, sent with every request as purchaser_co_id or
     * drp_co_id.
     */
    private String drpId;
    private GoodsReBindAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<SkuCheckModel> skuModels;
    /**
     * curPickSku is the row last tapped and the target of every bind; bindingSku is the supplier
     * SKU to bind to it, set in onActivityResult or LoadSkuInfo before searchPurchaseItemSkus is
     * called.
     */
    private SkuCheckModel curPickSku, bindingSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_re_bind);
        initView();
    }

    private void initView() {
        initTitleLayout("商品资料绑定");
        drpId = getIntent().getStringExtra("drpId");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsReBindAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The adapter shows this same list, so the in-place edits made by bindSku appear after
        // notifyDataSetChanged.
        skuModels = (ArrayList<SkuCheckModel>) getIntent().getSerializableExtra("skuModels");
        mAdapter.setNewData(skuModels);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuCheckModel> models = mAdapter.getData();
                // Guards against a stale position past the end of the data.
                if (models != null && position < models.size()) {
                    // Recorded before either branch so that whichever result comes back later
                    // binds to this row.
                    curPickSku = models.get(position);

                    // Only the right-hand choose button opens the SKU picker; any other child
                    // click starts the scanner, whose code comes back under request 40 with result
                    // code 7.
                    if (view.getId() == R.id.btn_choose_sku_right) {
                        Intent intent = new Intent(GoodsReBindActivity.this, ChooseSkuActivity.class);
                        intent.putExtra("sku", curPickSku);
                        intent.putExtra("iId", curPickSku.i_id);
                        intent.putExtra("drpId", drpId);
                        startActivityForResultAni(intent, 80);
                    } else {
                        Intent intent = new Intent(GoodsReBindActivity.this, CaptureActivity.class);
                        intent.putExtra("from", "js");
                        intent.putExtra("jsFun", "");
                        startActivityForResult(intent, 40);
                    }
                }
            }
        });
    }

    /**
     * 查询待绑定商品关联的未发货订单
     */
    private void searchPurchaseItemSkus() {
        showProgress();
        List<Object> parms = new ArrayList<Object>();
        JSONObject o = new JSONObject();
        o.put("purchaser_co_id", drpId);
        JSONArray jsonArray = new JSONArray();
        JSONObject obj = new JSONObject();
        // The unshipped-order lookup pairs the row's sku_id with its current supplier_sku_id, the
        // existing binding, not with bindingSku.
        obj.put("purchaser_sku_id", curPickSku.sku_id);
        obj.put("sku_id", curPickSku.supplier_sku_id);
        jsonArray.add(obj);
        o.put("map", jsonArray);
        parms.add(o.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx", "SearchOrderIdsForBindSkus", parms, new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> models, String msg) {
                dismissProgress();
                // A non-empty id list needs confirmation; a null or empty list binds at once.
                if (models != null && models.size() > 0) {
                    String content = "当前商品包含未发货订单，订单号：" + StringUtil.listToString(models, ",") + "；"
                            + "重新绑定后，订单应付金额会重新计算";
                    showConfirmDiolag(content);
                } else bindSku(bindingSku);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(GoodsReBindActivity.this, msg);
            }
        });
    }

    private void showConfirmDiolag(String content) {
        new JhtDialog(GoodsReBindActivity.this).setType(JhtDialog.TYPE.CONFIRM).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the sure button binds; cancelling closes the dialog and leaves the row
                // unchanged.
                bindSku(bindingSku);
            }
        }).setSureText("确认绑定").setCancelText("返回不绑定").setContent(content).show();
    }

    /**
     * 绑定订货商品和采购商品
     */
    private void bindSku(SkuCheckModel sku) {
        // Every caller passes bindingSku, so these writes change that object: its drp_price
        // becomes both sale_price and price before the request is sent.
        sku.sale_price = sku.drp_price;
        sku.price = sku.sale_price;
        sku.shop_sku_id = curPickSku.shop_sku_id;
        List<Object> parms = new ArrayList<Object>();
        JSONObject o = new JSONObject();
        o.put("sku_id", bindingSku.sku_id);
        o.put("purchaser_sku_id", curPickSku.sku_id);
        o.put("purchaser_co_id", drpId);
        o.put("oi_id", "");
        o.put("up_sku_code", true);
        parms.add(o.toJSONString());

        showProgress();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "BindPurchaserSku", parms, new RequestCallBack() {
            @Override
            public void onSuccess(Object models, String msg) {
                // The row's supplier fields are overwritten only after the server accepts the
                // bind, including the sale_price just taken from drp_price.
                curPickSku.supplier_i_id = sku.i_id;
                curPickSku.supplier_sku_id = sku.sku_id;
                curPickSku.supplier_properties_value = sku.properties_value;
                curPickSku.supplier_pic = sku.pic;
                curPickSku.supplier_sale_price = sku.sale_price;
                mAdapter.notifyDataSetChanged();
                showToast("绑定成功");
                dismissProgress();
                playEnd();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                JhtDialog.showError(GoodsReBindActivity.this, msg);
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the chosen SKU under "sku"; any other result for request 80 is
        // ignored.
        if (requestCode == 80 && resultCode == RESULT_OK) {
            bindingSku = (SkuCheckModel) data.getSerializableExtra("sku");
            searchPurchaseItemSkus();
        } else if (resultCode == 7) {
            String skuCode = data.getStringExtra("text");
            switch (requestCode) {
                case 40:
                    LoadSkuInfo(skuCode);
                    break;
            }
        }
    }

    /**
     * Looks up the scanned code for this purchaser and takes the first match as bindingSku. The
     * progress spinner stays up into searchPurchaseItemSkus, and is dismissed here only when
     * nothing is found or the call fails.
     */
    public void LoadSkuInfo(String sku_i_id) {
        showProgress();
        List<Object> parms = new ArrayList<Object>();
        JSONObject o = new JSONObject();
        o.put("sku_id", sku_i_id);
        o.put("drp_co_id", drpId);
        parms.add(o.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx", "GetSkus", parms, new RequestCallBack<ArrayList<SkuCheckModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuCheckModel> success, String response) {
                if (success != null && success.size() > 0) {
                    bindingSku = success.get(0);
                    searchPurchaseItemSkus();
                } else {
                    showToast("没查询到相关商品");
                    playAir();
                    dismissProgress();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(GoodsReBindActivity.this, msg);
                dismissProgress();
            }
        });
    }
}
