/*
 * Shows a paged list of outbound orders in three status tabs and runs the order actions on them:
 * claiming and picking, shipping, cancelling, voiding, printing and collecting payment. initView
 * presets an OrderSearchRequestModel with a sales-outbound type and the WaitConfirm status, then
 * getOrderList posts it as JSON and fills the adapter. Tab changes, pull-to-refresh, load-more,
 * filter commits and some activity results reset or advance page_index and call getOrderList
 * again. mSelectedModels holds the checked rows and is shared by the row checkboxes, the
 * select-all box, the quantity total and the batch actions, and getOrderList re-links it to
 * freshly loaded rows by io_id. The combined outbound-plus-handover print waits for the
 * ACTION_PRINT_POPU_DISMISS broadcast before printing the handover sheet.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.dialog.DFModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.constants.ReuqestConstant;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.adapter.DeliveryOrderAdapter;
import com.tortarel.juhuotong.ui.home.model.DeliveryOrderItemModel;
import com.tortarel.juhuotong.ui.home.model.InoutOrderTabEnum;
import com.tortarel.juhuotong.ui.home.popu.InoutOrderFilterPopu;
import com.tortarel.juhuotong.ui.home.popu.OrderHandlePopu;
import com.tortarel.juhuotong.ui.order.model.bean.DeliverIntentModel;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.luck.picture.lib.tools.ScreenUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description:订单列表界面，可以全选，配单，取消配单等
 */
public class InoutOrdersActivity extends BaseActivity {
    /**
     * Entries for the bottom sheet in showDFBottom. Its callback tells them apart by reference, so
     * the list must hold these exact field instances.
     */
    private final ArrayList<DFModelBeanImpl> mMoreOptionList = new ArrayList<>();
    private final DFModelBeanImpl OPTION_CANCEL_DISTRIBUTION = new DFModelBeanImpl("取消配货", "1");
    private final DFModelBeanImpl OPTION_CANCEL_CLAIM = new DFModelBeanImpl("取消认领", "2");

    {
        // Instance initializers run in textual order after the field initializers above, so both
        // options already exist here. The list order is cancel distribution first, then cancel
        // claim.
        mMoreOptionList.add(OPTION_CANCEL_DISTRIBUTION);
        mMoreOptionList.add(OPTION_CANCEL_CLAIM);
    }

    private TabLayout mTabLayout;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecycleView;
    private DeliveryOrderAdapter mAdapter;
    private ImageView mFilterImg;
    private InoutOrderFilterPopu mFilterPopu;
    private OrderSearchRequestModel mRequestModel;
    /**
     * Current tab. It drives getMothed, the adapter's display mode, the filter popup and which
     * action a row click takes. It starts as WAIT_CONFIRMED to match the first tab that initView
     * selects and the WaitConfirm status preset there.
     */
    private InoutOrderTabEnum mOrderTabEnum = InoutOrderTabEnum.WAIT_CONFIRMED;

    /**
     * Bar with send, cancel, select-all and the quantity total. onTabSelected shows it only for
     * tab 0.
     */
    private View mBottomLayout;
    private CheckBox mAllBox;
    /**
     * Tab titles. Each index matches a branch in onTabSelected: 0 is not yet shipped, 1 is shipped
     * and 2 is voided.
     */
    private final String[] titleArray = {"未出库", "已出库", "作废"};
    /**
     * Rows the user has checked. Entries are added or removed through contains checks so none is
     * listed twice, and the list is cleared after a successful batch action.
     */
    private final ArrayList<DeliveryOrderItemModel> mSelectedModels = new ArrayList<>();
    /**
     * Shows the qty sum of the selected rows, written by caculateQty.
     */
    private TextView mQtyText;

    @Override
    protected int provideLayoutResId() {
        setWhiteBarColor();
        return R.layout.activity_inout_orders;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("出库单");
        findViewById(R.id.line_title).setVisibility(View.GONE);
        mBottomLayout = findViewById(R.id.layout_bottom);
        mTabLayout = findViewById(R.id.tabLayout);
        // setIndicator posts its work to the view, so it runs after the loop below has added the
        // tabs.
        setIndicator(mTabLayout);
        for (int i = 0; i < titleArray.length; i++) {
            // Only index 0 is added as selected. The tab listener is registered later in
            // initListener, so no onTabSelected fires here, and initView has to load the list
            // itself.
            mTabLayout.addTab(mTabLayout.newTab().setText(titleArray[i]), i == 0);
        }
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);

        // Default query: the sales-outbound type plus the WaitConfirm status, which matches tab 0.
        mRequestModel = new OrderSearchRequestModel();
        mRequestModel.types.add("销售出仓");
        mRequestModel.statuss.add("WaitConfirm");

        mAdapter = new DeliveryOrderAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setHideCheckBox(true);
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty view appears whenever the adapter holds no rows, including after a failed
        // first-page load that sets the data to null.
        mAdapter.setEmptyView(emptyView);

        mAllBox = findViewById(R.id.box_all);
        com.tortarel.JustErp.lib.logic.util.ViewUtil.setLeftBtnImg(mAllBox, 18);
        mQtyText = findViewById(R.id.tv_qty);
        mFilterImg = findViewById(R.id.btn_add);
        mFilterImg.setVisibility(View.VISIBLE);
        mFilterImg.setImageResource(R.drawable.icon_filter_blue);
        // First load for tab 0.
        getOrderList();
    }

    @Override
    public void initListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Only the statuses are replaced, so other fields in mRequestModel, such as those
                // set by the filter popup, carry over between tabs. Tab 2 sends two statuses,
                // Cancelled and Delete.
                mRequestModel.statuss.clear();
                if (position == 0) {
                    mOrderTabEnum = InoutOrderTabEnum.WAIT_CONFIRMED;
                    mRequestModel.statuss.add("WaitConfirm");
                } else if (position == 1) {
                    mOrderTabEnum = InoutOrderTabEnum.CONFIRMED;
                    mRequestModel.statuss.add("Confirmed");
                } else if (position == 2) {
                    mOrderTabEnum = InoutOrderTabEnum.CANCELLED;
                    mRequestModel.statuss.add("Cancelled");
                    mRequestModel.statuss.add("Delete");
                }
                // Going back to page 1 makes getOrderList replace the rows with setNewData instead
                // of appending them.
                mRequestModel.page_index = 1;
                mAdapter.setmOrderTabEnum(mOrderTabEnum);
                // Batch actions only apply to orders that have not shipped yet, so the bar is
                // hidden on the other tabs.
                mBottomLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                getOrderList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always reloads from the first page.
                mRequestModel.page_index = 1;
                getOrderList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request. The failure path in getOrderList steps
                // it back, so a retry asks for the same page again.
                mRequestModel.page_index++;
                getOrderList();
            }
        }, mRecycleView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a position that no longer fits the current data.
                if (mAdapter.getData() == null || (position >= mAdapter.getData().size())) {
                    return;
                }
                int id = view.getId();
                // The order is read from the clicked view's tag, not looked up by position.
                DeliveryOrderItemModel item = (DeliveryOrderItemModel) view.getTag();
                if (id == R.id.layout_express) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the order's l_id to the clipboard; the toast calls it the pickup
                    // code.
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", item.l_id));
                    showToast("已复制取件码到剪切板");
                } else if (id == R.id.layout_content) {
                    if (mOrderTabEnum == InoutOrderTabEnum.WAIT_CONFIRMED) {
                        // Claiming for picking needs the permission looked up by this key in
                        // JustSP.
                        if(!JustSP.getInstance().isShow("@单据-销售单-配发货")){
                            showToast("您没有配发货的权限，可以联系管理员开通");
                            return;
                        }
                        // An order already claimed by a different user is blocked. An empty
                        // confirm_name, or the current user's own name, lets the claim go ahead.
                        if (!StringUtil.isEmpty(item.confirm_name) && !item.confirm_name.equals(mSp.getUserName())) {
                            JhtDialog.showError(InoutOrdersActivity.this, "该订单已被【" + item.confirm_name + "】领取，取消领取后方可再次领取");
                            return;
                        }
                        InoutOrdersActivity.this.beginPickInout(item.io_id, position);
                    } else if (mOrderTabEnum == InoutOrderTabEnum.CONFIRMED) {
                        // Shipped orders open the web detail page. A RESULT_OK for request 10
                        // makes onActivityResult reload page 1.
                        String url = "/jht/h5/inout/detail.html?io_id=" + item.io_id;
                        Intent intent = new Intent(InoutOrdersActivity.this, JstWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("color", "#ffffff");
                        startActivityForResult(intent, 10);
                    }
                } else if (id == R.id.box) {
                    // Copies the checkbox state onto the item. The contains checks keep
                    // mSelectedModels free of duplicates.
                    item.isSelected = ((CheckBox) view).isChecked();
                    if (item.isSelected && !mSelectedModels.contains(item)) {
                        mSelectedModels.add(item);
                    } else if (!item.isSelected && mSelectedModels.contains(item)) {
                        mSelectedModels.remove(item);
                    }
                    // Select-all is checked only when every loaded row is selected. For example,
                    // 20 selected out of 20 loaded checks it, while 19 out of 20 unchecks it.
                    mAllBox.setChecked(mSelectedModels.size() == mAdapter.getData().size());
                    caculateQty();
                } else if (id == R.id.layout_content) {
                    String io_id = (String) view.getTag();
                    InoutOrdersActivity.this.beginPickInout(io_id, position);
                } else if (id == R.id.iv_menu) {
                    List<String> functionList = new ArrayList<>();
                    // Collect payment is offered first, and only when wait_pay parses to a
                    // non-zero value.
                    if (StringUtil.toFloat(item.wait_pay) != 0) {
                        functionList.add("收款");
                    }
                    functionList.add("打印发货单");
                    functionList.add("打印交接单");
                    functionList.add("打印发货单和交接单");
                    functionList.add("作废");
                    OrderHandlePopu popu = new OrderHandlePopu(InoutOrdersActivity.this, functionList);
                    int[] arr = new int[2];
                    view.getLocationOnScreen(arr);
                    // Gap from the icon's right edge to the screen's right edge. It is used with
                    // Gravity.RIGHT to line the popup up with the icon. For example, a screen 1080
                    // wide, an icon at x 980 and a width of 60 give an xOff of 40.
                    int xOff = ScreenUtils.getScreenWidth(InoutOrdersActivity.this) - arr[0] - view.getWidth();
                    // An icon in the upper two thirds (below 1280 on a 1920 screen) gets the popup
                    // underneath with an up arrow, overlapping the icon by 15dp. Lower icons get
                    // it above, at the icon top minus the popup height plus 15dp.
                    if (arr[1] < ScreenUtils.getScreenHeight(InoutOrdersActivity.this) * 2 / 3) {//上半部分
                        popu.getmEasyPopup().getContentView().setBackgroundResource(R.drawable.bg_top_arrow);
                        popu.getmEasyPopup().showAtLocation(view, Gravity.TOP | Gravity.RIGHT, xOff,
                                (arr[1] + view.getHeight() - (int) com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(InoutOrdersActivity.this, 15)));
                    } else {
                        popu.getmEasyPopup().getContentView().setBackgroundResource(R.drawable.bg_top_down);
                        popu.getmEasyPopup().showAtLocation(view, Gravity.TOP | Gravity.RIGHT, xOff,
                                (arr[1] - popu.getmEasyPopup().getHeight() + (int) com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(InoutOrdersActivity.this, 15)));
                    }
                    popu.setOnItemClickListener(new OrderHandlePopu.OnItemClickListener() {
                        @Override
                        public void onItemClick(String item1) {
                            switch (item1) {
                                case "打印发货单":
                                    print(item.io_id, item.wms_co_id, PrintTypeEnum.INOUT_ORDER);
                                    break;
                                case "打印交接单":
                                    print(item.io_id, item.wms_co_id, PrintTypeEnum.PRINT_HANDOVER);
                                    break;
                                case "打印发货单和交接单":
                                    // The flag and the two saved ids are read by
                                    // onReceiveBroadcast, which prints the handover sheet once the
                                    // outbound print broadcast arrives.
                                    mIsPrintInoutAndHandoverOrder = true;
                                    print(item.io_id, item.wms_co_id, PrintTypeEnum.INOUT_ORDER);
                                    mIo_id = item.io_id;
                                    wms_co_id = item.wms_co_id;
                                    break;
                                case "作废":
                                    // Voiding passes the single io_id and the real position, so on
                                    // success cancelPickOrder removes just this row.
                                    cancelPickOrder(item.io_id, position);
                                    break;
                                case "收款":
                                    // Collect payment asks the server for a payment page; see
                                    // getClearAccountUrl.
                                    getClearAccountUrl(item);
                                    break;
                            }
                        }

                        @Override
                        public void onItemLongClick(String item1) {
                            // A long press on a print entry opens printer selection for that print
                            // type. Other labels are ignored.
                            switch (item1) {
                                case "打印发货单":
                                    InoutOrdersActivity.this.showPrinters(PrintTypeEnum.INOUT_ORDER);
                                    break;
                                case "打印交接单":
                                    InoutOrdersActivity.this.showPrinters(PrintTypeEnum.PRINT_HANDOVER);
                                    break;
                            }
                        }
                    });
                }
            }
        });

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shipping needs the same permission as claiming.
                if(!JustSP.getInstance().isShow("@单据-销售单-配发货")){
                    showToast("您没有配发货的权限，可以联系管理员开通");
                    return;
                }
                sends();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers cancel distribution or cancel claim for the selected rows.
                InoutOrdersActivity.this.showDFBottom();
            }
        });

        mAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener runs after the box toggles, so isChecked is the new state.
                // Select all covers only the rows loaded so far, not later pages.
                boolean isChecked = mAllBox.isChecked();
                mSelectedModels.clear();
                if (isChecked) {
                    mSelectedModels.addAll(mAdapter.getData());
                }
                for (DeliveryOrderItemModel item : mAdapter.getData()) {
                    item.isSelected = isChecked;
                }
                // A full redraw so every row checkbox shows its new isSelected value.
                mAdapter.notifyDataSetChanged();
                caculateQty();
            }
        });

        mFilterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InoutOrdersActivity.this.showFilterPopu();
            }
        });
    }

    private void showDFBottom() {
        // The sheet has an empty title and lists the two options from mMoreOptionList.
        DFModelBottom dfModelBottom = DFModelBottom.newInstance("", mMoreOptionList);
        dfModelBottom.setCallback(new DFModelBottom.Callback<DFModelBeanImpl>() {
            @Override
            public void callback(DFModelBeanImpl dfModelBeanImpl) {
                // Compared by reference. Any entry other than the cancel-claim instance is handled
                // as cancel distribution, which first asks for confirmation.
                if (OPTION_CANCEL_CLAIM == dfModelBeanImpl) {
                    InoutOrdersActivity.this.cancelPick();
                } else {
                    DFIosStyleHint.showNow(InoutOrdersActivity.this, "确认取消配货？", "取消", "确认", new DFIosStyleHint.Callback() {
                        @Override
                        public void rightClick() {
                            // An empty id string and position -1 tell cancelPickOrder to build the
                            // ids from mSelectedModels and to work in batch mode.
                            cancelPickOrder("", -1);
                        }

                        @Override
                        public void leftClick() {

                        }
                    });
                }
            }
        });
        dfModelBottom.showNow(getSupportFragmentManager(), "DFModelBottom");
    }

    //显示筛选条件
    private void showFilterPopu() {
        // A new popup is built on each open and kept in a field, so onActivityResult can pass the
        // chosen goods or distributor back into it.
        mFilterPopu = new InoutOrderFilterPopu(this);
        mFilterPopu.setOnCommitListener(new InoutOrderFilterPopu.OnCommitListener() {
            @Override
            public void onCommit(OrderSearchRequestModel model) {
                // The committed model replaces mRequestModel entirely, and the reload starts from
                // page 1.
                mRequestModel = model;
                mRequestModel.page_index = 1;
                getOrderList();
            }
        });
        mFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The popup starts from the current query and tab.
        mFilterPopu.setOrderSearchRequestModel(mRequestModel);
        mFilterPopu.setOrderTabEnum(mOrderTabEnum);
        mFilterPopu.show(Gravity.BOTTOM);
    }

    //统计数量
    private void caculateQty() {
        // Sums qty over the selected rows with StringUtil.toInt. For example, rows with qty "3"
        // and "5" show 8, and an empty selection shows 0.
        int count = 0;
        for (DeliveryOrderItemModel item : mSelectedModels) {
            count += StringUtil.toInt(item.qty);
        }
        mQtyText.setText(count + "");
    }

    /**
     * Uses reflection on TabLayout's private fields slidingTabIndicator and textView. If either is
     * missing, the exception is caught and the tabs keep their default look. Posting defers the work
     * until the tabs added in initView exist.
     */
    public static void setIndicator(TabLayout tabs) {
        tabs.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Field tabStrip = tabs.getClass().getDeclaredField("slidingTabIndicator");
                    tabStrip.setAccessible(true);
                    LinearLayout tabStripContent = (LinearLayout) tabStrip.get(tabs);
                    // Each tab gets a 30dp margin on both sides.
                    int tabMargin = (int) com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(tabs.getContext(), 30);
                    for (int i = 0; i < tabStripContent.getChildCount(); i++) {
                        View tabView = tabStripContent.getChildAt(i);
                        //拿到tabView的textView属性
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        // Padding is removed so each tab view can be exactly as wide as its text.
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // A width of 0 means the text view has not been laid out yet. measure(0,
                        // 0) passes UNSPECIFIED specs, so the measured width is the text's natural
                        // width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // The tab is sized to its text width, then the margins are applied.
                        params.width = width;
                        params.leftMargin = tabMargin;
                        params.rightMargin = tabMargin;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 配单
     */
    private void beginPickInout(String io_id, int position) {
        // The progress indicator is dismissed in both callbacks.
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(io_id);
        NetHelper.post("/jht/webapi/inout.aspx", "BeginPickInout", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                if (data != null) {
                    // The key "items" is renamed to "skus" by plain text replacement, so fastjson
                    // fills DrpSkusModel.skus. Any other quoted occurrence of the word in the
                    // response is renamed too.
                    String response = ((String) data).replace("\"items\"", "\"skus\"");
                    DrpSkusModel drpSkus = JSON.parseObject(response, DrpSkusModel.class);
                    // When o_id is present it is copied to order_id; otherwise order_id keeps
                    // whatever was parsed.
                    if (!StringUtil.isEmpty(drpSkus.o_id)) {
                        drpSkus.order_id = drpSkus.o_id;
                    }
                    for (SkuCheckModel skuModel : drpSkus.skus) {
                        // Each sku starts with checked_qty equal to its full qty.
                        skuModel.checked_qty = StringUtil.toInt(skuModel.qty);
                    }
                    // The warehouse id and name come from the response and are handed to
                    // PeidanActivity with the sku data.
                    WareHouseEntity entity = new WareHouseEntity();
                    entity.id = drpSkus.wms_co_id;
                    entity.name = drpSkus.wms_co_name;
                    DeliverIntentModel model = new DeliverIntentModel(drpSkus, entity);
                    Intent intent = new Intent(InoutOrdersActivity.this, PeidanActivity.class).putExtra("PeidanActivity", model);
                    // Request code 1011. A RESULT_OK reloads page 1 through onActivityResult.
                    startActivityForResult(intent, 1011);
                    // Uses the position captured at click time. An unclaimed row is marked as
                    // claimed by the current user locally, without a reload. A null response does
                    // nothing beyond closing the progress indicator.
                    DeliveryOrderItemModel item = mAdapter.getData().get(position);
                    if (StringUtil.isEmpty(item.confirm_name)) {
                        item.confirm_name = mSp.getUserName();
                        mAdapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onFailure(int tag, String msg) {
                dismissProgress();
                JhtDialog.showError(InoutOrdersActivity.this, msg);
            }
        });
    }

    /**
     * 获取订单列表
     */
    private void getOrderList() {
        showProgress();
        List<Object> params = new ArrayList<>();
        // force_filter_date is set on every request, whatever the filter popup sent.
        this.mRequestModel.force_filter_date = true;
        String json = JSON.toJSONString(mRequestModel);
        params.add(json);
        // Each of the three tab values maps to SearchInout.
        String method = getMothed();
        NetHelper.post("/jht/webapi/inout.aspx", method, params, new RequestCallBack<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onSuccess(ArrayList<DeliveryOrderItemModel> resultList, String msg) {
                // For each loaded row, a selected entry with the same io_id is swapped for the
                // fresh object, which is marked selected. The break right after the remove and add
                // stops iteration over the changed list, so no ConcurrentModificationException is
                // thrown.
                for (DeliveryOrderItemModel item : resultList) {
                    for (DeliveryOrderItemModel selectItem : mSelectedModels) {
                        if (item.io_id.equals(selectItem.io_id)) {
                            item.isSelected = true;
                            mSelectedModels.remove(selectItem);
                            mSelectedModels.add(item);
                            break;
                        }
                    }
                }
                // Page 1 replaces the data and ends the refresh. Later pages end the load-more and
                // append.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(resultList);
                } else {
                    mRefreshLayout.finishLoadMore();
                    // A short page marks the end. For example, a page_size of 20 with 12 rows
                    // returned calls loadMoreEnd, while 20 rows calls loadMoreComplete.
                    if (resultList.size() < mRequestModel.page_size) {
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(resultList);
                }
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int tag, String msg) {
                DialogJst.stopLoading();
                // Recorded before the page number is stepped back below.
                boolean isFirstPage = mRequestModel.page_index == 1;
                if (mRequestModel.page_index > 1) {
                    mRefreshLayout.finishLoadMore(false);
                    mAdapter.loadMoreFail();
                    // Undoes the increment from onLoadMoreRequested, so the next load-more
                    // requests the same page.
                    mRequestModel.page_index--;
                } else {
                    mRefreshLayout.finishRefresh();
                }
                JhtDialog.showError(InoutOrdersActivity.this, msg);
                if (isFirstPage) {
                    // A failed first page clears the list, which shows the empty view.
                    mAdapter.setNewData(null);
                }
            }
        });
    }

    /**
     * Chooses the server method for the current tab. Any tab value other than the three listed
     * would use SearchOrder.
     */
    private String getMothed() {
        switch (mOrderTabEnum) {
            case WAIT_CONFIRMED:
            case CONFIRMED:
            case CANCELLED:
                return "SearchInout";
            default:
                return "SearchOrder";
        }
    }

    /**
     * 待发货--发货
     */
    private void sends() {
        if (mSelectedModels == null || mSelectedModels.isEmpty()) {
            showToast("请先选择出库单");
            return;
        }
        // Joins the io_ids with commas and drops the trailing one; for example, 101 and 102 give
        // "101,102". The empty check above keeps the substring call in range.
        String ids = "";
        for (DeliveryOrderItemModel item : mSelectedModels) {
            ids += item.io_id + ",";
        }
        ids = ids.substring(0, ids.length() - 1);
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(ids);
        NetHelper.post("/jht/webapi/inout.aspx", "Sends", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String stringData) {
                dismissProgress();
                // A non-empty message is shown as a tip, and the list is reloaded from page 1 so
                // it reflects the server state. An empty message removes the selected rows
                // locally.
                if (!StringUtil.isEmpty(stringData)) {
                    mSelectedModels.clear();
                    mRequestModel.page_index = 1;
                    getOrderList();
                    JhtDialog.showTip(InoutOrdersActivity.this, stringData);
                } else {
                    showToast("发货成功");
                    mAdapter.getData().removeAll(mSelectedModels);
                    mSelectedModels.clear();
                    mAdapter.notifyDataSetChanged();
                    caculateQty();
                }
                // Select-all is unchecked on both success paths.
                mAllBox.setChecked(false);
            }

            @Override
            public void onFailure(int tag, String msg) {
                dismissProgress();
                JhtDialog.showError(InoutOrdersActivity.this, msg);
            }
        });
    }

    /**
     * 撤销认领
     */
    private void cancelPick() {
        if (mSelectedModels == null || mSelectedModels.isEmpty()) {
            showToast("请先选择出库单");
            return;
        }
        String ids = "";
        for (DeliveryOrderItemModel item : mSelectedModels) {
            ids += item.io_id + ",";
        }
        ids = ids.substring(0, ids.length() - 1);
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(ids);
        // Releases the claim on the selected orders.
        NetHelper.post("/jht/webapi/inout.aspx", "ReleaseSaleOuts", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                showToast("取消成功");
                // The rows stay in the list but lose their claimer and their check, so they can be
                // claimed again.
                for (DeliveryOrderItemModel item : mSelectedModels) {
                    item.confirm_name = null;
                    item.isSelected = false;
                }
                mSelectedModels.clear();
                mAdapter.notifyDataSetChanged();
                caculateQty();
                mAllBox.setChecked(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(InoutOrdersActivity.this, msg);
            }
        });
    }

    /**
     * 取消配货
     */
    private void cancelPickOrder(String ids, int position) {
        // A negative position means batch mode over mSelectedModels. Otherwise the given ids are
        // sent as they are.
        if (position < 0) {//批量处理已选中的出库单
            if (mSelectedModels == null || mSelectedModels.isEmpty()) {
                showToast("请先选择出库单");
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (DeliveryOrderItemModel item : mSelectedModels) {
                sb.append(item.io_id).append(",");
            }
            ids = sb.substring(0, sb.length() - 1);
        }
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(ids);
        // This call goes to the sale-order endpoint, not the inout one.
        NetHelper.post("/jht/webapi/saleorder.aspx", "CancelPickOrder", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                // Batch mode drops every selected row and resets the total and the select-all box.
                // Single mode removes only the row at position.
                if (position < 0) {
                    showToast("取消配货成功");
                    mAdapter.getData().removeAll(mSelectedModels);
                    mSelectedModels.clear();
                    mAdapter.notifyDataSetChanged();
                    caculateQty();
                    mAllBox.setChecked(false);
                } else {
                    showToast("作废成功");
                    mAdapter.remove(position);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(InoutOrdersActivity.this, msg);
            }
        });
    }

    /**
     * Opens the same web detail page as a shipped-row click, with request code 10.
     */
    private void gotoPayActivity(String ioId) {
        String url = "/jht/h5/inout/detail.html?io_id=" + ioId;
        Intent intent = new Intent(this, JstWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("color", "#ffffff");
        startActivityForResult(intent, 10);
    }

    /**
     * Builds a CreateTransfer request of type ClearAccountByInout for this one order. The begin
     * and end dates are both the order's io_date, and drp_co_id is sent as both purchaser and
     * distributor.
     */
    private void getClearAccountUrl(DeliveryOrderItemModel model) {
        showProgress();
        List<String> ioIds = new ArrayList<>();
        ioIds.add(model.io_id);
        List<Object> params = new ArrayList<>();
        JSONObject obj = new JSONObject();
        obj.put("type", "ClearAccountByInout");
        obj.put("io_ids", ioIds);
        obj.put("begin_date", model.io_date);
        obj.put("end_date", model.io_date);
        obj.put("purchaser_co_id", model.drp_co_id);
        obj.put("drp_co_id", model.drp_co_id);
        params.add(obj.toJSONString());
        NetHelper.post("/jht/webapi/transfer.aspx", "CreateTransfer", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                // The payment page opens only if the response is JSON with a url key. Otherwise
                // nothing more happens after the progress indicator closes.
                if (StringUtil.isJson((String) o)) {
                    JSONObject json = JSON.parseObject((String) o);
                    if (json.containsKey("url")) {
                        Intent intent = new Intent(InoutOrdersActivity.this, JstWebViewActivity.class);
                        intent.putExtra("url", json.getString("url"));
                        intent.putExtra("color", "#ffffff");
                        startActivityForResult(intent, 10);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                dismissProgress();
                JhtDialog.showError(InoutOrdersActivity.this, s);
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen uses no presenter.
        return null;
    }

    /**
     * The order and warehouse saved for the chained handover print in onReceiveBroadcast.
     */
    private String mIo_id = "";
    private String wms_co_id = "";

    /**
     * Each print call builds a new PrintManager for the given type.
     */
    private void print(String io_id, String wms_co_id, PrintTypeEnum type) {
        new PrintManager(this, type).printOrder(io_id, wms_co_id);
    }

    private void showPrinters(PrintTypeEnum type) {
        new PrintManager(this, type).showPrintersDialog(-1);
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Keeps the base class's actions and adds ACTION_PRINT_POPU_DISMISS, so the print
        // broadcasts reach onReceiveBroadcast.
        String[] actions = super.provideBroadcastActions();
        List<String> list = new ArrayList<>();
        if (actions != null && actions.length > 0) {
            Collections.addAll(list, actions);
        }
        list.add(ActionConstant.ACTION_PRINT_POPU_DISMISS);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Set only by the combined print menu entry and cleared once the handover print starts.
     */
    private boolean mIsPrintInoutAndHandoverOrder = false;

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        if (intent != null) {
            // Acts only when the intent's type is INOUT_ORDER and the flag is set. Clearing the
            // flag first makes the handover sheet print once per combined request.
            PrintTypeEnum type = (PrintTypeEnum) intent.getSerializableExtra("type");
            if (type != null && type == PrintTypeEnum.INOUT_ORDER && mIsPrintInoutAndHandoverOrder) {
                mIsPrintInoutAndHandoverOrder = false;
                new PrintManager(this, PrintTypeEnum.PRINT_HANDOVER).printOrder(mIo_id, wms_co_id);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request SELECT_GOODS is handled whatever the result code: 0 with a product sets goods by i_id,
        // RESULT_OK with a sku sets style plus properties and sku_id. The return skips the reload
        // below.
        if (requestCode == ReuqestConstant.SELECT_GOODS && data != null) {
            if (resultCode == 0) {
                ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                if (productModel != null && mFilterPopu != null) {
                    mFilterPopu.setGoodsText(productModel.i_id, productModel.i_id, "");
                }
            } else if (resultCode == RESULT_OK) {
                SkuCheckModel skuModel = (SkuCheckModel) data.getSerializableExtra("sku");
                if (mFilterPopu != null && skuModel != null) {
                    mFilterPopu.setGoodsText(skuModel.i_id + " " + skuModel.properties_value, "", skuModel.sku_id);
                }
            }
            return;
        }
        // For any other request code, only RESULT_OK counts. Code 99 passes the chosen distributor
        // to the filter popup, and every other code, including 10 and 1011, reloads page 1.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
                if (mFilterPopu != null) {
                    mFilterPopu.setDrpModel(drpModel);
                }
            } else {
                mRequestModel.page_index = 1;
                getOrderList();
            }
        }
    }
}
