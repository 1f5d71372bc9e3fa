/*
 * Lets the user pick products from a paged, searchable list and then apply one batch action,
 * chosen by the HandleGoodsEnum intent extra: set a recommend or hot label, print tags, bind a
 * supplier, or share one product. getSkuList fills GoodsAdapter page by page, and each row keeps
 * its own selection in SkuCheckModel.isSelected. For labels and printing, the title-bar action
 * calls LoadSkusByIIds first, which fills skusMap with item-to-SKU ids, and only then does
 * setLabels or print read that map. Supplier binding needs a supplier returned from
 * ChooseSupplierActivity before setSupplier will post. Sharing opens an input dialog and requests
 * a share URL, which is passed to WechatShareManager.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.HandleGoodsEnum;
import com.tortarel.juhuotong.model.ProductRequestModel;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.goods.adapter.GoodsAdapter;
import com.tortarel.juhuotong.ui.goods.helper.ShareComponseHelper;
import com.tortarel.juhuotong.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandleGoodsActivity extends BaseActivity {

    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private GoodsAdapter mAdapter;
    /**
     * One-based page number: search and pull-to-refresh reset it to 1, load-more increments it,
     * and a failed later page rolls it back.
     */
    private int pageIndex = 1;
    /**
     * getSkuList trims a response of pageSize + 1 items (41) down to 40, and treats fewer than 40
     * items as the last page.
     */
    private int pageSize = 40;
    private CheckBox allBox;
    /**
     * Last state set by clicking the select-all box; getSkuList copies it onto every newly loaded
     * row, so pages loaded after select-all arrive selected.
     */
    private boolean isAllSelect;
    private TextView rightText;
    /**
     * Replaced in initView by the intent extra, which may be null; in that case no switch branch
     * runs and the title text stays empty.
     */
    private HandleGoodsEnum mHandleGoodsEnum = HandleGoodsEnum.RECOMMEND_SET;
    private RelativeLayout mBottomLayout;
    /**
     * Item ids on the loaded pages whose labels already include the current mode's label; cleared
     * whenever page 1 is loaded.
     */
    private ArrayList<String> hasLabelIIdArray = new ArrayList<>();
    /**
     * Set only by onActivityResult; setSupplier refuses to post while it is null.
     */
    private SupplierModel supplierModel = null;
    private Button commitBtn;
    /**
     * Item id to its array of SKU ids, rebuilt from each LoadSkusByIIds response and read by
     * getAddObject and print.
     */
    private Map<String, JSONArray> skusMap = new HashMap<>();
    private WechatShareManager mShareManager;
    PrintManager printHelper;
    /**
     * Stock-visibility choice from the share dialog checkbox; it is reset to false when the dialog
     * opens and again after the share request ends or finds no model.
     */
    private boolean isShowqty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_goods);
        initView();
        // getSkuList reads mEditText and mAdapter, so it must run after initView has created them.
        getSkuList();
        initListener();
    }

    private void initView() {
        initTitleLayout("");
        mEditText = findViewById(R.id.edit_product);
        mRecyclerView = findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mAdapter = new GoodsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        allBox = findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 18);
        rightText = findViewById(R.id.right_title_text_view);
        // Reads the mode from the "handleGoodsEnum" extra. With a null mode, a title-bar click
        // falls through to LoadSkusByIIds and then setLabels, which uses the hot label.
        mHandleGoodsEnum = (HandleGoodsEnum) getIntent().getSerializableExtra("handleGoodsEnum");
        if (mHandleGoodsEnum != null) {
            switch (mHandleGoodsEnum) {
                case RECOMMEND_SET:
                    rightText.setText("设置推荐（绿标签）");
                    break;
                case HOT_SET:
                    rightText.setText("设置热销（红标签）");
                    break;
                case RPINT:
                    rightText.setText("确认打印");
                    break;
                case SUPPLIER_SET:
                    rightText.setText("设置供应商");
                    // Only supplier mode shows and wires the commit button, so commitBtn stays
                    // null in every other mode.
                    commitBtn = findViewById(R.id.btn_commit);
                    commitBtn.setVisibility(View.VISIBLE);
                    commitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setSupplier();
                        }
                    });
                    break;
                case SHARE_PRODUCT:
                    // Share mode switches the adapter to single selection; showShareDialog later
                    // reads the adapter's last-selected index.
                    mAdapter.setSelectType(GoodsAdapter.SINGLESELECT);
                    mBottomLayout.setVisibility(View.GONE);
                    rightText.setText("分享");
                    break;
            }
        }
    }

    private void initListener() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done and Search actions reload from page 1, but returning true consumes
                // every editor action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 1;
                    getSkuList();
                }
                return true;
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                getSkuList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is advanced before the request; the failure path in getSkuList
                // decrements it so the next load-more asks for the same page again.
                pageIndex = pageIndex + 1;
                getSkuList();
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Recomputed on each tap: the select-all box is checked only when every loaded row
                // is selected. Only the box view changes here; the isAllSelect field keeps the
                // value from the last click on the box.
                boolean isAllSelect = true;
                List<SkuCheckModel> dataList = mAdapter.getData();
                SkuCheckModel model = dataList.get(position);
                if (mHandleGoodsEnum != HandleGoodsEnum.SHARE_PRODUCT) {
                    boolean isSelect = model.isSelected;
                    model.isSelected = !isSelect;
                    if (dataList != null && dataList.size() > 0) {
                        for (SkuCheckModel model1 : dataList) {
                            if (model1.isSelected == false) {
                                isAllSelect = false;
                                break;
                            }
                        }
                    }
                    allBox.setChecked(isAllSelect);
                } else {
                    // Single selection: tapping the row that is already selected changes nothing.
                    // For example, with row 2 selected, tapping row 5 selects it, records 5 as the
                    // last selection and clears every other row.
                    int oldPosition = mAdapter.getLastSelectIndex();
                    if (oldPosition != position && dataList != null && dataList.size() > 0) {
                        model.isSelected = true;
                        mAdapter.setLastSelect(position);
                        for (int index = 0, size = dataList.size(); index < size; index++) {
                            if (index != position) {
                                dataList.get(index).isSelected = false;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Supplier mode opens the chooser only when at least one row is selected; the
                // result comes back through onActivityResult with request code 10.
                if (mHandleGoodsEnum == HandleGoodsEnum.SUPPLIER_SET) {
                    ArrayList<String> selectedIids = getSelectedIIds();
                    if (!selectedIids.isEmpty()) {
                        Intent intent = new Intent(HandleGoodsActivity.this, ChooseSupplierActivity.class);
                        startActivityForResultAni(intent, 10);
                    } else {
                        showToast("请至少选择一个商品");
                    }
                } else if (mHandleGoodsEnum == HandleGoodsEnum.SHARE_PRODUCT) {
                    showShareDialog();
                } else {
                    // Recommend, hot and print modes all go through LoadSkusByIIds, which branches
                    // on the mode once the SKU ids arrive.
                    LoadSkusByIIds();
                }
            }
        });

        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the box state onto every loaded row; rows loaded later get the same value
                // from getSkuList through the isAllSelect field.
                isAllSelect = allBox.isChecked();
                List<SkuCheckModel> dataList = mAdapter.getData();
                if (dataList != null && dataList.size() > 0) {
                    for (SkuCheckModel model : dataList) {
                        model.isSelected = isAllSelect;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 获取所选商品的分享链接
     */
    private void getSkuByIid(SkuCheckModel model, String remark) {
        // Does not fetch SKUs; it passes the item id, the current stock flag and the remark to
        // getShareUrl.
        if (model == null) {
            isShowqty = false;
            return;
        }
        getShareUrl(model.i_id, isShowqty, remark);
    }

    private void getShareUrl(String i_id, boolean show_stock, String remark) {
        // The progress indicator is dismissed in both callbacks below.
        showProgress();
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("share_type", "Item");
        jsonObject.put("share_id", i_id);
        jsonObject.put("show_stock", show_stock);
        jsonObject.put("remark", remark);
        // The single parameter is one JSON string holding the share type Item, the item id, the
        // stock flag and the remark.
        params.add(jsonObject.toJSONString());
        NetHelper.post("/jht/router/share.aspx", "LoadShareUrl", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                dismissProgress();
                // A share starts only when the response has data.share_url. Its title is the fixed
                // prefix plus the item id, the remark is the description, the launcher icon is the
                // image, and it is sent with the talk share type.
                if (result.containsKey("data")) {
                    JSONObject data = result.getJSONObject("data");
                    if (data.containsKey("share_url")) {
                        String url = data.getString("share_url");
                        WechatShareManager shareManager = new WechatShareManager(HandleGoodsActivity.this);
                        final WechatShareManager.ShareContentWebpage webpage = (WechatShareManager.ShareContentWebpage) shareManager.getShareContentWebpag("商品分享：" + i_id, remark, url, R.mipmap.ic_launcher);
                        shareManager.shareByWebchat(webpage, WechatShareManager.WECHAT_SHARE_TYPE_TALK);
                    }
                }
                // Reset even when no URL came back, so the next dialog starts from unchecked.
                isShowqty = false;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                isShowqty = false;
                JhtDialog.showError(HandleGoodsActivity.this, msg);
            }
        });
    }


    /**
     * 分享图片
     *
     * @param list 商品sku集合
     */
    private void startShare(ArrayList<SkuModel> list, String remark) {
        // Keeps SKUs that have a picture. A SKU with a color is kept only if its color differs
        // from the last kept one, so adjacent same-color SKUs give one picture; a SKU without a
        // color needs a non-empty properties_value.
        if (list != null && list.size() != 0) {
            ArrayList<SkuModel> localList = new ArrayList<>();
            for (SkuModel model : list) {
                if (model != null) {
                    if (!TextUtils.isEmpty(model.color)) {
                        if (!TextUtils.isEmpty(model.pic)) {
                            if (localList.size() == 0) {
                                localList.add(model);
                            } else {
                                if (!TextUtils.equals(model.color, localList.get(localList.size() - 1).color)) {
                                    localList.add(model);
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(model.properties_value) && !TextUtils.isEmpty(model.pic)) {
                        localList.add(model);
                    }
                }
            }

            //最多四张图
            List<String> picList = new ArrayList<>();
            List<SkuModel> tempList = new ArrayList<>();
            // Picture cap by the kept count: fewer than 3 keeps all, exactly 3 keeps the first 2,
            // 4 keeps all 4, and more than 4 keeps the first 4. For example, 3 colors give 2
            // images and 6 colors give 4.
            if (localList.size() < 3) {
                for (SkuModel skuModel : localList) {
                    if (!TextUtils.isEmpty(skuModel.pic)) {
                        picList.add(skuModel.pic);
                    }
                }
            } else if (localList.size() == 3) {
                tempList = new ArrayList<>(localList.subList(0, 2));
                for (SkuModel skuModel : tempList) {
                    if (!TextUtils.isEmpty(skuModel.pic)) {
                        picList.add(skuModel.pic);
                    }
                }
            } else if (localList.size() == 4) {
                for (SkuModel skuModel : localList) {
                    if (!TextUtils.isEmpty(skuModel.pic)) {
                        picList.add(skuModel.pic);
                    }
                }
            } else if (localList.size() > 4) {
                tempList = new ArrayList<>(localList.subList(0, 4));
                for (SkuModel skuModel : tempList) {
                    if (!TextUtils.isEmpty(skuModel.pic)) {
                        picList.add(skuModel.pic);
                    }
                }
            }
            // Stops before composing when no kept SKU has a picture URL.
            if (picList.size() == 0) {
                showToast("暂无图片");
                return;
            }
            ShareComponseHelper.getInstance().componseShareImages(HandleGoodsActivity.this, picList, remark);
        } else {
            showToast("未获取到图片");
        }
    }


    private void showShareDialog() {
        // Needs a single selection recorded in the adapter. getSkuList resets it to -1 after every
        // load, so the user must pick a row after the last page has loaded.
        if (mAdapter != null && mAdapter.getLastSelectIndex() < 0) {
            showToast("请选择一个商品");
            return;
        }
        // Clears the flag from any earlier dialog; the checkbox listener below sets it while this
        // dialog is open.
        isShowqty = false;
        JhtDialog jhtDialog = new JhtDialog(this);
        jhtDialog.setType(JhtDialog.TYPE.INPUT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog hands over its input field through the tag of the clicked
                        // view.
                        EditText editText = (EditText) v.getTag();
                        String remark = editText.getText().toString();
                        if (mAdapter != null) {
                            // The selection is read again at confirm time, since it can change
                            // while the dialog is open.
                            int index = mAdapter.getLastSelectIndex();
                            if (index >= 0) {
                                SkuCheckModel model = mAdapter.getData().get(index);
                                getSkuByIid(model, remark);
                            } else {
                                showToast("请选择一个商品");
                            }
                        }
                    }
                }).setTitle("确认分享")
                .setEtCoustomLength(100)
                .setHint("添加分享说明(最多100字)")
                .setCheckBoxText("显示商品库存给对方")
                .setInputType(JhtDialog.INPUT_TYPE.TEXT)
                .setSureText("确定分享")
                .setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isShowqty = isChecked;
                    }
                }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the chooser started from the title bar. data is read without a
        // null check, so a RESULT_OK reply must carry an Intent; the chosen supplier's name
        // becomes the page title.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
            if (supplierModel != null) {
                setText(R.id.top_title, supplierModel.name);
            }
        }
    }

    private void getSkuList() {
        List<Object> params = new ArrayList<>();
        // Parameters are page index, page size, then a JSON filter that sends the search text as
        // both jx and keyword, with fuzzy search on and category and sort left empty.
        params.add(pageIndex);
        params.add(pageSize);
        JSONObject object = new JSONObject();
        object.put("jx", mEditText.getText().toString());
        object.put("isfuzzy", "true");
        object.put("keyword", mEditText.getText().toString());
        object.put("c_id", "");
        object.put("orderByStr", "");
        object.put("sortType", "");
        params.add(object.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx", "GetPageItem", params, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel res, String msg) {
                // Runs on every success, later pages included, so a refresh indicator never stays
                // open.
                mRefreshLayout.finishRefresh(true);
                List<ProductModel> products = res.datas;
                if (products == null) {
                    products = new ArrayList<>();
                }
                // Drops the extra item when the server returns pageSize + 1 (41), leaving 40 rows
                // to show.
                if (products != null && products.size() == pageSize + 1) {
                    products.remove(products.get(products.size() - 1));
                }
                // Converts ProductModel to SkuCheckModel through a JSON round trip, so fields with
                // matching names carry over.
                List<SkuCheckModel> skuList = JSON.parseArray(JSON.toJSONString(products), SkuCheckModel.class);

                // An empty first page shows a toast and returns without touching the list. An
                // empty later page goes on, so loadMoreEnd runs below because 0 < 40.
                if (products == null || products.isEmpty()) {
                    if (pageIndex == 1) {
                        showToast("未查询到相关数据");
                        return;
                    }
                }
                if (pageIndex == 1) {
                    hasLabelIIdArray.clear();
                }

                // New rows take the select-all state. In recommend or hot mode, rows whose lables
                // already contain that mode's label are forced selected and recorded, so they
                // count as selected on submit unless the user deselects them.
                for (SkuCheckModel model : skuList) {
                    model.isSelected = isAllSelect;
                    //将已存在的标签设置成选中
                    if (model.lables != null &&
                            ((mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET && model.lables.contains("绿色标"))
                                    || (mHandleGoodsEnum == HandleGoodsEnum.HOT_SET && model.lables.contains("红色标")))) {
                        if (!hasLabelIIdArray.contains(model.i_id)) {
                            hasLabelIIdArray.add(model.i_id);
                        }
                        model.isSelected = true;
                    }
                }
                // A short page means there is nothing further to load.
                if (products.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(true);
                    mAdapter.setNewData(skuList);
                } else {
                    // After the trim the size is at most pageSize, so loadMoreComplete runs only
                    // for a full page of 40.
                    if (products.size() == pageSize || products.size() == pageSize + 1) {
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(skuList);
                }
                if (mAdapter != null) {
                    // The old single-selection index may point at a different row after rows are
                    // replaced or appended, so it is cleared after each load.
                    mAdapter.setLastSelect(-1);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed first page ends the refresh as failed; a failed later page rolls
                // pageIndex back so load-more retries that page.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mAdapter.loadMoreFail();
                    pageIndex = pageIndex - 1;
                }
                DialogJst.showError(HandleGoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);

            }
        });
    }

    /**
     * 获取已选中的商品
     */
    private ArrayList<String> getSelectedIIds() {
        // Ids come in adapter order; the list is empty when nothing is selected.
        ArrayList<String> iidArray = new ArrayList<>();
        List<SkuCheckModel> modelList = mAdapter.getData();
        if (modelList != null && modelList.size() > 0) {

            for (SkuCheckModel model : modelList) {
                if (model.isSelected) {
                    iidArray.add(model.i_id);
                }
            }
        }

        return iidArray;
    }

    /**
     * 获取需要添加标签的商品
     */
    private JSONObject getAddObject() {
        // Any mode other than RECOMMEND_SET, hot included, gets the second label string.
        String lable = mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET ? "绿色标" : "红色标";
        JSONObject object = new JSONObject();
        object.put("set_type", "add");
        JSONArray skuArray;
        String skuids = "";
        String labelStr = "";
        // Builds two parallel comma-separated strings with one label per SKU id. For example,
        // {A:[1,2], B:[3]} gives skuids "1,2,3" and three labels; the order across items follows
        // HashMap iteration.
        for (String iid : skusMap.keySet()) {
            skuArray = skusMap.get(iid);
            for (int index = 0; index < skuArray.size(); index++) {
                skuids = skuids + skuArray.get(index) + ",";
                labelStr = labelStr + lable + ",";
            }
        }
        // Both strings hold the same number of entries, so the same single trailing comma is cut
        // from each.
        if (skuids.endsWith(",")) {
            skuids = skuids.substring(0, skuids.length() - 1);
            labelStr = labelStr.substring(0, labelStr.length() - 1);
        }
        object.put("labels", labelStr);
        object.put("skuids", skuids);
        return object;
    }

    /**
     * 获取需要移除标签的商品
     */
    private JSONObject getRemoveObject() {
        // Second entry of the command array posted by setLabels, sent with empty labels and
        // skuids.
        JSONObject object = new JSONObject();
        object.put("set_type", "remove");
        object.put("labels", "");
        object.put("skuids", "");
        return object;
    }

    private void setLabels() {
        List<Object> params = new ArrayList<>();
        JSONArray array = new JSONArray();
        array.add(getAddObject());
        array.add(getRemoveObject());
        // Posts one JSON array holding the add command and then the remove command; on success the
        // activity sets RESULT_OK and closes.
        params.add(array.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "ItemLabelCommand", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object res, String msg) {
                showToast("设置成功");
                HandleGoodsActivity.this.setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                JhtDialog.showError(HandleGoodsActivity.this, msg);
            }
        });
    }

    /**
     * 通过ids集合获取sku
     */
    private void LoadSkusByIIds() {
        List<Object> params = new ArrayList<>();
        List<SkuCheckModel> modelList = mAdapter.getData();
        String iids = "";
        if (modelList != null && modelList.size() > 0) {

            for (SkuCheckModel model : modelList) {
                if (model.isSelected) {
                    // Joins the selected item ids with commas. With nothing selected, the
                    // parameter is an empty string.
                    iids = iids + model.i_id + ",";
                }
            }
        }
        if (iids.endsWith(",")) {
            iids = iids.substring(0, iids.length() - 1);
        }
        params.add(iids);

        NetHelper.post("/jht/webapi/item.aspx", "GetItemSkuIdsByItemIds", params, new RequestCallBack<ArrayList<JSONObject>>() {
            @Override
            public void onSuccess(ArrayList<JSONObject> res, String msg) {
                // A null response does nothing. Otherwise the map is rebuilt from scratch, keyed
                // by each entry's iid, before print or setLabels reads it.
                if (res != null) {
                    skusMap.clear();
                    for (int i = 0; i < res.size(); i++) {
                        JSONObject object = res.get(i);
                        skusMap.put(object.getString("iid"), object.getJSONArray("sku"));
                    }
                    if (mHandleGoodsEnum == HandleGoodsEnum.RPINT) {
                        print();
                    } else {
                        setLabels();
                    }

                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                JhtDialog.showError(HandleGoodsActivity.this, msg);

            }
        });
    }

    private void print() {
        JSONArray array = new JSONArray();
        if (!skusMap.isEmpty()) {
            for (String key : skusMap.keySet()) {
                JSONArray jsonArray = skusMap.get(key);
                // One print entry per SKU id, each with qty 1 and copies 1; an empty map gives an
                // empty skus array.
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("sku_id", jsonArray.getString(i));
                    object.put("qty", 1);
                    object.put("copies", 1);
                    array.add(object);
                }

            }
        }
        // Created on the first print with the TAGS type and reused for later prints in this
        // activity.
        if (printHelper == null) {
            printHelper = new PrintManager(this, PrintTypeEnum.TAGS);
        }
        JSONObject object = new JSONObject();
        object.put("skus", array);
        printHelper.print(object);
    }

    /**
     * 设置供应商
     */
    private void setSupplier() {
        // Checks run in order: first a selection, then a chosen supplier.
        ArrayList<String> selectedList = getSelectedIIds();
        if (selectedList.isEmpty()) {
            showToast("请至少选择一个商品");
            return;
        }
        if (supplierModel == null) {
            showToast("请点击右上角选择供应商");
            return;
        }
        List<Object> params = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("supplier_id", supplierModel.supplier_id);
        object.put("supplier_name", supplierModel.name);
        // The selected item id list goes under the "idds" key and is serialized as a JSON array.
        object.put("idds", selectedList);
        params.add(object.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "ItemsBindSupplier", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object res, String msg) {
                showToast("设置成功");
                HandleGoodsActivity.this.setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                JhtDialog.showError(HandleGoodsActivity.this, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the list held by the ShareComponseHelper singleton when this screen is
        // destroyed.
        ShareComponseHelper.getInstance().recycleList();
    }
}
