package com.tortarel.juhuotong.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.WechartWorkShareManager;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.address.activity.AddressListActivity;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.jpush.TagAliasOperatorHelper;
import com.tortarel.juhuotong.manager.RequestManager;
import com.tortarel.juhuotong.model.AllocateOrderModel;
import com.tortarel.juhuotong.model.AllocateWarehouseEntity;
import com.tortarel.juhuotong.model.MessageEvent;
import com.tortarel.juhuotong.model.OrderBillingEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.PeidanHandleTypeEnum;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.activity.BalanceChangeListActivity;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.ui.home.activity.PeidanActivity;
import com.tortarel.juhuotong.ui.home.fragment.DeliveryOrdersActivity;
import com.tortarel.juhuotong.ui.home.model.DeliveryOrderItemModel;
import com.tortarel.juhuotong.ui.loginNew.LoginActivity;
import com.tortarel.juhuotong.ui.order.activity.OrderPayActivity;
import com.tortarel.juhuotong.ui.order.model.bean.DeliverIntentModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.setting.activity.PrintTemplateListActivity;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EmptyActivity extends BaseActivity {
    /**
     * Reassigned by doShare, doQingzhangShare, sharePurchaser and sharePayOrderImage, so it always
     * refers to the manager built for the most recent share.
     */
    private WechatShareManager mShareManager;
    /**
     * Request code passed to ChooseGoodsOrSkuActivity and matched again in onActivityResult; both
     * places read this field, so they stay in step.
     */
    public int REQUEST_CHOOSE_GOODS = 11;


    /**
     * Nothing here goes through a presenter: the network calls and state changes are made directly
     * in this activity, so the base class gets null.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A touch anywhere on the content view finishes the activity, even while a request or
        // print started below is still running. Returning true consumes the event.
        View view = findViewById(R.id.content);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // "type" selects the branch below and "json" is its payload. The payload is parsed once
        // into jo, which most branches read; the msgswitch branch parses it again.
        String type = getIntent().getStringExtra("type");
        String json = getIntent().getStringExtra("json");
        JSONObject jo = JSON.parseObject(json);
        // type is dereferenced without a null check, so the launching intent must always carry the
        // "type" extra.
        if (type.equals("jht://success")){
            // The payload must contain "from" here. Only an "ArreasCalc" payload that also has
            // "data" changes the flag; for example {"from":"ArreasCalc","data":true} sets it to
            // true. Every other payload just closes the activity.
            if (jo.getString("from").equals("ArreasCalc") && jo.containsKey("data")){
                SmallApp.instance().setIs_purchase_push_calc_ar(jo.getBoolean("data"));
            }
            finish();
        } else if (type.equals("jht://selectitemsku")) {
            // This branch does not finish. onActivityResult finishes once the chooser returns and
            // passes the picked id back as result -4.
            Intent intent = new Intent(this, ChooseGoodsOrSkuActivity.class);
            startActivityForResult(intent, REQUEST_CHOOSE_GOODS);
        } else if (type.equals("jht://msgswitch")) {
            // Any exception thrown in this block is caught silently, which also skips the finish
            // call, so the activity stays open until touched.
            try {
                JSONObject params = JSON.parseObject(json);
                BillingDataManager.getInstance().setEnableMobileMessage(params.getBoolean("enabled"));
                // Only a switch-off while the billing order type is CHECKGOODS sends the
                // "change_ordertype" broadcast. Switching on, or switching off under any other
                // order type, only stores the flag.
                if (!params.getBoolean("enabled")) {
                    if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS) {
                        LocalBroadcasts.sendLocalBroadcast("change_ordertype");
                    }
                }
                finish();
            } catch (Exception e) {

            }
        } else if (type.equals("jht://order/detail")) {//订单详情
            if (jo != null && jo.containsKey("oid")) {
                // Permission check against a JustSP key. Without the permission a toast is shown
                // and the method returns before finish, leaving the activity open.
                if (!JustSP.getInstance().isShow("@单据-销售单-单据详情")){
                    showToast("您没有该项权限，可以联系管理员开通");
                    return;
                }
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderId", jo.getString("oid"));
                startActivity(intent);
            }
            // Reached whether or not "oid" was present, so a payload without it simply closes the
            // activity.
            finish();
        } else if (type.equals("jht://Logout")) {

            // isExpired becomes true only when "msg" is exactly "1". A missing, empty or different
            // msg gives false. Both values log the user out; they differ only in the toast text.
            boolean isExpired = false;
            if (jo != null && jo.containsKey("msg")) {
                String s = jo.getString("msg");
                if (!StringUtil.isEmpty(s)) {
                    isExpired = TextUtils.equals("1", s);
                }
            }
            goToLogin(isExpired);
        } else if (type.equals("jht://PcPrint")) {//PC端打印
            startActivity(new Intent(this, PrintTemplateListActivity.class));
            finish();
        } else if (type.equals("jht://operating")) {
            // The "operating" payload carries its own "type" key naming a sub-command; handleOrder
            // dispatches on it.
            handleOrder(jo);
        } else if (type.equals("jht://ordershare")) {//订单分享
            doShare(jo);
        } else if (type.equals("jht://share-settlement")) {//清账分享
            doQingzhangShare(jo);
        } else if (type.equals("jht://supplierprint")) {//供应商打印
            // Shows only the printer picker. The activity stays open until a print broadcast
            // reaches onReceiveBroadcast.
            showPrinters(PrintTypeEnum.PAYMENT_VOUCHER);
        } else if (type.equals("jht://LongPressSharePrint")) {//采购商
            showPrinters(PrintTypeEnum.SETTLEMENT);
        } else if (type.equals("jht://shareprint")) {
            // The test runs on the raw JSON text, so "paymentVoucher" appearing anywhere in it, as
            // a key or inside a value, selects the supplier path. That path prints only when an
            // "ids" array exists. The purchaser path passes the whole payload as "data".
            if (json.contains("paymentVoucher")) {//供应商
                JSONArray ja = jo.getJSONArray("ids");
                if (ja != null) {
                    PrintManager manager = new PrintManager(this, PrintTypeEnum.PAYMENT_VOUCHER);
                    JSONObject printArgs = new JSONObject();
                    printArgs.put("ids", ja);
                    manager.print(printArgs);
                }
            } else {//采购商
                PrintManager manager = new PrintManager(this, PrintTypeEnum.SETTLEMENT);
                JSONObject printArgs = new JSONObject();
                printArgs.put("data", jo);
                manager.print(printArgs);
            }
        }else if (type.equals("jht://updatepolicy")) {
            // Runs on every policy update, even when the payload has no "paramdata".
            PricePwdCheckHelper.getInstance().clear();
            if (jo != null && jo.containsKey("paramdata")) {
                // "paramdata" is a JSON string nested inside the payload, so it is parsed a second
                // time. Each flag is applied only when its key is present, and absent keys keep
                // their current values. For example, paramdata {"take_all":false} changes only
                // isWholeHandBilling.
                JSONObject paramData = JSON.parseObject(jo.getString("paramdata"));
                if (paramData != null && paramData.containsKey("enable_pick_changesku")) {
                    BillingDataManager billingDataManager = BillingDataManager.getInstance();
                    billingDataManager.setEnablePickChangesku(paramData.getBoolean("enable_pick_changesku"));
                }
                if (paramData != null && paramData.containsKey("enable_order_date")) {
                    BillingDataManager.getInstance().setEnableOrderDate(paramData.getBoolean("enable_order_date"));
                }
                if (paramData != null && paramData.containsKey("is_custom_paydate")) {
                    BillingDataManager.getInstance().setEnablePayDate(
                            paramData.getBoolean("is_custom_paydate"));
                }
                if (paramData != null && paramData.containsKey("show_owner")) {
                    BillingDataManager.getInstance().isShowOwner = paramData
                            .getBoolean("show_owner");
                }
                if (paramData != null && paramData.containsKey("take_all")) {
                    BillingDataManager.getInstance().isWholeHandBilling = paramData
                            .getBoolean("take_all");
                }
                // This flag lives in the global config instead of BillingDataManager. It is
                // written to the in-memory config and then persisted as JSON under
                // KEY_GLOBALCONFIG_LIST. When no config is loaded, the value is dropped.
                if (paramData != null && paramData.containsKey("enable_up_collection_files")) {
                    boolean enableUpCollectionFile = paramData.getBoolean("enable_up_collection_files");
                    GlobalConfig globalConfig = SmallApp.instance().getGlobalConfig();
                    if (globalConfig != null) {
                        globalConfig.enable_up_collection_files = enableUpCollectionFile;
                        JustSP.getInstance().addJustSetting(AbstractSP.KEY_GLOBALCONFIG_LIST, JSONObject.toJSONString(globalConfig));
                    }
                }
            }
            finish();
        } else if (type.equals("jht://customer/balancedetail")) {
            // finish is called only inside this check, so a payload without "drp_co_id" leaves the
            // activity open.
            if (jo != null && jo.containsKey("drp_co_id")) {
                Intent intent = new Intent(this, BalanceChangeListActivity.class);
                intent.putExtra("drp_co_id", jo.getString("drp_co_id"));
                startActivity(intent);
                finish();
            }
        } else if (type.equals("jht://UpdateCompanyMinStocK")) {
            // This branch stores the value but never finishes; the activity closes only on a touch
            // or a later broadcast.
            if (jo != null && jo.containsKey("companyMinStock")) {
                SmallApp.instance().setCompany_min_Stock(jo.getString("companyMinStock"));
            }
        } else if (type.equals("jht://purchaseractionshare")) {
            sharePurchaser(jo);
        } else if (type.equals("jht://clearaccountsuccess")) {
            // Both list screens are told to refresh before -3 is returned to the caller.
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_QKQS_REFRESH);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
            setResult(-3);
            finish();
        }


    }

    /**
     * Set only by the PrintAllType command. It tells onReceiveBroadcast that a finished
     * in/out-order print must be followed by a handover print. handleOrder resets it for every
     * operating command, and onReceiveBroadcast resets it once the chain fires.
     */
    private boolean mIsPrintInoutAndHandoverOrder = false;

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        if (intent != null) {
            PrintTypeEnum printTypeEnum = (PrintTypeEnum) intent.getSerializableExtra("type");
            if (printTypeEnum != null && printTypeEnum == PrintTypeEnum.INOUT_ORDER && mIsPrintInoutAndHandoverOrder) {
                mIsPrintInoutAndHandoverOrder = false;
                new PrintManager(EmptyActivity.this, PrintTypeEnum.PRINT_HANDOVER).printOrder(mIo_id, wms_co_id);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected String[] provideBroadcastActions() {
        // The base list may be null or empty; it is copied first so the base class keeps receiving
        // its own actions alongside the two print actions.
        String[] strings = super.provideBroadcastActions();
        List<String> list = new ArrayList<>();
        if (strings != null && strings.length > 0) {
            Collections.addAll(list, strings);
        }
        list.add(ActionConstant.ACTION_PRINT_POPU_DISMISS);
        list.add(ActionConstant.ACTION_PRINT_OVER);
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected void initListener() {

    }


    /**
     * Ids saved by PrintAllType for the chained handover print. handleOrder declares a local
     * wms_co_id that shadows this field, which is why it assigns through this.wms_co_id.
     */
    private String mIo_id = "";
    private String wms_co_id = "";

    private void handleOrder(JSONObject jo) {
        // A payload without "type" does nothing and leaves the activity open. Missing id keys
        // default to "" and are passed on unchanged.
        if (jo != null && jo.containsKey("type")) {
            String order_id = jo.containsKey("o_id") ? jo.getString("o_id") : "";
            String io_id = jo.containsKey("io_id") ? jo.getString("io_id") : "";
            String wms_co_id = jo.containsKey("wms_co_id") ? jo.getString("wms_co_id") : "";
            jo.getString("type");
            // Resets the flag so that a PrintAllType chain left pending cannot attach a handover
            // print to an unrelated in/out print.
            mIsPrintInoutAndHandoverOrder = false;
            // An unknown sub-command matches no case and leaves the activity open. Most print
            // cases do not finish here; the activity closes when the print broadcast arrives.
            switch (jo.getString("type")) {
                case "PrintSalesOrder":
                    new PrintManager(this, PrintTypeEnum.SALE).printOrder(order_id);
                    break;
                case "OrderLongpress":
                    showPrinters(PrintTypeEnum.SALE);
                    break;
                case "CertificateReceiptsLongpress":
                    showPrinters(PrintTypeEnum.RECEIPT_VOUCHER);
                    break;
                case "PrintCertificateReceipts":
                    new PrintManager(this, PrintTypeEnum.RECEIPT_VOUCHER).printOrder(jo.getString("pay_id"));
                    break;
                case "BarcordLongpress":
                    showPrinters(PrintTypeEnum.TAGS);
                    break;
                case "PrintBarcode":
                    // "datas" is a JSON array string. The text replacement renames every quoted
                    // "qty" to "copies" so each entry's quantity becomes the label copy count. For
                    // example, [{"sku_id":"A","qty":3}] prints as [{"sku_id":"A","copies":3}]. An
                    // empty or missing "datas" prints nothing.
                    String json = jo.getString("datas");
                    if (!StringUtil.isEmpty(json)) {
                        json = json.replace("\"qty\"", "\"copies\"");
                        JSONArray ja = JSON.parseArray(json);
                        PrintManager mng = new PrintManager(this, PrintTypeEnum.TAGS);
                        JSONObject printArgs = new JSONObject();
                        printArgs.put("skus", ja);
                        mng.print(printArgs);
                        UMengEvent.addPrintTagsEvent(this, "单据详情我的");
                    }
                    break;
                case "OrderListReload":
                    // Only the list refresh is needed here, so the activity closes right after the
                    // broadcast.
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                    finish();
                    break;
                case "PurchaserBarcordLongpress":
                    showPrinters(PrintTypeEnum.PURCHASER_ITEMSKU);
                    break;
                case "PrintPurchaserBarcode":
                    new PrintManager(this, PrintTypeEnum.PURCHASER_ITEMSKU).printPurchaserBarCode(order_id);
                    UMengEvent.addPrintTagsEvent(this, "单据详情采购商");
                    break;
                case "StatementsLongpress":
                    showPrinters(PrintTypeEnum.PRINT_STATEMENTS);
                    break;
                case "PrintStatements":
                    new PrintManager(this, PrintTypeEnum.PRINT_STATEMENTS).printStatements(jo);
                    break;
                case "PrintSupplierStatement":
                    new PrintManager(this, PrintTypeEnum.PRINT_SUPPLIERSTATEMENT).printStatements(jo);
                    break;
                case "LongPressSupplierStatementPrint":
                    showPrinters(PrintTypeEnum.PRINT_SUPPLIERSTATEMENT);
                    break;
                case "CollectMoney":
                    // Hands the order id to the payment screen, then closes this one.
                    Intent intent = new Intent(this, OrderPayActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivityAni(intent);
                    finish();
                    break;
                case "WithDelivery":
                    // WithDelivery picks the whole sale order. BatchWithDelivery first loads the
                    // order's delivery in/out orders and picks by one of them.
                    beginPickOrder(order_id);
                    break;
                case "BatchWithDelivery":
                    getSplitOrders(order_id);
                    break;
                case "ConfirmOrder":
                    // ConfirmOrder, Modify and Copy all load the same order detail. The enum only
                    // changes how doUpDataOrder keeps or clears ids and what the billing screen is
                    // told.
                    getOrderDetail(order_id, OrderBillingEnum.JIEDAN);
                    break;
                case "Modify":
                    getOrderDetail(order_id, OrderBillingEnum.UPDATE);
                    break;
                case "Copy":
                    getOrderDetail(order_id, OrderBillingEnum.COPY);
                    break;
                case "PrintAllocateOrder":
                    new PrintManager(this, PrintTypeEnum.ALLOCATION_ORDER).printOrder(io_id);
                    break;
                case "LongPressPrintAllocateOrder":
                    showPrinters(PrintTypeEnum.ALLOCATION_ORDER);
                    break;
                case "EditAllocateOrder":
                    getAllocateOutDetail(io_id, false);
                    break;
                case "PickAllocateOrder":
                    getAllocateOutDetail(io_id, true);
                    break;
                case "PrintInOutOrder":
                    new PrintManager(this, PrintTypeEnum.INOUT_ORDER).printOrder(io_id, wms_co_id);
                    break;
                case "LongPressPrintInOutOrder":
                    showPrinters(PrintTypeEnum.INOUT_ORDER);
                    break;
                case "PrintHandoverOrder":
                    new PrintManager(this, PrintTypeEnum.PRINT_HANDOVER).printOrder(io_id, wms_co_id);
                    break;
                case "LongPressPrintHandoverOrder":
                    showPrinters(PrintTypeEnum.PRINT_HANDOVER);
                    break;
                case "print_setting_demo_page":
                    // The return value is not checked here; the activity always closes after this
                    // call.
                    VersionManager.gotoVersionDetailActivity(this, "自定义打印模板");
                    finish();
                    break;
                case "print_setting_save_success":
                case "print_cloudPrinter_save_success":
                    // Posts a MessageEvent with eventIndex 80 to EventBus subscribers, returns -3
                    // to the caller and closes. Both save-success commands share this path.
                    MessageEvent event = new MessageEvent();
                    event.eventIndex = 80;
                    EventBus.getDefault().post(event);
                    setResult(-3);
                    finish();
                    break;
                case "PrintAllType":
                    // Starts the in/out-order print and remembers its ids. The chained handover
                    // print in onReceiveBroadcast reads mIo_id and wms_co_id when the print
                    // broadcast arrives.
                    mIsPrintInoutAndHandoverOrder = true;
                    new PrintManager(this, PrintTypeEnum.INOUT_ORDER).printOrder(io_id, wms_co_id);
                    mIo_id = io_id;
                    this.wms_co_id = wms_co_id;
                    break;
                case "LongPressSupplierPrint"://凭证打印
                    showPrinters(PrintTypeEnum.PAYMENT_VOUCHER);
                    break;
                case "LongPressPurchaserPrint"://结算单
                    showPrinters(PrintTypeEnum.SETTLEMENT);
                    break;
                case "Address":
                    // Without "co_id" nothing happens and the activity stays open.
                    if (jo.containsKey("co_id")) {
                        startAddressListIntent(jo.getString("co_id"));
                    }
                    break;
                case "Share-SaleOrder-Receipt"://订单收款单
                    sharePayOrderImage(order_id);
                    break;
            }
        }
    }

    /**
     * 跳转到地址页面
     *
     * @param co_id
     */
    private void startAddressListIntent(String co_id) {
        // The company id is stored under the AddressListActivity simple class name, the key that
        // screen reads from its extras.
        Intent user_intent = new Intent(this, AddressListActivity.class);
        user_intent.putExtra(AddressListActivity.class.getSimpleName(), co_id);
        user_intent.putExtra("NATIVE_ORIGIN", false);
        startActivityAni(user_intent);
        finish();
    }

    /**
     * 开始配发货
     *
     * @param order_id
     */
    private void beginPickOrder(String order_id) {
        // When this call returns true, the activity closes and no pick request is sent.
        if (VersionManager.gotoVersionDetailActivity(this, "进货单")) {
            finish();
            return;
        }
        List<Object> list = new ArrayList<>();
        list.add(order_id);
        showProgress();
        // The order id is the only parameter. The response is a raw string, either a status word
        // or the pick order as JSON; a null response dismisses the progress and does nothing more.
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "BeginPickOrder", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                if (o != null) {
                    String json = (String) o;
                    // ONLY_RETURN closes the activity only after the dialog is clicked.
                    // WaitFConfirm shows a tip and leaves the activity open.
                    if (json.equalsIgnoreCase("ONLY_RETURN")) {//单据中的商品全部为退货商品，退货商品不需要配发货
                        JhtDialog.showConfirm(EmptyActivity.this, "单据中包含退货商品，退货商品不需要配发货！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else if (json.equalsIgnoreCase("WaitFConfirm")) {
                        JhtDialog.showWarmTip(EmptyActivity.this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                    } else {
                        // The server names the line list "items", but DrpSkusModel holds it in
                        // "skus", so the key is renamed before parsing. For example,
                        // {"items":[...]} becomes {"skus":[...]}.
                        json = json.replace("\"items\"", "\"skus\"");
                        DrpSkusModel mModel = JSON.parseObject(json, DrpSkusModel.class);
                        // PeidanActivity reads the order id from order_id, so o_id is copied there
                        // when present.
                        if (!StringUtil.isEmpty(mModel.o_id)) {
                            mModel.order_id = mModel.o_id;
                        }
                        ArrayList<SkuCheckModel> skus = mModel.skus;
                        // Presets every line as fully checked. A line with qty "5" starts with
                        // checked_qty 5 on the pick screen.
                        for (SkuCheckModel sku : skus) {
                            sku.checked_qty = StringUtil.toInt(sku.qty);
                        }
                        WareHouseEntity ware = new WareHouseEntity();
                        ware.id = mModel.wms_co_id;
                        ware.name = mModel.wms_co_name;
                        DeliverIntentModel mdModel = new DeliverIntentModel(mModel, ware);
                        startActivity(new Intent(EmptyActivity.this, PeidanActivity.class).putExtra("PeidanActivity", mdModel));
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                // Returns -2 with the server message and closes.
                finishWiouFailMsg(msg);
            }
        });
    }

    /**
     * 操作失败时，关闭Activity，并返回失败信息
     */
    private void finishWiouFailMsg(String msg) {
        // The caller reads the message from the "failMsg" extra of result -2; the same contract is
        // used by getOrderDetail, getAllocateOutDetail and sharePayOrderImage.
        Intent intent = new Intent();
        intent.putExtra("failMsg", msg);
        setResult(-2, intent);
        finish();
    }

    /**
     * 加载订单对应的出库单
     *
     * @param oid
     */
    private void getSplitOrders(String oid) {
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(oid);
        // With no delivery order a toast is shown and the activity stays open. Exactly one goes
        // straight to beginPickInout. Several open DeliveryOrdersActivity for a choice, and this
        // activity stays open behind it.
        NetHelper.post("/jht/webapi/inout.aspx", "LoadDeliveryIO", params, new RequestCallBack<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onSuccess(ArrayList<DeliveryOrderItemModel> models, String msg) {
                if (models == null || models.isEmpty()) {
                    showToast("未找到出库单");
                } else {
                    if (models.size() == 1) {
                        beginPickInout(models.get(0).io_id);
                    } else {
                        Intent intent = new Intent(EmptyActivity.this, DeliveryOrdersActivity.class);
                        intent.putExtra("models", models);
                        startActivity(intent);
                    }
                }
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(EmptyActivity.this, msg);
            }
        });
    }

    /**
     * 按出库单配发货
     *
     * @param ioId
     */
    private void beginPickInout(String ioId) {
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(ioId);
        // Same transformation as beginPickOrder, without its status words. On success it finishes
        // even when the response was null.
        NetHelper.post("/jht/webapi/inout.aspx", "BeginPickInout", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                if (o != null) {
                    String json = ((String) o).replace("\"items\"", "\"skus\"");
                    DrpSkusModel mModel = JSON.parseObject(json, DrpSkusModel.class);
                    if (!StringUtil.isEmpty(mModel.o_id)) {
                        mModel.order_id = mModel.o_id;
                    }
                    ArrayList<SkuCheckModel> skus = mModel.skus;
                    for (SkuCheckModel sku : skus) {
                        sku.checked_qty = StringUtil.toInt(sku.qty);
                    }
                    WareHouseEntity ware = new WareHouseEntity();
                    ware.id = mModel.wms_co_id;
                    ware.name = mModel.wms_co_name;
                    DeliverIntentModel mdModel = new DeliverIntentModel(mModel, ware);
                    startActivity(new Intent(EmptyActivity.this, PeidanActivity.class).putExtra("PeidanActivity", mdModel));
                }
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Unlike beginPickOrder, a failure here shows an error dialog and keeps the
                // activity open instead of returning -2.
                dismissProgress();
                JhtDialog.showError(EmptyActivity.this, msg);
            }
        });
    }

    /**
     * LoadModifyOrder returns the full order. On success doUpDataOrder converts it for billing and
     * the activity finishes; on failure -2 with "failMsg" is returned.
     */
    public void getOrderDetail(String order_id, final OrderBillingEnum orderBillingEnum) {
        List<Object> list = new ArrayList<>();
        list.add(order_id);
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadModifyOrder", list, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel model, String msg) {
                dismissProgress();
                doUpDataOrder(model, orderBillingEnum);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                Intent intent = new Intent();
                intent.putExtra("failMsg", msg);
                setResult(-2, intent);
                finish();
            }

        });
    }

    /**
     * 更新订单
     */
    private void doUpDataOrder(OrderDetailModel orderDetailModel, OrderBillingEnum orderBillingEnum) {
        // The customer id prefers drp_co_id_from when set. The order id is kept except for COPY,
        // so a copy becomes a new order. Each item is round-tripped through JSON into a
        // SkuCheckModel, copying matching fields. The quantity is then preset as checked, and the
        // item price becomes both sale_price and drp_price while price is cleared. COPY also drops
        // the line ids oi_id and ioi_id. For example, an item with qty 2 and price "10" gets
        // checked_qty 2, sale_price "10", drp_price "10" and price "".
        if (orderDetailModel == null) return;
        DrpSkusModel drpSkusModel = new DrpSkusModel();
        drpSkusModel.skus = new ArrayList<>();
        if (!StringUtil.isEmpty(orderDetailModel.drp_co_id_from)){
            drpSkusModel.drp_co_id = orderDetailModel.drp_co_id_from;
        } else {
            drpSkusModel.drp_co_id = orderDetailModel.drp_co_id;
        }
        drpSkusModel.drp_co_name = orderDetailModel.drp_co_name;
        drpSkusModel.remark = orderDetailModel.remark;
        if (orderBillingEnum != OrderBillingEnum.COPY) {
            drpSkusModel.order_id = orderDetailModel.o_id;
        }
        for (OrderDetailModel.OrderSkuItem item : orderDetailModel.items) {
            SkuCheckModel sku = JSONObject.parseObject(JSON.toJSONString(item), SkuCheckModel.class);
            sku.checked_qty = item.qty;
            sku.sale_price = item.price;
            sku.drp_price = sku.sale_price;
            sku.price = "";
            if (orderBillingEnum == OrderBillingEnum.COPY) {
                sku.oi_id = null;
                sku.ioi_id = null;
            }
            drpSkusModel.skus.add(sku);
        }

        //如果有未绑定的商品先绑定，再进入开单页
        if (hasUnbindSku(drpSkusModel.skus)) {
            // Any line whose SKU is not bound first goes through PeidanActivity in UPDATE_ORDER
            // mode with request code 10. In that case the billing state below is left untouched.
            // The "供销+" label in labels_map sets the gongxiao flag on the intent model.
            Intent peidanIntent = new Intent(this, PeidanActivity.class);
            WareHouseEntity entity = new WareHouseEntity();
            entity.id = orderDetailModel.wms_co_id;
            entity.name = orderDetailModel.wms_co_name;
            DeliverIntentModel deliverIntentModel = new DeliverIntentModel(drpSkusModel, PeidanHandleTypeEnum.UPDATE_ORDER, entity);
            if (Lists.notEmpty(orderDetailModel.labels_map)) {
                //供销+订单
                deliverIntentModel.setGongxiaoPlus(orderDetailModel.labels_map.contains("供销+"));
            }
            peidanIntent.putExtra(PeidanActivity.class.getSimpleName(), deliverIntentModel);
            startActivityForResult(peidanIntent, 10);
            return;
        }

        BillingDataManager billingDataManager = BillingDataManager.getInstance();
        // Billing state is cleared before the order is loaded, so nothing from a previous bill
        // mixes in. parseHangOrder receives an empty first argument and the built model as JSON.
        billingDataManager.clear();
        billingDataManager.parseHangOrder("", JSON.toJSONString(drpSkusModel));
        if (orderDetailModel != null) {
            //跨级商品
            if (Lists.notEmpty(orderDetailModel.cross_items)) {
                for (GoodsModel item : orderDetailModel.cross_items) {
                    if (item != null) {
                        if (Lists.notEmpty(item.color_skus)) {
                            for (ColorSkusModel colorSkusItem : item.color_skus) {
                                if (colorSkusItem != null) {
                                    if (Lists.notEmpty(colorSkusItem.skus)) {
                                        for (SkuCheckModel object : colorSkusItem.skus) {
                                            if (object != null) {
                                                object.stock_qty = object.stock;
                                                object.checked_qty = StringUtil.toInt(object.qty);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Edits and confirmations attach the whole order detail. A copy keeps only its warehouse
        // as a temporary one for the new bill.
        if (orderBillingEnum != OrderBillingEnum.COPY) {
            billingDataManager.setOrderDetailModel(orderDetailModel);
        } else {
            //订单复制，记录临时仓库
            WareHouseEntity entity = new WareHouseEntity(orderDetailModel.wms_co_id, orderDetailModel.wms_co_name);
            BillingDataManager.getInstance().setCopyTempWarehouse(entity);
        }
        Intent intentOrder = new Intent();
        // The broadcast tells the main screen to switch to billing in the given mode. The main
        // activity is then chosen by the isNewVersion setting, which defaults to true and so to
        // MainActivity.
        intentOrder.setAction(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
        intentOrder.putExtra("orderBillingEnum", orderBillingEnum);
        LocalBroadcasts.sendLocalBroadcast(intentOrder);

        Intent intent = mSp.getJustSettingBoolean("isNewVersion", true) ? new Intent(this, MainActivity.class) : new Intent(this, MainOldActivity.class);
        startActivity(intent);
    }

    private boolean hasUnbindSku(ArrayList<SkuCheckModel> skus) {
        // Returns true at the first SKU whose "exists" equals "false" in any letter case, and
        // false for an empty list. Every SKU must carry a non-null "exists".
        for (SkuCheckModel sku : skus) {
            if (sku.exists.equalsIgnoreCase("false")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the share text from the payload. For a StatementOrder, begin date B and end date E
     * give "B 至\nE". For other orders, l_id "L1" and amount "12.5" without a date give "L1\n¥
     * 12.5\n". Nothing is shared unless "shareurl" is non-empty. The picture comes from "imgurl"
     * when given, otherwise from the launcher icon.
     */
    private void doShare(JSONObject jo) {
        if (jo == null) return;
        mShareManager = new WechatShareManager(this);
        String description = "";
        String title = "订单";

        if (jo.containsKey("type") && jo.getString("type").equals("StatementOrder")) {
            if (jo.containsKey("begin_date") && !StringUtil.isEmpty(jo.getString("begin_date"))) {
                description += jo.getString("begin_date");
            }
            if (jo.containsKey("end_date") && !StringUtil.isEmpty(jo.getString("end_date"))) {
                description += " 至\n" + jo.getString("end_date");
            }
            title = "对账单";
        } else {
            if (jo.containsKey("l_id") && !StringUtil.isEmpty(jo.getString("l_id"))) {
                description += jo.getString("l_id") + "\n";
            }
            if (jo.containsKey("order_amount") && !StringUtil.isEmpty(jo.getString("order_amount"))) {
                description += "\u00a5 " + jo.getString("order_amount") + "\n";
            }
            if (jo.containsKey("order_date") && !StringUtil.isEmpty(jo.getString("order_date"))) {
                description += jo.getString("order_date");
            }
        }

        WechatShareManager.ShareContentWebpage webPageShare;
        if (!StringUtil.isEmpty(jo.getString("shareurl"))) {
            if (!StringUtil.isEmpty(jo.getString("imgurl"))) {
                webPageShare = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(jo.getString("drp_co_name") + "的" + title + "分享", description, jo.getString("shareurl"), jo.getString("imgurl"));
            } else {
                webPageShare = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(jo.getString("drp_co_name") + "的" + title + "分享", description, jo.getString("shareurl"), R.mipmap.ic_launcher);
            }
            mShareManager.shareByWebchat(webPageShare, 0);
        }
    }

    /**
     * The description is the total amount with a yen sign and a newline, then the settlement date,
     * each only when present. The title uses "supplier_co_name", and the picture is always the
     * launcher icon.
     */
    private void doQingzhangShare(JSONObject jo) {
        if (jo == null) return;
        mShareManager = new WechatShareManager(this);
        String description = "";

        if (jo.containsKey("total_amount") && !StringUtil.isEmpty(jo.getString("total_amount"))) {
            description += "\u00a5 " + jo.getString("total_amount") + "\n";
        }
        if (jo.containsKey("settlement_date") && !StringUtil.isEmpty(jo.getString("settlement_date"))) {
            description += jo.getString("settlement_date");
        }

        WechatShareManager.ShareContentWebpage webPageShare;
        if (!StringUtil.isEmpty(jo.getString("shareurl"))) {
            webPageShare = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(jo.getString("supplier_co_name") + "的清账分享", description, jo.getString("shareurl"), R.mipmap.ic_launcher);
            mShareManager.shareByWebchat(webPageShare, 0);
        }
    }

    /**
     * 采购商——分享
     */
    private void sharePurchaser(JSONObject jo) {
        if (jo == null) return;
        mShareManager = new WechatShareManager(this);
        StringBuilder sb = new StringBuilder();
        if (jo.containsKey("nodename") && !StringUtil.isEmpty(jo.getString("nodename"))) {
            sb.append(jo.getString("nodename"));
            sb.append("\n");
        }
        if (jo.containsKey("process") && !StringUtil.isEmpty(jo.getString("process"))) {
            sb.append(jo.getString("process"));
        }
        WechatShareManager.ShareContentWebpage webPageShare;
        if (!StringUtil.isEmpty(jo.getString("shareurl"))) {
            webPageShare = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(jo.getString("drp_co_name") + "的进度分享", sb.toString(), jo.getString("shareurl"), R.mipmap.ic_launcher);
            mShareManager.shareByWebchat(webPageShare, 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_GOODS) {
            if (resultCode == 0 && data != null) {//商品
                ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                Intent intent = new Intent();
                intent.putExtra("id", productModel.i_id);
                setResult(-4, intent);
            } else if (resultCode == RESULT_OK && data != null) {//Sku
                SkuCheckModel skuCheckModel = (SkuCheckModel) data.getSerializableExtra("sku");
                Intent intent = new Intent();
                intent.putExtra("id", skuCheckModel.sku_id);
                setResult(-4, intent);
            }
            finish();
        }

    }

    private void goToLogin(boolean loginSessionExpired) {
        // The flag only changes the toast text. The logout steps below run the same way either
        // way.
        if (loginSessionExpired) {
            showToast("登录过期，请重新登录");
        } else {
            showToast("登录已过期，请重新登录");
        }

        // The package is restarted and all billing data is cleared before logout. All activities
        // are then finished and the login screen is started, so it opens with no bill data left
        // over. The push alias is removed last.
        ActivityManager restartService = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        restartService.restartPackage(this.getPackageName());
        BillingDataManager.getInstance().clear();
        BillingDataManager.getInstance().clearDrp();
        logout();
        SmallApp.finishAllActivity();
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityWithAnim(intent);
        deleteJPushTag();
    }

    // 删除极光
    private void deleteJPushTag() {
        // The stored user company id is the alias to remove. Action 3, isAliasAction true and the
        // sequence argument 2 are passed to TagAliasOperatorHelper unchanged.
        String user_code = mSp.getUserCoID();
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 3;
        tagAliasBean.alias = user_code;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(this, 2, tagAliasBean);
    }

    private void showPrinters(PrintTypeEnum pte) {
        // Only opens the printer choice dialog with -1. Closing the activity is left to the print
        // broadcasts in onReceiveBroadcast.
        PrintManager mng = new PrintManager(this, pte);
        mng.showPrintersDialog(-1);
    }

    /**
     * 获取调拨单详情
     */
    private void getAllocateOutDetail(String ioid, final boolean isPeidan) {
        // A null model shows the server message and leaves the activity open. For picking, an
        // order with no lines shows a toast and closes; otherwise gotoAllocatePeidanActivity takes
        // over. For editing, the line quantities are preset as checked, stock is fetched for all
        // SKU ids, and the billing manager is loaded as a REQUISITION order. The warehouses are
        // broadcast and the main screen opens.
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(ioid);
        NetHelper.post("/jht/webapi/allocate.aspx", "LoadAllocateOut", params, new RequestCallBack<AllocateOrderModel>() {
            @Override
            public void onSuccess(AllocateOrderModel model, String msg) {
                dismissProgress();
                if (model == null) {
                    showToast(msg);
                    return;
                }
                if (isPeidan) {
                    //如果是配发货，验证一下数据
                    if (model.items == null || model.items.isEmpty()) {
                        showToast("待配货数量为0");
                        finish();
                        return;
                    }
                    gotoAllocatePeidanActivity(model);

                } else {//编辑调拨单
                    final List<SkuCheckModel> skus = model.items;
                    BillingDataManager.getInstance().remark = model.remark;
                    String keys = "";
                    final Map<String, SkuCheckModel> skusMap = new HashMap<>();
                    // Builds a comma-joined id list and an id-to-line map. Ids A and B give "A,B,"
                    // which is trimmed to "A,B". With duplicate ids the map keeps only the last
                    // line, so only that line receives stock.
                    for (SkuCheckModel sku : skus) {
                        sku.checked_qty = StringUtil.toInt(sku.qty);
                        keys += sku.sku_id + ",";
                        skusMap.put(sku.sku_id, sku);
                    }
                    if (keys.endsWith(",")) {
                        keys = keys.substring(0, keys.length() - 1);
                    }
                    getSkus(keys, model.wms_co_id, new RequestManager.OnLoadSuccessListener() {
                        @Override
                        public void onLoadSuccess(Object data) {
                            final ArrayList<SkuModel> fetchedSkus = (ArrayList<SkuModel>) data;
                            // Stock from GetSkus is matched back to the order lines by sku_id and
                            // written to both stock_qty and stock.
                            for (SkuModel sku : fetchedSkus) {
                                skusMap.get(sku.sku_id).stock_qty = sku.stock_qty;
                                skusMap.get(sku.sku_id).stock = sku.stock_qty;
                            }
                            BillingDataManager billingDataManager = BillingDataManager.getInstance();
                            // Order type, order io id and SKUs are set before the edit broadcast,
                            // so the main screen finds them in place.
                            billingDataManager.orderType = OrderType.REQUISITION;
                            billingDataManager.setAllocateOrderIOID(model.io_id);
                            billingDataManager.addSkus(skus);


                            AllocateWarehouseEntity entity = new AllocateWarehouseEntity();
                            entity.link_co_id = model.link_co_id;
                            entity.wms_co_id = model.wms_co_id;
                            Intent intent = new Intent();
                            intent.putExtra("allocateware", entity);
                            intent.setAction(ActionConstant.ACTION_EDITALLOCATE_ORDER);
                            LocalBroadcasts.sendLocalBroadcast(intent);

                            Intent mainIntent = mSp.getJustSettingBoolean("isNewVersion", true) ? new Intent(EmptyActivity.this, MainActivity.class) : new Intent(EmptyActivity.this, MainOldActivity.class);
                            startActivityAni(mainIntent);
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                Intent intent = new Intent();
                intent.putExtra("failMsg", msg);
                setResult(-2, intent);
                finish();
            }
        });

    }

    private void gotoAllocatePeidanActivity(AllocateOrderModel model) {
        //转化成DrpSkusModel
        final DrpSkusModel drpSkusModel = new DrpSkusModel();
        drpSkusModel.wms_co_id = model.wms_co_id;
        drpSkusModel.wms_co_name = model.warehouse;
        drpSkusModel.link_co_id = model.link_co_id;
        drpSkusModel.skus = (ArrayList<SkuCheckModel>) model.items;
        drpSkusModel.io_id = model.io_id;
        drpSkusModel.status = model.status;
        drpSkusModel.order_id = model.io_id;
        drpSkusModel.type = model.type;
        drpSkusModel.remark = model.remark;
        //放入待配货数量
        final Map<String, SkuCheckModel> skusMap = new HashMap<>();
        String keys = "";
        if (drpSkusModel.skus != null) {
            for (SkuCheckModel sku : drpSkusModel.skus) {
                // Same preset-and-key building as the edit path. A null line list gives empty
                // keys, and GetSkus is still called with them.
                sku.checked_qty = StringUtil.toInt(sku.qty);
                keys += sku.sku_id + ",";
                skusMap.put(sku.sku_id, sku);
            }
        }
        if (keys.endsWith(",")) {
            keys = keys.substring(0, keys.length() - 1);
        }
        getSkus(keys, drpSkusModel.wms_co_id, new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object data) {
                final ArrayList<SkuModel> skus = (ArrayList<SkuModel>) data;
                for (SkuModel sku : skus) {
                    skusMap.get(sku.sku_id).stock_qty = sku.stock_qty;
                    skusMap.get(sku.sku_id).stock = sku.stock_qty;
                }

                WareHouseEntity ware = new WareHouseEntity();
                ware.id = drpSkusModel.wms_co_id;
                ware.name = drpSkusModel.wms_co_name;
                // Opens the pick screen in FAHUO_ALLOCATE_ORDER mode only after stock is filled,
                // then returns -3 and closes.
                DeliverIntentModel mdModel = new DeliverIntentModel(drpSkusModel, PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER, ware);
                startActivity(new Intent(EmptyActivity.this, PeidanActivity.class).putExtra("PeidanActivity", mdModel));
                setResult(-3);
                finish();
            }
        });
    }

    /**
     * Sends a single JSON string parameter holding the comma-separated SKU ids, the warehouse and
     * "drp_co_id" "0". On success the listener gets the SKU list. On failure an error dialog is
     * shown, the listener is never called, and the activity stays open.
     */
    private void getSkus(final String keys, final String wms_co_id, final RequestManager.OnLoadSuccessListener listener) {
        showProgress();
        List<Object> params = new ArrayList<>();
        JSONObject jsonWeb = new JSONObject();
        jsonWeb.put("sku_id", keys);
        jsonWeb.put("wms_co_id", wms_co_id);
        jsonWeb.put("drp_co_id", "0");
        params.add(jsonWeb.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx", "GetSkus", params, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuModel> skus, String msg) {
                dismissProgress();
                listener.onLoadSuccess(skus);
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(EmptyActivity.this, msg);
                dismissProgress();
            }
        });
    }


    private void shareWorkWechat(JSONObject jo) {
        // Builds the same description and title as doShare, but sends through the work WeChat
        // manager with content type 3 and an empty final argument. Nothing is sent unless
        // "shareurl" is non-empty.
        if (jo == null) return;
        WechartWorkShareManager mWorkShareManager = new WechartWorkShareManager(this);
        String description = "";
        String title = "订单";

        if (jo.containsKey("type") && jo.getString("type").equals("StatementOrder")) {
            if (jo.containsKey("begin_date") && !StringUtil.isEmpty(jo.getString("begin_date"))) {
                description += jo.getString("begin_date");
            }
            if (jo.containsKey("end_date") && !StringUtil.isEmpty(jo.getString("end_date"))) {
                description += " 至\n" + jo.getString("end_date");
            }
            title = "对账单";
        } else {
            if (jo.containsKey("l_id") && !StringUtil.isEmpty(jo.getString("l_id"))) {
                description += jo.getString("l_id") + "\n";
            }
            if (jo.containsKey("order_amount") && !StringUtil.isEmpty(jo.getString("order_amount"))) {
                description += "\u00a5 " + jo.getString("order_amount") + "\n";
            }
            if (jo.containsKey("order_date") && !StringUtil.isEmpty(jo.getString("order_date"))) {
                description += jo.getString("order_date");
            }
        }
        if (!StringUtil.isEmpty(jo.getString("shareurl"))) {
            mWorkShareManager.shareByWorkWebchat(new WechartWorkShareManager.WorkWechartShareContent(3, jo.getString("drp_co_name") + "的" + title + "分享", description, jo.getString("shareurl"), ""));
        }
    }

    // 获取订单收款单分享参数
    private void sharePayOrderImage(String order_id) {
        // Asks for the receipt image of the order, base64-encoded. A non-empty result is decoded
        // into a bitmap and shared as a WeChat picture, and the activity stays open afterwards. An
        // empty result shows a toast. A failure returns -2 with "failMsg" and closes.
        showProgress();
        JSONObject json = new JSONObject();
        json.put("encoding", "base64");
        json.put("id", order_id);

        ArrayList<Object> params = new ArrayList<>();
        params.add(json.toJSONString());

        NetHelper.post("/Jht/PayOrder/SharePayOrder.aspx", "GetPayOrderImgInfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                if (!StringUtil.isEmpty(result)) {
                    byte[] imageBytes = Base64.decode(result, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    mShareManager = new WechatShareManager(EmptyActivity.this);
                    WechatShareManager.ShareContentPicture shareContent = (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPicture(0);
                    mShareManager.shareByWebchat(shareContent, bitmap, 0);
                } else {
                    showToast("获取失败");
                }
                dismissProgress();

            }

            @Override
            public void onFailure(int code, String msg) {
                finishWiouFailMsg(msg);
                dismissProgress();
            }
        });
    }
}
