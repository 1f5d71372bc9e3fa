/*
 * Shows the outcome of a shipment, passed in as a serialized SentResultModel, and offers follow-up
 * actions: collect payment, start picking, print documents, or go back to the order list. initView
 * reads the model and calls getPrinters, whose asynchronous reply picks the printer that
 * reflashInfo describes in the tip text. "Print all" is a two-step chain: the click arms
 * mIsPrintInoutAndHandoverOrder and prints the in/out order. When the print-popup dismiss
 * broadcast later arrives with type INOUT_ORDER, onReceiveBroadcast disarms the flag and prints
 * the handover sheet. Picking begins with a server call whose string reply is either a status code
 * or order JSON forwarded to PeidanActivity.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.PrinterModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.model.SentResultModel;
import com.tortarel.juhuotong.ui.order.activity.pay.NewOrderPayActivity;
import com.tortarel.juhuotong.ui.order.model.bean.DeliverIntentModel;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SentSuccessActivity extends BaseActivity implements View.OnClickListener {


    private Button mPayBtn;
    private Button mSentBtn;
    private Button mPrintSentBtn;
    private Button mPrintJiaojieBtn;
    private Button mPrintAllBtn;
    /**
     * Read once in initView from the launching intent and may be null. The visibility rules and
     * every click branch check it before use.
     */
    private SentResultModel mSentResultModel;
    private Button mHistoryBtn;

    /**
     * Printer described in the tip text, chosen by getPrinters from the server list; it stays null
     * when no printer qualifies.
     */
    private PrinterModel mSelectedPrinterModel;

    /**
     * Set only by the print-all click and reset on every click, so the handover print follows only
     * an in/out print that print-all started.
     */
    private boolean mIsPrintInoutAndHandoverOrder = false;

    private View mBottomView;

    /**
     * PrintManager created by the most recent print click; a new one is created for each print.
     */
    PrintManager printManager;

    private TextView tipText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_sent_success;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mSentResultModel = (SentResultModel) getIntent().getSerializableExtra("SentResultModel");
        initTitleLayout("发货成功");
        mBottomView = findViewById(R.id.bottom_btn_group);
        mPayBtn = (Button) findViewById(R.id.btn_pay);
        mSentBtn = (Button) findViewById(R.id.btn_sent);
        mHistoryBtn = (Button) findViewById(R.id.btn_history);
        // The permission only dims the pay button to 0.4 alpha and leaves it clickable; onClick
        // checks the same key again and shows a toast instead of opening payment.
        final boolean canPay = JustSP.getInstance().isShow("@单据-销售单-收款");
        mPayBtn.setAlpha(canPay ? 1.0f : 0.4f);
        // Pay is shown only for an existing, unpaid result. Pick is hidden when there is no result
        // or when its status is "sent", compared ignoring case.
        mPayBtn.setVisibility((mSentResultModel != null && !mSentResultModel.is_paid) ? View.VISIBLE : View.GONE);
        mSentBtn.setVisibility((mSentResultModel == null || mSentResultModel.status.equalsIgnoreCase("sent")) ? View.GONE : View.VISIBLE);
        mPrintSentBtn = (Button) findViewById(R.id.btn_print_sent);
        mPrintJiaojieBtn = (Button) findViewById(R.id.btn_print_jiaojie);
        mPrintAllBtn = (Button) findViewById(R.id.btn_print_all);
        tipText = (TextView) findViewById(R.id.tv_tip);
        // Asynchronous; the tip text is filled in only when the reply arrives.
        getPrinters();
    }

    @Override
    protected void initListener() {
        mPayBtn.setOnClickListener(this);
        mSentBtn.setOnClickListener(this);
        mPrintSentBtn.setOnClickListener(this);
        mPrintJiaojieBtn.setOnClickListener(this);
        mPrintAllBtn.setOnClickListener(this);
        mHistoryBtn.setOnClickListener(this);

        // A long press opens the in/out-order printer chooser and reloads printers when it closes,
        // so the tip reflects any new choice.
        mPrintSentBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final PrintManager printManager = new PrintManager(SentSuccessActivity.this, PrintTypeEnum.INOUT_ORDER);
                printManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        getPrinters();
                    }
                });
                printManager.showPrintersDialog(-1);
                return true;
            }
        });


        // The handover chooser does not reload printers, because getPrinters and the tip only
        // cover INOUT_ORDER printers.
        mPrintJiaojieBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new PrintManager(SentSuccessActivity.this, PrintTypeEnum.PRINT_HANDOVER).showPrintersDialog(-1);
                return true;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (mSentResultModel != null) {
            setText(R.id.tv_buyer, mSentResultModel.drp_co_name);
            setText(R.id.tv_orderid, mSentResultModel.o_id);
            setText(R.id.tv_l_id, mSentResultModel.l_id);
            setText(R.id.tv_total_qty, mSentResultModel.total_items_qty);
            setText(R.id.tv_cur_sent_qty, mSentResultModel.cur_sent_qty);
        }
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        // Reacts to any broadcast that carries a "type" extra. The flag is cleared before
        // printing, so a repeated dismiss cannot start a second handover print.
        if (intent != null) {
            PrintTypeEnum type = (PrintTypeEnum) intent.getSerializableExtra("type");
            if (type != null) {
                if (type == PrintTypeEnum.INOUT_ORDER && mIsPrintInoutAndHandoverOrder) {
                    mIsPrintInoutAndHandoverOrder = false;
                    new PrintManager(this, PrintTypeEnum.PRINT_HANDOVER).printOrder(mSentResultModel.io_id, mSentResultModel.wms_co_id);
                }
            }
        }
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Keeps the base class's actions and adds the print-popup dismiss action; a null or empty
        // base array contributes nothing.
        String[] superActions = super.provideBroadcastActions();
        List actionList = new ArrayList();
        if (superActions != null && superActions.length > 0) Collections.addAll(actionList, superActions);
        actionList.add(ActionConstant.ACTION_PRINT_POPU_DISMISS);
        return (String[]) actionList.toArray(new String[actionList.size()]);
    }


    @Override
    public void onClick(View v) {
        // Disarms any earlier print-all whose dismiss never arrived, so a later single print does
        // not chain a handover print.
        mIsPrintInoutAndHandoverOrder = false;
        if (v == mPayBtn) {
            if (mSentResultModel != null) {
                if (!JustSP.getInstance().isShow("@单据-销售单-收款")) {
                    ToastUtil.getInstance().showToast("您没有收款的权限，可以联系管理员开通");
                    return;
                }
                gotoPayActivity(mSentResultModel.o_id, false);
            }
        } else if (v == mSentBtn) {
            if (mSentResultModel != null) {
                pickOrOrder(mSentResultModel.o_id);
            }
        } else if (v == mPrintSentBtn) {
            if (mSentResultModel != null) {
                printManager = new PrintManager(this, PrintTypeEnum.INOUT_ORDER);
                printManager.printOrder(mSentResultModel.io_id, mSentResultModel.wms_co_id);
            }
        } else if (v == mPrintJiaojieBtn) {
            if (mSentResultModel != null) {
                printManager = new PrintManager(this, PrintTypeEnum.PRINT_HANDOVER);
                printManager.printOrder(mSentResultModel.io_id, mSentResultModel.wms_co_id);
            }
        } else if (v == mPrintAllBtn) {
            if (mSentResultModel != null) {
                mIsPrintInoutAndHandoverOrder = true;
                printManager = new PrintManager(this, PrintTypeEnum.INOUT_ORDER);
                printManager.printOrder(mSentResultModel.io_id, mSentResultModel.wms_co_id);
            }
        } else if (v == mHistoryBtn) {
            // Opens the main screen chosen by the "isNewVersion" setting (true when unset), then
            // broadcasts a jump to the ALL order tab and closes this screen.
            boolean isNewVersion = mSp.getJustSettingBoolean("isNewVersion", true);
            if (isNewVersion) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, MainOldActivity.class));
            }
            Intent intent = new Intent();
            intent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
            intent.putExtra("orderTabEnum", OrderTabEnum.ALL);
            LocalBroadcasts.sendLocalBroadcast(intent);
            finish();
        }
    }

    /**
     * When VersionManager.gotoVersionDetailActivity returns true for this feature, nothing else
     * happens and no request is sent.
     */
    private void pickOrOrder(final String oid) {
        if (VersionManager.gotoVersionDetailActivity(this, "配货验货"))
            return;
        List data = new ArrayList();
        data.add(oid);
        showProgress();
        // Sends BeginPickOrder with the order id as its only parameter; the reply arrives as one
        // string.
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "BeginPickOrder", data, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                // A null reply only removes the progress indicator. Two known status codes,
                // compared ignoring case, show dialogs; any other reply is parsed as order JSON.
                if (data != null) {
                    String returnValue = (String) data;
                    if (returnValue.equalsIgnoreCase("ONLY_RETURN")) {
                        JhtDialog.showError(SentSuccessActivity.this, "单据中包含退货商品，退货商品不需要配发货！");
                    } else if (returnValue.equalsIgnoreCase("WaitFConfirm")) {
                        JhtDialog.showWarmTip(SentSuccessActivity.this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                    } else {
                        // Renames the quoted "items" key to "skus" so it binds to
                        // DrpSkusModel.skus. The replacement is textual, so every occurrence of
                        // that quoted token changes.
                        DrpSkusModel model = JSON.parseObject(returnValue.replace("\"items\"", "\"skus\""), DrpSkusModel.class);
                        // order_id is overwritten only when o_id is non-empty; otherwise it keeps
                        // whatever the JSON set.
                        if (!StringUtil.isEmpty(model.o_id)) {
                            model.order_id = model.o_id;
                        }
                        // Each SKU starts fully checked: for example, qty "3" gives checked_qty 3.
                        for (SkuCheckModel check : model.skus) {
                            check.checked_qty = StringUtil.toInt(check.qty);
                        }
                        WareHouseEntity warehouse = new WareHouseEntity();
                        warehouse.id = model.wms_co_id;
                        warehouse.name = model.wms_co_name;
                        DeliverIntentModel deliverModel = new DeliverIntentModel(model, warehouse);
                        startActivity(new Intent(SentSuccessActivity.this, PeidanActivity.class).putExtra("PeidanActivity", deliverModel));
                        // Closing this screen means back from picking does not return here.
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int errorid, String message) {
                dismissProgress();
                JhtDialog.showError(SentSuccessActivity.this, message);
            }
        });
    }

    /**
     * isPeidan travels as the "fromPeihuo" extra; this screen always passes false. It closes after
     * starting payment.
     */
    private void gotoPayActivity(String orderId, boolean isPeidan) {
        Intent mIntent = new Intent(this, NewOrderPayActivity.class);
        mIntent.putExtra("fromPeihuo", isPeidan);
        mIntent.putExtra("order_id", orderId);
        startActivityAni(mIntent);
        finish();
    }

    /***
     * 更新UI
     */
    private void reflashInfo() {
        // The long-press hint is always shown. With a selected printer, a second line is added
        // after four tabs: for example, name P1, template A and 2 copies give "目前  P1 A  2份".
        String info = "* 注：长按重新设置打印机";
        if (mSelectedPrinterModel != null) {
            info += "\n" + "\t\t\t\t" + "目前" + "  " + mSelectedPrinterModel.name + " " + mSelectedPrinterModel.setting.template_name + "  " + mSelectedPrinterModel.setting.copies + "份";
        }
        tipText.setText(info);
    }

    private void getPrinters() {
        List data = new ArrayList();
        JSONObject params = new JSONObject();
        // Asks only for INOUT_ORDER printers, so the tip never describes the handover printer.
        params.put("print_type", PrintTypeEnum.INOUT_ORDER.tag);
        data.add(params.toJSONString());
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true",
                "LoadUserPrintAndConfig", data, new RequestCallBack<ArrayList<PrinterModel>>() {
                    @Override
                    public void onSuccess(ArrayList<PrinterModel> printers, String message) {
                        // Scans in order and counts printers with a non-empty template name until
                        // the first printer flagged selected; that printer is chosen if it has a
                        // setting, and the scan stops there. If exactly one templated printer was
                        // counted, it overrides the choice. For example, with [A templated, B
                        // selected with a setting but no template], the count is 1, so A wins.
                        mSelectedPrinterModel = null;
                        int nSelectedCount = 0;
                        PrinterModel lastSelected = null;
                        for (PrinterModel printerModel : printers) {
                            if (printerModel.setting != null && !StringUtil.isEmpty(printerModel.setting.template_name)) {
                                nSelectedCount++;
                                lastSelected = printerModel;
                            }
                            if (printerModel.selected) {
                                if (printerModel.setting != null) {
                                    mSelectedPrinterModel = printerModel;
                                }
                                break;
                            }
                        }
                        if (nSelectedCount == 1 && lastSelected != null) {
                            mSelectedPrinterModel = lastSelected;
                        }
                        reflashInfo();
                    }

                    // On failure the tip keeps its previous text.
                    @Override
                    public void onFailure(int errorid, String message) {

                    }
                });
    }


}
