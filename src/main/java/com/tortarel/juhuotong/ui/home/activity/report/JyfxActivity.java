/*
 * Shows a business analysis report: a date strip and an optional shop filter fill a shared request
 * model, and every change posts it to the report endpoint. The response is kept in one field, and
 * from it the summary numbers, a line chart and a per-row list are drawn. Three selectable panels,
 * keyed by the tags "left", "center" and "right", choose which trend series the chart shows and
 * how the list adapter labels its rows. Switching panels redraws from the stored response without
 * a new request. The profit panel and the profit figure depend on the cost-price permission.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.home.adapter.JyfxAdapter;
import com.tortarel.juhuotong.ui.home.model.report.BusinessReportItemModel;
import com.tortarel.juhuotong.ui.home.model.report.BusinessReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportRequestModel;
import com.tortarel.juhuotong.ui.home.popu.ChartUtil;
import com.tortarel.juhuotong.ui.home.popu.DropMenuPopu;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;

import java.util.ArrayList;
import java.util.List;

public class JyfxActivity extends BaseActivity {


    private HorDateView mHorDateView;
    /**
     * Request sent on every fetch; date, shop and page fields are changed in place by the
     * listeners and then getData serializes the whole object.
     */
    private ReportRequestModel mRequestModel;
    private View mLeftFocusBgView;
    private View mCenterFocusBgView;
    private View mRightFocusBgView;
    private View mLeftLayout;
    private View mCenterLayout;
    private View mRightLayout;
    private TextView mSaleAmountText;
    private TextView mSaleQty;
    private TextView mReturnAmount;
    private TextView mReturnQtyText;
    private TextView mProfitText;
    private TextView mOrderQtyText;
    private TextView mRatioText;
    private LineChart mLineChart;
    private TextView mTipNameText;
    private TextView mQtyTitleText;
    private TextView mAmountTitleText;
    /**
     * Last successful response; panel switches and chart redraws read from it, so a panel switch
     * before the first response leaves the chart untouched.
     */
    private BusinessReportModel mReportResultModel;
    private String mTag = "left";//left销售   center退货   right利润
    /**
     * Series currently on the chart; the x-axis formatter reads it by index, so it must be
     * replaced before the chart is redrawn.
     */
    ArrayList<BusinessReportItemModel> mLineList;
    private View mShopBtn;
    private TextView mShopText;
    private DropMenuPopu mShopPopu;
    private ArrayList<ShopModel> mShopList;
    private RecyclerView mRecyclerView;
    private JyfxAdapter mAdapter;
    private View mRvTopLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyfx);
        initView();
        initListener();
        getData();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("经营分析");
        mRequestModel = new ReportRequestModel();

        mHorDateView = findViewById(R.id.hor_date);
        mLeftFocusBgView = findViewById(R.id.bg_left_focus);
        mCenterFocusBgView = findViewById(R.id.bg_center_focus);
        mRightFocusBgView = findViewById(R.id.bg_right_focus);
        mLeftLayout = findViewById(R.id.layout_left);
        mCenterLayout = findViewById(R.id.layout_center);
        mRightLayout = findViewById(R.id.layout_right);
        mLeftLayout.setSelected(true);

        mSaleAmountText = findViewById(R.id.tv_sale_amount);
        mSaleQty = findViewById(R.id.tv_sale_qty);
        mReturnAmount = findViewById(R.id.tv_return_amount);
        mReturnQtyText = findViewById(R.id.tv_return_qty);
        mProfitText = findViewById(R.id.tv_profit);
        mOrderQtyText = findViewById(R.id.tv_order_qty);
        mRatioText = findViewById(R.id.tv_ratio);
        mTipNameText = findViewById(R.id.tv_tip_name);
        mQtyTitleText = findViewById(R.id.tv_title_qty);
        mAmountTitleText = findViewById(R.id.tv_title_amount);
        mLineChart = findViewById(R.id.linechart);
        // Labels the x-axis from mLineList by truncating the float axis value to an index. A value
        // outside the list falls back to the raw number's text.
        ChartUtil.initLineChart(mLineChart, new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String xAxisValue = "";
                int index = (int) (value);
                if (mLineList != null && index > -1 && index < mLineList.size()) {
                    BusinessReportItemModel model = mLineList.get(index);
                    if (model != null) {
                        xAxisValue = model.date;
                        // Labels starting with "20" are split on the dot, and exactly two parts
                        // are shown swapped on two lines, so "A.B" becomes "B\nA". Any other part
                        // count keeps the label as is.
                        if (xAxisValue.startsWith("20")) {
                            String[] split = xAxisValue.split("\\.");
                            if (split != null && split.length == 2) {
                                xAxisValue = split[1] + "\n" + split[0];
                            }
                        } else if (xAxisValue.length() > 9) {
                            int len = xAxisValue.length() / 2;
                            xAxisValue = xAxisValue.substring(0, len) + "\n|\n" + xAxisValue.substring(len + 1, xAxisValue.length());
                        }
                    }
                    return xAxisValue;
                } else {
                    return value + "";
                }
            }
        });
        // Left offset 0 and 20 on top, right and bottom leave room for the two-line axis labels.
        mLineChart.setExtraOffsets(0.f, 20, 20, 20);
        // Shop list is read once here; the popup built later lists whatever this snapshot holds.
        mShopList = ShopGroupManager.getInstance().getShopList();
        mShopBtn = findViewById(R.id.layout_shop);
        mShopText = findViewById(R.id.tv_shop);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new JyfxAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRvTopLayout = findViewById(R.id.layout_rv_top);
        // mSp comes from the base activity; the shop filter shows unless the "is_show_shop"
        // setting is stored as false.
        boolean isShowShop = mSp.getJustSettingBoolean("is_show_shop", true);
        mShopBtn.setVisibility(isShowShop ? View.VISIBLE : View.GONE);
    }

    private void initListener() {
        mShopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShopPopu();
            }
        });
        // Each date choice overwrites the three date fields and refetches at once; the shop filter
        // and page are left as they were.
        mHorDateView.setOnDateChooseListener(new HorDateView.OnDateChooseListener() {
            @Override
            public void onDateChoose(String date_type, String begin_date, String end_date) {
                mRequestModel.date_type = date_type;
                mRequestModel.begin_date = begin_date;
                mRequestModel.end_date = end_date;
                getData();
            }
        });
    }


    /**
     * Expects the clicked view's tag to be one of the three panel tags. Choosing "right" without
     * the cost-price permission shows a toast and returns before any state changes, so the
     * previous panel stays selected.
     */
    public void onFocusClick(View view) {
        String tag = (String) view.getTag();
        boolean costPriceAuth = BillingDataManager.getInstance().showCostPrice;//是否有显示成本价权限
        if (tag.equals("right") && !costPriceAuth) {
            showToast("无权限查看");
            return;
        }
        mTag = tag;
        mLeftFocusBgView.setVisibility(tag.equals("left") ? View.VISIBLE : View.GONE);
        mCenterFocusBgView.setVisibility(tag.equals("center") ? View.VISIBLE : View.GONE);
        mRightFocusBgView.setVisibility(tag.equals("right") ? View.VISIBLE : View.GONE);
        mLeftLayout.setSelected(tag.equals("left"));
        mCenterLayout.setSelected(tag.equals("center"));
        mRightLayout.setSelected(tag.equals("right"));

        // The adapter is told the new type before the optional refresh below so that rows are
        // rebound with the new labels.
        mAdapter.setShowType(mTag);
        switch (mTag) {
            case "left":
                mQtyTitleText.setText("销售件数");
                mAmountTitleText.setText("销售金额");
                mTipNameText.setText("销售金额趋势");
                break;
            case "center":
                mQtyTitleText.setText("退货件数");
                mAmountTitleText.setText("退货金额");
                mTipNameText.setText("退货金额趋势");
                break;
            case "right":
                mQtyTitleText.setText("订单数");
                mAmountTitleText.setText("利润");
                mTipNameText.setText("利润趋势");
                break;
        }

        // The row list is visible only for the "Custom" date type (see bindData), so other date
        // types skip the refresh.
        if (mRequestModel.date_type.equalsIgnoreCase("Custom")) {
            mAdapter.notifyDataSetChanged();
        }

        // Redraws from the stored response; no network call is made.
        setChartData();

    }


    /**
     * The popup is built once and reused. Item 0 is a fixed entry that clears the filter, and each
     * later item is a shop name at index i+1.
     */
    private void showShopPopu() {
        if (mShopPopu == null) {
            mShopPopu = new DropMenuPopu(this);
            mShopPopu.addDimView((ViewGroup) findViewById(R.id.layout_content));
            String[] items = new String[mShopList.size() + 1];
            items[0] = "全部店铺";
            for (int i = 0; i < mShopList.size(); i++) {
                items[i + 1] = mShopList.get(i).shop_name;
            }
            mShopPopu.initItems(items);
            mShopPopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String item_Name, String item_Value) {
                    // A shop is matched by name, and the first shop with that name wins. The id
                    // list is replaced, so only one shop is filtered at a time.
                    if (!item_Name.equals("全部店铺")) {
                        for (ShopModel model : mShopList) {
                            if (item_Name.equals(model.shop_name)) {
                                mRequestModel.shop_ids = new ArrayList<>();
                                mRequestModel.shop_ids.add(model.shop_id);
                                break;
                            }
                        }
                    } else {
                        mRequestModel.shop_ids.clear();
                    }
                    // A new shop filter restarts paging at 1 before the refetch.
                    mRequestModel.page_index = 1;
                    getData();
                }
            });
            mShopPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mShopBtn.setSelected(mRequestModel != null && mRequestModel.shop_ids != null && !mRequestModel.shop_ids.isEmpty());
                }
            });
        }
        mShopPopu.showAsDropDown(mShopBtn);
        mShopBtn.setSelected(true);
    }


    /**
     * The request model goes as a single JSON string parameter. The progress indicator is
     * dismissed in both callbacks, and a failure leaves the previous response and views unchanged.
     */
    private void getData() {
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(mRequestModel));
        showProgress();
        NetHelper.post("/jht/webapi/reportnew.aspx", "BusinessAnalysisReport", list, new RequestCallBack<BusinessReportModel>() {

            @Override
            public void onSuccess(BusinessReportModel responseObj, String msg) {
                dismissProgress();
                // A null response is stored too, and bindData then leaves every view as it was.
                mReportResultModel = responseObj;
                bindData();
            }

            @Override
            public void onFailure(int code, String reason) {
                dismissProgress();
                JhtDialog.showError(JyfxActivity.this, reason);
            }
        });
    }

    /**
     * Missing numeric fields show "0". The profit figure is masked as "**" without the cost-price
     * permission, while the order count is always shown.
     */
    private void bindData() {
        if (mReportResultModel != null) {
            mSaleAmountText.setText(mReportResultModel.sale_amount == null ? "0" : mReportResultModel.sale_amount);
            mSaleQty.setText(mReportResultModel.sale_qty == null ? "0" : mReportResultModel.sale_qty);
            mReturnAmount.setText(mReportResultModel.return_amount == null ? "0" : mReportResultModel.return_amount);
            mReturnQtyText.setText(mReportResultModel.return_qty == null ? "0" : mReportResultModel.return_qty);
            boolean costPriceAuth = BillingDataManager.getInstance().showCostPrice;//是否有显示成本价权限
            String profit = mReportResultModel.profit_amount == null ? "0" : mReportResultModel.profit_amount;
            mProfitText.setText(costPriceAuth ? profit : "**");
            mOrderQtyText.setText(mReportResultModel.order_count == null ? "0" : mReportResultModel.order_count);

            setChartData();

            mRecyclerView.setVisibility(mRequestModel.date_type.equals("Custom") ? View.VISIBLE : View.GONE);
            mRvTopLayout.setVisibility(mRequestModel.date_type.equals("Custom") ? View.VISIBLE : View.GONE);
            // The adapter receives the rows whatever the date type; they are only hidden when the
            // type is not "Custom".
            mAdapter.setNewData(mReportResultModel.items);
        }
    }

    /**
     * Picks the trend series for the selected panel, hands it to ChartUtil, then shows the ratio
     * of the last point. An empty or null series leaves the ratio text from the previous draw.
     */
    private void setChartData() {
        if (mReportResultModel != null) {
            if (mTag.equals("left")) {
                mLineList = mReportResultModel.sale_amount_items;
            } else if (mTag.equals("center")) {
                mLineList = mReportResultModel.return_amount_items;
            } else if (mTag.equals("right")) {
                mLineList = mReportResultModel.profit_amount_items;
            }
            ChartUtil.setLineChartData(mLineChart, mLineList);

            if (mLineList != null && mLineList.size() > 0) {
                setRatioText(mLineList.get(mLineList.size() - 1));
            }


            // Tapping a point shows that point's ratio. The entry's data is cast straight to
            // BusinessReportItemModel, so the chart entries must carry the report items.
            mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    BusinessReportItemModel reportItem = (BusinessReportItemModel) e.getData();
                    setRatioText(reportItem);
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }
    }

    /**
     * The ratio is red only when it parses as a decimal below zero. Zero, positive and non-numeric
     * text are all shown green.
     */
    private void setRatioText(BusinessReportItemModel model) {
        mRatioText.setText(model.ring_ratio);
        if (StringUtil.isDecimal(model.ring_ratio) && StringUtil.toDouble(model.ring_ratio) < 0) {
            mRatioText.setTextColor(Color.parseColor("#F95757"));
        } else {
            mRatioText.setTextColor(Color.parseColor("#20CD69"));
        }
    }


}
