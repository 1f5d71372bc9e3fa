/*
 * Lets the user view and set stock quantities for a list of SKUs, optionally per warehouse, and
 * returns the edited list and the chosen warehouse to the caller. onCreate runs initView and then
 * initListener. initView derives the fine-grained stock flag packActivated, loads the SKUs from
 * the intent or GoodsNewActivity.staticModels, binds the adapter, and picks a warehouse either
 * from the intent or through refreshWarehouse. The selected warehouse, packActivated and the
 * update-stock permission are mirrored into the adapter, and the flag and the permission together
 * decide whether batch editing is allowed.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.adapter.EditGoodsStockAdapter;
import com.tortarel.juhuotong.ui.goods.popu.MulSetGoodsStockPopu;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditGoodsStockActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private EditGoodsStockAdapter mAdapter;
    private ArrayList<SkuModel> skuModels;
    /**
     * Stays -1 until initPackActivated runs. Afterwards 0 means fine-grained stock is active for
     * the relevant warehouse, which blocks batch editing, and 1 means it is not.
     */
    private int packActivated = -1;

    /**
     * Warehouse the quantities apply to. Batch edits also store their value in each SKU's qty_map
     * under its id, and it is returned with the result.
     */
    private WareHouseEntity mSelectWareHouseEntity;
    private View mWmsLayout;
    private TextView mWmsText;
    private List<WareHouseEntity> mWareHouseEntities;
    private String i_id;
    private boolean hasUpdateStockPersmision;

    MulSetGoodsStockPopu mMulSetGoodsStockPopu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_goods_stock);
        initView();
        initListener();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("库存");
        // Runs before the adapter exists, so its value reaches the adapter only at
        // setPackActivated below. Selecting a warehouse later replaces it.
        initPackActivated();

        i_id = getIntent().getStringExtra("i_id");
        // The permission result gates the batch-edit button and is also passed on to the adapter.
        hasUpdateStockPersmision = mSp.isShow("@更多-商品管理-修改库存");
        skuModels = (ArrayList<SkuModel>) getIntent().getSerializableExtra("skuModels");

        if (skuModels == null) {
            skuModels = GoodsNewActivity.staticModels;
        }

        mWmsText = findViewById(R.id.tv_wms);
        // Without SKUs nothing can be edited, so the screen shows an error toast and closes before
        // any adapter is created.
        if (skuModels == null) {
            showToast("商品出错");
            finish();
            return;
        }

        mWmsLayout = findViewById(R.id.layout_wms);

        mRecyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new EditGoodsStockAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(skuModels);
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_room, null);
        mAdapter.addFooterView(footer);
        mAdapter.setPackActivated(packActivated);
        mAdapter.setHasUpdateStockPersmision(hasUpdateStockPersmision);

        // A warehouse passed in by the caller takes precedence. It is selected directly and only
        // the warehouse list is loaded, so refreshWarehouse and its visibility changes to
        // layout_wms do not run.
        WareHouseEntity entity = (WareHouseEntity) getIntent().getSerializableExtra("wms");
        if (entity != null) {
            setSelectWareHouseAndSetName(entity);
            mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        } else {
            //加载仓库
            refreshWarehouse();
        }
    }

    private void initListener() {
        findViewById(R.id.btn_mul_set).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: fine-grained stock first, then permission. A user
                // lacking permission on a fine-grained warehouse therefore sees only the first
                // message.
                if (packActivated == 0) {//精细化库存确认提示
                    showToast("开启精细化库存，不能修改库存");
                } else if (!hasUpdateStockPersmision) {
                    showToast("您没有权限修改库存，请联系管理员开通");
                } else {
                    showMulSetStockPopu();
                }
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                List<SkuModel> data = mAdapter.getData();

                // Lists of more than 100 rows go back through GoodsNewActivity.staticModels rather
                // than the intent. A 101-row list therefore leaves only the wms extra in the
                // intent.
                if (data != null && data.size() > 100) {
                    GoodsNewActivity.staticModels = (ArrayList) data;
                } else {
                    intent.putExtra("skuModels", (ArrayList) data);
                }

                // May be null when no warehouse was ever selected.
                intent.putExtra("wms", mSelectWareHouseEntity);


                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mWmsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWareHouseDialog();
            }
        });
    }

    /**
     * 设置仓库选择
     */
    private void refreshWarehouse() {
        // With exactly one warehouse, that warehouse is selected right away, before any visibility
        // decision is made.
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        if (mWareHouseEntities != null && mWareHouseEntities.size() == 1) {
            setSelectWareHouseAndSetName(mWareHouseEntities.get(0));
        }

        // When the warehouse row is shown, the entry whose id equals wareHouseId() is selected.
        // With no prior selection and the switch open, warehouses [A, B, C] give A, whose name and
        // pack flag are then applied.
        if (WarehouseUtils.isShowWareHouse(mWareHouseEntities)) {
            mWmsLayout.setVisibility(View.VISIBLE);
            String wareHouseId = wareHouseId();
            if (!TextUtils.isEmpty(wareHouseId)) {
                //寻找 id 对应的 WareHouseEntity
                for (WareHouseEntity wareHouseEntity : mWareHouseEntities) {
                    if (wareHouseEntity != null) {
                        if (TextUtils.equals(wareHouseId, wareHouseEntity.id)) {
                            setSelectWareHouseAndSetName(wareHouseEntity);
                            break;
                        }
                    }
                }
            }
        } else {

            // When the row is hidden but the switch is on with exactly one warehouse, the
            // selection is taken from BillingDataManager and given straight to the adapter. The
            // label text and packActivated are not updated on this path.
            if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && Lists.notEmpty(mWareHouseEntities)) {
                if (mWareHouseEntities.size() == 1) {
                    mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
                    mAdapter.setmSelectWareHouseEntity(mSelectWareHouseEntity);
                }
            }
            mWmsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Central point for changing the selection. It updates the field, the adapter, the label and
     * packActivated together, then redraws every row. A null entity changes nothing.
     */
    private void setSelectWareHouseAndSetName(WareHouseEntity entity) {
        if (entity != null) {
            mSelectWareHouseEntity = entity;
            mAdapter.setmSelectWareHouseEntity(mSelectWareHouseEntity);
            mWmsText.setText("" + mSelectWareHouseEntity.name);
            // A true result from findWarehousePackActivated maps to 0 and false maps to 1,
            // matching the encoding of packActivated.
            packActivated = WarehouseUtils.findWarehousePackActivated(entity.id, entity.name) ? 0 : 1;
            if (mAdapter != null) {
                mAdapter.setPackActivated(packActivated);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 多个库存修改
     */
    private void showMulSetStockPopu() {
        if (mMulSetGoodsStockPopu == null) {
            mMulSetGoodsStockPopu = new MulSetGoodsStockPopu(EditGoodsStockActivity.this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mMulSetGoodsStockPopu.setOnCommitListener(new OnCommitListener() {

                @Override
                public void onCommit(Object o, String name) {
                    // The popup returns a map whose stock key holds the entered quantity. An empty
                    // value leaves every SKU unchanged.
                    Map<String, String> map = (Map<String, String>) o;
                    String stock = map.get("stock");

                    if (skuModels != null) {
                        for (SkuModel skuModel : skuModels) {
                            if (!StringUtil.isEmpty(stock)) {
                                skuModel.qty = stock;
                                // With a warehouse selected, the quantity is also stored per
                                // warehouse in qty_map, which is created on demand. For example,
                                // stock 5 with warehouse id W sets qty to 5 and qty_map[W] to 5 on
                                // every SKU.
                                if (mSelectWareHouseEntity != null) {
                                    if (skuModel.qty_map == null) {
                                        skuModel.qty_map = new HashMap<>();
                                    }
                                    skuModel.qty_map.put(mSelectWareHouseEntity.id, stock);
                                }
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        mMulSetGoodsStockPopu.show(Gravity.BOTTOM);
    }

    private void showWareHouseDialog() {
        // The dialog is pre-marked with the current selection, or with wareHouseId() when nothing
        // is selected yet.
        String wareHouseId = (mSelectWareHouseEntity == null ? wareHouseId() : mSelectWareHouseEntity.id);
        WarehouseUtils.showWareHouseDialog(wareHouseId, mWareHouseEntities, this, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity entity) {
                // Picks with an empty name are ignored and keep the current selection.
                if (!TextUtils.isEmpty(entity.name)) {
                    setSelectWareHouseAndSetName(entity);
                }
            }
        });
    }

    /**
     * 获取仓库id
     */
    private String wareHouseId() {
        // Returns an empty string when the warehouse switch is off or the list is empty.
        // refreshWarehouse treats that as no match, and the dialog receives it as is.
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && Lists.notEmpty(mWareHouseEntities)) {
            //优先返回选中的仓库id，否则返回第一个仓库的id
            if (mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.id)) {
                return mSelectWareHouseEntity.id;
            } else if (Lists.notEmpty(mWareHouseEntities) && mWareHouseEntities.get(0) != null) {
                return mWareHouseEntities.get(0).id;
            }
        }
        return "";
    }

    /**
     * Starts from the global flag in BillingDataManager and, when a warehouse list exists,
     * replaces it with the first warehouse's own setting. For example, a global true but a first
     * warehouse with false gives packActivated 1.
     */
    private void initPackActivated() {
        boolean oldPackActivated = BillingDataManager.getInstance().getPackActivated();//老的精细化库存状态
        List<WareHouseEntity> lists = WarehouseUtils.getCurrentWarehouselist();//获取当前仓库数据
        WareHouseEntity wareHouseEntity = null;
        if (Lists.notEmpty(lists)) {
            wareHouseEntity = lists.get(0);
        }
        if (wareHouseEntity != null) {
            oldPackActivated = WarehouseUtils.findWarehousePackActivated(wareHouseEntity.id, wareHouseEntity.name);//根据仓库判断精细化开启状态
        }
        packActivated = oldPackActivated ? 0 : 1;
    }

    private void getGoodsDetail() {
        List<Object> requestArg = new ArrayList<>();

        JSONObject paramJson = new JSONObject();
        paramJson.put("i_id", i_id);
        paramJson.put("drp_co_id", "0");
        paramJson.put("wms_co_id", mSelectWareHouseEntity.id);

        requestArg.add(paramJson.toJSONString());

        showProgress();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/item.aspx", "GetItem", requestArg, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(ProductModel productModel, String msg) {
                EditGoodsStockActivity.this.dismissProgress();
                if (productModel != null) {
                    List<SkuModel> data = mAdapter.getData();

                    for (SkuModel skuModel : productModel.skus) {
                        for (SkuModel oldSkuModel : data) {
                            if (!StringUtil.isEmpty(oldSkuModel.sku_id) && oldSkuModel.sku_id.equalsIgnoreCase(skuModel.sku_id)) {
                                oldSkuModel.qty = skuModel.qty;
                            }
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                JhtDialog.showError(EditGoodsStockActivity.this, msg);
                EditGoodsStockActivity.this.dismissProgress();
            }
        });

    }

}
