/*
 * Base for paged report screens. A subclass sets mReportEnum, method and mAdapter, sets its
 * layout, and then calls init, which finds the views, attaches the listeners and loads page one. A
 * date choice, a sort change or a pull-to-refresh resets page_index to 1 and reloads; load-more
 * increments it. Each load posts mRequestModel as JSON to the report endpoint under the subclass's
 * method name. A result either replaces the list on page one or is appended, and comparing the
 * item count with page_size decides whether more pages remain. The show-type radio group only
 * relabels columns and redraws.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.CommonReportAdapter;
import com.tortarel.juhuotong.ui.home.model.report.ReportRequestModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportResultModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportShowTypeEnum;
import com.tortarel.juhuotong.ui.home.model.report.ReportTypeEnum;
import com.tortarel.juhuotong.ui.home.model.report.SortByModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonReportActivity<T> extends BaseActivity {

    protected RadioGroup mShowTypeRadioGroup;
    protected RecyclerView mRecyclerView;
    protected HorDateView mHorDateView;
    protected SmartRefreshLayout mRefreshLayout;
    /**
     * Must be assigned by the subclass before initView runs, because initView binds it to the
     * RecyclerView.
     */
    protected BaseQuickAdapter mAdapter;
    protected ReportSortView mSortView;

    /**
     * Read in initView to pick the name column label, so a subclass has to set it before calling
     * super.initView.
     */
    public ReportTypeEnum mReportEnum = ReportTypeEnum.DRP;//销售分析类别
    /**
     * Server method name passed to NetHelper.post on every load.
     */
    public String method;
    protected ReportRequestModel mRequestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views must exist before listeners attach to them. Data is requested last, using the request
     * model that initView has just created.
     */
    public void init() {
        setWhiteBarColor();
        initView();
        initListener();
        getData();
    }

    public void initView() {
        // Each initView starts from a fresh request model, so earlier filters, sort and paging are
        // dropped.
        mRequestModel = new ReportRequestModel();
        mShowTypeRadioGroup = findViewById(R.id.group_show_type);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHorDateView = findViewById(R.id.hor_date);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_no_data);
        mSortView = findViewById(R.id.sort_view);
        mRefreshLayout = findViewById(R.id.refreshlayout);

        mShowTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onCheckChanged(checkedId);
            }
        });

        if (mReportEnum == ReportTypeEnum.DRP) {
            mSortView.setNameText("采购商名称");
        } else if (mReportEnum == ReportTypeEnum.SELLER) {
            mSortView.setNameText("业务员名称");
        } else if (mReportEnum == ReportTypeEnum.GOODS) {
            mSortView.setNameText("商品款号");
        }
    }

    public void onCheckChanged(int checkedId) {
        // The quantity column is hidden only for the profit view of a goods report; every other
        // combination shows it.
        mSortView.setQtyTextVisible(checkedId == R.id.btn_profit && mReportEnum == ReportTypeEnum.GOODS ? View.GONE : View.VISIBLE);
        if (checkedId == R.id.btn_sale) {
            // Each call passes a label and a field key for the quantity column, then the same for
            // the amount column.
            mSortView.setQtyTextAndAmountTextKeepingSort("销售数", "sale_qty", "销售金额", "sale_amount");
            if (mAdapter instanceof CommonReportAdapter) {
                ((CommonReportAdapter) mAdapter).setShowTypeEnum(ReportShowTypeEnum.SALE);
            }
        } else if (checkedId == R.id.btn_return) {
            mSortView.setQtyTextAndAmountTextKeepingSort("退货数", "return_qty", "退货金额", "return_amount");
            if (mAdapter instanceof CommonReportAdapter) {
                ((CommonReportAdapter) mAdapter).setShowTypeEnum(ReportShowTypeEnum.RETURN);
            }
        } else if (checkedId == R.id.btn_profit) {
            mSortView.setQtyTextAndAmountTextKeepingSort("订单数", "order_qty", "利润", "profit_amount");
            if (mAdapter instanceof CommonReportAdapter) {
                ((CommonReportAdapter) mAdapter).setShowTypeEnum(ReportShowTypeEnum.PROFIT);
            }
        }
        // Only redraws the rows already loaded. No request is sent.
        mAdapter.notifyDataSetChanged();
    }

    public void initListener() {
        mHorDateView.setOnDateChooseListener(new HorDateView.OnDateChooseListener() {
            @Override
            public void onDateChoose(String dateType, String beginDate, String endDate) {
                // The chosen range is copied into the request before reloading from page one.
                mRequestModel.date_type = dateType;
                mRequestModel.begin_date = beginDate;
                mRequestModel.end_date = endDate;
                doRefresh();
            }
        });

        mSortView.setOnSortChangedListener(new ReportSortView.OnSortChangedListener() {
            @Override
            public void onSortChanged(SortByModel sortBy) {
                mRequestModel.sort_by = sortBy;
                doRefresh();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<T> datas = mAdapter.getData();
                // Guards against a position outside the data currently held, such as the load-more
                // footer.
                if (datas != null && position > -1 && position < datas.size()) {
                    T data = datas.get(position);
                    onAdapterItemClick(data, position);
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doRefresh();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request is sent. onFailure steps it back so a
                // retry asks for the same page.
                mRequestModel.page_index++;
                getData();
            }
        }, mRecyclerView);
    }

    protected void doRefresh() {
        mRequestModel.page_index = 1;
        getData();
    }

    protected void onLoadDataSuccess(ReportResultModel resultModel) {
        // A null result or null items leaves the list as it was and ends the refresh or load-more.
        if (resultModel != null && resultModel.items != null) {
            ArrayList<T> datas = getList(resultModel);
            // page_index 1 marks a refresh, which replaces the list. Any higher page is a
            // load-more and is appended.
            if (mRequestModel.page_index == 1) {
                mRefreshLayout.finishRefresh(true);
                mAdapter.setNewData(datas);
                // A short first page is also the last one. With a page_size of 20 and 15 items,
                // load-more ends at once.
                if (resultModel.items.size() < mRequestModel.page_size) {
                    mAdapter.loadMoreEnd();
                }
            } else {
                mAdapter.addData(datas);
                // A full page means more may follow. Fewer items, including zero, end load-more.
                if (resultModel.items.size() == mRequestModel.page_size) {
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd();
                }
            }
        } else if (mRequestModel.page_index == 1) {
            mRefreshLayout.finishRefresh(true);
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    protected ArrayList<T> getList(ReportResultModel response) {
        // The cast does not check element types, so a subclass whose rows are not the items as
        // returned overrides this to convert them.
        return (ArrayList<T>) response.items;
    }

    protected void getData() {
        List<Object> args = new ArrayList<>();
        // The whole request model is sent as one argument, serialised as a JSON string.
        args.add(JSON.toJSONString(mRequestModel));
        showProgress();
        NetHelper.post("/jht/webapi/reportnew.aspx", method, args, new RequestCallBack<ReportResultModel>() {
            @Override
            public void onSuccess(ReportResultModel resultModel, String getMessage) {
                dismissProgress();
                onLoadDataSuccess(resultModel);
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                dismissProgress();
                JhtDialog.showError(CommonReportActivity.this, errMessage);
                // A failed first page ends the refresh as failed. A failed later page undoes the
                // increment so load-more can retry it.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mRequestModel.page_index--;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    protected abstract void onAdapterItemClick(T data, int position);

}
