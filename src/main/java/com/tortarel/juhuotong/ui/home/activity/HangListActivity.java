/*
 * Lists saved (hung) orders returned by the HangList endpoint and returns the one the user taps to
 * the caller. After loading, the hang ids are stored per customer in preferences. If a purchaser
 * was passed in, the list is then narrowed to that purchaser and the filter panel is hidden.
 * Employee, purchaser and goods filters are chosen in child activities. The first two are held
 * only as the text of their TextViews and the goods filter as iId or skuId, and doFilter reapplies
 * all of them to dataList after each change. Tapping a row loads it with LoadHang and finishes
 * with its JSON under "SAVEDATA" and its id under "key".
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.constants.ReuqestConstant;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.ui.home.adapter.WholesaleSaveDataAdapter;
import com.tortarel.juhuotong.ui.home.model.HangListItemModel;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HangListActivity extends BaseActivity {
    private ListView mListView;
    private WholesaleSaveDataAdapter mAdapter;
    /**
     * Full, unfiltered source for filtering; replaced by the parsed response in getSaveData.
     */
    private List<HangListItemModel> dataList = new ArrayList<>();
    DrpModel drpModel;

    private View backBtn;//返回上一级按钮
    private TextView mUserText, mDrpText, mGoodsText;
    /**
     * Goods filter; after any goods result at most one of the two is non-empty, and both empty
     * means all goods.
     */
    private String iId, skuId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_wholesale_savedata);
        setWhiteBarColor();
        ActivityManagerTool.getActivityManager().add(this);
        initComponse();
        initValue();
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(btnClick);
        mUserText = findViewById(R.id.tv_user);
        mDrpText = findViewById(R.id.tv_drp);
        mGoodsText = findViewById(R.id.tv_goods);
        ViewUtil.setRightBtnImg(mUserText, 0, 0, 7, 5);
        ViewUtil.setRightBtnImg(mDrpText, 0, 0, 7, 5);
        ViewUtil.setRightBtnImg(mGoodsText, 0, 0, 7, 5);
        mListView = findViewById(R.id.activity_erp_savedata_list);
        mAdapter = new WholesaleSaveDataAdapter(this, dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current filtered list, so the hang id is that
                // of the row actually shown.
                if (mAdapter.getDataList() != null) {
                    getSaveDataByKey(((HangListItemModel) mAdapter.getDataList().get(position)).hang_id);
                }
            }

        });
        findViewById(R.id.btn_choose_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HangListActivity.this, UserListActivity.class);
                intent.putExtra("singleChooseUser", true);
                intent.putExtra("chooseAllUsers", true);
                // Handled in onActivityResult as request 9, read from "userModel".
                startActivityForResult(intent, 9);
            }
        });
        findViewById(R.id.btn_choose_drp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HangListActivity.this, ChooseDrpActivity.class);
                intent.putExtra("allStatus", true);
                intent.putExtra("needAllDrpItem", true);
                // Handled in onActivityResult as request 10, read from "drpModel".
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.btn_choose_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HangListActivity.this, ChooseGoodsOrSkuActivity.class);
                startActivityForResult(intent, ReuqestConstant.SELECT_GOODS);
            }
        });
    }

    private void initValue() {
        // A passed purchaser fixes the purchaser filter: its name becomes the filter label, the
        // choose panel is hidden, and the loaded list is cut to rows whose drp_co_id equals its
        // value.
        drpModel = (DrpModel) getIntent().getSerializableExtra("drpModel");
        if (drpModel != null) {
            initTitleLayout(drpModel.text);
            mDrpText.setText(drpModel.text);
            findViewById(R.id.layout_choose).setVisibility(View.GONE);
        } else {
            initTitleLayout("选择挂起记录");
        }
        getSaveData();
    }

    private final View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };

    private void getSaveData() {
        showProgress();
        List<Object> parms = new ArrayList<Object>();
        JSONObject o = new JSONObject();
        // The hang list requested follows the billing type held by BillingDataManager.
        o.put("hang_type", BillingDataManager.getInstance().type == Type.SUPPLIER ? "SupplierOrder" : "PurchaseOrder");
        parms.add(o.toJSONString());
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "HangList", parms, new RequestCallBack() {
            @Override
            public void onSuccess(Object models, String msg) {
                dismissProgress();
                if (models != null) {
                    // The response value is a JSON array string of hang rows.
                    String jsonList = (String) models;
                    if (!StringUtil.isEmpty(jsonList)) {
                        dataList = JSON.parseArray(jsonList, HangListItemModel.class);
                        // Runs before the purchaser narrowing, so the stored map covers every
                        // customer in the response.
                        saveHangId(dataList);
                        if (drpModel != null) {
                            List<HangListItemModel> sameDrpModelList = new ArrayList<>();
                            for (HangListItemModel model : dataList) {
                                // Rows with an empty drp_co_id are dropped; with value "A", only
                                // rows whose drp_co_id is "A" stay.
                                if (!StringUtil.isEmpty(model.drp_co_id) && !StringUtil.isEmpty(drpModel.value)) {
                                    if (model.drp_co_id.equals(drpModel.value)) {
                                        sameDrpModelList.add(model);
                                    }
                                }
                            }
                            // dataList is narrowed in place, so later filters work only on this
                            // purchaser's rows.
                            dataList.clear();
                            dataList.addAll(sameDrpModelList);
                        }
                        mAdapter.setAllList(dataList);
                        mAdapter.changeListData(dataList);
                        // Without a passed purchaser, the employee label starts as the logged-in
                        // user's name, so the first doFilter shows only hangs that user created or
                        // modified.
                        if (drpModel == null) {
                            mUserText.setText(mSp.getUserName());
                        }
                        doFilter();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(HangListActivity.this, msg);
                dismissProgress();
            }
        });
    }

    /**
     * 按客户整理挂起单号并保存（散客除外）
     */
    private void saveHangId(List<HangListItemModel> dataList) {
        // A null or empty list leaves the stored "hangData" value untouched.
        if(dataList != null && dataList.size() > 0) {
            Map<String, List<String>> datas = new HashMap<String, List<String>>();
            for (HangListItemModel model : dataList) {
                String drpCoId = model.drp_co_id;// 客户号
                DrpModel drpModel = BillingDataManager.getInstance().getSankeModel();
                // Skips rows named "散客", rows whose customer id equals the value of the model from
                // getSankeModel, and rows with no customer id.
                if ((!StringUtil.isEmpty(model.drp_co_name) && model.drp_co_name.equals("散客")) || (drpModel != null && drpModel.value.equals(drpCoId))
                        || StringUtil.isEmpty(drpCoId)) {
                    continue;
                }

                // Each hang id is kept once per customer; rows (C1,h1), (C1,h1), (C2,h2) give
                // {C1:[h1], C2:[h2]}.
                if(datas.containsKey(drpCoId)) {
                    List<String> hangIds = datas.get(drpCoId);
                    if(!hangIds.contains(model.hang_id)) {
                        hangIds.add(model.hang_id);
                    }
                } else {
                    List<String> hangIds = new ArrayList<String>();
                    hangIds.add(model.hang_id);
                    datas.put(drpCoId, hangIds);
                }
            }

            // The whole map replaces any earlier "hangData" value as one JSON string.
            JustSP.getInstance().addJustSetting("hangData", JSON.toJSONString(datas));
        }
    }

    public void getSaveDataByKey(final String key) {
        List<Object> parms = new ArrayList<Object>();
        JSONObject o = new JSONObject();
        o.put("hang_id", key);
        // The hang type is fixed to "SupplierOrder" here, whatever billing type was used for the
        // list.
        o.put("hang_type", "SupplierOrder");
        parms.add(o.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadHang", parms, new RequestCallBack() {
            @Override
            public void onSuccess(Object models, String msg) {
                // The caller gets the raw hang JSON and its id; progress is dismissed after finish
                // is requested.
                Intent intent = new Intent();
                intent.putExtra("SAVEDATA", (String) models);
                intent.putExtra("key", key);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                dismissProgress();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(HangListActivity.this, msg);
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the RESULT_OK check because this picker returns 0 for a whole product and
        // RESULT_OK for a SKU. No data clears the goods filter. After this block iId and skuId are
        // never both set.
        if (requestCode == ReuqestConstant.SELECT_GOODS) {
            if (data != null) {
                if (resultCode == 0) {//取到单品
                    ProductModel model = (ProductModel) data.getSerializableExtra("productModel");
                    mGoodsText.setText(model.i_id);
                    iId = model.i_id;
                    skuId = "";
                } else if (resultCode == RESULT_OK) {//取到sku
                    SkuCheckModel sku = (SkuCheckModel) data.getSerializableExtra("sku");
                    mGoodsText.setText(sku.i_id + " " + sku.properties_value);
                    skuId = sku.sku_id;
                    iId = "";
                }
            } else {
                skuId = "";
                iId = "";
                mGoodsText.setText("全部商品");
            }
            doFilter();
            return;
        }

        // The user and purchaser pickers only change a filter on RESULT_OK, and their data is read
        // without a null check.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 9) {
            UserModel model = (UserModel) data.getSerializableExtra("userModel");
            // An empty co_id marks the all-employees choice; the label is set to the literal that
            // getFilterModels treats as matching everyone.
            if (StringUtil.isEmpty(model.co_id)) {
                mUserText.setText("全部员工");
            } else {
                mUserText.setText(model.name);
            }
            doFilter();
        } else if (requestCode == 10) {
            DrpModel model = (DrpModel) data.getSerializableExtra("drpModel");
            // The label text is the purchaser filter; "全部采购商" is the value getFilterModels treats
            // as matching all purchasers.
            if (model.text.equals("全部采购商")) {
                mDrpText.setText("全部采购商");
            } else {
                mDrpText.setText(model.text);
            }
            doFilter();
        }
    }

    /**
     * Filter state is read back from the label texts, so changing a label's wording changes the
     * filtering.
     */
    private void doFilter() {
        ArrayList<HangListItemModel> filterModels = getFilterModels(mUserText.getText().toString(), mDrpText.getText().toString());
        // An empty dataList always shows an empty list, whatever the filters.
        if (dataList != null && dataList.size() > 0) {
            mAdapter.changeListData(filterModels);
        } else {
            mAdapter.changeListData(new ArrayList<HangListItemModel>());
        }
    }

    private ArrayList<HangListItemModel> getFilterModels(String userText, String drpText) {
        ArrayList<HangListItemModel> models = new ArrayList<>();
        // When every filter is at its "all" value, dataList itself is returned rather than a copy.
        if (userText.equals("全部员工") && drpText.equals("全部采购商") && StringUtil.isEmpty(skuId) && StringUtil.isEmpty(iId)) {
            models = (ArrayList<HangListItemModel>) dataList;
            return models;
        }
        for (int i = 0; i < dataList.size(); i++) {
            HangListItemModel model = dataList.get(i);
            String createUserName = model.hang_creator_name;
            String drpName = model.drp_co_name;
            String modifyUserName = model.hang_modifier_name;
            // The employee matches by the name of the creator or modifier, and the purchaser by
            // drp_co_name, never by id.
            boolean isCreatorCondition = userText.equals(createUserName) || userText.equals(modifyUserName) || userText.equals("全部员工"); // 所选员工为制单人或修改人
            boolean isPurchaserCondition = drpText.equals(drpName) || drpText.equals("全部采购商");// 当前客户为带出客户
            boolean goodsCondition = containGoods(model);// 当前订单含有相应商品
            if (isCreatorCondition && isPurchaserCondition && goodsCondition) {
                // The contains check keeps the same row from being added twice.
                if (!models.contains(model)) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * Returns true when no goods filter is set. Otherwise it needs an item whose i_id equals iId
     * or whose sku_id equals skuId, ignoring case, so iId "A01" matches an item with i_id "a01".
     * Rows with null items never match a set filter.
     */
    private boolean containGoods(HangListItemModel model) {
        if (StringUtil.isEmpty(iId) && StringUtil.isEmpty(skuId)) {
            return true;
        }
        if (model.items != null) {
            for (SkuModel sku : model.items) {
                if (!StringUtil.isEmpty(iId) && sku.i_id.equalsIgnoreCase(iId)) {
                    return true;
                }

                if (!StringUtil.isEmpty(skuId) && sku.sku_id.equalsIgnoreCase(skuId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
