/*
 * Shows a paged, searchable list of products for label printing, where each product row can be
 * opened to show its SKU rows, and sends the chosen SKUs and quantities to a label printer.
 * Selection is tracked in two ways. Products whose SKUs were never loaded are kept by i_id in
 * selectGroupItems. SKUs loaded and selected are kept with their quantities in selectedSaleModels.
 * Printing first asks the server for the SKU ids of the unloaded selected products, stores them in
 * skusMap, then printProduct merges both sources into one payload. Loading page 1, by search or
 * pull-to-refresh, clears all three stores.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.HandleGoodsEnum;
import com.tortarel.juhuotong.model.ProductRequestModel;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.adapter.PrintMultiGoodsAdapter;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.UMengEvent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen for picking products and SKUs and printing their labels; the flat adapter list mixes
 * GroupItem product rows and ChildItem SKU rows.
 */
public class PrintGoodsActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    private PrintMultiGoodsAdapter mPrintMultiGoodsAdapter;

    private EditText mEditText;

    private SmartRefreshLayout mRefreshLayout;

    private RelativeLayout mBottomLayout;

    //是否全选
    private boolean isAllSelect;

    private CheckBox allBox;

    private Button commitBtn;

    private TextView rightText;

    /**
     * One-based page number for the list request; reset to 1 by search and refresh, raised by
     * load-more, and lowered again when a later page fails.
     */
    private int pageIndex = 1;

    /**
     * Used both as the requested page size and as the end-of-data threshold: a page with fewer
     * than 40 items stops load-more.
     */
    private int pageSize = 40;

    /**
     * Created lazily, either by a long press on the print button or by the first print, and then
     * reused.
     */
    PrintManager printHelper;

    /**
     * Replaced in initView by the intent extra "handleGoodsEnum", which may leave it null.
     */
    private HandleGoodsEnum mHandleGoodsEnum = HandleGoodsEnum.RECOMMEND_SET;

    private ArrayList<String> hasLabelIIdArray = new ArrayList<>();

    private SupplierModel supplierModel = null;

    /**
     * 用于存储所有选中的sku，退出当前页面要重置
     */
    private ArrayList<SkuCheckModel> selectedSaleModels = new ArrayList<>();

    /**
     * Products selected while their SKUs were not yet loaded, keyed by i_id; at print time their
     * SKU ids are fetched from the server.
     */
    public HashMap<String, GroupItem> selectGroupItems = new HashMap<>();

    /**
     * Handles three child views: the row body opens or closes a product, and the two check boxes
     * select a product or a single SKU.
     */
    BaseQuickAdapter.OnItemChildClickListener adapterClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();

            if (id == R.id.layout_content) {
                MultiItemEntity entity = mPrintMultiGoodsAdapter.getItem(position);
                // A tap on a SKU row's body is ignored; only product rows open and close.
                if (entity instanceof ChildItem) {/*点击子Item不做任何操作*/
                    return;
                }

                GroupItem item = (GroupItem) entity;
                // isExpand is set on the first tap, before any SKUs arrive, and from then on the
                // group is selected per SKU rather than through selectGroupItems.
                item.isExpand = true;
                SkuCheckModel model = (SkuCheckModel) item.getData();
                if (item.hasSubItem()) {
                    if (item.isExpanded()) {
                        // The click position excludes header views, so the header count is added
                        // to get the adapter position.
                        mPrintMultiGoodsAdapter.collapse(position+mPrintMultiGoodsAdapter.getHeaderLayoutCount());
                    } else {
                        mPrintMultiGoodsAdapter.expand(position+mPrintMultiGoodsAdapter.getHeaderLayoutCount());
                    }
                } else {//无子sku数据，需要重新加载
                    // No SKU rows yet: fetch them, and they are added and opened when the response
                    // arrives.
                    getSkuByIid(model.i_id, position);
                }
                // Once opened, the product's selection passes to its SKUs (they copy the group
                // flag in getSkuByIid), so the product-level entry is dropped.
                selectGroupItems.remove(model.i_id);
            } else if (id == R.id.check) {
                if (view instanceof CheckBox) {
                    boolean isChecked = ((CheckBox) view).isChecked();
                    // The check box carries its GroupItem as a view tag, set by the adapter.
                    GroupItem item = (GroupItem) view.getTag();
                    foreachGroupItem(isChecked, item);
                }
            } else if (id == R.id.sub_check) {
                if (view instanceof CheckBox) {
                    boolean isChecked = ((CheckBox) view).isChecked();
                    // The SKU check box carries its ChildItem as a tag.
                    ChildItem item = (ChildItem) view.getTag();
                    foreachChildItem(item, isChecked);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_goods);

        // The views and adapter must exist before getSkuList, because the request reads the search
        // box and the response fills the adapter.
        initView();
        getSkuList();
        initListener();
    }

    private void initView() {
        //标题栏
        initTitleLayout("");
        mEditText = findViewById(R.id.edit_product);
        mRecyclerView = findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mBottomLayout = findViewById(R.id.bottom_layout);
        allBox = findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 18);
        rightText = findViewById(R.id.right_title_text_view);

        // The mode comes from the launching intent; only the print mode changes the title button's
        // text here.
        mHandleGoodsEnum = (HandleGoodsEnum) getIntent().getSerializableExtra("handleGoodsEnum");

        if (mHandleGoodsEnum != null) {
            switch (mHandleGoodsEnum) {
                // In print mode the right title text becomes the confirm-print button, whose click
                // starts LoadSkusByIIds.
                case RPINT:
                    rightText.setText("确认打印");
                    break;
                default:
                    break;
            }
        }

        initRecyclerView();

    }

    private void initListener() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done or Search on the keyboard restarts from page 1 with the typed keyword;
                // every editor action is consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 1;
                    getSkuList();
                }
                return true;
            }
        });
    }

    private void initRecyclerView() {
        mPrintMultiGoodsAdapter = new PrintMultiGoodsAdapter(this);
        mPrintMultiGoodsAdapter.bindToRecyclerView(mRecyclerView);
        mPrintMultiGoodsAdapter.openLoadAnimation();
        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh also reloads page 1, which clears all selections in getSkuList.
                pageIndex = 1;
                getSkuList();
            }
        });

        //上拉加载
        mPrintMultiGoodsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is raised before the request; onFailure lowers it again.
                pageIndex++;
                getSkuList();
            }
        }, mRecyclerView);

        mPrintMultiGoodsAdapter.setOnItemChildClickListener(adapterClickListener);

        // Quantity typed into a SKU row: it becomes that SKU's checked_qty, and is written into
        // selectedSaleModels if the SKU is selected.
        mPrintMultiGoodsAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText input, String text, String beforeText) {
                // Only edits in the focused field count, so text set on a field that is not
                // focused, as when rows are rebound, does not change the model.
                if (!input.isFocused()) {
                    return;
                }

                ChildItem childItem = (ChildItem) input.getTag();
                if (childItem != null) {
                    SkuCheckModel model = (SkuCheckModel) childItem.getData();
                    if (model != null) {
                        model.checked_qty = StringUtil.toInt(input.getText().toString());
                        if (model.isSelected) {
                            notifyCheckedQtyChange(model);
                        }
                    }
                    // A positive SKU quantity may now differ from the product quantity, so
                    // setParentCount checks whether the product quantity must show 0.
                    if (model.checked_qty > 0) {
                        setParentCount(childItem);
                    }
                }

            }
        });

        // Quantity typed into a product row: it becomes the group's select_qty and is copied to
        // every loaded SKU as checked_qty.
        mPrintMultiGoodsAdapter.setParentTextChangeListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText input, String text, String beforeText) {
                if (!input.isFocused()) {
                    return;
                }
                GroupItem groupItem = (GroupItem) input.getTag();
                if (groupItem != null) {
                    SkuCheckModel model = (SkuCheckModel) groupItem.getData();
                    if (model != null) {
                        model.select_qty = StringUtil.toInt(input.getText().toString());
                        List<ChildItem> childItems = groupItem.getSubItems();
                        if (childItems != null && childItems.size() > 0) {
                            for (ChildItem childItem : childItems) {
                                SkuCheckModel child = (SkuCheckModel) childItem.getData();
                                child.checked_qty = model.select_qty;
                                if (child.isSelected) {
                                    notifyCheckedQtyChange(child);
                                }
                            }
                            if (groupItem.isExpanded()) {
                                // SKU rows sit right after their product row in the flat list, so
                                // the range starts one past the product's index.
                                mPrintMultiGoodsAdapter.notifyItemRangeChanged(mPrintMultiGoodsAdapter.getData().indexOf(groupItem) + 1, childItems.size());
                            }
                        }
                    }
                }
            }
        });

        //打印点击事件
        rightText.setOnClickListener(view -> LoadSkusByIIds());

        // Long press opens the printer choice dialog instead of printing.
        rightText.setOnLongClickListener(view -> {
            if (printHelper == null) {
                printHelper = new PrintManager(PrintGoodsActivity.this, PrintTypeEnum.TAGS);
            }
            printHelper.showPrintersDialog(-1);
            return true;
        });

        // Select all. Loaded groups get their own flag, and their visible child rows are set one
        // by one later in the same loop; children of closed groups are set with their group.
        // Unloaded groups are added to or removed from the group map.
        allBox.setOnClickListener(view -> {

            PrintGoodsActivity.this.isAllSelect = allBox.isChecked();

            List<MultiItemEntity> items = mPrintMultiGoodsAdapter.getData();

            // isAllSelect is already stored, so an empty list only skips the loop.
            if (items == null || items.size() <= 0) return;

            for (MultiItemEntity im : items) {

                if (im instanceof GroupItem) {

                    GroupItem item = (GroupItem) im;
                    if (

                            item.isExpand) {
                        if (im.getData() instanceof SkuCheckModel) {
                            SkuCheckModel model = (SkuCheckModel) im.getData();
                            model.isSelected = isAllSelect;
                            if (!model.isSelected && selectGroupItems != null) {
                                selectGroupItems.remove(model.i_id);
                            }
                            // An opened but collapsed group has no SKU rows in the list, so its
                            // SKUs are set through foreachGroupItem; expanded groups' SKU rows are
                            // reached later in this same loop.
                            if (!item.isExpanded()) {
                                foreachGroupItem(isAllSelect, item);
                            }
                        }

                    } else {
                        if (im.getData() instanceof SkuCheckModel) {
                            SkuCheckModel model = (SkuCheckModel) item.getData();
                            model.isSelected = isAllSelect;
                            // A group never opened is tracked only in selectGroupItems.
                            setSelectGroupItem(model.isSelected, model.i_id, item);
                        }
                    }

                } else {
                    // SKU rows of expanded groups: selecting adds or updates the SKU in
                    // selectedSaleModels, deselecting removes it.
                    if (im.getData() instanceof SkuCheckModel) {
                        SkuCheckModel model = (SkuCheckModel) im.getData();
                        model.isSelected = isAllSelect;
                        if (model.isSelected) {
                            notifyCheckedQtyChange(model);
                        } else {
                            removeCheckedQtyChange(model);
                        }
                    }
                }
            }

            // Flags were changed directly on the models, so every row is rebound.
            mPrintMultiGoodsAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Keeps a product's quantity only while every loaded SKU has that same quantity; otherwise it
     * is set to 0 and the product row rebound. Example: product quantity 2 with SKU quantities 2,
     * 2, 5 gives 0.
     */
    private void setParentCount(ChildItem childItem) {
        if (childItem == null) return;
        GroupItem parent = childItem.getParentItem();
        if (parent == null) return;

        SkuCheckModel parentModel = (SkuCheckModel) parent.getData();
        List<ChildItem> childItems = parent.getSubItems();

        if (childItems == null || childItems.size() <= 0) return;
        boolean all = true;

        for (int i = 0; i < childItems.size(); i++) {
            SkuCheckModel model = (SkuCheckModel) childItems.get(i).getData();
            if (parentModel.select_qty != model.checked_qty) {
                all = false;
                break;
            }
        }
        if (!all) {

            parentModel.select_qty = 0;
            mPrintMultiGoodsAdapter.notifyItemChanged(mPrintMultiGoodsAdapter.getData().indexOf(parent));
        }
    }

    /**
     * Adds or updates a SKU in selectedSaleModels, matching by sku_id. Quantity 0 removes an
     * existing entry. A new entry is added only for a positive quantity, so a new SKU with 0 or
     * less is not added. Example: new SKU with qty 3 is added, a later qty 0 removes it.
     */
    private void notifyCheckedQtyChange(SkuCheckModel child) {

        SkuCheckModel sameModel = getSameSelectedSku(child);

        if (sameModel != null) {
            if (child.checked_qty == 0) {
                selectedSaleModels.remove(sameModel);
                Log.d("printgood", "------>remove");
            } else {
                sameModel.checked_qty = child.checked_qty;
            }
        } else {
            if (child.checked_qty != 0 && child.checked_qty > 0) {
                selectedSaleModels.add(child);
                Log.d("printgood", "------>add");
            }
        }
    }

    /**
     * Removes the SKU with the same sku_id, if any; nothing happens when it is absent.
     */
    private void removeCheckedQtyChange(SkuCheckModel child) {
        SkuCheckModel sameModel = getSameSelectedSku(child);
        if (sameModel != null) {
            Log.d("printgood", "------>removeCheckedQtyChange");
            selectedSaleModels.remove(sameModel);
        }
    }

    /**
     * Linear scan comparing sku_id without regard to case; returns the stored object, not the
     * argument.
     */
    private SkuCheckModel getSameSelectedSku(SkuCheckModel child) {
        for (SkuCheckModel model : selectedSaleModels) {
            if (model.sku_id.equalsIgnoreCase(child.sku_id)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Only groups not yet opened go into the map; for opened groups their SKUs carry the selection
     * instead.
     */
    private void setSelectGroupItem(boolean select, String id, GroupItem groupItem) {
        if (groupItem != null && !groupItem.isExpand) {
            if (select) {
                selectGroupItems.put(id, groupItem);
            } else {
                selectGroupItems.remove(id);
            }
        }
    }

    /**
     * Selects or clears a product. Unopened: recorded in selectGroupItems. Opened: the flag is
     * copied to each loaded SKU, and each is added to or removed from selectedSaleModels.
     * Expanded: the SKU rows are rebound.
     */
    private void foreachGroupItem(boolean select, GroupItem item) {
        if (item == null) return;

        SkuCheckModel group = (SkuCheckModel) item.getData();
        group.isSelected = select;

        if (!item.isExpand) {
            setSelectGroupItem(select, group.i_id, item);
        } else {
            List<ChildItem> childItems = item.getSubItems();

            if (childItems != null) {
                for (ChildItem childItem : childItems) {
                    SkuCheckModel model = (SkuCheckModel) childItem.getData();
                    model.isSelected = select;
                    if (model.isSelected) {
                        notifyCheckedQtyChange(model);
                    } else {
                        removeCheckedQtyChange(model);
                    }
                }
            }
            if (item.isExpanded()) {
                mPrintMultiGoodsAdapter.notifyItemRangeChanged(mPrintMultiGoodsAdapter.getData().indexOf(item) + 1, childItems.size());
            }
        }
    }

    /**
     * Selects or clears one SKU, recomputes the product check box from all its SKUs, updates
     * selectedSaleModels and rebinds the product row.
     */
    private void foreachChildItem(ChildItem item, boolean isSelected) {
        if (item == null) return;
        GroupItem parent = item.getParentItem();
        SkuCheckModel parentModel = (SkuCheckModel) parent.getData();
        SkuCheckModel model = (SkuCheckModel) item.getData();
        model.isSelected = isSelected;

        if (model != null) {
            if (isSelected) {
                setParentItemSelect(true, parent, parentModel);
                notifyCheckedQtyChange(model);
            } else {
                setParentItemSelect(false, parent, parentModel);
                removeCheckedQtyChange(model);
            }
        }

        mPrintMultiGoodsAdapter.notifyItemChanged(mPrintMultiGoodsAdapter.getData().indexOf(parent));
    }

    /**
     * Sets the product flag to the AND of the passed value and every SKU flag. Example: three SKUs
     * with two selected gives false; passing false always gives false. Returns without change when
     * there are no SKUs.
     */
    private void setParentItemSelect(boolean select, GroupItem parent, SkuCheckModel parentModel) {
        if (parent == null) {
            return;
        }
        List<ChildItem> childItems = parent.getSubItems();
        if (childItems == null || childItems.size() <= 0) {
            return;
        }

        for (ChildItem item : childItems) {
            SkuCheckModel model = (SkuCheckModel) item.getData();
            select &= model.isSelected;
        }

        parentModel.isSelected = select;
    }

    /**
     * 加载商品的sku并展开
     */
    private void getSkuByIid(String iid, int position) {
        // Request arguments: a single JSON string holding the product i_id and drp_co_id "0".
        List<Object> list = new ArrayList<>();

        JSONObject obj = new JSONObject();
        obj.put("i_id", iid);
        obj.put("drp_co_id", "0");

        list.add(obj.toJSONString());

        showProgress();

        NetHelper.post("/jht/webapi/item.aspx", "GetItem", list, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(ProductModel data, String message) {
                dismissProgress();
                if (data == null || data.skus == null) {
                    return;
                }

                // The SKUs are serialized and parsed again to turn them into SkuCheckModel
                // objects.
                List<SkuCheckModel> subSkus = JSON.parseArray(JSON.toJSONString(data.skus), SkuCheckModel.class);

                // The product is looked up by the position captured at the time of the click.
                GroupItem item = (GroupItem) mPrintMultiGoodsAdapter.getItem(position);
                for (int i = 0; i < subSkus.size(); i++) {
                    SkuCheckModel skuCheckModel = subSkus.get(i);
                    if (skuCheckModel != null) {
                        BillingDataManager.getInstance().setSkuColorAndSize(skuCheckModel);
                        ChildItem childItem = new ChildItem();
                        //子类默认保持和父类一致
                        skuCheckModel.isSelected = ((SkuCheckModel) item.getData()).isSelected;
                        skuCheckModel.checked_qty = ((SkuCheckModel) item.getData()).select_qty;

                        childItem.setData(skuCheckModel);
                        childItem.setParentItem(item);
                        childItem.i_id = skuCheckModel.i_id;
                        childItem.sku_id = skuCheckModel.sku_id;

                        item.addSubItem(childItem);

                        // The last SKU of the product is marked isBottom.
                        if (i == subSkus.size() - 1) {
                            childItem.isBottom = true;
                        }

                        // SKUs that start selected go straight into selectedSaleModels, since the
                        // product's map entry was already removed when it was opened.
                        if (skuCheckModel.isSelected) {
                            notifyCheckedQtyChange(skuCheckModel);
                        }

                    }
                }
                mPrintMultiGoodsAdapter.expand(position);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                dismissProgress();
                DialogJst.showError(PrintGoodsActivity.this, message, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from request code 10 carries a supplier whose name becomes the title.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
            if (supplierModel != null) {
                setText(R.id.top_title, supplierModel.name);
            }
        }
    }

    private void getSkuList() {
        List<Object> list = new ArrayList<>();
        // Request arguments in order: page number, page size, then a JSON string with the keyword
        // and empty sort fields.
        list.add(pageIndex);
        list.add(pageSize);
        JSONObject obj = new JSONObject();
        obj.put("keyword", mEditText.getText().toString());
        obj.put("orderByStr", "");
        obj.put("sortType", "");
        list.add(obj.toJSONString());

        // Page 1 clears every selection store before the request is sent, so selections on later
        // pages do not survive a refresh or search.
        if (pageIndex == 1) {
            //如果是刷新就清除选中的sku
            clearCache();
        }

        NetHelper.post("/jht/webapi/item.aspx", "GetPageItem", list, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel data, String message) {
                mRefreshLayout.finishRefresh(true);
                List<SkuCheckModel> itemList;
                List<ProductModel> skuList = data.datas;
                // A null page list is treated as empty, so the loop and size checks below run on
                // an empty list.
                itemList = JSON.parseArray(JSON.toJSONString(skuList == null ? new ArrayList<>() : skuList), SkuCheckModel.class);
                List<MultiItemEntity> gropList = new ArrayList<>();
                for (SkuCheckModel skuCheckModel : itemList) {
                    // Each product's print quantity starts at its checked_qty, or 1 when that is
                    // 0. Example: 0 gives 1, 3 gives 3.
                    skuCheckModel.select_qty = skuCheckModel.checked_qty == 0 ? 1 : skuCheckModel.checked_qty;
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(skuCheckModel);
                    gropList.add(groupItem);
                }
                // Page 1 with no items shows a "no data found" toast.
                if ((itemList == null || itemList.isEmpty()) && pageIndex == 1) {
                    ToastUtil.getInstance().showToast("未查询到相关数据");
                }
                if (itemList.size() < pageSize) {
                    mPrintMultiGoodsAdapter.loadMoreEnd();
                }
                // Page 1 replaces the whole list; later pages are appended.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(true);
                    mPrintMultiGoodsAdapter.setNewData(gropList);
                } else {

                    if (itemList.size() >= pageSize) {
                        mPrintMultiGoodsAdapter.loadMoreComplete();
                    } else {
                        mPrintMultiGoodsAdapter.loadMoreEnd();
                    }
                    mPrintMultiGoodsAdapter.addData(gropList);
                }

            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failed first page ends the refresh as failed; a failed later page marks
                // load-more as failed.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mPrintMultiGoodsAdapter.loadMoreFail();
                    // 加载失败时回退页码，重试时重新请求同一页
                    pageIndex--;
                }
                DialogJst.showError(PrintGoodsActivity.this, message, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * Product i_id to its array of SKU ids, filled from the GetItemSkuIdsByItemIds response and
     * cleared by printProduct.
     */
    private Map<String, JSONArray> skusMap = new HashMap<>();

    /**
     * Builds an "add" object from skusMap: all SKU ids joined by commas, and a label list with one
     * label per id, chosen by whether the mode is RECOMMEND_SET. Example: ids a and b give "a,b"
     * and the label twice.
     */
    private JSONObject getAddObject() {
        String type = mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET ? "绿色标" : "红色标";
        JSONObject addObj = new JSONObject();
        addObj.put("set_type", "add");
        String labelList = "";
        String skuids = "";
        Iterator<String> it = skusMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            JSONArray json = skusMap.get(key);
            for (int i = 0; i < json.size(); i++) {
                skuids += json.get(i) + ",";
                labelList += type + ",";
            }
        }

        // Strips the trailing comma from both strings; with no ids both stay empty.
        if (skuids.endsWith(",")) {
            skuids = skuids.substring(0, skuids.length() - 1);
            labelList = labelList.substring(0, labelList.length() - 1);
        }

        addObj.put("labels", labelList);
        addObj.put("skuids", skuids);
        return addObj;
    }

    /**
     * Builds {"skus":[...]} with sku_id, qty and copies for each entry, then prints it, or shows a
     * "please select goods" toast when the list is empty.
     */
    private void printProduct() {

        JSONArray skus = new JSONArray();

        if (!skusMap.isEmpty()) {
            Iterator<String> it = skusMap.keySet().iterator();

            while (it.hasNext()) {
                String key = it.next();

                // Default quantity for a fetched product is 1, replaced by the product's
                // select_qty when it is still in selectGroupItems.
                String num = "1";

                if (selectGroupItems != null) {

                    GroupItem item = selectGroupItems.get(key);

                    if (item != null) {

                        SkuCheckModel model = (SkuCheckModel) item.getData();

                        if (model != null) {
                            String qtyText = model.select_qty + "";
                            if (!TextUtils.isEmpty(qtyText)) {
                                num = qtyText;
                            }
                        }
                    }
                }

                JSONArray json = skusMap.get(key);
                // Every SKU of a fetched product gets the same qty and copies. Example: select_qty
                // 2 with three SKU ids adds three entries of qty 2.
                for (int i = 0; i < json.size(); i++) {
                    JSONObject sku = new JSONObject();
                    sku.put("sku_id", json.getString(i));
                    sku.put("qty", Integer.parseInt(num));
                    sku.put("copies", Integer.parseInt(num));
                    skus.add(sku);
                }

            }
        }

        // Loaded SKUs follow, each with its own checked_qty as qty and copies.
        if (selectedSaleModels != null && selectedSaleModels.size() > 0) {
            for (SkuCheckModel model : selectedSaleModels) {
                JSONObject sku = new JSONObject();
                sku.put("sku_id", model.sku_id);
                sku.put("qty", model.checked_qty);
                sku.put("copies", model.checked_qty);
                skus.add(sku);
            }
        }

        if (printHelper == null) {
            printHelper = new PrintManager(PrintGoodsActivity.this, PrintTypeEnum.TAGS);
        }
        // The fetched SKU ids are used once; a later print fetches them again.
        if (skusMap != null) {
            skusMap.clear();
        }

        Log.d("wer",selectedSaleModels.size()+"");
        if (skus.size() > 0) {
            JSONObject jo = new JSONObject();
            jo.put("skus", skus);

            // Product and SKU entries are sent in one request.
            printHelper.print(jo);
            
            UMengEvent.addPrintTagsEvent(PrintGoodsActivity.this, "商品管理");
        } else {
            showToast("请选择商品");
        }
    }

    /**
     * Entry point of the print button. Selected unopened products are first resolved to SKU ids on
     * the server; without any, printing starts at once from the loaded SKUs alone.
     */
    private void LoadSkusByIIds() {
        List<Object> list = new ArrayList<>();
        List<SkuCheckModel> skuModels = getSkuCheckModels();
        if (skuModels != null && skuModels.size() > 0) {
            String iidList = "";
            if (skuModels == null || skuModels.size() <= 0) return;

            for (
                    SkuCheckModel model : skuModels) {
                // Only products whose flag is still set contribute an i_id. Example: ids 10 and 12
                // give "10,12".
                if (model.isSelected) {
                    iidList += model.i_id + ",";
                }
            }
            if (iidList.endsWith(",")) {
                iidList = iidList.substring(0, iidList.length() - 1);
            }
            list.add(iidList);
            // The argument is the comma-joined i_id string.
            NetHelper.post("/jht/webapi/item.aspx", "GetItemSkuIdsByItemIds", list, new RequestCallBack<ArrayList<JSONObject>>() {
                @Override
                public void onSuccess(ArrayList<JSONObject> data, String message) {
                    // Each response object holds an "iid" and its "sku" id array; printing follows
                    // only after skusMap is filled.
                    if (data != null) {
                        skusMap.clear();
                        for (int i = 0; i < data.size(); i++) {
                            JSONObject skuJson = data.get(i);
                            skusMap.put(skuJson.getString("iid"), skuJson.getJSONArray("sku"));
                        }
                        printProduct();
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    // On failure nothing is printed, not even the loaded SKUs.
                    JhtDialog.showError(PrintGoodsActivity.this, message);
                }
            });
        } else {
            printProduct();
        }

    }

    /**
     * Gathers the product models of every entry in selectGroupItems.
     */
    private List<SkuCheckModel> getSkuCheckModels() {
        List<SkuCheckModel> list = new ArrayList<>();
        if (selectGroupItems != null && selectGroupItems.size() > 0) {
            Iterator<Map.Entry<String, GroupItem>> it = selectGroupItems.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GroupItem> entry = it.next();
                Object data = entry.getValue();
                if (data instanceof GroupItem) {
                    list.add((SkuCheckModel) ((GroupItem) data).getData());
                }

            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Selections are held by the activity and reset when it is destroyed.
        clearCache();
    }

    /**
     * Empties the selected SKUs, the unopened product selections and the fetched SKU ids; called
     * on loading page 1 and on destroy.
     */
    private void clearCache() {
        if (selectedSaleModels != null) {
            selectedSaleModels.clear();
        }

        if (selectGroupItems != null) {
            selectGroupItems.clear();
        }

        if (skusMap != null) {
            skusMap.clear();
        }
    }
}
