/*
 * Lets the user search products page by page by keyword, open a product to load its SKUs, and set
 * a sale or return quantity for each SKU, then hands the chosen SKUs back to the calling screen.
 * SearchItemPage turns each result page into GroupItem rows. Tapping a group either toggles its
 * rows or calls getSkuByIid, whose response bindData attaches as ChildItem rows. Every quantity
 * edit, from the plus/minus buttons or from typing, goes through notifyCheckedQtyChange, which
 * keeps selectedSaleModels and selectedReturnModels in step and refreshes the count label; the
 * group's totals are then summed again from its children. The shared billType field decides which
 * quantity field and which selected list an edit touches, and commit returns tagged copies of both
 * lists.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.ProductRequestModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.adapter.NhkdGoodsAdapter;
import com.tortarel.juhuotong.ui.home.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品页面 先展示spu，再展开sku
 */
public class ChooseNhkdGoodsActivity extends MainBaseActivity implements View.OnClickListener {
    private Button commitBtn;
    private TextView selectedCountText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvProductList;
    private EditText kuanEdit;
    private RadioGroup saleTypeGroup;//单据类型
    private NhkdGoodsAdapter expandListAdapter;
    String drp_id;
    String key;
    SearchModel searchModel;
    String supplier_id;//供应商
    /**
     * Sent as the page size to GetPageItem; any page with fewer rows than this is taken as the
     * last one.
     */
    private int pageSize = 42;
    /**
     * One-based page number: load-more raises it before requesting, refresh resets it to 1, and a
     * failed later page lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Raised on every search so that callbacks from requests that have since been replaced are
     * dropped.
     */
    private int searchSeq = 0;
    /**
     * May be replaced by the "billType" intent extra and then changes with the radio group; it
     * picks which quantity field and which selected list every edit works on.
     */
    private BillType billType = BillType.SALE;//默认销售
    String wms_id;
    int pfkdIndex = 0;

    private boolean isPfkd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initData reads the search key that initView puts into the keyword
        // box, initView finds the refresh layout and radio group that initRecyclerView wires up,
        // and the first SearchItemPage runs only after the box is filled, so it searches with the
        // passed key.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods);
        initData();
        initView();
        initRecyclerView();
        isShowInputBtn = false;
        SearchItemPage();
        initTitleLayout("");
    }

    private void initData() {
        // The caller must start this screen with extras, since the next lines read from them
        // without a null check.
        Bundle extras = getIntent().getExtras();
        drp_id = extras.getString("drpId");
        key = extras.getString("key");
        supplier_id = extras.getString("supplier_id");

        // True only when the shared billing state holds a sale order.
        isPfkd = BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER;
        wms_id = extras.getString("wms_id");
        // Falls back to 0 when the caller does not pass an index.
        pfkdIndex = extras.getInt("pfkdIndex", 0);
    }

    private void initView() {
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitBtn = (Button) findViewById(R.id.btn_commit);
        selectedCountText = (TextView) findViewById(R.id.tv_count_selected);
        commitBtn.setOnClickListener(this);
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        kuanEdit = (EditText) findViewById(R.id.edit_kuan);
        kuanEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An enter or search action in the keyword box restarts the search from page 1;
                // returning true consumes the action in every case.
                if (isKeyEnterNew(actionId, event)) {
                    refresh();
                }
                return true;
            }
        });
        kuanEdit.setTag(R.id.no_clear_focus, "no_clear_focus");
        kuanEdit.setHint("请输入款号或名称");
        SystemUtil.addOnSoftKeyBoardVisibleListener(this, new SystemUtil.OnSoftKeyBoardVisibleListener() {
            @Override
            public void onSoftKeyBoardVisible(boolean visible) {
                // While the label reads "搜索", onClick searches instead of committing.
                commitBtn.setText(visible ? "搜索" : "确认");
            }
        });

        // Prefilling the box here means the first page request already filters by the passed key.
        if (!StringUtil.isEmpty(key)) {
            kuanEdit.setText(key);
        }

        saleTypeGroup = (RadioGroup) findViewById(R.id.group);
        //显示销售/退货切换
        saleTypeGroup.setVisibility(View.VISIBLE);

    }

    private void initRecyclerView() {
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        expandListAdapter = new NhkdGoodsAdapter(this);
        expandListAdapter.bindToRecyclerView(rvProductList);
        expandListAdapter.openLoadAnimation();
        // Load-more raises the page number first; if that request fails, SearchItemPage lowers it
        // again so a retry asks for the same page.
        expandListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                SearchItemPage();
            }
        }, rvProductList);

        expandListAdapter.setOnItemChildClickListener(adapterClickListener);
        expandListAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText editText, String charSequenceBefore, String charSequenceAfter) {
                // Text changes while the field has no focus are ignored, so a setText from
                // addOrMulQty on an unfocused field does not feed back into the selection here.
                if (editText.isFocused()) {


                    // The quantity field's tag holds the ChildItem row it belongs to, and that
                    // row's data is the SKU model being edited.
                    ChildItem childItem = (ChildItem) editText.getTag();
                    SkuCheckModel model = (SkuCheckModel) childItem.getData();
                    if (model != null) {
                        // The typed number goes into the sale or return quantity, depending on the
                        // current bill type; the other quantity stays as it is.
                        switch (billType) {
                            case RETURN:
                                model.checked_return_qty = StringUtil.toInt(editText.getText().toString());
                                break;
                            case SALE:
                                model.checked_qty = StringUtil.toInt(editText.getText().toString());
                                break;
                        }
                        // The selected lists are updated first, and then the group's totals are
                        // summed again from every child row.
                        notifyCheckedQtyChange(model);
                        int totalReturnQty=0;
                        int totalSaleQty = 0;

                        // For example, children with sale quantities 2 and 3 and return quantities
                        // 0 and 1 give the group checkQty 5 and checkReturnQty 1, and only that
                        // group's row is redrawn.
                        GroupItem parentItem = childItem.getParentItem();
                        for(ChildItem item: parentItem.getSubItems()){
                            SkuCheckModel sku = (SkuCheckModel)item.getData();
                            totalSaleQty += sku.checked_qty;
                            totalReturnQty += sku.checked_return_qty;
                        }

                        parentItem.checkReturnQty = totalReturnQty;
                        parentItem.checkQty = totalSaleQty;

                        expandListAdapter.notifyItemChanged(expandListAdapter.getData().indexOf(parentItem));
                    }
                }
            }
        });


        saleTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching type keeps both selected lists; it only changes which quantity the
                // adapter shows and which one later edits change.
                billType = checkedId == R.id.btn_sale ? BillType.SALE : BillType.RETURN;
                expandListAdapter.setBillType(checkedId == R.id.btn_sale ? BillType.SALE : BillType.RETURN);
                expandListAdapter.notifyDataSetChanged();
            }
        });
        // check() is called after the listener is registered, so when it changes the checked
        // button, that listener also passes the type on to the adapter.
        BillType serializableExtra = (BillType) getIntent().getSerializableExtra("billType");
        if (serializableExtra != null) {
            billType = serializableExtra;
            saleTypeGroup.check(billType == BillType.SALE ? R.id.btn_sale : R.id.btn_return);
        }

    }

    BaseQuickAdapter.OnItemChildClickListener adapterClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            if (id == R.id.layout_content) {
                MultiItemEntity entity = expandListAdapter.getItem(position);
                // Taps on a child row's content area do nothing; only group rows expand or load.
                if (entity instanceof ChildItem) return;

                GroupItem item = (GroupItem) entity;
                ProductModel product = (ProductModel) item.getData();

                // Once a group's SKUs are loaded, later taps only toggle it; the header count is
                // added to turn the data index into the position that expand and collapse take.
                if (item.hasSubItem()) {
                    if (item.isExpanded()) {
                        expandListAdapter.collapse(position + expandListAdapter.getHeaderLayoutCount());
                    } else {
                        expandListAdapter.expand(position + expandListAdapter.getHeaderLayoutCount());
                    }
                } else {
                    // The first tap on a group with no children fetches its SKUs; if nothing is
                    // bound, the group stays empty and the next tap fetches again.
                    getSkuByIid(product.i_id, position);
                }


            } else if (id == R.id.btn_add) {
                addOrMulQty(view, true, position);
            } else if (id == R.id.btn_del) {
                addOrMulQty(view, false, position);
            }
        }
    };

    /**
     * The tapped button carries the SKU model as its plain tag and the row's quantity field under
     * the R.id.ed_qty key.
     */
    private void addOrMulQty(View view, boolean isAdd, int position) {
        EditText editText = (EditText) view.getTag(R.id.ed_qty);
        SkuCheckModel model = (SkuCheckModel) view.getTag();
        switch (billType) {
            case SALE:
                if (isAdd) {
                    model.checked_qty++;
                } else {
                    // A decrement at 0 returns early, so quantities never go negative and nothing
                    // is notified; a decrement from 1 to 0 goes on and removes the SKU from its
                    // selected list.
                    if (model.checked_qty <= 0) {
                        return;
                    }
                    model.checked_qty--;
                }
                // Setting the field's text shows the new count; the text listener skips it unless
                // the field has focus.
                editText.setText(model.checked_qty + "");
                break;
            case RETURN:
                if (isAdd) {
                    model.checked_return_qty++;
                } else {
                    if (model.checked_return_qty <= 0) {
                        return;
                    }
                    model.checked_return_qty--;
                }
                editText.setText(model.checked_return_qty + "");

                break;
        }

        notifyCheckedQtyChange(model);
        // position indexes the adapter data; only a child row leads to its group's totals being
        // summed again from all its children.
        MultiItemEntity entity = expandListAdapter.getData().get(position);
        if (entity instanceof ChildItem) {
            GroupItem parentItem = ((ChildItem) entity).getParentItem();

            int totalSaleQty = 0;
            int totalReturnQty = 0;

            for (ChildItem item : parentItem.getSubItems()) {
                SkuCheckModel sku = (SkuCheckModel) item.getData();
                totalSaleQty += sku.checked_qty;
                totalReturnQty += sku.checked_return_qty;
            }

            parentItem.checkReturnQty = totalReturnQty;
            parentItem.checkQty = totalSaleQty;
            expandListAdapter.notifyItemChanged(expandListAdapter.getData().indexOf(parentItem));
        }
    }

    /**
     * Each list holds the row model objects themselves, at most one per sku_id (compared without
     * case), and only while their quantity for that type is not zero.
     */
    private ArrayList<SkuCheckModel> selectedSaleModels = new ArrayList<>();
    private ArrayList<SkuCheckModel> selectedReturnModels = new ArrayList<>();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_commit) {
            // While the soft keyboard is showing, the button reads "搜索", and a tap runs a fresh
            // search instead of committing.
            if (commitBtn.getText().equals("搜索")) {
                refresh();
                return;
            }
            // Commit needs at least one SKU with a sale or return quantity; otherwise it only
            // shows a toast.
            if (selectedReturnModels.isEmpty() && selectedSaleModels.isEmpty()) {
                showToast("请选择商品");
                return;
            }

            // The JSON round trip makes new objects, so setting billType and checked_qty on them
            // does not change the models that the rows still show.
            ArrayList<SkuCheckModel> models = new ArrayList<>();
            for (SkuCheckModel model : selectedSaleModels) {
                SkuCheckModel clone = JSON.parseObject(JSON.toJSONString(model), SkuCheckModel.class);
                clone.billType = BillType.SALE;
                models.add(clone);
            }

            for (SkuCheckModel model : selectedReturnModels) {
                SkuCheckModel clone = JSON.parseObject(JSON.toJSONString(model), SkuCheckModel.class);
                clone.billType = BillType.RETURN;
                // On a return copy, the return quantity is moved into checked_qty; for example, a
                // return quantity of 2 gives a copy with billType RETURN and checked_qty 2.
                clone.checked_qty = model.checked_return_qty;
                models.add(clone);
            }

            Intent intent = new Intent();
            intent.putExtra("skuModels", models);
            // The result holds sale copies first, then return copies; a SKU chosen for both
            // appears twice.
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }

    private void refresh() {
        // Page 1 makes the response replace the whole list instead of adding to it, which drops
        // expanded children and loaded SKUs.
        pageIndex = 1;
        SearchItemPage();
    }

    /**
     * 获取商品款号对应的 sku
     */

    private void getSkuByIid(final String iId, final int position) {
        if (searchModel == null) {
            searchModel = new SearchModel();
        }
        //销售订单
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null) {
            List<Object> param = getParamList(iId);
            if (BillingDataManager.getInstance().getDrpModel() == null) {
                NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItemSkus", param, new RequestCallBack<ArrayList<SkuCheckModel>>() {
                    @Override
                    public void onSuccess(ArrayList<SkuCheckModel> result, String msg) {
                        bindData(result, position);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        JhtDialog.showError(ChooseNhkdGoodsActivity.this, msg);
                    }
                });
            } else {
                NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItemSkus", param, new RequestCallBack<ArrayList<SkuCheckModel>>() {
                    @Override
                    public void onSuccess(ArrayList<SkuCheckModel> result, String msg) {
                        bindData(result, position);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        JhtDialog.showError(ChooseNhkdGoodsActivity.this, msg);
                    }
                });
            }
        } else {
            // The progress indicator is shown only on this path and is dismissed in both
            // callbacks.
            showProgress();
            //常规商品搜索
            List<Object> param = new ArrayList<>();
            JSONObject value = new JSONObject();
            value.put("i_id", iId);
            value.put("drp_co_id", "0");
            param.add(value.toJSONString());
            NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItem", param, new RequestCallBack<ProductModel>() {
                @Override
                public void onSuccess(ProductModel result, String msg) {
                    // A null product or SKU list binds nothing, so the group keeps no children.
                    if (result != null && result.skus != null) {
                        // The product's SKU objects are turned into SkuCheckModel through a JSON
                        // round trip so they carry the quantity fields.
                        List<SkuCheckModel> models = JSON.parseArray(JSON.toJSONString(result.skus), SkuCheckModel.class);
                        bindData(models, position);
                    }
                    dismissProgress();
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    JhtDialog.showError(ChooseNhkdGoodsActivity.this, msg);
                    dismissProgress();

                }
            });
        }


    }

    /**
     * 商品sku 详情参数
     */
    private List<Object> getParamList(String iId) {
        // The request takes one parameter: a JSON string.
        List<Object> param = new ArrayList<>();
        JSONObject value = new JSONObject();
        value.put("i_id", iId);
        value.put("drp_co_id", BillingDataManager.getInstance().getDrpModel().value);
        /***
         * 如果打开了多仓, 则传入选中的仓库
         */
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && BillingDataManager.getInstance().getSelectWareHouseEntity() != null) {
            value.put("wms_co_id", BillingDataManager.getInstance().getSelectWareHouseEntity().id);
        }
        param.add(value.toJSONString());
        return param;
    }

    private void bindData(List<SkuCheckModel> models, int position) {

        // position is the group's index in the adapter data, as passed from the tap handler.
        GroupItem groupItem = (GroupItem) expandListAdapter.getItem(position);
        for (int i = 0; i < models.size(); i++) {
            SkuCheckModel m = models.get(i);
            BillingDataManager.getInstance().setSkuColorAndSize(m);
            ChildItem child = new ChildItem();
            child.setData(m);
            child.setParentItem(groupItem);
            child.i_id = m.i_id;
            child.sku_id = m.sku_id;
            // Quantities already chosen for a SKU, matched on sku_id without case, are copied onto
            // the newly loaded model, so reopened or reloaded products show earlier picks.
            for (SkuCheckModel ss : selectedSaleModels) {
                if (m.sku_id.equalsIgnoreCase(ss.sku_id)) {
                    m.checked_qty = ss.checked_qty;
                    break;
                }
            }
            for (SkuCheckModel ss : selectedReturnModels) {
                if (m.sku_id.equalsIgnoreCase(ss.sku_id)) {
                    m.checked_return_qty = ss.checked_return_qty;
                    break;
                }
            }

            groupItem.addSubItem(child);
            // Only the last child is marked isBottom.
            if (i == models.size() - 1) {
                child.isBottom = true;
            }
        }
        // Expanding right after adding the children shows the new rows under the group.
        expandListAdapter.expand(position);


    }

    /**
     * 搜索商品提交参数
     */
    class SelectBean {
        public String isfuzzy;//是否模糊查询
        public String drp_id;
        public String c_id;
        public String supplier_id;//供应商
        public String i_id;
        public String name;
        public String sku_id;//sku码

        public SelectBean() {}
    }

    /**
     * 搜索
     */
    private void SearchItemPage() {
        // The sequence number is captured so that the callbacks below can tell whether a newer
        // search has started.
        final int seq = ++searchSeq;
        List<Object> param = new ArrayList<>();
        // The parameters go in a fixed order: page number, page size, then a JSON string with the
        // keyword taken from the box.
        param.add(pageIndex);
        param.add(pageSize);
        JSONObject value = new JSONObject();
        value.put("keyword", kuanEdit.getText().toString());
        param.add(value.toJSONString());
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetPageItem", param, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel result, String msg) {
                // For example, two quick searches give seq 1 and 2; when the first response
                // arrives, searchSeq is 2, so it is thrown away.
                if (seq != searchSeq) {
                    return;
                }

                List<ProductModel> productModels = result.datas;
                if (productModels == null) {
                    productModels = new ArrayList<>();
                }
                List<MultiItemEntity> entities = new ArrayList<>();
                for (ProductModel model : productModels) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(model);
                    entities.add(groupItem);

                    //根据当前Model, 设置默认选中数据
                    for(SkuCheckModel ss: selectedReturnModels){
                        if(ss.i_id.equals(model.i_id)){
                            groupItem.checkReturnQty+=ss.checked_return_qty;
                        }
                    }

                    for(SkuCheckModel ss: selectedSaleModels){
                        if(ss.i_id.equals(model.i_id)){
                            groupItem.checkQty+=ss.checked_qty;
                        }
                    }
                }

                // The empty-result toast appears only for the first page, not when load-more runs
                // out.
                if ((productModels == null || productModels.isEmpty()) && pageIndex == 1) {
                    ToastUtil.getInstance().showToast("未查询到相关数据");
                }
                // A short page ends load-more, so the footer stops asking for more pages.
                if (productModels.size() < pageSize) {
                    expandListAdapter.loadMoreEnd();
                }


                //设置数据
                if (pageIndex == 1) {
                    refreshLayout.setRefreshing(false);
                    expandListAdapter.setNewData(entities);
                } else {
                    if (productModels.size() >= pageSize) {
                        expandListAdapter.loadMoreComplete();
                    } else {
                        expandListAdapter.loadMoreEnd();
                    }
                    expandListAdapter.addData(entities);

                }

            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (seq != searchSeq) {
                    return;
                }
                // A failed first page only stops the spinner. A failed later page steps the page
                // index back and puts the footer into its retry state.
                if (pageIndex == 1) {
                    refreshLayout.setRefreshing(false);
                } else {
                    pageIndex--;
                    expandListAdapter.loadMoreFail();
                }
                JhtDialog.showError(ChooseNhkdGoodsActivity.this, msg);
            }
        });
    }

    /**
     * Looks up the entry with the same sku_id (compared without case) in the list for the current
     * bill type, and returns null when there is none.
     */
    private SkuCheckModel getSameSelectedSku(SkuCheckModel skuCheckModel) {
        switch (billType) {
            case RETURN:
                for (SkuCheckModel item : selectedReturnModels) {
                    if (item.sku_id.equalsIgnoreCase(skuCheckModel.sku_id)) {
                        return item;
                    }
                }
                break;
            case SALE:
                for (SkuCheckModel item : selectedSaleModels) {
                    if (item.sku_id.equalsIgnoreCase(skuCheckModel.sku_id)) {
                        return item;
                    }
                }
                break;
        }
        return null;
    }

    /**
     * There are three cases: if an entry exists and the new quantity is 0, it is removed; if an
     * entry exists and the quantity is not 0, the quantity is copied to it (the entry may be the
     * same object); if there is no entry and the quantity is not 0, the model is added.
     */
    private void notifyCheckedQtyChange(SkuCheckModel skuCheckModel) {
        SkuCheckModel model = getSameSelectedSku(skuCheckModel);
        switch (billType) {
            case RETURN:
                if (model != null) {
                    if (skuCheckModel.checked_return_qty == 0) {
                        selectedReturnModels.remove(model);
                    } else {
                        model.checked_return_qty = skuCheckModel.checked_return_qty;
                    }
                } else if (skuCheckModel.checked_return_qty != 0) {
                    selectedReturnModels.add(skuCheckModel);
                }
                break;
            case SALE:
                if (model != null) {
                    if (skuCheckModel.checked_qty == 0) {
                        selectedSaleModels.remove(model);
                    } else {
                        model.checked_qty = skuCheckModel.checked_qty;
                    }
                } else if (skuCheckModel.checked_qty != 0) {
                    selectedSaleModels.add(skuCheckModel);
                }
                break;
        }

        // The totals cover both lists whatever the current type; for example, sale quantities 3
        // and 2 and a return of 1 give "售：5   退：1".
        int totalSaleQty = 0;
        for (SkuCheckModel item : selectedSaleModels) {
            totalSaleQty += item.checked_qty;
        }

        int totalReturnQty = 0;
        for (SkuCheckModel item : selectedReturnModels) {
            totalReturnQty += item.checked_return_qty;
        }

        selectedCountText.setText("售：" + totalSaleQty + "   退：" + totalReturnQty);
    }
}
