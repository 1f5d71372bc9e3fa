/*
 * Lets the user edit the lines of a purchase stock-in or purchase-return order and save them back
 * to the server. The order arrives in the launching intent, and its SKU lines are shown in a
 * RecyclerView adapter; the adapter's list is the working copy. Lines are added from the goods
 * picker, the barcode scanner or a typed search, and changed through +/- buttons, a typed quantity
 * or keypad pop-ups. Each change recomputes the totals on the commit button and the amount label.
 * Commit writes the adapter list into the order and posts it; when confirmation is required, a
 * second confirm request follows before the screen closes.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.RukuOrderDetailModel;
import com.tortarel.juhuotong.model.SaveOtherInRequestModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存变动明细 修改数量
 */
public class StockDetialUpdateActivity extends MainBaseActivity {

    /**
     * The adapter's data list is the working set of order lines; every total and every save reads
     * from it.
     */
    private RecyclerView mRecyclerView;
    private RukuOrderAdapter mAdapter;

    private TextView amountText, commitBtn;
    private EditText searchEdit;
    private View scanImg;
    /**
     * True when the last change to the search box looked like a scanner burst rather than single
     * keystrokes; doKeySearch uses it to pick a direct SKU lookup over the goods picker.
     */
    private boolean isScanInput;

    /**
     * Row index of a delete in progress, or -1 when none is pending; the save callbacks read it to
     * choose between the delete and edit outcomes.
     */
    private int deletePosition = -1;
    private RukuOrderDetailModel orderDetailModel;
    private InOutEnum inOutEnum = InOutEnum.IN;

    /**
     * When true, a successful save is followed by a confirm request, and for stock-in the commit
     * label changes to the save-and-confirm wording.
     */
    public boolean needDoConfirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_detial_updatectivity);
        // The intent must carry both orderModel and inOutType, since the model is dereferenced
        // straight away and the enum drives the switches below.
        orderDetailModel = (RukuOrderDetailModel) getIntent().getSerializableExtra("orderModel");
        inOutEnum = (InOutEnum) getIntent().getSerializableExtra("inOutType");
        orderDetailModel.type = inOutEnum == InOutEnum.IN ? "采购进仓" : "采购退货";
        needDoConfirm = getIntent().getBooleanExtra("needDoConfirm", false);
        initView();
        initListener();
    }

    public void initView() {
        switch (inOutEnum) {
            case IN:
                initTitleLayout("商品入库明细");
                break;
            case OUT:
                initTitleLayout("采购退货明细");
                break;
        }
        amountText = findViewById(R.id.tv_amount_total);
        commitBtn = findViewById(R.id.btn_commit);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RukuOrderAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // An empty list is bound first so that getData never starts out without a list; the
        // order's own items replace it only when there are some.
        mAdapter.setNewData(new ArrayList<>());
        searchEdit = findViewById(R.id.ed_search);
        searchEdit.setTag(R.id.no_clear_focus, "no_clear_focus");
        scanImg = findViewById(R.id.iv_scan);
        ArrayList<SkuCheckModel> list = orderDetailModel.items;
        if (list != null && list.size() > 0) {
            mAdapter.setNewData(list);
            // Totals are computed only when lines exist, so an empty order keeps the button text
            // from the layout until the first change.
            caculateAmountAndQty();
        }
    }

    public void initListener() {
        mAdapter.setOnItemChildClickListener(listener);
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText edText, String oldText, String newText) {
                // Only a focused field counts as a user edit, so text written into unfocused
                // fields by the +/- buttons or by row binding does not re-parse the quantity. The
                // row's SkuCheckModel is read from the field's tag.
                if (edText.isFocused()) {
                    SkuCheckModel item = (SkuCheckModel) edText.getTag();
                    if (item != null) {
                        item.checked_qty = StringUtil.toInt(edText.getText().toString());
                        caculateAmountAndQty();
                    }
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (isKeyEnterNew(actionId, keyEvent)) {
                    doKeySearch();
                }
                // Returning false lets the editor action go on to its default handling after the
                // search runs.
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A change of exactly one character that keeps the old text inside the new text,
                // or the new inside the old, is typing. Any other jump counts as a scan. Example:
                // "AB" to "ABC" is typing, while "" to "6901234567890" is a scan.
                String change = editable.toString();
                isScanInput = true;
                if (lastEditStr.length() == change.length() + 1) {
                    if (lastEditStr.contains(change))
                        isScanInput = false;
                }

                if (lastEditStr.length() == change.length() - 1) {
                    //说明是输入
                    if (change.contains(lastEditStr)) {
                        isScanInput = false;
                    }
                }
                lastEditStr = change;
                // Text of two characters or fewer is never treated as a scan, whatever the jump
                // size.
                if (change.length() <= 2) {
                    isScanInput = false;
                }
            }
        });

        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StockDetialUpdateActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                // Request code 20 marks the scanner; onActivityResult expects result code 7 with
                // the scanned text in the "text" extra.
                startActivityForResult(intent, 20);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter list becomes the order's items, so rows edited on screen are what
                // gets posted.
                orderDetailModel.items = (ArrayList<SkuCheckModel>) mAdapter.getData();
                // The warehouse id is replaced only when a warehouse is selected and the switch is
                // open; otherwise the order keeps the wms_co_id it came with.
                if (BillingDataManager.getInstance().getSelectWareHouseEntity() != null && BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
                    orderDetailModel.wms_co_id = BillingDataManager.getInstance().getSelectWareHouseEntity().id;
                }
                saveInout(orderDetailModel, false);
            }
        });
    }

    /**
     * 跳转到选择商品页面
     */
    private void chooseGoods() {
        // Non-empty search text is handed to the picker as "key". The picker also receives the
        // stored ucoid setting as "wms_id", and its result returns under request code 11.
        String inputText = searchEdit.getText().toString();
        Intent intent = new Intent(StockDetialUpdateActivity.this, ChooseGoodsActivity.class);
        if (!StringUtil.isEmpty(inputText)) {
            intent.putExtra("key", inputText);
        }
        String wms_co_id = mSp.getJustSetting("ucoid");
        intent.putExtra("wms_id", wms_co_id);
        startActivityForResult(intent, 11);
    }


    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {

        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            // Each clickable view carries its row's SkuCheckModel as its tag, and the +/- buttons
            // also carry the row's quantity field under the ed_qty key.
            SkuCheckModel item = (SkuCheckModel) view.getTag();
            if (view.getId() == R.id.btn_del) {
                if (item != null) {
                    // Decrement stops at 1: with checked_qty 1 the result 0 fails the check, so
                    // the row stays and only the totals are recomputed. Deleting needs the delete
                    // button or a typed zero.
                    int qty = item.checked_qty - 1;
                    if (qty > 0) {
                        item.checked_qty = qty;
                        ((EditText) view.getTag(R.id.ed_qty)).setText(item.checked_qty + "");
                        item.qty = item.checked_qty + "";
                    }
                    caculateAmountAndQty();
                }
            } else if (view.getId() == R.id.btn_add) {
                if (item != null) {
                    item.checked_qty = item.checked_qty + 1;
                    // The int checked_qty and the string qty are kept equal, since totals read the
                    // first and the posted order carries the second.
                    item.qty = item.checked_qty + "";
                    ((EditText) view.getTag(R.id.ed_qty)).setText(item.checked_qty + "");
                    caculateAmountAndQty();
                }
            } else if (view.getId() == R.id.btn_delete) {
                showDelItem(position);
            } else if (view.getId() == R.id.btn_price) {
                SkuCheckModel model = mAdapter.getData().get(position);
                InputWindow window = new InputWindow(StockDetialUpdateActivity.this, null);
                window.apply();
                window.setPointText("·");
                // The keypad opens on the current cost price, formatted to two decimals, but is
                // masked when cost prices are hidden.
                window.init("价格", BillingDataManager.getInstance().showCostPrice ? CurrencyUtil.div(model.cost_price, "1", 2) : "***");
                window.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
                window.setOnCommitListener(new InputWindow.OnCommitListener() {
                    @Override
                    public void onCommit(String inputPrice) {
                        if (!StringUtil.isEmpty(inputPrice)) {
                            // Any open swipe menu is closed before the row is refreshed, so the
                            // rebound row does not stay slid open.
                            SwipeMenuLayout cacheMenu = SwipeMenuLayout.getViewCache();
                            if (cacheMenu != null) {
                                cacheMenu.quickClose();
                            }
                            model.cost_price = inputPrice;
                            mAdapter.notifyItemChanged(position);
                            caculateAmountAndQty();
                        }
                    }
                });
            } else if (view.getId() == R.id.btn_qty) {
                SkuCheckModel model = mAdapter.getData().get(position);
                InputWindow window = new InputWindow(StockDetialUpdateActivity.this, null);
                window.apply();
                window.setPointText("");
                window.init("数量", "请输入数量");
                window.setTipViewVisible(false);
                window.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
                window.setOnCommitListener(new InputWindow.OnCommitListener() {
                    @Override
                    public void onCommit(String inputQty) {
                        if (!StringUtil.isEmpty(inputQty)) {
                            SwipeMenuLayout cacheMenu = SwipeMenuLayout.getViewCache();
                            if (cacheMenu != null) {
                                cacheMenu.quickClose();
                            }

                            // A typed quantity of zero deletes the row at once, with no
                            // confirmation dialog, unlike the delete button.
                            if (StringUtil.toInt(inputQty) == 0) {
                                delItem(position);
                            } else {
                                model.checked_qty = StringUtil.toInt(inputQty);
                                model.qty = model.checked_qty + "";
                                mAdapter.notifyItemChanged(position);
                                caculateAmountAndQty();
                            }
                        }
                    }
                });
            }
        }
    };

    private void showDelItem(final int position) {
        JhtDialog dialog = new JhtDialog(this);
        dialog.setContent("确认删除？").setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delItem(position);
            }
        }).show();
    }

    private void delItem(int position) {
        SwipeMenuLayout cacheLayout = SwipeMenuLayout.getViewCache();
        if (cacheLayout != null) {
            cacheLayout.quickClose();
        }
        // The row is flagged delete "true" and its index kept in deletePosition before either
        // branch runs.
        SkuCheckModel item = mAdapter.getData().get(position);
        item.delete = "true";
        deletePosition = position;
        List<SkuCheckModel> list = new ArrayList<>();
        list.add(item);
        // A row with an ioi_id is dropped from a deep copy of the order, made by a JSON round
        // trip, and that copy then replaces both the order and the adapter data. deletePosition
        // stays set in this branch. A row with no ioi_id is removed from the adapter directly, and
        // deletePosition is reset to -1.
        if (!StringUtil.isEmpty(item.ioi_id)) {
            orderDetailModel.items = (ArrayList<SkuCheckModel>) mAdapter.getData();
            RukuOrderDetailModel orderDetailCopy = JSON.parseObject(JSON.toJSONString(orderDetailModel), RukuOrderDetailModel.class);
            orderDetailCopy.items.remove(position);
            orderDetailModel = orderDetailCopy;
            mAdapter.setNewData(orderDetailModel.items);
        } else {
            mAdapter.remove(deletePosition);
            deletePosition = -1;
        }
        caculateAmountAndQty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A scan result is handled here and returns early. Any other RESULT_OK is taken as the
        // picker's list of chosen SKUs, whatever the request code.
        if (requestCode == 20 && resultCode == 7) {
            String scan = intent.getStringExtra("text");
            LoadSkuInfo(scan);
            return;
        }

        if (resultCode == RESULT_OK) {
            ArrayList<SkuCheckModel> arrayList = (ArrayList<SkuCheckModel>) intent.getSerializableExtra("SkuCheckModels");
            for (SkuCheckModel item : arrayList) {
                // The picker's items carry checked_qty, and qty is filled from it so that both
                // fields agree before the lines are merged.
                item.qty = item.checked_qty + "";
            }
            bindAdapterData(arrayList);
            caculateAmountAndQty();
        }
    }

    /**
     * An apparent scan is looked up as a SKU id straight away. Typed text instead opens the
     * picker, which receives that text as its search key.
     */
    private void doKeySearch() {
        if (isScanInput) {
            String sku = searchEdit.getText().toString();
            LoadSkuInfo(sku);
        } else {
            chooseGoods();
        }
    }

    private void bindAdapterData(ArrayList<SkuCheckModel> arrayList) {
        List<SkuCheckModel> list = mAdapter.getData();
        // Each chosen SKU that is already listed (sku_id compared ignoring case) absorbs the old
        // row: the quantities add up, the old cost price and ioi_id carry over, and the old row is
        // removed. Example: listed A ×2 plus chosen A ×3 gives one A ×5 row at the top, keeping
        // the listed price.
        if (list != null || !list.isEmpty()) {
            for (SkuCheckModel chosenItem : arrayList) {
                SkuCheckModel sameItem = getSameSku(list, chosenItem);
                if (sameItem != null) {
                    chosenItem.checked_qty += sameItem.checked_qty;
                    chosenItem.cost_price = sameItem.cost_price;
                    chosenItem.ioi_id = sameItem.ioi_id;
                    chosenItem.qty = chosenItem.checked_qty + "";
                    mAdapter.remove(mAdapter.getData().indexOf(sameItem));
                }
            }
        }
        // Chosen items are inserted at the top in their given order, and the list scrolls there to
        // show them.
        mAdapter.addData(0, arrayList);
        mRecyclerView.scrollToPosition(0);
    }

    private SkuCheckModel getSameSku(List<SkuCheckModel> list, SkuCheckModel target) {
        for (SkuCheckModel skuModel : list) {
            if (skuModel.sku_id.equalsIgnoreCase(target.sku_id)) {
                return skuModel;
            }
        }
        return null;
    }

    private void caculateAmountAndQty() {
        List<SkuCheckModel> list = mAdapter.getData();
        // The quantity total sums checked_qty, and the amount sums checked_qty times cost_price on
        // decimal strings through CurrencyUtil. Example: rows with quantities 2 and 1 give a
        // quantity total of 3, shown in the commit label.
        int qtyTotal = 0;
        String amountTotal = "0";
        if (list != null || !list.isEmpty()) {
            for (SkuCheckModel item : list) {
                qtyTotal += item.checked_qty;
                amountTotal = CurrencyUtil.addBigDecimal(amountTotal, CurrencyUtil.multiplyBigDecimal(item.checked_qty + "", item.cost_price));
            }
        }
        if (inOutEnum == InOutEnum.IN) {
            commitBtn.setText((needDoConfirm ? "保存并入库" : "保存") + "(" + qtyTotal + ")");
        } else {
            commitBtn.setText("保存(" + qtyTotal + ")");
        }

        // The amount is masked unless cost prices may be shown.
        amountText.setText(BillingDataManager.getInstance().showCostPrice ? CurrencyUtil.getCurrencyFormat(amountTotal) : "***");
    }

    public void LoadSkuInfo(String id) {
        List<Object> list = new ArrayList<>();
        JSONObject jo = new JSONObject();
        // The request carries one JSON string holding the sku_id and drp_co_id "0".
        jo.put("sku_id", id);
        jo.put("drp_co_id", "0");// drpId
        list.add(jo.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx", "GetSkus", list, new RequestCallBack<ArrayList<SkuCheckModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuCheckModel> data, String desc) {
                if (data != null && data.size() > 0) {
                    // The search box is cleared only when a match comes back; on no match its text
                    // stays and a toast is shown.
                    searchEdit.setText("");
                    SkuCheckModel model = data.get(0);
                    // Each scan or lookup adds one unit; notifySku merges that unit into an
                    // existing row for the same SKU.
                    model.checked_qty = 1;
                    notifySku(model);
                    caculateAmountAndQty();
                } else {
                    showToast("没查询到相关商品");
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                JhtDialog.showError(StockDetialUpdateActivity.this, desc);
            }
        });
    }

    private void saveOtherIn(ArrayList<SkuCheckModel> arrayList, boolean isDeleteMode) {
        List<Object> list = new ArrayList<>();
        SaveOtherInRequestModel requestModel = new SaveOtherInRequestModel();
        requestModel.param1 = new SaveOtherInRequestModel.Param1();
        requestModel.param1.io_id = orderDetailModel.io_id;
        requestModel.param1.seller_id = orderDetailModel.seller_id;
        requestModel.param1.seller = orderDetailModel.receiver_name_en;
        requestModel.param1.wh_id = orderDetailModel.wh_id;
        requestModel.param1.warehouse = orderDetailModel.warehouse;
        // The header is marked Confirmed only when confirmation is required and the call is not a
        // delete.
        if (needDoConfirm && !isDeleteMode) {
            requestModel.param1.status = "Confirmed";
        }

        requestModel.param2s = new ArrayList<>();
        for (SkuCheckModel checkModel : arrayList) {
            SaveOtherInRequestModel.Param2 param2Model = new SaveOtherInRequestModel.Param2();
            param2Model.sku_id = checkModel.sku_id;
            param2Model.qty = checkModel.checked_qty + "";
            param2Model.cost_price = checkModel.cost_price;
            param2Model.sale_price = checkModel.sale_price;
            // Each line posts its delete flag as a boolean taken from the "true" string that
            // delItem sets.
            param2Model.isdelete = checkModel.delete.equals("true");
            param2Model.ioi_id = checkModel.ioi_id;
            requestModel.param2s.add(param2Model);
        }

        list.add(JSONObject.toJSONString(requestModel.param1));
        list.add(JSONObject.toJSONString(requestModel.param2s));

        String serviceName = "";
        // The service name follows the order direction, one for stock-in and one for return.
        switch (inOutEnum) {
            case IN:
                serviceName = "SaveOtherIn";
                break;
            case OUT:
                serviceName = "SaveOtherOut";
                break;
        }
        NetHelper.post("/app/storefront/wms/Inout.aspx", serviceName, list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                setResult(RESULT_OK);
                // A pending delete that leaves one row closes the screen with deleteOrder set.
                // Otherwise the stored row is removed and the totals are refreshed; a normal edit
                // shows a toast and closes the screen.
                if (deletePosition > -1) {
                    showToast("删除成功");
                    if (mAdapter.getData().size() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("deleteOrder", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        mAdapter.remove(deletePosition);
                        deletePosition = -1;
                        caculateAmountAndQty();
                    }
                } else {
                    switch (inOutEnum) {
                        case IN:
                            showToast("修改入库成功");
                            break;
                        case OUT:
                            showToast("修改退货成功");
                            break;
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                JhtDialog.showError(StockDetialUpdateActivity.this, desc);
            }
        });
    }

    /**
     * Sends the order id to ConfirmInOut. On success it reports RESULT_OK and closes; on failure
     * it shows an error and leaves the screen open.
     */
    public void confirmOrder(String inoutId) {
        List<Object> list = new ArrayList<>();
        list.add(inoutId);
        showProgress();
        NetHelper.post("/app/storefront/wms/Inout.aspx", "ConfirmInOut", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                dismissProgress();
                switch (inOutEnum) {
                    case IN:
                        showToast("保存入库成功");
                        break;
                    case OUT:
                        showToast("保存退货成功");
                        break;
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String desc) {
                JhtDialog.showError(StockDetialUpdateActivity.this, desc);
                dismissProgress();
            }
        });
    }

    /**
     * 将SKU加入list列表中
     */
    private void notifySku(SkuCheckModel skuStorageModel) {
        List<SkuCheckModel> list = mAdapter.getData();
        SkuCheckModel existItem = null;
        if (list != null && list.size() > 0) {
            for (SkuCheckModel item : list) {
                // Matching here compares sku_id case-sensitively, unlike bindAdapterData.
                if (item.sku_id.equals(skuStorageModel.sku_id)) {
                    existItem = item;
                    break;
                }
            }
            if (existItem != null) {
                // The existing row object is kept and its quantity raised, so its price and ioi_id
                // survive; the freshly loaded model is discarded and the kept row moves to the
                // top.
                existItem.checked_qty = skuStorageModel.checked_qty + existItem.checked_qty;
                int index = list.indexOf(existItem);
                list.remove(index);
            }
        }
        if (existItem != null) {
            skuStorageModel = existItem;
        }
        skuStorageModel.qty = skuStorageModel.checked_qty + "";
        // The adapter's own list is edited in place and then rebound; focus goes back to the
        // search box for the next scan.
        list.add(0, skuStorageModel);
        mAdapter.setNewData(list);
        searchEdit.requestFocus();
        playEnd();
    }

    /**
     * The last text seen in the search box; the watcher compares each new value with it to tell
     * typing from scanning.
     */
    private String lastEditStr = "";

    /**
     * 更新出入库列表
     */
    private void saveInout(RukuOrderDetailModel inoutModel, final boolean isDeleteMode) {
        List<Object> list = new ArrayList<>();
        // The whole order, items included, is posted as a single JSON string.
        list.add(JSONObject.toJSONString(inoutModel));

        showProgress();

        JustRequestUtil.post("/jht/webapi/purchaseorder.aspx", "SaveInout", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                dismissProgress();
                // A result of -2 tells the caller that no lines remain; otherwise it gets
                // RESULT_OK.
                if (mAdapter.getData().size() == 0) {
                    setResult(-2);
                } else {
                    setResult(RESULT_OK);
                }

                // The commit button passes false here. In delete mode, a list of one row closes
                // the screen with deleteOrder set; a longer list adopts the posted model and
                // rebinds its items.
                if (isDeleteMode) {
                    if (mAdapter.getData().size() == 1) {
                        showToast("订单删除成功");
                        Intent intent = new Intent();
                        intent.putExtra("deleteOrder", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast("删除成功");
                        orderDetailModel = inoutModel;
                        mAdapter.setNewData(orderDetailModel.items);
                    }
                } else if (needDoConfirm) {
                    // With confirmation required, the screen stays open until confirmOrder
                    // finishes, and that call shows its own progress.
                    confirmOrder(String.valueOf(orderDetailModel.io_id));
                } else {
                    switch (inOutEnum) {
                        case IN:
                            showToast("修改入库成功");
                            break;
                        case OUT:
                            showToast("修改退货成功");
                            break;
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                // On failure the progress is dismissed and the screen stays open with its edits,
                // so the user can retry.
                dismissProgress();
                showToast(desc);
            }
        });
    }
}
