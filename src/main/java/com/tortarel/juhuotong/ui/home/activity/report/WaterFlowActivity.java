/*
 * Shows a paged list of payment transactions with income, expense and net income totals, filtered
 * by date, shop, payment method, extra criteria and sort order. Filter popups built by
 * WaterFlowPopuHelper report the user's choices through three listeners. Each listener writes into
 * the shared ReportRequestModel, resets to page 1 and calls getData. getData posts the serialized
 * model to one of two report methods depending on the date span, fills the adapter page by page
 * and, for short spans, fetches daily net income separately. Tapping a total opens a chart built
 * from the last response, and tapping a row opens the order detail when permission allows.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.ui.home.adapter.WaterFlowAdapter;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportRequestModel;
import com.tortarel.juhuotong.ui.home.model.report.SortByModel;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowAmountModel;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowItemModel;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowResultModel;
import com.tortarel.juhuotong.ui.home.popu.DropMenuPopu;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WaterFlowActivity extends BaseActivity {

    //视图
    private View mSortBtn;
    private TextView mIncomeText, mExpendText, mNetIncomeText, mDateText, mShopText, mPaymentText, mMoreText;//总收入、总支出、净收入及筛选栏
    private SmartRefreshLayout mRefreshLayout;
    private WaterFlowPopuHelper mPopuHelper;
    private RecyclerView mRecyclerView;

    //数据
    private ArrayList<ShopModel> mShopModels;
    /**
     * Cached payment methods, fetched only on the first tap of the payment filter while empty,
     * then reused for later taps.
     */
    private List<PaymentModel> mPaymentModels;
    /**
     * Single shared filter and paging state; every listener mutates it and getData serializes all
     * of it as the request body.
     */
    private ReportRequestModel mRequestModel;
    private WaterFlowAdapter mAdapter;//适配器
    /**
     * Latest report response, replaced on every successful page; the chart taps and getNetInCom
     * read and extend it.
     */
    private WaterFlowResultModel mResultModel;//返回的结果数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_flow);
        initView();
        getData();
    }

    /**
     * Must run before getData, because getData reads mRequestModel, mRefreshLayout and mAdapter
     * created here.
     */
    private void initView() {
        setWhiteBarColor();
        initTitleLayout("流水账单");

        //店铺列表
        mShopModels = ShopGroupManager.getInstance().getShopList();

        // Sort field starts as pay_date, and the dismiss listener treats pay_date with desc as the
        // unhighlighted sort state.
        mRequestModel = new ReportRequestModel();
        mRequestModel.sort_by = new SortByModel();
        mRequestModel.sort_by.field = "pay_date";

        mIncomeText = findViewById(R.id.tv_income);
        mExpendText = findViewById(R.id.tv_expend);
        mNetIncomeText = findViewById(R.id.tv_net_income);
        mDateText = findViewById(R.id.tv_date);
        mShopText = findViewById(R.id.tv_shop);
        mPaymentText = findViewById(R.id.tv_payment);
        mMoreText = findViewById(R.id.tv_more);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mSortBtn = findViewById(R.id.view_sort);

        //popu
        WaterFlowPopuHelper.Builder builder = new WaterFlowPopuHelper.Builder()
                .buildContext(WaterFlowActivity.this)
                .buildDimview(mRefreshLayout)
                .buildDropview(mDateText)
                .buildDismissLister(onWaterPopuDismissListener)
                .buildItemClickListener(onItemClickListener)
                .buildOnCommitListener(onCommitListener);
        // The date label is the drop anchor and the refresh layout is the dimmed area; popup
        // results flow back through the three listener fields declared below.
        mPopuHelper = new WaterFlowPopuHelper(builder);

        //recyclerView
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WaterFlowAdapter();
        // Binding to the RecyclerView is what lets the adapter drive load-more for this list.
        mAdapter.bindToRecyclerView(mRecyclerView);

        //是否显示店铺
        View shopView = findViewById(R.id.layout_shop);
        // Reads a stored setting that defaults to true, so the shop filter is visible unless the
        // setting was turned off.
        int isShow = JustSP.getInstance().getJustSettingBoolean("is_show_shop", true) ? View.VISIBLE : View.GONE;
        shopView.setVisibility(isShow);

        //监听
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull to refresh always reloads from the first page, and getData then replaces
                // the adapter data instead of appending.
                mRequestModel.page_index = 1;
                getData();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before the request; onFailure steps it back so the next load-more
                // retries the same page.
                mRequestModel.page_index++;
                getData();
            }
        }, mRecyclerView);
        //点击条目，跳转到详情界面
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<WaterFlowItemModel> list = mAdapter.getData();
                // Guards against stale positions, such as a tap arriving after setNewData shrank
                // the list.
                if (list == null || position <= -1 || position >= list.size()) {
                    return;
                }
                WaterFlowItemModel itemModel = list.get(position);
                if (StringUtil.isEmpty(itemModel.o_id)) {
                    return;
                }
                // Rows without an order id are ignored, and the detail screen also requires this
                // permission key.
                if (!JustSP.getInstance().isShow("@单据-销售单-单据详情")) {
                    showToast("您没有该项权限，可以联系管理员开通");
                    return;
                }
                Intent intent = new Intent(WaterFlowActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderId", itemModel.o_id);
                startActivity(intent);
            }
        });
    }

    /**
     * Handles single-choice picks from the drop menus; the title says which filter was used and
     * the item is the visible label text.
     */
    DropMenuPopu.onItemClickListener onItemClickListener = new DropMenuPopu.onItemClickListener() {

        @Override
        public void onItemClick(String item, String title) {
            switch (title) {
                case "日期":
                    mDateText.setText(item);
                    if (item.equals("今天")) {
                        // The begin and end dates are computed as day offsets from today in the
                        // YMD format; today and yesterday give a one-day range.
                        mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                        mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                    } else if (item.equals("昨天")) {
                        mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                        mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                    } else if (item.equals("近7天")) {
                        // An offset of -6 through 0 covers seven calendar days including today;
                        // the 30-day choice starts at -30.
                        mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -6);
                        mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                    } else if (item.equals("近30天")) {
                        mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -30);
                        mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                    }
                    break;
                case "店铺":
                    // The list is reused and cleared rather than replaced, so an empty list after
                    // this means no shop filter.
                    if (mRequestModel.shop_ids == null) {
                        mRequestModel.shop_ids = new ArrayList<>();
                    } else {
                        mRequestModel.shop_ids.clear();
                    }
                    // Choosing all shops leaves the id list empty and resets the label to the
                    // plain heading.
                    if (item.equals("全部店铺")) {
                        mShopText.setText("店铺");
                    } else {
                        // Only the first shop whose name matches is added; if no name matches, the
                        // list stays empty and the label keeps its old text.
                        for (ShopModel model : mShopModels) {
                            if (model.shop_name.equals(item)) {
                                mRequestModel.shop_ids.add(model.shop_id);
                                mShopText.setText(item);
                                break;
                            }
                        }
                    }
                    break;
                case "排序":
                    if (item.equals("交易时间 (从近到远)")) {
                        mRequestModel.sort_by.field = "pay_date";
                        mRequestModel.sort_by.sort = "desc";
                    } else if (item.equals("交易时间 (从远到近)")) {
                        mRequestModel.sort_by.field = "pay_date";
                        mRequestModel.sort_by.sort = "asc";
                    } else if (item.equals("交易金额 (从高到低)")) {
                        mRequestModel.sort_by.field = "amount";
                        mRequestModel.sort_by.sort = "desc";
                    } else if (item.equals("交易金额 (从低到高)")) {
                        mRequestModel.sort_by.field = "amount";
                        mRequestModel.sort_by.sort = "asc";
                    }
                    break;
            }
            // Any filter change restarts paging, otherwise a new filter would be appended to
            // results from the old one.
            mRequestModel.page_index = 1;
            getData();
        }
    };

    /**
     * Called when a popup closes, with the popup title. It sets each filter label's selected state
     * from the filter currently held in the request model, undoing the highlight set when the
     * popup opened if nothing is active.
     */
    WaterFlowPopuHelper.OnWaterPopuDismissListener onWaterPopuDismissListener = new WaterFlowPopuHelper.OnWaterPopuDismissListener() {
        @Override
        public void onDismiss(String title) {

            switch (title) {
                case "排序":
                    // The sort button stays highlighted whenever the model has no sort or the sort
                    // differs from pay_date descending.
                    boolean isDefaultDate = mRequestModel == null || mRequestModel.sort_by == null ||
                            !mRequestModel.sort_by.field.equals("pay_date") ||
                            !mRequestModel.sort_by.sort.equals("desc");
                    mSortBtn.setSelected(isDefaultDate);
                    break;
                case "日期":
                    // The date label is highlighted only when the range is not exactly today to
                    // today.
                    boolean isDefault = mRequestModel.begin_date.equals(DateUtil.getNextDay(DateUtil.YMD, 0))
                            && mRequestModel.end_date.equals(DateUtil.getNextDay(DateUtil.YMD, 0));
                    mDateText.setSelected(!isDefault);
                    break;
                case "店铺":
                    mShopText.setSelected(mRequestModel.shop_ids != null && mRequestModel.shop_ids.size() > 0);
                    break;
                case "支付方式":
                    mPaymentText.setSelected(mRequestModel.payments != null && mRequestModel.payments.size() > 0);
                    break;
                case "更多":
                    // The more label lights up if any of the three extra filter lists holds at
                    // least one entry.
                    boolean more = (mRequestModel.drp_co_ids != null && mRequestModel.drp_co_ids.size() > 0)
                            || (mRequestModel.creators != null && mRequestModel.creators.size() > 0)
                            || (mRequestModel.pay_types != null && mRequestModel.pay_types.size() > 0);
                    mMoreText.setSelected(more);
                    break;
            }
        }
    };

    /**
     * Receives multi-value results from popups; the id tells how to cast the content, and a null
     * content clears that filter.
     */
    OnCommitListener onCommitListener = new OnCommitListener() {
        @Override
        public void onCommit(Object content, String id) {

            // Only the names of the chosen payment models are sent, not the models themselves.
            if (id.equals("支付方式")) {
                if (content == null) {
                    mRequestModel.payments = null;
                } else {
                    mRequestModel.payments = new ArrayList<>();
                    List<PaymentModel> list = (List<PaymentModel>) content;
                    for (PaymentModel model : list) {
                        mRequestModel.payments.add(model.getName());
                    }
                }
            } else if (id.equals("更多")) {
                if (content == null) {
                    mRequestModel.drp_co_ids = null;
                    mRequestModel.pay_types = null;
                    mRequestModel.creators = null;
                } else {
                    // The map keys must match what the filter popup puts in: drpIds, payeeArray
                    // and typeArray. A missing key sets that filter to null.
                    Map<String, ArrayList> map = (Map<String, ArrayList>) content;
                    mRequestModel.drp_co_ids = map.get("drpIds");
                    mRequestModel.creators = map.get("payeeArray");
                    mRequestModel.pay_types = map.get("typeArray");
                }
            } else if (id.equals("自定义时间")) {
                mDateText.setText("自定义");
                // The content is expected as begin|end; the pipe is escaped because split takes a
                // regex. For A|B this gives term[0] = A and term[1] = B.
                String[] term = ((String) content).split("\\|");
                mRequestModel.begin_date = term[0];
                mRequestModel.end_date = term[1];
            }
            // As with the menu picks, every commit resets to page 1 and reloads.
            mRequestModel.page_index = 1;
            getData();
        }
    };

    //点击事件
    public void onItemClick(View view) {
        // Dispatches on the view's string tag, so each tag must match one of the case strings
        // exactly; untagged views are ignored.
        String tag = (String) view.getTag();
        if (tag == null) {
            return;
        }
        switch (tag) {
            case "总收入":
                // Charts read only the last response, so a tap before any data has arrived shows
                // the no-data toast.
                if (mResultModel == null || mResultModel.income_items == null || mResultModel.income_items.isEmpty()) {
                    showToast("暂无数据");
                    return;
                }
                mPopuHelper.showPieChartPopu(mResultModel.income_items, "总收入");
                break;
            case "总支出":
                if (mResultModel == null || mResultModel.expend_items == null || mResultModel.expend_items.isEmpty()) {
                    showToast("暂无数据");
                    return;
                }
                mPopuHelper.showPieChartPopu(mResultModel.expend_items, "总支出");
                break;
            case "净收入":
                // For short ranges this list is filled later by getNetInCom, so it stays null
                // until that second request succeeds.
                if (mResultModel == null || mResultModel.net_income_items == null || mResultModel.net_income_items.isEmpty()) {
                    showToast("暂无数据");
                    return;
                }
                mPopuHelper.showLineChartPopu(mResultModel.net_income_items);
                break;
            case "排序":
                // The highlight is set on open and recomputed by the dismiss listener when the
                // popup closes.
                mPopuHelper.showSortPopu(mSortBtn);
                mSortBtn.setSelected(true);
                break;
            case "时间":
                mPopuHelper.showDateChoosePopu("");
                mDateText.setSelected(true);
                break;
            case "店铺":
                mPopuHelper.showShopChoosePopu("");
                mShopText.setSelected(true);
                break;
            case "支付方式":
                // The first tap triggers a network load, which opens the popup itself on success.
                if (mPaymentModels == null || mPaymentModels.isEmpty()) {
                    getPaymentData();
                } else {
                    mPopuHelper.showPaymentChoosePopu(mPaymentModels);
                }
                break;
            case "更多":
                mPopuHelper.showWaterFlowFilterPopu();
                break;
        }
    }

    //获取支付方式
    public void getPaymentData() {
        showProgress();
        // Uses the shared NetHelper instance, and onSuccess removes any balance entry before the
        // popup shows the list.
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "LoadPayment", new RequestCallBack<List<PaymentModel>>() {
            @Override
            public void onSuccess(List<PaymentModel> result, String jsonStr) {
                mPaymentModels = result;
                if (mPaymentModels != null) {
                    for (PaymentModel model : mPaymentModels) {
                        // Only the first payment whose name contains the balance text is removed,
                        // and the loop stops right after the removal.
                        if (model.getPayment().contains("余额")) {
                            mPaymentModels.remove(model);
                            break;
                        }
                    }
                }
                dismissProgress();
                // An empty or null list after filtering shows a toast instead of the popup.
                if (mPaymentModels != null && mPaymentModels.size() > 0) {
                    mPopuHelper.showPaymentChoosePopu(mPaymentModels);
                } else {
                    showToast("无店铺数据");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(WaterFlowActivity.this, msg);
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; request code 99 carries a DrpModel and 98 carries a
        // selected-models list, and both are handed to the popup helper.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
                if (mPopuHelper != null) {
                    if (drpModel != null) {
                        mPopuHelper.setDrpModel(drpModel);
                    }
                }
            } else if (requestCode == 98) {
                ArrayList models = (ArrayList) data.getSerializableExtra("selectedModels");
                mPopuHelper.setSelectedModels(models);
            }
        }
    }

    //请求数据
    private void getData() {
        // The whole request model goes as one JSON string, the only element of the parameter list.
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(mRequestModel));
        //时间段内在一周内调用PayReport,否则调用PayAnalysisReport
        int day = DateUtil.getDiscrepantDays(mRequestModel.begin_date, mRequestModel.end_date);
        // The method follows the span between begin and end: a span of 6 calls PayReport and a
        // span of 7 calls PayAnalysisReport.
        String method = day < 7 ? "PayReport" : "PayAnalysisReport";
        showProgress();
        NetHelper.post("/jht/webapi/reportnew.aspx", method, list, new RequestCallBack<WaterFlowResultModel>() {
            @Override
            public void onSuccess(WaterFlowResultModel model, String jsonStr) {
                dismissProgress();
                mResultModel = model;
                // The first page replaces the list and ends the refresh animation; fewer items
                // than page_size means there are no more pages.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(mResultModel.items);
                    // For example, with page_size 20 and 12 items returned, load-more is ended at
                    // once.
                    if (model.items.size() < mRequestModel.page_size) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    mAdapter.addData(mResultModel.items);
                    // Only a full page keeps load-more enabled; a short page, such as 5 of 20,
                    // marks the end.
                    if (model.items.size() == mRequestModel.page_size) {
                        mAdapter.loadMoreComplete();
                    } else {
                        mAdapter.loadMoreEnd();
                    }
                }
                bindData();
                // `day` is captured when the request was sent, so this branch follows the range of
                // that request. On every page any net income list in the response is cleared, so the
                // chart shows only what DaliyNetIncome returns.
                if (day < 7) {
                    mResultModel.net_income_items = null;
                    getNetInCom();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(WaterFlowActivity.this, msg);
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    // Undoes the increment from the load-more listener, so page_index again names
                    // the last page that loaded.
                    mRequestModel.page_index--;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    //净收入接口
    private void getNetInCom() {
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(mRequestModel));
        // Sends the same serialized filters; the result is appended to the current response's list
        // only if a response still exists.
        NetHelper.post("/jht/webapi/reportnew.aspx", "DaliyNetIncome", list, new RequestCallBack<ArrayList<WaterFlowAmountModel>>() {
            @Override
            public void onSuccess(ArrayList<WaterFlowAmountModel> models, String jsonStr) {
                if (mResultModel != null) {
                    // Creates the list if needed and appends to it, so an empty reply leaves an
                    // empty list instead of null.
                    if (mResultModel.net_income_items == null) {
                        mResultModel.net_income_items = new ArrayList<>();
                    }
                    if (models != null) {
                        mResultModel.net_income_items.addAll(models);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(WaterFlowActivity.this, msg);
            }
        });
    }

    /**
     * Totals are shown as the server's strings and rewritten after every page, so they follow the
     * latest response.
     */
    private void bindData() {
        if (mResultModel != null) {
            mIncomeText.setText(mResultModel.income);
            mExpendText.setText(mResultModel.expend);
            mNetIncomeText.setText(mResultModel.net_income);
        }
    }
}
