/*
 * Shows the stock of one style: a header built from the "model" extra, and below it a paged list
 * of that style's SKU stock rows fetched by the base list class. Each request sends requestModel,
 * built once in initRequestParams and serialized by getParamsList, with the current page index.
 * The sort popup and the quick-search popup edit that one filter object and exclude each other:
 * choosing one resets the other before reloading. The header's sort/search bar has a pinned copy
 * (handleLayout) that the scroll listener shows once the header scrolls past, and both copies'
 * labels and arrows are updated together. The "WmsCoid" extra switches the server method, adapter
 * mode and popup options.
 */
package com.tortarel.juhuotong.ui.stock;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullableListView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 款的库存信息
 */

public class StockKuanDetailActivity extends BaseListActivity<StockResultModel> implements View.OnClickListener,
        AdapterView.OnItemClickListener,StockOrderWindow.OnSortSelectListener {
    private StockListNewAdapter mAdapter;
    private StockOrderWindow sortWindow;
    private MPopWindow quickSearchWindow;

    private List list;//网络请求参数

    private View headerHandleLayout;
    private View handleLayout;
    private View sortHeaderLayout;
    private View quickSearchHeaderLayout;
    private View sortLayout;
    private View quickSearchLayout;
    private RelativeLayout topLayout;

    private TextView sortText, quickSearchText, sortSubText, quickSearchSubText;
    private ImageView sortImg,quickSearchImg, sortSubImg,quickSearchSubImg;

    private RadioButton overSoldBtn, safeQtyBtn;//超卖，安全库存

    private StockRequestModel requestModel;//请求参数

    private String i_id;//商品款式编码

    private StockResultModel model;//款式的数据对象

    PullableListView pullableListView;//款式详情的listview

    private boolean hasAmountSort = false;//是否有金额排序


    /**
     * Picks the server method from isWmsCoid, so the flag must be set before this runs.
     */
    @Override
    public void initRequestUrl() {
        BASE_URL = "/mobile/service/report/report.aspx";
        METHOD = "GetInventoryList";
        if (isWmsCoid){
            METHOD = "GetWMSInventoryList";
        }
    }
    private boolean isWmsCoid = false; //是否是wms账套
    private String mWmsCoid = "";
    @Override
    public void commonInit() {
        // The flag is read by initRequestUrl, initAdapter and both popups; setting it before
        // super.commonInit() puts it in place for any setup the base runs from there.
        if (getIntent().hasExtra("WmsCoid")){
            mWmsCoid = getIntent().getStringExtra("WmsCoid");
            isWmsCoid = true;
        }
        super.commonInit();
    }
    @Override
    protected void addHeaderView() {
        super.addHeaderView();
        // The header holds the style summary plus an inline copy of the sort/quick-search bar; its
        // fields are the "non-sub" views that every reset and selection updates alongside the
        // pinned copy.
        View header = getLayoutInflater().inflate(R.layout.layout_stock_kuan_header, null);
        headerHandleLayout = header.findViewById(R.id.layout_handle);
        sortHeaderLayout = header.findViewById(R.id.layout_order);
        quickSearchHeaderLayout = header.findViewById(R.id.layout_quicksearch);
        mListView.addHeaderView(header);
        sortText = (TextView) header.findViewById(R.id.tv_sort);
        quickSearchText = (TextView) header.findViewById(R.id.tv_quick_search);
        sortImg = (ImageView) header.findViewById(R.id.iv_sort);
        quickSearchImg = (ImageView) header.findViewById(R.id.iv_quicksearch);
        initHeadView(header);
        needShowEmptyView = false;//不显示空视图
    }
    //设置列表头部的信息
    private void initHeadView(View view)
    {
        TextView codeText = (TextView) view.findViewById(R.id.tv_code);
        TextView nameText = (TextView) view.findViewById(R.id.tv_name);
        TextView orderable = (TextView) view.findViewById(R.id.tv_stock_uasble);
        TextView qty = (TextView) view.findViewById(R.id.tv_stock_actual);
        TextView purch = (TextView) view.findViewById(R.id.tv_stock_purchase);
        TextView orderlock = (TextView) view.findViewById(R.id.tv_order_own);
        TextView amountText = (TextView) view.findViewById(R.id.tv_amount);
        TextView minqty = (TextView) view.findViewById(R.id.tv_stock_limit);

        // The style comes from the "model" extra; if it is absent the header keeps its layout
        // defaults and the list still loads using the "id" extra.
        model = (StockResultModel) getIntent().getSerializableExtra("model");
        if (model != null)
        {
            codeText.setText(model.i_id);
            nameText.setText(model.name);
            orderable.setText("一可用数：" + model.order_able_setting);
            StringUtil.setSignedTxtSpan(orderable, 0, 0xFFFFFF, 0, "一");
            qty.setText("实际库存：" + model.qty);
            purch.setText("采购在途：" + model.purchase_qty);
            orderlock.setText("订单占有：" + model.order_lock);
            amountText.setText("库存金额：" + model.amount);
            minqty.setText("安全下限：" + model.min_qty);
        }
    }

    @Override
    public void initCompose() {

        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        i_id = getIntent().getStringExtra("id");
        initTitleLayout("款明细信息");


        sortSubText = (TextView) findViewById(R.id.tv_sort_sub);
        quickSearchSubText = (TextView) findViewById(R.id.tv_quick_search_sub);

        sortSubImg = (ImageView) findViewById(R.id.iv_sort_sub);
        quickSearchSubImg = (ImageView) findViewById(R.id.iv_quicksearch_sub);

        // handleLayout is the pinned bar outside the list; its own layout_order and
        // layout_quicksearch ids match the header's, so onClick handles both bars alike.
        handleLayout = findViewById(R.id.view_handle);

        sortLayout = handleLayout.findViewById(R.id.layout_order);
        quickSearchLayout = handleLayout.findViewById(R.id.layout_quicksearch);

        mListView.setDividerHeight(6);
        pullableListView = (PullableListView) mListView;
        pullableListView.setOnScrollListener(new PullableListView.OnScrollListener()
        {
            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount)
            {
                // Zero is treated as not yet measured, so the bar's offset inside the header is
                // read on the first scroll call after layout and then reused.
                if(headerHandleLayoutTop == 0)
                {
                    headerHandleLayoutTop = headerHandleLayout.getTop(); //初始化condition布局距离屏幕顶部的距离，初始化一次后保存起来
                }
                View firstChild = mListView.getChildAt(0);
                // The header counts as passed when the list has scrolled beyond its first item, or
                // when the first child's top has moved up by at least the bar's offset; e.g. with
                // an offset of 120 and a first child at top -130, 130 ≥ 120 so the pinned bar
                // shows.
                boolean pastHeader = firstVisibleItem > 0 || (firstChild != null && -firstChild.getTop() >= headerHandleLayoutTop);
                // Visibility is only changed when it differs from the wanted state, so repeated
                // scroll callbacks cause no redundant updates.
                if(pastHeader && handleLayout.getVisibility() == View.GONE)
                {
                    handleLayout.setVisibility(View.VISIBLE);
                }
                else if(!pastHeader && handleLayout.getVisibility() == View.VISIBLE)
                {
                    handleLayout.setVisibility(View.GONE);
                }
            }
        });

        initListener();
    }
    private static int headerHandleLayoutTop; //第一次初始化后实际的顶部高度

    private void initListener()
    {
        sortHeaderLayout.setOnClickListener(this);
        quickSearchHeaderLayout.setOnClickListener(this);

        sortLayout.setOnClickListener(this);
        quickSearchLayout.setOnClickListener(this);

        mListView.setOnItemClickListener(this);
    }



    @Override
    public void initRequestParams() {
        // Every call restarts at page 1, but the request object is only built once, so filters set
        // by sort or quick search carry over to later requests.
        pageIndex = 1;
        if (requestModel == null)
        {
            requestModel = new StockRequestModel();
            requestModel.page.pageSize = pageSize;
            // Type "iid_sku" together with IId asks for the SKU rows of this one style; WmsCoid is
            // left empty unless the extra was given.
            requestModel.filter.Type = "iid_sku";
            requestModel.filter.IId = i_id;
            requestModel.filter.WmsCoid = mWmsCoid;
        }
    }

    @Override
    public List getParamsList() {

        // The current pageIndex is copied into the model on each call, and the reused list always
        // holds exactly one element: the JSON of the whole request.
        requestModel.page.pageIndex = pageIndex;
        if (list == null) {
            list = new ArrayList();
        } else {
            list.clear();
        }
        list.add(JSONObject.toJSONString(requestModel));
        return list;
    }

    @Override
    public MBaseAdapter initAdapter() {
        if (mAdapter == null) {
            mAdapter = new StockListNewAdapter(this, isWmsCoid);
            mAdapter.setisKuan(false);
        }
        return mAdapter;
    }

    @Override
    public ArrayList doHandleDataResult(JSONObject data) {
        // Only a case-insensitive "true" sets hasAmountSort; a missing key or any other text
        // clears it. The row list itself is parsed from the "data" string into StockResultModel
        // objects.
        String viewCostPrice = data.getString("viewCostPrice");//是否有金额排序
        if (viewCostPrice != null && viewCostPrice.equalsIgnoreCase("true")) {//有金额排序
            hasAmountSort = true;
        } else {//没有金额排序
            hasAmountSort = false;
        }
        return (ArrayList) JSONObject.parseArray(data.getString("data"), StockResultModel.class);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both the header bar and the pinned bar share these two ids, so a tap on either copy
        // opens the same popup.
        if (i == R.id.layout_order) {//排序
            showSortWindow();

        } else if (i == R.id.layout_quicksearch) {//快速查询
            showQuickSearchWindow();
        }
    }


    //显示排序窗口
    private void showSortWindow()
    {
        // The popup is inflated once and reused; later calls only show it again with its previous
        // selection.
        if (sortWindow == null)
        {
            int[] location = new int[2];
            mListView.getLocationInWindow(location);

            View sort_view = getLayoutInflater().inflate(R.layout.popu_order_stock, null);
            sortWindow = new StockOrderWindow(sort_view, this, isWmsCoid);
            sortWindow.setOnSortSelectListener(this);
            sortWindow.setAlpha(1);
        }

        // It drops below the pinned bar when that bar is showing, otherwise below the first
        // visible list child.
        if (handleLayout.getVisibility() == View.VISIBLE)
            sortWindow.showAsDropDown(handleLayout);
        else
            sortWindow.showAsDropDown(mListView.getChildAt(0));
    }

    //重置排序
    private void resetSortWindow()
    {
        // Clears sort state only; it does not reload. Callers load afterwards, and the reset page
        // index makes that load start from page 1.
        pageIndex = 1;

        if (sortWindow != null)
        {
            sortWindow.reset();
        }
        requestModel.filter.OrderFld = "";
        requestModel.filter.OrderType = "";
        sortImg.setImageResource(R.drawable.arrow_todown_gray);
        sortText.setSelected(false);
        sortText.setText("默认排序");


        sortSubImg.setImageResource(R.drawable.arrow_todown_gray);
        sortSubText.setSelected(false);
        sortSubText.setText("默认排序");
    }

    //显示快速查询窗口
    private void showQuickSearchWindow()
    {
        if (quickSearchWindow == null)
        {
            int[] location = new int[2];
            mListView.getLocationInWindow(location);

            View search_view = getLayoutInflater().inflate(R.layout.popu_quicksearch_stock, null);
            // In WMS mode the safe-stock option is hidden, so only the oversold filter can be
            // chosen.
            if (isWmsCoid) {
                search_view.findViewById(R.id.btn_safeqty).setVisibility(View.GONE);
            }
            quickSearchWindow = new MPopWindow(search_view, this);

            overSoldBtn = (RadioButton) search_view.findViewById(R.id.btn_oversold);
            safeQtyBtn = (RadioButton) search_view.findViewById(R.id.btn_safeqty);

            overSoldBtn.setOnClickListener(quickSeachListener);
            safeQtyBtn.setOnClickListener(quickSeachListener);

            ViewUtil.setRightBtnImg(overSoldBtn, 0, 0, 20, 15);
            ViewUtil.setRightBtnImg(safeQtyBtn, 0, 0, 20, 15);
            quickSearchWindow.setAlpha(1);
        }

        if (handleLayout.getVisibility() == View.VISIBLE)
            quickSearchWindow.showAsDropDown(handleLayout);
        else
            quickSearchWindow.showAsDropDown(mListView.getChildAt(0));
    }

    //重置快速查询
    private void resetQuickSearch()
    {
        pageIndex = 1;
        // The filters can only have been set through the popup's buttons, so when the popup was
        // never built there is nothing to clear besides the labels.
        if (quickSearchWindow != null)
        {
            overSoldBtn.setChecked(false);
            safeQtyBtn.setChecked(false);
            requestModel.filter.IsSafe = "";
            requestModel.filter.IsOversold = "";
        }

        quickSearchText.setSelected(false);
        quickSearchImg.setImageResource(R.drawable.arrow_todown_gray);
        quickSearchText.setText("快捷查询");

        quickSearchSubText.setSelected(false);
        quickSearchSubImg.setImageResource(R.drawable.arrow_todown_gray);
        quickSearchSubText.setText("快捷查询");
    }

    View.OnClickListener quickSeachListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picking a quick search first resets the sort, which also sets page 1, then sets one
            // of IsOversold or IsSafe and clears the other, so at most one quick filter is active.
            quickSearchWindow.dismiss();
            resetSortWindow();
            if (v.getId() == R.id.btn_oversold) {
                requestModel.filter.IsOversold = "true";
                requestModel.filter.IsSafe = "";
                quickSearchText.setText("超卖查询");
                quickSearchSubText.setText("超卖查询");
            } else {
                requestModel.filter.IsSafe = "false";
                requestModel.filter.IsOversold = "";
                quickSearchText.setText("低于安全库存");
                quickSearchSubText.setText("低于安全库存");
            }
            quickSearchImg.setImageResource(R.drawable.arrow_todown_blue);
            quickSearchText.setSelected(true);
            quickSearchSubImg.setImageResource(R.drawable.arrow_todown_blue);
            quickSearchSubText.setSelected(true);
            loadData(getParamsList());
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第0项是列表头部
        if (position == 0) {
            return;
        } else if (position > beanList.size()) {
            return;
        }

        Intent intent = new Intent(this, StockSkuDetailActivity.class);
        intent.putExtra("model", beanList.get(position - 1));
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public void onSortSelect(String sort, String orderFld, int orderType) {
        // Selecting a sort clears any quick search first, which also resets the page to 1 before
        // the reload below.
        sortWindow.dismiss();
        sortText.setText(sort);
        sortSubText.setText(sort);
        resetQuickSearch();
        requestModel.filter.OrderFld = orderFld;
        // SORT_DEFAULT sends an empty OrderType, SORT_UP "asc" and SORT_DOWN "desc"; any other
        // value keeps the previous OrderType while OrderFld is still replaced.
        if (orderType == StockOrderWindow.SORT_DEFAULT) {//默认排序
            sortImg.setImageResource(R.drawable.arrow_todown_gray);
            sortText.setSelected(false);

            sortSubImg.setImageResource(R.drawable.arrow_todown_gray);
            sortSubText.setSelected(false);

            requestModel.filter.OrderType = "";
        } else if (orderType == StockOrderWindow.SORT_UP) {//升序
            sortText.setSelected(true);
            sortImg.setImageResource(R.drawable.arrow_toup_blue);

            sortSubText.setSelected(true);
            sortSubImg.setImageResource(R.drawable.arrow_toup_blue);

            requestModel.filter.OrderType = "asc";
        } else if (orderType == StockOrderWindow.SORT_DOWN) {//降序
            sortText.setSelected(true);
            sortImg.setImageResource(R.drawable.arrow_todown_blue);

            sortSubText.setSelected(true);
            sortSubImg.setImageResource(R.drawable.arrow_todown_blue);

            requestModel.filter.OrderType = "desc";
        }
        // The chosen label is passed to the adapter before reloading, so rows are drawn with it
        // once the new data arrives.
        mAdapter.setLightStr(sort);
        loadData(getParamsList());
    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        // Before the base refresh, both bars return to their default labels and the sort and
        // quick-search filters are cleared, so every page of the refreshed list uses them.
        resetSortWindow();
        resetQuickSearch();
        super.onRefresh(view);
    }

    @Override
    public int setMContentView() {
        return R.layout.activity_stock_kuan_detail;
    }

}
