/*
 * Result screen shown after an order is submitted, offering printing, a link to the order detail
 * and a way back home. onCreate reads the order data from the intent, binds the views and builds a
 * PrintManager for the given print type. It then fills the summary and loads the user's printers
 * from the server. The printer list decides which printer the tip text names, and closing the
 * printer chooser reloads that list, so the tip follows any change made there. Printing sends the
 * order id, or io_id for the in/out-order print type, to the PrintManager.
 */
package com.tortarel.juhuotong.ui.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.PrinterModel;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.PurchaseRequestParamsModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.purchaseOrder.StockOrderDetialActivity;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 购货 打印
 */
public class PurchaseOrderPaySuccessActivity extends BaseActivity implements View.OnClickListener {
    public static final String IO_ID = "io_id";
    private TextView btnPrint;
    private TextView btnNext;
    PrintManager printHelper;
    private PrintTypeEnum printTypeEnum = PrintTypeEnum.SALE;//默认打印
    private String id = "";
    private String io_id = "";
    private String drpId = "";
    private ImageView top_right_btn3;
    private TextView tipText;
    private WechatShareManager mShareManager;
    private String imageUrl;
    private View shareImg;
    private TextView mRemark;
    private String remark = "";
    private View mQtygroup;
    private View mCheckOrderBtn;
    private TextView tvBuyer;
    private TextView tvPayment;
    private PrinterModel mSelectedPrinterModel;
    private View mRemarkGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_pay_success);
        // Order matters: getIntentData sets printTypeEnum before initData builds the PrintManager
        // with it, and initView binds tipText and mRemark before initData writes to them.
        getIntentData();
        initView();
        initTitleLayout("打印");
        mShareManager = new WechatShareManager(this);
        initData();
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
                // The stored choice is keyed by user id. The value "2" sends the main screen to
                // scan billing; anything else sends it to search.
                String chooseGoodsModel = JustSP.getInstance().getJustSetting(JustSP.getInstance().getUserID() + "choose_goods_model");
                if (chooseGoodsModel.equalsIgnoreCase("2")) {
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
                } else {
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
                }
                finish();
            }
        });
        // Runs after initData because the request reads the print type from printHelper.
        getPrinters();
    }

    private void getIntentData() {
        setWhiteBarColor();
        this.id = getIntent().getStringExtra("id");
        this.drpId = getIntent().getStringExtra("drpId");
        this.imageUrl = getIntent().getStringExtra("imageUrl");
        this.remark = getIntent().getStringExtra("remark");
        // Replaces the SALE default with whatever the caller put in the intent.
        this.printTypeEnum = (PrintTypeEnum) getIntent().getSerializableExtra("printTypeEnum");
    }

    private void initView() {
        mCheckOrderBtn = findViewById(R.id.tv_check_order);
        tvBuyer = (TextView) findViewById(R.id.tv_buyer);
        tvPayment = (TextView) findViewById(R.id.tv_payment);

        btnPrint = (TextView) findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(this);
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.tv_tip);

        top_right_btn3 = (ImageView) findViewById(R.id.top_right_btn3);
        btnPrint.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens the printer chooser; when it is dismissed, the listener set
                // in initData calls getPrinters again.
                getPrintList();
                return true;
            }
        });

        mQtygroup = findViewById(R.id.qty_group);
        mRemarkGroup = findViewById(R.id.view_remark);
        mRemark = (TextView) findViewById(R.id.tv_remak);
        mCheckOrderBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PurchaseRequestParamsModel paramsModel = new PurchaseRequestParamsModel();
                paramsModel.type = "采购进仓";
                Intent intent = new Intent(PurchaseOrderPaySuccessActivity.this, StockOrderDetialActivity.class);
                intent.putExtra("io_id", id);
                intent.putExtra("requestModel", paramsModel);
                // The detail screen gets the order id as io_id. Only PURCHASE_IN maps to IN; every
                // other type, including a return, maps to OUT.
                InOutEnum inOutType = printTypeEnum == PrintTypeEnum.PURCHASE_IN ? InOutEnum.IN : InOutEnum.OUT;
                intent.putExtra("inOutType", inOutType);
                startActivity(intent);
                PurchaseOrderPaySuccessActivity.this.finish();
            }
        });
    }

    private void initData() {
        printHelper = new PrintManager(this, this.printTypeEnum);
        printHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getPrinters();
            }
        });
        reflashInfo();
        setText(R.id.tv_orderid, this.id);
        if (StringUtil.isNotEmpty(this.remark)) {
            mRemark.setText(this.remark);
        }
        String totalAmount = getIntent().getStringExtra("totalAmount");
        String qty = getIntent().getStringExtra("totalQty");
        String buyer = getIntent().getStringExtra("user");

        if (!StringUtil.isEmpty(totalAmount)) {
            mQtygroup.setVisibility(View.VISIBLE);
            setText(R.id.tv_qty, qty + "/" + (BillingDataManager.getInstance().showCostPrice ? totalAmount : "***"));
            setText(R.id.tv_buyer, buyer);
        }
        // Only the two purchase types change the title; any other type keeps the layout's text.
        if (this.printTypeEnum == PrintTypeEnum.PURCHASE_IN) {
            setText(R.id.tv_order_title,"进货入库单提交成功");
        } else if (this.printTypeEnum == PrintTypeEnum.PURCAASE_OUT) {
            setText(R.id.tv_order_title,"进货退仓单提交成功");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_print_sent:
                // Switching the helper to INOUT_ORDER also makes printOrder pick io_id. The type
                // stays changed for later prints and printer loads.
                printHelper.setPrintTypeEnum(PrintTypeEnum.INOUT_ORDER);
                printOrder();
                break;
            case R.id.btn_print:
                printOrder();
                break;
        }
    }

    /**
     * Unlike the failure screen's goHome, this one neither broadcasts nor finishes; the back
     * button handler does both itself.
     */
    private void goHome() {
        boolean goNewMain = mSp.getJustSettingBoolean("isNewVersion", true);
        if (goNewMain) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, MainOldActivity.class));
        }
    }

    private void printOrder() {
        String mId = printHelper.getmPrintTypeEnum() == PrintTypeEnum.INOUT_ORDER ? io_id : id;
        printHelper.printOrder(mId);
    }

    private void getPrintList() {
        printHelper.showPrintersDialog(-1);
    }

    private void reflashInfo() {
        // The printer detail is added only once a selected printer with a setting is known. Before the first
        // load, or when none matches, only the hint is shown.
        String info = mSelectedPrinterModel != null && mSelectedPrinterModel.setting != null ?
                "* 注：长按重新设置打印机\n\t\t\t\t目前  " + mSelectedPrinterModel.name + " " + mSelectedPrinterModel.setting.template_name + "  " + mSelectedPrinterModel.setting.copies + "份"
                : "* 注：长按重新设置打印机";
        tipText.setText(info);
    }

    private void getPrinters() {
        // The request's single parameter is a JSON string such as {"print_type": tag} for the
        // helper's current type.
        List<Object> list = new ArrayList();
        JSONObject printTypeJson = new JSONObject();
        printTypeJson.put("print_type", this.printHelper.getmPrintTypeEnum().tag);
        list.add(printTypeJson.toJSONString());
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "LoadUserPrintAndConfig", list, new RequestCallBack<ArrayList<PrinterModel>>() {
            @Override
            public void onSuccess(ArrayList<PrinterModel> printerModels, String msg) {
                // Resets the selection so an earlier result never lingers when this response has
                // no match.
                mSelectedPrinterModel = null;
                PrinterModel printerModel = null;
                int templatedCount = 0;
                // Scans until the first selected printer, counting printers with a template name
                // along the way. The count includes the selected one, because the template check
                // runs before the break.
                for (PrinterModel model : printerModels) {
                    if (model.setting != null && !StringUtil.isEmpty(model.setting.template_name)) {
                        ++templatedCount;
                        printerModel = model;
                    }
                    if (model.selected) {
                        mSelectedPrinterModel = model;
                        break;
                    }
                }
                // A lone templated printer wins over the selected one. Example: A has a template
                // and is not selected, and B has none and is selected; the loop counts A, stops at
                // B, and A is chosen. With two templated printers seen and none selected, the
                // selection stays null and only the hint shows.
                if (templatedCount == 1 && printerModel != null) {
                    mSelectedPrinterModel = printerModel;
                }
                reflashInfo();
            }

            // On failure the tip keeps its previous text.
            @Override
            public void onFailure(int i, String failure) {

            }
        });
    }

}
