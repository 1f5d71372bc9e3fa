/*
 * Drives the order-entry screen for several document kinds: sale and purchase orders, transfers
 * (REQUISITION), stocktaking, CHECKGOODS, KUAIDIJIAOJIE and KEHUQIANSHOU. Most state lives in the
 * BillingDataManager singleton. The fragment switches the header and buttons for the current
 * orderType, rebuilds the list through the presenter's getBillingDataList, and redraws totals with
 * calculateQtyAndAmount. Submission depends on the type: the pay screen, a direct purchase save, a
 * transfer request, an SMS request or a print job. Local broadcasts keep other screens in step. A
 * type change must go through switchOrderType and then setLastOrderType, because the latter
 * compares against the previous type before recording the new one.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.tortarel.JustErp.lib.style.view.BadgeView;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.style.view.WrapLayout;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.manager.DataControllerManager;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.address.activity.ModifyAddressActivity;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.model.AllocateWarehouseEntity;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.LOrderModel;
import com.tortarel.juhuotong.model.OrderBillingEnum;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.RukuOrderDetailModel;
import com.tortarel.juhuotong.model.SaleOrderType;
import com.tortarel.juhuotong.model.SaveOtherInRequestModel2;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.OrderModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.ui.home.activity.HangListActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.home.adapter.BillingNewAdapter;
import com.tortarel.juhuotong.ui.home.contract.BillingContract;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateModel;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateResponse;
import com.tortarel.juhuotong.ui.home.popu.GoodsPopu;
import com.tortarel.juhuotong.ui.home.popu.KaiDanPopu;
import com.tortarel.juhuotong.ui.home.popu.SkusPopu;
import com.tortarel.juhuotong.ui.home.presenter.BillingPresenter;
import com.tortarel.juhuotong.ui.home.weidget.AllocateDialogSelector;
import com.tortarel.juhuotong.ui.order.activity.OrderPayActivity;
import com.tortarel.juhuotong.ui.order.activity.PaySuccessActivity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.order.widget.PriceRuleSelector;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.widget.WareHouseSelector;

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
import java.util.Map;

import timber.log.Timber;

/**
 * 开单
 */
public class BillingFragment extends BaseFragment<BillingPresenter> implements BillingContract.IBillingBaseView, View.OnClickListener {

    /**
     * Request codes used with startActivityForResult and matched in onActivityResult. The address
     * editor uses the literal 101 instead of a constant, so a new code must not take that value.
     */
    public static final int REQUEST_CHOOSE_SUPPLIER = 11;
    public static final int REQUEST_CHOOSE_DRP = 12;
    public static final int REQUEST_PAY = 13;
    public static final int REQUEST_GET_HANG = 14;//提起挂单页
    private View mMainView;
    private View mNoInforView;
    private View mRequisitionViewGroup;
    private View menuBtn;
    private View topLayout;
    private View orderTypeLayout;
    private TextView mFromWareHouse;
    private TextView mToWareWarehouse;
    private View mToWarehouseGroup;
    private TextView resetText, mAddRemarkBtn, orderTypeText, drpText;

    private View mWareHouseGroup;
    private TextView mWareHouseNameText;

    private TextView totalAmountText, totalQtyText, loadHangText;
    private View mBottomBtnGroup;
    private RecyclerView mRecyclerView;
    private Button commitBtn;
    private Button mLeftBtn;
    private TextView mSaleOrderBtn, mPurchaseOrderBtn;
    /**
     * Shows the hang count set by notifyHangCount. showMenuLayout also copies the badge text into
     * the "加载挂起" menu item.
     */
    BadgeView mBadgeView;
    /**
     * Adapter position of the l-order row whose receiver is being edited, or -1 before any tap.
     * onActivityResult reuses it as an index into getlOrderModels. That works because
     * showCheckGoodsData builds exactly one row per LOrderModel, in list order.
     */
    private int mAddressPosition = -1;
    private BillingNewAdapter mAdapter;

    /**
     * Set by refreshOrder. afterGetSkus reads it to choose the header and warehouse handling, and
     * onRefreSkusMsgSuccess reads it to decide whether customer prices are reapplied.
     */
    private OrderBillingEnum orderBillingEnum;
    private SkusPopu skusPopu;
    private GoodsPopu goodsPopu;
    private View updateOrderHeadLayout;
    /**
     * Customer picked while goods were already listed. It is held here until refreshSkusMsg
     * answers, and onRefreSkusMsgSuccess then commits it to the manager and clears it.
     */
    private DrpModel selectedDrpModel;
    /**
     * Built lazily on the first showOrderPopwindow call and reused afterwards, so its listener is
     * attached only once.
     */
    private KaiDanPopu mKaidanPopu;
    private WareHouseSelector mWareHouseSelector;
    private AllocateDialogSelector mAllocateListSelector;
    private PriceRuleSelector mPriceRuleSelector;
    private View mTopViewLine;

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_billing;
    }

    @Override
    protected BillingPresenter createPresenter() {
        return new BillingPresenter();
    }

    private View mRemarkView;
    private TextView mRemarkTv;

    /**
     * Binds every view once. Later methods assume these fields are non-null, except where they
     * check for null themselves.
     */
    @Override
    protected void initView(View view) {
        orderTypeLayout = findViewById(R.id.layout_order_type);
        menuBtn = findViewById(R.id.btn_menu);
        topLayout = findViewById(R.id.lin_top);
        mBottomBtnGroup = findViewById(R.id.bottom_btn_group);
        mRequisitionViewGroup = findViewById(R.id.requisition_group);
        mFromWareHouse = findViewById(R.id.from_warehouse);
        mToWareWarehouse = findViewById(R.id.to_warehouse);
        mToWarehouseGroup = findViewById(R.id.to_warehouse_group);

        resetText = findViewById(R.id.btn_reset);
        mAddRemarkBtn = findViewById(R.id.btn_add_remark);
        orderTypeText = findViewById(R.id.tv_order_type);
        drpText = findViewById(R.id.tv_drp);
        totalAmountText = findViewById(R.id.tv_amount);
        totalQtyText = findViewById(R.id.tv_total_qty);
        mRecyclerView = findViewById(R.id.recyclerView);
        // The layout manager is set before bindToRecyclerView so the adapter attaches to a ready
        // RecyclerView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new BillingNewAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        commitBtn = findViewById(R.id.btn_pay);
        mLeftBtn = findViewById(R.id.btn_left);
        // Hidden by default. setLastOrderType shows it only for CHECKGOODS, where it triggers the
        // no-SMS variant of the commit.
        mLeftBtn.setVisibility(View.GONE);
        // The hang-count badge is attached to view_1 and starts at zero. setLastOrderType hides
        // view_1 in CHECKGOODS and KUAIDIJIAOJIE, and the badge goes with it.
        mBadgeView = new BadgeView(getActivity());
        mBadgeView.setTypeface(Typeface.DEFAULT);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mBadgeView.setTargetView((View) findViewById(R.id.view_1));
        mBadgeView.setBadgeMargin(0, 30, 0, 0);
        mBadgeView.setBadgeCount(0);
        updateOrderHeadLayout = findViewById(R.id.rl_update_order);

        mSaleOrderBtn = findViewById(R.id.btn_sale);
        mPurchaseOrderBtn = findViewById(R.id.btn_purchase);
        mWareHouseGroup = findViewById(R.id.warehouse_group);
        mWareHouseNameText = findViewById(R.id.warehouse_text);
        mMainView = findViewById(R.id.ll_main);
        mNoInforView = findViewById(R.id.ll_noinfo);
        mRemarkView = findViewById(R.id.remark_viewgroup);
        mRemarkTv = findViewById(R.id.remark_tv);
        mTopViewLine = findViewById(R.id.top_view_line);
    }

    /**
     * Wires every click source. Most go to onClick(View), which identifies the view by reference.
     */
    @Override
    protected void initListener() {
        resetText.setOnClickListener(this);
        mAddRemarkBtn.setOnClickListener(this);
        mSaleOrderBtn.setOnClickListener(this);
        // The sale button starts selected. switchOrderType moves the selection between the sale
        // and purchase buttons afterwards.
        mSaleOrderBtn.setSelected(true);
        mPurchaseOrderBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        // Both buttons share mCommitClickListener. It tells them apart by view identity: PAY
        // versus YUPEIHUO for sales, and sending versus not sending the notification for
        // CHECKGOODS.
        commitBtn.setOnClickListener(mCommitClickListener);
        mLeftBtn.setOnClickListener(mCommitClickListener);
        drpText.setOnClickListener(this);
        orderTypeLayout.setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(mItemClickListener);
        // Tints the pressed row. On release it reads the row index from the view tag (the adapter
        // must store an Integer there), opens the goods popup and consumes the event. Cancel only
        // restores the tint, and every other event returns false so scrolling keeps working.
        mAdapter.setChildOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setBackgroundColor(Color.parseColor("#f5f5f5"));
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int position = (int) v.getTag();
                    showSkusPopu(position);
                    v.setBackgroundColor(Color.parseColor("#00000000"));
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundColor(Color.parseColor("#00000000"));
                }
                return false;
            }
        });
        ((View) findViewById(R.id.btn_update_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discarding an edit needs confirmation. The manager is then cleared a second time
                // after clear() has finished its own reset.
                JhtDialog.showConfirm(getActivity(), "放弃后你的所有修改操作将不会保留",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clear();
                                BillingDataManager.getInstance().clear();
                            }
                        });
            }
        });
        mWareHouseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While hasOrder() is true on a purchase order, the warehouse stays fixed.
                if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && BillingDataManager.getInstance().hasOrder()) {
                    showToast("修改入库单，不支持切换分仓");
                    return;
                }
                showWareHouseDialog(SELECT_WAREHOUSE_ENUM.NORMAL_WARE);
            }
        });

        mFromWareHouse.setOnClickListener(this);
        mToWarehouseGroup.setOnClickListener(this);
        mRemarkView.setOnClickListener(this);
        mRemarkTv.setOnClickListener(this);
        // In KUAIDIJIAOJIE a long press opens the printer picker and is consumed, so releasing does
        // not also commit and print. Otherwise it is left unconsumed and the commit click runs.
        commitBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
                    PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.PRINT_GOODSHAND);
                    printManager.showPrintersDialog(-1);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Empties the cached "hangData" setting before asking for the hang list. getCurDrpHangDatas
     * returns null until something writes that key again.
     */
    @Override
    public void onLazyLoad() {
        JustSP.getInstance().addJustSetting("hangData", "");
        mPresenter.getHandList();
        // Shows the default customer if the default-Sanke setting is on. It may fetch that
        // customer first.
        initDefaultDrp();
    }

    /**
     * Reacts to a change in the default-customer setting. With Sanke on, it loads the Sanke model
     * when it is missing and then applies it. With no default, it drops the customer, but only on
     * an empty sale order. A failed Sanke load leaves everything unchanged.
     */
    private void notifyDefaultDrpChange() {
        if (BillingDataManager.getInstance().getIsDefaultSanke()) {
            if (BillingDataManager.getInstance().getSankeModel() == null) {
                BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {
                    @Override
                    public void onSuccess(DrpModel drpModel, String msg) {
                        setDefaultSanke();
                    }

                    @Override
                    public void onFailure(int s, String msg) {

                    }
                });
            } else {
                setDefaultSanke();
            }
        } else if (BillingDataManager.getInstance().getIsHasNotDefaultDrp()
                && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                && BillingDataManager.getInstance().allSkuArray.isEmpty()) {
            // Reached only when no goods are listed, so clearing the customer cannot orphan
            // customer-specific prices.
            BillingDataManager.getInstance().setDrpModel(null);
            drpText.setText("");
            setDrpTextTag("", "");
        }
    }

    /**
     * Fills in the Sanke customer only on a sale order that has no customer yet. A customer chosen
     * by the user is never overwritten.
     */
    private void setDefaultSanke() {
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() == null) {
            BillingDataManager.getInstance().setDrpModel(BillingDataManager.getInstance().getSankeModel());
            drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
            setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
        }
    }

    /**
     * Runs only when default Sanke is on. With a customer already present it redraws at once;
     * otherwise it shows a loading dialog while initSankeDrp fetches one. The success path reads
     * getDrpModel, so it relies on initSankeDrp having stored the result in the manager.
     */
    private void initDefaultDrp() {
        if (BillingDataManager.getInstance().getIsDefaultSanke()) {
            if (BillingDataManager.getInstance().getDrpModel() != null) {
                drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
                notifyPage();
            } else {
                // The loading dialog is closed in both callbacks, so a failed fetch does not leave
                // it open.
                DialogJst.startLoading(getActivity());
                BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {
                    @Override
                    public void onSuccess(DrpModel drpModel, String msg) {
                        DialogJst.stopLoading();
                        drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                        setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
                    }

                    @Override
                    public void onFailure(int s, String msg) {
                        DialogJst.stopLoading();
                        JhtDialog.showError(getActivity(), msg);
                    }
                });
            }
        }
    }

    /**
     * Appends this fragment's actions to the parent's list. The parent may return null or an empty
     * array, and both are accepted.
     */
    @Override
    protected String[] provideBroadcastActions() {
        String[] actions = super.provideBroadcastActions();
        List<String> list = new ArrayList<>();
        if (actions != null && actions.length > 0)
            Collections.addAll(list, actions);
        list.add(ActionConstant.ACTION_CLEAR_CACHE);
        list.add("action_change_bind_warehouse");
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS_FROM_SCAN_CHOOSE);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
        list.add("action_change_warehouse_name");
        list.add(ActionConstant.ACTION_NOTIFY_DEFAULTDRP_CHANGE);
        list.add("change_ordertype");
        list.add(ActionConstant.ACTION_EDITALLOCATE_ORDER);
        list.add(ActionConstant.ACTION_RESET_BILL_OLD);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Dispatches local broadcasts by action string. The first matching branch wins, so the order
     * of the tests matters only where conditions overlap.
     */
    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        if (action.equals(ActionConstant.ACTION_RESET_BILL_OLD)) {
            clear();
            //回复成销售开单
            switchSaleOrderType();

        } else if (action.equals(ActionConstant.ACTION_CLEAR_CACHE) && BillingDataManager.getInstance().orderType != OrderType.CHECKGOODS && BillingDataManager.getInstance().orderType != OrderType.KUAIDIJIAOJIE) {
            // A clear-cache broadcast is ignored in CHECKGOODS and KUAIDIJIAOJIE. Their l-order
            // lists therefore survive a reset made from another screen.
            clear();
        } else if (action.equals("action_change_bind_warehouse")) {
            Log.d("searchfragment", "billfragment");
            // Reloads the bound warehouse list. The current choice is kept only if its id is still
            // in the list; otherwise it is nulled so handlerWarehouseWhenChange picks a fresh one.
            mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
            if (Lists.notEmpty(mWareHouseEntities)) {
                boolean isContains = false;
                if (mSelectWareHouseEntity != null) {
                    for (WareHouseEntity entity : mWareHouseEntities) {
                        if (TextUtils.equals(mSelectWareHouseEntity.id, entity.id)) {
                            isContains = true;
                            break;
                        }
                    }
                }
                // Also true when nothing was selected, which nulls an already null field.
                if (!isContains) {
                    mSelectWareHouseEntity = null;
                }

                handlerWarehouseWhenChange();
            }
        } else if (action.equals(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS_FROM_SCAN_CHOOSE)) {
            // Re-fetches SKU data for every listed goods id and marks the result as an UPDATE.
            refreshOrder(OrderBillingEnum.UPDATE);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER)) {
            // switchOrderType only redraws for the current orderType; it never assigns it. The
            // redraw runs when the previously shown type was not a sale.
            if (BillingDataManager.getInstance().lastOrderType != OrderType.SALE_ORDER) {
                switchOrderType();
            }

            // FROMSIGN defaults to true, so io_id is read unless the sender explicitly passes
            // false. A non-empty mKH_io_id turns on the sign-edit mode used across this class.
            if (intent != null) {
                if (intent.getBooleanExtra("FROMSIGN", true)) {
                    mKH_io_id = intent.getStringExtra("io_id");
                }
                if (intent.getBooleanExtra("doOrder", false)) {
                    orderScanBilling();
                }
            }

            // The doOrder and orderBillingEnum paths exclude each other. A refresh is requested
            // only when doOrder is false and an enum was supplied.
            if (intent != null && !intent.getBooleanExtra("doOrder", false)) {
                OrderBillingEnum orderBillingEnum = (OrderBillingEnum) intent.getSerializableExtra("orderBillingEnum");
                //修改订单成功以后需要更新订单
                if (orderBillingEnum != null) {
                    Log.d("billfragment", "-----正在修改订单-1-1-1-1-1");
                    refreshOrder(orderBillingEnum);
                }
            }

            // Shows the remark bar only if a remark is stored.
            setRemarkView(true);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE)) {
            // Switches to purchase and redraws. The supplier name comes from the manager if it is
            // set.
            switchPurchaseType(OrderType.PURCHASE_ORDER);
            notifyPage();
            setRemarkView(true);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS)) {
            // Skipped while detached, because notifyPageOnly uses the presenter and views.
            if (getActivity() != null) {
                notifyPageOnly();
            }
        } else if (TextUtils.equals(action, "action_change_warehouse_name")) {
            updateWareHouseName();
        } else if (TextUtils.equals(action, ActionConstant.ACTION_NOTIFY_DEFAULTDRP_CHANGE)) {
            notifyDefaultDrpChange();
        } else if (TextUtils.equals(action, "change_ordertype")) {
            switchSaleOrderType();
        } else if (TextUtils.equals(action, ActionConstant.ACTION_EDITALLOCATE_ORDER)) {
            editAllocate(intent);
        }


    }

    /**
     * Loads a transfer for editing from the serialized entity's two warehouse ids. The steps
     * inside the try stop at the first exception, for example a from-warehouse id that
     * findWarehouseModel cannot resolve. Steps already done stay applied.
     */
    private void editAllocate(Intent intent) {
        if (intent != null) {
            AllocateWarehouseEntity allocateWarehouseEntity = (AllocateWarehouseEntity) intent.getSerializableExtra("allocateware");
            if (allocateWarehouseEntity != null) {
                this.mFromRequisitionWarehouse = WarehouseUtils.findWarehouseModel(allocateWarehouseEntity.wms_co_id);
                this.mToRequisitionWarehouse = WarehouseUtils.findWarehouseModel(allocateWarehouseEntity.link_co_id);
                try {
                    showUpdateHeadLayout();
                    switchAllocatView();
                    // A clone becomes the main selection, so later edits to mSelectWareHouseEntity
                    // do not touch the from-warehouse object.
                    changeWarehouse((WareHouseEntity) mFromRequisitionWarehouse.clone(), false);
                    updateWareHouseName();
                    notifyPageOnly();
                } catch (Exception e) {

                }

            }

        }
    }

    /**
     * 当前选中的仓库 没有仓库返回""
     *
     * @return
     */
    private String getCurrentSelectWarehouseId() {
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && BillingDataManager.getInstance().getSelectWareHouseEntity() != null) {
            return BillingDataManager.getInstance().getSelectWareHouseEntity().id;
        }
        return "";
    }

    /**
     * 设置默认的绑定仓库到开单页面
     */
    private void setDefaultWarehous() {
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        boolean isChangedBindWareHouse = false;
        if (WarehouseUtils.isShowWareHouse(mWareHouseEntities)) {//绑定多个分仓
            // Example: the current choice has is_default false, so it is replaced with
            // getBindWareHouse(), even when that returns the same warehouse.
            if (mSelectWareHouseEntity == null || !mSelectWareHouseEntity.is_default) {
                isChangedBindWareHouse = true;
                mSelectWareHouseEntity = BillingDataManager.getInstance().getBindWareHouse();
                BillingDataManager.getInstance().setSelectWareHouse(mSelectWareHouseEntity);
            }
        }

        if (isChangedBindWareHouse) {
            handlerWarehouseWhenChange();
            LocalBroadcasts.sendLocalBroadcast("action_change_warehouse");
        }
    }

    /**
     * 初始化绑定仓库或第一个仓库
     */
    private void handlerWarehouseWhenChange() {
        if (WarehouseUtils.isShowWareHouse(mWareHouseEntities)) {//绑定多个分仓
            // Keeps the existing warehouse while goods are listed, so their stock and prices stay
            // tied to it.
            if (Lists.notEmpty(BillingDataManager.getInstance().allSkuArray)) {
                if (mSelectWareHouseEntity == null) {
                    mSelectWareHouseEntity = BillingDataManager.getInstance().getBindWareHouse();
                    BillingDataManager.getInstance().setSelectWareHouse(mSelectWareHouseEntity);
                    LocalBroadcasts.sendLocalBroadcast("action_change_warehouse");
                }

                if (mSelectWareHouseEntity == null) {
                    mSelectWareHouseEntity = mWareHouseEntities.get(0);
                    BillingDataManager.getInstance().setSelectWareHouse(mSelectWareHouseEntity);
                    LocalBroadcasts.sendLocalBroadcast("action_change_warehouse");
                }

            } else {
                // With no goods to protect, the choice is reset on every call.
                mSelectWareHouseEntity = BillingDataManager.getInstance().getBindWareHouse();
                if (mSelectWareHouseEntity == null) {
                    mSelectWareHouseEntity = mWareHouseEntities.get(0);
                }
                BillingDataManager.getInstance().setSelectWareHouse(mSelectWareHouseEntity);
                LocalBroadcasts.sendLocalBroadcast("action_change_warehouse");
            }

            mWareHouseGroup.setVisibility(View.VISIBLE);
            refreshWareHouseTxt();
            // Prices are refreshed only when a customer is set, because refreshSkusMsg needs a
            // customer id.
            if (mPresenter != null && BillingDataManager.getInstance().getDrpModel() != null) {
                mPresenter.refreshSkusMsg(BillingDataManager.getInstance().getDrpModel().value, getCurrentSelectWarehouseId());
            }
        } else {//只绑定一个分仓
            // With the switch on and exactly one warehouse, it is stored silently: no broadcast
            // and no price refresh.
            if (BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
                if (mWareHouseEntities != null && mWareHouseEntities.size() == 1) {
                    setOnlyOneBindWarehouse(mWareHouseEntities.get(0));
                }
            }
            mWareHouseGroup.setVisibility(View.GONE);
        }
    }


    /**
     * 实时检测登录者绑定的仓库是否与开单页面选择仓库相同
     */
    private void updateWareHouseName() {
        if (Lists.notEmpty(BillingDataManager.getInstance().getWareHouseList())) {
            // These calls discard their return value. The text refresh below shows whatever the
            // three entity objects hold afterwards.
            WarehouseUtils.findWarehouseModel(mSelectWareHouseEntity);
            BillingDataManager.getInstance().setSelectWareHouse(mSelectWareHouseEntity);

            WarehouseUtils.findWarehouseModel(mFromRequisitionWarehouse);
            WarehouseUtils.findWarehouseModel(mToRequisitionWarehouse);

            refreshWareHouseTxt();
            refreshRequisitioFromTxt();
            refreshRequisitioToTxt();
        }
    }

    /**
     * Records which of CHECKGOODS and KUAIDIJIAOJIE was entered last. setLastOrderType uses it to
     * clear the shared l-order data when switching between the two.
     */
    private SELECT_TYPE_BY_SCAN mLastSelectTypeByScan = SELECT_TYPE_BY_SCAN.NONE;

    public enum SELECT_TYPE_BY_SCAN {
        NONE,
        CHCEK_GOOD,
        KUAIDI_JIAOJIE
    }

    /**
     * 下单
     */
    View.OnClickListener mCommitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Commits according to the current orderType. STOCKTAKING and KEHUQIANSHOU have no
            // case, so in those types the click does nothing here.
            switch (BillingDataManager.getInstance().orderType) {
                case SALE_ORDER:
                    // Both the manager's customer and the visible text must be set.
                    // gotoPayActivity later reads the id from the text view's tag.
                    if (BillingDataManager.getInstance().getDrpModel() == null || drpText.getText().toString().equals("")) {
                        showToast("请先选择采购商");
                        chooseDrpOrSupplier();
                        return;
                    }
                    // A null model from the presenter aborts without a message here, so any
                    // explanation has to come from the presenter.
                    OrderModel orderModel = mPresenter.getPayRequestModel(v == commitBtn ? SaleOrderType.PAY : SaleOrderType.YUPEIHUO);
                    if (orderModel == null) return;
                    gotoPayActivity(orderModel);
                    break;
                case PURCHASE_ORDER:
                    beforeDoPurchseOrderStepFirst();
                    break;
                case REQUISITION:
                    // The button is disabled to block repeated taps. Every early return below
                    // re-enables it, as do createAllocateOutSuccess, stockFailedUI and onLoadFail.
                    commitBtn.setEnabled(false);
                    if (mFromRequisitionWarehouse == null) {
                        commitBtn.setEnabled(true);
                        showToast("请选择调出仓");
                        return;
                    } else if (mToRequisitionWarehouse == null) {
                        commitBtn.setEnabled(true);
                        showToast("请选择调入仓");
                        return;
                    } else if (isFromWareEqualsTOWarehouse()) {
                        commitBtn.setEnabled(true);
                        showToast("调出仓和调入仓不能相同");
                        return;
                    } else {
                        // SKUs with a quantity of zero or below are caught later in
                        // allocateSkuQtyithZero.
                        ArrayList<SkuCheckModel> skuDatas = BillingDataManager.getInstance().getSelectedSkus();
                        if (Lists.notEmpty(skuDatas)) {
                            allocateSkuQtyithZero(skuDatas);
                        } else {
                            commitBtn.setEnabled(true);
                            showToast("请先选择要调拨的商品");
                        }
                    }

                    break;
                case CHECKGOODS:
                    // The pay button sends with notification (isSend true), which requires a phone
                    // number for each entry. The left button confirms receipt only.
                    sendJhtPickUpSms(v.getId() == R.id.btn_pay);
                    break;

                case KUAIDIJIAOJIE:
                    // A long press on the commit button opens the printer picker for this same
                    // print type.
                    printKuaidiOrder();
                    break;
            }
        }
    };

    // 采购单时间戳
    private String mPurchaseOrderTimeStamp = DateUtil.timeStamp();

    /**
     * One-shot flag read by onRefreSkusMsgSuccess and reset to true right after, so a false value
     * affects only the next price refresh.
     */
    private boolean mIsUpdatePrice = true;
    /**
     * Fallback copies of the customer's name and id, written by setDrpTextTag. gotoPayActivity
     * uses them when the text view's tag gives no id.
     */
    private String mDrpCoName = "";
    private String mDrpCoID = "";
    /**
     * Set by loadHangData when on-screen goods were merged into a hang. onRefreSkusMsgSuccess then
     * reapplies customer prices for a HANG_ORDER.
     */
    private boolean hasAddLocalDataToHangData = false;
    /**
     * Last goods id handled in getSkus's success loop. The failure message quotes it when the
     * error text matches an empty-list index error.
     */
    public String errorIId = "";

    /**
     * 点击改变数量的加减号，或者删除按钮 点击选择颜色
     */
    BaseQuickAdapter.OnItemChildClickListener mItemClickListener = new BaseQuickAdapter.OnItemChildClickListener() {

        // Row clicks are dispatched by item type. Position is the adapter index, not an index into
        // the manager's lists, except for type 2 rows.
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
            // Row types: 0 is a goods header, 1 is a color row, and 2 is an l-order row. For type
            // 1, getExtraData() is the goods header the row belongs to.
            GroupItem groupItem = (GroupItem) mAdapter.getData().get(position);
            // Type 0 (goods header) is editable only for Type.SUPPLIER. The price popup opens only
            // after the price password check passes.
            final BillingDataManager manager = BillingDataManager.getInstance();
            switch (groupItem.getItemType()) {
                case 0:
                    if (manager.type == Type.SUPPLIER) {
                        final GoodsModel model = (GoodsModel) groupItem.getData();
                        PricePwdCheckHelper.getInstance().checkPwd((com.tortarel.common_base.basemvp.baseabstract.BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                            @Override
                            public void onCheckPwdSuccess() {
                                // The popup is posted 100 ms later rather than opened inside the
                                // password callback.
                                drpText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateGoodsPricePopu(model);
                                    }
                                }, 100);
                            }

                            @Override
                            public void onCheckPwdFail() {

                            }
                        });
                    }
                    break;
                case 1:
                    int id = view.getId();
                    final ColorSkusModel orderSkusModel = (ColorSkusModel) groupItem.getData();
                    // Plus and minus change every size of the color by one through the presenter.
                    // The row and the totals are then redrawn without rebuilding the whole list.
                    if (id == R.id.btn_minus || id == R.id.btn_add) {
                        if (id == R.id.btn_minus) {
                            getPresenter().handleQty(orderSkusModel, -1);
                            ((BaseActivity) getActivity()).playMul();
                        } else if (id == R.id.btn_add) {
                            getPresenter().handleQty(orderSkusModel, 1);
                            ((BaseActivity) getActivity()).playAdd();
                        }
                        mAdapter.notifyItemChanged(position);
                        calculateQtyAndAmount();
                    } else if (id == R.id.recyclerView_item) {

                        // Opens the goods popup for this color. The list is refreshed again when
                        // the popup commits, in showGoodsPopu.
                        showSkusPopu(position);
                        mAdapter.notifyItemChanged(position);
                        calculateQtyAndAmount();
                    } else if (id == R.id.tv_qty_color) {

                        // The quantity popup sets one value for every size of the color.
                        showUpdateQtyPopu(orderSkusModel, position);
                    } else if (id == R.id.btn_del) {
                        // When removeColorSku returns true, the whole list is rebuilt. Otherwise
                        // only this row is removed and its goods header row is redrawn so the
                        // header totals update.
                        closeSwipeMenuLayout();
                        if (manager.removeColorSku(orderSkusModel)) {
                            notifyPage();
                        } else {
                            mAdapter.remove(position);
                            GroupItem supItem = (GroupItem) groupItem.getExtraData();
                            if (supItem != null) {
                                mAdapter.notifyItemChanged(mAdapter.getData().indexOf(supItem));
                            }
                        }
                        calculateQtyAndAmount();
                        // The left button is hidden once the sale quantity reaches zero.
                        if (manager.getSaleQty() == 0) {
                            mLeftBtn.setVisibility(View.GONE);
                        }
                    } else if (id == R.id.btn_price || id == R.id.layout_price) {
                        // Per-color price editing also needs SUPPLIER and a password check, like
                        // the header path.
                        if (manager.type == Type.SUPPLIER) {
                            PricePwdCheckHelper.getInstance().checkPwd((com.tortarel.common_base.basemvp.baseabstract.BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                                @Override
                                public void onCheckPwdSuccess() {
                                    drpText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFixColorPrice(orderSkusModel);
                                        }
                                    }, 100);
                                }

                                @Override
                                public void onCheckPwdFail() {

                                }
                            });
                        }
                    }
                    break;
                case 2:
                    // Opens the address editor for this entry. ADD is true when the entry has no
                    // receiver yet. The position doubles as the l-order index because
                    // showCheckGoodsData builds one row per LOrderModel in order.
                    if (view.getId() == R.id.tv_receiver) {
                        mAddressPosition = position;
                        ArrayList<LOrderModel> lOrderModelList = manager.getlOrderModels();
                        Intent intent = new Intent(getActivity(), ModifyAddressActivity.class);
                        intent.putExtra("ADD", lOrderModelList.get(position).receiver_data == null);
                        if (lOrderModelList.get(position).receiver_data != null) {
                            intent.putExtra("ModifyAddressActivity", lOrderModelList.get(position).receiver_data);
                        }
                        if (!StringUtil.isEmpty(lOrderModelList.get(position).drp_co_name)) {
                            intent.putExtra("drpName", lOrderModelList.get(position).drp_co_name);
                        }

                        intent.putExtra("isFromBillingPage", true);
                        intent.putExtra("DROP_KEY", lOrderModelList.get(position).drp_co_id);
                        // onActivityResult writes the returned AddressModel into the entry at
                        // mAddressPosition.
                        startActivityForResult(intent, 101);
                    } else if (view.getId() == R.id.btn_del) {
                        // The adapter row and the manager entry are removed at the same index, so
                        // the two stay aligned for later taps.
                        mAdapter.remove(position);
                        manager.removeLOrder(position);
                        ((BaseActivity) getActivity()).playEnd();
                        setLOrderQty();
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
                    }
                    break;
            }
        }
    };

    /**
     * Blocks a second GoodsPopu while one is open. A single tap can reach showSkusPopu through
     * both the touch listener and the child-click listener. The flag is cleared in the popup's
     * dismiss callback.
     */
    boolean isGoodsPopuShowing = false;

    /**
     * Confirms stall receipt for every scanned entry, optionally with an SMS, and then clears the
     * CHECKGOODS data when the request succeeds.
     */
    private void sendJhtPickUpSms(final boolean isSend) {

        // Keys are drp_co_id and values are the l_ids scanned for that customer. An empty map
        // means nothing was scanned.
        final Map<String, ArrayList<String>> lIdParamsMap = BillingDataManager.getInstance().getlIdParamsMap();
        if (lIdParamsMap.isEmpty()) {
            showToast("请扫描快递单号或取件码");
            return;
        }
        ArrayList<LOrderModel> lOrderModels = BillingDataManager.getInstance().getlOrderModels();
        // Only sending requires phone numbers. The error names the 1-based position; for example,
        // the third entry without a mobile is reported as "第3条".
        if (isSend) {
            for (int i = 0, len = lOrderModels.size(); i < len; i++) {
                LOrderModel model = lOrderModels.get(i);
                if (model.receiver_data == null || StringUtil.isEmpty(model.receiver_data.receiver_mobile)) {
                    JhtDialog.showError(getActivity(), "请点击第" + (i + 1) + "条（" + model.l_id + "） " + "【暂无手机号】,添加取件人信息");
                    return;
                }
            }
        }
        List<Object> params = new ArrayList<>();
        JSONArray jsonArrays = new JSONArray();
        // Builds one object per customer. For example, key "A" with ids x and y gives
        // {"IsSend":true,"drp_co_id":"A","l_id":"x,y"}.
        for (String key : lIdParamsMap.keySet()) {
            JSONObject object = new JSONObject();
            object.put("IsSend", isSend);
            object.put("drp_co_id", key);
            object.put("l_id", StringUtil.listToString(lIdParamsMap.get(key), ","));
            jsonArrays.add(object);
        }
        showProgress();
        params.add(jsonArrays.toJSONString());
        // The whole array goes as one JSON string parameter. On failure the scanned data stays, so
        // the user can retry.
        NetHelper.post("/jht/webApi/sms.aspx", "SendJhtPickUpSms", params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        if (isSend) {
                            showToast("收货完成并已发送通知");
                        } else {
                            showToast("收货完成");
                        }
                        dismissProgress();
                        clearCheckGoodsData();
                    }

                    @Override
                    public void onFailure(int s, String msg) {
                        JhtDialog.showError(getActivity(), msg);
                        dismissProgress();
                    }
                });
    }

    /**
     * Resets all l-order state and the KUAIDIJIAOJIE remark, then tells other screens that the
     * data and quantities changed.
     */
    private void clearCheckGoodsData() {
        BillingDataManager.getInstance().clearLOrderMsg();
        mAdapter.setNewData(null);
        setLOrderQty();
        mReceiveGoodsRemark = "";
        setRemarkView(false);
        ((BaseActivity) getActivity()).playEnd();
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CHECK_GOODS_CLEAR);
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
    }


    /*
            下单提交采购入库
         */
    private void beforeDoPurchseOrderStepFirst() {
        // First step of a purchase commit: checks that every SKU has a positive cost price, or
        // asks before continuing.
        final ArrayList<SkuCheckModel> skuDatas = BillingDataManager.getInstance().getSelectedSkus();
        if (skuDatas != null && skuDatas.size() > 0) {
            // all() emits true only if every element is non-null with cost_price above 0. The
            // check runs on the io scheduler and the result is handled on the main thread.
            Observable.fromIterable(skuDatas).all(new Predicate<SkuCheckModel>() {
                @Override
                public boolean test(SkuCheckModel checkModel) throws Exception {
                    return checkModel != null && StringUtil.toDouble(checkModel.cost_price) > 0;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        Log.d("onNext", "accept");
                        beforeDoPurchaseStepSecond(skuDatas);
                    } else {
                        // Cancel does nothing and confirm continues. A single SKU at price 0 is
                        // enough to show this dialog.
                        JhtDialog.showConfirm(mFragmentActivity, "存在价格为0的商品，是否继续开单？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                beforeDoPurchaseStepSecond(skuDatas);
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
     * Second step of a purchase commit. SKUs with a changed cost price trigger a choice of whether
     * to save them as historical cost. The left button saves (true) and the right one does not
     * (false).
     */
    private void beforeDoPurchaseStepSecond(final ArrayList<SkuCheckModel> skuDatas) {
        //判断是否存在更改了历史进货价的商品，是的话就弹出进货更新规则选择
        ArrayList<SkuCheckModel> skus = getCostPriceUpdatedSkuArray(skuDatas);
        // Without such SKUs, the order is saved directly and no historical cost is saved.
        if (skus.size() > 0) {
            mPriceRuleSelector = new PriceRuleSelector(getActivity(), skus, true);
            mPriceRuleSelector.showDialog();
            mPriceRuleSelector.setOnRuleClickListener(new PriceRuleSelector.OnRuleClickListener() {
                @Override
                public void leftClick() {
                    doPurchaseOrder(skuDatas, true);
                }

                @Override
                public void rightClick() {
                    doPurchaseOrder(skuDatas, false);
                }
            });
        } else {
            doPurchaseOrder(skuDatas, false);
        }
    }

    /**
     * Builds and posts the purchase save request, then computes the in and out totals shown on the
     * success page. getSupplierModel must be non-null here.
     */
    private void doPurchaseOrder(ArrayList<SkuCheckModel> skuDatas, boolean is_save_his_cost_price) {
        showProgress();
        final SaveOtherInRequestModel2 model = new SaveOtherInRequestModel2();
        model.seller_id = BillingDataManager.getInstance().getSupplierModel().supplier_id;
        model.seller = BillingDataManager.getInstance().getSupplierModel().name;
        model.remark = BillingDataManager.getInstance().remark;
        // The same timestamp serves as order id and duplicate-submit key. It is renewed only after
        // a successful save or clear(), so a retry after a failure resends the same value.
        model.so_id = model._noRepeat = mPurchaseOrderTimeStamp;
        // A JSON round trip converts the SKUs to SkuModel items in the same order. The index-based
        // loop below relies on that order.
        model.items = JSON.parseArray(JSON.toJSONString(skuDatas), SkuModel.class);
        if (BillingDataManager.getInstance().getSelectWareHouseEntity() != null && BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
            model.wms_co_id = BillingDataManager.getInstance().getSelectWareHouseEntity().id;
        }
        model.is_save_his_cost_price = is_save_his_cost_price;//历史进货价规则 is_save_his_cost_price boolean 是否默认更新历史进货价
        int totalInQty = 0;
        int totalOutQty = 0;
        String totalInAmount = "0";
        String totalOutAmount = "0";
        boolean hasInSku = false;
        // Positive quantities count as stock in, and zero or negative as stock out, with amounts
        // taken on absolute quantities. Example: qty 3 at "10" and qty -2 at "5" give in 3/"30"
        // and out 2/"10".
        for (int i = 0; i < skuDatas.size(); i++) {
            model.items.get(i).qty = "" + skuDatas.get(i).checked_qty;
            //计算总金额
            String amount = CurrencyUtil.multiplyBigDecimal(skuDatas.get(i).cost_price, "" + Math.abs(skuDatas.get(i).checked_qty));
            if (skuDatas.get(i).checked_qty > 0) {
                totalInQty += Math.abs(StringUtil.toInt(model.items.get(i).qty));
                totalInAmount = CurrencyUtil.addBigDecimal(totalInAmount, amount);
                hasInSku = true;
            } else {
                totalOutQty += Math.abs(StringUtil.toInt(model.items.get(i).qty));
                totalOutAmount = CurrencyUtil.addBigDecimal(totalOutAmount, amount);
            }
            if (skuDatas.get(i).checked_qty > 0) {
                hasInSku = true;
            }
        }
        //采购入库
        if (BillingDataManager.getInstance().getRukuOrderDetailModel() != null) {
            // io_id and type are set only when an existing receipt is loaded. The type is "采购进仓"
            // if any quantity is positive, otherwise "采购退货".
            model.io_id = BillingDataManager.getInstance().getRukuOrderDetailModel().io_id;//采购单入库io_id
            model.type = hasInSku ? "采购进仓" : "采购退货";
        }

        List<Object> arrays = new ArrayList<>();
        arrays.add(JSONObject.toJSONString(model));
        // These values are copied into finals so the callback can read them after the loop.
        final String user = model.seller;
        final boolean finalHasInSku = hasInSku;
        final String finalTotalInAmount = totalInAmount;
        final int finalTotalInQty = totalInQty;
        final String finalTotalOutAmount = totalOutAmount;
        final int finalTotalOutQty = totalOutQty;
        JustRequestUtil.post("/jht/webapi/purchaseorder.aspx", "SaveInoutNew", arrays,
                new RequestCallBack<ArrayList<Integer>>() {
                    @Override
                    public void onSuccess(ArrayList<Integer> o, String msg) {
                        //记录新的时间戳
                        mPurchaseOrderTimeStamp = DateUtil.timeStamp();
                        // A fresh timestamp here makes the next purchase order a distinct
                        // submission.
                        PricePwdCheckHelper.getInstance().clear();
                        Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
                        intent.putExtra("user", user);
                        // The first returned id, if any, is passed on to the success page.
                        if (o.size() > 0)
                            intent.putExtra("id", "" + o.get(0));
                        intent.putExtra("remark", BillingDataManager.getInstance().remark);
                        if (finalHasInSku) {
                            showToast("入库成功");
                            intent.putExtra("totalAmount", finalTotalInAmount);
                            intent.putExtra("totalQty", "" + finalTotalInQty);
                            intent.putExtra("printTypeEnum", PrintTypeEnum.PURCHASE_IN);
                            startActivity(intent);
                        } else {
                            showToast("退货成功");
                            intent.putExtra("totalAmount", finalTotalOutAmount);
                            intent.putExtra("totalQty", "" + finalTotalOutQty);
                            intent.putExtra("printTypeEnum", PrintTypeEnum.PURCAASE_OUT);
                            startActivity(intent);
                        }
                        // The local reset and the broadcast run after the success screen has been
                        // started.
                        clear();
                        dismissProgress();
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
                    }

                    @Override
                    public void onFailure(int s, String msg) {
                        JhtDialog.showError(getActivity(), msg);
                        dismissProgress();
                    }
                });

    }

    /**
     * Opens a number pad and applies the entered quantity to every size of the color.
     */
    private void showUpdateQtyPopu(ColorSkusModel orderSkusModel, int position) {
        final ColorSkusModel colorEntity = orderSkusModel;
        final InputWindow window = new InputWindow(mFragmentActivity, null);
        window.apply();
        window.setPointText("");
        window.init(orderSkusModel.color, "数量");
        window.setTipViewVisible(false);
        window.showAtLocation(mFragmentActivity.getWindow().
                peekDecorView(), Gravity.BOTTOM, 0, 0);
        window.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String object) {
                if (StringUtil.isEmpty(object)) return;
                // For return rows a minus sign is added: "5" becomes "-5". "0" and input that
                // already contains "-" are left as they are.
                if (colorEntity.billType == BillType.RETURN && !object.equals("0") && !object.contains("-")) {
                    object = "-" + object;
                }
                for (int i = 0; i < colorEntity.skus.size(); i++) {
                    colorEntity.skus.get(i).checked_qty = StringUtil.toInt(object);
                }

                // A quantity of 0 removes the color. A true result from removeColorSku rebuilds
                // the list; otherwise only the row goes.
                if (StringUtil.toInt(object) == 0) {
                    if (BillingDataManager.getInstance().removeColorSku(colorEntity)) {
                        notifyPage();
                    } else {
                        mAdapter.remove(position);
                    }
                } else {
                    mAdapter.notifyItemChanged(position);
                }
                // After a removal, position may point at the next row or past the end, which is
                // why the size is checked first.
                if (mAdapter.getData() != null && !mAdapter.getData().isEmpty()
                        && position < mAdapter.getData().size()) {
                    GroupItem supItem = (GroupItem) ((GroupItem) mAdapter.getData().get(position)).getExtraData();
                    if (supItem != null) {
                        mAdapter.notifyItemChanged(mAdapter.getData().indexOf(supItem));
                    }
                }
                calculateQtyAndAmount();
            }
        });
    }

    /**
     * Sets one price for every SKU of every color of the goods. Purchase orders write cost_price
     * and other types write sale_price.
     */
    private void showUpdateGoodsPricePopu(final GoodsModel model) {
        final InputWindow window = new InputWindow(mFragmentActivity, null);
        window.apply();
        window.setPointText("·");
        window.init("售价", "");
        window.showAtLocation(mFragmentActivity.getWindow().
                peekDecorView(), Gravity.BOTTOM, 0, 0);
        window.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String object) {
                closeSwipeMenuLayout();
                if (StringUtil.isEmpty(object)) return;
                // Each SKU changed here is also logged as an analytics event.
                for (ColorSkusModel colorSkusModel : model.color_skus) {
                    for (SkuCheckModel skus : colorSkusModel.skus) {
                        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                            skus.cost_price = object;
                            addUpdatePriceEvent(skus, "return");
                        } else {
                            skus.sale_price = object;
                            addUpdatePriceEvent(skus, "sale");
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                calculateQtyAndAmount();
            }
        });
    }

    /**
     * 修改调整价格
     *
     * @param skus
     * @param type
     */
    private void addUpdatePriceEvent(SkuCheckModel skus, String type) {
        // Sends an analytics string of the form i_id*properties_value*price. Any exception is
        // swallowed so the price edit still completes.
        try {
            String str = "";
            if (type.equals("sale")) {
                str = skus.i_id + "*" + skus.properties_value + "*" + skus.sale_price;
            } else {
                str = skus.i_id + "*" + skus.properties_value + "*" + skus.cost_price;
            }
            UMengEvent.addUpdatePriceEvent(SmallApp.getAppContext(), str);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the goods popup for a color row. Other row types are ignored.
     */
    private void showSkusPopu(int position) {
        // Returns early while a popup is already open; see isGoodsPopuShowing.
        if (this.isGoodsPopuShowing) return;

        List<GroupItem> data = mAdapter.getData();

        // Rejects stale positions, for example after a deletion shrank the list.
        if (data != null && position >= data.size()) {
            return;
        }

        GroupItem groupItem = data.get(position);
        if (groupItem.getItemType() == 1) {
            GroupItem groupItemTitle = (GroupItem) groupItem.getExtraData();
            GoodsModel goodsModel = (GoodsModel) groupItemTitle.getData();
            ColorSkusModel model = (ColorSkusModel) groupItem.getData();
            // The popup gets the goods' whole color list and starts on the tapped color's index.
            showGoodsPopu(goodsModel.color_skus.indexOf(model), goodsModel.color_skus);
        }
    }

    /**
     * Shows a popup over the goods' colors. On commit, it copies quantities and prices back into
     * colorSkusModels by matching indexes, so the popup's list must be parallel to it.
     */
    private void showGoodsPopu(int colorPosition, final ArrayList<ColorSkusModel> colorSkusModels) {
        // Set before show() and cleared in onDismiss, so every close path releases it.
        this.isGoodsPopuShowing = true;
        goodsPopu = new GoodsPopu();
        goodsPopu.setOnCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies quantity, sale price and cost price for each size. Colors whose sizes all
                // end at 0 are collected for removal.
                List<ColorSkusModel> allData = goodsPopu.getAllData();
                List<ColorSkusModel> removeList = new ArrayList<>();
                for (int j = 0; j < allData.size(); j++) {
                    boolean isEmpty = true;
                    for (int i = 0; i < allData.get(j).skus.size(); i++) {
                        ((ColorSkusModel) colorSkusModels.get(j)).skus.get(i).checked_qty = allData.get(j).skus.get(i).checked_qty;
                        ((ColorSkusModel) colorSkusModels.get(j)).skus.get(i).sale_price = allData.get(j).skus.get(i).sale_price;
                        ((ColorSkusModel) colorSkusModels.get(j)).skus.get(i).cost_price = allData.get(j).skus.get(i).cost_price;
                        if (((ColorSkusModel) colorSkusModels.get(j)).skus.get(i).checked_qty != 0) {
                            isEmpty = false;
                        }
                    }
                    if (isEmpty) {
                        removeList.add((ColorSkusModel) colorSkusModels.get(j));
                    }
                }

                // Empty colors are dropped from the goods' own list and from the manager.
                if (removeList.size() > 0) {
                    colorSkusModels.removeAll(removeList);
                    for (ColorSkusModel model : removeList) {
                        BillingDataManager.getInstance().removeColorSku(model);
                    }
                }
                // Clears the popup's data list after the values have been copied back.
                allData.clear();
                notifyPageOnly();
                goodsPopu.dismiss();
                ((com.tortarel.common_base.basemvp.baseabstract.BaseActivity) getActivity()).playEnd();
            }
        });
        // The same list object is passed in the arguments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("allData", colorSkusModels);
        bundle.putBoolean("isFromBillingPage", true);
        bundle.putInt("colorPosition", colorPosition);
        goodsPopu.setArguments(bundle);
        goodsPopu.show(getChildFragmentManager(), "tag");
        goodsPopu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isGoodsPopuShowing = false;
                goodsPopu = null;
            }
        });
    }

    /**
     * Closes any open swipe menu, so a row that stayed swiped open after a delete or price edit
     * snaps back.
     */
    private void closeSwipeMenuLayout() {
        SwipeMenuLayout swipeMenuLayout = SwipeMenuLayout.getViewCache();
        if (swipeMenuLayout != null) {
            swipeMenuLayout.quickClose();
        }
    }

    /**
     * Sets one price for every size of a single color. Purchase orders write cost price and other
     * types write sale price.
     */
    private void showFixColorPrice(final ColorSkusModel colorSkusModel) {
        final InputWindow window = new InputWindow(mFragmentActivity, null);
        window.apply();
        window.setPointText("·");
        window.init("价格", "");
        window.showAtLocation(mFragmentActivity.getWindow().
                peekDecorView(), Gravity.BOTTOM, 0, 0);
        window.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String object) {
                closeSwipeMenuLayout();
                if (StringUtil.isEmpty(object)) return;
                for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                    SkuCheckModel skus = colorSkusModel.skus.get(i);
                    if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                        skus.cost_price = object;
                        addUpdatePriceEvent(skus, "return");
                    } else {
                        skus.sale_price = object;
                        addUpdatePriceEvent(skus, "sale");
                    }
                }
                mAdapter.notifyDataSetChanged();
                calculateQtyAndAmount();
            }
        });
    }

    /**
     * 计算总金额
     */
    WrapLayout wrapLayout;

    /**
     * Recalculates totals in the manager, then rebuilds the summary: optional sale and return
     * chips, the total quantity, and the amount. Each chip string ends in a #999999 suffix that is
     * passed to WrapLayout.setData with the text.
     */
    private void calculateQtyAndAmount() {
        // Must run first, because everything below reads the manager's fresh totals.
        BillingDataManager.getInstance().calculateQtyAndAmount();
        wrapLayout = (WrapLayout) findViewById(R.id.amount_view);
        wrapLayout.removeAllViews();
        List<String> listData = new ArrayList<>();
        // The label is "进" only for a supplier on a purchase order, otherwise "售".
        String typeStr = BillingDataManager.getInstance().type == Type.SUPPLIER &&
                BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ? "进" : "售";
        // Chips appear only for SUPPLIER when both the sale and return quantities are non-zero.
        // Transfer chips show quantities without amounts.
        if (BillingDataManager.getInstance().getSaleQty() != 0) {
            if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
                if (BillingDataManager.getInstance().getReturnQty() != 0) {
                    String saleAmountStr = "";
                    String returnAmountStr = "";
                    if (BillingDataManager.getInstance().orderType != OrderType.REQUISITION) {
                        saleAmountStr = ":" + CurrencyUtil.getCurrencyFormat(BillingDataManager.getInstance().saleAmount);
                        returnAmountStr = ":" + CurrencyUtil.getCurrencyFormat(BillingDataManager.getInstance().returnAmount);
                    }
                    listData.add(typeStr + "(" + BillingDataManager.getInstance().getSaleQty() + ")" + saleAmountStr + "#999999");
                    // The return quantity is shown negated. If getReturnQty() is -2, the chip
                    // reads "退(2)".
                    listData.add("退(" + (-BillingDataManager.getInstance().getReturnQty()) + ")" + returnAmountStr + "#999999");
                }
            }
        }
        wrapLayout.setData(listData, getActivity(), 14, 5, 0, 0, 0, 0, 0, 0, 0);

        StringBuilder builder = new StringBuilder();
        builder.append("共(");
        // The total is sale minus return. With sale 5 and return -2 it shows "共(7)".
        builder.append(BillingDataManager.getInstance().getSaleQty() - BillingDataManager.getInstance().getReturnQty());
        builder.append(")");
        // Transfers show no amount, so no colon is added after the count.
        if (BillingDataManager.getInstance().orderType != OrderType.REQUISITION) {
            builder.append(":");
        }

        totalQtyText.setText(builder.toString());
        // Purchase orders without cost-price visibility replace every amount with "***" and
        // rebuild the chips in the same masked form.
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && !BillingDataManager.getInstance().showCostPrice) {
            totalAmountText.setText("***");
            wrapLayout.removeAllViews();
            listData.clear();
            if (BillingDataManager.getInstance().getSaleQty() != 0) {
                if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
                    if (BillingDataManager.getInstance().getReturnQty() != 0) {
                        listData.add(typeStr + "(" + BillingDataManager.getInstance().getSaleQty() + "):***#999999");
                        listData.add("退(" + (-BillingDataManager.getInstance().getReturnQty()) + "):***#999999");
                    }
                }
            }
            wrapLayout.setData(listData, getActivity(), 14, 5, 0, 0, 0, 0, 0, 0, 0);
        } else {
            String amount = CurrencyUtil.getCurrencyFormat(BillingDataManager.getInstance().totalAmount);
            totalAmountText.setText(amount);
            // Green when the formatted amount contains "-", otherwise red.
            totalAmountText.setTextColor(Color.parseColor(amount.contains("-") ? "#0EB365" : "#D9353C"));
        }


        totalAmountText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? View.GONE : View.VISIBLE);

        // Other screens are told the quantities changed on every recalculation.
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
    }

    /**
     * Non-empty while a sale is being edited through the sign flow. It switches the commit label
     * to "确认改单", hides the menu and badge, blocks warehouse changes and flags the pay request.
     */
    private String mKH_io_id;

    /**
     * The last menu built. showMenuLayout reads item views from it.
     */
    RightSelectWindow menuWindow;

    /**
     * 显示头部菜单栏
     */
    private void showMenuLayout() {
        // The menu needs both the general billing permission and the one for the current type.
        // Types other than sale and purchase check an empty key.
        boolean kaidanEnable = JustSP.getInstance().isShow("@开单");

        String[] menuName = null;
        String limitStr = "";
        String stockLimitStr = "";
        switch (BillingDataManager.getInstance().orderType) {
            case SALE_ORDER:
                limitStr = "@开单-销售单";
                stockLimitStr = "没有销售单权限";
                break;
            case PURCHASE_ORDER:
                limitStr = "@开单-进货单";
                stockLimitStr = "没有进货单权限";
                break;
            default:
                limitStr = "";
                stockLimitStr = "没有开单权限";
                break;
        }

        boolean billigEnable = JustSP.getInstance().isShow(limitStr);
        if (kaidanEnable && billigEnable) {//用来判断是否销售单和进货单权限
            // SUPPLIER gets the full list, a shorter one for purchase, and two items for
            // KUAIDIJIAOJIE. Other user types always get the dapei list.
            menuName = new String[]{"挂起当前", "加载挂起", "历史拿货", "标签打印", "重置", "添加备注", "排序"};
            if (BillingDataManager.getInstance().type == Type.SUPPLIER
                    && BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER)
                menuName = new String[]{"标签打印", "添加备注", "重置"};
            else if (BillingDataManager.getInstance().type == Type.SUPPLIER
                    && BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
                menuName = new String[]{"添加备注", "重置"};
            }

            // The condition below decides which of the two arrays the window receives.
            String[] dapeiMenuName = new String[]{"挂起当前", "加载挂起", "重置", "排序"};
            RightSelectWindow window = new RightSelectWindow(getActivity(), null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String item) {
                    switch (item) {
                        case "挂起当前":
                            // Hanging needs at least one selected SKU and a customer. Without a
                            // customer, the picker opens.
                            if (BillingDataManager.getInstance().getSelectedSkus().size() == 0) {
                                showToast("请先选择商品");
                                return;
                            }
                            // The progress dialog is closed by hangCheckOutSuccess or onLoadFail.
                            if (BillingDataManager.getInstance().getDrpModel() != null && !drpText.getText().toString().equals("")) {
                                showProgress();
                                mPresenter.hangCheckOut();
                            } else {
                                chooseDrpOrSupplier();
                                showToast("请先选择采购商");
                            }
                            break;
                        case "加载挂起":
                            // Loading from the menu must not merge the current goods; see
                            // loadHangData's hasLocalData.
                            isFromChooseDrpAndHangData = false;
                            startActivityForResult(new Intent(getActivity(), HangListActivity.class), REQUEST_GET_HANG);
                            break;
                        case "历史拿货":
                            Intent in = new Intent();
                            in.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                            in.putExtra("orderTabEnum", OrderTabEnum.ALL);
                            in.putExtra("checkDrpOrder", true);
                            LocalBroadcasts.sendLocalBroadcast(in);
                            break;
                        case "重置":
                            // KUAIDIJIAOJIE resets its l-order data. Every other type uses the
                            // general doRest.
                            if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE)
                                resetReceiveOrStallGoods();
                            else
                                doRest();
                            break;
                        case "标签打印":
                            printSkus();
                            break;
                        case "添加备注":
                            showAddRemarkPopu("添加备注");
                            break;
                        case "排序":
                            // Flips the sort direction and rebuilds the list in the new order.
                            isOppositeSort = !isOppositeSort;
                            notifyPage();
                            break;
                    }
                }
            }, new RightSelectWindow.OnItemLongClickListener() {
                // A long press on label printing opens the printer picker instead of printing.
                @Override
                public void onItemClick(String item) {
                    switch (item) {
                        case "标签打印":
                            PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.TAGS);
                            printManager.showPrintersDialog(-1);
                            break;
                    }
                }
            }, BillingDataManager.getInstance().type == Type.SUPPLIER ? menuName : dapeiMenuName);
            menuWindow = window;

            // Only the dapei menu has "加载挂起" and "排序", so these item lookups happen only when that
            // list was used.
            if (BillingDataManager.getInstance().type != Type.SUPPLIER && BillingDataManager.getInstance().orderType != OrderType.PURCHASE_ORDER) {
                loadHangText = menuWindow.getItemText("加载挂起");
                loadHangText.setText("加载挂起");
                // Appends the badge count to the item and colors that count red.
                loadHangText.setText(("加载挂起 ").concat(mBadgeView.getText().toString()));
                StringUtil.setSignedTxtSpan(loadHangText, 0, Color.parseColor("#ff0000"), 0, mBadgeView.getText().toString());
                TextView sortBtn = menuWindow.getItemText("排序");
                Drawable nav = getResources().getDrawable(isOppositeSort ? R.drawable.arrow_up_red : R.drawable.arrow_down_red);
                // Bounds must be set explicitly for setCompoundDrawables to show the icon.
                nav.setBounds(0, 0, 28, 38);//必须设置图片大小，否则不显示
                sortBtn.setCompoundDrawables(null, null, nav, null);
            }
            menuWindow.show(menuBtn, 0, 0);
        } else {
            showToast(stockLimitStr + "，请联系管理员开通");
        }
    }

    /**
     * Edits the remark. KUAIDIJIAOJIE keeps its remark separately and saves it to the server;
     * other types store it in the manager and in any loaded order detail.
     */
    private void showAddRemarkPopu(String title) {
        String remark = BillingDataManager.getInstance().remark;
        if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
            remark = mReceiveGoodsRemark;
        }
        JhtDialog.showHighInputText(getActivity(), title, remark, new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String string) {
                // For local types an empty input clears the remark without a toast, and
                // setRemarkView then hides the bar.
                if (BillingDataManager.getInstance().orderType != OrderType.KUAIDIJIAOJIE) {
                    BillingDataManager.getInstance().remark = string;
                    if (BillingDataManager.getInstance().getOrderDetailModel() != null) {
                        BillingDataManager.getInstance().getOrderDetailModel().remark = string;
                    }
                    if (!StringUtil.isEmpty(string)) {
                        showToast("添加成功");
                    }
                    setRemarkView(true);
                } else {
                    // The server call needs the gh_id of the first entry, so it refuses when no
                    // entries exist.
                    ArrayList<LOrderModel> orderModelList = BillingDataManager.getInstance().getlOrderModels();
                    if (orderModelList == null || orderModelList.isEmpty()) {
                        showToast("请先添加单据");
                        return;
                    }
                    saveGoodHandRemark(string, orderModelList.get(0).gh_id);
                }
            }
        });
    }

    /**
     * Saves the KUAIDIJIAOJIE remark under gh_id. The local copy changes only after the server
     * accepts it.
     */
    private void saveGoodHandRemark(final String remark, String gh_id) {
        showProgress();
        List<Object> params = new ArrayList<>();
        final JSONObject object = new JSONObject();
        object.put("gh_id", gh_id);
        object.put("remark", remark);
        params.add(object.toJSONString());
        NetHelper.post("/jht/webapi/goodshand.aspx", "SaveGoodHandRemark", params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        mReceiveGoodsRemark = remark;
                        setRemarkView(true);
                        showToast("添加成功");
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int s, String msg) {
                        JhtDialog.showError(getActivity(), msg);
                        dismissProgress();
                    }
                });
    }

    /**
     * KUAIDIJIAOJIE remark, kept apart from the manager's remark and reset by clearCheckGoodsData.
     */
    String mReceiveGoodsRemark = "";

    /**
     * Shows the bar only when isShow is true and the remark for the current type is non-empty. In
     * every other case the bar is hidden and its text blanked.
     */
    private void setRemarkView(boolean isShow) {
        if (mRemarkView == null) return;
        String remark = BillingDataManager.getInstance().remark;
        if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
            remark = mReceiveGoodsRemark;
        }
        // Example: setRemarkView(true) with an empty remark still hides the bar.
        if (isShow && StringUtil.isNotEmpty(remark)) {
            mRemarkView.setVisibility(View.VISIBLE);
            mRemarkTv.setText(remark);
        } else {
            mRemarkView.setVisibility(View.GONE);
            mRemarkTv.setText("");
        }
    }

    /**
     * Prints labels for every listed SKU, one copy per unit of checked_qty.
     */
    private void printSkus() {
        final ArrayList<SkuCheckModel> skuArray = BillingDataManager.getInstance().allSkuArray;
        if (skuArray == null || skuArray.isEmpty()) {
            showToast("请先选择商品");
            return;
        }

        JSONArray array = new JSONArray();
        if (skuArray != null) {
            // Example: sku S1 with qty 3 becomes {"sku_id":"S1","copies":3}.
            for (SkuCheckModel item : skuArray) {
                JSONObject object = new JSONObject();
                object.put("sku_id", item.sku_id);
                object.put("copies", item.checked_qty);
                array.add(object);
            }
        }
        JSONObject holdObject = new JSONObject();
        holdObject.put("skus", array);
        PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.TAGS);
        printManager.print(holdObject);
        UMengEvent.addPrintTagsEvent(getActivity(), "开单打印条码");
    }

    /**
     * Clears the order after confirmation if a supplier, customer or SKUs exist. Otherwise it
     * clears only a stored remark, or reports that nothing needs clearing.
     */
    private void doRest() {
        if (BillingDataManager.getInstance().getSupplierModel() != null || BillingDataManager.getInstance().getDrpModel() != null
                || BillingDataManager.getInstance().allSkuArray.size() > 0) {
            // The first listener is the cancel action and does nothing.
            JhtDialog.showConfirm(getActivity(), "确认清空数据", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
                            clear();
                            showToast("清空成功");
                        }
                    });
        } else {
            // With no order data, only the remark can be cleared, and no confirmation is asked.
            if (StringUtil.isNotEmpty(BillingDataManager.getInstance().remark)) {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
                BillingDataManager.getInstance().remark = "";
                setRemarkView(false);
                showToast("清空成功");
            } else {
                showToast("无可清空数据");
            }
        }
    }


    /**
     * 清空当前数据 重新开单
     */
    private void clear() {
        //记录新的时间戳
        mPurchaseOrderTimeStamp = DateUtil.timeStamp();
        // A new timestamp means the next purchase is treated as a new submission.
        mKH_io_id = "";
        mLastSelectTypeByScan = SELECT_TYPE_BY_SCAN.NONE;
        selectedDrpModel = null;
        setRemarkView(false);
        // The manager is cleared before calculateQtyAndAmount, so the totals redraw as zero.
        BillingDataManager.getInstance().clear();
        PricePwdCheckHelper.getInstance().clear();
        setDrpTextTag("", "");
        // The customer text is redrawn only if the manager still holds a customer after its own
        // clear.
        calculateQtyAndAmount();
        if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                if (BillingDataManager.getInstance().getDrpModel() != null) {
                    drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                    setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
                    mBadgeView.setVisibility(mBadgeView.getBadgeCount() <= 0 ? View.GONE : View.VISIBLE);
                } else {
                    drpText.setText("");
                }
            }
        }
        // Empties the list directly instead of rebuilding it from the manager.
        mAdapter.setNewData(null);
        updateOrderHeadLayout.setVisibility(View.GONE);

        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_SEARCHPAGE);
        // Runs last so the default warehouse is chosen for an empty order, which is when
        // handlerWarehouseWhenChange resets the choice.
        setDefaultWarehous();

    }

    /**
     * Refreshes permissions and content each time the fragment becomes visible, but only while it
     * is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && isVisibleToUser) {
            refreshRolePermission();
            // KEHUQIANSHOU shows no list, so the adapter is emptied.
            if (BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU) {
                mAdapter.setNewData(null);
            } else if (BillingDataManager.getInstance().orderType != OrderType.CHECKGOODS
                    && BillingDataManager.getInstance().orderType != OrderType.KUAIDIJIAOJIE) {
                totalAmountText.setVisibility(View.VISIBLE);
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    mPresenter.getHandList();
                }
                refreshWarehouse();
                // The list is rebuilt only when the manager has SKUs but the adapter is empty.
                if (BillingDataManager.getInstance().allSkuArray.size() > 0
                        && (mAdapter.getData() == null || mAdapter.getData().size() == 0)) {
                    notifyPageOnly();
                }
            } else {
                // CHECKGOODS and KUAIDIJIAOJIE show their l-order rows instead of goods.
                showCheckGoodsData();
            }
        }
    }

    /**
     * Builds one type-2 row per LOrderModel, in list order. Row positions and l-order indexes
     * depend on this one-to-one layout.
     */
    private void showCheckGoodsData() {
        List<GroupItem> groupItems = new ArrayList<>();
        ArrayList<LOrderModel> lOrderModels = BillingDataManager.getInstance().getlOrderModels();
        if (lOrderModels != null) {
            for (LOrderModel model : lOrderModels) {
                GroupItem groupItem = new GroupItem();
                groupItem.setType(2);
                groupItem.setData(model);
                groupItems.add(groupItem);
            }
        }
        mAdapter.setNewData(groupItems);
        setLOrderQty();
    }

    /**
     * Only CHECKGOODS and KUAIDIJIAOJIE get the package line. For example, 3 rows and 5 orders
     * give "共计：3个包裹 （5个订单）", with the order part grey.
     */
    private void setLOrderQty() {
        if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS
                || BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
            List<GroupItem> data = mAdapter.getData();
            int packageCount = data != null ? data.size() : 0;
            String orderCountStr = "（" + BillingDataManager.getInstance().getLOrdersCount() + "个订单）";
            totalQtyText.setText("共计：" + packageCount + "个包裹 " + orderCountStr);
            StringUtil.setSignedTxtSpan(totalQtyText, 13, Color.parseColor("#999999"), 0, orderCountStr);
        }
        // Hides the amount whatever the type. Callers in goods modes redraw it through
        // calculateQtyAndAmount.
        totalAmountText.setVisibility(View.GONE);
    }


    /**
     * false means normal order. The menu flips it and notifyPage passes it to the presenter.
     */
    boolean isOppositeSort = false;//排序顺序

    /**
     * Rebuilds the list. After orderScanBilling it then fires one automatic commit.
     */
    @Override
    public void notifyPage() {
        notifyPageOnly();
        // The flag is cleared before the click, so a commit that leads back here does not loop.
        if (fromScanBillingFragment) {
            fromScanBillingFragment = false;
            commitBtn.callOnClick();
        }
    }

    /**
     * Rebuilds rows from the manager through the presenter and recomputes the totals. It never
     * commits.
     */
    public void notifyPageOnly() {
        List<GroupItem> goodsArray = mPresenter.getBillingDataList(isOppositeSort);
        mAdapter.setNewData(goodsArray);
        calculateQtyAndAmount();
    }

    /**
     * 显示改单低于定义售价dialog，提示用户根据定义售价改单
     *
     * @param model
     * @param tipMsg
     * @param payState
     */
    @Override
    public void showLessPriceDialog(final OrderModel model, String tipMsg, final SaleOrderType payState, final boolean hasUpdatePrice) {
        // Cancel does nothing. Confirm goes to payment for PAY; for other states it shows the
        // customer-price dialog if prices changed, otherwise it calls doYupeihuo.
        JhtDialog.showConfirm(getActivity(), tipMsg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (payState == SaleOrderType.PAY) {
                            gotoPayActivity(model);
                        } else if (hasUpdatePrice) {
                            showUpdateDrpPriceDialog(model);
                        } else {
                            doYupeihuo(model);
                        }
                    }
                });
    }

    /**
     * Confirms that the edited prices become this customer's prices, then calls doYupeihuo.
     */
    @Override
    public void showUpdateDrpPriceDialog(final OrderModel model) {
        JhtDialog.showConfirm(getActivity(), "已修改商品价格，该采购商以后使用此价格开单",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doYupeihuo(model);
                    }
                });
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    /**
     * The badge is visible only when the count is non-zero, the type is sale and no sign edit is
     * active.
     */
    @Override
    public void notifyHangCount(int count) {
        mBadgeView.setBadgeCount(count);
        if (count != 0 && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER)
            mBadgeView.setVisibility((BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER || StringUtil.isEmpty(mKH_io_id)) ? View.VISIBLE : View.GONE);
        else
            mBadgeView.setVisibility(View.GONE);
    }

    /**
     * Re-enables commit, opens the transfer list page and clears the order.
     */
    @Override
    public void createAllocateOutSuccess() {
        commitBtn.setEnabled(true);
        dismissProgress();
        showToast("申请调拨成功");

        Intent intent = new Intent(mFragmentActivity, JstWebViewActivity.class);
        intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/transfer/list.html");
        intent.putExtra("color", "#ffffff");
        ((MainOldActivity) mFragmentActivity).startActivityAni(intent);

        clear();
    }

    /**
     * 申请调拨出库单 操作失败 返回的数据
     *
     * @param response
     */
    @Override
    public void stockFailedUI(CreateAllocateResponse response) {
        // Re-enables commit. When the response lists SKUs, they are shown in the return dialog.
        commitBtn.setEnabled(true);
        dismissProgress();
        if (response != null && Lists.notEmpty(response.datas)) {
            showAllocteBackGoodsDialog(response.msg, response.datas);
        }
    }

    String allocateRemark;

    /**
     * 判断skusModel 是否存在checked_qty <= 0
     *
     * @param
     */
    private void allocateSkuQtyithZero(ArrayList<SkuCheckModel> skuDatas) {
        // Validates the transfer SKUs, then submits them through the presenter. Any SKU with
        // quantity 0 or below stops the request and is listed instead; for example, quantities 3
        // and 0 list only the second.
        if (Lists.notEmpty(skuDatas)) {
            showProgress();
            ArrayList<SkuCheckModel> skus = new ArrayList<>();
            for (SkuCheckModel skuCheckModel : skuDatas) {
                if (skuCheckModel != null && skuCheckModel.checked_qty <= 0) {
                    skus.add(skuCheckModel);
                }
            }
            if (!Lists.notEmpty(skus)) {
                CreateAllocateModel allocateModel = new CreateAllocateModel();
                allocateModel.out_co_id = mFromRequisitionWarehouse.id;
                allocateModel.in_co_id = mToRequisitionWarehouse.id;
                allocateModel.remark = BillingDataManager.getInstance().remark;
                // The io id is included only when an existing transfer is being edited, so the
                // server updates it instead of creating a new one.
                if (BillingDataManager.getInstance().hasAllocateOrderIOID()) {
                    allocateModel.io_id = BillingDataManager.getInstance().getAllocateOrderIOID();
                }
                // Converts the SKUs to request items with a JSON round trip.
                allocateModel.items = JSONObject.parseArray(JSON.toJSONString(skuDatas), CreateAllocateModel.CreateAllocateParm.class);
                mPresenter.createAllocateOut(allocateModel);

            } else {
                commitBtn.setEnabled(true);
                dismissProgress();
                showAllocteBackGoodsDialog("", skus);
            }
        } else {
            commitBtn.setEnabled(true);
        }
    }

    /**
     * 提示要移出 开单页面的 sku
     */
    private void showAllocteBackGoodsDialog(String msg, ArrayList<SkuCheckModel> skusZeroQty) {
        // An empty or null list shows nothing.
        if (Lists.notEmpty(skusZeroQty)) {
            mAllocateListSelector = new AllocateDialogSelector(mFragmentActivity, msg, skusZeroQty);
            mAllocateListSelector.showDialog();
        }
    }

    /**
     * Prints the summary by the gh_id of the first entry. It needs at least one scanned id.
     */
    private void printKuaidiOrder() {
        Map<String, ArrayList<String>> lIdParamsMap = BillingDataManager.getInstance().getlIdParamsMap();
        if (lIdParamsMap.isEmpty()) {
            showToast("请扫描快递单号");
            return;
        }
        ArrayList<LOrderModel> lOrderModels = BillingDataManager.getInstance().getlOrderModels();
        String ghId = lOrderModels.get(0).gh_id;
        PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.PRINT_GOODSHAND);
        printManager.printOrder(ghId);
    }

    /**
     * Set by orderScanBilling and consumed by notifyPage to fire one automatic commit.
     */
    boolean fromScanBillingFragment;

    /**
     * Commits a scanned order. If hasOrder() is false and no supplier is set, the picker opens
     * first and the flag commits later through notifyPage.
     */
    public void orderScanBilling() {
        if (!BillingDataManager.getInstance().hasOrder()) {
            fromScanBillingFragment = true;
            if (BillingDataManager.getInstance().getSupplierModel() == null) {
                chooseDrpOrSupplier();
            } else {
                commitBtn.callOnClick();
            }
        } else {
            commitBtn.callOnClick();
        }
    }

    /**
     * Opens the customer picker for sales or the supplier picker for purchases. This applies only
     * to Type.SUPPLIER and not while hasOrder() is true.
     */
    public void chooseDrpOrSupplier() {
        if (getActivity() == null) return;
        if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                // mIsUpdatePrice is reset so a new customer gets its own prices.
                if (!BillingDataManager.getInstance().hasOrder()) {
                    mIsUpdatePrice = true;
                    Intent intent = new Intent(getActivity(), ChooseDrpActivity.class);
                    intent.putExtra("isFromBillingPage", true);
                    startActivityForResult(intent, REQUEST_CHOOSE_DRP);
                } else {
                    if (orderBillingEnum != null && orderBillingEnum == OrderBillingEnum.UPDATE) {
                        showToast("请先操作[去结算]或[取消修改]后，才可修改采购商");
                    } else {
                        showToast("请先完成该订单或重置");
                    }
                }
            } else if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                if (BillingDataManager.getInstance().hasOrder()) {
                    showToast("请先操作[确认开单]或[取消修改]后，才可修改供应商");
                } else {
                    startActivityForResult(new Intent(getActivity(), ChooseSupplierActivity.class), REQUEST_CHOOSE_SUPPLIER);
                }
            }
        }
    }

    /**
     * Routes view clicks by identity. Unmatched views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == orderTypeLayout) {
            // Switching type is refused while hasOrder() is true for a supplier's sale or
            // purchase, or while a transfer with an io id is being edited.
            if (BillingDataManager.getInstance().type == Type.SUPPLIER &&
                    (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER || BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) &&
                    BillingDataManager.getInstance().hasOrder()
                    ||
                    BillingDataManager.getInstance().orderType == OrderType.REQUISITION && BillingDataManager.getInstance().hasAllocateOrderIOID()
            ) {

                if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION)
                    showToast("请先完成该调拨单或取消修改");
                else
                    showToast("请先完成该订单或重置");
            } else {
                showOrderPopwindow();
            }
        } else if (v == drpText) {
            chooseDrpOrSupplier();
        } else if (v == menuBtn) {
            showMenuLayout();
        } else if (v == mSaleOrderBtn) {
            doOrderTypeBtnClick("销售单");
        } else if (v == mPurchaseOrderBtn) {
            doOrderTypeBtnClick("进货单");
        } else if (v == mToWarehouseGroup) {
            showWareHouseDialog(SELECT_WAREHOUSE_ENUM.REQUISITION_TO);
        } else if (v == mFromWareHouse) {
            showWareHouseDialog(SELECT_WAREHOUSE_ENUM.REQUISITION_FROM);
        } else if (v == resetText) {
            // The reset text reacts only in the two l-order types.
            if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS ||
                    BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE)
                resetReceiveOrStallGoods();
        } else if (v == mRemarkView || v == mRemarkTv) {
            showAddRemarkPopu("修改备注");
        } else if (v == mAddRemarkBtn) {
            showAddRemarkPopu("添加备注");
        }
    }

    /**
     * Confirms and then clears the l-order data. An empty list only shows a toast.
     */
    private void resetReceiveOrStallGoods() {
        final ArrayList<LOrderModel> orderModelList = BillingDataManager.getInstance().getlOrderModels();
        if (orderModelList == null || orderModelList.isEmpty()) {
            showToast("无可重置数据");
            return;
        }
        String title = BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS ? "确认重置档口收货数据？" : "确认重置快递交接数据？";
        JhtDialog.showConfirm(getActivity(), title,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearCheckGoodsData();
                    }
                });
    }

    /**
     * Handles the sale and purchase toggle. Both are refused for SUPPLIER while hasOrder() is
     * true.
     */
    private void doOrderTypeBtnClick(String title) {
        if (BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().hasOrder()) {
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                if (orderBillingEnum != null && orderBillingEnum == OrderBillingEnum.UPDATE) {
                    showToast("请先操作[去结算]或[取消修改]后，才可修改采购商");
                } else {
                    showToast("请先完成该订单或重置");
                }
                return;
            } else if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                showToast("请先操作[确认开单]或[取消修改]后，才可修改供应商");
                return;
            }
        }
        OrderType type = BillingDataManager.getInstance().orderType;
        // Purchase is entered only after a supplier is picked; onActivityResult does the switch.
        if (title.equals("进货单") && type != OrderType.PURCHASE_ORDER) {
            startActivityForResult(new Intent(getActivity(), ChooseSupplierActivity.class), REQUEST_CHOOSE_SUPPLIER);
        } else if (title.equals("销售单") && type != OrderType.SALE_ORDER) {
            // The sale switch is immediate, and the badge is shown whatever its count.
            BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
            switchOrderType();
            mBadgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to sale mode. The type is changed and redrawn only if it differs, but the broadcast,
     * last-type bookkeeping and remark always run.
     */
    private void switchSaleOrderType() {
        commitBtn.setEnabled(true);
        // Hidden during a sign edit so hang and reset actions stay out of reach.
        menuBtn.setVisibility(StringUtil.isEmpty(mKH_io_id) ? View.VISIBLE : View.GONE);
        // The badge stays hidden when the count is 0.
        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
            BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
            switchOrderType();
            mBadgeView.setVisibility(mBadgeView.getBadgeCount() <= 0 ? View.GONE : View.VISIBLE);
        }
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
        setLastOrderType();
        setRemarkView(true);
    }

    /**
     * 开单类型菜单点击弹框
     */
    private void showOrderPopwindow() {
        // Creates the popup only once. Later calls just reposition it and update its selection.
        if (mKaidanPopu == null && mFragmentActivity != null) {
            mKaidanPopu = new KaiDanPopu(mFragmentActivity);

            mKaidanPopu.setPopWindowListener(new KaiDanPopu.PopwindowListener() {
                @Override
                public void xiaoShouDanClick() {
                    switchSaleOrderType();
                }

                @Override
                public void jinHuoDanClick() {
                    // Purchase mode starts only after a supplier is picked. Picking it again while
                    // already in purchase only refreshes the remark bar.
                    if (BillingDataManager.getInstance().orderType != OrderType.PURCHASE_ORDER) {
                        Intent intent = new Intent(getActivity(), ChooseSupplierActivity.class);
                        startActivityForResult(intent, REQUEST_CHOOSE_SUPPLIER);
                    }
                    setRemarkView(true);
                }

                @Override
                public void requisitionClick() {
                    switchAllocatView();
                }

                @Override
                public void stocktakingClick() {
                    // Each branch below sets the type, redraws, hides the badge and records the
                    // type through setLastOrderType.
                    commitBtn.setEnabled(true);
                    if (menuBtn != null) {
                        menuBtn.setVisibility(View.GONE);
                    }
                    BillingDataManager.getInstance().orderType = OrderType.STOCKTAKING;
                    switchOrderType();
                    mBadgeView.setVisibility(View.GONE);
                    setLastOrderType();
                    setRemarkView(false);
                }

                @Override
                public void checkGoods() {
                    // The l-order rows are built after setLastOrderType, which may have just
                    // cleared KUAIDIJIAOJIE data.
                    commitBtn.setEnabled(true);
                    if (menuBtn != null) {
                        menuBtn.setVisibility(View.GONE);
                    }
                    BillingDataManager.getInstance().orderType = OrderType.CHECKGOODS;
                    switchOrderType();
                    mBadgeView.setVisibility(View.GONE);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CHECK_GOODS_SWITCH);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
                    setLastOrderType();
                    showCheckGoodsData();
                    setRemarkView(false);
                }

                @Override
                public void keHuQianShou() {
                    // KEHUQIANSHOU hides the menu and the main content, which other screens take
                    // over after the broadcast.
                    commitBtn.setEnabled(true);
                    if (menuBtn != null) {
                        menuBtn.setVisibility(View.GONE);
                    }
                    BillingDataManager.getInstance().orderType = OrderType.KEHUQIANSHOU;
                    switchOrderType();
                    mBadgeView.setVisibility(View.GONE);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
                    setLastOrderType();
                    setRemarkView(false);
                }

                @Override
                public void kuaiDiJiaojiClick() {
                    // Unlike the other modes, KUAIDIJIAOJIE keeps the menu button visible, for its
                    // remark and reset items.
                    commitBtn.setEnabled(true);
                    BillingDataManager.getInstance().orderType = OrderType.KUAIDIJIAOJIE;
                    switchOrderType();
                    mBadgeView.setVisibility(View.GONE);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_KUAIDI_JIAOJIE_SWITCH);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
                    setLastOrderType();
                    showCheckGoodsData();
                    setRemarkView(true);
                }
            });
        }

        // Shifted left by half the type label's width.
        mKaidanPopu.getmEasyPopup().showAsDropDown(orderTypeLayout, -orderTypeText.getWidth() / 2, 0);
        mKaidanPopu.resetSelectView(BillingDataManager.getInstance().orderType);
    }

    /**
     * Enters transfer mode and refreshes permissions for the transfer key.
     */
    private void switchAllocatView() {
        setRemarkView(true);
        commitBtn.setEnabled(true);
        if (menuBtn != null) {
            menuBtn.setVisibility(View.GONE);
        }
        BillingDataManager.getInstance().orderType = OrderType.REQUISITION;
        switchOrderType();
        mBadgeView.setVisibility(View.GONE);
        refreshRolePermission();
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
        setLastOrderType();
    }

    /**
     * Must run after orderType has been set and before anything else overwrites lastOrderType.
     * Leaving an l-order type sends that type's switch broadcast, unless moving between l-order
     * types, and rebuilds goods rows. Then the new type is recorded.
     */
    private void setLastOrderType() {
        // Example: moving from CHECKGOODS to sale sends ACTION_CHECK_GOODS_SWITCH. Moving to
        // KUAIDIJIAOJIE does not.
        if (BillingDataManager.getInstance().lastOrderType == OrderType.CHECKGOODS) {
            if (BillingDataManager.getInstance().orderType != OrderType.KEHUQIANSHOU &&
                    BillingDataManager.getInstance().orderType != OrderType.KUAIDIJIAOJIE)//发送切换到单页面
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CHECK_GOODS_SWITCH);
            notifyPageOnly();
            calculateQtyAndAmount();
        } else if (BillingDataManager.getInstance().lastOrderType == OrderType.KEHUQIANSHOU) {
            if (BillingDataManager.getInstance().orderType != OrderType.CHECKGOODS &&
                    BillingDataManager.getInstance().orderType != OrderType.KUAIDIJIAOJIE) {//发送切换到单页面
                Intent khqsIntent = new Intent();
                khqsIntent.setAction(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
                khqsIntent.putExtra("changefromkhqs", true);
                LocalBroadcasts.sendLocalBroadcast(khqsIntent);
            }
            notifyPageOnly();
            calculateQtyAndAmount();
        } else if (BillingDataManager.getInstance().lastOrderType == OrderType.KUAIDIJIAOJIE) {
            if (BillingDataManager.getInstance().orderType != OrderType.CHECKGOODS &&
                    BillingDataManager.getInstance().orderType != OrderType.KEHUQIANSHOU)//发送切换到单页面
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_KUAIDI_JIAOJIE_SWITCH);
            notifyPageOnly();
            calculateQtyAndAmount();
        }

        // The left button is visible only in CHECKGOODS.
        mLeftBtn.setVisibility(View.GONE);
        // CHECKGOODS and KUAIDIJIAOJIE share the l-order data, so moving from one to the other
        // clears it first.
        if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS) {
            if (mLastSelectTypeByScan == SELECT_TYPE_BY_SCAN.KUAIDI_JIAOJIE)
                clearCheckGoodsData();
            mLastSelectTypeByScan = SELECT_TYPE_BY_SCAN.CHCEK_GOOD;
            mLeftBtn.setVisibility(View.VISIBLE);
        } else if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
            if (mLastSelectTypeByScan == SELECT_TYPE_BY_SCAN.CHCEK_GOOD)
                clearCheckGoodsData();
            mLastSelectTypeByScan = SELECT_TYPE_BY_SCAN.KUAIDI_JIAOJIE;
        }
        // Hides the transfer fields when leaving REQUISITION, and shows them again when it is
        // entered.
        if (BillingDataManager.getInstance().lastOrderType == OrderType.REQUISITION) {
            mRequisitionViewGroup.setVisibility(View.GONE);
        }
        // From here on, lastOrderType equals orderType.
        BillingDataManager.getInstance().lastOrderType = BillingDataManager.getInstance().orderType;

        // The l-order types use a grey list background and hide both divider views.
        mRecyclerView.setBackgroundColor(BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS ||
                BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE ?
                Color.parseColor("#f0f0f0") : Color.parseColor("#ffffff"));

        ((View) findViewById(R.id.view_1)).setVisibility(BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS ||
                BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE ?
                View.GONE : View.VISIBLE);
        ((View) findViewById(R.id.view_2)).setVisibility(BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS ||
                BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE ?
                View.GONE : View.VISIBLE);

        if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {
            mRequisitionViewGroup.setVisibility(View.VISIBLE);
        }
        // KEHUQIANSHOU hides the main area and the top line.
        mMainView.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU ? View.GONE : View.VISIBLE);
        mTopViewLine.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU ? View.GONE : View.VISIBLE);
        refreshRolePermission();

    }

    /**
     * Redraws the header, buttons and customer text for the current orderType, without changing
     * the type. Some branches also request fresh SKU data.
     */
    private void switchOrderType() {
        // Warehouse labels are resynced first, so every branch sees current names.
        updateWareHouseName();
        // The inline add-remark button exists only for transfers. Other types add remarks from the
        // menu.
        mAddRemarkBtn.setVisibility(BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? View.VISIBLE : View.GONE);

        switch (BillingDataManager.getInstance().orderType) {
            case SALE_ORDER:
                mMainView.setVisibility(View.VISIBLE);
                resetText.setVisibility(View.GONE);
                swithForOrderView();
                // With default Sanke on, the loaded customer is shown, or else the Sanke model.
                // Prices are refreshed when goods and a customer exist.
                if (BillingDataManager.getInstance().getIsDefaultSanke()) {
                    if (BillingDataManager.getInstance().getDrpModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                        setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
                    } else if (BillingDataManager.getInstance().getSankeModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getSankeModel().text);
                        setDrpTextTag(BillingDataManager.getInstance().getSankeModel().text, BillingDataManager.getInstance().getSankeModel().value);
                    }
                    // The progress dialog is closed by onRefreSkusMsgSuccess or onLoadFail.
                    if (BillingDataManager.getInstance().allSkuArray.size() > 0 && BillingDataManager.getInstance().getDrpModel() != null) {
                        showProgress();
                        mPresenter.refreshSkusMsg(BillingDataManager.getInstance().getDrpModel().value, getCurrentSelectWarehouseId());
                    }
                } else {
                    // Without a default customer, a sale starts with an empty customer field.
                    if (BillingDataManager.getInstance().getIsHasNotDefaultDrp()) {
                        drpText.setText("");
                        setDrpTextTag("", "");
                    }

                    notifyPageOnly();
                }

                mSaleOrderBtn.setSelected(true);
                mPurchaseOrderBtn.setSelected(false);

                break;
            case PURCHASE_ORDER:
                mMainView.setVisibility(View.VISIBLE);
                mBadgeView.setVisibility(View.GONE);
                resetText.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                mRequisitionViewGroup.setVisibility(View.GONE);
                drpText.setVisibility(View.VISIBLE);
                orderTypeText.setText("进货单");
                commitBtn.setText("确认开单");
                mAdapter.notifyDataSetChanged();
                calculateQtyAndAmount();

                mSaleOrderBtn.setSelected(false);
                mPurchaseOrderBtn.setSelected(true);
                // Without a default customer, the customer is dropped so a later sale does not
                // inherit one.
                if (BillingDataManager.getInstance().getIsHasNotDefaultDrp()) {
                    BillingDataManager.getInstance().setDrpModel(null);
                }
                break;
            case REQUISITION:
                mMainView.setVisibility(View.VISIBLE);
                resetText.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                mRequisitionViewGroup.setVisibility(View.VISIBLE);
                orderTypeText.setText("调拨单");
                commitBtn.setText("申请调拨");
                drpText.setVisibility(View.VISIBLE);

                // Transfers show the same default-customer text as sales but never refresh prices.
                if (BillingDataManager.getInstance().getIsDefaultSanke()) {
                    if (BillingDataManager.getInstance().getDrpModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                        setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
                    } else if (BillingDataManager.getInstance().getSankeModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getSankeModel().text);
                        setDrpTextTag(BillingDataManager.getInstance().getSankeModel().text, BillingDataManager.getInstance().getSankeModel().value);
                    }
                } else {
                    if (BillingDataManager.getInstance().getIsHasNotDefaultDrp()) {
                        BillingDataManager.getInstance().setDrpModel(null);
                        drpText.setText("");
                        setDrpTextTag("", "");
                    }
                }

                // The list is rebuilt only if SKUs exist.
                if (BillingDataManager.getInstance().allSkuArray.size() > 0) {
                    notifyPageOnly();
                }
                break;
            case CHECKGOODS:
                mMainView.setVisibility(View.VISIBLE);
                // Only CHECKGOODS shows the reset text, which clears its l-order data.
                resetText.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                orderTypeText.setText("档口收货");
                commitBtn.setText("收货\n并通知");
                drpText.setVisibility(View.VISIBLE);
                if (BillingDataManager.getInstance().getIsDefaultSanke()) {
                    if (BillingDataManager.getInstance().getDrpModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                    } else if (BillingDataManager.getInstance().getSankeModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getSankeModel().text);
                    }
                } else {
                    if (BillingDataManager.getInstance().getIsHasNotDefaultDrp()) {
                        BillingDataManager.getInstance().setDrpModel(null);
                        drpText.setText("");
                    }
                }
                break;

            case KUAIDIJIAOJIE:
                mMainView.setVisibility(View.VISIBLE);
                resetText.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                orderTypeText.setText("货运交接");
                commitBtn.setText("打印汇总交接单");
                drpText.setVisibility(View.VISIBLE);
                menuBtn.setVisibility(View.VISIBLE);
                if (BillingDataManager.getInstance().getIsDefaultSanke()) {
                    if (BillingDataManager.getInstance().getDrpModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                    } else if (BillingDataManager.getInstance().getSankeModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getSankeModel().text);
                    }
                } else {
                    if (BillingDataManager.getInstance().getIsHasNotDefaultDrp()) {
                        BillingDataManager.getInstance().setDrpModel(null);
                        drpText.setText("");
                    }
                }
                break;

            case STOCKTAKING:
                mMainView.setVisibility(View.VISIBLE);
                resetText.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                orderTypeText.setText("盘点单");
                commitBtn.setText("确认盘点");
                drpText.setVisibility(View.VISIBLE);
                if (BillingDataManager.getInstance().getIsDefaultSanke()) {
                    if (BillingDataManager.getInstance().getDrpModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                    } else if (BillingDataManager.getInstance().getSankeModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getSankeModel().text);
                    }
                } else {
                    if (BillingDataManager.getInstance().getIsHasNotDefaultDrp()) {
                        BillingDataManager.getInstance().setDrpModel(null);
                        drpText.setText("");
                    }
                }

                // Stocktaking refreshes SKU data with customer id "0".
                if (BillingDataManager.getInstance().allSkuArray.size() > 0) {
                    showProgress();
                    mPresenter.refreshSkusMsg("0", getCurrentSelectWarehouseId());
                }
                break;

            case KEHUQIANSHOU:
                // KEHUQIANSHOU is the only type that hides the main area here.
                mMainView.setVisibility(View.GONE);
                resetText.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                orderTypeText.setText("客户签收");
                drpText.setVisibility(View.VISIBLE);

                if (BillingDataManager.getInstance().getIsDefaultSanke()) {
                    if (BillingDataManager.getInstance().getDrpModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                    } else if (BillingDataManager.getInstance().getSankeModel() != null) {
                        drpText.setText(BillingDataManager.getInstance().getSankeModel().text);
                    }
                } else {
                    if (BillingDataManager.getInstance().getIsHasNotDefaultDrp()) {
                        BillingDataManager.getInstance().setDrpModel(null);
                        drpText.setText("");
                    }
                }
                break;
        }
    }

    //抽取出来方便 切换销售单的时候调用
    private void swithForOrderView() {
        // Sale header. The commit label is "确认改单" during a sign edit and "去结算" otherwise.
        topLayout.setVisibility(View.VISIBLE);
        mRequisitionViewGroup.setVisibility(View.GONE);
        orderTypeText.setText("销售单");
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && !StringUtil.isEmpty(mKH_io_id)) {
            commitBtn.setText("确认改单");
        } else {
            commitBtn.setText("去结算");
        }
        drpText.setVisibility(View.VISIBLE);
        menuBtn.setVisibility(StringUtil.isEmpty(mKH_io_id) ? View.VISIBLE : View.GONE);
        // The badge is hidden during a sign edit or when the count is 0.
        mBadgeView.setVisibility(!StringUtil.isEmpty(mKH_io_id) || mBadgeView.getBadgeCount() <= 0 ? View.GONE : View.VISIBLE);
        resetText.setVisibility(View.GONE);
    }

    /**
     * Handles fresh SKU data from refreshSkusMsg.
     */
    @Override
    public void onRefreSkusMsgSuccess(final ArrayList<SkuModel> skuArray) {
        dismissProgress();
        // A pending customer from loadDrp is committed here. Its prices are applied unless a sale
        // with hasOrder() true keeps the existing prices.
        if (selectedDrpModel != null) {
            BillingDataManager.getInstance().setDrpModel(selectedDrpModel);
            selectedDrpModel = null;
            drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
            setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);

            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder()) {
                mIsUpdatePrice = false;
            }
            mPresenter.updateDrpPrice(skuArray, mIsUpdatePrice);
            // Always restored to true, so the false only ever affects one refresh.
            mIsUpdatePrice = true;
        } else {
            // Without a pending customer, prices are reapplied only for a hang that had on-screen
            // goods merged into it.
            if (orderBillingEnum == OrderBillingEnum.HANG_ORDER && hasAddLocalDataToHangData) {
                mPresenter.updateDrpPrice(skuArray, true);
            } else {
                mPresenter.updateDrpPrice(skuArray, false);
            }
        }
    }

    /**
     * Re-enables the commit button that a transfer submit disabled. An empty message shows no
     * dialog.
     */
    @Override
    public void onLoadFail(String message) {
        commitBtn.setEnabled(true);
        dismissProgress();
        if (!StringUtil.isEmpty(message)) {
            JhtDialog.showError(getActivity(), message);
        }
    }


    @Override
    public void showForbidSkusDialog(String message) {
        JhtDialog.showTip(getActivity(), message);
    }

    /**
     * Clears only the manager and broadcasts. The views are refreshed through other code, and the
     * hang count is re-requested.
     */
    @Override
    public void hangCheckOutSuccess() {
        showToast("挂起成功");
        BillingDataManager.getInstance().clear();
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
        dismissProgress();
        mPresenter.getHandList();
    }

    /**
     * Shows the supplier's name and id, shows the edit header if needed, then switches the type
     * and redraws.
     */
    public void switchPurchaseType(OrderType orderType) {
        if (BillingDataManager.getInstance().getSupplierModel() != null) {
            drpText.setText(BillingDataManager.getInstance().getSupplierModel().name);
            setDrpTextTag(BillingDataManager.getInstance().getSupplierModel().name, BillingDataManager.getInstance().getSupplierModel().supplier_id);
        }
        showUpdateHeadLayout();
        switchDataType(orderType);
    }

    /**
     * 更新 修改订单的头布局
     */
    private void showUpdateHeadLayout() {
        // The edit header appears for a transfer with an io id, or whenever hasOrder() is true. In
        // the second case the warehouse is also restored from the document.
        if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION && BillingDataManager.getInstance().hasAllocateOrderIOID()) {
            updateOrderHeadLayout.setVisibility(View.VISIBLE);
        } else if (BillingDataManager.getInstance().hasOrder()) {
            setWarehouseFromOrderDetail();
            updateOrderHeadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the type before calling switchOrderType, which only redraws.
     */
    public void switchDataType(OrderType orderType) {

        BillingDataManager.getInstance().orderType = orderType;
        switchOrderType();
    }

    /**
     * Keeps the customer's name and id in fields and stores the id as the text view's tag, which
     * gotoPayActivity reads.
     */
    private void setDrpTextTag(String drpCoName, String drpCoID) {
        mDrpCoName = drpCoName;
        mDrpCoID = drpCoID;
        if (drpText != null) {
            drpText.setTag(drpCoID);
        }
    }

    /**
     * 获取当前选择的分销商的挂单数据
     *
     * @param drpCoId
     */
    private JSONArray getCurDrpHangDatas(String drpCoId) {
        // The setting holds a JSON object keyed by drp_co_id, with arrays of hang ids as values.
        // For example, {"7":["h1","h2"]} gives two entries for customer 7.
        String hangData = JustSP.getInstance().getJustSetting("hangData");
        if (!StringUtil.isEmpty(hangData)) {
            // Nested arrays parse as JSONArray, which is what the cast relies on.
            Map<String, JSONArray> hangDataMap = JSON.parseObject(hangData, HashMap.class);
            if (hangDataMap != null && hangDataMap.containsKey(drpCoId)) {

                return hangDataMap.get(drpCoId);
            }
        }
        return null;
    }

    /**
     * Applies a picked customer. With no goods it is set at once and search opens. Otherwise the
     * change waits for refreshSkusMsg so prices match the new customer.
     */
    private void loadDrp(DrpModel drpModel) {
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_SEARCHPAGE);
        if (BillingDataManager.getInstance().allSkuArray.size() == 0) {
            BillingDataManager.getInstance().setDrpModel(drpModel);
            drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
            setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
        } else {
            // Committed in onRefreSkusMsgSuccess once the new prices arrive.
            selectedDrpModel = drpModel;
            showProgress();
            mPresenter.refreshSkusMsg(selectedDrpModel.value, getCurrentSelectWarehouseId());
        }
    }


    /**
     * Handles picker results. For sales the hang list is refreshed even when the result is
     * cancelled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER)
            mPresenter.getHandList();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Supplier picked: switch to purchase, clear the search page and record the type.
                case REQUEST_CHOOSE_SUPPLIER:
                    mBadgeView.setVisibility(View.GONE);
                    commitBtn.setEnabled(true);
                    menuBtn.setVisibility(View.VISIBLE);

                    // data must be non-null on RESULT_OK for the supplier, customer and hang
                    // cases.
                    SupplierModel supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
                    BillingDataManager.getInstance().setSupplierModel(supplierModel);
                    switchPurchaseType(OrderType.PURCHASE_ORDER);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_SEARCHPAGE); //清空 search页面的数据
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
                    setLastOrderType();

                    break;
                case REQUEST_CHOOSE_DRP:
                    final DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
                    // Runs only when the customer actually changes. Picking the same customer does
                    // nothing.
                    if (BillingDataManager.getInstance().getDrpModel() == null || BillingDataManager.getInstance().getDrpModel() != null && !BillingDataManager.getInstance().getDrpModel().value.equals(drpModel.value)) {
                        //查看当前选中的分销商是否有挂单数据
                        final JSONArray curDrpHangArray = getCurDrpHangDatas(drpModel.value);
                        // If the customer has hangs, the user chooses: cancel loads the customer
                        // without hangs, confirm loads them.
                        if (curDrpHangArray != null && curDrpHangArray.size() > 0) {
                            JhtDialog.showConfirm(getActivity(), curDrpHangArray.size() == 1 ? "该客户存在挂单数据，是否加载该客户的挂单数据？" : "该客户有多条挂单数据，是否加载？",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            loadDrp(drpModel);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // A single hang loads directly. Several open the hang
                                            // list, flagged so the current goods merge in.
                                            if (curDrpHangArray.size() == 1) {
                                                getSaveDataByKey(curDrpHangArray.getString(0));
                                            } else {
                                                isFromChooseDrpAndHangData = true;
                                                Intent intent = new Intent(getActivity(), HangListActivity.class);
                                                intent.putExtra("drpModel", drpModel);
                                                startActivityForResult(intent, REQUEST_GET_HANG);
                                            }
                                        }
                                    });
                        } else {
                            loadDrp(drpModel);
                        }
                    }
                    break;
                case REQUEST_GET_HANG:
                    // The flag decides whether the current goods are merged into the loaded hang.
                    loadHangData(data.getStringExtra("SAVEDATA"), isFromChooseDrpAndHangData);
                    break;
                default:
                    break;
            }

            ArrayList<LOrderModel> lOrderModelts;
            AddressModel addModel;
            // Address result from the receiver tap. It is applied only while the index is still in
            // range.
            if (requestCode == 101 && data != null) {
                addModel = (AddressModel) data.getSerializableExtra("addressModel");
                lOrderModelts = BillingDataManager.getInstance().getlOrderModels();
                if (addModel != null && lOrderModelts != null) {
                    if (lOrderModelts.size() > mAddressPosition) {
                        LOrderModel model = lOrderModelts.get(mAddressPosition);
                        model.receiver_data = addModel;
                        mAdapter.notifyItemChanged(mAddressPosition);
                    }
                }
            }
        }
    }

    /**
     * True only when the hang list was opened from a customer pick. It is passed on as
     * hasLocalData.
     */
    private boolean isFromChooseDrpAndHangData;

    /**
     * 加载挂单数据，直接挂单 concat 其他数据
     *
     * @param
     */
    private void loadHangData(String hangDataStr, boolean hasLocalData) {
        // Drops the actions, inouts and labels_map keys before the JSON is parsed as an order.
        JSONObject json = JSONObject.parseObject(hangDataStr);
        if (json.containsKey("actions") || json.containsKey("inouts") || json.containsKey("labels_map")) {
            json.remove("actions");
            json.remove("inouts");
            json.remove("labels_map");
            hangDataStr = json.toJSONString();
        }
        // Reset first, so a failed load never leaves the flag from an earlier one.
        hasAddLocalDataToHangData = false;
        ArrayList<SkuCheckModel> localSkusArray = new ArrayList<>();
        // On-screen goods are copied now, because clear() below wipes the manager.
        if (hasLocalData) {
            localSkusArray.addAll(BillingDataManager.getInstance().allSkuArray);
        }
        try {
            OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
            // Read before clear() resets the manager. A current order with a hang_id blocks the
            // merge.
            boolean isSourceOrder = orderDetailModel != null && !StringUtil.isEmpty(orderDetailModel.hang_id);

            clear();
            OrderDetailModel model = JSON.parseObject(hangDataStr, OrderDetailModel.class);
            DrpSkusModel drpSkusModel = new DrpSkusModel();
            drpSkusModel.skus = new ArrayList<>();
            // drp_co_id_from is preferred over drp_co_id when present.
            if (!StringUtil.isEmpty(model.drp_co_id_from)) {
                drpSkusModel.drp_co_id = model.drp_co_id_from;
            } else {
                drpSkusModel.drp_co_id = model.drp_co_id;
            }
            drpSkusModel.drp_co_name = model.drp_co_name;
            drpSkusModel.remark = model.remark;
            drpSkusModel.order_id = model.o_id;
            for (OrderDetailModel.OrderSkuItem item : model.items) {
                // Each item becomes a SkuCheckModel through a JSON round trip. Its qty and price
                // fill checked_qty, sale_price and drp_price.
                SkuCheckModel skuCheckModel = JSONObject.parseObject(JSON.toJSONString(item), SkuCheckModel.class);

                skuCheckModel.checked_qty = item.qty;
                skuCheckModel.sale_price = item.price;
                skuCheckModel.drp_price = skuCheckModel.sale_price;
                drpSkusModel.skus.add(skuCheckModel);
            }

            BillingDataManager instance = BillingDataManager.getInstance();
            // Cleared again before the hang is parsed into it.
            instance.clear();
            BillingDataManager.getInstance().setOrderDetailModel(model);
            instance.parseHangOrder(model.hang_id, JSON.toJSONString(drpSkusModel));
            // Merges only when local goods exist and the current order did not itself come from a
            // hang.
            if (hasLocalData && localSkusArray.size() > 0 && !isSourceOrder) {
                BillingDataManager.getInstance().addSkus(localSkusArray);
                hasAddLocalDataToHangData = true;
            }

            // Re-fetches SKU data for the loaded goods and tags the result HANG_ORDER.
            // afterGetSkus continues from there.
            refreshOrder(OrderBillingEnum.HANG_ORDER);

            setRemarkView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 最新种类和规格 等信息
     */
    private void getSkus(String i_ids) {
        // Needs a customer, because the request and the later price refresh use its id.
        if (BillingDataManager.getInstance().getDrpModel() == null) {
            return;
        }
        showProgress();
        final List<Object> params = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("i_id", i_ids);
        // A warehouse id is sent only when the switch is on and one is selected.
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && BillingDataManager.getInstance().getSelectWareHouseEntity() != null) {
            jo.put("wms_co_id", BillingDataManager.getInstance().getSelectWareHouseEntity().id);
        }
        jo.put("drp_co_id", BillingDataManager.getInstance().getDrpModel() != null ? BillingDataManager.getInstance().getDrpModel().value : "0");
        params.add(jo.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx", "SearchItemSku", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                // Rebuilds every listed goods from the server data, keeping the old quantities.
                // The response is keyed by i_id.
                final JSONObject json = JSON.parseObject(result);
                ArrayList<GoodsModel> originGoodsArray = new ArrayList<>();
                // Old goods are snapshotted before clearSkus empties the manager.
                originGoodsArray.addAll(BillingDataManager.getInstance().goodsArray);
                BillingDataManager.getInstance().clearSkus();
                for (GoodsModel goodsModel : originGoodsArray) {
                    // Goods missing from the response are dropped from the order.
                    if (!json.containsKey(goodsModel.i_id)) continue;
                    final JSONObject obj = json.getJSONObject(goodsModel.i_id);//当前i_id
                    final JSONArray sizeList = obj.getJSONArray("sizeList");
                    // A size list holding only one empty string counts as having no sizes.
                    if (sizeList != null && sizeList.size() == 1 && StringUtil.isEmpty(sizeList.getString(0))) {
                        sizeList.clear();
                    }
                    ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<>();
                    List<SkuCheckModel> checkModelArrayList = JSONObject.parseArray(obj.getString("skus"), SkuCheckModel.class);
                    // Groups the new SKUs by color. Colors that vanished on the server are dropped
                    // below.
                    HashMap<String, ColorSkusModel> map = BillingDataManager.getInstance().getColorSkusModelsMap(sizeList, (ArrayList<SkuCheckModel>) checkModelArrayList);
                    for (ColorSkusModel cs : goodsModel.color_skus) {
                        if (map.containsKey(cs.color)) {
                            ColorSkusModel colorSkusModel = map.get(cs.color);//新的ColorSkusModel
                            ColorSkusModel colorSkusCopy = JSONObject.parseObject(JSON.toJSONString(colorSkusModel), ColorSkusModel.class);
                            //老的ColorSkusModel,skusModel
                            //合并数量
                            colorSkusCopy.billType = cs.billType;
                            // Each new color is deep-copied and takes the old color's billType.
                            List<SkuCheckModel> skus = colorSkusCopy.skus;
                            for (SkuCheckModel skuNew : skus) {
                                skuNew.billType = cs.billType;

                                // Old quantities with a matching sku_id (case-insensitive) replace
                                // the new SKU with a copy of the old one. If two old entries with
                                // qty 2 and 3 match, the running total ends at 5 and the last copy
                                // keeps 5.
                                int totalQty = 0;
                                for (SkuCheckModel skuOld : cs.skus) {
                                    if (skuOld.sku_id.equalsIgnoreCase(skuNew.sku_id) && !StringUtil.isEmpty(skuNew.sku_id)) {
                                        totalQty += skuOld.checked_qty;
                                        skuOld.checked_qty = totalQty;
                                        SkuCheckModel skuCopy = JSON.parseObject(JSON.toJSONString(skuOld), SkuCheckModel.class);
                                        Collections.replaceAll(skus, skuNew, skuCopy);
                                        skuNew = skuCopy;
                                    }
                                }

                            }
                            // Sizes follow sizeList order. A size not in the list has index -1 and
                            // sorts first.
                            Collections.sort(colorSkusCopy.skus, new Comparator<SkuCheckModel>() {
                                @Override
                                public int compare(SkuCheckModel skuCheckModel, SkuCheckModel t1) {
                                    return sizeList.indexOf(skuCheckModel.size) - sizeList.indexOf(t1.size);
                                }
                            });
                            colorSkusModels.add(colorSkusCopy);
                        }
                    }
                    // Records which goods was handled last, for the failure message.
                    errorIId = goodsModel.i_id;
                    BillingDataManager.getInstance().addGoods(colorSkusModels);
                }
                // Restores headers and warehouse, then triggers the price refresh.
                afterGetSkus();
                dismissProgress();
            }

            @Override
            public void onFailure(int s, String msg) {
                String errorMsg;
                // An empty-index error is reported with the last goods id. Any failure clears the
                // order.
                if (msg.contains("Index: 0, Size: 0")) {
                    errorMsg = "订单商品资料已被修改，请检查,款号：" + errorIId;
                } else {
                    errorMsg = msg;
                }
                JhtDialog.showError(getActivity(), errorMsg);
                dismissProgress();
                clear();
            }
        });
    }

    /**
     * Maps each color name to its entry. A later duplicate color replaces an earlier one.
     */
    private HashMap<String, ColorSkusModel> getColorSkuModelMap(List<ColorSkusModel> colorSkusModelList) {
        HashMap<String, ColorSkusModel> colorSkuModels = new HashMap<>();
        for (ColorSkusModel c : colorSkusModelList) {
            colorSkuModels.put(c.color, c);
        }

        return colorSkuModels;
    }


    /**
     * 按当前款号重新获取规格信息
     *
     * @param orderBillingEnum
     */
    public void refreshOrder(OrderBillingEnum orderBillingEnum) {

        // Stored first; afterGetSkus and onRefreSkusMsgSuccess read it.
        this.orderBillingEnum = orderBillingEnum;
        String iids = "";
        for (GoodsModel goodsModel : BillingDataManager.getInstance().goodsArray) {
            iids += goodsModel.i_id + ",";
        }
        // Joins ids with commas, for example "A,B". With no goods the string is "" and the request
        // is still sent.
        iids = iids.endsWith(",") ? iids.substring(0, iids.length() - 1) : iids;
        getSkus(iids);
    }

    private void afterGetSkus() {
        // Skipped when detached, because the views and the presenter are used below.
        if (getActivity() == null) {
            return;
        }
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null) {
            drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
            setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
        }
        setLastOrderType();
        // A sale with hasOrder() false and not a hang becomes a fresh order: no edit header, and
        // the copied warehouse restored when present.
        if(!BillingDataManager.getInstance().hasOrder()&&orderBillingEnum != OrderBillingEnum.HANG_ORDER && BillingDataManager.getInstance().orderType==OrderType.SALE_ORDER){
            // Treated as pending so onRefreSkusMsgSuccess reapplies the customer and its prices.
            this.selectedDrpModel = BillingDataManager.getInstance().getDrpModel();
            updateOrderHeadLayout.setVisibility(View.GONE);

            WareHouseEntity copyWarehouseEntity = BillingDataManager.getInstance().getCopyWarehouseEntity();
            if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && copyWarehouseEntity != null) {
                setWarehouseEntity(copyWarehouseEntity.id, copyWarehouseEntity.name);
            }
            swithForOrderView();
        }
        else if (orderBillingEnum == OrderBillingEnum.UPDATE && BillingDataManager.getInstance().orderType==OrderType.SALE_ORDER) {
            // An edit of a sale keeps the edit header and the order's warehouse.
            this.selectedDrpModel = BillingDataManager.getInstance().getDrpModel();
            updateOrderHeadLayout.setVisibility(View.VISIBLE);
            swithForOrderView();
            setWarehouseFromOrderDetail();

        } else if (orderBillingEnum == OrderBillingEnum.HANG_ORDER) {
            // A hang and JIEDAN take the warehouse from the document, and JIEDAN hides the edit
            // header.
            setWarehouseFromOrderDetail();

        }else if(orderBillingEnum == OrderBillingEnum.JIEDAN){
            updateOrderHeadLayout.setVisibility(View.GONE);
            setWarehouseFromOrderDetail();
        }

        // Refreshes prices when there is a customer. Otherwise it rebuilds the list with possible
        // auto-commit.
        if (BillingDataManager.getInstance().getDrpModel() != null) {
            mPresenter.refreshSkusMsg(BillingDataManager.getInstance().getDrpModel().value, getCurrentSelectWarehouseId());
        } else {
            notifyPage();
        }

        // Shown whenever UpdateOrderUtil reports a quantity tip.
        String msg = UpdateOrderUtil.getUpdateOrderQtyTipString();

        if (!StringUtil.isEmpty(msg)) {
            JhtDialog.showTip(getActivity(), msg);
        }
    }

    /**
     * 是否是修改单和当前仓库支持发货
     *
     * @return
     */
    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated() {
        // The selected warehouse's pack flag replaces the global one.
        boolean packActivated = BillingDataManager.getInstance().getPackActivated();
        if (mSelectWareHouseEntity != null) {
            packActivated = WarehouseUtils.findWarehousePackActivated(mSelectWareHouseEntity.id, mSelectWareHouseEntity.name);
        }
        boolean canEditSaleOrder = false;
        OrderDetailModel model = BillingDataManager.getInstance().getOrderDetailModel();
        if (model != null) {
            // Requires status "sent" or "Delivering", compared case-insensitively.
            canEditSaleOrder = model.status.equalsIgnoreCase("sent") || model.status.equalsIgnoreCase("Delivering");
        }
        // All four conditions must hold for true.
        return packActivated && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder() && canEditSaleOrder;
    }

    /**
     * Selects the warehouse stored on the loaded document. Sales read the order detail, other
     * types the receipt detail, and the one used must be non-null.
     */
    private void setWarehouseFromOrderDetail() {
        String wmsCoId = "";
        String wmsCoName = "";
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
            wmsCoName = orderDetailModel.wms_co_name;
            wmsCoId = orderDetailModel.wms_co_id;
        } else {
            RukuOrderDetailModel detailModel = BillingDataManager.getInstance().getRukuOrderDetailModel();
            wmsCoName = detailModel.wms_co_name;
            wmsCoId = detailModel.wms_co_id;
        }
        Log.d("billfragment", "-----正在修改订单1111111");
        // Nothing happens with the switch off or no id on the document.
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && !StringUtil.isEmpty(wmsCoId)) {
            // An id of "0" falls back to the first warehouse for the user's company id.
            if (!TextUtils.equals(wmsCoId, "0")) {//单据仓库不等于0
                setWarehouseEntity(wmsCoId, wmsCoName);
            } else {//单据仓库等于0
                String coId = JustSP.getInstance().getUserCoID();
                ArrayList<WareHouseEntity> list = BillingDataManager.getInstance().getWareHouseEntityByCoid(coId);
                if (Lists.notEmpty(list)) {
                    WareHouseEntity bindWareHouseEntity = list.get(0);
                    if (bindWareHouseEntity != null) {
                        setWarehouseEntity(bindWareHouseEntity.id, bindWareHouseEntity.name);
                    }
                }
            }
        }
    }

    /**
     * Selects a warehouse by id without a price refresh. A missing name is looked up by id first.
     */
    private void setWarehouseEntity(String wmsId, String coName) {
        if (!StringUtil.isEmpty(wmsId) && StringUtil.isEmpty(coName)) {
            ArrayList<WareHouseEntity> list = BillingDataManager.getInstance().getWareHouseEntityByCoid(wmsId);
            if (list != null && list.size() > 0) {
                coName = list.get(0).name;
            }
        }
        // A new entity is built, so the manager never shares an object with the document.
        WareHouseEntity entity = new WareHouseEntity();
        entity.id = wmsId;
        entity.name = coName;
        // changeWarehouse ignores the entity if the name is still empty.
        changeWarehouse(entity, false);
    }


    /**
     * Opens the warehouse picker for the main, from or to warehouse.
     */
    private void showWareHouseDialog(final SELECT_WAREHOUSE_ENUM selectWareHouseEnum) {
        // Refused during a sign edit, while a transfer with an io id is being edited, or when an
        // order-quantity tip is pending.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && !StringUtil.isEmpty(mKH_io_id)) {
            showToast("客户签收改单，不能切换仓库");
            return;
        }
        if (BillingDataManager.getInstance().hasAllocateOrderIOID()) {
            JhtDialog.showTip(getActivity(), "修改调拨单时，不能切换仓库");
            return;
        }
        String msg = UpdateOrderUtil.getUpdateOrderQtyTipString();

        if (!StringUtil.isEmpty(msg)) {
            JhtDialog.showTip(getActivity(), msg);
            return;
        }

        String wareHouseId = "";
        switch (selectWareHouseEnum) {

            // The main picker lists the bound warehouses. Transfer pickers list every warehouse.
            case NORMAL_WARE:
                mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
                wareHouseId = wareHouseId();
                break;
            case REQUISITION_FROM:
                mWareHouseEntities = BillingDataManager.getInstance().getWareHouseList();
                wareHouseId = mFromRequisitionWarehouse != null ? mFromRequisitionWarehouse.id : "";
                break;
            case REQUISITION_TO:
                mWareHouseEntities = BillingDataManager.getInstance().getWareHouseList();
                wareHouseId = mToRequisitionWarehouse != null ? mToRequisitionWarehouse.id : "";
                break;
            default:
        }

        WarehouseUtils.showWareHouseDialog(wareHouseId, mWareHouseEntities, mFragmentActivity,
                new WarehouseUtils.ISelectWareHouseListener() {
                    @Override
                    public void selectWarehouse(WareHouseEntity entity) {
                        switch (selectWareHouseEnum) {

                            case NORMAL_WARE:
                                changeWarehouse(entity, true);
                                break;
                            case REQUISITION_FROM:
                                // A new from-warehouse refreshes SKU data with customer "0"
                                // against that warehouse.
                                mFromRequisitionWarehouse = entity;
                                if (mFromRequisitionWarehouse != null) {
                                    refreshRequisitioFromTxt();
                                    showProgress();
                                    mPresenter.refreshSkusMsg("0", mFromRequisitionWarehouse.id);
                                }
                                break;
                            case REQUISITION_TO:
                                // The to-warehouse only updates its label.
                                mToRequisitionWarehouse = entity;
                                refreshRequisitioToTxt();

                                break;
                            default:
                        }
                    }
                });


    }

    /**
     * Says which warehouse field a picker result goes to.
     */
    public enum SELECT_WAREHOUSE_ENUM {
        NORMAL_WARE,
        REQUISITION_FROM,
        REQUISITION_TO
    }

    //记录仓库record
    private List<WareHouseEntity> mWareHouseEntities = new ArrayList<>();

    private SELECT_WAREHOUSE_ENUM mSelectWareEnum = SELECT_WAREHOUSE_ENUM.NORMAL_WARE;

    /**
     * The fragment's copy of the selected warehouse. It is kept equal to the manager's through
     * setSelectWareHouse.
     */
    private WareHouseEntity mSelectWareHouseEntity;

    /**
     * Transfer endpoints. The commit requires both to be set and different.
     */
    private WareHouseEntity mFromRequisitionWarehouse;
    private WareHouseEntity mToRequisitionWarehouse;

    /**
     * Reads the manager's current choice without picking a new one. A single warehouse is adopted
     * silently.
     */
    private void refreshWarehouse() {
        Timber.d("-----refreshWarehouse");
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        if (WarehouseUtils.isShowWareHouse(mWareHouseEntities)) {
            // Copied from the manager, so the header matches choices made on other screens.
            mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
            mWareHouseGroup.setVisibility(View.VISIBLE);
            refreshWareHouseTxt();
        } else {
            if (BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
                if (mWareHouseEntities != null && mWareHouseEntities.size() == 1) {
                    setOnlyOneBindWarehouse(mWareHouseEntities.get(0));
                }
            }
            mWareHouseGroup.setVisibility(View.GONE);
        }
        Timber.d("-----正在修改订单-2-2-2-2-2");
    }

    /**
     * Stores the entity in the manager and reads it back, so both copies agree.
     */
    private void setOnlyOneBindWarehouse(WareHouseEntity entity) {
        BillingDataManager.getInstance().setSelectWareHouse(entity);
        mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
    }

    /**
     * Shows the selected warehouse name and stores its id as the tag, which gotoPayActivity reads.
     * An empty from-warehouse label is also seeded with a copy of it.
     */
    private void refreshWareHouseTxt() {

        if (null != mSelectWareHouseEntity) {
            mWareHouseNameText.setText("" + mSelectWareHouseEntity.name);
            mWareHouseNameText.setTag(mSelectWareHouseEntity.id);
            // Seeding happens only while the from label is empty, so a chosen from-warehouse is
            // kept.
            if (mFromWareHouse != null && (mFromWareHouse.getText() == null || StringUtil.isEmpty(mFromWareHouse.getText().toString()))) {
                mFromRequisitionWarehouse = new WareHouseEntity();
                mFromRequisitionWarehouse.name = mSelectWareHouseEntity.name;
                mFromRequisitionWarehouse.id = mSelectWareHouseEntity.id;

                mFromWareHouse.setText("" + mFromRequisitionWarehouse.name);
            }
        }
    }

    /**
     * Uses the first listed warehouse as the from-warehouse, if any exist.
     */
    private void setFromSubWareHouse() {
        if (Lists.notEmpty(mWareHouseEntities)) {
            mFromRequisitionWarehouse = mWareHouseEntities.get(0);
            if (mFromRequisitionWarehouse != null) {
                mFromWareHouse.setText("" + mFromRequisitionWarehouse.name);
            }
        }
    }

    /**
     * The labels update only when both the entity and the view exist.
     */
    private void refreshRequisitioFromTxt() {

        if (null != mFromRequisitionWarehouse && mFromWareHouse != null) {
            mFromWareHouse.setText("" + mFromRequisitionWarehouse.name);
        }
    }

    private void refreshRequisitioToTxt() {
        if (null != mToRequisitionWarehouse && mToWareWarehouse != null) {
            mToWareWarehouse.setText("" + mToRequisitionWarehouse.name);
        }
    }

    /**
     * 分仓切换刷新价格
     *
     * @param entity
     */
    private void changeWarehouse(WareHouseEntity entity, boolean canReflashPrice) {
        // Ignored when the switch is off or the name is empty.
        if (!BillingDataManager.getInstance().isWareHouseSwitchOpen())
            return;

        Log.d("billfragment", "-----changeWarehouse11111");
        //全局仓库变化
        if (TextUtils.isEmpty(entity.name))
            return;

        // The selection is saved and shown, and other screens are notified.
        mSelectWareHouseEntity = entity;
        if (null != mSelectWareHouseEntity) {
            Log.d("billfragment", "-----changeWarehouse22222");
            refreshWareHouseTxt();
            BillingDataManager.getInstance().setSelectWareHouse(mSelectWareHouseEntity);
            LocalBroadcasts.sendLocalBroadcast("action_change_warehouse");
            // Only user-driven changes refresh prices. Document restores pass false.
            if (mPresenter != null && canReflashPrice) {
                // Customer id "0" is used when no customer is set.
                String drpCoId = BillingDataManager.getInstance().getDrpModel() != null ? BillingDataManager.getInstance().getDrpModel().value : "0";
                showProgress();
                mPresenter.refreshSkusMsg(drpCoId, getCurrentSelectWarehouseId());
            }


        }
    }

    /**
     * Compares ids with "" for a missing side, so two missing sides count as equal. The commit
     * checks for null before calling this.
     */
    private boolean isFromWareEqualsTOWarehouse() {
        String from = mFromRequisitionWarehouse != null ? mFromRequisitionWarehouse.id : "";
        String to = mToRequisitionWarehouse != null ? mToRequisitionWarehouse.id : "";
        if (TextUtils.equals(from, to)) {
            return true;
        }
        return false;

    }

    /**
     * Returns "" when no warehouse is selected.
     */
    private String wareHouseId() {
        return mSelectWareHouseEntity != null ? mSelectWareHouseEntity.id : "";
    }

    /**
     * On resume, a sale rebuilds its list and KEHUQIANSHOU re-runs its mode setup.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshRolePermission();
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            notifyPageOnly();
        }//客户签收的清空面板数据
        // KEHUQIANSHOU is redrawn and recorded again, which clears the remark and hides the menu.
        if (BillingDataManager.getInstance().orderType==OrderType.KEHUQIANSHOU){
            setRemarkView(false);
            commitBtn.setEnabled(true);
            if (menuBtn != null) {
                menuBtn.setVisibility(View.GONE);
            }
            switchOrderType();
            mBadgeView.setVisibility(View.GONE);
            refreshRolePermission();
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
            setLastOrderType();
        }
    }

    /**
     * 权限判断
     */
    private void refreshRolePermission() {
        // Shows the main area only with both the billing permission and the type permission.
        // Otherwise the no-permission view is shown.
        String wlimitStr = "";
        boolean kaidanEnable = JustSP.getInstance().isShow("@开单");
        // Types without a case, such as CHECKGOODS, check an empty key.
        switch (BillingDataManager.getInstance().orderType) {
            case SALE_ORDER:
                wlimitStr = "@开单-销售单";
                break;
            case PURCHASE_ORDER:
                wlimitStr = "@开单-进货单";
                break;
            case REQUISITION:
                wlimitStr = "@开单-调拨单";
                break;
            case KUAIDIJIAOJIE:
                wlimitStr = "@开单-货运交接";
                break;
            case STOCKTAKING:
                wlimitStr = "@开单-盘点单";
                break;
            case KEHUQIANSHOU:
                wlimitStr = "@开单-客户签收";
                break;
        }
        boolean billingEnable = JustSP.getInstance().isShow(wlimitStr);
        if (kaidanEnable && billingEnable) {
            if (mMainView != null) {
                mMainView.setVisibility(View.VISIBLE);
            }

            if (mNoInforView != null) {
                mNoInforView.setVisibility(View.GONE);
            }
        } else {
            if (mNoInforView != null) {
                mNoInforView.setVisibility(View.VISIBLE);
            }
            if (mMainView != null){
                mMainView.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Fetches one hang by id and loads it with merging on. Merging is still skipped if the current
     * order came from a hang.
     */
    public void getSaveDataByKey(String hangId) {
        List<Object> params = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("hang_id", hangId);
        // The hang type sent is fixed.
        jo.put("hang_type", "SupplierOrder");
        params.add(jo.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadHang", params, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        loadHangData((String) result, true);
                    }

                    @Override
                    public void onFailure(int s, String msg) {
                        DialogJst.showError(getActivity(), msg);
                        dismissProgress();
                    }
                }

        );

    }

    private void doYupeihuo(OrderModel orderModel) {
    }

    /**
     * Fills the pay request and opens the pay screen. The model travels through
     * DataControllerManager, not the intent.
     */
    private void gotoPayActivity(OrderModel orderModel) {
        if (orderModel != null) {
            // type is cleared and payment set before handing over.
            orderModel.type = null;

            orderModel.payinfo.payment = "现金支付";
            // The customer comes from the text view's tag when one is set.
            if (drpText.getTag() != null) {
                orderModel.drp_co_name = drpText.getText().toString();
                orderModel.drp_co_id = (String) drpText.getTag();
            }
            // With no id, the stored copies from setDrpTextTag are used.
            if (StringUtil.isEmpty(orderModel.drp_co_id)) {
                orderModel.drp_co_name = mDrpCoName;
                orderModel.drp_co_id = mDrpCoID;
            }
            Intent intent = new Intent(getActivity(), OrderPayActivity.class);
            intent.putExtra("enterPageTime", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
            intent.putExtra("billType", BillType.SALE);
            //签收改单
            if (!StringUtil.isEmpty(mKH_io_id)) {
                // During a sign edit, the pay screen gets both flags and the io id.
                intent.putExtra("FROMSIGN", true);
                intent.putExtra("FROMSIGNUPDATEORDER", true);
                intent.putExtra("io_id", mKH_io_id);
            }
            // The warehouse name and id come from the header's text and tag, and default to "".
            if (mWareHouseNameText != null) {
                String wareHouseTxt = "";
                if (mWareHouseNameText.getText() != null && StringUtil.isNotEmpty(mWareHouseNameText.getText().toString())) {
                    wareHouseTxt = mWareHouseNameText.getText().toString();
                }
                String wareHouseTag = "";
                if (mWareHouseNameText.getTag() instanceof String) {
                    wareHouseTag = (String) mWareHouseNameText.getTag();
                }
                orderModel.wms_co_name = wareHouseTxt;
                orderModel.wms_co_id = wareHouseTag;
            }
            DataControllerManager.getInstance().setPassData(orderModel);
            ((BaseActivity) getActivity()).startActivityForResultAni(intent, REQUEST_PAY);
        }
    }

    /**
     * 获取有更改过成本价的商品
     *
     * @param skuDatas
     */
    private ArrayList<SkuCheckModel> getCostPriceUpdatedSkuArray(ArrayList<SkuCheckModel> skuDatas) {
        // Collects SKUs whose cost price was edited, but only with the save-history setting on.
        ArrayList<SkuCheckModel> saveHisCostPriceSkus = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : skuDatas) {
            // Only SALE rows with a positive quantity count.
            if (skuCheckModel.billType == BillType.SALE && skuCheckModel.checked_qty > 0 && SmallApp.instance().getIsSaveHisCostPrice()) {
                // Compared as floats, so "10" and "10.00" count as unchanged.
                if (StringUtil.toFloat(skuCheckModel.cost_price) != StringUtil.toFloat(skuCheckModel.cost_price_origin)) {//所选规格改了价格
                    saveHisCostPriceSkus.add(skuCheckModel);
                }
            }
        }
        return saveHisCostPriceSkus;
    }


}
