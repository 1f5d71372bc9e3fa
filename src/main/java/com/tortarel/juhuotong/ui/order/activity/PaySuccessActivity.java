/*
 * Shows the confirmation screen after an order is submitted (sale, return or purchase in/out), and
 * offers printing, sharing, picking (配货) and customer sign-off from there. onCreate reads the
 * launch Intent, wires the views, fills the summary from the Intent or from payRequestModel, and
 * then loads printer settings. It does these steps in that order, so the views and printHelper
 * exist before getPrinters reads them. For sale orders, getOrderDetail loads the server copy into
 * mOrderDetail, l_id and io_id; the share, sent-order print, pick and sign-off actions later read
 * those fields. Each server call goes through NetHelper.post with a page path and a method name,
 * and its RequestCallBack dismisses progress and updates views or opens other screens.
 */
package com.tortarel.juhuotong.ui.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.jht.midappfeaturesmodule.widget.ShareAppletView;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.address.model.PrinterModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuItems;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.home.activity.PeidanActivity;
import com.tortarel.juhuotong.ui.home.model.GoodsSearchModel;
import com.tortarel.juhuotong.ui.order.model.bean.DeliverIntentModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;
import com.tortarel.juhuotong.ui.purchaseOrder.PurchaseOrderActivity;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下单成功
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first tap of the share icon in showShareItemPopu and reused on later taps.
     */
    RightSelectWindow    shareItemPopu;
    private TextView     tvBuyer;
    private TextView     tvAmount;
    private TextView     tvPayment;
    private MButton      btnPrint;
    private MButton      mPrintSentOrderBtn;
    private MButton      btnHistory;
    private MButton      btnNext;
    private View         mMonthSignBtn;
    private TextView     tipText;


    private ImageView top_right_btn3;
    private View      shareImg;
    private String    imageUrl;


    /**
     * From the "isSented" extra. Together with a non-empty io_id, it makes the sent-order print
     * button appear and makes the plain print button reset the print type to SALE.
     */
    private boolean        isSented      = false;
    /**
     * Overwritten in getIntentData by the "printTypeEnum" extra. It picks the title, whether the
     * amount is masked, where the history button goes, and whether the order detail is loaded.
     */
    private PrintTypeEnum  printTypeEnum = PrintTypeEnum.SALE;
    /**
     * Order id shown on screen and sent to the print, share, detail and pick requests.
     */
    private String         id            = "";
    /**
     * Filled only by getOrderDetail, when the response carries io_id and isSented is true;
     * printOrder sends it instead of id when the print type is INOUT_ORDER.
     */
    private String         io_id         = "";
    private String         drpId         = "";
    private String         remark        = "";
    /**
     * Copied from the loaded order detail. It is the key for SetCustomerStatus and is shown in the
     * l_id row; while it is empty, getShareUrl reloads the detail before sharing.
     */
    private String         l_id;
    /**
     * Set by getPrinters, and null when no printer qualifies; reflashInfo builds the tip text from
     * it.
     */
    private PrinterModel   mSelectedPrinterModel;
    private View           mQtygroup;
    private TextView       mPeiHuoView;
    private View           mTvlIDGroup;
    private TextView       mRemark;
    private View           mRemarkGroup;
    private TextView       lIdStrText;
    private TextView       lIdText;
    private String         order_date;
    /**
     * Built in initData with the initial print type. The print buttons switch its type later, and
     * getPrinters and printOrder read the current type back.
     */
    PrintManager           printHelper;
    private OrderEntity    payRequestModel;
    /**
     * True when the order's labels_map contains "快递". The pick button then stays dimmed, and a tap
     * only shows a toast.
     */
    public  boolean        isExpress;
    private WechatShareManager mShareManager;
    private String             drpName;
    /**
     * Filled by getShareUrl; doShare sends nothing while this is empty.
     */
    private String             shareUrl;
    /**
     * Last result of getOrderDetail; null before the load finishes or when the response is null.
     * Its wait_pay_amount decides between the owed and settled sign-off statuses.
     */
    OrderDetailModel mOrderDetail;
    /**
     * Starts from the global flag and is replaced in getIntentData by the per-warehouse flag when
     * payRequestModel is present; when true, the pick button is relabeled 配货.
     */
    private boolean               mIsPackActivated = BillingDataManager.getInstance().getPackActivated();
    /**
     * Intent key. When its value is true, the screen acts as a customer sign-off step: the next
     * button posts a sign status, and finish sends refresh broadcasts.
     */
    public static final String    FROMSIGN         = "FROMSIGN";
    private              boolean  isFromSign       = false;
    /**
     * Intent key for mKH_io_id, which requestSignByAr sends together with the order id.
     */
    public static final String    IO_ID            = "io_id";
    private              String   mKH_io_id        = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set while the base class's onCreate
        // runs.
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        // Must run before initView, which reads isFromSign and mIsPackActivated.
        getIntentData();
        initView();
        initTitleLayout("打印");
        mShareManager=new WechatShareManager(PaySuccessActivity.this);
        // Needs the views from initView; it builds printHelper, which getPrinters below depends
        // on.
        initData();
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
                // The per-user key is the user id followed by "choose_goods_model". A stored "2"
                // sends the main screen to scan billing; any other value sends it to search.
                if(JustSP.getInstance().getJustSetting(JustSP.getInstance().getUserID()+ "choose_goods_model").equalsIgnoreCase("2")){
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
                }else {
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
                }
                finish();
            }
        });
        getPrinters();
    }

    /**
     * getStringExtra returns null for a missing key, so the string fields here replace their ""
     * defaults with null whenever the launcher omits them.
     */
    private void getIntentData() {
        isSented = getIntent().getBooleanExtra("isSented", false);
        id = getIntent().getStringExtra("id");
        drpId = getIntent().getStringExtra("drpId");
        imageUrl = getIntent().getStringExtra("imageUrl");
        remark = getIntent().getStringExtra("remark");
        // getSerializableExtra returns null when the extra is absent, which replaces the SALE
        // default.
        printTypeEnum = (PrintTypeEnum) getIntent().getSerializableExtra("printTypeEnum");
        payRequestModel = (OrderEntity) getIntent().getSerializableExtra("payRequestModel");

        if (payRequestModel!=null) {
            // Picking is enabled or not per warehouse, looked up by the order's warehouse id and
            // name.
            mIsPackActivated = WarehouseUtils.findWarehousePackActivated(payRequestModel.wms_co_id, payRequestModel.wms_co_name);
        }

        isFromSign = getIntent().getBooleanExtra(FROMSIGN, false);
        mKH_io_id = getIntent().getStringExtra(IO_ID);
    }

    private void initView() {
        tvBuyer = (TextView) findViewById(R.id.tv_buyer);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvPayment = (TextView) findViewById(R.id.tv_payment);
        btnPrint = (MButton) findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(this);
        mPrintSentOrderBtn = (MButton) findViewById(R.id.btn_print_sent);
        mPrintSentOrderBtn.setOnClickListener(this);
        btnHistory = (MButton) findViewById(R.id.btn_history);
        btnHistory.setOnClickListener(this);
        btnNext = (MButton) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        mMonthSignBtn = findViewById(R.id.btn_month_sign);
        mMonthSignBtn.setOnClickListener(this);
        // In the sign-off flow the next button reads 确认签收; onClick then posts a sign status
        // instead of going home.
        if (isFromSign) {
            btnNext.setText("确认签收");
        }

        tipText = (TextView) findViewById(R.id.tv_tip);

        top_right_btn3 = (ImageView) findViewById(R.id.top_right_btn3);

        // A long press opens the printer picker. For a sent order with a known io_id, the type is
        // first reset to SALE, so the picker shows sale-order printers.
        btnPrint.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isSented && !StringUtil.isEmpty(io_id)) {
                    printHelper.setPrintTypeEnum(PrintTypeEnum.SALE);
                }
                getPrintList();
                return true;
            }
        });

        // Switches the helper to INOUT_ORDER; the type stays switched for later prints until a
        // print tap resets it.
        mPrintSentOrderBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                printHelper.setPrintTypeEnum(PrintTypeEnum.INOUT_ORDER);
                getPrintList();
                return true;
            }
        });

        mPeiHuoView = (TextView) findViewById(R.id.btn_peihuo);
        if (mIsPackActivated) {
            mPeiHuoView.setText("配货");
        }
        // The pick button starts disabled at 40% opacity. getOrderDetail enables it and restores
        // full opacity unless the order is an express order.
        mPeiHuoView.setClickable(false);
        mPeiHuoView.setAlpha(0.4f);
        mPeiHuoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Permission is checked by key through JustSP.isShow; without it, only the toast
                // appears.
                if (!JustSP.getInstance().isShow("@单据-销售单-配发货")) {
                    showToast("您没有配发货的权限，可以联系管理员开通");
                    return;
                }

                if (!isExpress) {
                    beginPickOrder(id);
                } else {
                    showToast("请使用ERP进行配发货");
                }
            }
        });

        mQtygroup = findViewById(R.id.qty_group);

        mTvlIDGroup = findViewById(R.id.tv_l_id_group);
        mRemarkGroup = findViewById(R.id.view_remark);
        mRemark = (TextView) findViewById(R.id.tv_remak);

    }

    /**
     * Stops without a request when VersionManager.gotoVersionDetailActivity returns true. The
     * server replies with a string: "ONLY_RETURN" shows a dialog, "WaitFConfirm" shows a tip, and
     * anything else is parsed as the pick order, which then opens PeidanActivity.
     */
    private void beginPickOrder(String orderId) {
        if (VersionManager.gotoVersionDetailActivity(this, "配货验货")) {
            return;
        }

        List<Object> objects = new ArrayList<>();
        objects.add(orderId);
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "BeginPickOrder", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object returnValue, String result) {
                dismissProgress();
                if (returnValue != null) {
                    String value = (String) returnValue;
                    if (value.equalsIgnoreCase("ONLY_RETURN")) {
                        JhtDialog.showConfirm(PaySuccessActivity.this, "单据中包含退货商品，退货商品不需要配发货！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else if(value.equalsIgnoreCase("WaitFConfirm")){
                        JhtDialog.showWarmTip(PaySuccessActivity.this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                    } else {
                        // The text replace renames every quoted "items" key, nested ones included,
                        // so {"items":[...]} parses as {"skus":[...]} into DrpSkusModel.
                        DrpSkusModel drpSkusModel = JSON.parseObject(value.replace("\"items\"", "\"skus\""), DrpSkusModel.class);
                        // order_id takes o_id when o_id is non-empty; otherwise order_id keeps its
                        // parsed value.
                        if(!StringUtil.isEmpty(drpSkusModel.o_id)){
                            drpSkusModel.order_id = drpSkusModel.o_id;
                        }
                        // Each line starts fully checked; for example, qty "3" gives checked_qty
                        // 3.
                        for (SkuCheckModel skuCheckModel : drpSkusModel.skus) {
                            skuCheckModel.checked_qty = StringUtil.toInt(skuCheckModel.qty);
                        }


                        // The warehouse passed to the picking screen comes from the pick response
                        // itself.
                        WareHouseEntity wareHouseEntity = new WareHouseEntity();
                        wareHouseEntity.id = drpSkusModel.wms_co_id;
                        wareHouseEntity.name = drpSkusModel.wms_co_name;

                        DeliverIntentModel deliverIntentModel = new DeliverIntentModel(drpSkusModel, wareHouseEntity);
                        startActivity(new Intent(PaySuccessActivity.this, PeidanActivity.class).putExtra("PeidanActivity",deliverIntentModel));
                        // Closing this screen means going back from the picking screen does not
                        // return here.
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(PaySuccessActivity.this, msg);
            }
        });
    }

    /**
     * Builds a pick model locally from mOrderDetail rather than from the server, and returns null
     * until the detail is loaded.
     */
    private DrpSkusModel getDrpSkusModel() {
        if (mOrderDetail == null) {
            return null;
        }
        DrpSkusModel drpSkusModel = new DrpSkusModel();
        drpSkusModel.order_id = mOrderDetail.o_id;
        // The customer id prefers drp_co_id_from and falls back to drp_co_id only when
        // drp_co_id_from is null.
        if(mOrderDetail.drp_co_id_from != null){
            drpSkusModel.drp_co_id = mOrderDetail.drp_co_id_from;
        }else {
            drpSkusModel.drp_co_id = mOrderDetail.drp_co_id;
        }
        drpSkusModel.drp_co_name = mOrderDetail.drp_co_name;
        drpSkusModel.remark = mOrderDetail.remark;
        drpSkusModel.so_id = mOrderDetail.so_id;

        drpSkusModel.skus = new ArrayList<>();
        if (mOrderDetail.items != null) {
            for (int i = 0; i < mOrderDetail.items.size(); i++) {
                OrderDetailModel.OrderSkuItem orderItem = mOrderDetail.items.get(i);
                // fastjson round trip: fields are copied by matching name from the order line into
                // a SkuCheckModel.
                SkuCheckModel skuCheckModel = JSON.parseObject(JSON.toJSONString(orderItem), SkuCheckModel.class);
                BillingDataManager.getInstance().setSkuColorAndSize(skuCheckModel);
                // The checked quantity equals the ordered quantity, and both the sale and drp
                // prices take the order line's price.
                skuCheckModel.checked_qty = orderItem.qty;
                skuCheckModel.sale_price = orderItem.price;
                skuCheckModel.drp_price = orderItem.price;
                drpSkusModel.skus.add(skuCheckModel);
            }
        }
        return drpSkusModel;
    }

    /**
     * Requests a share link of type "OrderToMP" for this order id. On success it stores shareUrl
     * and either shares at once with the cached detail or loads the detail first.
     */
    private void getShareUrl() {
        showProgress();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("share_type", "OrderToMP");
        jsonObject.put("share_id", id);

        ArrayList<Object> parameters = new ArrayList<>();
        parameters.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webapi/shareproxy.aspx", "LoadShareUrl", parameters, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject returnValue, String result) {
                dismissProgress();
                // A response without share_url counts as failure and only shows a toast.
                if (returnValue.containsKey("share_url")) {
                    shareUrl = returnValue.getString("share_url");
                    if (StringUtil.isEmpty(l_id)) {
                        // isShare true makes getOrderDetail call doShare once l_id, drpName and
                        // order_date are known.
                        getOrderDetail(id, true,false);
                    } else {
                        doShare(drpName, l_id, order_date);
                    }
                } else {
                    showToast("获取链接失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(PaySuccessActivity.this, msg);
            }
        });

    }

    /**
     * Asks the printer page for a PDF of this sale order (one id in the "ids" array). The base64
     * reply is written to a file, which is then shared as a file.
     */
    private void shareReceiptPdf() {
        showProgress();
        JSONObject jsonObject = new JSONObject();
        JSONArray ids = new JSONArray();
        ids.add(id);
        jsonObject.put("ids", ids);
        jsonObject.put("type", "SaleOrder");

        ArrayList<Object> parameters = new ArrayList<>();
        parameters.add(jsonObject.toJSONString());

        NetHelper.post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "GetPdf", parameters, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject returnValue, String result) {
                dismissProgress();
                String filename = returnValue.getString("filename");
                String base64 = returnValue.getString("base64");
                // The path is a fixed folder on external storage plus the file name the server
                // returned.
                final String fileName = "/sdcard/0聚货通Pdf/" + filename;

                // When the decode or write fails, this returns false and sharing is skipped.
                boolean success = StringUtil.base64toPdfFile(base64, fileName);
                if (!success) {
                    showToast("分享失败");
                } else {
                    new WechatShareManager(getApplicationContext()).shareFile(fileName,0,filename);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                JhtDialog.showError(PaySuccessActivity.this, msg);
                dismissProgress();
            }
        });
    }

    private void initData() {

        printHelper = new PrintManager(this, printTypeEnum);
        // Reloads printer settings when the picker closes, so the tip reflects the new choice.
        printHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 结束选择打印机的时候 更新 打印模板设置信息
                getPrinters();
            }
        });

        // mSelectedPrinterModel is still null at this point, so only the base tip shows until
        // getPrinters returns.
        reflashInfo();

        setText(R.id.tv_orderid, id);

        if (StringUtil.isNotEmpty(remark)) {
            mRemarkGroup.setVisibility(View.VISIBLE);
            mRemark.setText(remark);
        } else {
            mRemarkGroup.setVisibility(View.GONE);
        }

        // Return orders show as_id instead of id when the extra is non-empty, overwriting the text
        // set above.
        if (printTypeEnum == PrintTypeEnum.RETURN) {
            String as_id = getIntent().getStringExtra("as_id");
            if (!StringUtil.isEmpty(as_id)) {
                setText(R.id.tv_orderid, as_id);
            }
        }

        // Two layouts. With payRequestModel: buyer, amount, payment types and the sale/return
        // quantity split. Without it: amount, quantity and user come from Intent extras, and the
        // payment row is hidden.
        if (payRequestModel != null) {
            tvBuyer.setText(payRequestModel.drp_co_name);
            // Purchase in/out amounts are masked as *** when cost prices are not to be shown.
            if ((printTypeEnum == PrintTypeEnum.PURCHASE_IN
                    || printTypeEnum == PrintTypeEnum.PURCAASE_OUT) && !BillingDataManager.getInstance().showCostPrice) {
                tvAmount.setText("***");
            } else {
                String totalAmount = getIntent().getStringExtra("totalAmount");
                tvAmount.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
            }
            tvPayment.setText(getPayType());

            if (payRequestModel!=null) {
                if(payRequestModel.request_context!=null){
                    String checkout_type = payRequestModel.request_context.checkout_type;
                    if (!StringUtil.isEmpty(checkout_type)) {
                        // A checkout type containing 直接发货 hides the pick button; any other
                        // non-empty type shows it; an empty type leaves the layout default.
                        if (checkout_type.contains("直接发货")) {
                            mPeiHuoView.setVisibility(View.GONE);
                        }else{
                            mPeiHuoView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                initSaleOrderQty();
            }
        } else {
            String totalAmount = getIntent().getStringExtra("totalAmount");
            String totalQty = getIntent().getStringExtra("totalQty");
            String user = getIntent().getStringExtra("user");
            setText(R.id.tv_amount_title, "总  金  额: ");

            mPeiHuoView.setVisibility(View.GONE);

            // When totalAmount is empty, the quantity group, buyer, amount and payment row keep
            // their layout state.
            if (!StringUtil.isEmpty(totalAmount)) {

                mQtygroup.setVisibility(View.VISIBLE);
                setText(R.id.tv_qty, totalQty);
                setText(R.id.tv_buyer, user);
                if ((printTypeEnum == PrintTypeEnum.PURCHASE_IN
                        || printTypeEnum == PrintTypeEnum.PURCAASE_OUT) && !BillingDataManager.getInstance().showCostPrice) {
                    tvAmount.setText("***");
                } else {
                    tvAmount.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
                }

                findViewById(R.id.layout_payment).setVisibility(View.GONE);
            }
        }

        // Only SALE orders get the share icon and a detail load; that load passes false for both
        // flags, so it only fills fields.
        if (printTypeEnum == PrintTypeEnum.PURCHASE_IN) {
            setText(R.id.tv_order_title, "进货入库单提交成功");
        } else if (printTypeEnum == PrintTypeEnum.PURCAASE_OUT) {
            setText(R.id.tv_order_title, "进货退仓单提交成功");
        } else if (printTypeEnum == PrintTypeEnum.SALE) {
            shareImg = findViewById(R.id.iv_share);
            shareImg.setVisibility(View.VISIBLE);
            shareImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareItemPopu();
                }
            });
            getOrderDetail(id, false,false);
        }

        // lIdText is written by getOrderDetail when the order has an l_id.
        lIdStrText = (TextView) findViewById(R.id.tv_l_id_str);
        lIdText = (TextView) findViewById(R.id.tv_l_id);
    }

    /**
     * Splits item quantities by sign: positives add to the sale total, zero or negatives to the
     * return total. For example, 5, -2 and 3 give sale 8 and return -2, and the divider appears
     * because both are non-zero. A total of 0 leaves its view unchanged.
     */
    private void initSaleOrderQty() {
        int saleQty = 0;
        int returnQty = 0;
        if (payRequestModel.items != null) {
            for (SkuItems orderItem : payRequestModel.items) {
                int curQty = StringUtil.toInt(orderItem.qty);
                if (curQty > 0) {
                    saleQty += curQty;
                } else {
                    returnQty += curQty;
                }
            }
            if (saleQty != 0) {
                setText(R.id.tv_qty, saleQty + "");
            }
            if (returnQty != 0) {
                setText(R.id.tv_qty_return, returnQty + "");
            }

            if (saleQty != 0 && returnQty != 0) {
                findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The popup's first item, 分享订单, fetches the share link; any other item shares the PDF receipt.
     */
    private void showShareItemPopu() {
        if (shareItemPopu == null) {
            shareItemPopu = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String item) {
                    if (item.equals("分享订单")) {
                        getShareUrl();
                    } else {
                        shareReceiptPdf();
                    }

                }
            }, null, "分享订单", "分享电子小票");
        }
        shareItemPopu.show(shareImg);
    }

    /**
     * Joins the payment names of entries whose pay_id is 0, each followed by a space. For example,
     * two such entries "A" and "B" give "A B ". With none, it returns 未支付.
     */
    private String getPayType() {
        StringBuilder payBuilder = new StringBuilder("");
        if (payRequestModel != null && payRequestModel.pays != null && payRequestModel.pays.size() > 0) {
            for (OrderPayTypeModel model : payRequestModel.pays) {
                if (model.pay_id == 0) {
                    payBuilder.append(model.payment + " ");
                }
            }
        }
        String s = payBuilder.toString();
        if (StringUtil.isEmpty(s)) {
            s = "未支付";
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_print) {
            // Same type reset as the long press, so a sent order's plain print uses SALE again
            // after a sent-order print.
            if (isSented && !StringUtil.isEmpty(io_id)) {
                printHelper.setPrintTypeEnum(PrintTypeEnum.SALE);
            }
            printOrder();
        } else if (viewId == R.id.btn_print_sent) {
            // INOUT_ORDER makes printOrder send io_id instead of id.
            printHelper.setPrintTypeEnum(PrintTypeEnum.INOUT_ORDER);
            printOrder();
        } else if (viewId == R.id.btn_history) {
            // Goes home first. Sale orders then broadcast a jump to the ALL order tab; purchase
            // orders open PurchaseOrderActivity, on the return page for PURCAASE_OUT; other types
            // just land home.
            goHome();
            if (printTypeEnum == PrintTypeEnum.SALE) {
                //跳转到订单列表
                Intent intent = new Intent();
                intent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                intent.putExtra("orderTabEnum", OrderTabEnum.ALL);
                LocalBroadcasts.sendLocalBroadcast(intent);
            } else if (printTypeEnum == PrintTypeEnum.PURCHASE_IN
                    || printTypeEnum == PrintTypeEnum.PURCAASE_OUT) {
                Intent intent = new Intent(PaySuccessActivity.this, PurchaseOrderActivity.class);
                intent.putExtra("showReturnPage", printTypeEnum == PrintTypeEnum.PURCAASE_OUT);
                startActivityAni(intent);
            }
            finish();
        } else if (viewId == R.id.btn_next) {
            if (!isFromSign) {
                goHome();
                if(JustSP.getInstance().getJustSetting(JustSP.getInstance().getUserID()+ "choose_goods_model").equalsIgnoreCase("2")){
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
                }else {
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
                }
                finish();
            } else {

                // An owed amount above 0 posts 欠款签收; otherwise, including when mOrderDetail is
                // null, it posts 结清签收.
                setCustomerStatus((mOrderDetail != null && StringUtil.toFloat(mOrderDetail.wait_pay_amount) > 0 ? "欠款签收" : "结清签收"));
            }
        } else if (viewId == R.id.btn_month_sign) {
            // This button is made visible only in the sign-off flow, once the loaded order has a
            // non-zero wait_pay_amount.
            setCustomerStatus("月结签收");
        }
    }

    /**
     * Sends the order id and mKH_io_id. On success it posts the owed or settled status using the
     * same rule as the next button; that request's own callback dismisses the progress dialog.
     */
    private void requestSignByAr() {
        GoodsSearchModel goodsSearchModel = new GoodsSearchModel();
        showProgress();
        goodsSearchModel.requestSignByAr(id, mKH_io_id, new JHTAPICallback() {

            @Override
            public void onSuccess(Object t, String message) {
                setCustomerStatus((mOrderDetail != null && StringUtil.toFloat(mOrderDetail.wait_pay_amount) > 0 ? "欠款签收" : "结清签收"));
            }

            @Override
            public void onFailed(int errorCode, String message) {
                dismissProgress();
                JhtDialog.showError(PaySuccessActivity.this, message);
            }

        });

    }

    /**
     * Posts {l_id, customer_status}, adding customer_sign_from "ClearAccount" outside the sign-off
     * flow. On success, the sign-off flow goes home, toasts the l_id and closes; otherwise it only
     * broadcasts refreshes.
     */
    private void setCustomerStatus(String status) {
        showProgress();
        List<Object> objects = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("l_id", l_id);
        jsonObject.put("customer_status", status);
        if (!isFromSign) {
            jsonObject.put("customer_sign_from", "ClearAccount");
        }
        objects.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webapi/goodshand.aspx", "SetCustomerStatus", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object returnValue, String result) {
                dismissProgress();
                if (isFromSign) {
                    goHome();
                    showToast("快递单号/取件码(" + l_id + ")签收成功");
                    finish();
                } else {
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(PaySuccessActivity.this, msg);
            }
        });

    }

    /**
     * In the sign-off flow, every finish also sets the global order type to KEHUQIANSHOU and sends
     * three refresh broadcasts, after super.finish.
     */
    @Override
    public void finish() {
        super.finish();

        if (isFromSign) {
            BillingDataManager.getInstance().orderType = OrderType.KEHUQIANSHOU;
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_QKQS_REFRESH);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
        }
    }

    /**
     * The "isNewVersion" setting, true by default, picks MainActivity or MainOldActivity. This
     * method does not close the screen; its callers call finish themselves.
     */
    private void goHome() {
        Intent intent;
        if (mSp.getJustSettingBoolean("isNewVersion", true)) {
            intent = new Intent(PaySuccessActivity.this, MainActivity.class);
        } else {
            intent = new Intent(PaySuccessActivity.this, MainOldActivity.class);
        }
        startActivity(intent);
    }

    private void printOrder() {
        // INOUT_ORDER prints io_id; every other type prints id.
        printHelper.printOrder(printHelper.getmPrintTypeEnum() == PrintTypeEnum.INOUT_ORDER ? io_id : id);
    }

    /**
     * 获取打印列表
     */
    private void getPrintList() {
        printHelper.showPrintersDialog(-1);
    }

    /**
     * Adds the printer name, template and copies when a printer with settings is chosen. For
     * example, printer "P1", template "T" and 2 copies give a second line reading 目前  P1 T  2份.
     */
    private void reflashInfo() {
        //更新模板信息
        String info = "* 注：长按重新设置打印机";
        if (mSelectedPrinterModel != null && mSelectedPrinterModel.setting != null) {
            info = "* 注：长按重新设置打印机\n\t\t\t\t目前  " + mSelectedPrinterModel.name + " "
                    + mSelectedPrinterModel.setting.template_name + "  " + mSelectedPrinterModel.setting.copies + "份";
        }
        tipText.setText(info);

    }

    /**
     * isShare triggers doShare after loading; isPeihuo builds the pick model from the detail and
     * opens PeidanActivity without closing this screen.
     */
    public void getOrderDetail(String id, final boolean isShare,final boolean isPeihuo) {
        List<Object> parameters = new ArrayList<>();
        parameters.add(id);
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadModifyOrder", parameters, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel returnValue, String result) {
                // Assigned before the null check, so a null response clears any earlier detail.
                mOrderDetail = returnValue;
                if (isFromSign && mOrderDetail != null && StringUtil.toFloat(mOrderDetail.wait_pay_amount) != 0) {
                    btnNext.setText("欠款签收");
                    mMonthSignBtn.setVisibility(View.VISIBLE);
                }
                DialogJst.stopLoading();
                if (returnValue != null) {
                    if (!StringUtil.isEmpty(returnValue.io_id) && isSented) {
                        io_id = returnValue.io_id;
                        mPrintSentOrderBtn.setVisibility(View.VISIBLE);
                    }
                    btnPrint.setText("打印销售单");
                    isExpress = returnValue.labels_map.contains("快递");
                    mPeiHuoView.setClickable(true);
                    if (!isExpress) {
                        mPeiHuoView.setAlpha(1);
                    }
                    l_id = returnValue.l_id;

                    if (!isFromSign) {
                        // Outside the sign-off flow, the status is corrected to match the balance:
                        // 月结签收, or 欠款签收 with nothing owed, becomes settled; 结清签收 with money owed
                        // becomes owed. Each match posts SetCustomerStatus.
                        if (returnValue.labels.contains("月结签收") || (returnValue.labels.contains("欠款签收") && StringUtil.toFloat(mOrderDetail.wait_pay_amount) == 0)) {
                            setCustomerStatus("结清签收");
                        } else if (returnValue.labels.contains("结清签收") && StringUtil.toFloat(mOrderDetail.wait_pay_amount) != 0) {
                            setCustomerStatus("欠款签收");
                        }
                    }

                    order_date = returnValue.order_date;
                    if (!StringUtil.isEmpty(l_id)) {
                        mTvlIDGroup.setVisibility(View.VISIBLE);
                        lIdText.setText(l_id);
                    } else {
                        mTvlIDGroup.setVisibility(View.GONE);
                    }

                    drpName = returnValue.drp_co_name;
                    if (isShare) {
                        doShare(returnValue.drp_co_name, returnValue.l_id, returnValue.order_date);
                    }
                    if (isPeihuo) {
                        DrpSkusModel drpSkusModel = getDrpSkusModel();
                        if (drpSkusModel != null) {
                            WareHouseEntity wareHouseEntity = new WareHouseEntity();
                            wareHouseEntity.id = drpSkusModel.wms_co_id;
                            wareHouseEntity.name = drpSkusModel.wms_co_name;
                            DeliverIntentModel deliverIntentModel = new DeliverIntentModel(drpSkusModel, wareHouseEntity);
                            // Flags the 供销+ label for the picking screen only when labels_map is
                            // non-empty.
                            if(Lists.notEmpty(mOrderDetail.labels_map)){
                                deliverIntentModel.setGongxiaoPlus(mOrderDetail.labels_map.contains("供销+"));
                            }
                            startActivity(new Intent(PaySuccessActivity.this, PeidanActivity.class).putExtra("PeidanActivity",deliverIntentModel));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(PaySuccessActivity.this, msg);
                // Even when loading fails, sharing proceeds with empty values, so doShare falls
                // back to payRequestModel's buyer name.
                if (isShare) {
                    doShare("", "", "");
                }
            }
        });
    }

    /**
     * Builds the title "(订单号:" + id + ")" + buyer + "的销售单"; for example, id 123 and buyer A give
     * "(订单号:123)A的销售单". The mini-program card is built from the amount, the order date and the
     * l_id.
     */
    private void doShare(String drpName, String lId, String orderDate) {
        String toTitle;
        String orderNum = "(订单号:" + id + ")";

        if (StringUtil.isEmpty(drpName)) {
            toTitle = orderNum + payRequestModel.drp_co_name;
        } else {
            toTitle = orderNum + drpName;
        }

        toTitle += "的销售单";
        if (!StringUtil.isEmpty(shareUrl)) {

            WechatShareManager.ShareContentApplet shareApplet = (WechatShareManager.ShareContentApplet) mShareManager.getShareContentApplet(toTitle, toTitle, shareUrl, ShareAppletView.createOrder(PaySuccessActivity.this,payRequestModel.amount,orderDate,lId));
            mShareManager.shareByWebchat(shareApplet,0 );
        }
    }

    private void getPrinters() {
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        PrintTypeEnum printTypeEnum;
        // A visible sent-order button means the screen asks for SALE printers; otherwise it asks
        // for the helper's current type.
        if (mPrintSentOrderBtn.getVisibility() == View.VISIBLE) {
            printTypeEnum = PrintTypeEnum.SALE;
        } else {
            printTypeEnum = printHelper.getmPrintTypeEnum();
        }
        jsonObject.put("print_type", printTypeEnum.tag);
        list.add(jsonObject.toJSONString());
        NetHelper.getInstance();
        NetHelper.post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "LoadUserPrintAndConfig", list, new RequestCallBack<ArrayList<PrinterModel>>() {
            @Override
            public void onSuccess(ArrayList<PrinterModel> printerModels, String result) {
                int templatedCount = 0;
                // Reset before the scan so an earlier choice does not survive a new result.
                mSelectedPrinterModel = null;
                PrinterModel templatedModel = null;
                // The scan stops at the first selected printer. If exactly one printer with a
                // template was seen before that, it wins instead. For example, A (template,
                // unselected) then B (no template, selected) stops at B with a count of 1, so A is
                // chosen.
                for (PrinterModel printerModel : printerModels) {
                    if (printerModel.setting != null && !StringUtil.isEmpty(printerModel.setting.template_name)) {
                        templatedCount = templatedCount + 1;
                        templatedModel = printerModel;
                    }
                    if (printerModel.selected) {
                        mSelectedPrinterModel = printerModel;
                        break;
                    }
                }
                if (templatedCount == 1 && templatedModel != null) {
                    mSelectedPrinterModel = templatedModel;
                }

                reflashInfo();
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

}
