/*
 * Shows a searchable, paged product list and returns the SKUs the user picks to the calling
 * screen. onCreate reads the intent extras, wires the views and adapter, and runs the first
 * search. SearchItemPage posts GetPageItem for the current pageIndex and keyword, and wraps each
 * product in a GroupItem. Tapping a group row or its arrow toggles it if its SKUs are already
 * loaded; otherwise getSkuByIid fetches them. Commit turns the adapter's selected ChildItems into
 * SkuCheckModels as the activity result. pageIndex is shared by refresh, load-more and both
 * network callbacks.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.ProductRequestModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the adapter's item-click and load-more listener, the swipe
 * refresh listener and the commit button's click listener.
 */
public class ChooseGoodsActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvProductList;
    private GoodsExpandPfkdListAdapter expandListAdapter;
    private Button commitBtn;
    private EditText kuanEdit;
    /**
     * A page with fewer than this many rows marks the end of the data and stops load-more.
     */
    private int pageSize = 42;
    /**
     * One-based page number: refresh resets it to 1, load-more increments it, and a failed
     * load-more decrements it again.
     */
    private int pageIndex = 1;
    private boolean checkQty = false;
    private TextView selectedCountText;
    public enum GoodsType {RUKU, NHKD, XHKD}

    /**
     * Chosen in initData; only RUKU changes how getSkuByIid parses the SKU response.
     */
    private GoodsType goodsTypeEnum = GoodsType.NHKD;
    String drp_id;
    String key;
    String supplier_id;
    String wms_id;
    /**
     * Read from the extras; a value of 2 sets the adapter's add flag to false.
     */
    int pfkdIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods);
        initData();
        initView();
        initRecyclerView();
        SearchItemPage();
        initTitleLayout("选择商品");
    }

    /**
     * drp_id is tested before supplier_id. With both present the type is NHKD, with only
     * supplier_id it is XHKD, and with neither it is RUKU.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        drp_id = bundle.getString("drpId");
        key = bundle.getString("key");
        supplier_id = bundle.getString("supplier_id");
        if (!StringUtil.isEmpty(drp_id)) {
            goodsTypeEnum = GoodsType.NHKD;
        } else if (!StringUtil.isEmpty(supplier_id)) {
            goodsTypeEnum = GoodsType.XHKD;
        } else {
            goodsTypeEnum = GoodsType.RUKU;
        }
        wms_id = bundle.getString("wms_id");
        pfkdIndex = bundle.getInt("pfkdIndex", 0);
        // Read from the intent directly with a default of false, then passed to the adapter in
        // initRecyclerView.
        checkQty = getIntent().getBooleanExtra("checked_qty", false);
    }

    private void initView() {
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commitBtn = findViewById(R.id.btn_commit);
        selectedCountText = findViewById(R.id.tv_count_selected);
        commitBtn.setOnClickListener(this);
        rvProductList = findViewById(R.id.rv_product_list);
        refreshLayout = findViewById(R.id.swipeLayout);
        kuanEdit = findViewById(R.id.edit_kuan);
        // The search runs only when isKeyEnter accepts the action, but returning true consumes
        // every editor action.
        kuanEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    refresh();
                }
                return true;
            }
        });
        kuanEdit.setTag(R.id.no_clear_focus, "no_clear_focus");
        // The touch listener below relies on this label text to decide whether a press means
        // search or commit.
        SystemUtil.addOnSoftKeyBoardVisibleListener(this, new SystemUtil.OnSoftKeyBoardVisibleListener() {
            @Override
            public void onSoftKeyBoardVisible(boolean visible) {
                commitBtn.setText(visible ? "搜索" : "确认");
            }
        });
        // While the keyboard is shown the commit button acts as a search button
        commitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null) return false;
                // Only ACTION_DOWN is handled. Returning true while the label is "搜索" consumes the
                // touch, so onClick never commits. With "确认" it returns false and the normal click
                // reaches onClick.
                if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                if (commitBtn.getText().equals("搜索")) {
                    onRefresh();
                    return true;
                }
                return false;
            }
        });
        // initView runs before the first SearchItemPage call, so a passed-in key is used as the
        // initial search keyword.
        if (!StringUtil.isEmpty(key)) {
            kuanEdit.setText(key);
        }
    }

    private void initRecyclerView() {
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        rvProductList = findViewById(R.id.rv_product_list);
        // Exceptions thrown while laying out children are printed and dropped.
        // IllegalArgumentException from prefetching is ignored, so neither reaches the framework.
        rvProductList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (IllegalArgumentException e) {
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        expandListAdapter = new GoodsExpandPfkdListAdapter(this);
        expandListAdapter.bindToRecyclerView(rvProductList);
        expandListAdapter.setOnItemClickListener(this);
        expandListAdapter.openLoadAnimation();
        expandListAdapter.setOnLoadMoreListener(this, rvProductList);
        // The adapter is handed the count view so it can show how many items are selected.
        expandListAdapter.setCountText(selectedCountText);
        expandListAdapter.setCheckQty(checkQty);
        if (pfkdIndex == 2)
            expandListAdapter.add = false;
        expandListAdapter.setOnArrowClickListener(new GoodsExpandPfkdListAdapter.OnArrowClickListener() {
            @Override
            public void onArrowClick(GroupItem data) {
                int position = expandListAdapter.getParentPosition(data);
                ProductModel productModel = (ProductModel) data.getData();
                Intent intent = new Intent();
                intent.putExtra("id", productModel.i_id);
                // SKUs are fetched only once per group; after that, taps just toggle expansion at
                // the position found through getParentPosition.
                if (data.hasSubItem()) {
                    if (data.isExpanded()) {
                        expandListAdapter.collapse(position);
                    } else {
                        expandListAdapter.expand(position);
                    }
                } else {
                    getSkuByIid(productModel.i_id, position);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                List<ChildItem> childItems = expandListAdapter.getSelectedChildItems();
                // With nothing selected, a toast is shown and the activity stays open.
                if (childItems.size() == 0) {
                    showToast("请选择商品");
                    return;
                }
                ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
                for (ChildItem childItem : childItems) {
                    SkuCheckModel skuCheckModel = (SkuCheckModel) childItem.getData();
                    // Each row's quantity is written into checked_qty of the model it carries
                    // before the list is returned under "SkuCheckModels".
                    skuCheckModel.checked_qty = childItem.checkQty;
                    skuCheckModels.add(skuCheckModel);
                }
                Intent intent = new Intent();
                intent.putExtra("SkuCheckModels", skuCheckModels);
                setResult(RESULT_OK, intent);
                finish();
                // Called after finish to set the exit animation of this screen.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is ignored, so any child activity returning RESULT_OK reloads the list from
        // page 1.
        if (resultCode == RESULT_OK) {
            refresh();
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * The adapter is not cleared here; the page-1 response replaces its data through setNewData.
     */
    private void refresh() {
        pageIndex = 1;
        SearchItemPage();
    }

    @Override
    public void onLoadMoreRequested() {
        // The index is raised before the request; onFailure lowers it again so the same page is
        // retried.
        pageIndex++;
        SearchItemPage();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MultiItemEntity item = expandListAdapter.getItem(position);
        // SKU rows are not handled here.
        if (item instanceof ChildItem) {
            return;
        }
        GroupItem dataItem = (GroupItem) item;
        ProductModel productModel = (ProductModel) dataItem.getData();
        Intent intent = new Intent();
        intent.putExtra("id", productModel.i_id);
        if (dataItem.hasSubItem()) {
            if (dataItem.isExpanded()) {
                // Expand, collapse and getSkuByIid below all use the same position.
                expandListAdapter.collapse(position);
            } else {
                expandListAdapter.expand(position);
            }
        } else {
            getSkuByIid(productModel.i_id, position);
        }
    }

    class SelectBean {
        public String c_id, i_id, drp_id, name, supplier_id, sku_id, wms_co_id;
        public boolean isfuzzy = true;
    }

    private void SearchItemPage() {
        SelectBean bean = new SelectBean();
        List<Object> reqList = new ArrayList<Object>();
        // Positional arguments for GetPageItem: page index, page size, then a JSON string with the
        // keyword and empty sort fields.
        reqList.add(pageIndex);
        reqList.add(pageSize);
        JSONObject request = new JSONObject();
        request.put("keyword", kuanEdit.getText().toString());
        request.put("orderByStr", "");
        request.put("sortType", "");
        reqList.add(request.toString());
        NetHelper.post("/jht/webapi/item.aspx", "GetPageItem", reqList,
                new RequestCallBack<ProductRequestModel>() {

                    @Override
                    public void onSuccess(ProductRequestModel productRequestModel, String msg) {
                        expandListAdapter.setAll(true);
                        List<ProductModel> resultList = productRequestModel.datas;
                        // A null datas is treated as an empty list, so the loop and size checks
                        // below still work.
                        if (resultList == null) resultList = new ArrayList<>();
                        List<GroupItem> groupItemList = new ArrayList<>();
                        for (ProductModel item : resultList) {
                            GroupItem group = new GroupItem();
                            group.setData(item);
                            groupItemList.add(group);
                        }
                        // The "no data" toast is shown only for an empty first page, not when a
                        // later page comes back empty.
                        if ((resultList == null || resultList.isEmpty()) && pageIndex == 1) {
                            ToastUtil.getInstance().showToast("未查询到相关数据");
                        }
                        // For example, a page of 30 rows against pageSize 42 ends load-more. A
                        // first page of exactly 42 keeps it enabled, and the next, empty page then
                        // ends it.
                        if (resultList.size() < pageSize) {
                            expandListAdapter.loadMoreEnd();
                        }
                        // A first page stops the refresh spinner and replaces the whole list,
                        // including any expanded groups; later pages are appended.
                        if (pageIndex == 1) {
                            refreshLayout.setRefreshing(false);
                            expandListAdapter.setNewData(groupItemList);
                        } else {
                            if (resultList.size() >= pageSize) {
                                expandListAdapter.loadMoreComplete();
                            } else {
                                expandListAdapter.loadMoreEnd();
                            }
                            expandListAdapter.addData(groupItemList);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The spinner is stopped on every failure. A failed page 1 keeps the
                        // current list. A failed page 3 sets pageIndex back to 2, so the next
                        // load-more asks for page 3 again.
                        JhtDialog.showError(ChooseGoodsActivity.this, msg);
                        refreshLayout.setRefreshing(false);
                        if (pageIndex > 1) {
                            pageIndex--;
                            expandListAdapter.loadMoreFail();
                        }
                    }
                });
    }

    private void getSkuByIid(String iid, int position) {
        List<Object> reqList = new ArrayList<Object>();
        JSONObject request = new JSONObject();
        request.put("i_id", iid);
        request.put("drp_co_id", "0");
        // GetItem takes a single JSON string argument holding the product id and a drp_co_id of
        // "0".
        reqList.add(request.toJSONString());
        // The group is captured by its position when the request is sent; the callback finds its
        // position again before expanding.
        final GroupItem groupItem = (GroupItem) expandListAdapter.getItem(position);
        NetHelper.post("/jht/webapi/item.aspx", "GetItem", reqList, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                List<SkuCheckModel> skuList;
                // For RUKU the response is parsed as a ProductModel, and its skus are
                // re-serialized and parsed as SkuCheckModels. For other types the response is
                // parsed directly as an array of SkuCheckModel.
                if (goodsTypeEnum == GoodsType.RUKU) {
                    skuList = JSON.parseArray(JSON.toJSONString(JSON.parseObject((String) data, ProductModel.class).skus), SkuCheckModel.class);
                } else {
                    skuList = JSON.parseArray((String) data, SkuCheckModel.class);
                }
                // The group captured when the request was sent is looked up again here, since the
                // list may have changed in between.
                int groupPosition = expandListAdapter.getParentPosition(groupItem);
                // If the group is no longer in the list, for example after a refresh, the loaded
                // SKUs are discarded.
                if (groupPosition < 0) return;
                for (int i = 0; i < skuList.size(); i++) {
                    ChildItem childItem = new ChildItem();
                    childItem.setData(skuList.get(i));
                    childItem.i_id = skuList.get(i).i_id;
                    childItem.sku_id = skuList.get(i).sku_id;
                    groupItem.addSubItem(childItem);
                    // Only the last child gets isBottom; with 3 SKUs that is the one at index 2.
                    if (i == skuList.size() - 1) {
                        childItem.isBottom = true;
                    }
                }
                // With zero SKUs no children are added, so the group still has no sub-items and
                // the next tap requests them again.
                expandListAdapter.expand(groupPosition);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only an error dialog is shown; the group keeps no children, so tapping it again
                // retries the request.
                JhtDialog.showError(ChooseGoodsActivity.this, msg);
            }
        });
    }
}
