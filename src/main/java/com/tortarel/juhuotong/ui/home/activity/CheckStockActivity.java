/*
 * Shows one item's stock in each warehouse and lets the user pick a warehouse. onCreate reads the
 * item id from the intent and requests the item. The SKUs are grouped by color on a worker thread,
 * and setData then builds one row per warehouse, or a single main-warehouse row when no warehouse
 * list exists. Tapping a row's warehouse area records that warehouse in BillingDataManager, sends
 * a local broadcast, posts a map from SKU id to stock for that warehouse on EventBus, and closes
 * the screen. The index of the checked row lives in checkIndex, which setData and the click
 * handler share.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.StockModel;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.popu.CrossSkusBaseView;
import com.tortarel.juhuotong.util.GoodsSortUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 查库存
 */
public class CheckStockActivity extends BaseActivity {

    /**
     * Item id taken from the "i_id" intent extra and sent as the item key of the GetItem request;
     * it is null when the extra is absent.
     */
    private String i_id;

    private LinearLayout mContentLayout;

    private RecyclerView mRecyclerView;
    private MAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_stock);
        initView();
        // Must run after initView, because the request uses i_id and the response is rendered
        // through mAdapter.
        getGoodsDetail();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("查库存");
        i_id = getIntent().getStringExtra("i_id");
        mContentLayout = findViewById(R.id.layout_content);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    /**
     * Sends the GetItem request, whose parameter list holds one JSON string with the item id and
     * the other request flags.
     */
    private void getGoodsDetail() {
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("i_id", i_id);
        jsonObject.put("drp_co_id", "0");
        jsonObject.put("is_multiple_warehouse", true);
        list.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/item.aspx", "GetItem", list, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(ProductModel t, String timestamp) {
                // The SKU grouping runs off the main thread; only the dialog and the list updates
                // are posted back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<ColorSkusModel> colorSkusModels;
                        // A null response, or skus that Lists.notEmpty rejects, leaves
                        // colorSkusModels null, and the UI step then shows the item-not-found
                        // error instead of rows.
                        if (t == null || !Lists.notEmpty(t.skus)) {
                            colorSkusModels = null;
                        } else {
                            colorSkusModels = GoodsSortUtil.getColorSkusModels(t);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                if (colorSkusModels != null) {
                                    setData(colorSkusModels);
                                } else {
                                    JhtDialog.showError(CheckStockActivity.this, "未找到此商品");
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure no worker thread is started, so the error and the progress are
                // handled directly in the callback.
                JhtDialog.showError(CheckStockActivity.this, msg);
                dismissProgress();
            }
        });
    }

    /**
     * Every row shares the same colorSkusModels list; each row's quantities are picked later from
     * each SKU's qty_mp by matching wms_co_id to that row's warehouse id.
     */
    private void setData(ArrayList<ColorSkusModel> colorSkusModels) {
        ArrayList<StockData> stockDatas = new ArrayList<>();
        List<WareHouseEntity> listData = WarehouseUtils.getCurrentWarehouselist();
        if (listData != null && listData.size() > 0) {
            WareHouseEntity warehouse = BillingDataManager.getInstance().getSelectWareHouseEntity();
            for (WareHouseEntity entity : listData) {
                StockData stockData = new StockData();
                // The row whose id equals the warehouse currently stored in BillingDataManager
                // starts checked, and its position becomes checkIndex.
                if (warehouse != null && entity.id.equals(warehouse.id)) {
                    stockData.isChecked = true;
                    checkIndex = listData.indexOf(entity);
                }
                stockData.colorSkusModels = colorSkusModels;
                stockData.wareHouseEntity = entity;
                stockDatas.add(stockData);
            }
        } else {
            // With no warehouse list, one checked row is built whose warehouse id is the user's
            // company id from mSp.
            WareHouseEntity mainEntity = new WareHouseEntity();
            mainEntity.id = mSp.getUserCoID();
            mainEntity.name = "主仓";
            StockData stockData = new StockData();
            stockData.isChecked = true;
            stockData.colorSkusModels = colorSkusModels;
            stockData.wareHouseEntity = mainEntity;
            stockDatas.add(stockData);
        }
        mAdapter.setNewData(stockDatas);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<StockData> list = mAdapter.getData();
                // A tap on the row that is already checked, or at an out-of-range position, does
                // nothing.
                if (list != null && position > -1
                        && position < list.size() && checkIndex != position) {
                    StockData nowEntity = list.get(position);
                    // The old row is found through checkIndex, so checkIndex must point at the row
                    // currently marked checked.
                    StockData oldEntity = list.get(checkIndex);
                    oldEntity.isChecked = false;
                    nowEntity.isChecked = true;
                    mAdapter.notifyDataSetChanged();
                    checkIndex = position;
                    // The choice is stored and broadcast before the quantity map is built and the
                    // screen closes.
                    BillingDataManager.getInstance().setSelectWareHouse(nowEntity.wareHouseEntity);
                    LocalBroadcasts.sendLocalBroadcast("action_change_warehouse");
                    ArrayList<ColorSkusModel> colorSkusModels = nowEntity.colorSkusModels;
                    // Maps sku_id to stock_qty for the chosen warehouse, using the first matching
                    // qty_mp entry. For example, a SKU with entries for warehouses "1" (5) and "2"
                    // (3) maps to "3" when "2" is chosen. SKUs with no matching entry are left
                    // out.
                    HashMap<String, String> qtyMap = new HashMap<>();
                    for (ColorSkusModel colorSkusModel : colorSkusModels) {
                        for (SkuCheckModel sku : colorSkusModel.skus) {
                            if (StringUtil.isEmpty(sku.sku_id) || StringUtil.isEmpty(nowEntity.wareHouseEntity.id)
                                    || sku.qty_mp == null) {
                                continue;
                            }
                            for (StockModel mpModel : sku.qty_mp) {
                                if (mpModel.wms_co_id.equals(nowEntity.wareHouseEntity.id)) {
                                    qtyMap.put(sku.sku_id, mpModel.stock_qty);
                                    break;
                                }
                            }
                        }
                    }
                    // The map is posted as a HashMap, so it reaches subscribers whose event type
                    // is HashMap.
                    EventBus.getDefault().post(qtyMap);
                    finish();
                }
            }
        });
    }

    class MAdapter extends BaseQuickAdapter<StockData, BaseViewHolder> {
        public MAdapter() {
            super(R.layout.item_check_stock);
        }

        @Override
        protected void convert(BaseViewHolder helper, StockData item) {
            // Makes layout_wms a child click target, which is what fires onItemChildClick in
            // setData.
            helper.addOnClickListener(R.id.layout_wms);

            CrossSkusBaseView crossView = helper.getView(R.id.cross_view);
            // Tells the cross view to show each SKU's stock for this row's warehouse id.
            crossView.setCrossShowEnum(CrossSkusBaseView.CrossShowEnum.SHOW_WMS_STOCK, item.wareHouseEntity.id);
            crossView.setColorSkusModels(item.colorSkusModels);
            helper.setText(R.id.tv_wms, item.wareHouseEntity.name);

            // Adds up the first matching stock entry of each SKU for this warehouse. For example,
            // SKUs holding "5" and "3" give 8. SKUs without qty_mp or sku_id are skipped.
            int totalQty = 0;
            for (ColorSkusModel colorSkusModel : item.colorSkusModels) {
                for (SkuCheckModel sku : colorSkusModel.skus) {
                    if (sku.qty_mp == null || StringUtil.isEmpty(sku.sku_id)) {
                        continue;
                    }
                    for (StockModel stockModel : sku.qty_mp) {
                        if (stockModel.wms_co_id.equals(item.wareHouseEntity.id)) {
                            totalQty += StringUtil.toInt(stockModel.stock_qty);
                            break;
                        }
                    }
                }
            }
            helper.setText(R.id.tv_qty, totalQty + "");
            // The radio button mirrors isChecked, which the click handler changes before calling
            // notifyDataSetChanged.
            helper.setChecked(R.id.rbtn, item.isChecked);
        }
    }

    /**
     * One list row: a warehouse, the shared color-grouped SKUs, and whether this warehouse is the
     * selected one.
     */
    class StockData {
        public boolean isChecked = false;
        public ArrayList<ColorSkusModel> colorSkusModels;
        public WareHouseEntity wareHouseEntity;
    }

    /**
     * Position of the checked row in the adapter data. It is set in setData and updated on each
     * accepted tap.
     */
    private int checkIndex = 0;
}
