/*
 * Shows a paged list of balance changes for the company whose id arrives in the launching intent,
 * with a top filter bar for date range, change type and payment method. A single
 * BalanceRequestModel holds all query state. Filter commits, pull-to-refresh and load-more each
 * change it and call loadPurchaserBalances. That method serializes the model, posts it, and
 * replaces or appends adapter rows depending on page_index. Payment-method options are fetched
 * only when that tab reports it has nothing to show. Tapping a row opens a native order detail
 * screen or a web detail page, depending on the row's type.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.adapter.BalanceAdapter;
import com.tortarel.juhuotong.ui.home.model.BalanceModel;
import com.tortarel.juhuotong.ui.home.model.BalanceRequestModel;
import com.tortarel.juhuotong.ui.home.model.PaymentListModel;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.home.model.TopFilterModel;
import com.tortarel.juhuotong.widget.TopFilterView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额变动明细
 */
public class BalanceChangeListActivity extends BaseActivity {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private BalanceAdapter mAdapter;
    /**
     * Shared query state that the filters, refresh and load-more all write to. The network
     * callbacks read its page_index when the response arrives, and that value decides whether rows
     * are replaced or appended.
     */
    private BalanceRequestModel mRequestModel;
    private TopFilterView mTopFilterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_change_list);
        // initView must run first: it creates mRequestModel and mRecyclerView, and
        // initTopFilterView's listener and setDimView use both.
        initView();
        initTopFilterView();
        // The first request sends the model's initial values plus drp_co_id; no date or type
        // fields are set before this call.
        loadPurchaserBalances();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("余额变动明细");
        mRequestModel = new BalanceRequestModel();
        // Also reused in the web detail URL. It stays null if the intent carries no such extra.
        mRequestModel.drp_co_id = getIntent().getStringExtra("drp_co_id");
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BalanceAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mAdapter.setEmptyView(R.layout.layout_no_data);
        // The page is incremented before the request. onFailure decrements it again, so a retry
        // asks for the same page.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mRequestModel.page_index++;
                loadPurchaserBalances();
            }
        }, mRecyclerView);
        //条目点击
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<BalanceModel> data = mAdapter.getData();
                // Guards against a stale position, for example when a click arrives after the data
                // was replaced.
                if (data == null || position <= -1 || position >= data.size()) {
                    return;
                }
                BalanceModel model = data.get(position);
                // Order payment and refund rows go to the native order screen, behind a permission
                // check. Every other type goes to the web detail page keyed by pay_id.
                if (model.type.equals("订单支付") || model.type.equals("订单退款")) {
                    if (!JustSP.getInstance().isShow("@单据-销售单-单据详情")) {
                        BalanceChangeListActivity.this.showToast("您没有该项权限，可以联系管理员开通");
                        return;
                    }
                    String o_id = model.o_id;
                    Intent intent = new Intent(BalanceChangeListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderId", o_id);
                    startActivity(intent);

                } else {
                    // Values are concatenated without encoding. For example, pay_id 5 and
                    // drp_co_id 100 give "...withdrawaltopupdetail.html?pay_id=5&drp_co_id=100",
                    // which is then prefixed with MapiConfig.URL_ROOT.
                    String path = "/jht/h5/customer/withdrawaltopupdetail.html?pay_id="
                        + model.pay_id + "&drp_co_id=" + mRequestModel.drp_co_id;
                    Intent intent = new Intent(BalanceChangeListActivity.this, JstWebViewActivity.class);
                    intent.putExtra("url", MapiConfig.URL_ROOT + path);
                    intent.putExtra("color", "#036dff");
                    BalanceChangeListActivity.this.startActivity(intent);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh only resets the page; the current filter fields in mRequestModel are
                // kept.
                mRequestModel.page_index = 1;
                loadPurchaserBalances();
            }
        });
    }

    private void initTopFilterView() {
        mTopFilterView = findViewById(R.id.top_filter);
        // 日期
        final TopFilterModel topFilterDate = new TopFilterModel.TopFilterBuilder()
            .buildFlag("日期")
            .buildCheckItem("近7天") // 选中的
            .buildDefaultCheckItem("近7天") // 默认选中项
            .buildTitleText("近7天") // 显示的标题
            .buildFilterEnum(TopFilterModel.TopFilterEnum.CHOOSE_DATE)
            .build();
        // 所有类型
        final TopFilterModel topFilterTime = new TopFilterModel.TopFilterBuilder()
            .buildFlag("支付类型")
            .buildItemArray(getPayTypeArray()) // 需要筛选的数组
            .buildTitleText("全部类型")
            .buildFilterEnum(TopFilterModel.TopFilterEnum.MUL_CHOOSE)
            .build();
        // 支付方式
        final TopFilterModel topFilterPayment = new TopFilterModel.TopFilterBuilder()
                .buildFlag("支付方式")
                .buildTitleText("支付方式")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.MUL_CHOOSE)
                .build();

        ArrayList<TopFilterModel> dataList = new ArrayList<>();
        dataList.add(topFilterDate);
        dataList.add(topFilterTime);
        dataList.add(topFilterPayment);
        mTopFilterView.setData(dataList);
        mTopFilterView.setDimView(mRecyclerView);
        mTopFilterView.setOnItemClickListener(new OnCommitListener() {
            @Override
            public void onCommit(Object data, String whichClick) {
                // Only the payment-method tab loads its options on demand. The method returns
                // here, so no list reload happens on this path.
                if (whichClick.equals("无可选数据")) {
                    // 支付方式tag无数据，访问数据
                    TopFilterModel filterModel = (TopFilterModel) data;
                    if (filterModel.flag.equals("支付方式")) {
                        getPaymentData(filterModel);
                    }
                    return;
                }
                // Presets are day offsets from today, with both ends inclusive. For example, 近7天
                // sets begin to -6 and end to 0, which is seven calendar days; 近30天 uses -29. An
                // unrecognized preset leaves the dates unchanged but still reloads.
                if (whichClick.equals("日期")) {
                    String select = (String) data;
                    if (select.equals("今天")) {
                        mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                        mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                    } else if (select.equals("昨天")) {
                        mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                        mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                    } else if (select.equals("近7天")) {
                        mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -6);
                        mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                    } else if (select.equals("近30天")) {
                        mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -29);
                        mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                    }

                } else if (whichClick.equals("自定义时间")) {
                    // The data is "begin|end". The pipe is escaped because split takes a regex,
                    // and index 1 exists only if a pipe is present.
                    String[] time = ((String) data).split("\\|");
                    mRequestModel.begin_date = time[0];
                    mRequestModel.end_date = time[1];
                } else if (whichClick.equals("支付类型")) {
                    // The types list is rebuilt on every commit, so deselected types disappear. A
                    // null selection yields an empty list. For example, choosing 账户充值 and 订单退款
                    // gives [3, 2], in the order of the selection.
                    ArrayList<String> arrayList = (ArrayList<String>) data;
                    mRequestModel.types = new ArrayList<>();
                    if (arrayList != null) {
                        for (String content : arrayList) {
                            if (content.equals("订单支付")) {
                                mRequestModel.types.add(1);
                            } else if (content.equals("订单退款")) {
                                mRequestModel.types.add(2);
                            } else if (content.equals("账户充值")) {
                                mRequestModel.types.add(3);
                            } else if (content.equals("账户提现")) {
                                mRequestModel.types.add(8);
                            }
                        }
                    }
                } else if (whichClick.equals("支付方式")) {
                    // The selected payment names are stored as-is, as the list object passed in.
                    mRequestModel.payments = (ArrayList<String>) data;
                }

                // Any filter change restarts at page 1, so the success callback replaces the rows
                // instead of appending them.
                mRequestModel.page_index = 1;
                loadPurchaserBalances();
            }
        });

    }

    /**
     * The order here is the order the options appear in the type filter.
     */
    ArrayList<String> getPayTypeArray() {
        ArrayList<String> payTypeArray = new ArrayList<>();
        payTypeArray.add("账户充值");
        payTypeArray.add("账户提现");
        payTypeArray.add("订单支付");
        payTypeArray.add("订单退款");
        return payTypeArray;
    }

    /**
     * The whole request model is sent as one JSON string, the only element of the params list.
     */
    private void loadPurchaserBalances() {
        List<Object> params = new ArrayList<Object>();
        showProgress();
        params.add(JSON.toJSONString(mRequestModel));
        NetHelper.post("/jht/webapi/Fund.aspx", "LoadPurchaserBalances", params, new RequestCallBack<ArrayList<BalanceModel>>() {
            @Override
            public void onSuccess(ArrayList<BalanceModel> ret, String resp) {
                BalanceChangeListActivity.this.dismissProgress();
                // The first page replaces the data and ends the refresh animation. A short page
                // means nothing more exists: with page_size 20 and 12 rows returned, load-more is
                // ended.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(ret);

                    // A full first page leaves load-more enabled, so scrolling to the bottom
                    // requests page 2.
                    if (ret.size() < mRequestModel.page_size) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // Later pages are appended. Exactly page_size rows means another page may
                    // exist, so loading continues; fewer rows mark the end.
                    mAdapter.addData(ret);
                    if (ret.size() == mRequestModel.page_size) {
                        mAdapter.loadMoreComplete();
                    } else {
                        mAdapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                BalanceChangeListActivity.this.dismissProgress();
                JhtDialog.showError(BalanceChangeListActivity.this, msg);
                // On page 1 only the refresh indicator is stopped, flagged as failed. On later
                // pages the increment from onLoadMoreRequested is undone and the adapter shows its
                // load-more failure state.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mRequestModel.page_index--;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    /** 支付方式 */
    public void getPaymentData2(final TopFilterModel paymentTag) {
        // Posts LoadPayment without a params list and fills the tab's items with payment names.
        // The filter opens only when at least one payment came back.
        showProgress();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx", "LoadPayment",
                new RequestCallBack<List<PaymentModel>>() {
                    @Override
                    public void onSuccess(List<PaymentModel> ret, String respContent) {
                        paymentTag.itemArray = new ArrayList<>();
                        if (ret != null) {
                            for (PaymentModel payment : ret) {
                                paymentTag.itemArray.add(payment.getName());
                            }
                        }
                        dismissProgress();
                        if (ret != null && ret.size() > 0) {
                            mTopFilterView.bindItemDataAndShow(paymentTag);
                        } else {
                            showToast("无店铺数据");
                        }
                    }

                    @Override
                    public void onFailure(int status, String content) {
                        // On failure, paymentTag.itemArray is left as it was.
                        JhtDialog.showError(BalanceChangeListActivity.this, content);
                        dismissProgress();
                    }
                });

    }

    /** 支付方式 */
    private void getPaymentData(final TopFilterModel paymentTag) {
        // The request body is a JSON object carrying only the current user id, sent as a single
        // string parameter.
        JSONObject object = new JSONObject();
        object.put("uid", mSp.getUserID());
        List<Object> params = new ArrayList<>();
        params.add(object.toJSONString());
        showProgress();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx", "GetCompanyPayment", params,
                new RequestCallBack<PaymentListModel>() {
                    @Override
                    public void onSuccess(PaymentListModel paymentListModel, String respContent) {
                        BalanceChangeListActivity.this.dismissProgress();
                        // The arrears-only flag from this response is stored app-wide on SmallApp
                        // before the option list is built.
                        SmallApp.instance().setIsOnlyUseArrears(paymentListModel.is_only_use_arrears);
                        List<PaymentModel> ret = paymentListModel.items;
                        // itemArray is replaced with a fresh list, so names from an earlier fetch
                        // never accumulate; a null items list leaves it empty.
                        paymentTag.itemArray = new ArrayList<>();
                        if (ret != null) {
                            for (PaymentModel payment : ret) {
                                paymentTag.itemArray.add(payment.getName());
                            }
                        }
                        dismissProgress();
                        // bindItemDataAndShow receives the same TopFilterModel that was passed in
                        // with the "无可选数据" commit, now holding the payment names.
                        if (ret != null && ret.size() > 0) {
                            mTopFilterView.bindItemDataAndShow(paymentTag);
                        } else {
                            showToast("无支付方式数据");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure the tab keeps its previous item array, and only an error
                        // dialog is shown.
                        BalanceChangeListActivity.this.dismissProgress();
                        JhtDialog.showError(BalanceChangeListActivity.this, msg);
                    }
                });
    }
}
