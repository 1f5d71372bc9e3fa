/*
 * Lets the user search locally stored products by name or i_id, tap one, load its SKUs from the
 * server and return either the product or a chosen SKU to the caller. When started with a "skus"
 * list, it steps through the SKUs whose exists is "false" one at a time. Each one is replaced in
 * that list by the SKU the user picks, and the pairing is recorded in needBindSkuJson. After the
 * last one, the updated list and the pairing JSON are returned together. A goods grid and a SKU
 * list share one area; showGoodsLayout and showSkusLayout switch between them, and typing reruns
 * the search from page one.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.adapter.ChooseSkuAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 选择商品activity
 */
public class ChooseSkuActivity extends BaseActivity {
    private EditText searchEdit;
    private RecyclerView mRecyclerView, mSkusRecycleView;
    private ChooseSkuAdapter mSearchAdapter, mSkusAdadpter;
    /**
     * Up to two recently handled products, newest first, shown under a header row when the search
     * box is empty; filled only by addCurGoodsToHistory.
     */
    private ArrayList<ProductModel> historySearchGooods = new ArrayList<>();
    private CheckBox skuCheckBox, iIdCheckBox;
    private TextView cancelBtn;
    /**
     * Product last tapped in the grid when it was not returned at once; bindNext moves it into the
     * history when it advances to the next unbound SKU.
     */
    private ProductModel curSerchGoodsModel = null;
    private String drpId;
    /**
     * Read from the intent; 1 shows the SKU check box and, while that box is unchecked, lets a
     * product tap return the product itself.
     */
    private int pageEnum = 0;
    /**
     * skus is the caller's full list and is updated in place as SKUs are replaced; unbindSkus is
     * its "false" subset in the same order. unbindSkus stays null when no list was passed, and the
     * SKU tap handlers use that null to return a single SKU instead.
     */
    private ArrayList<SkuCheckModel> skus, unbindSkus;
    private boolean isFromH5 = false;
    /**
     * SKU shown in the header and being replaced; notifySku uses it to find its position and to
     * copy order fields onto the new choice.
     */
    private SkuCheckModel curDrpSku;
    ImageView goodImg;
    private String iId;
    /**
     * Collects, under the key "map", one object per replacement linking the chosen sku_id to the
     * replaced SKU's shop_sku_id and oi_id.
     */
    private JSONObject needBindSkuJson = new JSONObject();
    /**
     * pageIndex is 1-based: doSearch resets it to 1 and load-more increments it, so pageIndex 3
     * with pageSize 20 reads rows from offset 40.
     */
    private int pageSize = 20, pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener, because the listeners attach to views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sku);
        if (getIntent() == null) {
            finish();
        }
        initView();
        initListener();
        pageEnum = getIntent().getIntExtra("pageEnum", 0);
        if (pageEnum == 1) {
            skuCheckBox.setVisibility(View.VISIBLE);
        }
        // A "skus" list takes precedence; the single "sku" extra is read only when no list was
        // passed. If every SKU already exists, the header stays hidden and unbindSkus is empty.
        skus = (ArrayList<SkuCheckModel>) getIntent().getSerializableExtra("skus");
        if (skus != null) {
            unbindSkus = getUnbinSkus();
            if (unbindSkus.size() > 0) {
                findViewById(R.id.layout_sku).setVisibility(View.VISIBLE);
                iIdCheckBox.setVisibility(View.GONE);
                // Starts the walk at the first unbound SKU; bindNext advances it after each
                // choice.
                bindSku(this.unbindSkus.get(0));
            }
        } else {
            SkuCheckModel skuCheckModel = (SkuCheckModel) getIntent().getSerializableExtra("sku");
            if (skuCheckModel != null) {
                findViewById(R.id.layout_sku).setVisibility(View.VISIBLE);
                bindSku(skuCheckModel);
            }
        }
        // The mere presence of a "from" extra sets this flag. Because the check box listener is
        // already attached, setChecked here also saves the value to the stored checkSku setting
        // when the value changes.
        isFromH5 = getIntent().hasExtra("from");
        if (isFromH5) {
            boolean isCheck = getIntent().getBooleanExtra("checkSku", false);
            skuCheckBox.setChecked(isCheck);
            if (isCheck) {
                // When checking is forced on, the box stays visible but disabled so the user
                // cannot switch it off; otherwise both boxes are hidden.
                skuCheckBox.setEnabled(false);
                skuCheckBox.setVisibility(View.VISIBLE);
                iIdCheckBox.setVisibility(View.GONE);
            } else {
                iIdCheckBox.setVisibility(View.GONE);
                skuCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the SKU's i_id, sku_id, spec and picture in the header and makes it curDrpSku. The
     * image view is looked up once and reused on later calls.
     */
    private void bindSku(SkuCheckModel sku) {
        curDrpSku = sku;
        setText(R.id.tv_i_id, sku.i_id);
        setText(R.id.tv_sku_id, sku.sku_id);
        setText(R.id.tv_spec, sku.properties_value);
        if (goodImg == null) {
            goodImg = (ImageView) findViewById(R.id.iv_goods);
        }
        gotoShowImgActUrl(sku.pic, goodImg);
    }

    /**
     * Keeps the order of skus and compares exists with "false" ignoring case; any other value
     * counts as already bound.
     */
    private ArrayList<SkuCheckModel> getUnbinSkus() {
        ArrayList<SkuCheckModel> list = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : skus) {
            if (skuCheckModel.exists.equalsIgnoreCase("false")) {
                list.add(skuCheckModel);
            }
        }
        return list;
    }

    private void initView() {
        initTitleLayout("选择商品");
        skuCheckBox = (CheckBox) findViewById(R.id.check_sku);
        drpId = getIntent().getStringExtra("drpId");
        iId = getIntent().getStringExtra("iId");
        cancelBtn = (TextView) findViewById(R.id.btn_cancel);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns: product cards take one column each, while the history header (type 2) and
        // SKU rows (type 1) span both. For example, a header followed by two products gives a
        // full-width header row, then the two cards side by side.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mSearchAdapter = new ChooseSkuAdapter(null);
        mSearchAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                GroupItem obj = mSearchAdapter.getData().get(position);
                // 历史标题和规格行占满一整行
                switch (obj.getItemType()) {
                    case 0:
                        return 1;
                    case 2:
                        return 2;
                    case 1:
                        return 2;
                }
                return 1;
            }
        });
        // 设置适配器
        mSearchAdapter.bindToRecyclerView(mRecyclerView);
        // The SKU list is a plain vertical list with a footer view after the last row.
        mSkusRecycleView = (RecyclerView) findViewById(R.id.recyclerView_skus);
        mSkusAdadpter = new ChooseSkuAdapter(null);
        mSkusRecycleView.setLayoutManager(new LinearLayoutManager(this));
        View footerView = getLayoutInflater().inflate(R.layout.footer_room, null);
        mSkusAdadpter.setFooterView(footerView);
        mSkusAdadpter.bindToRecyclerView(mSkusRecycleView);
        searchEdit = (EditText) findViewById(R.id.ed_search);
        // Focus starts in the search box, so the goods grid is the first layout the user sees.
        searchEdit.requestFocus();
        iIdCheckBox = (CheckBox) findViewById(R.id.check_i_id);
        if (!StringUtil.isEmpty(iId)) {
            iIdCheckBox.setText(iId);
        }
        iIdCheckBox.setVisibility(View.GONE);
    }

    public void initListener() {
        // The check box starts from the stored checkSku setting, which defaults to true, and every
        // change is written back to that setting.
        boolean checkSku = mSp.getJustSettingBoolean("checkSku", true);
        skuCheckBox.setChecked(checkSku);
        skuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSp.addJustSettingBoolean("checkSku", isChecked);
            }
        });
        // Checking the box copies its i_id text into the search box, which runs the search through
        // the text watcher; unchecking clears the box, which shows the history instead.
        iIdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    searchEdit.setText(iIdCheckBox.getText().toString());
                } else {
                    searchEdit.setText("");
                }
            }
        });
        // Every text change switches back to the goods grid and reruns the search from page one.
        // Programmatic setText calls, such as the one in bindNext, trigger this too.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                showGoodsLayout();
                doSearch(searchEdit.getText().toString());
            }
        });
        // Regaining focus brings the grid back and styles the cancel button. The cancel button
        // reacts only while its text equals the label set here.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showGoodsLayout();
                    cancelBtn.setBackgroundColor(Color.parseColor("#efefef"));
                    cancelBtn.setTextColor(Color.parseColor("#0c9af8"));
                    cancelBtn.setText("取消");

                }
            }
        });
        // Returning true consumes the keyboard action key, so it does nothing beyond the searching
        // that text changes already do.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        mSearchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The SKU request is sent in every case, before deciding whether to return the
                // product directly.
                ProductModel model = (ProductModel) mSearchAdapter.getData().get(position).getData();
                getSkuByIid(model.i_id);
                // The product is returned with result code 0, plus its i_id under item_result when
                // isFromH5 is set. Otherwise focus is cleared and the product is kept so it can
                // later enter the history.
                if (pageEnum == 1 && !skuCheckBox.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("productModel", model);
                    if (isFromH5) {
                        intent.putExtra("item_result", model.i_id);
                    }
                    setResult(0, intent);
                    finish();
                    playEnd();
                } else {
                    searchEdit.clearFocus();
                    curSerchGoodsModel = model;
                }
            }
        });

        mSearchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances to the next page and queries with the current text. A short page ends
                // paging: with pageSize 20, a page of 13 rows calls loadMoreEnd. A full page of 20
                // allows another request, and null or empty results end paging.
                pageIndex++;
                List<ProductModel> models = getGoods(searchEdit.getText().toString());
                if (models != null && models.size() > 0) {
                    if (models.size() < pageSize) {
                        mSearchAdapter.loadMoreEnd();
                    } else {
                        mSearchAdapter.loadMoreComplete();
                    }
                    List<GroupItem> items = new ArrayList<>();
                    for (int i = 0; i < models.size(); i++) {
                        GroupItem item = new GroupItem();
                        item.setType(0);
                        item.setData(models.get(i));
                        items.add(item);
                    }
                    mSearchAdapter.addData(items);
                } else {
                    mSearchAdapter.loadMoreEnd();
                }

            }
        }, mRecyclerView);
        mSearchAdapter.setEmptyView(R.layout.layout_empty);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the button shows the cancel label and swaps the visible list. If
                // the grid is hidden the grid is shown; otherwise the SKU list is shown.
                if (cancelBtn.getText().toString().equals("取消")) {
                    if (mRecyclerView.getVisibility() == View.GONE) {
                        showGoodsLayout();
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        showSkusLayout();
                        mSkusAdadpter.notifyDataSetChanged();
                    }
                }
            }
        });

        mSkusAdadpter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        mSkusAdadpter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped child view carries its SkuCheckModel as its tag. A view without a tag
                // is ignored.
                SkuCheckModel model = (SkuCheckModel) view.getTag();
                if (model != null) {
                    if (unbindSkus != null) {
                        // In bind mode, a JSON round trip makes a separate copy, so the shown
                        // model is not altered. The copy takes drp_price as sale_price and is
                        // marked as existing before it replaces curDrpSku.
                        SkuCheckModel verifySku = JSONObject.parseObject(JSON.toJSONString(model), SkuCheckModel.class);
                        verifySku.sale_price = verifySku.drp_price;
                        verifySku.exists = "true";
                        notifySku(verifySku);
                    } else {
                        // Outside bind mode, the SKU is returned with RESULT_OK; when isFromH5 is
                        // set, its JSON form is added under item_result.
                        Intent intent = new Intent();
                        intent.putExtra("sku", model);
                        if (isFromH5) {
                            intent.putExtra("item_result", JSON.toJSONString(model));
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                        playEnd();
                    }
                }

            }
        });

        mSkusAdadpter.setOnSkuSelectListener(new ChooseSkuAdapter.OnSkuSelectListener() {
            @Override
            public void onSkuSelected(SkuCheckModel skuModel) {
                // Same as the tap handler above, except that price is also set to drp_price and
                // the direct-return path adds no item_result extra.
                if (unbindSkus != null) {
                    SkuCheckModel verifySku = JSONObject.parseObject(JSON.toJSONString(skuModel), SkuCheckModel.class);
                    verifySku.sale_price = verifySku.drp_price;
                    verifySku.exists = "true";
                    verifySku.price = verifySku.sale_price;
                    notifySku(verifySku);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("sku", skuModel);
                    setResult(RESULT_OK, intent);
                    finish();
                    playEnd();
                }
            }
        });
        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the scanner with request code 10; onActivityResult reads the scanned text
                // and searches for it.
                Intent intent = new Intent(ChooseSkuActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
    }

    /**
     * Expects curSerchGoodsModel to be set by a grid tap. Entries with the same i_id, ignoring
     * case, are dropped, the product goes to the front and the list is cut to two. For example,
     * [A, B] plus C gives [C, A, B] and then [C, A].
     */
    private void addCurGoodsToHistory() {

        for (int i = 0; i < historySearchGooods.size(); i++) {
            if (historySearchGooods.get(i).i_id.equalsIgnoreCase(curSerchGoodsModel.i_id)) {
                historySearchGooods.remove(i);
            }
        }
        historySearchGooods.add(0, curSerchGoodsModel);
        if (historySearchGooods.size() > 2) {
            historySearchGooods.remove(2);
        }
    }

    private void notifySku(SkuCheckModel skuCheckModel) {
        // The position in unbindSkus is taken before anything changes; bindNext uses it to pick
        // the next SKU. Nothing at all happens when the chosen SKU has no sku_id.
        int index = unbindSkus.indexOf(curDrpSku);
        if (skuCheckModel != null && !StringUtil.isEmpty(skuCheckModel.sku_id)) {
            int index_skus = skus.indexOf(curDrpSku);
            // Its own drp_price becomes its price.
            skuCheckModel.price = skuCheckModel.drp_price;
            if (curDrpSku != null) {
                // The chosen SKU inherits order-side fields (quantities, bill type, order item id,
                // shop sku id) from the SKU it replaces.
                skuCheckModel.isFromOrder = curDrpSku.isFromOrder;
                skuCheckModel.checked_qty = curDrpSku.checked_qty;
                skuCheckModel.initQty = curDrpSku.initQty;
                skuCheckModel.updateQty = curDrpSku.updateQty;
                skuCheckModel.billType = curDrpSku.billType;
                skuCheckModel.oi_id = curDrpSku.oi_id;
                skuCheckModel.shop_sku_id = curDrpSku.shop_sku_id;
                // oldUnBindSku always points to the first unbound SKU in a chain of replacements:
                // if curDrpSku is itself a replacement, its own original is carried forward.
                if (curDrpSku.oldUnBindSku != null) {
                    skuCheckModel.oldUnBindSku = curDrpSku.oldUnBindSku;
                } else {
                    skuCheckModel.oldUnBindSku = curDrpSku;
                }
            }
            Log.d("choosesku", "-----notifySku");
            // The choice takes the replaced SKU's place at the same index in skus. If curDrpSku is
            // not found there, skus is left as it was, but the pairing is still recorded and the
            // walk still advances.
            if (index_skus > -1) {
                skus.remove(index_skus);
                skus.add(index_skus, skuCheckModel);
            }
            if (curDrpSku != null) {
                addNeedBindSku(skuCheckModel.sku_id, curDrpSku.shop_sku_id, curDrpSku.oi_id);
            }
            playEnd();
            bindNext(index);

        }
    }

    /**
     * Creates the "map" array on the first call and appends to it afterwards, without merging
     * duplicates. After two replacements, needBindSkuJson holds a map array of two sku_id,
     * purchaser_sku_id and oi_id objects.
     */
    private void addNeedBindSku(String sku_id, String pu_sku_id, String oi_id) {
        JSONArray jsonArray = null;
        if (needBindSkuJson.containsKey("map")) {
            jsonArray = needBindSkuJson.getJSONArray("map");
        } else {
            jsonArray = new JSONArray();
        }
        JSONObject skuJson = new JSONObject();
        skuJson.put("sku_id", sku_id);
        skuJson.put("purchaser_sku_id", pu_sku_id);
        skuJson.put("oi_id", oi_id);
        jsonArray.add(skuJson);
        needBindSkuJson.put("map", jsonArray);
    }

    private void bindNext(int index) {
        // With three unbound SKUs, index 0 or 1 moves on to the next one and clears the search,
        // which shows the history. Index 2 fails the test, so the whole skus list and the pairing
        // JSON string are returned with RESULT_OK.
        if (index < unbindSkus.size() - 1) {
            addCurGoodsToHistory();
            bindSku(unbindSkus.get(index + 1));
            searchEdit.setText("");
        } else {
            Intent intent = new Intent();
            intent.putExtra("skus", skus);
            intent.putExtra("needBindSkuJson", needBindSkuJson.toJSONString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns the first SKU in skus whose sku_id matches ignoring case, skipping the curDrpSku
     * object itself by reference, or null if there is none.
     */
    private SkuCheckModel getSameSku(SkuCheckModel model) {
        for (SkuCheckModel skuCheckModel : skus) {
            if (skuCheckModel.sku_id.equalsIgnoreCase(model.sku_id) && skuCheckModel != curDrpSku) {
                return skuCheckModel;
            }
        }
        return null;
    }


    private void doSearch(String txt) {

        List<GroupItem> items = new ArrayList<>();
        // Any new search restarts paging, so a later load-more request reads page 2 of this text.
        pageIndex = 1;
        if (!StringUtil.isEmpty(txt)) {

            // A null result from a failed query leaves items empty, so the grid shows its empty
            // view.
            List<ProductModel> data = getGoods(txt);
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setType(0);
                    groupItem.setData(data.get(i));
                    items.add(groupItem);
                }
            }
        } else {
            items.addAll(getHistoryData());
        }
        // setNewData replaces the grid contents rather than appending to them.
        mSearchAdapter.setNewData(items);
    }

    /**
     * Returns a type 2 header followed by one type 0 row per history product, or an empty list
     * when there is no history.
     */
    private List<GroupItem> getHistoryData() {
        List<GroupItem> items = new ArrayList<>();
        if (historySearchGooods.size() > 0) {
            GroupItem historyTxt = new GroupItem();
            historyTxt.setType(2);
            items.add(historyTxt);
            for (int i = 0; i < historySearchGooods.size(); i++) {
                GroupItem item = new GroupItem();
                item.setType(0);
                item.setData(historySearchGooods.get(i));
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                switch (resultCode) {
                    // Result code 7 from the scanner carries the scanned code under "text". The
                    // text goes into the search box and is then searched.
                    case 7:
                        String text = data.getStringExtra("text");
                        searchEdit.setText(text);
                        showGoodsLayout();
                        doSearch(text);
                        break;
                    default:
                        break;
                }


        }
    }

    private List<ProductModel> getGoods(String txt) {
        List<ProductModel> models = null;
        try {
            // Queries the local database for products whose name or i_id contains txt, as a LIKE
            // pattern, one page at a time. For example, pageIndex 2 gives offset 20 and returns
            // rows 21 to 40.
            models = DbHelper.getDb().selector(ProductModel.class).where("name",
                    "like", "%" + txt + "%").or("i_id", "like", "%" + txt + "%")
                    .limit(pageSize)
                    .offset((pageIndex - 1) * pageSize)
                    .findAll();
        } catch (DbException e) {
            // On a database error, models stays null; every caller treats null as no results.
            e.printStackTrace();
        }
        return models;
    }


    /**
     * Sends a single JSON string holding i_id and drp_co_id, where drp_co_id is drpId or "0" when
     * drpId is empty.
     */
    private void getSkuByIid(String i_id) {
        List<Object> params = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("i_id", i_id);
        if (!StringUtil.isEmpty(drpId)) {
            json.put("drp_co_id", drpId);
        } else {
            json.put("drp_co_id", "0");
        }
        params.add(json.toJSONString());

        // With a drpId, GetItemSkus returns the SKU list directly. Without one, GetItem returns
        // the product, whose skus are converted through JSON into SkuCheckModel objects.
        if (!StringUtil.isEmpty(drpId)) {
            DialogJst.startLoading(this);
            NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetItemSkus",
                    params, new RequestCallBack<ArrayList<SkuCheckModel>>() {
                        @Override
                        public void onSuccess(ArrayList<SkuCheckModel> data, String msg) {
                            DialogJst.stopLoading();
                            if (data != null && !data.isEmpty()) {
                                // BillingDataManager groups the SKUs into ColorSkusModel entries,
                                // each shown as one full-width type 1 row.
                                ArrayList<ColorSkusModel> models = BillingDataManager.getInstance()
                                        .getColorSkusModels(data);
                                List<GroupItem> groupItems = new ArrayList<>();
                                for (int i = 0; i < models.size(); i++) {
                                    GroupItem skuItem = new GroupItem();
                                    skuItem.setType(1);
                                    skuItem.setData(models.get(i));
                                    groupItems.add(skuItem);
                                }
                                mSkusAdadpter.setNewData(groupItems);
                            }
                            // The view switches to the SKU list even when no SKUs came back; in
                            // that case the previous rows stay as they were.
                            showSkusLayout();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure, the loading dialog is closed, the server message is
                            // shown and the grid stays in place.
                            DialogJst.stopLoading();
                            JhtDialog.showError(ChooseSkuActivity.this, msg);
                        }
                    });
        } else {
            DialogJst.startLoading(this);
            NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetItem",
                    params, new RequestCallBack<ProductModel>() {
                        @Override
                        public void onSuccess(ProductModel data, String msg) {
                            DialogJst.stopLoading();
                            if (data != null && data.skus != null) {
                                List<SkuCheckModel> models = JSON.parseArray(JSON.toJSONString(data.skus),
                                        SkuCheckModel.class);

                                ArrayList<ColorSkusModel> colorSkusModels = BillingDataManager.getInstance()
                                        .getColorSkusModels((ArrayList<SkuCheckModel>) models);
                                List<GroupItem> groupItems = new ArrayList<>();
                                for (int i = 0; i < colorSkusModels.size(); i++) {
                                    GroupItem skuItem = new GroupItem();
                                    skuItem.setType(1);
                                    skuItem.setData(colorSkusModels.get(i));
                                    groupItems.add(skuItem);

                                }
                                mSkusAdadpter.setNewData(groupItems);
                            }
                            showSkusLayout();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogJst.stopLoading();
                            JhtDialog.showError(ChooseSkuActivity.this, msg);
                        }
                    });
        }
    }

    private void showGoodsLayout() {
        // Switches only when the grid is hidden, so repeated calls from the text and focus
        // listeners change nothing.
        if (mRecyclerView.getVisibility() == View.GONE) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mSkusRecycleView.setVisibility(View.GONE);
            searchEdit.requestFocus();
        }
    }

    private void showSkusLayout() {
        if (mSkusRecycleView.getVisibility() == View.GONE) {
            mRecyclerView.setVisibility(View.GONE);
            mSkusRecycleView.setVisibility(View.VISIBLE);
            // Clearing focus here keeps the focus listener from switching straight back to the
            // grid.
            searchEdit.clearFocus();
        }

    }
}
