/*
 * Lets the user pick sales orders from a paged, tabbed list and print them together as one
 * sale-order summary. onCreate reads the search model from the intent, builds the tabs and list,
 * loads page 1, and then attaches listeners. Tab changes, pull-to-refresh and load-more all feed
 * the shared request model into getOrderList, which posts it to the SearchOrder API and either
 * replaces or appends the adapter data. Row taps toggle each order's isSelected flag, and on the
 * advanced edition a per-warehouse counter keeps selections in one warehouse. The print button
 * gathers the o_id of every selected loaded order and hands the list to a PrintManager.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.OrderItemModel;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.adapter.OrdersAdapter;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrdersPrintActivity extends BaseActivity {

    RecyclerView mRecycleView;
    private SmartRefreshLayout mRefreshLayout;
    OrdersAdapter mOrdersAdapter;
    private PrintManager mPrintManager;
    private TabLayout mTabLayout;
    /**
     * Tab titles, index-aligned with mOrderTabEnums: the tab at position i shows titleArray[i] and
     * filters by mOrderTabEnums[i], so both arrays must keep the same length and order.
     */
    private String[] titleArray = new String[]{"全部", "推送", "待发货单", "欠款单", "已发货"};
    private OrderTabEnum[] mOrderTabEnums = new OrderTabEnum[]{OrderTabEnum.ALL,OrderTabEnum.PUSH,OrderTabEnum.UNSENT,OrderTabEnum.NOPAY,OrderTabEnum.SENT};

    /**
     * Shared search state sent with every list request; page_index is advanced by load-more, reset
     * to 1 by tab changes and refresh, and stepped back when a later page fails.
     */
    private OrderSearchRequestModel mRequestModel;
    private OrderTabEnum mOrderTabEnum= OrderTabEnum.ALL;

    //分仓订单融合打印
    private HashMap<String,Integer> mWareHouseNameMap=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barColor = "#ffffff";
        setContentView(R.layout.activity_print_order);
        // init must run first because getOrderList serializes mRequestModel and fills the adapter
        // that init creates; listeners are attached last.
        init();
        getOrderList(1);
        initListener();
    }

    private void init() {
        // The launching intent must carry a serialized OrderSearchRequestModel under
        // "requestModel", because its orderTabEnum is read a few lines below to pick the initial
        // tab.
        mRequestModel=(OrderSearchRequestModel)getIntent().getSerializableExtra("requestModel");
        initTitleLayout("合并打印");
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTabLayout = findViewById(R.id.tabLayout);
        for (int i=0;i<titleArray.length;i++){
            // Selects the tab whose enum equals the incoming model's tab; no tab-selected listener
            // exists yet, so this selection does not trigger the reload set up in initListener.
            mTabLayout.addTab(mTabLayout.newTab().setText(titleArray[i]),(mOrderTabEnums[i]==mRequestModel.orderTabEnum));
        }
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mOrdersAdapter = new OrdersAdapter();
        // Puts the order adapter into its PRINT_MERGE display mode, and the empty view below fills
        // the list area when no orders come back.
        mOrdersAdapter.setmShowTypeEnum(OrdersAdapter.ShowTypeEnum.PRINT_MERGE);
        mOrdersAdapter.bindToRecyclerView(mRecycleView);
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOrdersAdapter.setEmptyView(emptyView);
    }

    public void initListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //清空当前选项值
                if (mWareHouseNameMap!=null){
                    mWareHouseNameMap.clear();
                }
                // Switching tabs resets the model's label filters for the chosen tab and restarts
                // paging at 1; the warehouse counts are cleared above because page 1 replaces the
                // whole list.
                mRequestModel.initTabLabels(mOrderTabEnums[tab.getPosition()]);
                mRequestModel.page_index=1;
                getOrderList(1);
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
                //清空当前选项值
                mWareHouseNameMap.clear();
                // Refresh also drops the warehouse counts before reloading page 1, since the list
                // and its selections are replaced.
                mRequestModel.page_index=1;
                getOrderList(1);
            }
        });

        mOrdersAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the row's content area toggle selection; other child views are
                // ignored here.
                if(view.getId() == R.id.layout_content){
                    OrderItemModel orderItemModel = (OrderItemModel)adapter.getData().get(position);
                    // When pushed orders do not count toward receivables, an order still labelled
                    // unconfirmed cannot be selected.
                    if(!SmallApp.instance().getIsPurchasePushCalcAr() && orderItemModel.labels_map != null && orderItemModel.labels_map.contains("订单未确认")){
                        showToast("已开启推送单据不计算欠款，结算后计算欠款，不能选择推单未确认订单");
                        return;
                    }
                    //判断是否高级版
                    if (BillingDataManager.getInstance().getAdvancedEdition()){
                        //如果点击的订单未选中，且已选分仓不为空，且不包含当前点击分仓的情况，提示“请选择同一个分仓的订单进行合并打印”
                        if (!orderItemModel.isSelected && mWareHouseNameMap.size()>0 && !mWareHouseNameMap.containsKey(orderItemModel.wms_co_id)){
                            showToast("请选择同一个分仓的订单进行合并打印");
                            return;
                        }
                    }
                    // The checkbox is updated directly on the bound view instead of rebinding the
                    // row.
                    orderItemModel.isSelected = !orderItemModel.isSelected;
                    ((CheckBox)adapter.getViewByPosition(position,R.id.check_item)).setChecked(orderItemModel.isSelected);
                    //高级版分仓数据处理
                    if (BillingDataManager.getInstance().getAdvancedEdition()){
                        // Counts selected orders per wms_co_id, which is what the check above uses
                        // to refuse another warehouse: selecting two orders in warehouse A gives
                        // {A:2}, deselecting one gives {A:1}, and deselecting the last removes A,
                        // so any warehouse can be picked next.
                        int count=0;
                        if (mWareHouseNameMap.size()>0){
                            count = mWareHouseNameMap.get(orderItemModel.wms_co_id);
                        }
                        if (orderItemModel.isSelected){
                            count=count+1;
                        }else{
                            count=count-1;
                        }
                        if (count>0){
                            mWareHouseNameMap.put(orderItemModel.wms_co_id,count);
                        }else{
                            mWareHouseNameMap.remove(orderItemModel.wms_co_id);
                        }
                    }
                }
            }
        });

        // Load-more bumps page_index before requesting, and onFailure steps it back so a retry
        // asks for the same page. Selections and warehouse counts are kept because the new page is
        // appended.
        mOrdersAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mRequestModel.page_index++;
                getOrderList(mRequestModel.page_index);
            }
        }, mRecycleView);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects ids from every loaded row, across all appended pages, in list order.
                ArrayList<String> oIds = new ArrayList<>();
                for (OrderItemModel orderItemModel : mOrdersAdapter.getData()) {
                    if (orderItemModel.isSelected) {
                        oIds.add(orderItemModel.o_id);
                    }
                }
                if(oIds.isEmpty()){
                    showToast("请先选择订单");
                    return;
                }
                // The manager is created once and reused for later taps; a long press replaces it.
                if(mPrintManager==null){
                    mPrintManager = new PrintManager(OrdersPrintActivity.this, PrintTypeEnum.SALEORDERSUMMARY);
                }
                mPrintManager.printOrder(oIds);
            }
        });

        findViewById(R.id.btn_print).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press always builds a fresh manager and opens printer selection.
                // Returning true consumes the long press, so releasing does not also deliver the
                // click handler.
                mPrintManager = new PrintManager(OrdersPrintActivity.this, PrintTypeEnum.SALEORDERSUMMARY);
                mPrintManager.showPrintersDialog(0);
                return true;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the downward exit animation to every close path, including the back and cancel
        // buttons.
        overridePendingTransition(R.anim.anim_to_bottom2, R.anim.anim_to_bottom1);
    }

    /**
     * pageindex only decides whether the result replaces or appends; the page actually requested
     * is mRequestModel.page_index, serialized with the rest of the model as the single JSON
     * parameter.
     */
    private void getOrderList(final int pageindex) {
        showProgress();
        List<Object> parameters = new ArrayList<>();
        parameters.add(JSON.toJSONString(mRequestModel));
        NetHelper.post("/jht/webapi/saleorder.aspx", "SearchOrder", parameters, new RequestCallBack<ArrayList<OrderItemModel>>() {
            @Override
            public void onSuccess(ArrayList<OrderItemModel> orderItemModels, String message) {
                ArrayList<OrderItemModel> needDelete = new ArrayList<OrderItemModel>();
                for (OrderItemModel orderItemModel : orderItemModels) {
                    // Each order gets its action labels from getHandleArray, plus the merge-print
                    // label unless its status is exactly voided; orders whose status contains the
                    // voided text are then dropped from the list.
                    orderItemModel.labelsBtn = getHandleArray(orderItemModel.labels_map);
                    if(!orderItemModel.status.equals("已作废")){
                        orderItemModel.labelsBtn.add("合并打印");
                    }
                    if (orderItemModel.status.contains("已作废")) {
                        needDelete.add(orderItemModel);
                    }
                }

                int receivedSize = orderItemModels.size();
                orderItemModels.removeAll(needDelete);
                // The size checked below is taken before voided orders are removed. With page_size
                // 20, a page of 20 that contained 3 voided orders still counts as full.
                if (pageindex == 1) {
                    mRefreshLayout.finishRefresh();
                    mOrdersAdapter.setNewData(orderItemModels);
                } else {
                    mRefreshLayout.finishLoadMore();
                    if(receivedSize<mRequestModel.page_size){
                        mOrdersAdapter.loadMoreEnd();
                    }else{
                        mOrdersAdapter.loadMoreComplete();
                    }
                    mOrdersAdapter.addData(orderItemModels);
                }
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int resultCode, String message) {
                DialogJst.stopLoading();
                // A failed later page marks load-more failed and undoes the page increment; a
                // failed first page only ends the refresh and leaves the current list in place.
                if (pageindex > 1) {
                    mOrdersAdapter.loadMoreFail();
                    mRequestModel.page_index--;
                } else {
                    mRefreshLayout.finishRefresh();
                }
                JhtDialog.showError(OrdersPrintActivity.this, message);
            }
        });
    }


    /**
     * Derives row action labels from an order's label list. Nothing is offered for a null, empty
     * or voided list, or for one that is both shipped and settled. Self-service or pushed orders
     * without an order-confirmed label get only the accept action. Otherwise shipping is offered
     * for unshipped or partly shipped orders, and payment collection unless settled; for example
     * [未发货] yields [配发货, 收款] and [推单, 未发货] yields [确认接单].
     */
    private ArrayList<String> getHandleArray(List<String> oNumbers) {
        ArrayList<String> resultList = new ArrayList<>();

        if (oNumbers == null || oNumbers.isEmpty() || oNumbers.contains("已作废")) {

        } else {
            if (oNumbers.contains("已发货") && oNumbers.contains("已结清")) {

            } else {
                if ((oNumbers.contains("自助") || oNumbers.contains("推单")) && !oNumbers.contains("订单确认")) {
                    if (!resultList.contains("确认接单"))
                        resultList.add("确认接单");
                    return resultList;
                } else {
                    if ((oNumbers.contains("未发货") || oNumbers.contains("部分发货")) && !resultList.contains("配发货"))
                        resultList.add("配发货");

                    if (!oNumbers.contains("已结清") && !resultList.contains("收款")) {
                        resultList.add("收款");
                    }
                }
            }
        }

        return resultList;
    }
}
