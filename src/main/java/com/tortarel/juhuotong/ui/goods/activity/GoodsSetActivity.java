/*
 * Lets the user set or clear one label on goods, in a mode chosen by the handleGoodsEnum intent
 * extra: HOT_SET uses 红色标 and the recommend mode uses 绿色标. A two-tab radio group picks the list,
 * where the left tab pages through goods lacking the mode's label and the right tab through goods
 * carrying it. getSkuList fetches pages of pageSize rows from GetPageItem into the adapter on
 * refresh, load-more, tab switch and search. Selection lives in each row's isSelected flag,
 * mirrored by the select-all box, isAllSelect and the count text. Committing runs LoadSkusByIIds,
 * which maps the selected item ids to SKU ids in skusMap, then setLabels, which sends the label
 * command and flips to the other tab to reload.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.HandleGoodsEnum;
import com.tortarel.juhuotong.model.ProductRequestModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.goods.adapter.GoodsAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsSetActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * 1-based page number shared by every list request; it is reset to 1 before each fresh load,
     * advanced by load-more and stepped back when a later page fails.
     */
    private int pageIndex = 1;
    private int pageSize = 40;
    private GoodsAdapter mAdapter;
    private Button commitBtn;
    private RadioGroup mRadioGroup;
    private RadioButton leftBtn;
    private RadioButton rightBtn;
    private CheckBox allBox;
    /**
     * True after select-all was ticked; rows loaded afterwards start selected and the count text
     * shows the whole list size.
     */
    private boolean isAllSelect;
    private TextView qtyText;
    private HandleGoodsEnum mHandleGoodsEnum = HandleGoodsEnum.RECOMMEND_SET;
    /**
     * Maps an item id to its SKU id array; it is refilled by each successful
     * GetItemSkuIdsByItemIds reply and read by getJsonObject.
     */
    private Map<String, JSONArray> skusMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_set);
        initView();
        initListener();
        // The first load reads the radio group's current check; with no button checked, the else
        // branch in getSkuList applies the right-tab filters.
        getSkuList();
    }

    private void initView() {
        mHandleGoodsEnum = (HandleGoodsEnum) getIntent().getSerializableExtra("handleGoodsEnum");
        initTitleLayout(mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "设置热销" : "设置推荐");

        mEditText = findViewById(R.id.edit_product);
        mRecyclerView = findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);

        mAdapter = new GoodsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        commitBtn = findViewById(R.id.btn_commit);
        mRadioGroup = findViewById(R.id.group);
        leftBtn = findViewById(R.id.btn_left);
        rightBtn = findViewById(R.id.btn_right);
        leftBtn.setText(mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "非热销" : "非推荐");
        rightBtn.setText(mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "热销" : "已推荐");
        allBox = findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 18);
        qtyText = findViewById(R.id.tv_qty);
    }

    private void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Restart from page 1 so onSuccess replaces the list instead of appending to it.
                pageIndex = 1;
                getSkuList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advance before fetching; onFailure steps back so a failed page is asked for
                // again.
                pageIndex += 1;
                getSkuList();
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuCheckModel> data = mAdapter.getData();
                SkuCheckModel model = data.get(position);
                // Flip this row, then recount every row so the count text and select-all box stay
                // in step, e.g. 3 of 5 selected shows 3 and unticks the box.
                model.isSelected = !model.isSelected;
                boolean isAllSelected = true;
                int count = 0;
                if (data != null && data.size() > 0) {
                    for (SkuCheckModel item : data) {
                        if (!item.isSelected) {
                            isAllSelected = false;
                        } else {
                            count++;
                        }
                    }
                }
                qtyText.setText(count + "");
                allBox.setChecked(isAllSelected);
                isAllSelect = isAllSelected;
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tab changes the commit caption to the action that tab performs and
                // reloads from page 1 with the new label filters.
                commitBtn.setText(mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "热销" : "推荐");
                pageIndex = 1;
                getSkuList();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitBtn.setText(mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "取消热销" : "取消推荐");
                pageIndex = 1;
                getSkuList();
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadSkusByIIds();
            }
        });

        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the box state to every loaded row; the count becomes the list size when
                // ticked and 0 when cleared.
                isAllSelect = allBox.isChecked();
                List<SkuCheckModel> data = mAdapter.getData();
                int count = 0;
                if (data != null && data.size() > 0) {
                    for (SkuCheckModel model : data) {
                        model.isSelected = isAllSelect;
                        if (isAllSelect) {
                            count++;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                qtyText.setText(count + "");
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done or Search start a new search from page 1; returning true consumes
                // every editor action, including the ones ignored here.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 1;
                    getSkuList();
                }
                return true;
            }
        });
    }

    private void getSkuList() {
        // These starting values are always replaced by one of the four branches below.
        String labelFilter = "红色标";
        String noLabelFilter = "绿色标";
        // left tab lists goods without the label, right tab lists goods with it
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_left) {
            if (mHandleGoodsEnum == HandleGoodsEnum.HOT_SET) {
                labelFilter = "";
                noLabelFilter = "红色标";
            } else {
                labelFilter = "";
                noLabelFilter = "绿色标";
            }
        } else {
            if (mHandleGoodsEnum == HandleGoodsEnum.HOT_SET) {
                labelFilter = "红色标";
                noLabelFilter = "";
            } else {
                labelFilter = "绿色标";
                noLabelFilter = "";
            }
        }

        // GetPageItem takes positional parameters: page number, page size, then the filter object
        // as a JSON string.
        List<Object> params = new ArrayList<>();
        params.add(pageIndex);
        params.add(pageSize);
        JSONObject object = new JSONObject();
        // The search text is sent both as jx and as keyword.
        object.put("jx", mEditText.getText().toString());
        object.put("isfuzzy", "true");
        object.put("keyword", mEditText.getText().toString());
        object.put("c_id", "");
        object.put("orderByStr", "");
        object.put("sortType", "");
        object.put("containsLables", labelFilter);
        object.put("noContainsLables", noLabelFilter);
        params.add(object.toJSONString());

        DialogJst.startLoading(this);

        NetHelper.post("/jht/webapi/item.aspx", "GetPageItem", params, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel response, String msg) {
                DialogJst.stopLoading();
                List<ProductModel> products = response.datas;
                if (products == null) {
                    products = new ArrayList<>();
                }
                // A reply one row longer than pageSize loses its last row, so at most pageSize
                // rows reach the adapter; with pageSize 40 a 41-row reply shows 40.
                if (products != null && products.size() == pageSize + 1) {
                    ProductModel last = products.get(products.size() - 1);
                    products.remove(last);
                }
                String json = JSON.toJSONString(products);
                // Round-tripping through JSON turns each ProductModel into a SkuCheckModel,
                // carrying over fields with matching names.
                List<SkuCheckModel> list = JSON.parseArray(json, SkuCheckModel.class);

                if (products == null) {
                    products = new ArrayList<>();
                }
                if (products == null || products.isEmpty()) {
                    if (pageIndex == 1) {
                        showToast("未查询到相关数据");
                    }
                }
                // Each row starts as isAllSelect, then is forced selected when its lables already
                // contain the mode's label.
                for (SkuCheckModel model : list) {
                    model.isSelected = isAllSelect;
                    if (model.lables != null) {
                        if ((mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET && model.lables.contains("绿色标")) ||
                                (mHandleGoodsEnum == HandleGoodsEnum.HOT_SET && model.lables.contains("红色标"))) {
                            model.isSelected = true;
                        }
                    }
                }
                // A short page, e.g. 12 rows against a pageSize of 40, tells the adapter there is
                // nothing more to load.
                if (products.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }

                // Page 1 replaces the list and finishes the pull-to-refresh; later pages are
                // appended.
                if (pageIndex == 1) {
                    qtyText.setText("0");
                    mRefreshLayout.finishRefresh(true);
                    mAdapter.setNewData(list);
                } else {
                    if (products.size() == pageSize || products.size() == pageSize + 1) {
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(list);
                }
                // With select-all on, every row is selected, so the count equals the full list
                // size.
                if (isAllSelect) {
                    if (mAdapter.getData() != null) {
                        qtyText.setText(mAdapter.getData().size() + "");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogJst.stopLoading();
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mAdapter.loadMoreFail();
                    // Undo the load-more increment so the next request asks for the same page.
                    pageIndex -= 1;
                }
                DialogJst.showError(GoodsSetActivity.this, error_msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void LoadSkusByIIds() {
        List<Object> params = new ArrayList<>();
        // Collects selected item ids joined by commas, e.g. A1,B2 once the trailing comma is
        // trimmed.
        String iids = "";
        List<SkuCheckModel> models = mAdapter.getData();
        if (models != null && models.size() > 0) {
            for (SkuCheckModel model : models) {
                if(model.isSelected) {
                    iids += model.i_id + ",";
                }
            }
        }
        if (iids.endsWith(",")) {
            iids = iids.substring(0, iids.length() - 1);
        }
        // With nothing selected, stop before any request is made.
        if (StringUtil.isEmpty(iids)) {
            showToast("请至少选择一个商品");
            return;
        }
        params.add(iids);

        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "GetItemSkuIdsByItemIds", params, new RequestCallBack<ArrayList<JSONObject>>() {
            @Override
            public void onSuccess(ArrayList<JSONObject> response, final String msg) {
                DialogJst.stopLoading();
                if (response != null) {
                    // Cleared so that ids from an earlier commit are not labelled again.
                    skusMap.clear();
                    for (int i = 0; i < response.size(); i++) {
                        JSONObject object = response.get(i);
                        // Each reply entry pairs an item id under iid with its SKU id array under
                        // sku.
                        skusMap.put(object.getString("iid"), object.getJSONArray("sku"));
                    }
                    setLabels();
                }
            }

            @Override
            public void onFailure(int statusCode, final String error_msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSetActivity.this, error_msg);
            }
        });
    }

    // Builds one label command; the command that does not match the current tab is sent empty.
    private JSONObject getJsonObject(boolean isAdd) {
        String labels = mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET ? "绿色标" : "红色标";
        JSONObject object = new JSONObject();
        object.put("set_type", isAdd ? "add" : "remove");
        // On the right tab only the remove command carries ids, and on the left tab only the add
        // command does; the other command goes out with empty strings.
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_right && isAdd) {
            object.put("labels", "");
            object.put("skuids", "");
            return object;
        }
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_left && !isAdd) {
            object.put("labels", "");
            object.put("skuids", "");
            return object;
        }
        String skuIds = "";
        String tempLabels = "";
        // Every SKU id gets its own copy of the label, so labels and skuids line up by position;
        // e.g. {A:[11,12],B:[13]} in recommend mode gives three ids and three 绿色标 entries, ordered
        // by HashMap iteration.
        for (String key : skusMap.keySet()) {
            JSONArray array = skusMap.get(key);
            for (int i = 0; i < array.size(); i++) {
                skuIds += array.get(i) + ",";
                tempLabels += labels + ",";
            }
        }
        // Both strings gain a trailing comma together, so one check trims both.
        if (skuIds.endsWith(",")) {
            skuIds = skuIds.substring(0, skuIds.length() - 1);
            tempLabels = tempLabels.substring(0, tempLabels.length() - 1);
        }
        object.put("labels", tempLabels);
        object.put("skuids", skuIds);
        return object;
    }

    private void setLabels() {
        List<Object> params = new ArrayList<>();
        JSONArray array = new JSONArray();
        // The command array always holds the add command first and the remove command second.
        array.add(getJsonObject(true));
        array.add(getJsonObject(false));
        params.add(array.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "ItemLabelCommand", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object response, String msg) {
                DialogJst.stopLoading();
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_left) {
                    showToast("添加成功");
                } else {
                    showToast("移除成功");
                }
                // The caller receives RESULT_OK once any label change has gone through.
                setResult(RESULT_OK);
                allBox.setChecked(false);
                isAllSelect = false;
                // setChecked alone does not fire the OnClickListener, so callOnClick is needed to
                // update the commit caption and reload the other tab, where the changed goods now
                // appear.
                if (leftBtn.isChecked()) {
                    rightBtn.setChecked(true);
                    rightBtn.callOnClick();
                } else {
                    leftBtn.setChecked(true);
                    leftBtn.callOnClick();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSetActivity.this, error_msg);
            }
        });

    }
}
