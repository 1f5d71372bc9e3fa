/*
 * Shows one item's report: a header of sale, return, profit and purchase in/out totals, plus a
 * paged, sortable list drawn as two side-by-side lists kept in step. Every filter change (date
 * range, sort order, grouping radio, pull-to-refresh, load-more) writes into the single shared
 * request model and then calls getData. getData posts that model as JSON and sends the reply to
 * bindData for the header and to both adapters for the rows. The starting item, date range and
 * date-strip position come from the launching intent and are read in initView before the first
 * getData call in onCreate.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.InvisibleLoadMoreView;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.adapter.GoodsReportDetailAdapter;
import com.tortarel.juhuotong.ui.home.model.GoodsReportDetailShowType;
import com.tortarel.juhuotong.ui.home.model.report.ReportRequestModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportResultModel;
import com.tortarel.juhuotong.ui.home.model.report.SortByModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/*
* 商品报表详情
* */
public class GoodsReportDetailActivity extends BaseActivity {

    /**
     * The one request state behind every fetch. Listeners change it before calling getData, and
     * the response callback reads page_index when the reply arrives to choose between replacing
     * rows and appending them.
     */
    private ReportRequestModel mRequestModel;

    protected HorDateView mHorDateView;
    private GoodsReportSortView mSortView;

    private ImageView mGoodsImg;
    private TextView mIIdText;
    private TextView mGoodsNameText;
    private View mSaleLayout;
    private TextView mSaleAmountText;
    private TextView mSaleQtyText;
    private TextView mReturnAmountText;
    private TextView mReturnQtyText;
    private TextView mProfitText;
    private View mPurchaseMsgLayout;
    private TextView mPurchaseInQtyText;
    private TextView mPurchaseOutQtyText;

    private TextView mTitleNameText;

    private RadioGroup mShowTypeGroup;//设置数据显示类型

    protected SmartRefreshLayout mRefreshLayout;
    private TextView mNoDataText;
    /**
     * mLeftRecyclerView and mRecyclerView show the same rows side by side. Their adapters are
     * paged together in getData, and their scroll positions are kept in step by the listeners in
     * initListener.
     */
    private RecyclerView mLeftRecyclerView;
    private RecyclerView mRecyclerView;
    private GoodsReportDetailAdapter mAdapter;
    private GoodsReportDetailAdapter mLeftAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_report_detail);

        // initView must run first: it fills mRequestModel from the intent and creates the adapters
        // that getData's callback writes into.
        initView();
        getData();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("商品详情");
        //按设置显示或隐藏店铺按钮
        findViewById(R.id.btn_shop).setVisibility(mSp.getJustSettingBoolean("is_show_shop", true)?View.VISIBLE:View.GONE);

        mRequestModel = new ReportRequestModel();
        // The item id and dates are taken from the intent as given; a missing extra leaves the
        // field null.
        mRequestModel.i_id = getIntent().getStringExtra("i_id");
        mRequestModel.date_type = getIntent().getStringExtra("date_type");
        mRequestModel.begin_date = getIntent().getStringExtra("begin_date");
        mRequestModel.end_date = getIntent().getStringExtra("end_date");
        // The position and scroll offset go to HorDateView.initData together with the dates; both
        // default to 0 when the intent lacks them.
        final int checkDatePosition = getIntent().getIntExtra("checkDatePosition", 0);
        int scrollX = getIntent().getIntExtra("scrollX", 0);

        mSortView = (GoodsReportSortView) findViewById(R.id.sort_view);
        mGoodsImg = (ImageView) findViewById(R.id.iv_goods);
        mIIdText = (TextView) findViewById(R.id.tv_i_id);
        mGoodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        mSaleAmountText = (TextView) findViewById(R.id.tv_sale_amount);
        mSaleQtyText = (TextView) findViewById(R.id.tv_sale_qty);
        mReturnAmountText = (TextView) findViewById(R.id.tv_return_amount);
        mReturnQtyText = (TextView) findViewById(R.id.tv_return_qty);
        mProfitText = (TextView) findViewById(R.id.tv_profit);
        mSaleLayout = findViewById(R.id.layout_sale);
        mPurchaseMsgLayout = findViewById(R.id.layout_purchase_msg);
        mPurchaseInQtyText = (TextView) findViewById(R.id.tv_purchase_in_qty);
        mPurchaseOutQtyText = (TextView) findViewById(R.id.tv_purchase_out_qty);

        mTitleNameText = (TextView) findViewById(R.id.tv_title_name);
        mShowTypeGroup = (RadioGroup) findViewById(R.id.group_show_type);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsReportDetailAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);


        mNoDataText = (TextView) findViewById(R.id.tv_no_data);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);

        mLeftRecyclerView = (RecyclerView) findViewById(R.id.rv_left);
        mLeftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLeftAdapter = new GoodsReportDetailAdapter();
        mLeftAdapter.bindToRecyclerView(mLeftRecyclerView);
        // The left list never fetches on its own: its footer is invisible, and its load-more state
        // is set only from getData, alongside mAdapter's.
        mLeftAdapter.setLoadMoreView(new InvisibleLoadMoreView());
        mLeftAdapter.setRightShow(false);


        mHorDateView = (HorDateView) findViewById(R.id.hor_date);
        mHorDateView.initData(mRequestModel.date_type, checkDatePosition, mRequestModel.begin_date, mRequestModel.end_date, scrollX);

        initListener();
    }

    private void initListener() {

        // Each new date range restarts at page 1, so the callback replaces the rows instead of
        // appending them.
        mHorDateView.setOnDateChooseListener(new HorDateView.OnDateChooseListener() {
            @Override
            public void onDateChoose(String dateType, String startDate, String endDate) {
                mRequestModel.date_type = dateType;
                mRequestModel.begin_date = startDate;
                mRequestModel.end_date = endDate;
                mRequestModel.page_index = 1;

                getData();
            }
        });

        mSortView.setOnSortChangedListener(new GoodsReportSortView.OnSortChangedListener() {
            @Override
            public void onSortChanged(SortByModel sortBy, boolean canCallBack) {
                mRequestModel.page_index = 1;
                mRequestModel.sort_by = sortBy;
                // canCallBack is false when GoodsReportSortView switches to its default sort
                // during a show-type change. The sort is still stored here, and the show-type
                // listener then makes the single fetch itself.
                if (canCallBack) {
                    getData();
                }
            }
        });

        mShowTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The purchase in/out choice swaps the header's sale block for the purchase block;
                // every other choice shows the sale block.
                mSaleLayout.setVisibility(checkedId == R.id.btn_purchasein?View.GONE:View.VISIBLE);
                mPurchaseMsgLayout.setVisibility(checkedId == R.id.btn_purchasein?View.VISIBLE:View.GONE);
                mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT));
                if (checkedId == R.id.btn_spec) {
                    mAdapter.setShowType(GoodsReportDetailShowType.SPEC);
                    mLeftAdapter.setShowType(GoodsReportDetailShowType.SPEC);
                    mTitleNameText.setText("商品规格");
                    mRequestModel.type = "sku";

                } else if (checkedId == R.id.btn_drp) {
                    mAdapter.setShowType(GoodsReportDetailShowType.DRP);
                    mLeftAdapter.setShowType(GoodsReportDetailShowType.DRP);
                    mTitleNameText.setText("采购商名称");
                    mRequestModel.type = "purchaser";

                } else if (checkedId == R.id.btn_shop) {
                    mAdapter.setShowType(GoodsReportDetailShowType.SHOP);
                    mLeftAdapter.setShowType(GoodsReportDetailShowType.SHOP);
                    mTitleNameText.setText("店铺名称");
                    mRequestModel.type = "shop";

                }else if (checkedId == R.id.btn_purchasein) {
                    mAdapter.setShowType(GoodsReportDetailShowType.PURCHASE_IN);
                    mLeftAdapter.setShowType(GoodsReportDetailShowType.PURCHASE_IN);
                    mTitleNameText.setText("商品规格");
                    mRequestModel.type = "PurchaseInAndOut";
                }
                // The page reset comes before the sort calls below. Those calls may change sort_by
                // through the sort listener without fetching, so the one getData after them sends
                // the new type, page and sort together.
                mRequestModel.page_index = 1;
                mSortView.showStockSort(checkedId == R.id.btn_spec);
                mSortView.showPurchaseSort(checkedId == R.id.btn_purchasein);
                getData();
            }
        });

        mLeftRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Deltas are forwarded only while this list is itself scrolling. The other list,
                // moved by scrollBy, stays idle, so its own listener does not send the movement
                // back and the two lists do not loop.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mRecyclerView.scrollBy(dx, dy);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Mirror of the listener above: it forwards the right list's movement to the left
                // list.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mLeftRecyclerView.scrollBy(dx, dy);
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mRequestModel.page_index = 1;
                getData();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Only the right adapter moves the page forward. For example, once page 2 is
                // shown, reaching the end requests page 3, and the reply is appended to both
                // lists.
                mRequestModel.page_index++;
                getData();
            }
        }, mRecyclerView);

        mLeftAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }
        }, mLeftRecyclerView);
    }

    /**
     * Sends the whole request model, serialized to JSON, as the only argument of the
     * ItemDetailReport call. A progress dialog stays up until either callback dismisses it.
     */
    private void getData() {

        List<Object> args = new ArrayList<>();
        args.add(JSON.toJSONString(mRequestModel));

        showProgress();
        NetHelper.post("/jht/webapi/reportnew.aspx", "ItemDetailReport", args, new RequestCallBack<ReportResultModel>() {
            @Override
            public void onSuccess(ReportResultModel report, String msg) {
                dismissProgress();
                // The header is rebound on every successful reply, whether it is page 1 or a later
                // page.
                bindData(report);
                // A null report or null items leaves both lists as they are and ends the refresh or
                // load-more.
                if (report != null && report.items != null) {
                    if (mRequestModel.page_index == 1) {
                        mRefreshLayout.finishRefresh(true);
                        mAdapter.setNewData(report.items);
                        mLeftAdapter.setNewData(report.items);

                        // The empty-state text shows only when page 1 comes back with zero rows.
                        mNoDataText.setVisibility((report.items != null && report.items.size() > 0) ? View.GONE : View.VISIBLE);
                        // A short first page means there is nothing more to load. For example,
                        // with a page_size of 20, a reply of 15 rows ends load-more at once, while
                        // exactly 20 rows leave it open.
                        if (report.items.size() < mRequestModel.page_size) {
                            mAdapter.loadMoreEnd();
                            mLeftAdapter.loadMoreEnd();
                        }
                    } else {
                        mAdapter.addData(report.items);
                        // Both adapters hold the same list, so the left column only needs to be refreshed.
                        mLeftAdapter.notifyDataSetChanged();
                        // A full page keeps load-more open for the next page; any shorter page,
                        // including an empty one, ends it.
                        if (report.items.size() == mRequestModel.page_size) {
                            mAdapter.loadMoreComplete();
                            mLeftAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd();
                            mLeftAdapter.loadMoreEnd();
                        }
                    }
                } else if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh(true);
                } else {
                    mAdapter.loadMoreEnd();
                    mLeftAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                dismissProgress();
                JhtDialog.showError(GoodsReportDetailActivity.this, error_msg);

                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mAdapter.loadMoreFail();
                    mLeftAdapter.loadMoreFail();
                    // Stepping back undoes the increment made by the load-more listener, so a
                    // retry asks for the same page. For example, a failed page 3 leaves page_index
                    // at 2, and the next load-more requests 3 again.
                    mRequestModel.page_index--;
                }
            }
        });
    }

    /**
     * Fills the header from the report totals. Each missing total shows as "0", and a null report
     * leaves the header unchanged.
     */
    private void bindData(ReportResultModel report) {

        if(report != null) {
            mSaleAmountText.setText(report.sale_amount == null ? "0" : CurrencyUtil.getAmountFormat(report.sale_amount));
            mSaleQtyText.setText(report.sale_qty == null ? "0" : report.sale_qty);
            mReturnAmountText.setText(report.return_amount == null ? "0" : CurrencyUtil.getAmountFormat(report.return_amount));
            mReturnQtyText.setText(report.return_qty == null ? "0" : report.return_qty);

            //设置利润文本显示
            boolean enable = BillingDataManager.getInstance().showCostPrice;
            String profitStr = report.profit_amount == null ? "0" : CurrencyUtil.getAmountFormat(report.profit_amount);
            // Profit is shown as "**" unless BillingDataManager allows cost prices to be shown;
            // the formatted value is computed either way.
            mProfitText.setText(enable ? profitStr : "**");

            mPurchaseInQtyText.setText(report.in_qty == null ? "0" : report.in_qty);
            mPurchaseOutQtyText.setText(report.out_qty == null ? "0" : report.out_qty);

            gotoShowRoundImgActUrl(report.pic, mGoodsImg, 2);
            mIIdText.setText("款号:" + report.i_id);
            mGoodsNameText.setText("名称:" + (StringUtil.isEmpty(report.name)?"":report.name));
        }

    }
}
