/*
 * Drives one tab of a sales-order list. It builds an OrderSearchRequestModel from filter popups,
 * scan input, broadcasts and activity results, posts it to the sale-order web API, and pages the
 * results into an OrdersAdapter with pull-to-refresh and load-more. Each loaded order gets a list
 * of action labels (labelsBtn), worked out from its server labels, status and the user's
 * permissions. Tapping an order's action button opens a popup that claims it for picking, releases
 * a claim, takes payment, confirms the order or prints. The request model is shared mutable state:
 * each filter change writes into it, resets page_index to 1 and calls getOrderList. A refresh
 * instead goes out as a local broadcast, which is applied only by instances whose tab matches.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jakewharton.rxbinding4.view.RxView;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.common_base.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.constants.ReuqestConstant;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderBillingEnum;
import com.tortarel.juhuotong.model.OrderItemModel;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.model.PeidanHandleTypeEnum;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.ui.home.activity.CheckOriginalOrderActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.ui.home.activity.CustomWxNotifyBindActivity;
import com.tortarel.juhuotong.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.ui.home.activity.PeidanActivity;
import com.tortarel.juhuotong.ui.home.adapter.OrdersAdapter;
import com.tortarel.juhuotong.ui.home.model.DeliveryOrderItemModel;
import com.tortarel.juhuotong.ui.home.model.MulCheckModel;
import com.tortarel.juhuotong.ui.home.popu.DropMenuPopu;
import com.tortarel.juhuotong.ui.home.popu.MulCheckPopu;
import com.tortarel.juhuotong.ui.home.popu.OrderFilterNewPopu;
import com.tortarel.juhuotong.ui.home.popu.OrderHandlePopu;
import com.tortarel.juhuotong.ui.order.activity.pay.NewOrderPayActivity;
import com.tortarel.juhuotong.ui.order.model.bean.DeliverIntentModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.luck.picture.lib.tools.ScreenUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import timber.log.Timber;

public class OrdersSubFragment extends BaseFragment<BasePresenter> implements View.OnClickListener {
    RecyclerView mRecycleView;
    OrdersAdapter mOrdersAdapter;
    /**
     * Picks the server query method in getMothed and seeds the default request model built by
     * getmRequestModel.
     */
    private OrderTabEnum mOrderTabEnum = OrderTabEnum.ALL;
    private CheckBox mAllCheckBox;
    private Button mPrintBtn, mCancelBtn;
    private View mBottomLayout;
    private View mTopLayout, mNoInforView, mContentLayout;
    /**
     * Remembers a hideTopLayout call made before initView has found the top layout, so initView
     * can still hide it.
     */
    private boolean mHideTopLayout;
    private DropMenuPopu mSortPopu, mOrderTypePopu, mDatePopu;
    private TextView mSelectedQtyText, mDrpText, mOrderTypeText, mStatusText, mDateText, mMoreFilterText;
    private View mChooseDrpBtn, mOrderTypeChooseBtn, mSortBtn, mStatusChooseBtn, mDateChooseBtn, mMoreFilterBtn;
    private EditText mScanEdit;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Counts selected orders per wms_co_id, and only in merge-print mode. More than one key makes
     * the print button ask for confirmation first. Keys whose count falls to zero are removed, so
     * the map size equals the number of warehouses that still have a selected order.
     */
    private final HashMap<String, Integer> mWareHouseNameMap = new HashMap<>();
    private DrpModel mLastDrpModel;//临时记录重新选择供应商，撤回合并打印的供应商使用
    private OrderSearchRequestModel mRequestModel;
    private MulCheckPopu mStatusPopu;
    /**
     * Set by an ACTION_ORDER_REFRESH broadcast and consumed by setUserVisibleHint, which runs
     * doRefresh the next time the tab becomes visible.
     */
    private boolean needRefresh;
    /**
     * These labels are matched literally in mDropItemClickListener and getOrderTypeCheckItemStr,
     * so renaming one here silently breaks its filter.
     */
    String[] mOrderTyeArray = {"全部", "代客下单", "采购推单", "自助下单"};
    String[] mStatusArray = {"全部", "未发货", "部分发货", "全部发货", "已作废"};
    /**
     * Matched literally by bindDate. "自定义" opens the range picker instead of setting a preset
     * range.
     */
    String[] mDateArray = {"今天", "昨天", "近7天", "近30天", "自定义"};
    /**
     * Matched literally in the sort popup's item listener to choose the sort field and direction.
     */
    String[] mSortArray = {"下单时间 (从近到远)", "下单时间 (从远到近)", "订单金额 (从高到低)", "订单金额 (从低到高)"};

    OrderFilterNewPopu mOrderFilterPopu;
    DatePickerWindow datePickerWindow;
    private boolean updateOrder;
    /**
     * 是否查询含欠款订单
     */
    private boolean include_debt;

    /**
     * Replaces the model as a whole without resetting page_index; the broadcast receiver resets
     * the page itself after calling this.
     */
    public void setRequestModel(OrderSearchRequestModel requestModel) {
        mRequestModel = requestModel;
    }

    /**
     * Discards every current filter by building a fresh model for the tab. Unlike
     * getmRequestModel, this path does not set dateStr to "近7天".
     */
    public void setOrderTabEnum(OrderTabEnum orderTabEnum) {
        this.mOrderTabEnum = orderTabEnum;
        this.mRequestModel = new OrderSearchRequestModel(orderTabEnum);
    }

    public void setInclude_debt(boolean include_debt) {
        this.include_debt = include_debt;
    }

    /**
     * No presenter is used; every network call goes straight through NetHelper.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_order_sub;
    }

    /**
     * Loads the delivery outbound documents of a split-shipment order. With exactly one, picking
     * starts at once through beginPickInout. With several, the list is handed to
     * DeliveryOrdersActivity so the user can choose.
     */
    private void getSplitOrders(OrderItemModel model, int position) {
        showProgress();
        ArrayList<Object> list = new ArrayList<>();
        list.add(model.o_id);
        NetHelper.post("/jht/webapi/inout.aspx", "LoadDeliveryIO", list, new RequestCallBack<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onSuccess(ArrayList<DeliveryOrderItemModel> result, String message) {
                // A null or empty result only shows a toast. The progress dialog is dismissed
                // after every success branch.
                if (result != null && !result.isEmpty()) {
                    if (result.size() == 1) {
                        beginPickInout(result.get(0).io_id);
                    } else {
                        Intent intent = new Intent(getActivity(), DeliveryOrdersActivity.class);
                        intent.putExtra("models", result);
                        startActivity(intent);
                    }
                } else {
                    showToast("未找到出库单");
                }
                dismissProgress();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Starts picking one outbound document by its io_id and opens PeidanActivity with the returned
     * SKUs. The document and warehouse are passed inside a DeliverIntentModel extra.
     */
    private void beginPickInout(String id) {
        showProgress();
        ArrayList<Object> list = new ArrayList<>();
        list.add(id);
        NetHelper.post("/jht/webapi/inout.aspx", "BeginPickInout", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                dismissProgress();
                if (result != null) {
                    // The response is a JSON string whose "items" key is renamed to "skus" so it
                    // maps onto DrpSkusModel.skus. For example, {"items":[…]} becomes
                    // {"skus":[…]}. The replacement hits every occurrence of that quoted key,
                    // nested ones included.
                    DrpSkusModel drpSkusModel = JSON.parseObject(((String) result).replace("\"items\"", "\"skus\""), DrpSkusModel.class);
                    if (!StringUtil.isEmpty(drpSkusModel.o_id)) {
                        // PeidanActivity reads order_id, so the server's o_id is copied across
                        // when present.
                        drpSkusModel.order_id = drpSkusModel.o_id;
                    }
                    for (SkuCheckModel skuCheckModel : drpSkusModel.skus) {
                        // Each SKU starts with its full quantity marked as checked; qty is a
                        // string converted by StringUtil.toInt.
                        skuCheckModel.checked_qty = StringUtil.toInt(skuCheckModel.qty);
                    }
                    WareHouseEntity warehouse = new WareHouseEntity();
                    warehouse.id = drpSkusModel.wms_co_id;
                    warehouse.name = drpSkusModel.wms_co_name;
                    DeliverIntentModel deliverIntentModel = new DeliverIntentModel(drpSkusModel, warehouse);
                    startActivity(new Intent(getActivity(), PeidanActivity.class).putExtra("PeidanActivity", deliverIntentModel));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Binds the views and the adapter. The item child-click handler here is the main entry point
     * for per-order actions and for selection while a print mode is active.
     */
    @Override
    protected void initView(View view) {
        mScanEdit = findViewById(R.id.scan_edit);
        mNoInforView = findViewById(R.id.ll_noinfo);
        mContentLayout = findViewById(R.id.layout_orders);
        ViewUtil.forbidSoft(mScanEdit, mFragmentActivity);
        mSelectedQtyText = findViewById(R.id.tv_qty_selected);
        mSortBtn = findViewById(R.id.view_sort);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mPrintBtn = findViewById(R.id.btn_print);
        mBottomLayout = findViewById(R.id.layout_bottom);
        mAllCheckBox = findViewById(R.id.check_all);

        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mOrdersAdapter = new OrdersAdapter();
        // Binding the adapter to the RecyclerView lets adapter.getViewByPosition find item views
        // later, when a checkbox is toggled.
        mOrdersAdapter.bindToRecyclerView(mRecycleView);
        View viewNoData = getLayoutInflater().inflate(R.layout.layout_no_data, null);
        viewNoData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The no-data layout fills the list area whenever the adapter holds no rows.
        mOrdersAdapter.setEmptyView(viewNoData);

        // Two kinds of child click arrive here. A click on layout_content is a click on the order
        // body. Any other registered child is the action button, which opens the action popup.
        mOrdersAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.layout_content) {
                    // In NORMAL mode a body tap opens the order detail with request code 14. A
                    // RESULT_OK from it triggers doRefresh in onActivityResult.
                    if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.NORMAL) {
                        if (mOrdersAdapter.getData() != null && mOrdersAdapter.getData().size() >= position && mOrdersAdapter.getData().get(position) != null) {
                            // The detail screen needs the JustSP permission key "@单据-销售单-单据详情";
                            // without it only a toast is shown.
                            if (!JustSP.getInstance().isShow("@单据-销售单-单据详情")) {
                                showToast("您没有该项权限，可以联系管理员开通");
                            } else {
                                String orderId = mOrdersAdapter.getData().get(position).o_id;
                                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                                intent.putExtra("orderId", orderId);
                                startActivityForResult(intent, 14);
                            }
                        }
                    } else {
                        // Print modes turn body taps into selection toggles.
                        OrderItemModel orderItemModel = (OrderItemModel) adapter.getData().get(position);
                        // In merge mode, when SmallApp's getIsPurchasePushCalcAr() is false,
                        // orders whose labels_map holds "订单未确认" cannot be selected and a tip is
                        // shown instead.
                        if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE && !SmallApp.instance().getIsPurchasePushCalcAr()) {
                            if (orderItemModel.labels_map != null && orderItemModel.labels_map.contains("订单未确认")) {
                                JhtDialog.showTip(getActivity(), "已开启推送单据不计算欠款，结算后计算欠款，不能选择推单未确认订单");
                                return;
                            }
                        }

                        orderItemModel.isSelected = !orderItemModel.isSelected;
                        // The visible row's checkbox is updated in place instead of rebinding the
                        // whole list.
                        CheckBox itemCheckBox = (CheckBox) adapter.getViewByPosition(position, R.id.check_item);
                        itemCheckBox.setChecked(orderItemModel.isSelected);
                        setSelectedQtyText();

                        // Keeps the per-warehouse counts in step with the toggle. Example:
                        // selecting two orders of W1 and one of W2 gives {W1:2, W2:1}. Deselecting
                        // the W2 order drops its key, so the map size is back to 1 and merge
                        // printing no longer warns.
                        if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE) {
                            int selectedCount = 0;
                            if (mWareHouseNameMap.containsKey(orderItemModel.wms_co_id)) {
                                selectedCount = mWareHouseNameMap.get(orderItemModel.wms_co_id);
                            }
                            if (orderItemModel.isSelected) {
                                selectedCount = selectedCount + 1;
                            } else {
                                selectedCount = selectedCount - 1;
                            }

                            if (selectedCount > 0) {
                                mWareHouseNameMap.put(orderItemModel.wms_co_id, selectedCount);
                            } else {
                                mWareHouseNameMap.remove(orderItemModel.wms_co_id);
                            }
                        }
                    }
                } else {
                    // Any other child click opens the action popup, built from the labelsBtn that
                    // getHandleArray and getOrderList prepared.
                    final OrderItemModel itemModel = mOrdersAdapter.getData().get(position);
                    final List<String> labels = itemModel.labelsBtn;
                    // Orders with no action labels, including the "初始欠款" type whose labelsBtn is
                    // set to null, get no popup.
                    if (labels == null || labels.size() == 0) {
                        return;
                    }
                    OrderHandlePopu popu = new OrderHandlePopu(getActivity(), labels);
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // Right offset that lines the popup's right edge up with the button's right
                    // edge. Example: a screen 1080 px wide, a button at x = 900 and 120 px wide
                    // give 1080 − 900 − 120 = 60.
                    int rightMargin = ScreenUtils.getScreenWidth(getActivity()) - location[0] - view.getWidth();
                    // Buttons in the upper two thirds of the screen get the popup below them, with
                    // an upward arrow background. Lower ones get it above. On a 1920 px screen the
                    // threshold is y = 1280.
                    if (location[1] < ScreenUtils.getScreenHeight(getActivity()) * 2 / 3) {
                        popu.getmEasyPopup().getContentView().setBackgroundResource(R.drawable.bg_top_arrow);
                        popu.getmEasyPopup().showAtLocation(view,
                                Gravity.TOP | Gravity.RIGHT, rightMargin, location[1] + view.getHeight() - com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(getActivity(), 15.0F));
                    } else {
                        popu.getmEasyPopup().getContentView().setBackgroundResource(R.drawable.bg_top_down);
                        popu.getmEasyPopup().showAtLocation(view,
                                Gravity.TOP | Gravity.RIGHT, rightMargin, location[1] - popu.getmEasyPopup().getHeight() + com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(getActivity(), 15.0F));
                    }
                    popu.setOnItemClickListener(new OrderHandlePopu.OnItemClickListener() {
                        @Override
                        public void onItemClick(String content) {
                            // The pick checks run in this order: the permission, then a claim by
                            // another user, then split shipments with an io_id (handled by
                            // getSplitOrders), then orders with labels and no "快递" label (claimed
                            // via pickOrOrder). Anything else is told to use the ERP.
                            if (content.equals("配发货") || content.equals("配货")) {
                                if (!JustSP.getInstance().isShow("@单据-销售单-配发货")) {
                                    showToast("您没有配发货的权限，可以联系管理员开通");
                                } else if (!StringUtil.isEmpty(itemModel.confirm_name) && !itemModel.confirm_name.equals(JustSP.getInstance().getUserName())) {
                                    JhtDialog.showError(getActivity(), "该订单已被【" + itemModel.confirm_name + "】领取，取消领取后方可再次领取");
                                } else if (StringUtil.isNotEmpty(itemModel.labels) && itemModel.labels.contains("分批发货") && !StringUtil.isEmpty(itemModel.io_id)) {
                                    getSplitOrders(itemModel, position);
                                } else if (Lists.notEmpty(itemModel.labels_map) && !itemModel.labels_map.contains("快递")) {
                                    pickOrOrder(itemModel, true, position);
                                } else {
                                    showToast("请使用ERP进行配发货");
                                }
                            } else if (content.equals("取消领取")) {
                                // Split-shipment orders release the claim by order id. Other
                                // orders release it by their io_id.
                                if (StringUtil.isNotEmpty(itemModel.labels) && itemModel.labels.contains("分批发货") && !StringUtil.isEmpty(itemModel.io_id)) {
                                    releaseSaleOutByOId(itemModel, position);
                                } else {
                                    releaseSaleOut(itemModel, position);
                                }
                            } else if (content.equals("收款")) {
                                gotoPayActivity(itemModel.o_id, false);
                            } else if (content.equals("确认接单")) {
                                getOrderDetail(itemModel.o_id);
                            } else if (content.equals("合并打印")) {
                                mLastDrpModel = new DrpModel(getmRequestModel().drp_co_id, mDrpText.getText().toString());
                                getmRequestModel().page_index = 1;
                                getmRequestModel().drp_co_id = itemModel.drp_co_id;
                                mDrpText.setText(itemModel.drp_co_name);
                                notifyShowType(OrdersAdapter.ShowTypeEnum.PRINT_MERGE);
                                getOrderList(1);
                            } else if (content.equals("批量打印")) {
                                notifyShowType(OrdersAdapter.ShowTypeEnum.PRINT_LOT);
                            } else if (content.equals("打印销售单")) {
                                PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALE);
                                printManager.printOrder(itemModel.o_id);
                            } else if (content.equals("查看原单")) {
                                Intent intent = new Intent(getActivity(), CheckOriginalOrderActivity.class);
                                intent.putExtra("orderId", itemModel.o_id);
                                intent.putExtra("orderDate", itemModel.order_date);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onItemLongClick(String content) {
                            // A long press on sale-order printing opens the printer chooser
                            // (argument -1) instead of printing.
                            if (content.equals("打印销售单")) {
                                PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALE);
                                printManager.showPrintersDialog(-1);
                            }
                        }
                    });
                }
            }
        });

        mChooseDrpBtn = findViewById(R.id.layout_choose_drp);
        mOrderTypeChooseBtn = findViewById(R.id.layout_order_type);
        mStatusChooseBtn = findViewById(R.id.layout_status);
        mDateChooseBtn = findViewById(R.id.layout_date);
        mMoreFilterBtn = findViewById(R.id.layout_more_filter);


        mDrpText = findViewById(R.id.tv_drp);
        mOrderTypeText = findViewById(R.id.tv_order_type);
        mStatusText = findViewById(R.id.tv_status);
        // The status label starts highlighted.
        mStatusText.setSelected(true);
        mDateText = findViewById(R.id.tv_date);
        mMoreFilterText = findViewById(R.id.tv_more_filter);

        mTopLayout = findViewById(R.id.layout_orders_top);
        // Applies a hideTopLayout call made before the views existed.
        if (mHideTopLayout) {
            mTopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recounts the selected rows for the counter. The select-all box ends up checked only when
     * every loaded row is selected. With an empty list, 0 equals 0, so it is checked.
     */
    private void setSelectedQtyText() {
        List<OrderItemModel> modelList = mOrdersAdapter.getData();
        int selectedCount = 0;
        if (modelList != null) {
            for (OrderItemModel orderItemModel : modelList) {
                if (orderItemModel.isSelected) {
                    selectedCount = selectedCount + 1;
                }
            }

            mAllCheckBox.setChecked(selectedCount == modelList.size());
        }
        mSelectedQtyText.setText("" + selectedCount);
    }

    /**
     * Works both before and after initView: the flag covers the first case and the null check the
     * second.
     */
    public void hideTopLayout() {
        mHideTopLayout = true;
        if (mTopLayout != null) {
            mTopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The restore check runs before setmShowTypeEnum because it needs the old mode. Leaving merge
     * mode for NORMAL puts back the saved purchaser filter and reloads page 1. mLastDrpModel is
     * then cleared, so a second call does not reload again.
     */
    private void notifyShowType(OrdersAdapter.ShowTypeEnum typeEnum) {
        if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE
                && typeEnum == OrdersAdapter.ShowTypeEnum.NORMAL) {
            if (mLastDrpModel != null) {
                getmRequestModel().drp_co_id = mLastDrpModel.value;
                mDrpText.setText(mLastDrpModel.text);
                getmRequestModel().page_index = 1;
                getOrderList(1);
                mLastDrpModel = null;
            }
        }

        mOrdersAdapter.setmShowTypeEnum(typeEnum);
        mOrdersAdapter.notifyDataSetChanged();
        mPrintBtn.setText(typeEnum == OrdersAdapter.ShowTypeEnum.PRINT_LOT ? "批量打印" : "合并打印");
        // The bottom print bar is shown only in the two print modes.
        mBottomLayout.setVisibility(typeEnum == OrdersAdapter.ShowTypeEnum.PRINT_LOT || typeEnum == OrdersAdapter.ShowTypeEnum.PRINT_MERGE ? View.VISIBLE : View.GONE);
    }


    /**
     * Fills the list from outside, without a request. Only the first element gets labelsBtn built
     * here.
     */
    public void setData(ArrayList<OrderItemModel> data) {
        if (data.size() > 0) {
            OrderItemModel firstModel = data.get(0);
            firstModel.labelsBtn = getHandleArray(firstModel.labels_map, firstModel.wms_co_id);
            // The cancel-claim label is added when the order either is claimed, is "未发货" or
            // "部分发货", and is claimed by the current user or a manager, or the isWeihuyuan setting
            // is true. In both cases the order must lack the "供销+" label.
            if ((!StringUtil.isEmpty(firstModel.confirm_name) && (firstModel.status.equals("未发货") ||
                    firstModel.status.equals("部分发货")) && (firstModel.confirm_name.equals(JustSP.getInstance().getUserName()) || BillingDataManager.getInstance().isManagerRole()) ||
                    JustSP.getInstance().getJustSettingBoolean("isWeihuyuan", false))
                    && (!Lists.notEmpty(firstModel.labels_map) || !firstModel.labels_map.contains("供销+"))) {
                firstModel.labelsBtn.add("取消领取");
            }

            if (!firstModel.status.equals("已作废")) {
                firstModel.labelsBtn.add("合并打印");
            }
        }

        // Before initView the adapter does not exist yet and the data is not shown. loadMoreEnd
        // stops further page requests for this list.
        if (mOrdersAdapter != null) {
            mOrdersAdapter.setNewData(data);
            mOrdersAdapter.loadMoreEnd();
        }
    }


    /**
     * 清空上次选择的仓库
     */
    public void resetWarehouse() {
        OrderSearchRequestModel requestModel = getmRequestModel();
        if (null != requestModel) {
            // Clears only the warehouse filter; the next load picks it up, and nothing reloads
            // here.
            requestModel.wms_co_id = "";
        }
    }


    // 刷新
    public void doRefresh() {
        // Refreshing goes through a local broadcast instead of a direct load. onReceiveBroadcast
        // of each subscribed instance gets it, and only one whose tab matches reloads page 1 with
        // this model.
        Intent intent = new Intent();
        intent.putExtra("requestModel", getmRequestModel());
        intent.setAction(ActionConstant.ACTION_ORDER_REFRESH_FILTER);
        LocalBroadcasts.sendLocalBroadcast(intent);
    }

    public void doLoadMore() {
        // page_index is advanced before the request. A failed load decrements it again, so the
        // next attempt asks for the same page.
        getmRequestModel().page_index = getmRequestModel().page_index + 1;
        getOrderList(getmRequestModel().page_index);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
        mScanEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from the keyboard or a scanner runs a search by order id. The field is
                // cleared first, so the next scan starts empty.
                if (isKeyEnter(actionId, event)) {
                    String orderStr = mScanEdit.getText().toString();
                    mScanEdit.setText("");
                    // Scanned codes of the form "prefix※id" keep only the part after the mark.
                    // Example: "ABC※12345" gives "12345". "a※b※c" splits into three parts and is
                    // used whole.
                    if (orderStr.contains("※")) {
                        String[] strs = orderStr.split("※");
                        if (strs.length == 2) {
                            orderStr = strs[1];
                        }
                    }
                    getmRequestModel().order_id = orderStr;
                    getmRequestModel().page_index = 1;
                    getOrderList(mRequestModel.page_index);
                    // An order id counts as an active extra filter, so the more-filter label is
                    // highlighted.
                    setFilterSelect();
                    return true;
                }
                return false;
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner is stopped by finishRefresh in getOrderList once the
                // broadcast-driven load completes or fails.
                doRefresh();
            }
        });
        mOrdersAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                doLoadMore();
            }
        }, mRecycleView);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking select-all and then calling notifyCheck deselects every row and
                // clears the warehouse counts before the list goes back to normal.
                mAllCheckBox.setChecked(false);
                notifyCheck();
                notifyShowType(OrdersAdapter.ShowTypeEnum.NORMAL);
            }
        });

        mPrintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the o_id of each selected row. Batch mode prints each order as a sale
                // order (PrintTypeEnum.SALE). Merge mode prints one summary (SALEORDERSUMMARY).
                List<OrderItemModel> data = mOrdersAdapter.getData();
                if (data != null && data.size() > 0) {
                    ArrayList<String> orderIDs = new ArrayList<>();
                    for (OrderItemModel orderItemModel : data) {
                        if (orderItemModel.isSelected) {
                            orderIDs.add(orderItemModel.o_id);
                        }
                    }

                    if (orderIDs.isEmpty()) {
                        showToast("请至少选择一个订单");
                    } else {
                        if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_LOT) {
                            PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALE);
                            printManager.printOrder(orderIDs);
                        } else {
                            // Selections spread over more than one warehouse print only after the
                            // user confirms the dialog.
                            if (mWareHouseNameMap.size() > 1) {
                                JhtDialog.showConfirm(getActivity(), "当前勾选订单中包含多个仓库，请确认是否合并打印", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALEORDERSUMMARY);
                                        printManager.printOrder(orderIDs);
                                    }
                                });
                            } else {
                                PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALEORDERSUMMARY);
                                printManager.printOrder(orderIDs);
                            }
                        }
                    }
                }
            }
        });

        mPrintBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In merge mode a long press opens the printer chooser for the summary type
                // (argument 0) and consumes the event.
                if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE) {
                    PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALEORDERSUMMARY);
                    printManager.showPrintersDialog(0);
                    return true;
                }
                // Otherwise the long press is left unconsumed, so Android also runs the print
                // click when the finger is lifted.
                return false;
            }
        });

        mAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCheck();
            }
        });
        mChooseDrpBtn.setOnClickListener(this);
        mOrderTypeChooseBtn.setOnClickListener(this);
        mStatusChooseBtn.setOnClickListener(this);
        mDateChooseBtn.setOnClickListener(this);
        mMoreFilterBtn.setOnClickListener(this);
        mSortBtn.setOnClickListener(this);

        // preventMultipoint drops rapid repeat taps. The auto-dispose tied to the view lifecycle
        // ends the subscription when the view is destroyed.
        RxView.clicks(findViewById(R.id.view_scan)).compose(RxJavaCompose.preventMultipoint())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Throwable {
                        ScanActivity.startActivity(OrdersSubFragment.this, "支持扫描销售单上的二维码");
                    }
                });

        RxView.clicks(findViewById(R.id.view_custom_wx_notify_bind)).compose(RxJavaCompose.preventMultipoint())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Throwable {
                        CustomWxNotifyBindActivity.startActivity((BaseActivity) getSelfActivity());
                    }
                });

    }


    @Override
    public void onClick(View v) {
        // Each filter label is highlighted before its popup opens; the popup's dismiss handler
        // then sets the final highlight from the request model.
        if (v == mSortBtn) {
            showSortPopu();
        } else if (v == mChooseDrpBtn) {
            gotoChooseDrp();
        } else if (v == mOrderTypeChooseBtn) {
            mOrderTypeText.setSelected(true);
            showOrderTypePopu();
        } else if (v == mStatusChooseBtn) {
            mStatusText.setSelected(true);
            showStatusPopu();
        } else if (v == mDateChooseBtn) {
            mDateText.setSelected(true);
            showDatePopu();
        } else if (v == mMoreFilterBtn) {
            mMoreFilterText.setSelected(true);
            showMoreFilterPopu();
        }
    }

    /**
     * Built once and reused. On dismiss, the sort button stays highlighted unless the order is the
     * default, order_date descending, or orderBy is still null.
     */
    private void showSortPopu() {
        if (mSortPopu == null) {
            mSortPopu = new DropMenuPopu(getActivity());
            mSortPopu.initItems(mSortArray);
            mSortPopu.addDimView(mRecycleView);
            View bottomMainView = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
            mSortPopu.addDimView((ViewGroup) bottomMainView);

            mSortPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSortBtn.setSelected(getmRequestModel().orderBy == null ||
                            !(getmRequestModel().orderBy.field_name.equals("order_date") && getmRequestModel().orderBy.sort_type.equals("desc")));
                }
            });

            mSortPopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String item, String tag) {
                    // Maps the label to a field and direction, for example "订单金额 (从低到高)" to
                    // pay_amount asc. The new OrderBy replaces any earlier one, and the list
                    // reloads from page 1.
                    OrderSearchRequestModel.OrderBy orderBy = new OrderSearchRequestModel.OrderBy();
                    if (item.equals("下单时间 (从近到远)")) {
                        orderBy.field_name = "order_date";
                        orderBy.sort_type = "desc";
                    } else if (item.equals("下单时间 (从远到近)")) {
                        orderBy.field_name = "order_date";
                        orderBy.sort_type = "asc";
                    } else if (item.equals("订单金额 (从高到低)")) {
                        orderBy.field_name = "pay_amount";
                        orderBy.sort_type = "desc";
                    } else if (item.equals("订单金额 (从低到高)")) {
                        orderBy.field_name = "pay_amount";
                        orderBy.sort_type = "asc";
                    }
                    getmRequestModel().orderBy = orderBy;
                    getmRequestModel().page_index = 1;
                    getOrderList(getmRequestModel().page_index);
                }
            });
        }

        mSortPopu.showAsDropDown((mSortBtn));
        mSortBtn.setSelected(true);
    }

    private void gotoChooseDrp() {
        // Request code 99. On RESULT_OK, onActivityResult stores the chosen drp_co_id and reloads.
        Intent intent = new Intent(getActivity(), ChooseDrpActivity.class);
        intent.putExtra("allStatus", true);
        //合并打印时不需要全部采销商
        intent.putExtra("needAllDrpItem", mOrdersAdapter.getShowTypeEnum() != OrdersAdapter.ShowTypeEnum.PRINT_MERGE);
        startActivityForResult(intent, 99);
        getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Maps other_labels back to the menu item that should show as checked. An empty or missing
     * filter also resets the button text and returns "全部". Labels outside the three known ones
     * give "".
     */
    private String getOrderTypeCheckItemStr() {
        if (getmRequestModel() == null || getmRequestModel().other_labels == null || getmRequestModel().other_labels.isEmpty()) {
            mOrderTypeText.setText("单据类型");
            return "全部";
        }
        if (getmRequestModel().other_labels.contains("代客下单")) {
            return "代客下单";
        } else if (getmRequestModel().other_labels.contains("PurchasePush")) {
            return "采购推单";
        } else if (getmRequestModel().other_labels.contains("SelfShopping")) {
            return "自助下单";
        }
        return "";
    }

    /**
     * Reports one checked item for the drop menu, testing the codes in this order. List.contains
     * compares whole elements, so "PartSent" does not match "Sent".
     */
    private String getStatusCheckItemStr() {
        if (getmRequestModel().statuss == null || getmRequestModel().statuss.isEmpty()) {
            mStatusText.setText("发货状态");
            return "";
        }

        if (getmRequestModel().statuss.contains("Delivering")) {
            return "未发货";
        } else if (getmRequestModel().statuss.contains("PartSent")) {
            return "部分发货";
        } else if (getmRequestModel().statuss.contains("Sent")) {
            return "全部发货";
        } else if (getmRequestModel().statuss.contains("Cancelled")) {
            return "已作废";
        }
        return "";
    }

    private String getDateCheckItemStr() {
        // Any dateStr containing "-" is a custom range built by the date picker, so the menu
        // checks "自定义". Preset labels are returned unchanged.
        return getmRequestModel() != null ? getmRequestModel().dateStr.contains("-") ? "自定义" : getmRequestModel().dateStr : "";
    }

    private void showOrderTypePopu() {
        if (mOrderTypePopu == null) {
            mOrderTypePopu = getDropMenuPopu(mOrderTyeArray, "单据类型");
        }
        // The check mark is refreshed on every show, because filters can also change through
        // broadcasts or the more-filter popup.
        mOrderTypePopu.setCheckItem(getOrderTypeCheckItemStr());
        mOrderTypePopu.showAsDropDown((mOrderTypeChooseBtn));
    }

    /**
     * Multi-select status filter, built once with the first three statuses preselected. Commit
     * replaces statuss with the data codes of the checked items. An empty commit clears statuss,
     * which removes the status filter, and the list still reloads page 1.
     */
    private void showStatusPopu() {
        if (mStatusPopu == null) {
            ArrayList<MulCheckModel> modelList = new ArrayList<>();
            modelList.add(new MulCheckModel("未发货", "Delivering", true));
            modelList.add(new MulCheckModel("部分发货", "PartSent", true));
            modelList.add(new MulCheckModel("全部发货", "Sent", true));
            modelList.add(new MulCheckModel("已作废", "Cancelled"));
            mStatusPopu = new MulCheckPopu(getActivity());
            mStatusPopu.setNeedResetAll(false);
            View bottomMainView = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
            mStatusPopu.addDimView(mRecycleView);
            mStatusPopu.addDimView((ViewGroup) mBottomLayout);
            if (bottomMainView != null) {
                mStatusPopu.addDimView((ViewGroup) bottomMainView);
            }
            mStatusPopu.setModels(modelList);
            mStatusPopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object o, String msg) {
                    // Each MulCheckModel carries its server status code in data, for example
                    // "PartSent" for "部分发货".
                    List<MulCheckModel> list = (List<MulCheckModel>) o;
                    getmRequestModel().statuss.clear();
                    if (list != null && list.size() > 0) {
                        for (MulCheckModel model : list) {
                            getmRequestModel().statuss.add((String) model.data);
                        }
                        setStatusText();
                    }

                    getmRequestModel().page_index = 1;
                    getOrderList(1);
                }
            });

            mStatusPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setStatusText();
                }
            });
        }
        // Anchored under the order-type button, as the date popup is.
        mStatusPopu.showAsDropDown((mOrderTypeChooseBtn));
    }

    private void showDatePopu() {
        if (mDatePopu == null) {
            mDatePopu = getDropMenuPopu(mDateArray, "日期");
        }
        mDatePopu.setCheckItem(getDateCheckItemStr());
        mDatePopu.showAsDropDown((mOrderTypeChooseBtn));
    }

    /**
     * Shared builder for single-choice menus. The tag is handed back as the menu argument of
     * mDropItemClickListener and picks the label refresh that runs on dismiss.
     */
    private DropMenuPopu getDropMenuPopu(String[] data, final String tag) {
        DropMenuPopu popu = new DropMenuPopu(getActivity());
        popu.addDimView(mRecycleView);
        popu.addDimView((ViewGroup) mBottomLayout);
        View bottomMainView = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
        if (bottomMainView != null) {
            popu.addDimView((ViewGroup) bottomMainView);
        }
        popu.setTag(tag);
        popu.setOnItemClickListener(mDropItemClickListener);
        popu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (tag.equals("单据类型")) {
                    setOrderTypeText();
                } else if (tag.equals("发货状态")) {
                    setStatusText();
                } else if (tag.equals("日期")) {
                    setDateText();
                }
            }
        });
        popu.initItems(data);
        return popu;
    }

    /**
     * One listener serves every menu built by getDropMenuPopu, told apart by the menu argument.
     * Except for the custom date case, every choice ends by reloading page 1.
     */
    DropMenuPopu.onItemClickListener mDropItemClickListener = new DropMenuPopu.onItemClickListener() {
        @Override
        public void onItemClick(String item, String menu) {
            if (mRequestModel == null) {
                mRequestModel = new OrderSearchRequestModel();
            }
            if (menu.equals("单据类型")) {
                // Clearing first means "全部", which matches no branch, leaves no type filter.
                getmRequestModel().other_labels.clear();
                if (item.equals("未发货")) {

                } else if (item.equals("代客下单")) {
                    getmRequestModel().other_labels.add("代客下单");
                } else if (item.equals("采购推单")) {
                    getmRequestModel().other_labels.add("PurchasePush");
                } else if (item.equals("自助下单")) {
                    getmRequestModel().other_labels.add("SelfShopping");
                }
                setOrderTypeText();
            } else if (menu.equals("发货状态")) {
                getmRequestModel().statuss.clear();
                if (item.equals("未发货")) {
                    getmRequestModel().statuss.add("Delivering");
                } else if (item.equals("部分发货")) {
                    getmRequestModel().statuss.add("PartSent");
                } else if (item.equals("全部发货")) {
                    getmRequestModel().statuss.add("Sent");
                } else if (item.equals("已作废")) {
                    getmRequestModel().statuss.add("Cancelled");
                }
            } else if (menu.equals("日期")) {
                // A custom range returns early. The picker's callback does its own reload once a
                // range is chosen.
                if (item.equals("自定义")) {
                    showDatePickerWindow();
                    return;
                }
                bindDate(item);
                setDateText();
                // dateStr keeps the preset label, so refreshData can recompute the range before
                // each later load and a relative range keeps moving with today.
                getmRequestModel().dateStr = item;
            }
            getmRequestModel().page_index = 1;
            getOrderList(1);
        }
    };

    /**
     * Turns a preset label into a begin/end pair relative to today via DateUtil.getNextDay. "近7天"
     * covers offsets −6 to 0, seven days including today; "近30天" covers −29 to 0. Any other label,
     * including a custom range, leaves the dates unchanged.
     */
    private void bindDate(String item) {
        if (getmRequestModel() != null) {
            if (item.equals("今天")) {
                getmRequestModel().begin_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                getmRequestModel().end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
            } else if (item.equals("昨天")) {
                getmRequestModel().begin_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                getmRequestModel().end_date = DateUtil.getNextDay(DateUtil.YMD, -1);
            } else if (item.equals("近7天")) {
                getmRequestModel().begin_date = DateUtil.getNextDay(DateUtil.YMD, -6);
                getmRequestModel().end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
            } else if (item.equals("近30天")) {
                getmRequestModel().begin_date = DateUtil.getNextDay(DateUtil.YMD, -29);
                getmRequestModel().end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
            }
        }
    }

    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            // The window is created once with the range of the first opening. initDate on each
            // show resets it to the current range.
            datePickerWindow = new DatePickerWindow(getActivity(), getmRequestModel().begin_date, getmRequestModel().end_date, new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String dateBegin, String dateEnd) {
                    getmRequestModel().begin_date = dateBegin;
                    getmRequestModel().end_date = dateEnd;
                    getmRequestModel().page_index = 1;
                    // The label keeps the text after the first five characters of each date. For a
                    // "YYYY-MM-DD" value that drops "YYYY-" and turns "MM-DD" into "MM.DD", and
                    // the two halves are joined with "-". Shorter strings skip the label update
                    // but still reload.
                    if (dateBegin.length() > 5 && dateEnd.length() > 5) {
                        getmRequestModel().dateStr = dateBegin.substring(5, dateBegin.length()).replace("-", ".") + "-" + dateEnd.substring(5, dateEnd.length()).replace("-", ".");
                        setDateText();
                    }
                    getOrderList(1);
                }

            });
        }
        datePickerWindow.show();
        datePickerWindow.initDate(getmRequestModel().begin_date, getmRequestModel().end_date);
    }

    private void setDateText() {
        // The date label is highlighted unless the range is the default "近7天".
        mDateText.setSelected(!getmRequestModel().dateStr.equals("近7天"));
        mDateText.setText(getmRequestModel().dateStr);
    }

    private void setOrderTypeText() {
        // With no type filter the button shows its placeholder title, unhighlighted.
        if (getmRequestModel().other_labels == null || getmRequestModel().other_labels.isEmpty()) {
            mOrderTypeText.setText("单据类型");
            mOrderTypeText.setSelected(false);
            return;
        }
        if (getmRequestModel().other_labels.contains("代客下单")) {
            mOrderTypeText.setText("代客下单");
        } else if (getmRequestModel().other_labels.contains("PurchasePush")) {
            mOrderTypeText.setText("采购推单");
        } else if (getmRequestModel().other_labels.contains("SelfShopping")) {
            mOrderTypeText.setText("自助下单");
        }
        mOrderTypeText.setSelected(true);
    }

    private void setStatusText() {
        // Only the highlight changes here; the label text is reset in getStatusCheckItemStr.
        if (getmRequestModel().statuss == null || getmRequestModel().statuss.isEmpty()) {
            mStatusText.setSelected(false);
        } else {
            mStatusText.setSelected(true);
        }
    }

    private void setFilterSelect() {
        // The more-filter label is highlighted when any of the listed text, label or shop filters
        // is set.
        if ((getmRequestModel() != null && !StringUtil.isEmpty(getmRequestModel().order_id)) ||
                !StringUtil.isEmpty(getmRequestModel().i_id) ||
                !StringUtil.isEmpty(getmRequestModel().sku_id) ||
                !StringUtil.isEmpty(getmRequestModel().creator) ||
                !StringUtil.isEmpty(getmRequestModel().receiver_mobile) ||
                !StringUtil.isEmpty(getmRequestModel().receiver_name) ||
                !getmRequestModel().other_labels.isEmpty() ||
                !getmRequestModel().pay_labels.isEmpty() ||
                (getmRequestModel().shop_ids != null && !getmRequestModel().shop_ids.isEmpty())
        ) {
            mMoreFilterText.setSelected(true);
        } else {
            mMoreFilterText.setSelected(false);
        }
    }

    private void showMoreFilterPopu() {
        // Built once and reused. Dismissing it re-evaluates the more-filter highlight.
        if (mOrderFilterPopu == null) {
            mOrderFilterPopu = new OrderFilterNewPopu(getActivity());
            mOrderFilterPopu.addDimView(mRecycleView);
            mOrderFilterPopu.addDimView((ViewGroup) mBottomLayout);
            View bottomMainView = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
            if (bottomMainView != null) {
                mOrderFilterPopu.addDimView((ViewGroup) bottomMainView);
            }
            mOrderFilterPopu.setOnCommitListener(new com.example.purchaselibrary.model.OnCommitListener() {
                @Override
                public void onCommit(Object o) {
                    // A String is a sub-action: scan, choose goods (request SELECT_GOODS) or choose a
                    // seller (request SELECT_USER). Any other object replaces the whole request model.
                    if (o instanceof String) {
                        String type = (String) o;
                        if (type.equals("scan")) {
                            //扫描商品
                            ScanActivity.startActivity(OrdersSubFragment.this);
                        } else if (type.equals("chooseGoods")) {
                            chooseGoods();
                        } else if (type.equals("chooseUser")) {
                            chooseUser();
                        }
                    } else if (o != null) {
                        // The popup returns a whole request model that replaces the current one,
                        // so its filters become the fragment's.
                        mRequestModel = (OrderSearchRequestModel) o;
                        mRequestModel.page_index = 1;
                        getOrderList(1);
                    }
                }
            });

            mOrderFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setFilterSelect();
                }
            });
        }
        // Hands over the current model so the popup opens with the active filters filled in.
        mOrderFilterPopu.setData(mRequestModel);
        mOrderFilterPopu.showAsDropDown((mMoreFilterBtn));
    }

    private void chooseGoods() {
        Intent intent = new Intent(getActivity(), ChooseGoodsOrSkuActivity.class);
        // Request SELECT_GOODS. The picked product or SKU comes back through onActivityResult into
        // the filter popup.
        startActivityForResult(intent, ReuqestConstant.SELECT_GOODS);
    }

    private void chooseUser() {
        Intent intent = new Intent(getActivity(), UserListActivity.class);
        // Request SELECT_USER, in single-choice mode. The chosen UserModel is passed to the filter
        // popup as the seller.
        intent.putExtra("singleChooseUser", true);
        startActivityForResult(intent, ReuqestConstant.SELECT_USER);
    }


    /**
     * Applies the select-all state to every loaded row and refreshes the list. The warehouse
     * counts are cleared even when every row becomes selected.
     */
    private void notifyCheck() {
        List<OrderItemModel> data = mOrdersAdapter.getData();
        mWareHouseNameMap.clear();
        if (data != null) {
            for (OrderItemModel orderItemModel : data) {
                orderItemModel.isSelected = mAllCheckBox.isChecked();
            }

            mSelectedQtyText.setText(mAllCheckBox.isChecked() ? data.size() + "" : "0");
            mOrdersAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onLazyLoad() {
        // The first load also goes through the refresh broadcast.
        doRefresh();
    }


    /**
     * Most code reads the model through this accessor. It creates a default for the tab with
     * dateStr "近7天" and guarantees a non-null statuss, so callers can clear or add to it directly.
     */
    public OrderSearchRequestModel getmRequestModel() {
        if (mRequestModel == null) {
            mRequestModel = new OrderSearchRequestModel(mOrderTabEnum);
            mRequestModel.dateStr = "近7天";
        }
        if (mRequestModel.statuss == null) {
            mRequestModel.statuss = new ArrayList<>();
        }
        return mRequestModel;
    }

    public RecyclerView getmRecycleView() {
        return mRecycleView;
    }

    /**
     * When true, the next call that makes the fragment visible reloads the current page once and
     * then clears the flag.
     */
    public boolean prepared = false;

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Permissions are re-checked on every visibility change, so a role change shows or hides
        // the list without rebuilding the fragment.
        refreshRolePermission();

        // The prepared reload runs before the needRefresh check. Both need an attached activity
        // and a visible tab.
        if (getActivity() != null && isVisibleToUser && prepared) {
            getOrderList(mRequestModel.page_index);
            prepared = false;
        }

        if (getActivity() != null && isVisibleToUser && needRefresh) {
            doRefresh();
            needRefresh = false;
        }

        // A visible tab puts focus back on the scan field.
        if (isVisibleToUser) {
            requestScanEdit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestScanEdit();
    }

    /**
     * Posted 100 ms later on the field's own queue. It clears leftover text and takes focus, so
     * the next scan or Enter goes to the order-id search.
     */
    private void requestScanEdit() {
        if (mScanEdit != null) {
            mScanEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanEdit.setText("");
                    mScanEdit.requestFocus();
                }
            }, 100);
        }
    }


    /**
     * Maps the tab to the sale-order API method. Any tab other than the three listed, ALL
     * included, uses SearchOrder.
     */
    private String getMothed() {
        String method = "";
        switch (mOrderTabEnum) {
            case EXCLUDE_SENT:
                method = "QueryNoPriorityDeliveryOrder";
                break;
            case SUPER_SENT:
                method = "QueryPriorityDeliveryOrder";
                break;
            case DELIVERYING:
                method = "QueryPickOrder";
                break;
            default:
                method = "SearchOrder";
                break;
        }

        return method;
    }

    private void refreshData() {
        // Before each load, a preset date label is turned back into concrete dates. Custom ranges
        // match no bindDate label and keep their picked dates.
        if (mRequestModel != null && !StringUtil.isEmpty(mRequestModel.dateStr) && !mRequestModel.dateStr.equals("自定义")) {
            bindDate(mRequestModel.dateStr);
        }
    }

    /**
     * Returns every later row whose o_id was already seen; the first occurrence stays out of the
     * result. Example: ids [A, B, A, C, A] give the third and fifth rows. An empty input returns
     * null. Input with rows but no repeats returns an empty list.
     */
    public ArrayList<OrderItemModel> getRepeatModels(ArrayList<OrderItemModel> result) {
        ArrayList<OrderItemModel> repeatModels = null;
        ArrayList<String> ids = new ArrayList<>();
        for (OrderItemModel orderItemModel : result) {
            if (ids.contains(orderItemModel.o_id)) {
                repeatModels.add(orderItemModel);
            } else {
                // the list is created on the first distinct id, so it is never null when a repeat is found
                if (repeatModels == null) {
                    repeatModels = new ArrayList<>();
                }
                ids.add(orderItemModel.o_id);
            }
        }
        return repeatModels;
    }

    /**
     * Loads one page with the current model and decorates each row with its action labels. Page 1
     * replaces the list; later pages append.
     */
    private void getOrderList(int pageNum) {
        refreshData();
        DialogJst.startLoading(getActivity());
        ArrayList<Object> list = new ArrayList<>();
        // Copies the debt flag in, then serializes the whole model as the single request argument.
        mRequestModel.include_debt = include_debt;
        list.add(JSON.toJSONString(mRequestModel));
        NetHelper.post("/jht/webapi/saleorder.aspx", getMothed(), list, new RequestCallBack<ArrayList<OrderItemModel>>() {
            @Override
            public void onSuccess(ArrayList<OrderItemModel> result, String msg) {
                //重复数据处理
                ArrayList<OrderItemModel> repeatModels = getRepeatModels(result);
                // Duplicate order ids are joined into one string for an analytics event and then
                // removed from the page.
                if (repeatModels != null && repeatModels.size() > 0) {
                    String repeatValue = "";
                    for (OrderItemModel itemModel : repeatModels) {
                        repeatValue += (itemModel.o_id + "  ");
                    }

                    UMengEvent.addOrderRepeatShowEvent(getActivity(), false, repeatValue);
                    result.removeAll(repeatModels);
                }

                for (OrderItemModel orderItemModel : result) {
                    List<String> list = orderItemModel.labels_map;
                    orderItemModel.labelsBtn = getHandleArray(list, orderItemModel.wms_co_id);
                    // Cancel-claim here needs the order to be claimed and "未发货" or "部分发货", and the
                    // claimant must be the current user, a manager, or the isWeihuyuan setting
                    // must be true. The order must also lack "供销+".
                    if (!StringUtil.isEmpty(orderItemModel.confirm_name) && (orderItemModel.status.equals("未发货") ||
                            orderItemModel.status.equals("部分发货")) && (orderItemModel.confirm_name.equals(JustSP.getInstance().getUserName())
                            || BillingDataManager.getInstance().isManagerRole() || JustSP.getInstance().getJustSettingBoolean("isWeihuyuan", false))
                            && (!Lists.notEmpty(list) || !list.contains("供销+"))) {
                        orderItemModel.labelsBtn.add("取消领取");
                    }

                    // Voided, split or merged orders get no merge or batch print actions.
                    // Sale-order printing is added for every row.
                    if (!orderItemModel.status.equals("已作废") && !orderItemModel.status.equals("被拆分") && !orderItemModel.status.equals("被合并")) {
                        orderItemModel.labelsBtn.add("合并打印");
                        orderItemModel.labelsBtn.add("批量打印");
                    }
                    orderItemModel.labelsBtn.add("打印销售单");

                    // While select-all is checked, newly loaded pages arrive already selected.
                    if (mAllCheckBox.isChecked()) {
                        orderItemModel.isSelected = true;
                    }

                    // The "初始欠款" type has no actions; a null labelsBtn makes the action-button
                    // handler return without a popup.
                    if (orderItemModel.type.equals("初始欠款")) {
                        orderItemModel.labelsBtn = null;
                    }

                    // Same rule as getHandleArray: self-service, pushed or unbound orders that are
                    // not yet confirmed are treated as automatic. Only orders that are not
                    // automatic get "查看原单".
                    boolean isAutoOrder = (list.contains("自助") || list.contains("推单") || list.contains("未绑定"))
                            && !list.contains("订单确认");
                    boolean enableOriginalOrder = !isAutoOrder;
                    if (enableOriginalOrder) {
                        if (!orderItemModel.labelsBtn.contains("查看原单")) {
                            orderItemModel.labelsBtn.add("查看原单");
                        }
                    }
                }

                // A short first page means the end. Example: page_size 20 and 13 rows give
                // loadMoreEnd. The warehouse counts are reset because the selectable rows are
                // replaced.
                if (pageNum == 1) {
                    mWareHouseNameMap.clear();
                    mRefreshLayout.finishRefresh();
                    mOrdersAdapter.setNewData(result);
                    if (result.size() < mRequestModel.page_size) {
                        mOrdersAdapter.loadMoreEnd();
                    }
                } else {
                    mRefreshLayout.finishLoadMore();
                    // A full later page allows another load-more. A short one ends paging.
                    if (result.size() < mRequestModel.page_size) {
                        mOrdersAdapter.loadMoreEnd();
                    } else {
                        mOrdersAdapter.loadMoreComplete();
                    }
                    mOrdersAdapter.addData(result);
                }

                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.stopLoading();
                // A failed later page rolls page_index back so a retry fetches the same page. A
                // failed first page only stops the refresh spinner.
                if (pageNum > 1) {
                    mOrdersAdapter.loadMoreFail();
                    mRequestModel.page_index = mRequestModel.page_index - 1;
                } else {
                    mRefreshLayout.finishRefresh();
                }
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }


    /**
     * Builds the action labels for one order from its server labels. Example: ["未发货"] with a
     * warehouse that has no pack step, not settled, and the pay permission gives ["配发货", "收款"].
     * ["推单"] without "订单确认" gives only ["确认接单"].
     */
    private ArrayList<String> getHandleArray(List<String> labels, String wmsCoId) {
        ArrayList<String> labelsBtn = new ArrayList<>();
        if (labels == null || labels.isEmpty()) {
            return labelsBtn;
        }

        // Voided, split or merged orders have no actions, nor do orders that are both shipped and
        // settled.
        if (labels.contains("已作废") || labels.contains("被拆分") || labels.contains("被合并")) {
            // 单据作废状态无操作按钮
            return labelsBtn;
        }
        if (labels.contains("已发货") && labels.contains("已结清")) {
            return labelsBtn;
        }

        // Automatic orders awaiting confirmation get only the confirm action and return early.
        boolean isAutoOrder = (labels.contains("自助") || labels.contains("推单") || labels.contains("未绑定"))
                && !labels.contains("订单确认");
        boolean canConfirmOrder = isAutoOrder;
        if (canConfirmOrder) {
            if (!labelsBtn.contains("确认接单")) {
                labelsBtn.add("确认接单");
            }
            return labelsBtn;
        }

        //如果有供销标签，不显示配发货收款按钮
        if (!labels.contains("供销+")) {
            if (labels.contains("未发货") || labels.contains("部分发货")) {
                // When WarehouseUtils reports packing as active for the order's warehouse, the
                // action is "配货" instead of "配发货". The click handler treats the two the same way.
                if (!WarehouseUtils.findWarehousePackActivated(wmsCoId, "")) {
                    if (!labelsBtn.contains("配发货")) {
                        labelsBtn.remove("配货");
                        labelsBtn.add("配发货");
                    }
                } else {
                    if (!labelsBtn.contains("配货")) {
                        labelsBtn.remove("配发货");
                        labelsBtn.add("配货");
                    }
                }
            }
        }
        // Taking payment needs the permission, an order not yet settled and no "供销+" label.
        boolean enableOrderPay = JustSP.getInstance().isShow("@单据-销售单-收款");
        if (!labels.contains("已结清") && !labels.contains("供销+") && enableOrderPay) {
            if (!labelsBtn.contains("收款")) {
                labelsBtn.add("收款");
            }
        }
        return labelsBtn;
    }

    public void getOrderDetail(String orderId) {
        List<Object> list = new ArrayList<>();
        list.add(orderId);
        DialogJst.startLoading(getActivity());
        // Loads the order in its editable form for accepting it; doUpDataOrder then routes it to
        // picking or billing.
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadModifyOrder", list, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel result, String msg) {
                doUpDataOrder(result, true);
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                JhtDialog.showError(getActivity(), msg);
                DialogJst.stopLoading();
            }
        });
    }

    /**
     * Converts an order detail into a DrpSkusModel. drp_co_id_from wins over drp_co_id when it is
     * non-null. Each item is copied into a SkuCheckModel by a JSON round trip that carries over
     * same-named fields, and its colour and size are filled in by BillingDataManager.
     */
    private DrpSkusModel getDrpSkusModel(OrderDetailModel orderDetailModel) {
        if (orderDetailModel == null) {
            return null;
        }
        DrpSkusModel drpSkusModel = new DrpSkusModel();
        drpSkusModel.order_id = orderDetailModel.o_id;
        if (orderDetailModel.drp_co_id_from != null) {
            drpSkusModel.drp_co_id = orderDetailModel.drp_co_id_from;
        } else {
            drpSkusModel.drp_co_id = orderDetailModel.drp_co_id;
        }
        drpSkusModel.drp_co_name = orderDetailModel.drp_co_name;
        drpSkusModel.remark = orderDetailModel.remark;
        drpSkusModel.so_id = orderDetailModel.so_id;
        drpSkusModel.skus = new ArrayList<>();
        if (orderDetailModel.items != null) {
            for (int i = 0; i < orderDetailModel.items.size(); i++) {
                OrderDetailModel.OrderSkuItem skuItem = orderDetailModel.items.get(i);
                SkuCheckModel checkModel = JSON.parseObject(JSON.toJSONString(skuItem), SkuCheckModel.class);
                BillingDataManager.getInstance().setSkuColorAndSize(checkModel);
                checkModel.checked_qty = skuItem.qty;
                checkModel.sale_price = skuItem.price;
                checkModel.drp_price = skuItem.price;
                drpSkusModel.skus.add(checkModel);
            }
        }
        return drpSkusModel;
    }

    private void doUpDataOrder(OrderDetailModel orderDetailModel, boolean isUpData) {
        DrpSkusModel mDrpSkusModel = new DrpSkusModel();
        // Stored in updateOrder. With isUpData true the order id is kept, so later screens act on
        // this order.
        updateOrder = isUpData;
        mDrpSkusModel.skus = new ArrayList<>();
        // An empty drp_co_id_from counts as absent and falls back to drp_co_id.
        if (!StringUtil.isEmpty(orderDetailModel.drp_co_id_from)) {
            mDrpSkusModel.drp_co_id = orderDetailModel.drp_co_id_from;
        } else {
            mDrpSkusModel.drp_co_id = orderDetailModel.drp_co_id;
        }
        mDrpSkusModel.drp_co_name = orderDetailModel.drp_co_name;
        mDrpSkusModel.remark = orderDetailModel.remark;
        if (isUpData) {
            mDrpSkusModel.order_id = orderDetailModel.o_id;
        }

        // Each order line becomes a fully checked SKU priced at its order price, with drp_price
        // equal to sale_price.
        for (OrderDetailModel.OrderSkuItem skuItem : orderDetailModel.items) {
            SkuCheckModel checkModel = JSONObject.parseObject(JSON.toJSONString(skuItem), SkuCheckModel.class);
            checkModel.checked_qty = skuItem.qty;
            checkModel.sale_price = skuItem.price;
            checkModel.drp_price = checkModel.sale_price;
            mDrpSkusModel.skus.add(checkModel);
        }

        boolean hasUnbindSku = hasUnbindSku(mDrpSkusModel.skus);
        // If any SKU is unbound, the order goes to PeidanActivity in UPDATE_ORDER mode. The model
        // is passed through DataControllerManager instead of as an extra.
        if (hasUnbindSku) {
            Intent intent = new Intent(getActivity(), PeidanActivity.class);
            WareHouseEntity warehouse = new WareHouseEntity();
            warehouse.id = orderDetailModel.wms_co_id;
            warehouse.name = orderDetailModel.wms_co_name;
            DeliverIntentModel model = new DeliverIntentModel(mDrpSkusModel, PeidanHandleTypeEnum.UPDATE_ORDER, warehouse);
            if (Lists.notEmpty(orderDetailModel.labels_map)) {
                model.setGongxiaoPlus(orderDetailModel.labels_map.contains("供销+"));
            }
            DataControllerManager.getInstance().setPassData(model);
            startActivityForResult(intent, 10);
        } else {
            BillingDataManager billingDataManager = BillingDataManager.getInstance();
            // The billing singleton is cleared before the order is parsed in, so nothing from an
            // earlier bill carries over. The broadcast then asks the main screen to open billing
            // in JIEDAN mode.
            billingDataManager.clear();
            billingDataManager.parseHangOrder("", JSON.toJSONString(mDrpSkusModel));
            billingDataManager.setOrderDetailModel(orderDetailModel);
            Intent intent = new Intent();
            intent.setAction(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
            intent.putExtra("orderBillingEnum", OrderBillingEnum.JIEDAN);
            LocalBroadcasts.sendLocalBroadcast(intent);
        }
    }

    private boolean hasUnbindSku(ArrayList<SkuCheckModel> skus) {
        for (SkuCheckModel skuCheckModel : skus) {
            // exists is compared case-insensitively with "false"; one such SKU is enough.
            if (skuCheckModel.exists.equalsIgnoreCase("false")) {
                return true;
            }
        }
        return false;
    }

    /**
     * needStart travels as fromPeihuo. Request code 10 has no branch in onActivityResult, so
     * returning from payment does not reload here.
     */
    private void gotoPayActivity(String order_id, boolean needStart) {
        Intent intent = new Intent(getActivity(), NewOrderPayActivity.class);
        intent.putExtra("fromPeihuo", needStart);
        intent.putExtra("order_id", order_id);
        ((BaseActivity) getActivity()).startActivityForResultAni(intent, 10);
    }

    /**
     * Request SELECT_GOODS is handled whatever the result. Result 0 (the RESULT_CANCELED value) carries a
     * whole product, whose i_id is used as both the label and the goods id. RESULT_OK carries a
     * single SKU.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goods selection returns before the generic handling. Every other request is acted on
        // only with RESULT_OK.
        if (requestCode == ReuqestConstant.SELECT_GOODS && data != null) {
            if (resultCode == 0) {
                ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                if (productModel != null && mOrderFilterPopu != null) {
                    mOrderFilterPopu.setGoodsText(productModel.i_id, productModel.i_id, "");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                SkuCheckModel mSkuCheckModel = (SkuCheckModel) data.getSerializableExtra("sku");
                if (mOrderFilterPopu != null && mSkuCheckModel != null) {
                    mOrderFilterPopu.setGoodsText(mSkuCheckModel.i_id + " " + mSkuCheckModel.properties_value, "", mSkuCheckModel.sku_id);
                }
            }
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Returning from the order detail (request 14) refreshes through the broadcast.
            if (requestCode == 14) {
                doRefresh();
            } else if (requestCode == 910) {
                // Request 910 returns text that becomes the order-id filter, and page 1 reloads.
                String text = data.getStringExtra("text");
                OrderSearchRequestModel model = getmRequestModel();
                model.order_id = text;
                model.page_index = 1;
                getOrderList(model.page_index);
            } else if (requestCode == 99) {
                DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
                // The "全部采购商" choice only restores the placeholder label. Its value still goes
                // into drp_co_id.
                if (drpModel.text.equals("全部采购商")) {
                    mDrpText.setText("选择采购商");
                } else {
                    mDrpText.setText(drpModel.text);
                }

                getmRequestModel().drp_co_id = drpModel.value;
                getmRequestModel().page_index = 1;
                getOrderList(getmRequestModel().page_index);
            } else if (requestCode == ReuqestConstant.SELECT_USER) {
                UserModel userModel = (UserModel) data.getSerializableExtra("userModel");
                if (mOrderFilterPopu != null) {
                    mOrderFilterPopu.setSellerModel(userModel);
                }
            }
        }
    }

    /**
     * Claims an order for picking (BeginPickOrder) or releases it (UnPickOrder). A claim first
     * passes the version gate for "配货验货", which returns early when it has navigated to the version
     * detail.
     */
    private void pickOrOrder(final OrderItemModel itemModel, final boolean pickOrder, final int position) {
        if (pickOrder) {
            if (VersionManager.gotoVersionDetailActivity(getActivity(), "配货验货")) {
                return;
            }
        }
        List<Object> list = new ArrayList<>();
        list.add(itemModel.o_id);
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", pickOrder ? "BeginPickOrder" : "UnPickOrder", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                dismissProgress();
                if (!pickOrder) {
                    showToast("取消领取成功");
                    itemModel.labels_map.remove("领");
                    itemModel.labelsBtn.remove("取消领取");
                } else {
                    if (result != null) {
                        String resultStr = (String) result;
                        // Two reply strings are messages, not data: "ONLY_RETURN" means the order
                        // holds only returned goods, and "WaitFConfirm" means it is awaiting
                        // finance review. Any other reply is the pick document, handled as in
                        // beginPickInout.
                        if (resultStr.equalsIgnoreCase("ONLY_RETURN")) {
                            // 包含退货
                            JhtDialog.showError(getActivity(), "单据中包含退货商品，退货商品不需要配发货！");
                        } else if (resultStr.equalsIgnoreCase("WaitFConfirm")) {
                            JhtDialog.showWarmTip(getActivity(), "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                        } else {
                            DrpSkusModel drpSkusModel = JSON.parseObject(resultStr.replace("\"items\"", "\"skus\""), DrpSkusModel.class);
                            if (!StringUtil.isEmpty(drpSkusModel.o_id)) {
                                drpSkusModel.order_id = drpSkusModel.o_id;
                            }
                            for (SkuCheckModel skuCheckModel : drpSkusModel.skus) {
                                skuCheckModel.checked_qty = StringUtil.toInt(skuCheckModel.qty);
                            }
                            // The outbound io_id is kept on the row, so a later cancel-claim
                            // through releaseSaleOut can use it.
                            itemModel.io_id = drpSkusModel.io_id;

                            WareHouseEntity warehouse = new WareHouseEntity();
                            warehouse.id = drpSkusModel.wms_co_id;
                            warehouse.name = drpSkusModel.wms_co_name;
                            DeliverIntentModel model = new DeliverIntentModel(drpSkusModel, warehouse);
                            if (Lists.notEmpty(itemModel.labels_map)) {
                                model.setGongxiaoPlus(itemModel.labels_map.contains("供销+"));
                            }
                            DataControllerManager.getInstance().setPassData(model);
                            startActivity(new Intent(getActivity(), PeidanActivity.class));
                        }
                    }
                    // After any successful claim response, the two message cases included, the row
                    // is marked as claimed by the current user. Cancel-claim is added unless the
                    // order has "供销+".
                    itemModel.confirm_name = JustSP.getInstance().getUserName();
                    if (!StringUtil.isEmpty(itemModel.confirm_name) && !itemModel.labelsBtn.contains("取消领取") && (!Lists.notEmpty(itemModel.labels_map) || !itemModel.labels_map.contains("供销+"))) {
                        itemModel.labelsBtn.add("取消领取");
                    }
                }
                // Adapter positions include header rows, so the header count is added to the data
                // position.
                mOrdersAdapter.notifyItemChanged(position + mOrdersAdapter.getHeaderLayoutCount());
            }


            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Releases a claim through the outbound document (io_id). On success the row loses
     * cancel-claim and its claimant, so the pick checks no longer see it as taken.
     */
    private void releaseSaleOut(final OrderItemModel itemModel, final int position) {
        List<Object> list = new ArrayList<>();
        list.add(itemModel.io_id);
        showProgress();
        NetHelper.post("/jht/webapi/inout.aspx#isAllowReturnValue=true", "ReleaseSaleOut", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                dismissProgress();
                showToast("取消成功");
                itemModel.labelsBtn.remove("取消领取");
                itemModel.confirm_name = "";
                mOrdersAdapter.notifyItemChanged(position);
            }


            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Same as releaseSaleOut, but addressed by order id, for split-shipment orders that have
     * several outbound documents.
     */
    private void releaseSaleOutByOId(final OrderItemModel itemModel, final int position) {
        List<Object> list = new ArrayList<>();
        list.add(itemModel.o_id);
        showProgress();
        NetHelper.post("/jht/webapi/inout.aspx#isAllowReturnValue=true", "ReleaseSaleOutByOid", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                dismissProgress();
                showToast("取消成功");
                itemModel.labelsBtn.remove("取消领取");
                itemModel.confirm_name = "";
                mOrdersAdapter.notifyItemChanged(position);
            }


            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }


    // 注册本地广播
    @Override
    protected String[] provideBroadcastActions() {
        // Keeps the parent's actions and adds the order refresh, filtered refresh and warehouse
        // rebind actions.
        String[] filters = super.provideBroadcastActions();
        List<String> filterList = new ArrayList<>();
        if (filters != null && filters.length > 0) {
            Collections.addAll(filterList, filters);
        }
        filterList.add(ActionConstant.ACTION_ORDER_REFRESH);
        filterList.add(ActionConstant.ACTION_ORDER_REFRESH_FILTER);
        filterList.add("action_change_bind_warehouse");
        return filterList.toArray(new String[filterList.size()]);
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        // A plain refresh only sets needRefresh, and only after the first lazy load. The reload
        // happens when the tab next becomes visible.
        if (TextUtils.equals(action, ActionConstant.ACTION_ORDER_REFRESH)) {
            if (isLazyLoaded) {
                needRefresh = true;
            }
        } else if (action.equals(ActionConstant.ACTION_ORDER_REFRESH_FILTER)) {
            OrderSearchRequestModel requestModel = (OrderSearchRequestModel) intent.getSerializableExtra("requestModel");
            // Only instances of the same tab apply a filtered refresh; they adopt the sender's
            // model and reload page 1.
            if (requestModel != null && mRequestModel != null && requestModel.orderTabEnum == mRequestModel.orderTabEnum) {
                setRequestModel(requestModel);
                getmRequestModel().page_index = 1;
                getOrderList(mRequestModel.page_index);
            }
        } else if (action.equals("action_change_bind_warehouse")) {
            Timber.d("OrdersSubFragment");
            // A warehouse rebind only clears the warehouse filter; nothing reloads until the next
            // request.
            resetWarehouse();
        }
    }

    /**
     * 根据用户权限隐藏显示订单权限
     */
    private void refreshRolePermission() {
        // The list is shown only when both the "@单据" and "@单据-销售单" permission keys are granted.
        // The null checks allow calls from setUserVisibleHint before initView has bound the views.
        boolean hasPermission = JustSP.getInstance().isShow("@单据");
        if (JustSP.getInstance().isShow("@单据-销售单") && hasPermission) {
            if (mNoInforView != null) {
                mNoInforView.setVisibility(View.GONE);
            }
            if (mContentLayout != null) {
                mContentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNoInforView != null) {
                mNoInforView.setVisibility(View.VISIBLE);
            }
            if (mContentLayout != null) {
                mContentLayout.setVisibility(View.GONE);
            }
        }
    }
}
