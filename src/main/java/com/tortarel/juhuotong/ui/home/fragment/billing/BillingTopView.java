/*
 * Top bar of the billing page. It shows the order type, the customer, the source warehouse and,
 * for requisitions, the destination warehouse, plus sort and "more" buttons. Each click is checked
 * against JustSP permissions and the shared BillingDataManager singleton, then opens a
 * BillingTopPopu menu labelled with a tag string. The menu callback switches on that same tag and
 * either forwards a (value, tag) pair to the host's OnCommitListener or changes shared state
 * directly, such as the selected warehouse or isSkusSort. getHangList fetches held ("hang")
 * orders, sets the badge count on the "more" button and saves hang ids grouped by customer into
 * JustSP.
 */
package com.tortarel.juhuotong.ui.home.fragment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.BadgeView;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.AllocateWarehouseEntity;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.RukuOrderDetailModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.model.HangListItemModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Almost all order state lives in BillingDataManager.getInstance(), which dataManager also points
 * to. This view only keeps the destination warehouse and the customer name/id strings.
 */
public class BillingTopView extends FrameLayout {

    private View mTypeBtn;
    private View mCustomerBtn;
    private View mWmsBtn;
    private View mSortBtn;
    private View mMoreBtn;

    private TextView mOderTypeText;
    private TextView mCustomerText;
    private TextView mWmsText;
    private TextView mToWmsText;

    private View mDiaoboArrowImg;
    private View mToWmsLayout;

    private View mSortPointView;
    private BadgeView badgeView;

    /**
     * Name and id of the current customer. They are written only through setDrpTextTag and are
     * public so the host can read them directly.
     */
    public String mDrpCoName = "";
    public String mDrpCoID = "";

    /**
     * Destination warehouse of a requisition. Unlike the source warehouse, it is stored only in
     * this view and never in BillingDataManager, so callers read it through getToWmsModel.
     */
    private WareHouseEntity mToWmsModel;

    /**
     * Receives (value, tag) events for actions the host must handle. Every call site checks for
     * null first, so when no listener is set those actions are silently dropped.
     */
    OnCommitListener onTopViewItemClickListener;

    private BillingDataManager dataManager;

    public enum SELECT_WAREHOUSE_ENUM {NORMAL_WARE, REQUISITION_FROM, REQUISITION_TO}

    /**
     * One listener serves all buttons and tells them apart by identity against the fields set in
     * initView. A new button needs both a field and a branch here.
     */
    OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View view) {
            if (view == mTypeBtn) {
                // Because && binds tighter than ||, this reads (sale-or-purchase && hasOrder) ||
                // (requisition && hasAllocateOrderIOID). Switching type is refused while an
                // existing order is being edited.
                if ((dataManager.orderType == OrderType.SALE_ORDER || BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER)
                        && BillingDataManager.getInstance().hasOrder() ||
                        BillingDataManager.getInstance().orderType == OrderType.REQUISITION
                                && BillingDataManager.getInstance().hasAllocateOrderIOID()
                ) {
                    if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {
                        ((BaseActivity) scanForActivity(getContext())).showToast("请先完成该调拨单或取消修改");
                    } else {
                        ((BaseActivity) scanForActivity(getContext())).showToast("请先完成该订单或重置");
                    }
                } else {
                    String[] orderTypes;

                    String tips = "单据类型";
                    // The requisition type is offered only in the advanced edition. Otherwise the
                    // menu has two entries.
                    if (!BillingDataManager.getInstance().getAdvancedEdition()) {
                        orderTypes = new String[]{"销售单", "进货单"};
                    } else {
                        orderTypes = new String[]{"销售单", "进货单", "调拨单"};
                    }
                    showMenuPopu(mTypeBtn, tips, orderTypes);
                }
            } else if (view == mCustomerBtn) {
                boolean isSpecialPermisson = false;

                // Customer selection on a sale order needs "@选款" and "@开单-销售单" plus at least one
                // of the two selection permissions. For other order types the flag is computed but
                // ignored.
                if (JustSP.getInstance().isShow("@选款") &&
                        JustSP.getInstance().isShow("@开单-销售单") &&
                        (JustSP.getInstance().isShow("@选款-按款搜") || JustSP.getInstance().isShow("@选款-扫描开单"))) {
                    isSpecialPermisson = true;
                }

                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && !isSpecialPermisson) {
                    JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
                    return;
                }

                // The customer is not chosen here. The host receives tag "选择客户" with an empty
                // value and is expected to report the choice back through setDrpTextTag.
                if (onTopViewItemClickListener != null)
                    onTopViewItemClickListener.onCommit("", "选择客户");
            } else if (view == mWmsBtn) {
                boolean isSpecialPermisson = false;

                if (JustSP.getInstance().isShow("@选款") &&
                        JustSP.getInstance().isShow("@开单-销售单") &&
                        (JustSP.getInstance().isShow("@选款-按款搜") || JustSP.getInstance().isShow("@选款-扫描开单"))) {
                    isSpecialPermisson = true;
                }

                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && !isSpecialPermisson) {
                    JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
                    return;
                }

                // A non-empty tip from UpdateOrderUtil blocks warehouse switching with a dialog
                // before any menu opens.
                String tipString = UpdateOrderUtil.getUpdateOrderQtyTipString();

                if (!StringUtil.isEmpty(tipString)) {
                    JhtDialog.showTip(scanForActivity(getContext()), tipString);
                    return;
                }
                showChooseWmsPopu(false);
            } else if (view == mToWmsLayout) {
                // The destination-warehouse button skips the permission and quantity checks and
                // opens the menu with isTowms true.
                showChooseWmsPopu(true);
            } else if (view == mSortBtn) {
                String tip = "排序";
                String tip1 = "按款号排序";
                String tip2 = "按报单排序";

                showMenuPopu(mSortBtn, tip, tip1, tip2);
            } else if (view == mMoreBtn) {
                // For requisitions the switch leaves orderPermissionTag empty, so orderPermission
                // is whatever isShow returns for an empty tag.
                boolean billsPermission = JustSP.getInstance().isShow("@开单");
                String orderPermissionTag = "";
                OrderType type = BillingDataManager.getInstance().orderType;
                switch (type) {
                    case SALE_ORDER:
                        orderPermissionTag = "@开单-销售单";
                        break;
                    case PURCHASE_ORDER:
                        orderPermissionTag = "@开单-进货单";
                        break;
                    default:
                        break;
                }
                boolean orderPermission = JustSP.getInstance().isShow(orderPermissionTag);
                String[] menus = null;
                String tips = "更多";
                // With both permissions, a sale order gets six entries, a purchase order two and a
                // requisition one. Without them only "清空" is shown. menus stays null only when
                // permitted and the type is none of the three, and then no menu opens.
                if (billsPermission && orderPermission) {
                    if (dataManager.orderType == OrderType.SALE_ORDER) {
                        menus = new String[]{"挂单", "加载挂单", "打印条码", "按款号排序", "按报单排序", "清空"};
                    } else if (dataManager.orderType == OrderType.PURCHASE_ORDER) {
                        menus = new String[]{"打印条码", "清空"};
                    } else if (dataManager.orderType == OrderType.REQUISITION) {
                        menus = new String[]{"清空"};
                    }
                } else {
                    menus = new String[]{"清空"};
                }

                if (menus != null) {
                    showMenuPopu(mMoreBtn, tips, menus);
                }
            }
        }
    };


    public BillingTopView(Context context) {
        this(context, null);
    }

    public BillingTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated into this view before initView, because every findViewById there
     * looks up the inflated children.
     */
    public BillingTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.item_billingpage_bar, this);
        initView();
    }

    private void initView() {
        // This badge sits on the "more" button and shows the hang order count set by getHangList.
        // showMenuPopu later reads its text back.
        badgeView = new BadgeView(getContext());
        dataManager = BillingDataManager.getInstance();

        mTypeBtn = findViewById(R.id.layout_type);
        mCustomerBtn = findViewById(R.id.layout_customer);
        mWmsBtn = findViewById(R.id.layout_wms);
        mSortBtn = findViewById(R.id.iv_sort);
        mMoreBtn = findViewById(R.id.iv_more);
        badgeView.setTargetView(mMoreBtn);
        mSortPointView = findViewById(R.id.iv_point_sort);

        mOderTypeText = findViewById(R.id.tv_type_order);
        mCustomerText = findViewById(R.id.tv_customer);
        mWmsText = findViewById(R.id.tv_wms);
        mToWmsText = findViewById(R.id.tv_wms_to);

        mDiaoboArrowImg = findViewById(R.id.iv_diaobo_arrow);
        mToWmsLayout = findViewById(R.id.layout_wms_to);

        // 默认散客
        if (dataManager.getIsDefaultSanke()) {
            mCustomerText.setText("散客");
        }

        mTypeBtn.setOnClickListener(onClickListener);
        mCustomerBtn.setOnClickListener(onClickListener);
        mWmsBtn.setOnClickListener(onClickListener);
        mToWmsLayout.setOnClickListener(onClickListener);
        mSortBtn.setOnClickListener(onClickListener);
        mMoreBtn.setOnClickListener(onClickListener);

        initWarehouse();
    }

    /**
     * In multi-warehouse mode it uses the bound warehouse, falling back to the first in the list,
     * and writes that choice into BillingDataManager. Example: list [A, B] with no bound warehouse
     * selects A and shows the button. A single-warehouse setup leaves cell null and hides the
     * button.
     */
    public void initWarehouse() {

        List<WareHouseEntity> list = WarehouseUtils.getCurrentWarehouselist();
        boolean isMultiWareHouse = WarehouseUtils.isShowWareHouse(list);
        WareHouseEntity cell = null;
        if (isMultiWareHouse) {
            cell = BillingDataManager.getInstance().getBindWareHouse();
            if (cell == null && list.size() > 0) {
                cell = list.get(0);
            }
            if (cell != null) {
                dataManager.setSelectWareHouse(cell);
                refreshWareHouseTxt();
            }
        }
        mWmsBtn.setVisibility(cell == null ? View.GONE : View.VISIBLE);
    }

    public WareHouseEntity getToWmsModel() {
        return mToWmsModel;
    }

    private void showChooseWmsPopu(boolean isTowms) {
        // These two checks guard only the source warehouse. The allocate-order check below applies
        // to both buttons.
        if (!isTowms) {
            // 订单修改情况下，存在精细化库存时，不能切换分仓；
            boolean isOrderAndApply = isUpdatingSaleOrderAndCurWmsIsPackActivated();

            if (isOrderAndApply) {
                JhtDialog.showTip(scanForActivity(getContext()), "当前仓已开通精细化库存，修改订单时，不能切换分仓");
                return;
            }

            //客户签收单改单
            boolean isUpdateSignOrder = BillingDataManager.getInstance().isUpdatingSignOrder;
            if (isUpdateSignOrder) {
                ToastUtil.getInstance().showToast("客户签收改单，不能切换仓库");
                return;
            }
        }

        if (BillingDataManager.getInstance().hasAllocateOrderIOID()) {
            JhtDialog.showTip(scanForActivity(getContext()), "修改调拨单时，不能切换仓库");
            return;
        }
        List<WareHouseEntity> list;
        // Requisitions list warehouses from BillingDataManager and other types use the current
        // user's list. doChooseWms makes the same choice, so the names shown here match the list
        // it searches.
        if (dataManager.orderType == OrderType.REQUISITION) {
            list = BillingDataManager.getInstance().getWareHouseList();
        } else {
            list = WarehouseUtils.getCurrentWarehouselist();
        }
        if (null != list && list.size() > 0) {
            // Menu items are warehouse names only. doChooseWms resolves the choice back by name,
            // so with duplicate names the first match wins.
            String[] chooseTips = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                chooseTips[i] = list.get(i).name;

            }

            showMenuPopu(isTowms ? mToWmsLayout : mWmsBtn, isTowms ? "选择调入仓" : "仓库", chooseTips);
        }
    }

    /**
     * Also toggles the requisition-specific views, so the host should call it after changing
     * orderType.
     */
    public void setOrderTypeText(String text) {
        mOderTypeText.setText(text);
        switchDiaoboLayout();
    }

    /**
     * A requisition hides the customer button and shows the arrow and destination warehouse. Every
     * other type does the reverse.
     */
    private void switchDiaoboLayout() {
        mCustomerBtn.setVisibility(dataManager.orderType == OrderType.REQUISITION ? GONE : VISIBLE);

        mDiaoboArrowImg.setVisibility(dataManager.orderType == OrderType.REQUISITION ? VISIBLE : GONE);
        mToWmsLayout.setVisibility(dataManager.orderType == OrderType.REQUISITION ? VISIBLE : GONE);
    }

    private void showPopu(View view) {
        BillingTopPopu billingTopPopu = new BillingTopPopu(scanForActivity(getContext()));
        billingTopPopu.show(Gravity.TOP);
        billingTopPopu.setFocusView(view);
    }

    /**
     * Builds and shows a menu whose tag decides both which item is pre-checked and how a selection
     * is handled. For the "more" button the popup anchors to its parent unless that parent is a
     * LinearLayout.
     */
    private void showMenuPopu(View view, String tag, String... strings) {
        View v = view;
        if (view == mMoreBtn) {
            View parentView = (View) mMoreBtn.getParent();
            if (!(parentView instanceof LinearLayout)) {
                v = parentView;
            }
        }

        BillingTopPopu roundPopup = new BillingTopPopu(scanForActivity(getContext()));
        roundPopup.initItems(strings);
        roundPopup.setTag(tag);
        roundPopup.setFocusView(v);
        // The switch compares against the same literal tags passed in by callers, so a changed tag
        // string silently stops handling.
        roundPopup.setOnItemClickListener(new OnCommitListener() {
            public void onCommit(Object val, String tag) {
                String string = (String) val;

                switch (tag) {
                    case "单据类型":// 订单类型
                        // Choosing purchase order goes through VersionManager first. When that
                        // returns true the choice is dropped and the host is not notified.
                        if (string.equals("进货单") && VersionManager.gotoVersionDetailActivity(scanForActivity(getContext()), "进货单"))
                            return;

                        if (onTopViewItemClickListener != null)
                            onTopViewItemClickListener.onCommit(string, "单据类型");
                        break;
                    case "仓库":// 选择仓库
                    case "选择调入仓":// 选择调入仓
                        doChooseWms(tag, string);
                        break;
                    case "排序":// 排序
                        // setBillingSort toggles the sort mode, so it runs only when the choice
                        // differs from the current mode. Example: isSkusSort false (style-number
                        // order) plus "按报单排序" flips it to true. Re-choosing the current mode does
                        // nothing.
                        if (string.equals("按款号排序")) {
                            if (dataManager.isSkusSort) {
                                //此时为报单排序，要切换成款号排序
                                setBillingSort();
                            }
                        } else if (string.equals("按报单排序")) {
                            if (!dataManager.isSkusSort) {
                                //此时为款号排序，要切换成报单排序
                                setBillingSort();
                            }
                        }
                        break;
                    case "更多":// 更多
                        // The "more" menu reuses the two sort entries with the same toggle rule.
                        // Every other entry is forwarded to the host with an empty value and the
                        // item text as the tag.
                        if (string.equals("按报单排序") || string.equals("按款号排序")) {
                            if (string.equals("按款号排序") && dataManager.isSkusSort) {
                                setBillingSort();
                            } else if (string.equals("按报单排序") && !dataManager.isSkusSort) {
                                setBillingSort();
                            }
                        } else {
                            if (onTopViewItemClickListener != null)
                                onTopViewItemClickListener.onCommit("", string);
                        }
                        break;
                }
            }
        });

        // Pre-checks the current value per tag. An empty string is passed when no warehouse is
        // set.
        if (tag.equals("单据类型")) {// 订单类型
            roundPopup.setCheckItem(mOderTypeText.getText().toString());
        } else if (tag.equals("仓库")) {// 选择仓库
            WareHouseEntity billingWarehouseEntity = dataManager.getSelectWareHouseEntity();
            if (billingWarehouseEntity != null) {
                roundPopup.setCheckItem(billingWarehouseEntity.name);
            } else {
                roundPopup.setCheckItem("");
            }
        } else if (tag.equals("选择调入仓")) { // 选择调入仓
            if (mToWmsModel != null) {
                roundPopup.setCheckItem(mToWmsModel.name);
            } else {
                roundPopup.setCheckItem("");
            }
        } else if (tag.equals("排序")) {// 排序
            // isSkusSort false means style-number order, so that entry is checked. True checks the
            // order-sequence entry.
            roundPopup.setCheckItem(!dataManager.isSkusSort ? "按款号排序" : "按报单排序");
        } else if (tag.equals("更多")) {// 更多
            //挂单
            View textView = roundPopup.getItemText("加载挂单");
            // The hang count is read back from the main badge's text. A non-zero count adds a
            // second badge to the "加载挂单" item inside the popup.
            String count = badgeView.getText().toString();
            if (StringUtil.toInt(count) != 0) {
                BadgeView badgeView = new BadgeView(getContext());
                badgeView.setTargetView(textView);
                badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                badgeView.setBadgeCount(StringUtil.toInt(count));
            }
            roundPopup.setCheckItem(!dataManager.isSkusSort ? "按款号排序" : "按报单排序");

            // Only sale and purchase menus contain this item, so the lookup can return null.
            // Long-pressing opens printer selection for tag printing and dismisses the popup.
            View printBarcodeItem = roundPopup.getItemText("打印条码");
            if (printBarcodeItem != null)
                printBarcodeItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        PrintManager printManager = new PrintManager((BaseActivity) scanForActivity(getContext()), PrintTypeEnum.TAGS);
                        printManager.showPrintersDialog(-1);
                        roundPopup.getmEasyPopup().dismiss();
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
        }
        roundPopup.show(Gravity.TOP);

    }

    /**
     * With goods already in the order, switching sort requires confirmation. Confirming clears the
     * goods, notifies the billing page and then toggles. Cancelling leaves everything unchanged.
     * With no goods it toggles at once.
     */
    private void setBillingSort() {
        if (!dataManager.allSkuArray.isEmpty()) {
            JhtDialog.showConfirm(scanForActivity(getContext()), "切换排序，需得清空商品，重新选择", v -> {
                dataManager.clearSkus();
                // The broadcast lets the billing page redraw after clearSkus. It is sent before
                // the sort flag flips.
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE);
                // 切换排序状态
                dataManager.isSkusSort = !dataManager.isSkusSort;
                // The dot next to the sort button is visible exactly while isSkusSort is true.
                mSortPointView.setVisibility(dataManager.isSkusSort ? View.VISIBLE : View.GONE);
            });
        } else {
            // 切换排序状态
            dataManager.isSkusSort = !dataManager.isSkusSort;
            mSortPointView.setVisibility(dataManager.isSkusSort ? View.VISIBLE : View.GONE);
        }
    }

    //处理选择 仓库
    private void doChooseWms(String tag, String val) {
        // Finds the first warehouse whose name equals the chosen text. A destination choice is
        // stored only in this view. A source choice goes into BillingDataManager and is reported
        // to the host as the entity with tag "选择仓库".
        List<WareHouseEntity> list;
        if (dataManager.orderType == OrderType.REQUISITION) {
            list = BillingDataManager.getInstance().getWareHouseList();
        } else {
            list = WarehouseUtils.getCurrentWarehouselist();
        }

        for (WareHouseEntity model : list) {
            if (!model.name.equals(val))
                continue;
            if (tag.equals("选择调入仓")) {
                mToWmsModel = model;
                mToWmsText.setText(val);
            } else {
                BillingDataManager.getInstance().setSelectWareHouse(model);
                mWmsText.setText(val);
                if (onTopViewItemClickListener != null)
                    onTopViewItemClickListener.onCommit(model, "选择仓库");
            }
            break;
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. It returns null for a null context
     * or when no Activity is in the chain.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null) return null;
        else if (context instanceof Activity) return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    /**
     * Stores the customer in the public fields as well as the label. The label's view tag carries
     * the id.
     */
    public void setDrpTextTag(String text, String DrpCoID) {
        this.mDrpCoName = text;
        this.mDrpCoID = DrpCoID;
        if (mCustomerText != null) {
            mCustomerText.setText(text);
            mCustomerText.setTag(DrpCoID);
        }
    }

    /**
     * 重置
     */
    public void doReset() {
        // Restores the default customer first, then reselects the warehouse through initWarehouse.
        setDefaultSanke();
        initWarehouse();
    }

    /**
     * 设置是否默认散客
     */
    public void setDefaultSanke() {
        // Only sale orders are touched. With default walk-in enabled, the walk-in model is copied
        // into BillingDataManager and displayed. Otherwise the customer is cleared to empty name
        // and id.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            if (BillingDataManager.getInstance().getIsDefaultSanke()) {
                BillingDataManager.getInstance().setDrpModel(BillingDataManager.getInstance().getSankeModel());
                setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
            } else {
                setDrpTextTag("", "");
            }
        }
    }

    public void setOnItemViewClickListener(OnCommitListener onCommitListener) {
        this.onTopViewItemClickListener = onCommitListener;
    }

    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated() {
        // The global pack flag is used only when no warehouse is selected. Otherwise the selected
        // warehouse's own flag from WarehouseUtils overrides it.
        boolean packActivated = BillingDataManager.getInstance().getPackActivated();
        WareHouseEntity selectWareHouse = BillingDataManager.getInstance().getSelectWareHouseEntity();
        if (selectWareHouse != null)
            packActivated = WarehouseUtils.findWarehousePackActivated(selectWareHouse.id, selectWareHouse.name);

        boolean isOrderAndApply = false;
        OrderDetailModel orderDetail = BillingDataManager.getInstance().getOrderDetailModel();
        boolean isOrderModify = false;
        if (orderDetail != null) {
            // Status matching ignores case, so "SENT" and "delivering" both count as being
            // modified.
            isOrderModify = orderDetail.status.equalsIgnoreCase("sent")
                    || orderDetail.status.equalsIgnoreCase("Delivering");
        }

        // Example: pack stock on, a sale order with hasOrder true and status "Sent" gives true.
        // The same order with status "Question" gives false.
        isOrderAndApply = packActivated && (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER)
                && BillingDataManager.getInstance().hasOrder()
                && isOrderModify;

        return isOrderAndApply;
    }

    /**
     * Writes the selected warehouse's name and stores its id as the view tag. With no selection
     * the previous text stays.
     */
    public void refreshWareHouseTxt() {
        WareHouseEntity entity = dataManager.getSelectWareHouseEntity();
        if (entity != null) {
            mWmsText.setText("" + entity.name);
            mWmsText.setTag(entity.id);
        }
    }

    public TextView getCustomerText() {
        return mCustomerText;
    }

    /**
     * Restores the warehouse of an order opened for editing. Sale orders read OrderDetailModel and
     * every other type reads RukuOrderDetailModel. Nothing happens when the detail is missing, the
     * switch is off or the id is empty.
     */
    public void setWarehouseFromOrderDetail() {
        String wms_co_id = "";
        String wms_co_name = "";
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
            if (orderDetailModel == null) return;
            wms_co_name = orderDetailModel.wms_co_name;
            wms_co_id = orderDetailModel.wms_co_id;
        } else {
            RukuOrderDetailModel rukuOrderDetailModel = BillingDataManager.getInstance().getRukuOrderDetailModel();
            if (rukuOrderDetailModel == null) return;
            wms_co_name = rukuOrderDetailModel.wms_co_name;
            wms_co_id = rukuOrderDetailModel.wms_co_id;
        }

        //订单仓库id为“0”时，取当前用户公司对应的第一个仓库
        Log.d("billfragment", "-----正在修改订单1111111");
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() &&
                !StringUtil.isEmpty(wms_co_id)) {
            // An id of "0" falls back to the first warehouse of the current user's company, if
            // that list is non-empty.
            if (!TextUtils.equals(wms_co_id, "0")) {
                setWarehouseEntity(wms_co_id, wms_co_name);
            } else {
                String coid = JustSP.getInstance().getUserCoID();
                ArrayList<WareHouseEntity> list = BillingDataManager.getInstance().getWareHouseEntityByCoid(coid);
                if (Lists.notEmpty(list)) {
                    WareHouseEntity wareHouseEntitie = list.get(0);
                    if (wareHouseEntitie != null) {
                        setWarehouseEntity(wareHouseEntitie.id, wareHouseEntitie.name);
                    }
                }
            }
        }
    }

    private void setWarehouseEntity(String id, String name) {
        // When only the id is known, the name is taken from the first entity returned by
        // getWareHouseEntityByCoid for that id. Otherwise it stays empty.
        if (!StringUtil.isEmpty(id) && StringUtil.isEmpty(name)) {//仓库id不为空、名称为空时，按id查找名称
            ArrayList<WareHouseEntity> entities = BillingDataManager.getInstance().getWareHouseEntityByCoid(id);
            if (entities != null && entities.size() > 0) {
                name = entities.get(0).name;
            }
        }
        // A fresh entity with just id and name becomes the selection, so other fields of any
        // matching warehouse are not carried over.
        WareHouseEntity wareHouseEntity = new WareHouseEntity();
        wareHouseEntity.id = id;
        wareHouseEntity.name = name;
        dataManager.setSelectWareHouse(wareHouseEntity);
        refreshWareHouseTxt();
    }

    //设置修改调拨单时 仓库
    public void setEditAllocateWms(AllocateWarehouseEntity model) {
        if (model != null) {
            // 调出仓库
            dataManager.setSelectWareHouse(WarehouseUtils.findWarehouseModel(model.wms_co_id));
            // 调入仓库
            mToWmsModel = WarehouseUtils.findWarehouseModel(model.link_co_id);
            mToWmsText.setText(mToWmsModel.name);
            mWmsText.setText(dataManager.getSelectWareHouseEntity().name);
        }
    }

    /**
     * Requests the hang list with a single JSON-string parameter setting hang_type. On success it
     * saves the grouped ids and sets the badge count. The badge shows only for sale orders with at
     * least one entry. Failures are ignored.
     */
    public void getHangList() {
        List<Object> parameters = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("hang_type", "SupplierOrder");
        parameters.add(param.toJSONString());
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "HangList", parameters, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String messsage) {
                String json = (String) response;
                List<HangListItemModel> list = JSON.parseArray(json, HangListItemModel.class);
                saveHangId(list);
                badgeView.setBadgeCount(list.size());
                badgeView.setVisibility(dataManager.orderType == OrderType.SALE_ORDER && list.size() > 0 ? VISIBLE : GONE);
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    /**
     * Checks for null because it can be called before the badge exists.
     */
    public void showBadgeView(boolean isShow) {
        if (null != badgeView)
            badgeView.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Builds customer id to unique hang ids, skipping walk-in entries (matched by name or by the
     * walk-in model's value) and entries with an empty customer id. Example: (c1,h1), (c1,h1),
     * (c2,h2) gives {"c1":["h1"],"c2":["h2"]}.
     */
    private void saveHangId(List<HangListItemModel> list) {
        Map<String, ArrayList<String>> map = new HashMap();
        if (list != null && list.size() > 0) {
            for (HangListItemModel model : list) {
                String hang_co_id = model.drp_co_id;//挂单客户
                DrpModel drpModel = BillingDataManager.getInstance().getSankeModel();//当前散客
                if ((!StringUtil.isEmpty(model.drp_co_name) && model.drp_co_name.equals("散客")) ||
                        (drpModel != null && drpModel.value.equals(hang_co_id)) ||
                        StringUtil.isEmpty(hang_co_id)) {
                    continue;
                }
                if (map.containsKey(hang_co_id)) {
                    ArrayList<String> hangIds = map.get(hang_co_id);
                    if (!hangIds.contains(model.hang_id)) {
                        hangIds.add(model.hang_id);
                    }
                } else {
                    ArrayList<String> hangIds = new ArrayList<>();
                    hangIds.add(model.hang_id);
                    map.put(hang_co_id, hangIds);
                }
            }
        }
        // Overwrites the previous "hangData" each time. A null or empty list stores an empty JSON
        // object.
        JustSP.getInstance().addJustSetting("hangData", JSON.toJSONString(map));
    }
}
