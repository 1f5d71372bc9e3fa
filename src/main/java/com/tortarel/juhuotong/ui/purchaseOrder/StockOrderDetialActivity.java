/*
 * Shows one purchase stock-in or purchase return document and lets the user confirm, void, edit,
 * print it or open its log. onCreate reads the document id and direction from the intent and
 * builds a search request. getList posts that request and passes the first result to bindData,
 * which fills the header, footer and item list and decides which buttons show and how faded they
 * are. onClick refetches if nothing has loaded yet, then checks the pack-activated flag and the
 * permissions before acting. Editing hands the document to the BillingDataManager singleton and
 * jumps to the main screen; confirming and voiding post to the server and close with RESULT_OK.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.PurchaseRequestParamsModel;
import com.tortarel.juhuotong.model.RukuOrderDetailModel;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.PermissionUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;

import java.util.ArrayList;
import java.util.List;

public class StockOrderDetialActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Document id taken from the intent; it keys the search request, confirm, void, print and the
     * log page URL.
     */
    String io_id;
    private ImageView printBtn;
    private TextView tvOrderId, tvStatu, tvDrpName, tvCreatorName, tvOrderDate, tvQty, tvOrderAmount;
    private StockOrderItemAdapter mAdapter;
    private View footerView, headerView, mWareHouseGroup;
    private MButton btnCancel, btnUpdate, btnRuku;
    private RecyclerView recyclerView;
    private RukuOrderDetailModel orderDetailModel;
    /**
     * Values for the log page's type query parameter, picked by direction in onClick.
     */
    public String LOGCAT_IN = "purchase_in";
    public String LOGCAT_OUT = "purchase_out";
    private ImageView mLogImg;
    private TextView mPaymentType;
    /**
     * Replaced in onCreate by the "inOutType" extra, which may be null; initView then resolves it
     * from the "isIn" extra, so it is non-null after initView.
     */
    private InOutEnum inOutEnum = InOutEnum.IN;
    /**
     * Set by bindData to true only when the loaded status is Confirmed.
     */
    private boolean needDoConfirm = false;
    /**
     * When true, the whole button bar and the print button are hidden; read from the intent in
     * initView and again at the end of bindData.
     */
    private boolean forBidBtns = false;
    /**
     * Created on the first print tap or long press and reused afterwards, with its print type
     * fixed by the direction at that moment.
     */
    PrintManager printHelper;
    /**
     * Permission flags are read once in onCreate; bindData uses them only to fade buttons, while
     * onClick uses them to block the action and explain why.
     */
    private boolean hasCancelOrderPersmision;
    private boolean hasUpdateOrderPersmision;
    /**
     * Start value comes from BillingDataManager; bindData replaces it with the value for the
     * document's own warehouse. Before any load, onClick returns early, so the start value never
     * decides an action.
     */
    private boolean mIsPackActivated = BillingDataManager.getInstance().getPackActivated();

    private TextView mWarehouseTitle;
    private TextView mWarehouseName;

    /**
     * Body of the search request sent by getList, serialized to JSON with fastjson.
     */
    private PurchaseRequestParamsModel requestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detial);
        this.io_id = getIntent().getStringExtra("io_id");
        // Can be null when the caller passed only the boolean "isIn" extra.
        inOutEnum = (InOutEnum) getIntent().getSerializableExtra("inOutType");
        hasCancelOrderPersmision = mSp.isShow("@单据-入库单-作废订单");
        hasUpdateOrderPersmision = mSp.isShow("@单据-入库单-修改订单");
        isShowInputBtn = false;
        // Must run before the request model is built: it resolves a null inOutEnum, and the type
        // chosen below reads inOutEnum.
        initView();
        // A caller may pass its own search model; otherwise a new one is made with its type picked
        // from the direction.
        requestModel = (PurchaseRequestParamsModel) getIntent().getSerializableExtra("requestModel");
        if (requestModel == null) {
            requestModel = new PurchaseRequestParamsModel();
            boolean isIn = inOutEnum == InOutEnum.IN;
            requestModel.type = isIn ? "采购进仓" : "采购退货";
        }
        // Status is cleared and io_id forced so the search targets only this document, whatever
        // filter the caller's model held.
        requestModel.status = "";
        requestModel.io_id = io_id;
        // First fetch; the views stay unbound until bindData runs on a successful response.
        getList();
    }

    private void initView() {
        forBidBtns = getIntent().getBooleanExtra("forBidBtns", false);
        boolean isIn = getIntent().getBooleanExtra("isIn", false);
        // The "inOutType" extra takes priority; with neither extra present, "isIn" defaults to
        // false and the screen treats the document as a return (OUT).
        if (inOutEnum == null) {
            inOutEnum = isIn ? InOutEnum.IN : InOutEnum.OUT;
        }
        switch (inOutEnum) {
            case IN:
                initTitleLayout("入库单详情");
                break;
            case OUT:
                initTitleLayout("退货单详情");
                break;
        }
        mLogImg = findViewById(R.id.logcat_img);
        mLogImg.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Header and footer are added to the adapter so they scroll together with the item rows.
        mAdapter = new StockOrderItemAdapter();
        mAdapter.bindToRecyclerView(recyclerView);
        btnCancel = findViewById(R.id.btn_cancel);
        btnUpdate = findViewById(R.id.btn_splite);
        btnRuku = findViewById(R.id.btn_print);
        btnRuku.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Both buttons start visible; bindData changes visibility once the status is known.
        btnUpdate.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        headerView = getLayoutInflater().inflate(R.layout.layout_order_header, null);
        footerView = getLayoutInflater().inflate(R.layout.layout_stock_order_footer, null);
        TextView drpTv = footerView.findViewById(R.id.tv_drp);
        drpTv.setText("供应商");
        mAdapter.addFooterView(footerView);
        mAdapter.addHeaderView(headerView);
        tvOrderId = headerView.findViewById(R.id.tv_order_id);
        tvStatu = headerView.findViewById(R.id.tv_statu);
        mPaymentType = headerView.findViewById(R.id.payment_status_view);
        tvDrpName = footerView.findViewById(R.id.tv_drp_name);
        tvCreatorName = footerView.findViewById(R.id.tv_creator_name);
        tvOrderDate = footerView.findViewById(R.id.tv_order_date);
        mWareHouseGroup = footerView.findViewById(R.id.warehouse_group);
        mWarehouseTitle = footerView.findViewById(R.id.warehouse_title);
        mWarehouseName = footerView.findViewById(R.id.tv_warehouse_name);
        tvQty = footerView.findViewById(R.id.tv_qty);
        tvOrderAmount = footerView.findViewById(R.id.tv_order_amount);
        btnUpdate.setText("修改");
        switch (inOutEnum) {
            case IN:
                btnRuku.setText("确认入库");
                break;
            case OUT:
                btnRuku.setText("确认退货");
                break;
        }
        printBtn = findViewById(R.id.btn_print_purchase);
        printBtn.setVisibility(View.VISIBLE);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printOrder();
            }
        });
        // Returning true consumes the long press, so releasing does not also deliver the plain
        // click and print.
        printBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getPrintList();
                return true;
            }
        });
        // Hides the bar before any data loads; bindData hides it again after its own visibility
        // changes.
        if (forBidBtns) {
            (findViewById(R.id.layout_btns)).setVisibility(View.GONE);
            printBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Prints by io_id alone, so it works before the document has loaded.
     */
    private void printOrder() {
        if (printHelper == null) {
            printHelper = new PrintManager(this, inOutEnum == InOutEnum.IN ?
                PrintTypeEnum.PURCHASE_IN :
                PrintTypeEnum.PURCAASE_OUT);
        }
        printHelper.printOrder(io_id);
    }

    private void getPrintList() {
        if (printHelper == null) {
            printHelper = new PrintManager(this, inOutEnum == InOutEnum.IN ?
                PrintTypeEnum.PURCHASE_IN :
                PrintTypeEnum.PURCAASE_OUT);
        }
        // Long press opens the printer choice dialog through the same shared PrintManager.
        printHelper.showPrintersDialog(-1);
    }

    /**
     * Needs orderDetailModel non-null and runs on each successful load. Status is compared
     * case-insensitively with WaitConfirm, Confirmed and Cancelled; any other status leaves the
     * status label unchanged.
     */
    private void bindData() {
        needDoConfirm = orderDetailModel.status.equalsIgnoreCase("Confirmed");
        switch (inOutEnum) {
            case IN:
                tvOrderId.setText("入库单号：" + orderDetailModel.io_id);
                mWarehouseTitle.setText("入库仓");
                break;

            case OUT:
                mWarehouseTitle.setText("退货仓");
                tvOrderId.setText("退货单号：" + orderDetailModel.io_id);
                break;
        }

        if (orderDetailModel.status.equalsIgnoreCase("WaitConfirm")) {
            tvStatu.setText("待入库");
            switch (inOutEnum) {
                case IN:
                    tvStatu.setText("待入库");
                    break;
                case OUT:
                    tvStatu.setText("待退货");
                    break;
            }
        } else if (orderDetailModel.status.equalsIgnoreCase("Confirmed")) {
            switch (inOutEnum) {
                case IN:
                    tvStatu.setText("已入库");
                    break;
                case OUT:
                    tvStatu.setText("已退货");
                    break;
            }
        } else if (orderDetailModel.status.equalsIgnoreCase("Cancelled")) {
            tvStatu.setText("已作废");
            // A voided document loses its print button.
            printBtn.setVisibility(View.GONE);
        }
        tvDrpName.setText(orderDetailModel.receiver_name_en);//供应商
        tvCreatorName.setText(orderDetailModel.creator_name);
        tvOrderDate.setText(orderDetailModel.io_date);
        setText(R.id.tv_remark, orderDetailModel.remark);

        if (!StringUtil.isEmpty(orderDetailModel.wms_co_name)) {
            mWareHouseGroup.setVisibility(View.VISIBLE);
            mWarehouseName.setText(orderDetailModel.wms_co_name);
        } else {
            mWareHouseGroup.setVisibility(View.GONE);
        }
        // From here on the pack flag reflects the document's warehouse and drives both the button
        // fading below and the click blocking in onClick.
        mIsPackActivated = WarehouseUtils.findWarehousePackActivated(orderDetailModel.wms_co_id, orderDetailModel.wms_co_name);

        // Amount is summed as a decimal string through CurrencyUtil's BigDecimal helpers. Example:
        // items with qty "2" at cost "3.50" and qty "1" at cost "10" give amount 7.00 + 10 = 17.00
        // and qty 3.
        String amount = "0";
        int qty = 0;
        if (orderDetailModel.items != null) {
            for (SkuCheckModel model : orderDetailModel.items) {
                // Copies qty into checked_qty so updateOrder has quantities to hand to the billing
                // data.
                model.checked_qty = StringUtil.toInt(model.qty);
                amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(model.qty, model.cost_price));
                qty += StringUtil.toInt(model.qty);
            }
        }
        BillingDataManager dataManager = BillingDataManager.getInstance();
        // The total is masked as "***" when cost prices are hidden; the item adapter applies the
        // same rule per row.
        tvOrderAmount.setText(dataManager.showCostPrice ? CurrencyUtil.getCurrencyFormat(amount) : "***");
        tvQty.setText(qty + "");
        mAdapter.setNewData(orderDetailModel.items);


        // WaitConfirm shows the whole bar. Confirmed only hides the confirm button and leaves the
        // bar's current visibility. Any other status, or forBidBtns, hides the bar.
        if (orderDetailModel.status.equalsIgnoreCase("WaitConfirm") && !forBidBtns) {
            findViewById(R.id.layout_btns).setVisibility(View.VISIBLE);
        } else if (orderDetailModel.status.equalsIgnoreCase("Confirmed") && !forBidBtns) {
            btnRuku.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_btns).setVisibility(View.GONE);
        }
        //已作废
        if (orderDetailModel.status.equalsIgnoreCase("Canceled")) {
            btnCancel.setVisibility(View.GONE);
        }

        //不能进行作废和修改
        if (mIsPackActivated) {
            btnCancel.setAlpha(0.4F);
            btnUpdate.setAlpha(0.4F);
        } else {
            //权限控制
            btnUpdate.setAlpha(hasUpdateOrderPersmision ? 1.0F : 0.4F);
            btnCancel.setAlpha(hasCancelOrderPersmision ? 1.0F : 0.4F);
        }

        // Read again so that a bar shown above is hidden when the caller forbade buttons.
        forBidBtns = getIntent().getBooleanExtra("forBidBtns", false);
        if (forBidBtns) {
            findViewById(R.id.layout_btns).setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        // A tap before a document has loaded, or after a failed load, only retries the fetch.
        if (orderDetailModel == null) {
            getList();
            return;
        }
        // Void path checks, in order: the pack flag, then the permission, then asks for
        // confirmation before posting.
        if (view == btnCancel) {
            if(mIsPackActivated){
                JhtDialog.showError(this,getString(R.string.no_zuofei_operation_premisson));
                return;
            }
            //权限校验失败
            if (!hasCancelOrderPersmision) {
                // For a main-warehouse account, a mismatch between the logged-in company id and
                // the document's wms_co_id gives a toast asking for the branch account; otherwise
                // the generic no-permission error shows.
                if(BillingDataManager.getInstance().isMainWarehouseAccout()){
                    //判断当前登录店铺是不是该单据对应的店铺
                    //如果不相等就要去到分仓账号登录去改
                    if(!TextUtils.equals(mSp.getUserCoID(),orderDetailModel.wms_co_id))
                    {
                        showToast("请用分仓账号登录聚货通操作");
                    }else{
                        JhtDialog.showError(this, getString(R.string.no_operation_premisson));
                    }
                }else{
                    JhtDialog.showError(this, getString(R.string.no_operation_premisson));
                }
                return;
            }
            JhtDialog.showConfirm(this, "作废后不可恢复，确认作废？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder();
                }
            });
        } else if (view == btnRuku) {
            // Confirm has no permission check here and posts at once.
            confirmOrder();
        } else if (view == btnUpdate) {
            if(mIsPackActivated){
                JhtDialog.showError(this,getString(R.string.no_modify_operation_premisson));
                return;
            }
            if (!hasUpdateOrderPersmision) {
                if(BillingDataManager.getInstance().isMainWarehouseAccout()){
                    //判断当前登录店铺是不是该单据对应的店铺
                    //如果不相等就要去到分仓账号登录去改
                    if (!TextUtils.equals(mSp.getUserCoID(),  orderDetailModel.wms_co_id)) {
                        showToast("请用分仓账号登录聚货通操作");
                    } else {
                        JhtDialog.showError(this, getString(R.string.no_operation_premisson));
                    }
                }else{
                    JhtDialog.showError(this,getString(R.string.no_operation_premisson));
                }
                return;
            }
            this.updateOrder(orderDetailModel);
        } else if (view == mLogImg) {
            // Example: an IN document with io_id 123 opens URL_ROOT +
            // "/jht/h5/purchaserorder/log.html?type=purchase_in&id=123".
            String url = String.format(MapiConfig.URL_ROOT + "/jht/h5/purchaserorder/log.html?type=%s&id=%s", inOutEnum == InOutEnum.IN ? LOGCAT_IN:LOGCAT_OUT, io_id);

            Intent mIntent = WebViewUtil.getWebIntent(this, url);
            mIntent.putExtra("color", "#ffffff");
            startActivityAni(mIntent);
        }
    }

    //修改单据进入聚货通
    private void updateOrder(RukuOrderDetailModel orderDetailModel) {
        // Clears the shared billing state first so nothing from an earlier draft mixes into the
        // loaded document.
        BillingDataManager dataManager = BillingDataManager.getInstance();
        dataManager.clear();
        dataManager.setRukuOrderDetailModel(orderDetailModel);
        dataManager.inOutEnum = inOutEnum;
        dataManager.remark = orderDetailModel.remark;
        dataManager.orderType = OrderType.PURCHASE_ORDER;
        SupplierModel supplierModel = new SupplierModel();
        supplierModel.name = orderDetailModel.receiver_name_en;
        supplierModel.supplier_id = orderDetailModel.seller_id;
        dataManager.setSupplierModel(supplierModel);
        ArrayList<SkuCheckModel> list = orderDetailModel.items;
        // For returns, each checked_qty becomes negative; Math.abs makes both 5 and -5 end as -5.
        if (inOutEnum == InOutEnum.OUT) {
            for (SkuCheckModel m:list) {
                m.checked_qty = -Math.abs(m.checked_qty);
            }
        }
        dataManager.addSkus(list);
        // Totals are computed after the items are added, so they include this document's lines.
        dataManager.calculateQtyAndAmount();
        // The broadcast asks the main screen to switch to purchase billing; then MainActivity
        // opens, or MainOldActivity when the "isNewVersion" setting (default true) is false.
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        Intent intent = mSp.getJustSettingBoolean("isNewVersion", true) ? new Intent(StockOrderDetialActivity.this, MainActivity.class)
                : new Intent(StockOrderDetialActivity.this, MainOldActivity.class);
        startActivity(intent);
    }

    /**
     * Posts EditScPurchaseIn with the document id. On success it marks the local model WaitConfirm
     * and fires the edit button's click, which runs the same checks as a user tap.
     */
    private void cancelConfirm() {
        List<Object> paramList = new ArrayList<>();
        paramList.add(orderDetailModel.io_id);
        showProgress();
        NetHelper.post("/app/storefront/wms/Inout.aspx", "EditScPurchaseIn", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object model, String msg) {
                setResult(Activity.RESULT_OK);
                orderDetailModel.status = "WaitConfirm";
                btnUpdate.callOnClick();
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(StockOrderDetialActivity.this, msg);
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with data closes this screen; RESULT_OK without data refetches. A result code
        // of -2 also closes, reporting RESULT_OK to the caller.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            if (data != null)
                finish();
            else
                getList();
        } else if (resultCode == -2) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void getList() {
        List<Object> paramList = new ArrayList<>();
        JSONObject param = new JSONObject();
        // The whole request model goes as one JSON string, the single parameter of SearchInout.
        paramList.add(JSON.toJSONString(requestModel));
        showProgress();
        NetHelper.post("/jht/webapi/purchaseorder.aspx", "SearchInout", paramList, new RequestCallBack<ArrayList<RukuOrderDetailModel>>() {
            @Override
            public void onSuccess(ArrayList<RukuOrderDetailModel> model, String msg) {
                dismissProgress();
                // Only the first match is used. An empty or null result leaves the previous model
                // and views as they were, so on first load clicks keep refetching.
                if (model != null && model.size() > 0) {
                    orderDetailModel = model.get(0);
                    bindData();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(StockOrderDetialActivity.this, msg);
            }
        });
    }

    /**
     * The loaded model goes straight to bindData, which needs it non-null.
     */
    public void getOrderDetail(String io_id) {
        // Unlike the other requests, this one shows no progress indicator.
        List<Object> paramList = new ArrayList<>();
        paramList.add(io_id);
        NetHelper.post("/app/storefront/wms/Inout.aspx", "LoadInOutDetail", paramList, new RequestCallBack<RukuOrderDetailModel>() {
            @Override
            public void onSuccess(RukuOrderDetailModel model, String msg) {
                orderDetailModel = model;
                bindData();
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(StockOrderDetialActivity.this, msg);
            }
        });
    }

    /**
     * Posts CancelInout with io_id; on success the views are marked voided, then the screen closes
     * with RESULT_OK so the caller can refresh.
     */
    public void cancelOrder() {
        List<Object> paramList = new ArrayList<>();
        paramList.add(io_id);
        showProgress();
        NetHelper.post("/jht/webapi/purchaseorder.aspx", "CancelInout", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object model, String msg) {
                dismissProgress();
                showToast("作废成功");
                btnCancel.setEnabled(false);
                PermissionUtil.setAlaph(btnCancel, false);
                tvStatu.setText("已作废");
                printBtn.setVisibility(View.GONE);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(StockOrderDetialActivity.this, msg);
            }
        });
    }

    /**
     * Posts ConfirmInOut with io_id. On success it shows a toast for the direction and closes with
     * RESULT_OK; on failure the screen stays open with the error.
     */
    public void confirmOrder() {
        List<Object> paramList = new ArrayList<>();
        paramList.add(io_id);
        showProgress();
        NetHelper.post("/app/storefront/wms/Inout.aspx", "ConfirmInOut", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object model, String msg) {
                dismissProgress();
                switch (inOutEnum) {
                    case IN:
                        showToast("入库成功");
                        break;

                    case OUT:
                        showToast("退货成功");
                        break;
                }
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(StockOrderDetialActivity.this, msg);
                dismissProgress();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Joins the two strings and colours the whole text, blue for in and orange for out.
     * INCLUSIVE_EXCLUSIVE means text later inserted at the start takes the colour, while text
     * added at the end does not.
     */
    private SpannableStringBuilder getTextApperance(String s1, String s2, boolean isIn) {
        String color = isIn ? "#339EE0" : "#FF8F1F";
        SpannableStringBuilder sb = new SpannableStringBuilder(s1 + s2);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(color));
        sb.setSpan(fcs, 0, sb.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
