/*
 * Shows a report dashboard that loads sales, income and expense, shipment, customer and stock
 * summaries in one request for a chosen date range, shop and warehouse, and masks each figure the
 * user may not see. initView binds the views, creates mRequestModel and builds the three-part top
 * filter. Filter commits go through doTopFilter, which edits mRequestModel and calls getData; the
 * lazy load and pull-to-refresh also call getData. A successful reply is cached in
 * homeReportResultModel and drawn by bindData. onResume re-reads the permission flags, dims locked
 * modules and redraws the cached reply, so masking follows permission changes without a new
 * request.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.activity.CustomerListActivity;
import com.tortarel.juhuotong.ui.home.activity.InoutReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.DrpReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.GoodsReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.JyfxActivity;
import com.tortarel.juhuotong.ui.home.activity.report.SellerReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.WaterFlowActivity;
import com.tortarel.juhuotong.ui.home.model.HomeReportRequestModel;
import com.tortarel.juhuotong.ui.home.model.HomeReportResultModel;
import com.tortarel.juhuotong.ui.home.model.TopFilterModel;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.widget.TopFilterView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>desc: 报表页</p>
 */
public class ReportFragment extends BaseFragment<BasePresenter> {

    /**
     * Handed to the top filter as its dim view; initView assigns it before calling
     * initTopFilterView, so that order inside initView matters.
     */
    private ViewGroup mContentLayout;

    /**
     * 销售分析
     */
    private TopFilterView mTopFilterView;
    private TextView mSaleQtyText;          //销售件数
    private TextView mSaleAmountText;       //销售额
    private TextView mSaleRatioText;        //销售环比
    private TextView mReturnQtyText;        //退货件数
    private TextView mReturnAmountText;     //退货金额
    private TextView mReturnRatioText;      //退货环比
    private TextView mProfitAmountText;     //实际经营毛利
    private TextView mProfitRatioText;      //实际经营毛利环比
    private ImageView mSaleImg;             //销售箭头
    private ImageView mReturnImg;           //退货箭头
    private ImageView mProfitImg;           //毛利箭头

    private View mSaleLayout;               //销售分析选项卡内容
    private View mCaiwuLayout;              //收支流水选项卡内容
    private View mSentLayout;               //发货报表选项卡内容
    private View mCustomerLayout;           //客户管理选项卡内容
    private View mStockLayout;              //库存报表选项卡内容

    /**
     * 收支财务
     */
    private TextView mIncomeQtyText;        //总收入
    private TextView mInComeAmountText;     //收入金额
    private TextView mIncomeRatioText;      //收入环比
    private TextView mOutQtyText;           //总支出
    private TextView mOutAmountText;        //支出金额
    private TextView mOutRatioText;         //支出环比
    private TextView mNetComeAmountText;    //净收入金额
    private TextView mNetComeRatioText;     //净收入环比
    private ImageView mIncomeImg;           //收入箭头
    private ImageView mOutImg;              //支出箭头
    private ImageView mNetComeImg;          //净收入箭头

    /**
     * 发货客户
     */
    private TextView mSentQtyText;          //发货件数
    private TextView mSentAmountText;       //发货金额
    private TextView mCustomerQtyText;      //客户数量
    private TextView mNewCustomerText;      //新增客户

    /**
     * 库存
     */
    private TextView mStockQtyText;         //商品库存
    private TextView mStockAmountText;      //库存金额

    //权限
    private boolean mHasSalePermission;
    private boolean mHasGoodsReportPermission;      // @更多-商品分析
    private boolean mHasCustomerReportPermission;   // @更多-采购商分析
    private boolean mHasSellerReportPermission;     // @更多-业务员分析
    private boolean mHasCaiwuPermission;            // @更多-流水账单
    private boolean mHasSentPermission;             // @更多-出库报表
    private boolean mHasCustomerPermission;         // @更多-客户管理 && @更多-客户管理-采购商查看
    private boolean mHasStockPermission;            // @更多-库存报表

    /**
     * Pull-to-refresh container; both request callbacks call finishRefresh on it, so the refresh
     * indicator ends whether the load succeeds or fails.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Last successful reply. It stays null until the first load succeeds and is kept after a
     * failed load, so bindData can redraw it under new permission masks.
     */
    private HomeReportResultModel homeReportResultModel;
    /**
     * One request object reused across loads; doTopFilter changes one part of it at a time (dates,
     * shop or warehouse), so earlier choices carry over into the next request.
     */
    private HomeReportRequestModel mRequestModel;

    /**
     * 问号点击事件
     */
    View.OnClickListener mWenhaoClickListener = new View.OnClickListener() {
        // All five question-mark icons share this listener; the view id picks the help text, and
        // the tip dialog is shown for any id, with an empty text when no case matches.
        @Override
        public void onClick(View v) {
            String tip = "";
            switch (v.getId()) {
                case R.id.iv_customer_sale:
                    tip = "筛选时间段内的客户数据汇总，点击可查看客户整体明细数据。";
                    break;
                case R.id.iv_caiwu_sale:
                    tip = "筛选时间段内多店铺的流水数据汇总，点击查看对应的明细数据。";
                    break;
                case R.id.iv_stock_sale:
                    tip = "商品整体库存数据汇总。";
                    break;
                case R.id.iv_sent_sale:
                    tip = "筛选时间段内的发货数据汇总，点击可查看出库报表的明细数据。";
                    break;
                case R.id.iv_wenhao_sale:
                    tip = "筛选时间段内的销售数据汇总，从商品、客户、业务员三个维度统计销售数据。";
                    break;
                default:
                    break;
            }
            JhtDialog.showTip(getActivity(), tip);
        }
    };

    /**
     * Routes each module tap to its screen. A missing permission shows a toast and returns;
     * otherwise an intent is built and, if it is non-null at the end, started.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (v == mSaleReportBtn) {//经营分析
                if (!mHasSalePermission) {
                    showToast("您没有查看经营分析的权限，请联系管理员开通");
                    return;
                }
                intent = new Intent(getActivity(), JyfxActivity.class);

            } else if (v == mGoodsAnalyseBtn) {//商品分析
                // When this version call returns true, nothing else happens here: intent stays
                // null and no screen is started. Only on false is the permission flag checked. The
                // customer and seller branches below follow the same pattern.
                if (!VersionManager.gotoVersionDetailActivity(getActivity(), "商品分析")) {
                    if (!mHasGoodsReportPermission) {
                        showToast("您没有查看商品分析的权限，请联系管理员开通");
                        return;
                    }
                    intent = new Intent(getActivity(), GoodsReportActivity.class);
                }
            } else if (v == mClientAnalyseBtn) {//客户分析
                if (!VersionManager.gotoVersionDetailActivity(getActivity(), "客户分析")) {
                    if (!mHasCustomerReportPermission) {
                        showToast("您没有查看客户分析的权限，请联系管理员开通");
                        return;
                    }
                    intent = new Intent(getActivity(), DrpReportActivity.class);
                }
            } else if (v == mSellerAnalyseBtn) {//业务员分析
                if (!VersionManager.gotoVersionDetailActivity(getActivity(), "业务员分析")) {
                    if (!mHasSellerReportPermission) {
                        showToast("您没有查看业务员分析的权限，请联系管理员开通");
                        return;
                    }
                    intent = new Intent(getActivity(), SellerReportActivity.class);
                }
            } else if (v == mCaiwuBtn) {//流水财务
                if (!mHasCaiwuPermission) {
                    showToast("您没有查看流水账单的权限，请联系管理员开通");
                    return;
                }
                intent = new Intent(getActivity(), WaterFlowActivity.class);

            } else if (v == mSentBtn) {//发货报表
                if (!mHasSentPermission) {
                    showToast("您没有查看出库报表的权限，请联系管理员开通");
                    return;
                }
                intent = new Intent(getActivity(), InoutReportActivity.class);

            } else if (v == mClientBtn) {//客户
                if (!mHasCustomerPermission) {
                    showToast("您没有查看客户的权限，请联系管理员开通");
                    return;
                }
                intent = new Intent(getActivity(), CustomerListActivity.class);

            } else if (v == mStockBtn) {//库存报表
                if (!mHasStockPermission) {
                    showToast("您没有查看库存报表的权限，请联系管理员开通");
                    return;
                }
                // The stock report is a web page under the configured root, opened through a web
                // view intent; the extra passes white as the page colour.
                String url = MapiConfig.URL_ROOT + "/jht/h5/report/stock.html";
                intent = WebViewUtil.getWebIntent(getActivity(), url);
                intent.putExtra("color", "#ffffff");
            }
            // Null when the tapped view matched no branch, or when a version call for one of the
            // locked analysis modules returned true.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    //销售分析
    private View mSaleReportBtn;
    //商品分析
    private View mGoodsAnalyseBtn;
    //客户分析
    private View mClientAnalyseBtn;
    //业务员分析
    private View mSellerAnalyseBtn;
    //流水财务
    private View mCaiwuBtn;
    //发货报表
    private View mSentBtn;
    //客户
    private View mClientBtn;
    //库存报表
    private View mStockBtn;

    /**
     * No presenter is used; the fragment makes its own request in getData.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_report;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {

    }

    /**
     * Binds the container and the eight module buttons, creates the request model, then builds the
     * filter and binds the text views. mContentLayout must be assigned before initTopFilterView
     * runs, because that method passes it to the filter.
     */
    @Override
    protected void initView(View rootView) {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mContentLayout = rootView.findViewById(R.id.layout_content);

        mSaleReportBtn = rootView.findViewById(R.id.layout_report_sale);
        mGoodsAnalyseBtn = rootView.findViewById(R.id.layout_report_analyse);
        mClientAnalyseBtn = rootView.findViewById(R.id.layout_client_analyse);
        mSellerAnalyseBtn = rootView.findViewById(R.id.layout_seller_analyse);
        mCaiwuBtn = rootView.findViewById(R.id.layout_caiwu);
        mSentBtn = rootView.findViewById(R.id.layout_sent);
        mClientBtn = rootView.findViewById(R.id.layout_client);
        mStockBtn = rootView.findViewById(R.id.layout_stock);

        // A new view gets a fresh request model here; doTopFilter also creates one if it finds
        // null.
        mRequestModel = new HomeReportRequestModel();

        initTopFilterView();
        initTextView();
    }

    /**
     * 绑定模块UI
     */
    private void initTextView() {
        //销售分析
        mSaleQtyText = findViewById(R.id.tv_sale_qty);
        // These text and arrow views are written by bindData and setRingText without null checks,
        // so every one of these ids has to exist in the layout.
        mSaleAmountText = findViewById(R.id.tv_sale_amount);
        mSaleRatioText = findViewById(R.id.tv_sale_ratio);
        mReturnQtyText = findViewById(R.id.tv_return_qty);
        mReturnAmountText = findViewById(R.id.tv_return_amount);
        mReturnRatioText = findViewById(R.id.tv_return_ratio);
        mProfitAmountText = findViewById(R.id.tv_net_come);
        mProfitRatioText = findViewById(R.id.tv_ratio_net_come);
        mSaleImg = findViewById(R.id.iv_arrow_sale);
        mReturnImg = findViewById(R.id.iv_arrow_return);
        mProfitImg = findViewById(R.id.iv_arrow_profit);

        //商品分析、客户分析、业务员分析的锁
        ImageView ivGoodsLock = findViewById(R.id.iv_goods_lock);
        ImageView ivCustomerLock = findViewById(R.id.iv_customer_lock);
        ImageView ivSellerLock = findViewById(R.id.iv_seller_lock);
        // The lock icons on goods, customer and seller analysis show only in the free version.
        // This matches the version check in mClickListener, which runs before the permission check
        // for these three modules.
        ivGoodsLock.setVisibility(VersionManager.isFreeVersion() ? View.VISIBLE : View.GONE);
        ivCustomerLock.setVisibility(VersionManager.isFreeVersion() ? View.VISIBLE : View.GONE);
        ivSellerLock.setVisibility(VersionManager.isFreeVersion() ? View.VISIBLE : View.GONE);

        //收支财务
        mIncomeQtyText = findViewById(R.id.tv_income_qty);
        mInComeAmountText = findViewById(R.id.tv_income_amount);
        mIncomeRatioText = findViewById(R.id.tv_income_ratio);
        mOutQtyText = findViewById(R.id.tv_out_qty);
        mOutAmountText = findViewById(R.id.tv_out_amount);
        mOutRatioText = findViewById(R.id.tv_out_ratio);
        mNetComeAmountText = findViewById(R.id.tv_net_come_amount);
        mNetComeRatioText = findViewById(R.id.tv_net_come_ratio);
        mIncomeImg = findViewById(R.id.iv_arrow_in);
        mOutImg = findViewById(R.id.iv_arrow_out);
        mNetComeImg = findViewById(R.id.iv_arrow_net_come);

        //发货报表
        mSentQtyText = findViewById(R.id.tv_sent_qty);
        mSentAmountText = findViewById(R.id.tv_sent_amount);
        //客户
        mCustomerQtyText = findViewById(R.id.tv_customer_qty);
        mNewCustomerText = findViewById(R.id.tv_customer_new);
        //库存
        mStockQtyText = findViewById(R.id.tv_stock_qty);
        mStockAmountText = findViewById(R.id.tv_stock_amount);

        // initPermission dims these module containers; the three analysis buttons are dimmed
        // directly instead.
        mSaleLayout = findViewById(R.id.layout_sale_content);
        mCaiwuLayout = findViewById(R.id.layout_caiwu_content);
        mSentLayout = findViewById(R.id.layout_sent_content);
        mCustomerLayout = findViewById(R.id.layout_client_content);
        mStockLayout = findViewById(R.id.layout_stock_content);
    }


    /**
     * Reads each module flag from the stored permission set and dims every module whose flag is
     * false to 40% opacity. It then redraws the cached reply, so each figure is masked or shown
     * according to the new flags.
     */
    private void initPermission() {
        mHasSalePermission = JustSP.getInstance().isShow("@更多-经营分析");
        mHasGoodsReportPermission = JustSP.getInstance().isShow("@更多-商品分析");
        mHasCustomerReportPermission = JustSP.getInstance().isShow("@更多-采购商分析");
        mHasSellerReportPermission = JustSP.getInstance().isShow("@更多-业务员分析");
        mHasCaiwuPermission = JustSP.getInstance().isShow("@更多-流水账单");
        mHasSentPermission = JustSP.getInstance().isShow("@更多-出库报表");
        // Customer management needs both keys. Lacking either one masks the customer counts and
        // blocks opening the customer list.
        mHasCustomerPermission = JustSP.getInstance().isShow("@更多-客户管理")
                && JustSP.getInstance().isShow("@更多-客户管理-采购商查看");
        mHasStockPermission = JustSP.getInstance().isShow("@更多-库存报表");

        //没有权限的模块透明度为0.4
        if (mSaleLayout != null) {
            // Each view is null-checked before its alpha is set.
            mSaleLayout.setAlpha(mHasSalePermission ? 1f : 0.4f);
        }
        if (mGoodsAnalyseBtn != null) {
            mGoodsAnalyseBtn.setAlpha(mHasGoodsReportPermission ? 1f : 0.4f);
        }
        if (mClientAnalyseBtn != null) {
            mClientAnalyseBtn.setAlpha(mHasCustomerReportPermission ? 1f : 0.4f);
        }
        if (mSellerAnalyseBtn != null) {
            mSellerAnalyseBtn.setAlpha(mHasSellerReportPermission ? 1f : 0.4f);
        }
        if (mCaiwuLayout != null) {
            mCaiwuLayout.setAlpha(mHasCaiwuPermission ? 1f : 0.4f);
        }
        if (mSentLayout != null) {
            mSentLayout.setAlpha(mHasSentPermission ? 1f : 0.4f);
        }
        if (mCustomerLayout != null) {
            mCustomerLayout.setAlpha(mHasCustomerPermission ? 1f : 0.4f);
        }
        if (mStockLayout != null) {
            mStockLayout.setAlpha(mHasStockPermission ? 1f : 0.4f);
        }

        // Redraws from the cached reply; before the first successful load, bindData returns at
        // once.
        this.bindData();
    }

    /**
     * Runs initPermission on every resume, so permission changes take effect when the user
     * returns, using the cached reply rather than a new request.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.initPermission();
    }

    /**
     * Wires the five help icons, the eight module buttons and pull-to-refresh. It dereferences
     * fields assigned in initView, so initView must have run first.
     */
    @Override
    protected void initListener() {
        //模块问号点击事件
        ((View) findViewById(R.id.iv_wenhao_sale)).setOnClickListener(mWenhaoClickListener);
        ((View) findViewById(R.id.iv_caiwu_sale)).setOnClickListener(mWenhaoClickListener);
        ((View) findViewById(R.id.iv_sent_sale)).setOnClickListener(mWenhaoClickListener);
        ((View) findViewById(R.id.iv_customer_sale)).setOnClickListener(mWenhaoClickListener);
        ((View) findViewById(R.id.iv_stock_sale)).setOnClickListener(mWenhaoClickListener);

        //按钮的点击事件
        mSaleReportBtn.setOnClickListener(mClickListener);
        mGoodsAnalyseBtn.setOnClickListener(mClickListener);
        mClientAnalyseBtn.setOnClickListener(mClickListener);
        mSellerAnalyseBtn.setOnClickListener(mClickListener);
        mCaiwuBtn.setOnClickListener(mClickListener);
        mSentBtn.setOnClickListener(mClickListener);
        mClientBtn.setOnClickListener(mClickListener);
        mStockBtn.setOnClickListener(mClickListener);

        // Pull-to-refresh reloads with the current mRequestModel; getData moves preset ranges
        // forward to today before sending.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();
            }
        });
    }

    /**
     * Loads the first report. mRequestModel must already exist, because getData reads its
     * date_type.
     */
    @Override
    public void onLazyLoad() {
        getData();
    }

    /**
     * 初始化筛选
     */
    private void initTopFilterView() {
        // Builds the date, shop and warehouse filters, in that order, from getDateArray,
        // getWShopArray and getWmsArray. The shop and warehouse titles read 全部店铺 and 全部仓库 on the
        // advanced edition, and 主店铺 and 主仓 otherwise. Each commit passes the picked value, plus a
        // title that doTopFilter compares with these flags.
        mTopFilterView = mRootView.findViewById(R.id.top_filter);

        boolean hasPermission = BillingDataManager.getInstance().getAdvancedEdition();
        //日期
        TopFilterModel dateFilterModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("日期")
                .buildItemArray(getDateArray())
                .buildCheckItem("近7天")
                .buildDefaultCheckItem("近7天")
                .buildTitleText("今日")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.CHOOSE_DATE)
                .build();

        //店铺
        TopFilterModel shopFilterModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("店铺")
                .buildItemArray(getWShopArray())
                .buildTitleText(hasPermission ? "全部店铺" : "主店铺")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.SINGE_CHOOSE)
                .build();

        //仓库
        TopFilterModel wmsFilterModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("仓库")
                .buildItemArray(getWmsArray())
                .buildTitleText(hasPermission ? "全部仓库" : "主仓")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.SINGE_CHOOSE)
                .build();

        ArrayList<TopFilterModel> topFilterModelList = new ArrayList<>();
        topFilterModelList.add(dateFilterModel);
        topFilterModelList.add(shopFilterModel);
        topFilterModelList.add(wmsFilterModel);
        mTopFilterView.setData(topFilterModelList);
        mTopFilterView.setDimView(mContentLayout);
        mTopFilterView.setOnItemClickListener(new OnCommitListener() {
            @Override
            public void onCommit(Object value, String titleText) {
                doTopFilter(value, titleText);
            }
        });
    }

    /**
     * Applies one filter commit to mRequestModel and reloads. titleText chooses the field: 日期 sets
     * a preset range, 自定义时间 sets custom dates, 店铺 sets shop_id and 仓库 sets wms_co_id; all other
     * fields keep their values. value is cast to String, so every commit must carry a string.
     */
    private void doTopFilter(Object value, String titleText) {
        String currentCheckItem = (String) value;
        if (mRequestModel == null) {
            mRequestModel = new HomeReportRequestModel();
        }
        if (titleText.equals("日期")) {
            // 今日 runs from today to today. 本周 and 本月 start at the dates that getNextMonday and
            // getNextMonthFirstDay return with offset 0, and end today. date_type records the
            // preset so getData can recompute the range on later loads. An unmatched value leaves
            // the request unchanged.
            if (currentCheckItem.equals("今日")) {
                mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.date_type = "Day";

            } else if (currentCheckItem.equals("本周")) {
                mRequestModel.begin_date = DateUtil.getNextMonday(DateUtil.YMD, 0);
                mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.date_type = "Week";

            } else if (currentCheckItem.equals("本月")) {
                mRequestModel.begin_date = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0);
                mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.date_type = "Month";
            }
        } else if (titleText.equals("自定义时间")) {
            // The value must hold two dates joined by a pipe, because dateArray[1] is read. For
            // example, start|end gives begin_date start and end_date end.
            String[] dateArray = currentCheckItem.split("\\|");
            mRequestModel.begin_date = dateArray[0];
            mRequestModel.end_date = dateArray[1];
            // Custom dates are stored as given. getData leaves them as they are on reload, because
            // Custom has no case in its switch.
            mRequestModel.date_type = "Custom";

        } else if (titleText.equals("店铺")) {
            //全部店铺
            if (value.equals("全部店铺")) {
                // A null shop_id applies to every shop. With fastjson's default settings, a null
                // field is left out of the JSON that is sent.
                mRequestModel.shop_id = null;

            } else {
                // Compares the picked name with the shop list and takes the first shop with that
                // name. A name with no match, such as 主店铺 when no shop has that name, leaves
                // shop_id at its previous value.
                ArrayList<ShopModel> shopModelList = ShopGroupManager.getInstance().getShopList();
                if (shopModelList != null) {
                    for (ShopModel shopModel : shopModelList) {
                        if (shopModel.shop_name.equals(currentCheckItem)) {
                            mRequestModel.shop_id = shopModel.shop_id;
                            break;
                        }
                    }
                }
            }
        } else if (titleText.equals("仓库")) {
            //全部仓库
            if (value.equals("全部仓库")) {
                mRequestModel.wms_co_id = null;
            } else {
                // Uses the same first-match lookup by warehouse name; a name with no match keeps
                // the previous wms_co_id.
                List<WareHouseEntity> wareHouseEntityList = WarehouseUtils.getCurrentWarehouselist();
                if (wareHouseEntityList != null) {
                    for (WareHouseEntity entity : wareHouseEntityList) {
                        if (entity.name.equals(currentCheckItem)) {
                            mRequestModel.wms_co_id = entity.id;
                            break;
                        }
                    }
                }
            }
        }
        // Reloads after every commit, even one that changed nothing in the request.
        getData();
    }

    /**
     * 获取日期筛选
     */
    ArrayList<String> getDateArray() {
        // Options offered by the date filter; 今日, 本周 and 本月 match the preset cases in doTopFilter.
        ArrayList<String> dateArray = new ArrayList<>();
        dateArray.add("今日");
        dateArray.add("本周");
        dateArray.add("本月");
        dateArray.add("自定义");
        return dateArray;
    }

    /**
     * Lists warehouse names in list order. 全部仓库 comes first only on the advanced edition;
     * otherwise no extra option is added. For warehouses W1 and W2 on the advanced edition, the
     * result is 全部仓库, W1, W2, and a null list gives just 全部仓库.
     */
    ArrayList<String> getWmsArray() {
        ArrayList<String> titleArray = new ArrayList<>();
        List<WareHouseEntity> wareHouseEntityList = WarehouseUtils.getCurrentWarehouselist();
        //高级版以上才显示全部仓库的选项
        if (BillingDataManager.getInstance().getAdvancedEdition()) {
            titleArray.add("全部仓库");
        }
        if (wareHouseEntityList != null) {
            for (WareHouseEntity entity : wareHouseEntityList) {
                titleArray.add(entity.name);
            }
        }
        return titleArray;
    }

    /**
     * Lists shop names in list order after one leading option: 全部店铺 on the advanced edition and
     * 主店铺 otherwise. For shops A and B without the advanced edition, the result is 主店铺, A, B. A
     * null shop list leaves only the leading option.
     */
    ArrayList<String> getWShopArray() {
        ArrayList<String> shopArray = new ArrayList<>();
        ArrayList<ShopModel> shopModelList = ShopGroupManager.getInstance().getShopList();
        //高级版以上才显示全部店铺的选项
        if (BillingDataManager.getInstance().getAdvancedEdition()) {
            shopArray.add("全部店铺");
        } else {
            shopArray.add("主店铺");
        }
        if (shopModelList != null) {
            for (ShopModel shopModel : shopModelList) {
                shopArray.add(shopModel.shop_name);
            }
        }
        return shopArray;
    }

    /**
     * Sends the current filter as one JSON string to the LoadHomeAnalysisReport method and shows
     * the reply.
     */
    private void getData() {
        //按日期类型刷新起止日期到当天
        switch (mRequestModel.date_type) {
            // Preset ranges are recomputed on every load, so a page left open past midnight asks
            // for the current day, week or month. Custom and any other type keep their stored
            // dates.
            case "Day":
                mRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                break;
            case "Week":
                mRequestModel.begin_date = DateUtil.getNextMonday(DateUtil.YMD, 0);
                mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                break;
            case "Month":
                mRequestModel.begin_date = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0);
                mRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                break;
        }

        // The progress indicator shown here is dismissed in both callbacks.
        showProgress();
        List<Object> params = new ArrayList<>();
        // The whole request model is serialised into the single parameter.
        params.add(JSON.toJSONString(mRequestModel));
        JustRequestUtil.post("/jht/webapi/reportnew.aspx", "LoadHomeAnalysisReport", params, new RequestCallBack<HomeReportResultModel>() {
            @Override
            public void onSuccess(HomeReportResultModel data, String message) {
                dismissProgress();
                // The reply replaces the cache before binding, so a later onResume redraws this
                // data.
                homeReportResultModel = data;
                bindData();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure, the cached reply and the views stay as they were; only the error
                // dialog and the end of the refresh indicator follow.
                dismissProgress();
                JhtDialog.showError(getActivity(), message);
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 显示数据给界面的view
     */
    private void bindData() {
        // Writes each section of the reply to its views, replacing every figure the user may not
        // see with ***. A section missing from the reply leaves its views unchanged. Ring ratios
        // go through setRingText, which also sets the arrow and text colour. A null cache means
        // nothing has loaded yet, so nothing is drawn.
        if (homeReportResultModel == null) {
            return;
        }

        HomeReportResultModel.SaleReport saleReport = homeReportResultModel.sale;
        if (saleReport != null) {
            // Amounts are formatted by CurrencyUtil.getAmountFormat before masking. Counts are
            // shown as the reply gives them, between a label and a unit.
            mSaleQtyText.setText("销售 " + getPermissionStr(mHasSalePermission, saleReport.sale_qty) + "件");
            mSaleAmountText.setText(getPermissionStr(mHasSalePermission, CurrencyUtil.getAmountFormat(saleReport.sale_amount)));
            mReturnQtyText.setText("退货 " + getPermissionStr(mHasSalePermission, saleReport.return_qty) + "件");
            mReturnAmountText.setText(getPermissionStr(mHasSalePermission, CurrencyUtil.getAmountFormat(saleReport.return_amount)));
            //控制经营毛利的禁看
            String profitAmountStr = BillingDataManager.getInstance().showCostPrice ? getPermissionStr(mHasSalePermission, CurrencyUtil.getAmountFormat(saleReport.profit_amount)) : "***";
            // Gross profit needs both the sale permission and showCostPrice from
            // BillingDataManager; lacking either one shows ***.
            mProfitAmountText.setText(profitAmountStr);

            String saleRatio = !mHasSalePermission ? "***" : saleReport.sale_ring_ratio;
            setRingText(saleRatio, mSaleRatioText, mSaleImg);

            String returnRatio = !mHasSalePermission ? "***" : saleReport.return_ring_ratio;
            setRingText(returnRatio, mReturnRatioText, mReturnImg);

            // The same two conditions gate the profit ratio.
            String profitRatio =
                    (mHasSalePermission && BillingDataManager.getInstance().showCostPrice) ? saleReport.profit_ring_ratio : "***";
            setRingText(profitRatio, mProfitRatioText, mProfitImg);
        }

        HomeReportResultModel.PayReport payReport = homeReportResultModel.pay;
        if (payReport != null) {
            // Every income and expense figure and ratio is gated by the ledger permission alone.
            mIncomeQtyText.setText("总收入 " + getPermissionStr(mHasCaiwuPermission, payReport.income_qty) + "笔");
            mInComeAmountText.setText(getPermissionStr(mHasCaiwuPermission, CurrencyUtil.getAmountFormat(payReport.income)));
            mOutQtyText.setText("总支出 " + getPermissionStr(mHasCaiwuPermission, payReport.expend_qty) + "笔");
            mOutAmountText.setText(getPermissionStr(mHasCaiwuPermission, CurrencyUtil.getAmountFormat(payReport.expend)));
            mNetComeAmountText.setText(getPermissionStr(mHasCaiwuPermission, CurrencyUtil.getAmountFormat(payReport.net_income)));

            String incomeRatioStr = !mHasCaiwuPermission ? "***" : payReport.income_ring_ratio;
            setRingText(incomeRatioStr, mIncomeRatioText, mIncomeImg);

            String expendRatioStr = !mHasCaiwuPermission ? "***" : payReport.expend_ring_ratio;
            setRingText(expendRatioStr, mOutRatioText, mOutImg);

            String netIncomeRatioStr = !mHasCaiwuPermission ? "***" : payReport.net_income_ring_ratio;
            setRingText(netIncomeRatioStr, mNetComeRatioText, mNetComeImg);
        }

        HomeReportResultModel.SentReport sentReport = homeReportResultModel.inout;
        if (sentReport != null) {
            // Shipment quantity and amount follow the outbound report permission.
            mSentQtyText.setText(getPermissionStr(mHasSentPermission, sentReport.sale_qty));
            mSentAmountText.setText(getPermissionStr(mHasSentPermission, CurrencyUtil.getAmountFormat(sentReport.io_amount)));
        }

        HomeReportResultModel.CustomerReport customerReport = homeReportResultModel.purchaser;
        if (customerReport != null) {
            // The customer total and the new-customer count follow the combined customer
            // permission.
            mCustomerQtyText.setText(getPermissionStr(mHasCustomerPermission, customerReport.count));
            mNewCustomerText.setText(getPermissionStr(mHasCustomerPermission, customerReport.first_count));
        }

        HomeReportResultModel.StockReport stockReport = homeReportResultModel.stock;
        if (stockReport != null) {
            mStockQtyText.setText(getPermissionStr(mHasStockPermission, stockReport.qty));
            // The stock amount is shown only when the reply's show_cost_amount is true and the
            // user holds the stock permission; the stock quantity needs only the permission.
            if (!stockReport.show_cost_amount || !mHasStockPermission) {
                mStockAmountText.setText("***");
            } else {
                mStockAmountText.setText(CurrencyUtil.getAmountFormat(stockReport.cost_amount));
            }
        }
    }


    /**
     * Shows a ratio and sets its arrow and colour from its sign. A null ratio is shown as 0. For
     * *** the text is set and the method returns before parsing, so the arrow and colour stay as
     * any earlier call left them. Otherwise the percent sign is stripped and the rest parsed. For
     * example, 12.5% gives 12.5 with a red up arrow and red text, -3% gives a green down arrow and
     * green text, and 0% gives an up arrow with grey text.
     */
    private void setRingText(String ringText, TextView ringTextView, ImageView ringImg) {
        //从服务器获取到的环比数据
        if (ringText == null) {
            ringText = "0";
        }
        ringTextView.setText(ringText);
        if (ringText.equals("***")) {
            return;
        }
        // At this point ringText is never ***, so the arrow is always made visible.
        ringImg.setVisibility(ringText.equals("***") ? View.GONE : View.VISIBLE);
        float ring = StringUtil.toFloat(ringText.replace("%", ""));
        // Zero counts as non-negative here and gets the up arrow, while the branch below gives it
        // grey text.
        ringImg.setImageResource(ring >= 0 ? R.drawable.icon_arrow_up_red : R.drawable.icon_arrow_down_green);
        if (ring == 0) {
            ringTextView.setTextColor(Color.parseColor("#7C8598"));
        } else if (ring > 0) {
            ringTextView.setTextColor(Color.parseColor("#F95757"));
        } else {
            ringTextView.setTextColor(Color.parseColor("#04B177"));
        }
    }

    /**
     * Returns the value unchanged when permitted and *** otherwise. Amounts are formatted before
     * they reach here, so masking hides the formatted text.
     */
    public String getPermissionStr(boolean hasPermission, String numStr) {
        return hasPermission ? numStr : "***";
    }
}
