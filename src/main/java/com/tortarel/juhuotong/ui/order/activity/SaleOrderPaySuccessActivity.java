/*
 * Shows the confirmation screen after a sale order or another document is submitted, and offers
 * follow-up actions from it. Buyer, amount, payment, quantities and remark come from intent
 * extras. For sale orders it also loads the order detail, which supplies the waybill number,
 * labels, outstanding amount and outbound document id. From there the user can print through
 * PrintManager, share a mini-program card or a PDF receipt, start picking, or set the customer
 * sign-off status. Order in onCreate matters: intent data is read before views, and printHelper
 * must exist before getPrinters reads its print type.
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
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.jht.midappfeaturesmodule.widget.ShareAppletView;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.address.model.PrinterModel;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuItems;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.ui.home.activity.PeidanActivity;
import com.tortarel.juhuotong.ui.home.model.GoodsSearchModel;
import com.tortarel.juhuotong.ui.order.model.bean.DeliverIntentModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印
 */
public class SaleOrderPaySuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initData; its current print type decides which id printOrder sends and, unless
     * the outbound print button is visible, which type getPrinters asks about.
     */
    PrintManager printHelper;
    /**
     * Set only by getPrinters; reflashInfo reads its name, template name and copies for the tip
     * line.
     */
    private PrinterModel mSelectedPrinterModel;
    /**
     * Overwritten in getIntentData by the "printTypeEnum" extra, which leaves it null when the
     * extra is absent.
     */
    private PrintTypeEnum printTypeEnum = PrintTypeEnum.SALE; // 打印模块
    /**
     * Waybill number taken from the loaded order detail; while it is empty, getShareUrl reloads
     * the detail before sharing, and setCustomerStatus sends it as the key of the sign-off.
     */
    private String l_id;
    private String order_date;
    /**
     * Order id from the intent, used for printing, loading the detail, picking, sharing and the
     * sign request.
     */
    private String id = "";
    /**
     * Outbound document id; it stays empty unless the detail has one and the order was already
     * shipped, which also keeps the outbound print button hidden.
     */
    private String io_id = "";
    private boolean isSented;
    private View mCheckOrderBtn;
    private TextView tvBuyer;
    private TextView tvAmount;
    private TextView tvPayment;
    private TextView btnPrint;
    private TextView mPrintSentOrderBtn;
    private TextView btnNext;
    private View mMonthSignBtn;
    private TextView tipText;
    private String drpId = "";

    private TextView mPeiHuoView;
    private ImageView top_right_btn3;
    private View mQtygroup;
    private String drpName;
    private String imageUrl;
    /**
     * Order entity passed by the caller; when it is null, initData takes the non-sale branch that
     * reads totals straight from intent extras.
     */
    private OrderEntity payRequestModel;

    private WechatShareManager mShareManager;

    private View mTvlIDGroup;

    private View mRemarkGroup;
    private String remark = "";
    private TextView mRemark;
    /**
     * True when the detail's labels_map contains the express label; the picking button then only
     * shows a toast.
     */
    public boolean isExpress;
    private TextView lIdStrText;
    private TextView lIdText;
    /**
     * Starts from the global flag and is replaced in getIntentData by the flag of the order's
     * warehouse when an order entity was passed.
     */
    private boolean mIsPackActivated = BillingDataManager.getInstance().getPackActivated();
    /**
     * Marks the sign-off flow: it changes the next button's label and action, omits
     * customer_sign_from, and makes finish send refresh broadcasts.
     */
    private boolean isFromSign = false;
    /**
     * Outbound id handed over by the sign-off flow and passed to requestSignByAr together with the
     * order id.
     */
    private String mKH_io_id = "";

    /**
     * Intent extra keys read in getIntentData.
     */
    public static final String FROMSIGN = "FROMSIGN";
    public static final String IO_ID = "io_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_order_pay_success);
        // Must run before initView, which reads isFromSign and mIsPackActivated to set button
        // texts.
        getIntentData();
        initView();
        initTitleLayout("打印");

        mShareManager = new WechatShareManager(this);
        // Needs the views bound by initView, and creates printHelper, which getPrinters reads
        // below.
        initData();

        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            //回到首页
            @Override
            public void onClick(View v) {
                // Same exit as the next button outside sign-off: open home, then broadcast which
                // tab to jump to.
                goHome();
                // A per-user setting of "2" jumps to scan billing; any other value jumps to
                // search.
                if (JustSP.getInstance().getJustSetting(JustSP.getInstance().getUserID() + "choose_goods_model")
                        .equalsIgnoreCase("2"))
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
                else
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
                finish();
            }
        });

        // Reads mPrintSentOrderBtn visibility, which is still the layout default here because
        // io_id is only known after the detail loads.
        getPrinters();
    }

    private void getIntentData() {
        // Besides reading extras, this also sets the white status bar color.
        setWhiteBarColor();
        isSented = getIntent().getBooleanExtra("isSented", false);
        id = getIntent().getStringExtra("id");
        drpId = getIntent().getStringExtra("drpId");
        imageUrl = getIntent().getStringExtra("imageUrl");
        remark = getIntent().getStringExtra("remark");
        printTypeEnum = (PrintTypeEnum) getIntent().getSerializableExtra("printTypeEnum");
        payRequestModel = (OrderEntity) getIntent().getSerializableExtra("payRequestModel");
        if (payRequestModel != null) {
            // Uses the pack flag of the warehouse named in the order instead of the global one.
            mIsPackActivated = WarehouseUtils.findWarehousePackActivated(payRequestModel.wms_co_id, payRequestModel.wms_co_name);
        }
        isFromSign = getIntent().getBooleanExtra(FROMSIGN, false);
        mKH_io_id = getIntent().getStringExtra(IO_ID);
    }

    private void initView() {
        mCheckOrderBtn = findViewById(R.id.tv_check_order);
        tvBuyer = (TextView) findViewById(R.id.tv_buyer);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvPayment = (TextView) findViewById(R.id.tv_payment);
        btnPrint = (TextView) findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(this);
        mPrintSentOrderBtn = (TextView) findViewById(R.id.btn_print_sent);
        mPrintSentOrderBtn.setOnClickListener(this);
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        mMonthSignBtn = findViewById(R.id.btn_month_sign);
        mMonthSignBtn.setOnClickListener(this);
        if (isFromSign) {
            btnNext.setText("确认签收");
        }
        tipText = (TextView) findViewById(R.id.tv_tip);
        top_right_btn3 = (ImageView) findViewById(R.id.top_right_btn3);

        // Long press opens the printer dialog; for a shipped order with an outbound id it first
        // restores the SALE type, because the outbound print button may have switched it.
        btnPrint.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isSented && !StringUtil.isEmpty(io_id)) {
                    printHelper.setPrintTypeEnum(PrintTypeEnum.SALE);
                }
                getPrintList();
                return true;
            }
        });
        mPrintSentOrderBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Switches to the outbound type so the dialog configures printers for the outbound
                // document.
                printHelper.setPrintTypeEnum(PrintTypeEnum.INOUT_ORDER);
                getPrintList();
                return true;
            }
        });

        // 配货
        mPeiHuoView = (TextView) findViewById(R.id.btn_peihuo);

        // The text changes only when packing is active; otherwise the layout's text stays.
        if (mIsPackActivated) {
            mPeiHuoView.setText("配货");
        }
        // Disabled and dimmed until getOrderDetail succeeds, which makes it clickable and, for
        // non-express orders, fully opaque.
        mPeiHuoView.setClickable(false);
        mPeiHuoView.setAlpha(0.4f);
        mPeiHuoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking needs the named permission; express orders are sent to the ERP instead.
                if (JustSP.getInstance().isShow("@单据-销售单-配发货")) {
                    if (isExpress) {
                        showToast("请使用ERP进行配发货");
                    } else {
                        beginPickOrder(id);
                    }
                } else {
                    showToast("您没有配发货的权限，可以联系管理员开通");
                }
            }
        });

        mQtygroup = findViewById(R.id.qty_group);

        mTvlIDGroup = findViewById(R.id.tv_l_id_group);

        mRemarkGroup = findViewById(R.id.view_remark);
        mRemark = (TextView) findViewById(R.id.tv_remak);

        mCheckOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the order detail and closes this screen, so finish's sign-off broadcasts
                // also run here.
                Intent intent = new Intent(SaleOrderPaySuccessActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderId", id);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 配货
     *
     * @param id
     */
    private void beginPickOrder(String id) {
        // A true result from the version check stops here without calling the server.
        if (VersionManager.gotoVersionDetailActivity(this, "配货验货"))
            return;
        List<Object> list = new ArrayList<>();
        list.add(id);
        showProgress();
        // The server answers either with a status word or with the picking order as JSON text.
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "BeginPickOrder", list, new RequestCallBack() {
            @Override
            public void onSuccess(final Object data, String msg) {
                dismissProgress();
                if (data != null) {
                    String dataStr = (String) data;
                    // "ONLY_RETURN" and "WaitFConfirm" only show dialogs; any other text is parsed
                    // as the order.
                    if (dataStr.equalsIgnoreCase("ONLY_RETURN")) {
                        JhtDialog.showConfirm(SaleOrderPaySuccessActivity.this, "单据中包含退货商品，退货商品不需要配发货！", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else if (dataStr.equalsIgnoreCase("WaitFConfirm")) {
                        JhtDialog.showWarmTip(SaleOrderPaySuccessActivity.this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                    } else {
                        // The response names the SKU list "items" while the model expects "skus";
                        // the text replace renames every quoted "items" key, nested ones included.
                        DrpSkusModel model =
                                JSON.parseObject(dataStr.replace("\"items\"", "\"skus\""), DrpSkusModel.class);
                        // A non-empty o_id takes priority as the order id.
                        if (!StringUtil.isEmpty(model.o_id)) {
                            model.order_id = model.o_id;
                        }
                        // Each SKU starts fully checked, e.g. qty "3" gives checked_qty 3.
                        for (SkuCheckModel skuCheckModel : model.skus) {
                            skuCheckModel.checked_qty = StringUtil.toInt(skuCheckModel.qty);
                        }
                        WareHouseEntity wareHouseEntity = new WareHouseEntity();
                        wareHouseEntity.id = model.wms_co_id;
                        wareHouseEntity.name = model.wms_co_name;
                        DeliverIntentModel deliverIntentModel = new DeliverIntentModel(model, wareHouseEntity);
                        Intent intent = new Intent(SaleOrderPaySuccessActivity.this, PeidanActivity.class);
                        startActivity(intent.putExtra("PeidanActivity", deliverIntentModel));
                        // Closes this screen once the picking screen is started.
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(SaleOrderPaySuccessActivity.this, msg);
            }
        });
    }

    /**
     * Builds a picking model from the already loaded detail instead of the server picking call;
     * returns null when no detail is loaded.
     */
    private DrpSkusModel getDrpSkusModel() {
        if (mOrderDetail == null) {
            return null;
        }
        DrpSkusModel drpSkusModel = new DrpSkusModel();
        drpSkusModel.order_id = mOrderDetail.o_id;
        // The source distributor id is preferred over drp_co_id when present.
        if (mOrderDetail.drp_co_id_from != null) {
            drpSkusModel.drp_co_id = mOrderDetail.drp_co_id_from;
        } else {
            drpSkusModel.drp_co_id = mOrderDetail.drp_co_id;
        }
        drpSkusModel.drp_co_name = mOrderDetail.drp_co_name;
        drpSkusModel.remark = mOrderDetail.remark;
        drpSkusModel.so_id = mOrderDetail.so_id;
        drpSkusModel.skus = new ArrayList<>();
        if (mOrderDetail.items != null) {
            for (int i = 0; i < mOrderDetail.items.size(); i++) {
                OrderDetailModel.OrderSkuItem item = mOrderDetail.items.get(i);
                // Copies fields by turning the item into JSON and parsing it as SkuCheckModel, so
                // only fields with matching names carry over.
                SkuCheckModel model = JSON.parseObject(JSON.toJSONString(item), SkuCheckModel.class);
                BillingDataManager.getInstance().setSkuColorAndSize(model);
                // Checked quantity equals ordered quantity, and the item price serves as both sale
                // and distributor price.
                model.checked_qty = item.qty;
                model.sale_price = item.price;
                model.drp_price = item.price;
                drpSkusModel.skus.add(model);
            }
        }

        return drpSkusModel;
    }

    /**
     * Set by getShareUrl; doShare does nothing while it is empty.
     */
    private String shareUrl;

    /**
     * Requests a mini-program link for this order, then shares it once the waybill number and date
     * are known.
     */
    private void getShareUrl() {
        showProgress();
        JSONObject param = new JSONObject();
        param.put("share_type", "OrderToMP");
        param.put("share_id", id);

        List<Object> list = new ArrayList<>();
        list.add(param.toJSONString());

        NetHelper.post("/jht/webapi/shareproxy.aspx", "LoadShareUrl", list,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, String msg) {
                        dismissProgress();
                        if (data.containsKey("share_url")) {
                            shareUrl = data.getString("share_url");
                            // Without a waybill number the detail is reloaded with isShare true,
                            // so doShare runs from that callback instead.
                            if (StringUtil.isEmpty(l_id)) {
                                getOrderDetail(id, true, false);
                            } else {
                                doShare(drpName, l_id, order_date);
                            }
                        } else {
                            showToast("获取链接失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        dismissProgress();
                        JhtDialog.showError(SaleOrderPaySuccessActivity.this, message);
                    }
                });
    }


    /**
     * Asks the server for this sale order as a base64 PDF, writes it to a fixed folder and shares
     * the file through WeChat.
     */
    private void shareReceiptPdf() {
        showProgress();
        JSONObject param = new JSONObject();
        JSONArray ids = new JSONArray();
        ids.add(id);
        param.put("ids", ids);
        param.put("type", "SaleOrder");

        List<Object> list = new ArrayList<>();
        list.add(param.toJSONString());

        NetHelper.post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "GetPdf", list,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, String msg) {
                        dismissProgress();
                        String filename = data.getString("filename");
                        String content = data.getString("base64");
                        String saveDir = "/sdcard/0聚货通Pdf/";
                        String savePath = saveDir + filename;
                        // The file is written only if the server's filename resolves inside
                        // saveDir; e.g. "../a.pdf" resolves outside it, so nothing is written and
                        // the failure toast shows.
                        boolean ok = isInsideDir(saveDir, savePath) && StringUtil.base64toPdfFile(content, savePath);
                        if (ok) {
                            new WechatShareManager(getApplicationContext()).shareFile(savePath, 0, filename);
                        } else {
                            showToast("分享失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        JhtDialog.showError(SaleOrderPaySuccessActivity.this, message);
                        dismissProgress();
                    }
                });
    }

    /**
     * Compares canonical paths, which resolve ".." and links; the trailing separator stops a
     * sibling folder sharing the name prefix from matching, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void initData() {
        printHelper = new PrintManager(this, printTypeEnum);
        // Reloads printers whenever the printer dialog closes, so the tip reflects the new choice.
        printHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getPrinters();
            }
        });
        // First draws the tip with no printer, since getPrinters has not answered yet.
        reflashInfo();
        setText(R.id.tv_orderid, id);
        if (StringUtil.isNotEmpty(remark)) {
            mRemarkGroup.setVisibility(View.VISIBLE);
            mRemark.setText(remark);
        } else {
            mRemarkGroup.setVisibility(View.GONE);
        }

        // Return documents display the after-sale id instead of the order id when one was passed.
        if (printTypeEnum == PrintTypeEnum.RETURN) {
            String as_id = getIntent().getStringExtra("as_id");
            if (!StringUtil.isEmpty(as_id)) {
                setText(R.id.tv_orderid, as_id);
            }
        }

        if (payRequestModel != null) {
            tvBuyer.setText(payRequestModel.drp_co_name);
            setText(R.id.tv_statu, isSented ? "已发货" : "未发货");

            String totalAmount = getIntent().getStringExtra("totalAmount");
            // The amount is masked as "***" unless sale prices may be shown.
            tvAmount.setText(BillingDataManager.getInstance().showSalePrice ? CurrencyUtil.getCurrencyFormat(totalAmount) : "***");
            tvPayment.setText(getPayType());

            // 直接发货时隐藏配货
            if (payRequestModel != null) {
                if (payRequestModel.request_context != null) {
                    String checkoutType = payRequestModel.request_context.checkout_type;
                    if (!StringUtil.isEmpty(checkoutType)) {
                        if (checkoutType.contains("直接发货")) {
                            mPeiHuoView.setVisibility(View.GONE);
                        } else {
                            mPeiHuoView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                initSaleOrderQty();
            }
        } else {
            // Non-sale documents: totals come from extras, picking is hidden, and the quantity row
            // and payment row change only when a total amount was passed.
            String totalamount = getIntent().getStringExtra("totalAmount");
            String qty = getIntent().getStringExtra("totalQty");
            String user = getIntent().getStringExtra("user");

            setText(R.id.tv_amount_title, "总  金  额: ");

            mPeiHuoView.setVisibility(View.GONE);

            if (!StringUtil.isEmpty(totalamount)) {
                mQtygroup.setVisibility(View.VISIBLE);
                setText(R.id.tv_qty, qty);

                setText(R.id.tv_buyer, user);
                // Purchase in and out documents follow the cost-price permission instead.
                if (printTypeEnum == PrintTypeEnum.PURCHASE_IN || printTypeEnum == PrintTypeEnum.PURCAASE_OUT) {
                    if (BillingDataManager.getInstance().showCostPrice) {
                        tvAmount.setText(CurrencyUtil.getCurrencyFormat(totalamount));
                    } else {
                        tvAmount.setText("***");
                    }
                } else {
                    tvAmount.setText(CurrencyUtil.getCurrencyFormat(totalamount));
                }
                findViewById(R.id.layout_payment).setVisibility(View.GONE);
            }
        }
        if (printTypeEnum == PrintTypeEnum.PURCHASE_IN) {
            setText(R.id.tv_order_title, "进货入库单提交成功");
        } else if (printTypeEnum == PrintTypeEnum.PURCAASE_OUT) {
            setText(R.id.tv_order_title, "进货退仓单提交成功");
        } else if (printTypeEnum == PrintTypeEnum.SALE) {
            // Only sale orders get the share button and load the order detail.
            shareImg = findViewById(R.id.iv_share);
            shareImg.setVisibility(View.VISIBLE);
            shareImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareItemPopu();
                }
            });
            getOrderDetail(id, false, false);
        }

        lIdStrText = (TextView) findViewById(R.id.tv_l_id_str);
        lIdText = (TextView) findViewById(R.id.tv_l_id);
    }

    /**
     * Splits item quantities by sign, e.g. 3, 2 and -1 give 5 sold and -1 returned, shown as
     * "5件/amount" and "-1"; zero quantities add nothing.
     */
    private void initSaleOrderQty() {
        if (payRequestModel.items != null) {
            int saleQty = 0;
            int returnQty = 0;

            for (SkuItems item : payRequestModel.items) {
                int qty = StringUtil.toInt(item.qty);
                if (qty > 0) {
                    saleQty += qty;
                } else {
                    returnQty += qty;
                }
            }
            if (saleQty != 0) {
                String totalamount = payRequestModel.amount;
                String saleStr = BillingDataManager.getInstance().showSalePrice ? totalamount : "***";
                setText(R.id.tv_qty, saleQty + "件/" + saleStr);
            }

            if (returnQty != 0) {
                setText(R.id.tv_qty_return, returnQty + "");
            }
            // The divider appears only when both sales and returns exist.
            if (saleQty != 0 && returnQty != 0) {
                findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
            }
        }
    }

    private View shareImg;
    RightSelectWindow shareItemPopu;

    /**
     * Built once and reused; the first item shares the order link and any other item shares the
     * PDF receipt.
     */
    private void showShareItemPopu() {
        if (shareItemPopu == null) {
            shareItemPopu = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String data) {
                    if (data.equals("分享订单")) {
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
     * Joins the payment names of entries with pay_id 0, each followed by a space, e.g. "cash
     * WeChat "; with none it returns the unpaid text.
     */
    private String getPayType() {
        StringBuffer sb = new StringBuffer("");
        if (payRequestModel != null) {
            if (payRequestModel.pays != null && payRequestModel.pays.size() > 0) {
                for (OrderPayTypeModel payType : payRequestModel.pays) {
                    if (payType.pay_id == 0) {
                        sb.append(payType.payment + " ");
                    }
                }
            }
        }
        String payTypes = sb.toString();

        return StringUtil.isEmpty(payTypes) ? "未支付" : payTypes;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_print) {
            // Same type reset as the long press before printing the sale order.
            if (isSented && !StringUtil.isEmpty(io_id)) {
                printHelper.setPrintTypeEnum(PrintTypeEnum.SALE);
            }
            printOrder();

        } else if (viewId == R.id.btn_print_sent) {
            // The outbound type stays set after printing until the print button resets it.
            printHelper.setPrintTypeEnum(PrintTypeEnum.INOUT_ORDER);
            printOrder();

        } else if (viewId == R.id.btn_next) {
            if (!isFromSign) {
                goHome();
                if (JustSP.getInstance().getJustSetting(JustSP.getInstance().getUserID() + "choose_goods_model")
                        .equalsIgnoreCase("2"))
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
                else
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
                finish();
            } else {
                // In sign-off, an outstanding amount above zero signs with debt; a missing detail
                // or nothing owed signs as settled.
                setCustomerStatus(mOrderDetail != null && (StringUtil.toFloat(mOrderDetail.wait_pay_amount) > 0) ? "欠款签收" : "结清签收");
            }

        } else if (viewId == R.id.btn_month_sign) {
            // Monthly sign-off; its row is shown only when the detail reports an outstanding
            // amount in sign-off.
            setCustomerStatus("月结签收");

        }
    }

    /**
     * On success it picks the status the same way as the next button; the progress it shows is
     * dismissed by setCustomerStatus's callback.
     */
    private void requestSignByAr() {
        GoodsSearchModel model = new GoodsSearchModel();
        showProgress();
        model.requestSignByAr(id, mKH_io_id, new JHTAPICallback() {
            @Override
            public void onSuccess(Object data, String tag) {
                setCustomerStatus(mOrderDetail != null && (StringUtil.toFloat(mOrderDetail.wait_pay_amount) > 0) ? "欠款签收" : "结清签收");
            }

            @Override
            public void onFailed(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(SaleOrderPaySuccessActivity.this, msg);
            }
        });
    }

    //"结清签收" "月结签收" "欠款签收"
    private void setCustomerStatus(String status) {
        // Keyed by l_id from the loaded detail, so it is sent null when the detail has not loaded.
        showProgress();
        List<Object> list = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("l_id", l_id);
        param.put("customer_status", status);
        // Marks requests made outside the sign-off flow.
        if (!isFromSign) {
            param.put("customer_sign_from", "ClearAccount");
        }
        list.add(param.toJSONString());
        NetHelper.post("/jht/webapi/goodshand.aspx", "SetCustomerStatus", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                // In sign-off the screen returns home and closes; otherwise it stays open and only
                // broadcasts refreshes.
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
                JhtDialog.showError(SaleOrderPaySuccessActivity.this, msg);
            }
        });
    }

    @Override
    public void finish() {
        // Every way of closing, back and check-order included, runs the sign-off broadcasts below
        // when isFromSign is set.
        super.finish();
        if (isFromSign) {
            // Also resets the global order type to customer sign-off.
            BillingDataManager.getInstance().orderType = OrderType.KEHUQIANSHOU;
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_QKQS_REFRESH);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
        }
    }

    private void goHome() {
        // Chooses the new or old home screen by the "isNewVersion" setting, defaulting to the new
        // one.
        startActivity(mSp.getJustSettingBoolean("isNewVersion", true) ? new Intent(SaleOrderPaySuccessActivity.this, MainActivity.class) : new Intent(SaleOrderPaySuccessActivity.this, MainOldActivity.class));
    }

    private void printOrder() {
        // The outbound type prints io_id; every other type prints the order id.
        printHelper.printOrder(PrintTypeEnum.INOUT_ORDER == printHelper.getmPrintTypeEnum() ? io_id : id);
    }

    private void getPrintList() {
        // Opens the printer dialog; closing it triggers getPrinters through the listener set in
        // initData.
        printHelper.showPrintersDialog(-1);
    }

    private void reflashInfo() {
        // E.g. printer "P1", template "T" and 2 copies add a line naming P1, T and 2份; without a
        // selected printer or setting, only the long-press hint shows.
        String content =
                mSelectedPrinterModel != null && mSelectedPrinterModel.setting != null ? "* 注：长按重新设置打印机\n" +
                        "\t\t\t\t目前  " + mSelectedPrinterModel.name + " " + mSelectedPrinterModel.setting.template_name
                        + "  " + mSelectedPrinterModel.setting.copies + "份"
                        : "* 注：长按重新设置打印机";
        tipText.setText(content);
    }

    /**
     * Null until getOrderDetail succeeds; sign-off decisions then treat the order as owing
     * nothing.
     */
    OrderDetailModel mOrderDetail;

    /**
     * Loads the order for editing and stores it; isShare shares afterwards and isPeiHuo opens
     * picking from the loaded detail.
     */
    public void getOrderDetail(final String o_id, final boolean isShare, final boolean isPeiHuo) {
        List<Object> list = new ArrayList<>();
        list.add(o_id);
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadModifyOrder", list, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel data, String msg) {
                mOrderDetail = data;
                // In sign-off with a non-zero outstanding amount, the next button turns into debt
                // sign-off and the monthly sign-off row appears.
                if (isFromSign && data != null && StringUtil.toFloat(mOrderDetail.wait_pay_amount) != 0) {
                    btnNext.setText("欠款签收");
                    ((View) mMonthSignBtn.getParent()).setVisibility(View.VISIBLE);
                }

                DialogJst.stopLoading();
                if (data != null) {
                    // The outbound id and its print button are used only for shipped orders.
                    if (!StringUtil.isEmpty(data.io_id) && isSented) {
                        io_id = data.io_id;
                        mPrintSentOrderBtn.setVisibility(View.VISIBLE);
                    }
                    btnPrint.setText("打印销售单");


                    isExpress = data.labels_map.contains("快递");
                    mPeiHuoView.setClickable(true);
                    if (!isExpress) {
                        mPeiHuoView.setAlpha(1F);
                    }
                    l_id = data.l_id;

                    // Outside sign-off, keeps the sign label in line with the amount owed:
                    // monthly, or debt with nothing owed, becomes settled; settled with e.g.
                    // "12.5" owed becomes debt.
                    if (!isFromSign) {
                        if (data.labels.contains("月结签收") || (data.labels.contains("欠款签收") && StringUtil.toFloat(mOrderDetail.wait_pay_amount) == 0)) {
                            setCustomerStatus("结清签收");
                        } else if (data.labels.contains("结清签收") && StringUtil.toFloat(mOrderDetail.wait_pay_amount) != 0) {
                            setCustomerStatus("欠款签收");
                        }
                    }

                    order_date = data.order_date;
                    if (!StringUtil.isEmpty(l_id)) {
                        mTvlIDGroup.setVisibility(View.VISIBLE);
                        lIdText.setText(l_id);
                    } else {
                        mTvlIDGroup.setVisibility(View.GONE);
                    }

                    // Kept so a later getShareUrl can call doShare without reloading.
                    drpName = data.drp_co_name;
                    if (isShare) {
                        doShare(data.drp_co_name, data.l_id, data.order_date);
                    }

                    // 配货
                    if (isPeiHuo) {
                        // The picking model comes from mOrderDetail, just assigned above.
                        DrpSkusModel drpSkusModel = getDrpSkusModel();
                        if (drpSkusModel != null) {
                            WareHouseEntity wareHouseEntity = new WareHouseEntity();
                            wareHouseEntity.id = drpSkusModel.wms_co_id;
                            wareHouseEntity.name = drpSkusModel.wms_co_name;
                            DeliverIntentModel deliverIntentModel = new DeliverIntentModel(drpSkusModel, wareHouseEntity);
                            if (Lists.notEmpty(mOrderDetail.labels_map)) {
                                deliverIntentModel.setGongxiaoPlus(mOrderDetail.labels_map.contains("供销+"));
                            }
                            Intent intent = new Intent(SaleOrderPaySuccessActivity.this, PeidanActivity.class);
                            startActivity(intent.putExtra("PeidanActivity", deliverIntentModel));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(SaleOrderPaySuccessActivity.this, msg);
                // Sharing still runs on failure; empty values make doShare fall back to the buyer
                // of the passed order.
                if (isShare) {
                    doShare("", "", "");
                }
            }
        });
    }

    /**
     * Title is the order id in brackets, then the buyer name, then the sale order suffix; the card
     * shows amount, date and waybill.
     */
    private void doShare(String drp_co_name, String l_id, String order_date) {
        String order = "(订单号:" + this.id + ")";

        String title = StringUtil.isEmpty(drp_co_name) ? order + payRequestModel.drp_co_name : order + drp_co_name;
        title += "的销售单";

        // Nothing is shared without a link from getShareUrl.
        if (!StringUtil.isEmpty(shareUrl)) {

            WechatShareManager.ShareContentApplet shareContentApplet = (WechatShareManager.ShareContentApplet)
                    mShareManager.getShareContentApplet(title, title, shareUrl, ShareAppletView.createOrder(SaleOrderPaySuccessActivity.this, payRequestModel.amount, order_date, l_id));
            mShareManager.shareByWebchat(shareContentApplet, 0);
        }
    }

    private void getPrinters() {
        List<Object> list = new ArrayList<>();
        JSONObject param = new JSONObject();
        // With the outbound button visible the sale type is asked for; otherwise printHelper's
        // current type.
        param.put("print_type", mPrintSentOrderBtn.getVisibility() == View.VISIBLE ? PrintTypeEnum.SALE.tag : printHelper.getmPrintTypeEnum().tag);
        list.add(param.toJSONString());
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "LoadUserPrintAndConfig", list, new
                RequestCallBack<ArrayList<PrinterModel>>() {
                    @Override
                    public void onSuccess(ArrayList<PrinterModel> data, String msg) {

                        // A selected printer is taken first, but if exactly one templated printer
                        // was counted, that one wins; e.g. A templated then B selected untemplated
                        // gives A.
                        PrinterModel templatedModel = null;
                        int templatedCount = 0;
                        mSelectedPrinterModel = null;
                        // The loop stops at the first selected printer, so only printers up to
                        // that one count toward templatedCount.
                        for (PrinterModel model : data) {
                            if (model.setting != null && !StringUtil.isEmpty(model.setting.template_name)) {
                                templatedCount++;
                                templatedModel = model;
                            }
                            if (model.selected) {
                                mSelectedPrinterModel = model;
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
