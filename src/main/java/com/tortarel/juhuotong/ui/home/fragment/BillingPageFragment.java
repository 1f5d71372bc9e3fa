/*
 * Drives the order-entry screen, where the user builds a sale order, a purchase order or a
 * warehouse transfer. The order itself lives in the BillingDataManager singleton, which this
 * screen shares with other screens. The top view and bottom view report user actions through flag
 * strings handled by onItemViewClickListener, and the content view's submit button goes to
 * mCommitClickListener. Local broadcasts from other screens can load an order for editing, change
 * the warehouse or reset the page. Loading goes refreshOrder → getSkus → afterGetSkus →
 * refreshSkusMsg → onRefreshSkusMsgSuccess, and each step starts the next from a network callback.
 * Along that chain, orderBillingEnum, selectedDrpModel and hasAddLocalDataToHangData decide
 * whether server prices overwrite local ones.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.common_base.manager.DataControllerManager;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.AllocateWarehouseEntity;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderBillingEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.SaveOtherInRequestModel2;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.OrderModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.ui.home.activity.HangListActivity;
import com.tortarel.juhuotong.ui.home.fragment.billing.BillingBottomView;
import com.tortarel.juhuotong.ui.home.fragment.billing.BillingContentView;
import com.tortarel.juhuotong.ui.home.fragment.billing.BillingDataHelper;
import com.tortarel.juhuotong.ui.home.fragment.billing.BillingScanEdit;
import com.tortarel.juhuotong.ui.home.fragment.billing.BillingTopView;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateModel;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateResponse;
import com.tortarel.juhuotong.ui.home.weidget.AllocateDialogSelector;
import com.tortarel.juhuotong.ui.order.activity.PurchaseOrderPaySuccessActivity;
import com.tortarel.juhuotong.ui.order.activity.pay.NewOrderPayActivity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.order.widget.PriceRuleSelector;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment has no presenter and makes its own network calls. Almost every method reads or
 * writes the shared BillingDataManager, so any change made here is also seen by other screens that
 * use that singleton.
 */
public class BillingPageFragment extends BaseFragment<BasePresenter> {
    //region 控件
    private BillingTopView mBillingTopView;
    private BillingContentView mBillingContentView;
    private BillingBottomView mBillingBottomView;
    private BillingScanEdit mScanEdit; // 扫描条形码，唯一码区域
    // 无权限
    private View mNoPermissionLayout;
    //endregion
    private BillingDataHelper mDataHelper;
    /**
     * Cached reference to the singleton. The code uses this field and
     * BillingDataManager.getInstance() interchangeably, and loadHangData reassigns it from
     * getInstance() before clearing.
     */
    private BillingDataManager dataManager;
    /**
     * Set by refreshOrder and reset to null by clear(). onRefreshSkusMsgSuccess,
     * showConfirmLoadHangDialog, chooseDrpOrSupplier and loadHangData read it to choose their
     * behaviour.
     */
    private OrderBillingEnum orderBillingEnum; // 单据操作的操作类型
    /**
     * The values of CLEAR, HANG_ORDER and LOAD_HANG match the literal flag strings handled in
     * onItemViewClickListener, so a sender can pass either the constant or the literal.
     */
    public static final String CLEAR = "清空";
    public static final String HANG_ORDER = "挂单";
    public static final String LOAD_HANG = "加载挂单";
    public static final String PRINT_SKUS = "打印条码";
    public static final String SORT_BY_SKUS = "按报单排序";
    public static final String SORT_BY_IID = "按款号排序";

    // 复制、挂单、修改、反确认 订单之前
    private DrpModel selectedDrpModel;

    /**
     * onActivityResult handles REQUEST_SCAN only together with result code 7, and handles
     * REQUEST_CHOOSE_DRP, REQUEST_CHOOSE_SUPPLIER and REQUEST_GET_HANG only with RESULT_OK.
     * REQUEST_PAY is passed to startActivityForResultAni when payment opens.
     */
    public static final int REQUEST_ADD_GOODS = 10;
    public static final int REQUEST_CHOOSE_SUPPLIER = 11; // 选择供应商
    public static final int REQUEST_CHOOSE_DRP = 12; // 选择分销商
    public static final int REQUEST_PAY = 13; // 去结算
    public static final int REQUEST_GET_HANG = 14; // 去加载挂单
    public static final int REQUEST_SCAN = 15; // 去扫码

    /**
     * Set true only when the multi-hang dialog opens HangListActivity for a chosen customer. The
     * "加载挂单" button sets it false. onActivityResult passes it to loadHangData as
     * isNeedToAddLocalData, so only the first path merges the current local SKUs into the loaded
     * hang order.
     */
    private boolean isFromChooseDrpAndHangData;// 来自选择分销商并去挂单加载页，点击加载挂单按钮，标识参数
    /**
     * Raised at the start of loadHangData when orderBillingEnum is JIEDAN, and lowered again only
     * at the end of a load that does not throw. The raise has to happen before clear() nulls
     * orderBillingEnum.
     */
    private boolean isJiedanAndLoadHangOrder;    //是否属于节单并加载挂单
    /**
     * Kept as a field after showAllocteBackGoodsDialog builds and shows it. A new selector is
     * created every time the dialog is shown.
     */
    private AllocateDialogSelector mAllocateListSelector;//调拨次品退回框
    /**
     * Created anew in beforeDoPurchaseStepSecond each time changed cost prices need a choice. Its
     * left and right clicks both lead to doPurchaseOrder.
     */
    private PriceRuleSelector mPriceRuleSelector;
    private boolean mIsScanMode = false;

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_billing_page;
    }

    @Override
    protected BasePresenter createPresenter() {
        // The base class receives a null presenter, because this fragment posts its requests
        // directly through NetHelper and JustRequestUtil.
        return null;
    }

    /**
     * Looks up the subviews. Most methods below, including the broadcast handlers, dereference
     * these fields without null checks, so this must run before any listener or broadcast can
     * fire.
     */
    @Override
    protected void initView(View view) {
        // A fresh helper is created for each fragment instance, while dataManager is the
        // process-wide singleton.
        mDataHelper = new BillingDataHelper();
        dataManager = BillingDataManager.getInstance();
        mBillingTopView = findViewById(R.id.billing_top_view);
        mBillingContentView = findViewById(R.id.billing_content_view);
        mBillingBottomView = findViewById(R.id.billing_bottom_view);
        mScanEdit = findViewById(R.id.scan_edit);
        mNoPermissionLayout = findViewById(R.id.ll_noinfo);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
    }

    /**
     * Adds this page's actions to whatever the base class returns. A null or empty base array is
     * tolerated and contributes nothing.
     */
    @Override
    protected String[] provideBroadcastActions() {
        String[] actions = super.provideBroadcastActions();
        List<String> list = new ArrayList<>();
        if (actions != null && actions.length > 0) {
            Collections.addAll(list, actions);
        }
        list.add(ActionConstant.ACTION_NOTIFY_BILLING_PAGE); // 通知重新绘制订单页
        list.add(ActionConstant.ACTION_CLEAR_CACHE);// 数据清空
        list.add("action_change_bind_warehouse"); // 更换绑定仓库
        list.add("action_change_warehouse"); // 更换开单使用仓库
        list.add(ActionConstant.ACTION_ADD_NEW_GOODS);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER); // 复制销售单、修改销售单、挂单、反确认销售单、售后换货
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE); //复制进货单、修改进货单、售后换货
        list.add(ActionConstant.ACTION_EDITALLOCATE_ORDER); // 编辑调拨单
        list.add(ActionConstant.ACTION_NOTIFY_DEFAULTDRP_CHANGE); // 默认客户变更
        list.add(ActionConstant.ACTION_RESET_BILL);
        // Converts the list into a correctly sized String array, which is the type the base class
        // expects.
        String[] newArray = new String[list.size()];
        return list.toArray(newArray);
    }

    /**
     * Dispatches on the action string. Only ACTION_ADD_NEW_GOODS, ACTION_EDITALLOCATE_ORDER and
     * ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER read extras from the intent, and only the first
     * of these checks it for null.
     */
    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        if (action.equals(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)) {
            mBillingContentView.notifyData();
        } else if (action.equals("action_change_bind_warehouse")) {
            mBillingTopView.initWarehouse();
        } else if (action.equals("action_change_warehouse")) {
            // The warehouse passed in is the one already stored in the manager. changeWarehouse
            // stores it again and, when SKUs are present, re-queries their prices and stock for
            // it.
            changeWarehouse(dataManager.getSelectWareHouseEntity(), true);
        } else if (action.equals(ActionConstant.ACTION_ADD_NEW_GOODS)) {
            if (intent != null && mBillingBottomView != null) {
                String iid = intent.getStringExtra("i_id");
                mBillingBottomView.searchGoods(iid);
            }
        } else if (action.equals(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE)) {
            // A false isSkusSort lets loadHangData build the same-SKU price map. The purchase and
            // transfer branches also reset it before switching type.
            dataManager.isSkusSort = false;
            mBillingTopView.setWarehouseFromOrderDetail();
            mBillingBottomView.showOrHideCancelUpdateOrderLayout(true);
            // Purchase mode here does not trigger a price refresh. switchOrderType only updates
            // the labels if a supplier model is already set in the manager.
            switchOrderType(OrderType.PURCHASE_ORDER, false);
        } else if (action.equals(ActionConstant.ACTION_EDITALLOCATE_ORDER)) {
            dataManager.isSkusSort = false;
            // The intent is cast without a null check. The sender must supply the "allocateware"
            // extra, which fills the destination warehouse in the top view.
            AllocateWarehouseEntity allocateWms = (AllocateWarehouseEntity) intent.getSerializableExtra("allocateware");
            mBillingTopView.setEditAllocateWms(allocateWms);
            mBillingTopView.setWarehouseFromOrderDetail();
            mBillingBottomView.showOrHideCancelUpdateOrderLayout(true);
            switchOrderType(OrderType.REQUISITION, false);
        } else if (action.equals(ActionConstant.ACTION_NOTIFY_DEFAULTDRP_CHANGE)) {
            notifyDefaultDrpChange();
        } else if (action.equals(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER)) {
            dataManager.isSkusSort = false;
            // The sender is expected to have loaded the order into the manager already. The enum
            // extra says what kind of edit is happening and becomes orderBillingEnum through
            // refreshOrder.
            doUpdateOrder((OrderBillingEnum) intent.getSerializableExtra("orderBillingEnum"));
        } else if (action.equals(ActionConstant.ACTION_CLEAR_CACHE)) {
            clear();
        } else if (action.equals(ActionConstant.ACTION_RESET_BILL)) {
            // After the reset, beforeSwitchOrderType("销售单") moves to SALE_ORDER with needUpdate
            // true, unless the manager already reports SALE_ORDER, in which case nothing more
            // happens.
            clear();
            beforeSwitchOrderType("销售单");
        }
    }

    /**
     * 修改 订单
     */
    private void doUpdateOrder(OrderBillingEnum billingEnum) {
        // When the manager holds an order, the warehouse comes from that order's detail and the
        // cancel-edit bar is shown. Otherwise only the warehouse text is redrawn. In both cases
        // the page is forced into sale mode without a price refresh, and then refreshOrder starts
        // the network load chain.
        if (dataManager.hasOrder()) {
            mBillingTopView.setWarehouseFromOrderDetail();
            mBillingBottomView.showOrHideCancelUpdateOrderLayout(true);
        } else {
            mBillingTopView.refreshWareHouseTxt();
        }
        switchOrderType(OrderType.SALE_ORDER, false);
        refreshOrder(billingEnum);
    }

    /**
     * When a default "sanke" customer is configured, fetches its model if the manager has none and
     * then shows it in the top view; a failed fetch is ignored. Otherwise, if the manager reports
     * no default customer, the customer is dropped, but only in sale mode and only when no SKUs
     * have been added, so a half-built order keeps its customer.
     */
    private void notifyDefaultDrpChange() {
        if (BillingDataManager.getInstance().getIsDefaultSanke()) {
            if (BillingDataManager.getInstance().getSankeModel() == null) {
                BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {
                    @Override
                    public void onSuccess(DrpModel drpModel, String emsg) {
                        mBillingTopView.setDefaultSanke();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                    }
                });
            } else {
                mBillingTopView.setDefaultSanke();
            }
        } else if (BillingDataManager.getInstance().getIsHasNotDefaultDrp()) {
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                BillingDataManager.getInstance().setDrpModel(null);
                mBillingTopView.setDrpTextTag("", "");
            }
        }
    }

    @Override
    public void onLazyLoad() {

    }

    /**
     * Every touchable view except EditText fields is made non-focusable. Tapping a button
     * therefore cannot take focus away from the input fields, such as the scan field that onResume
     * and setUserVisibleHint focus.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 除输入框外，可点击的控件都不获取焦点
        if (mRootView != null) {
            ArrayList<View> touchables = mRootView.getTouchables();
            if (touchables != null) {
                for (int i = 0; i < touchables.size(); i++) {
                    View view = touchables.get(i);
                    if (view instanceof EditText) {
                        continue;
                    }
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);
                }
            }
        }
    }

    /**
     * The top and bottom views share one flag-dispatching listener. The content view's submit
     * button gets the separate per-order-type listener.
     */
    @Override
    protected void initListener() {
        mBillingTopView.setOnItemViewClickListener(onItemViewClickListener);
        mBillingBottomView.setOnItemViewClickListener(onItemViewClickListener);
        mBillingContentView.setOnCommitClickListener(mCommitClickListener);
    }

    /**
     * The flag string chooses the action, and the type of obj depends on the flag: String for
     * "单据类型", WareHouseEntity for "选择仓库", BillType for "销退类型" and Integer for "扫描数量类型". A flag
     * with no matching case is ignored.
     */
    OnCommitListener onItemViewClickListener = new OnCommitListener() {
        @Override
        public void onCommit(Object obj, String flag) {
            switch (flag) {
                case "选择客户":
                    chooseDrpOrSupplier();
                    break;
                case "单据类型":
                    beforeSwitchOrderType((String) obj);
                    break;
                case "选择仓库":
                    WareHouseEntity warehouseEntity = (WareHouseEntity) obj;
                    changeWarehouse(warehouseEntity, true);
                    break;
                case "销退类型":
                    mScanEdit.setBillType((BillType) obj);
                    break;
                case "启用扫描摄像头":
                    // The camera scanner opens only when gotoVersionDetailActivity returns false
                    // for "扫描开单". When it returns true, nothing else happens here.
                    if (!VersionManager.gotoVersionDetailActivity(getActivity(), "扫描开单")) {
                        startScanActivity();
                    }
                    break;
                // ------------bottom-----------
                case "扫描数量类型":
                    mScanEdit.setFixedScanQty((Integer) obj);
                    break;
                case "打印条码":
                    printSkus();
                    break;
                case "加载挂单":
                    // Loading a hang order is refused in unique-code billing mode, and also when
                    // the loaded order already carries a hang_id. Otherwise the flag is lowered so
                    // the chosen hang order replaces the local SKUs instead of absorbing them.
                    if (dataManager.isUnicodeBilling()) {
                        JhtDialog.showTip(getActivity(), "当前模式唯一码扫描，不能加载挂单，请先完成该订单或重置");
                    } else if (dataManager.hasOrder() && StringUtil.isNotEmpty(dataManager.getOrderDetailModel().hang_id)) {
                        JhtDialog.showTip(getActivity(), "已加载一个挂起单据，如需更换挂起单据，请【取消修改】后重新操作改单据。");
                    } else {
                        isFromChooseDrpAndHangData = false;
                        startActivityForResult(new Intent(getActivity(), HangListActivity.class), REQUEST_GET_HANG);
                    }
                    break;
                case "清空":
                    doRest();
                    break;
                case "挂单":
                    // Hanging is refused in unique-code mode and while any loaded order is being
                    // edited. Only a fresh order built from scratch can be hung.
                    if (dataManager.isUnicodeBilling()) {
                        JhtDialog.showTip(getActivity(), "当前模式唯一码扫描，不能挂单，请先完成该订单或重置");
                    } else if (dataManager.hasOrder()) {
                        JhtDialog.showTip(getActivity(), "操作订单时，不能挂单，请先完成该订单或重置");
                    } else {
                        hangOrder();
                    }
                    break;
                case "取消修改订单":
                    // Cancelling an edit discards the whole page through clear(). No request is
                    // sent to the server.
                    clear();
                    break;
            }
        }
    };

    /**
     * Acts only when the requested type differs from the current one; an unknown string does
     * nothing. Sale switches immediately with a price refresh. Purchase only opens the supplier
     * chooser, and the switch happens later in onActivityResult once a supplier is returned.
     * Transfer switches without a refresh.
     */
    private void beforeSwitchOrderType(String currentType) {
        OrderType orderType = dataManager.orderType;
        if (currentType.equals("销售单") && orderType != OrderType.SALE_ORDER) {
            switchOrderType(OrderType.SALE_ORDER, true);
        } else if (currentType.equals("进货单") && orderType != OrderType.PURCHASE_ORDER) {
            startActivityForResult(new Intent(getActivity(), ChooseSupplierActivity.class), REQUEST_CHOOSE_SUPPLIER);
        } else if (currentType.equals("调拨单") && orderType != OrderType.REQUISITION) {
            switchOrderType(OrderType.REQUISITION, false);
        }
    }

    /**
     * The new type is written to the manager first, because onPagePermission and the views read it
     * back. The method ends by redrawing, recording lastOrderType and re-evaluating both the
     * bottom-view and page permissions.
     */
    private void switchOrderType(OrderType orderType, boolean needUpdate) {
        BillingDataManager.getInstance().orderType = orderType;
        mBillingTopView.showBadgeView(orderType == OrderType.SALE_ORDER);
        switch (orderType) {
            case SALE_ORDER:
                // Sale mode keeps the existing customer if there is one. Otherwise it falls back
                // to the default sanke model and also stores that model in the manager.
                DrpModel drpModel = null;
                if (dataManager.getDrpModel() != null) {
                    drpModel = dataManager.getDrpModel();
                } else if (dataManager.getIsDefaultSanke()) { // 如果设置了 默认散客
                    drpModel = dataManager.getSankeModel();
                    dataManager.setDrpModel(drpModel);
                }
                if (drpModel != null) {
                    // Keeping the customer in selectedDrpModel makes the next
                    // onRefreshSkusMsgSuccess re-apply it and choose how prices are merged. If no
                    // refresh follows, the field stays set until a later success or clear().
                    selectedDrpModel = drpModel;
                    mBillingTopView.setDrpTextTag(drpModel.text, drpModel.value);
                    // The refresh runs only when requested and SKUs exist. For example, switching
                    // back to sale mode with three SKUs re-queries their prices and stock for this
                    // customer and the current warehouse.
                    if (needUpdate && BillingDataManager.getInstance().allSkuArray.size() > 0 && BillingDataManager.getInstance().getDrpModel() != null) {
                        refreshSkusMsg(dataManager.getDrpModel().value, dataManager.getCurrentSelectWarehouseId());
                    }
                } else {
                    mBillingTopView.setDrpTextTag("", "");
                }
                mBillingTopView.setOrderTypeText("销售单");
                mBillingContentView.setCommitText("去结算");
                break;
            case PURCHASE_ORDER:
                // Without a supplier, the customer label, type text and commit text all keep their
                // previous values.
                if (dataManager.getSupplierModel() != null) {
                    mBillingTopView.setDrpTextTag(dataManager.getSupplierModel().name, dataManager.getSupplierModel().supplier_id);
                    mBillingTopView.setOrderTypeText("进货单");
                    mBillingContentView.setCommitText("确认开单");
                }
                break;
            case REQUISITION:
                mBillingTopView.setOrderTypeText("调拨单");
                mBillingContentView.setCommitText("申请调拨");
                break;
        }
        mBillingContentView.notifyData();
        dataManager.lastOrderType = orderType;
        if (mBillingBottomView !=null){
            mBillingBottomView.setPermission();
        }
        onPagePermission();
    }

    /**
     * 去扫描页面
     */
    private void startScanActivity() {
        // The scanner's result comes back through onActivityResult with result code 7 and a "text"
        // extra, which is forwarded to mScanEdit.
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("from", "js");
        intent.putExtra("jsFun", "");
        startActivityForResult(intent, REQUEST_SCAN);
        // The slide transition has to be set right after the activity starts for it to apply to
        // this launch.
        getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * 挂单
     */
    private void hangOrder() {
        // 判断分销商和选择的sku
        if (BillingDataManager.getInstance().getSelectedSkus().size() == 0) {
            // Hanging needs at least one selected SKU and a customer. Without a customer, the
            // chooser opens and a toast explains why.
            showToast("请先选择商品");
            return;
        }
        if (BillingDataManager.getInstance().getDrpModel() == null) {
            chooseDrpOrSupplier();
            showToast("请先选择采购商");
            return;
        }
        // Posts the hang payload built by the helper. On success the page is cleared and the top
        // view reloads its hang list, so the new held order shows up there. On failure the page
        // keeps its contents.
        showProgress();
        List<Object> list = new ArrayList<>();
        list.add(mDataHelper.getHangStr());
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "HangCheckout", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                showToast("挂起成功");
                clear();
                dismissProgress();
                mBillingTopView.getHangList();
            }

            @Override
            public void onFailure(int errorCode, String emsg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), emsg);
            }
        });
    }

    /**
     * Does nothing when the warehouse switch is off or the entity has an empty name. Otherwise it
     * stores the warehouse and, if asked and SKUs exist, re-queries their stock and prices. The
     * customer id is sent as "0" when no customer is chosen.
     */
    private void changeWarehouse(WareHouseEntity warehouseEntity, boolean needUpdate) {
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
            if (!TextUtils.isEmpty(warehouseEntity.name)) { // 校验仓库名称
                mBillingTopView.refreshWareHouseTxt();
                BillingDataManager.getInstance().setSelectWareHouse(warehouseEntity);
                if (needUpdate && dataManager.allSkuArray.size() > 0) {
                    String drpCoId = "0";
                    if (BillingDataManager.getInstance().getDrpModel() != null) {
                        drpCoId = BillingDataManager.getInstance().getDrpModel().value;
                    }
                    showProgress();
                    refreshSkusMsg(drpCoId, dataManager.getCurrentSelectWarehouseId());
                }
            }
        }
    }

    // 切换当前页面
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Returning to this page gives the scan field focus. The null check matters because this
        // can be called before initView.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mScanEdit != null) {
                mScanEdit.setFocus();
            }
        }
    }

    @Override
    public void onResume() {
        // Each resume refocuses the scan field, reloads the hang list and re-evaluates
        // permissions, since these may have changed on other screens.
        super.onResume();
        if (mScanEdit != null) {
            mScanEdit.setFocus();
        }
        if (mBillingTopView != null) {
            mBillingTopView.getHangList();
        }
        if (mBillingBottomView !=null){
            mBillingBottomView.setPermission();
        }
        onPagePermission();
    }

    private void onPagePermission() {
        if (mNoPermissionLayout != null) {
            boolean percentage = JustSP.getInstance().isShow("@选款");
            if (dataManager.orderType == OrderType.SALE_ORDER) {
                if (percentage && JustSP.getInstance().isShow("@开单-销售单")) {
                    mNoPermissionLayout.setVisibility(View.GONE);
                } else {
                    mNoPermissionLayout.setVisibility(View.VISIBLE);
                }
            } else if (dataManager.orderType == OrderType.PURCHASE_ORDER) {
                if (percentage && JustSP.getInstance().isShow("@开单-进货单")) {
                    mNoPermissionLayout.setVisibility(View.GONE);
                } else {
                    mNoPermissionLayout.setVisibility(View.VISIBLE);
                }
            } else if (dataManager.orderType == OrderType.REQUISITION) {
                if (percentage && JustSP.getInstance().isShow("@开单-调拨单")) {
                    mNoPermissionLayout.setVisibility(View.GONE);
                } else {
                    mNoPermissionLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 选择采购商或供应商
     */
    public void chooseDrpOrSupplier() {
        // Returns when the fragment is detached. In sale mode the customer chooser opens only when
        // no order is loaded; otherwise a toast explains the block, worded differently for UPDATE
        // edits. In purchase mode the supplier chooser opens unless an order is loaded. Transfer
        // mode does nothing.
        if (getActivity() == null) {
            return;
        }
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) { // 选择采购商
            if (!BillingDataManager.getInstance().hasOrder()) { // 不存在待加载的订单
                Intent intent = new Intent(getActivity(), ChooseDrpActivity.class);
                intent.putExtra("isFromBillingPage", true);
                startActivityForResult(intent, REQUEST_CHOOSE_DRP);
            } else {
                if (orderBillingEnum == null || orderBillingEnum != OrderBillingEnum.UPDATE) {
                    showToast("请先完成该订单或重置");
                } else {
                    showToast("请先操作[去结算]或[取消修改]后，才可修改采购商");
                }
            }
        } else if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) { // 选择供应商
            if (BillingDataManager.getInstance().hasOrder()) {
                showToast("请先操作[确认开单]或[取消修改]后，才可修改供应商");
            } else {
                startActivityForResult(new Intent(getActivity(), ChooseSupplierActivity.class), REQUEST_CHOOSE_SUPPLIER);
            }
        }
    }

    // region 清空或创建新单
    private void doRest() {
        // A page with no supplier, no customer and no SKUs is cleared silently. Otherwise the user
        // must confirm: the first listener does nothing, and the second clears the page and shows
        // a toast.
        if (BillingDataManager.getInstance().getSupplierModel() == null &&
                BillingDataManager.getInstance().getDrpModel() == null &&
                BillingDataManager.getInstance().allSkuArray.size() <= 0) {
            clear();
        } else {
            JhtDialog.showConfirm(getActivity(), "确认清空数据", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clear();
                    showToast("清空成功");
                }
            });
        }
    }

    /**
     * Sent as both so_id and _noRepeat in doPurchaseOrder. A new value is generated by clear() and
     * after every purchase response, success or failure, so each submit attempt after a response
     * carries a fresh stamp.
     */
    private String mPurchaseOrderTimeStamp = DateUtil.timeStamp();
    /**
     * Set by loadHangData when local SKUs were merged into a loaded hang order.
     * onRefreshSkusMsgSuccess reads it to let server prices overwrite local ones for HANG_ORDER.
     */
    private boolean hasAddLocalDataToHangData = false; // 本地商品添加到挂单中
    /**
     * Resets the fragment-level state, the manager and the price-password helper, tells the search
     * page to clear, redraws, hides the cancel-edit bar, plays a tip sound and resets the top
     * view. The cast requires the host activity to be a BaseActivity.
     */
    private void clear() {
        orderBillingEnum = null;
        mPurchaseOrderTimeStamp = DateUtil.timeStamp();
        selectedDrpModel = null;
        BillingDataManager.getInstance().clear();
        PricePwdCheckHelper.getInstance().clear();
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_SEARCHPAGE);

        mBillingContentView.notifyData();
        mBillingBottomView.showOrHideCancelUpdateOrderLayout(false);
        // 播放提示音
        ((BaseActivity)getActivity()).playTip();
        mBillingTopView.doReset();
        mBillingTopView.initWarehouse();
        // For the SUPPLIER account type in sale mode, a customer may still be in the manager after
        // its clear(). The label is redrawn from it, or blanked when there is none.
        if (BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            if (BillingDataManager.getInstance().getDrpModel() != null) {
                mBillingTopView.setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
            } else {
                mBillingTopView.setDrpTextTag("", "");
            }
        }
    }

    // region 扫描，选择分销商、供应商回传，挂单结果回传
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan result with code 7 is handled whatever its RESULT_OK status, and then the method
        // returns. In every handled branch, data is assumed to be non-null.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == 7) {
            String text = data.getStringExtra("text");
            mScanEdit.scanQRCode(text);
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_DRP:
                    DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
                    onChooseDrpResult(drpModel);
                    break;
                case REQUEST_CHOOSE_SUPPLIER:
                    SupplierModel supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
                    BillingDataManager.getInstance().setSupplierModel(supplierModel);
                    // A supplier is stored before switching, so switchOrderType can fill the
                    // purchase labels from it.
                    switchOrderType(OrderType.PURCHASE_ORDER, false);
                    break;
                case REQUEST_GET_HANG: // 获取当前分销商的挂起单
                    String hangList = data.getStringExtra("SAVEDATA");
                    // The flag decides whether the SKUs already on the page are merged into the
                    // loaded hang order.
                    loadHangData(hangList, isFromChooseDrpAndHangData);
                    break;
            }
        }
    }

    /**
     * Acts only when the chosen customer differs by value from the current one; choosing the same
     * customer again does nothing. If the hang data stored for that customer is non-empty, the
     * user is asked whether to load it; otherwise the customer is applied at once.
     */
    private void onChooseDrpResult(DrpModel drpModel) {
        if (dataManager.getDrpModel() == null || (dataManager.getDrpModel() != null && !dataManager.getDrpModel().value.equals(drpModel.value))) { // 选择的是一个新的分销商
            JSONArray datas = mDataHelper.getCurDrpHangDatas(drpModel.value);
            if (datas != null && datas.size() > 0) { // 选择的分销商存在挂单
                showConfirmLoadHangDialog(drpModel, datas);
            } else {
                // 选择的分销商不存在挂单
                loadDrp(drpModel);
            }

        }
    }

    /**
     * The dialog text depends on whether there is one hang order or several. Declining still
     * applies the customer, except in JIEDAN mode. Accepting either fetches the single hang order
     * by its id or opens HangListActivity filtered to this customer, with local SKUs marked for
     * merging.
     */
    private void showConfirmLoadHangDialog(DrpModel drpModel, JSONArray datas) {
        JhtDialog.showConfirm(getActivity(),
                datas.size() == 1 ? "该客户存在挂单数据，是否加载该客户的挂单数据？" : "该客户有多条挂单数据，是否加载？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderBillingEnum != OrderBillingEnum.JIEDAN) {
                            loadDrp(drpModel);
                        }

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (datas.size() == 1) {
                            // Each element of the array is a hang id, as passed to
                            // getSaveDataByKey.
                            String hang_id = datas.getString(0);
                            getSaveDataByKey(hang_id);
                        } else {
                            isFromChooseDrpAndHangData = true;
                            Intent intent = new Intent(getActivity(), HangListActivity.class);
                            intent.putExtra("drpModel", drpModel);
                            startActivityForResult(intent, REQUEST_GET_HANG);
                        }
                    }
                });
    }

    /**
     * With an empty SKU list the customer is applied immediately. Otherwise it waits in
     * selectedDrpModel and is committed only when the price request succeeds, so a failed request
     * leaves the previous customer in place.
     */
    private void loadDrp(DrpModel drpModel) {
        if (BillingDataManager.getInstance().allSkuArray.size() == 0) {
            BillingDataManager.getInstance().setDrpModel(drpModel);
            mBillingTopView.setDrpTextTag(drpModel.text, drpModel.value);
        } else {
            selectedDrpModel = drpModel;
            refreshSkusMsg(selectedDrpModel.value, dataManager.getCurrentSelectWarehouseId());
        }
    }

    /**
     * 加载分销商挂起单
     *
     * @param savedata 挂起单数据 orderModel对象 经过JSONObject.toString() 序列化而来
     */
    private void loadHangData(String savedata, boolean isNeedToAddLocalData) {
        // Strips the "actions", "inouts" and "labels_map" keys before parsing. Then it snapshots
        // what clear() would lose, clears, and rebuilds the SKU list from the hang items. It hands
        // that list to the manager, merges local SKUs where allowed, and starts refreshOrder. Any
        // exception in that sequence shows a load error.
        if (orderBillingEnum != null && orderBillingEnum == OrderBillingEnum.JIEDAN) {
            isJiedanAndLoadHangOrder = true;
        }

        JSONObject objParent = JSONObject.parseObject(savedata);
        if (objParent.containsKey("actions")
                || objParent.containsKey("inouts")
                || objParent.containsKey("labels_map")) {
            objParent.remove("actions");
            objParent.remove("inouts");
            objParent.remove("labels_map");
            savedata = objParent.toJSONString();
        }

        hasAddLocalDataToHangData = false;
        // The local SKUs are copied into a separate list before clear() empties the manager.
        ArrayList<SkuCheckModel> localSkuDatas = new ArrayList<>();
        if (isNeedToAddLocalData) {
            localSkuDatas.addAll(BillingDataManager.getInstance().allSkuArray);
        }
        try {
            OrderDetailModel oldOrderDetailModel = BillingDataManager.getInstance().getOrderDetailModel(); // 原单据
            // Computed before clear(), because it depends on the manager's order detail. When a
            // hang order is already being edited, local SKUs are never merged.
            boolean hasChangedHangOrder = false; // 正在修改的挂单
            if (oldOrderDetailModel != null && !StringUtil.isEmpty(oldOrderDetailModel.hang_id)) {
                hasChangedHangOrder = true;
            }

            clear();
            OrderDetailModel hangModel = JSON.parseObject(savedata, OrderDetailModel.class);
            // A warehouse stored with the hang order replaces the selection without triggering a
            // price refresh. The refresh happens later in the chain.
            if (!StringUtil.isEmpty(hangModel.wms_co_id)) {
                WareHouseEntity wareHouseEntity = new WareHouseEntity();
                wareHouseEntity.id = hangModel.wms_co_id;
                wareHouseEntity.name = hangModel.wms_co_name;
                BillingDataManager.getInstance().setSelectWareHouse(wareHouseEntity);
                changeWarehouse(wareHouseEntity, false);
            }
            DrpSkusModel drpSkusModel = new DrpSkusModel();
            drpSkusModel.skus = new ArrayList<>();
            // drp_co_id_from takes precedence over drp_co_id when it is present.
            if (!StringUtil.isEmpty(hangModel.drp_co_id_from)) {
                drpSkusModel.drp_co_id = hangModel.drp_co_id_from;
            } else {
                drpSkusModel.drp_co_id = hangModel.drp_co_id;
            }
            drpSkusModel.drp_co_name = hangModel.drp_co_name;
            drpSkusModel.remark = hangModel.remark;
            drpSkusModel.order_id = hangModel.o_id;

            //region sameSkuPriceMap
            sameSkuPriceMap = new HashMap<>();
            // The price map is rebuilt on every load and filled only when isSkusSort is false.
            // When it is true the map stays empty, so each line keeps its own price.
            if (!dataManager.isSkusSort) {
                for (OrderDetailModel.OrderSkuItem item : hangModel.items) {
                    putSkuPriceToSameSkuPriceMap(item);
                }
            }
            //endregion
            for (OrderDetailModel.OrderSkuItem item : hangModel.items) {
                SkuCheckModel skuCheckModel = JSONObject.parseObject(JSON.toJSONString(item), SkuCheckModel.class);
                skuCheckModel.checked_qty = item.qty;
                String sku_id = item.sku_id;
                // Lines with negative quantity are keyed as "##id##", so returned and sold units
                // are priced separately. For example, A×2 at 10 and A×1 at 12 both use key "A" and
                // get 12, while A×−1 at 8 uses "##A##", finds a single price and keeps 8.
                if (item.qty < 0) {
                    sku_id = "##" + item.sku_id + "##";
                }
                String sale_price = getSameSkuMaxPrice(sku_id);
                if (StringUtil.isEmpty(sale_price)) {
                    sale_price = item.price;
                }
                skuCheckModel.sale_price = sale_price;
                // drp_price takes the item's price, while sale_price may have been raised to the
                // highest price of the same SKU.
                skuCheckModel.drp_price = skuCheckModel.price;
                drpSkusModel.skus.add(skuCheckModel);
            }

            // The manager is cleared a second time just before the rebuilt SKU list is handed
            // over, so nothing left over from clear() can mix in.
            dataManager = BillingDataManager.getInstance();
            dataManager.clear();
            if (isJiedanAndLoadHangOrder) { // 节单并且加载挂单，设置订单
                dataManager.setOrderDetailModel(hangModel);
            }
            if (oldOrderDetailModel != null) {
                // When an order was loaded before, its o_id replaces the hang order's o_id.
                drpSkusModel.order_id = oldOrderDetailModel.o_id;
            }
            dataManager.parseHangOrder(hangModel.hang_id, JSON.toJSONString(drpSkusModel));

            // Merging happens only if local SKUs were requested and present and no hang order was
            // already being edited. Recording the merge makes the later price refresh overwrite
            // prices.
            if (isNeedToAddLocalData && localSkuDatas.size() > 0 && !hasChangedHangOrder) { // 本地还存在 sku
                BillingDataManager.getInstance().addSkus(localSkuDatas);
                hasAddLocalDataToHangData = true;
            }

            // Starts the network chain. JIEDAN together with a hang load shows the cancel-edit bar
            // and lowers the flag once the chain has been started.
            refreshOrder(isJiedanAndLoadHangOrder ? OrderBillingEnum.JIEDAN_AND_HANGORDER : OrderBillingEnum.HANG_ORDER);
            if (isJiedanAndLoadHangOrder) {
                mBillingBottomView.showOrHideCancelUpdateOrderLayout(true);
                isJiedanAndLoadHangOrder = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            JhtDialog.showError(getActivity(), "挂单数据加载失败");
        }
    }

    // sameSkuPriceMap
    private HashMap<String, ArrayList<String>> sameSkuPriceMap = null;
    /**
     * Holds the style ids that formGoods reported as problems in the last successful getSkus. The
     * failure message of getSkus reuses whatever value is stored here.
     */
    public String errorIId = "";
    /**
     * Does nothing until loadHangData creates the map. It appends each price string under the SKU
     * key, negative-quantity lines under "##id##", and duplicate prices are kept.
     */
    public void putSkuPriceToSameSkuPriceMap(OrderDetailModel.OrderSkuItem item) {
        if (sameSkuPriceMap != null) {
            String sku_id = item.sku_id;
            if (item.qty < 0) {
                sku_id = "##" + item.sku_id + "##";
            }
            ArrayList<String> list;
            if (sameSkuPriceMap.containsKey(sku_id)) {
                list = sameSkuPriceMap.get(sku_id);
            } else {
                list = new ArrayList<>();
            }
            list.add(item.price);
            sameSkuPriceMap.put(sku_id, list);
        }
    }
    /**
     * Returns a value only when a key has at least two prices. The list is sorted in place,
     * highest first by float value, and the first entry is returned. For example,
     * ["10","12.5","9"] gives "12.5". A missing key or a single price gives "", and the caller
     * then falls back to the item's own price.
     */
    private String getSameSkuMaxPrice(String skuid) {
        if (sameSkuPriceMap != null && sameSkuPriceMap.containsKey(skuid)) {
            ArrayList<String> priceList = sameSkuPriceMap.get(skuid);
            if (priceList != null && priceList.size() > 1) { // 如果相同的商品存在多个价格，取 最大值
                Collections.sort(priceList, new Comparator<String>() {
                    public int compare(String a, String b) {

                        float ia = StringUtil.toFloat(a), ib = StringUtil.toFloat(b);
                        return (ia - ib) > 0 ? -1 : 1; // 从大到小排列

                    }
                });
                System.out.println("^^^^" + priceList);
                return priceList.get(0);
            }
        }
        return "";
    }

    /**
     * 加载挂单
     *
     * @param hang_id 挂起单id
     */
    public void getSaveDataByKey(String hang_id) {
        // Requests one hang order of type "SupplierOrder" by id. On success loadHangData runs with
        // merging enabled, so the local SKUs are added to the loaded order. The response data is
        // cast to String.
        List<Object> list = new ArrayList<Object>();
        JSONObject jo = new JSONObject();
        jo.put("hang_id", hang_id);
        jo.put("hang_type", "SupplierOrder");
        list.add(jo.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadHang", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                loadHangData((String) data, true);
            }

            @Override
            public void onFailure(int errorCode, String emsg) {
                DialogJst.showError(getActivity(), emsg);
                dismissProgress();
            }
        });
    }

    /**
     * 刷新，根据i_id查询复制 商品列表
     */
    public void refreshOrder(OrderBillingEnum orderBillingEnum) {
        // Stores the edit mode, then joins the i_id values of the manager's goods with commas. For
        // example, A1 and B2 give "A1,B2", and an empty goods list gives "".
        this.orderBillingEnum = orderBillingEnum;
        StringBuilder ids = new StringBuilder();
        for (GoodsModel goodsModel : BillingDataManager.getInstance().goodsArray) {
            ids.append(goodsModel.i_id).append(",");
        }
        String iids = ids.toString();
        if (iids.endsWith(",")) {
            iids = iids.substring(0, iids.length() - 1);
        }
        getSkus(iids);
    }

    /**
     * 查询商品列表信息
     *
     * @param iids 款号，拼接的
     */
    private void getSkus(String iids) {
        // Without a customer the chain stops here silently and no progress is shown. The warehouse
        // is sent only when the switch is on and a warehouse is selected.
        if (BillingDataManager.getInstance().getDrpModel() == null) {
            return;
        }
        showProgress();
        List<Object> list = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("i_id", iids);
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && BillingDataManager.getInstance().getSelectWareHouseEntity() != null) {
            jo.put("wms_co_id", BillingDataManager.getInstance().getSelectWareHouseEntity().id);
        }
        String cid = BillingDataManager.getInstance().getDrpModel() != null ? BillingDataManager.getInstance().getDrpModel().value : "0";
        jo.put("drp_co_id", cid);
        list.add(jo.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx", "SearchItemSku", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String datas, String msg) {
                // The response is handled after a 100 ms delay, posted through the top view so it
                // runs on the UI thread. formGoods fills the goods and returns the style ids that
                // failed.
                mBillingTopView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        errorIId = mDataHelper.formGoods(datas);
                        afterGetSkus();
                        dismissProgress();
                        // The warning appears only when some styles failed and the manager still
                        // holds SKU ids.
                        if (!StringUtil.isEmpty(errorIId) && !StringUtil.isEmpty(BillingDataManager.getInstance().getSkuIds())) {
                            JhtDialog.showTip(getActivity(), "订单商品资料已被修改，请检查：" + errorIId);
                        }
                    }
                }, 100);
            }

            @Override
            public void onFailure(int errorCode, String emsg) {
                // A server message containing "Index: 0, Size: 0" is replaced with a message
                // naming the last recorded style ids. Any failure then clears the whole page.
                if (emsg.contains("Index: 0, Size: 0")) {
                    emsg = "订单商品资料已被修改，请检查,款号：" + errorIId;
                }
                JhtDialog.showError(getActivity(), emsg);
                dismissProgress();
                clear();
            }
        });
    }

    /**
     * Skips everything when the fragment is detached. With a customer it continues to the price
     * refresh; otherwise it only redraws. Finally it shows any quantity notice from
     * UpdateOrderUtil.
     */
    private void afterGetSkus() {
        if (getActivity() == null) {
            return;
        }

        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null) {
            mBillingTopView.setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
        }
        // When no order is loaded, this is not a hang load and the mode is sale, the current
        // customer is re-armed in selectedDrpModel. The next price success then lets server prices
        // overwrite local ones, unless the mode is COPY.
        if (!BillingDataManager.getInstance().hasOrder() && orderBillingEnum != OrderBillingEnum.HANG_ORDER
                && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {// 不是开单模式或者修改模式, 不是进货单
            selectedDrpModel = BillingDataManager.getInstance().getDrpModel();
            BillingDataManager.getInstance().getCopyWarehouseEntity();
            BillingDataManager.getInstance().isWareHouseSwitchOpen();
        }
        if (BillingDataManager.getInstance().getDrpModel() != null) {
            refreshSkusMsg(BillingDataManager.getInstance().getDrpModel().value, dataManager.getCurrentSelectWarehouseId());
        } else {
            mBillingContentView.notifyData();
        }

        String updateString = UpdateOrderUtil.getUpdateOrderQtyTipString();
        if (!StringUtil.isEmpty(updateString)) {
            JhtDialog.showTip(getActivity(), updateString);
        }

    }

    /**
     * 刷新库存价格
     *
     * @param cid cid
     */
    public void refreshSkusMsg(String cid, String wmsCoId) {
        // If the SKU ids are empty, the page shows an error and is cleared. An empty customer id
        // is sent as "0", and the warehouse is omitted when its id is empty. A failure keeps the
        // current page unchanged.
        String sku_ids = BillingDataManager.getInstance().getSkuIds();
        if (StringUtil.isEmpty(sku_ids)) {
            JhtDialog.showError(getActivity(), "请检查订单里的商品，是否被删除或修改");
            clear();
            return;
        }
        List<Object> list = new ArrayList<Object>();
        JSONObject jo = new JSONObject();
        jo.put("sku_id", sku_ids);
        jo.put("drp_co_id", StringUtil.isEmpty(cid) ? "0" : cid);
        if (!StringUtil.isEmpty(wmsCoId)) {
            jo.put("wms_co_id", wmsCoId);
        }
        list.add(jo.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetSkus", list, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuModel> data, String msg) {
                onRefreshSkusMsgSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String emsg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), emsg);
            }
        });
    }

    /**
     * 价格返回成功
     *
     * @param datas
     */
    public void onRefreshSkusMsgSuccess(ArrayList<SkuModel> datas) {
        // Chooses whether server prices overwrite local ones. With a pending customer, that
        // customer is committed first; the local prices are then kept for a sale with a loaded
        // order or for COPY, and overwritten otherwise. Without one, local prices are kept except
        // for a hang load that merged local SKUs.
        dismissProgress();
        String msg;
        if (selectedDrpModel != null) { // 选择了一个新的分销商
            BillingDataManager.getInstance().setDrpModel(selectedDrpModel);
            mBillingTopView.setDrpTextTag(selectedDrpModel.text, selectedDrpModel.value);
            selectedDrpModel = null;
            if ((BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder()) || orderBillingEnum == OrderBillingEnum.COPY) { // 复制开单  或者 修改、反确认、挂单模式，不覆盖价格
                // COPY protects prices only once. Clearing it here means a later customer change
                // overwrites them.
                if (orderBillingEnum == OrderBillingEnum.COPY)
                    orderBillingEnum = null;
                msg = mDataHelper.updateDrpPrice(datas, false);
            } else {
                msg = mDataHelper.updateDrpPrice(datas, true); // 进入开单界面和换其他 分销商才执行
            }
        } else {

            if ((orderBillingEnum == OrderBillingEnum.HANG_ORDER && hasAddLocalDataToHangData)) {
                msg = mDataHelper.updateDrpPrice(datas, true);
            } else {
                msg = mDataHelper.updateDrpPrice(datas, false);
            }
        }
        if (!StringUtil.isEmpty(msg)) {
            JhtDialog.showTip(getActivity(), msg);
        }
        // Totals are recomputed only after the prices are merged, so the redraw shows amounts at
        // the new prices.
        dataManager.calculateQtyAndAmount();
        mBillingContentView.notifyData();

        if (dataManager.hasOrder()) {
            // When the loaded order's labels contain "唯一码", the entry "-1" is added to
            // uniqueCodeArray.
            if (dataManager.getOrderDetailModel().labels != null && dataManager.getOrderDetailModel().labels.contains("唯一码")) {
                dataManager.uniqueCodeArray.add("-1");
            }
        }
        // In JIEDAN mode, after prices arrive, the user is offered any hang orders stored for the
        // current customer.
        if (orderBillingEnum == OrderBillingEnum.JIEDAN) {
            if (dataManager.getDrpModel() != null) {
                JSONArray drpHangListDatas = mDataHelper.getCurDrpHangDatas(BillingDataManager.getInstance().getDrpModel().value);
                if (drpHangListDatas != null && drpHangListDatas.size() > 0) {
                    showConfirmLoadHangDialog(BillingDataManager.getInstance().getDrpModel(), drpHangListDatas);
                }
            }
        }
    }

    /**
     * Starts from the manager's pack flag and replaces it with the selected warehouse's own flag
     * when a warehouse is selected. It returns true only if that flag is on, the mode is sale, an
     * order is loaded and its status is "sent" or "Delivering", ignoring case.
     */
    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated() {
        boolean packActivated = BillingDataManager.getInstance().getPackActivated();
        WareHouseEntity selectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        if (selectWareHouseEntity != null) {
            packActivated = WarehouseUtils.findWarehousePackActivated(selectWareHouseEntity.id, selectWareHouseEntity.name);
        }
        OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
        boolean isShiped = orderDetailModel != null && (orderDetailModel.status.equalsIgnoreCase("sent") || orderDetailModel.status.equalsIgnoreCase("Delivering"));
        return packActivated &&
                BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                && BillingDataManager.getInstance().hasOrder()
                && isShiped;
    }

    // endregion

    private void printSkus() {
        // Prints tags for every SKU on the page, not only the selected ones, with copies equal to
        // the checked quantity. For example, two lines with quantities 3 and 1 give
        // {"skus":[{"sku_id":…,"copies":3},{…,"copies":1}]}.
        ArrayList<SkuCheckModel> selectedSkus = BillingDataManager.getInstance().allSkuArray;
        if (selectedSkus != null && !selectedSkus.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            if (selectedSkus != null) {
                for (SkuCheckModel item : selectedSkus) {
                    JSONObject object = new JSONObject();
                    object.put("sku_id", item.sku_id);
                    object.put("copies", item.checked_qty);
                    jsonArray.add(object);
                }
            }
            JSONObject object = new JSONObject();
            object.put("skus", jsonArray);
            new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.TAGS).print(object);
            UMengEvent.addPrintTagsEvent(getActivity(), "开单打印条码"); // 打印类型、打印条码数量
        } else {
            showToast("请先选择商品");
        }
    }

    /**
     * Copies the manager's outgoing and returned unique-code lists and packs onto the order,
     * blanks type and preselects "现金支付". The customer comes from the tagged customer text, or from
     * the top view's stored name and id when the id is still empty. The order travels through
     * DataControllerManager rather than the intent, so setPassData must come before the launch.
     */
    private void gotoPayActivity(OrderModel orderModel) {
        if (orderModel != null) {
            orderModel.outing_skusns = BillingDataManager.getInstance().outing_skusns;
            orderModel.return_skusns = BillingDataManager.getInstance().return_skusns;
            orderModel.packs = BillingDataManager.getInstance().packs;
            orderModel.type = null;
            orderModel.payinfo.payment = "现金支付";
            if (mBillingTopView.getCustomerText().getTag() != null) {
                orderModel.drp_co_name = mBillingTopView.getCustomerText().getText().toString();
                orderModel.drp_co_id = (String) mBillingTopView.getCustomerText().getTag();
            }
            if (StringUtil.isEmpty(orderModel.drp_co_id)) {
                orderModel.drp_co_name = mBillingTopView.mDrpCoName;
                orderModel.drp_co_id = mBillingTopView.mDrpCoID;
            }
            Intent intent = new Intent(getActivity(), NewOrderPayActivity.class);
            // Records when the pay screen was entered, formatted as "yyyy-MM-dd HH:mm:ss", for the
            // payment activity.
            String enterPageTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
            intent.putExtra("enterPageTime", enterPageTime); // 进入支付界面 的时间
            intent.putExtra("billType", BillType.SALE);
            WareHouseEntity warehouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
            if (warehouseEntity != null) { // 传递仓库
                orderModel.wms_co_name = warehouseEntity.name;
                orderModel.wms_co_id = warehouseEntity.id;
            }
            DataControllerManager.getInstance().setPassData(orderModel);
            ((BaseActivity) getActivity()).startActivityForResultAni(intent, REQUEST_PAY);
        }
    }
    
    // region 进货单走这里
    // --------------------进货--------------------
    private void beforeDoPurchaseOrderStepFirst() {
        // An empty selection only shows a toast. Otherwise the check runs on an io thread and the
        // result comes back on the main thread. If every line has a positive cost price, the order
        // continues; for example, costs "12" and "0" make the user confirm before continuing.
        final ArrayList<SkuCheckModel> selectedSkuds = BillingDataManager.getInstance().getSelectedSkus();
        if (selectedSkuds != null && selectedSkuds.size() > 0) {
            Observable.fromIterable(selectedSkuds).all(new Predicate<SkuCheckModel>() {
                @Override
                public boolean test(SkuCheckModel skuCheckModel) throws Exception {
                    return skuCheckModel != null && StringUtil.toDouble(skuCheckModel.cost_price) > 0;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) { // all的结果
                        Log.d("onNext","accept");
                        beforeDoPurchaseStepSecond(selectedSkuds);
                    } else {
                        JhtDialog.showConfirm(mFragmentActivity, "存在价格为0的商品，是否继续开单？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        beforeDoPurchaseStepSecond(selectedSkuds);
                                    }
                                });
                    }
                }
            });
        } else {
            showToast("请选择商品");
        }
    }

    /**
     * Lines whose cost changed ask the user, through PriceRuleSelector, whether to save the new
     * costs: the left click saves them and the right click does not. When no line changed, the
     * order is submitted without saving costs.
     */
    private void beforeDoPurchaseStepSecond(ArrayList<SkuCheckModel> skuCheckModels) {
        final ArrayList<SkuCheckModel> skuCostPriceUpdateArray = getCostPriceUpdatedSkuArray(skuCheckModels);
        if (skuCostPriceUpdateArray.size() > 0) {
            mPriceRuleSelector = new PriceRuleSelector(getActivity(), skuCostPriceUpdateArray, true);
            mPriceRuleSelector.showDialog();
            mPriceRuleSelector.setOnRuleClickListener(new PriceRuleSelector.OnRuleClickListener() {
                @Override
                public void leftClick() {
                    // 更新 成本
                    doPurchaseOrder(skuCheckModels, true);
                }

                @Override
                public void rightClick() {
                    // 不更新
                    doPurchaseOrder(skuCheckModels, false);
                }
            });
        } else {
            doPurchaseOrder(skuCheckModels, false);
        }
    }

    /**
     * Requires a supplier in the manager, because its fields are read directly. The items come
     * from a JSON round trip of the selected list, so items.get(i) matches selectedSkuds.get(i).
     * Positive lines add to the inbound totals and the others to the outbound totals, with amount
     * = cost × |qty| in BigDecimal strings. For example, 3×"10.5" adds 3 and "31.5" inbound, and
     * −2×"5" adds 2 and "10" outbound.
     */
    private void doPurchaseOrder(final ArrayList<SkuCheckModel> selectedSkuds, boolean is_save_his_cost_price) {
        showProgress();
        List<Object> list = new ArrayList<>();
        SaveOtherInRequestModel2 model = new SaveOtherInRequestModel2();
        model.seller_id = BillingDataManager.getInstance().getSupplierModel().supplier_id;
        model.seller = BillingDataManager.getInstance().getSupplierModel().name;
        model.remark = BillingDataManager.getInstance().remark;
        // The same timestamp serves as the document number and the duplicate-submission key, so a
        // resubmit that reuses it is recognised.
        model.so_id = model._noRepeat = mPurchaseOrderTimeStamp;
        model.items = JSON.parseArray(JSON.toJSONString(selectedSkuds), SkuModel.class);
        WareHouseEntity warehouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        if (warehouseEntity != null && BillingDataManager.getInstance().isWareHouseSwitchOpen()) { // 新增仓库列表
            model.wms_co_id = BillingDataManager.getInstance().getSelectWareHouseEntity().id;
        }
        model.is_save_his_cost_price = is_save_his_cost_price;
        boolean hasIn = false;
        int inQtyTotal = 0, outQtyTotal = 0;
        String inStrTotal = "0", outStrTotal = "0";
        for (int i = 0; i < selectedSkuds.size(); i++) {
            model.items.get(i).qty = "" + selectedSkuds.get(i).checked_qty;
            String total_amount = CurrencyUtil.multiplyBigDecimal(selectedSkuds.get(i).cost_price, "" + Math.abs(selectedSkuds.get(i).checked_qty));
            if (selectedSkuds.get(i).checked_qty > 0) { // 单据明细是进货
                inQtyTotal += Math.abs(StringUtil.toInt(model.items.get(i).qty));
                inStrTotal = CurrencyUtil.addBigDecimal(inStrTotal, total_amount);
                hasIn = true;
            } else {
                outQtyTotal += Math.abs(StringUtil.toInt(model.items.get(i).qty));
                outStrTotal = CurrencyUtil.addBigDecimal(outStrTotal, total_amount);
            }
            if (selectedSkuds.get(i).checked_qty > 0) { // 单据明细是进货
                hasIn = true;
            }
        }
        // When an inbound document is being edited, its io_id is sent, and the type is "采购进仓" if
        // any line is inbound, otherwise "采购退货".
        if (BillingDataManager.getInstance().getRukuOrderDetailModel() != null) { // 存在原单据，
            model.io_id = BillingDataManager.getInstance().getRukuOrderDetailModel().io_id;
            model.type = hasIn ? "采购进仓" : "采购退货"; // 有进货商品
        }

        boolean hasInSku = hasIn;
        final String finalInStrTotal = inStrTotal;
        final int finalInQtyTotal = inQtyTotal;
        final String finalOutStrTotal = outStrTotal;
        final int finalOutQtyTotal = outQtyTotal;
        list.add(JSONObject.toJSONString(model));
        String user = model.seller;
        // On success the result screen gets the first returned id, if any, and either the inbound
        // or the outbound totals, depending on whether any line was inbound. The remark is read
        // before clear() resets the manager.
        JustRequestUtil.post("/jht/webapi/purchaseorder.aspx", "SaveInoutNew", list, new RequestCallBack<ArrayList<Integer>>() {
            @Override
            public void onSuccess(ArrayList<Integer> data, String msg) {
                mPurchaseOrderTimeStamp = DateUtil.timeStamp();
                PricePwdCheckHelper.getInstance().clear();
                Intent intent = new Intent(getActivity(), PurchaseOrderPaySuccessActivity.class);
                intent.putExtra("user", user);
                if (data.size() > 0)
                    intent.putExtra("id", "" + String.valueOf(data.get(0)));
                intent.putExtra("remark", BillingDataManager.getInstance().remark);
                if (hasInSku) { // 进货
                    showToast("入库成功");
                    intent.putExtra("totalAmount", finalInStrTotal);
                    intent.putExtra("totalQty", "" + finalInQtyTotal);
                    intent.putExtra("printTypeEnum", PrintTypeEnum.PURCHASE_IN);
                    startActivity(intent);
                } else { // 退货
                    showToast("退货成功");
                    intent.putExtra("totalAmount", finalOutStrTotal);
                    intent.putExtra("totalQty", "" + finalOutQtyTotal);
                    intent.putExtra("printTypeEnum", PrintTypeEnum.PURCAASE_OUT);
                    startActivity(intent);
                }
                clear();
                dismissProgress();
            }

            @Override
            public void onFailure(int errorCode, String emsg) {
                // A failure also renews the stamp, so the next submit is sent under a new key
                // while the page keeps its contents.
                mPurchaseOrderTimeStamp = DateUtil.timeStamp();
                JhtDialog.showError(getActivity(), emsg);
                dismissProgress();
            }
        });
    }
    /**
     * Collects lines for the cost-change prompt: billType SALE, positive quantity, the app's
     * save-history-cost setting on, and a cost that differs from cost_price_origin as floats. For
     * example, "12" against an origin of "10" qualifies, while "10.0" against "10" does not.
     */
    private ArrayList<SkuCheckModel> getCostPriceUpdatedSkuArray(ArrayList<SkuCheckModel> skuCheckModels) {
        ArrayList<SkuCheckModel> skuModelList = new ArrayList<>();
        for (SkuCheckModel goodsModel : skuCheckModels) {
            if (goodsModel.billType == BillType.SALE) {
                if (goodsModel.checked_qty > 0) {
                    if (SmallApp.instance().getIsSaveHisCostPrice()) { // 开启额外弹窗设置，则弹窗
                        if (StringUtil.toFloat(goodsModel.cost_price)  != StringUtil.toFloat(goodsModel.cost_price_origin)) {
                            skuModelList.add(goodsModel);
                        }
                    }
                }
            }
        }
        return skuModelList;
    }

    /**
     * 申请调拨，存在数量不大于0的商品时弹框提示
     */
    private void allocateSkuQtyithZero(ArrayList<SkuCheckModel> selectedSkus) {
        // Any line with quantity ≤ 0 blocks the request and is listed in a dialog instead.
        // Otherwise the transfer is built from the selected source warehouse and the top view's
        // destination, which the commit listener has already checked for null. When an existing
        // transfer is being edited, its io_id is added.
        if (Lists.notEmpty(selectedSkus)) {
            ArrayList<SkuCheckModel> qtyNegativeArray = new ArrayList<>();
            for (SkuCheckModel model : selectedSkus) {
                if (model != null) {
                    if (model.checked_qty <= 0) {
                        qtyNegativeArray.add(model);
                    }
                }
            }
            if (!Lists.notEmpty(qtyNegativeArray)) {
                final CreateAllocateModel parm = new CreateAllocateModel();
                parm.out_co_id = dataManager.getSelectWareHouseEntity().id; // out_co_id 调出仓id
                parm.in_co_id = mBillingTopView.getToWmsModel().id; // 调入仓id
                parm.remark = BillingDataManager.getInstance().remark; // 申请调拨备注
                if (BillingDataManager.getInstance().hasAllocateOrderIOID()) {
                    parm.io_id = BillingDataManager.getInstance().getAllocateOrderIOID();
                }
                showProgress();
                parm.items = JSONObject.parseArray(JSON.toJSONString(selectedSkus), CreateAllocateModel.CreateAllocateParm.class);
                List<Object> list = new ArrayList<>();
                list.add(JSON.toJSONString(parm));
                NetHelper.post("/jht/webapi/allocate.aspx#isAllowReturnValue=true", "CreateAllocateOut", list, new RequestCallBack<CreateAllocateResponse>() {
                    @Override
                    public void onSuccess(CreateAllocateResponse data, String msg) {
                        dismissProgress();
                        showToast("申请调拨成功");
                        Intent intent = new Intent(mFragmentActivity, JstWebViewActivity.class);
                        String url = MapiConfig.URL_ROOT + "/jht/h5/transfer/list.html";
                        intent.putExtra("url", url);
                        intent.putExtra("color", "#ffffff");
                        startActivity(intent);
                        clear();
                    }

                    @Override
                    public void onFailure(int errorCode, String emsg) {
                        dismissProgress();
                        JhtDialog.showError(getActivity(), emsg);
                    }
                });
            } else { // 存在数量不大于0的商品
                showAllocteBackGoodsDialog("", qtyNegativeArray);
            }
        }
    }

    /**
     * The dialog is shown only for a non-empty list. The current caller passes an empty tip text.
     */
    private void showAllocteBackGoodsDialog(String warm_tips, ArrayList<SkuCheckModel> qtyNegativeArray) {
        if (Lists.notEmpty(qtyNegativeArray)) {
            mAllocateListSelector = new AllocateDialogSelector(mFragmentActivity, warm_tips, qtyNegativeArray);
            mAllocateListSelector.showDialog();
        }
    }
    // endregion 进货

    // region 提交按钮
    // 按单据类型：销售单去结算，进货单确认开单，调拨单申请调拨
    View.OnClickListener mCommitClickListener = new View.OnClickListener() {
        // The submit action depends on the order type: a sale opens payment, a purchase goes
        // through the cost checks, and a transfer validates its warehouses and SKUs before the
        // request.
        @Override
        public void onClick(View view) {
            switch (dataManager.orderType) {
                case SALE_ORDER:
                    // 结算
                    if (BillingDataManager.getInstance().getDrpModel() != null && !mBillingTopView.getCustomerText().getText().toString().equals("")) {
                        // When getPayRequestModel returns a model, payment opens at once. When it
                        // reports a warning through the callback instead, payment opens only after
                        // the user confirms. A sale needs both a customer in the manager and
                        // non-empty customer text.
                        OrderModel orderModel = mDataHelper.getPayRequestModel(new OnCommitListener() {
                            @Override
                            public void onCommit(Object o, String warnInfo) {
                                final OrderModel model = (OrderModel) o;
                                JhtDialog.showConfirm(getActivity(), warnInfo,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 取消

                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 结算
                                                gotoPayActivity(model);
                                            }
                                        });
                            }
                        });
                        if (orderModel != null) {
                            gotoPayActivity(orderModel);
                        }
                    } else {
                        showToast("请先选择采购商");
                        chooseDrpOrSupplier();
                    }
                    break;
                case PURCHASE_ORDER:
                    // 进货开单
                    beforeDoPurchaseOrderStepFirst();
                    break;
                case REQUISITION:
                    // 申请调拨
                    WareHouseEntity fromWaer = BillingDataManager.getInstance().getSelectWareHouseEntity();
                    // Checks run in order: source warehouse, destination warehouse, then distinct
                    // ids (compared only when both are non-null), and finally a non-empty
                    // selection.
                    if (fromWaer == null) {
                        showToast("请选择调出仓");
                        return;
                    }
                    WareHouseEntity toWmsModel = mBillingTopView.getToWmsModel();
                    if (toWmsModel == null) {
                        showToast("请选择调入仓");
                        return;
                    }
                    if (fromWaer.id != null && toWmsModel.id != null && fromWaer.id.equals(toWmsModel.id)) {
                        showToast("调出仓和调入仓不能相同");
                        return;
                    }
                    ArrayList<SkuCheckModel> selectedSkus = BillingDataManager.getInstance().getSelectedSkus();
                    if (Lists.notEmpty(selectedSkus)) {
                        allocateSkuQtyithZero(selectedSkus);
                    }else
                    {
                        showToast("请先选择要调拨的商品");
                    }
                    break;
            }
        }
    };
	// endregion

}
