/*
 * Lists purchase orders page by page and lets the user narrow them by status, keyword type, date
 * range and supplier region. Every filter handler writes into one shared request model, usually
 * resets page_index to 1, and calls getPurchaseList. That method copies the search text into the
 * keyword field matching the chosen type, serialises the model to JSON and posts it. Page 1
 * replaces the adapter's rows, later pages append to them, and a page shorter than page_size ends
 * load-more. The region filter first fetches regions for the current status and only then opens
 * its popup.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrdersAdapter;
import com.example.purchaselibrary.model.OrderModel;
import com.example.purchaselibrary.model.PurchaseOrderRequestModel;
import com.example.purchaselibrary.model.ZoneSupplierModel;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.example.purchaselibrary.popu.SuggestSupplierFilterPopu;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:  采购所有单据
 */

public class PurchaseOrdersActivity extends BaseActivity implements View.OnClickListener{
    private TextView mDateText,mKeySearchTypeText,mTitleText;
    private ClearEditText mSearchEdit;
    private View  mSupplierFilterBtn, mTypeBtn, mDateBtn, mArrowImg;
    private LinearLayout mContentLayout;//内容区域
    private RecyclerView mRecyclerView;
    private RadioGroup mStatusGroup;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Single request model shared by every filter, paging and reload path. Its status, dates,
     * location, keyword type and page_index persist between requests, so each new request carries
     * all filters set so far.
     */
    private PurchaseOrderRequestModel mRequestModel = new PurchaseOrderRequestModel();//请求参数对象
    /**
     * Region currently selected. It is cleared on a status change and set to the first region
     * after each successful region fetch.
     */
    private ZoneSupplierModel mZoneSupplierModel;//地区
    /**
     * Regions from the last successful fetch, handed to the supplier popup each time it is shown.
     */
    private ArrayList<ZoneSupplierModel> mZoneSupplierModels;//地区
    private PurchaseOrdersAdapter mAdapter;
    /**
     * Both menus are created on first use and reused afterwards, so their listeners are attached
     * only once.
     */
    MenuItemPopu mOrderDatePopu, mKeySearchTypePopu;//日期下拉,搜索下拉
    DatePickerWindow datePickerWindow;
    private SuggestSupplierFilterPopu mSupplierFilterPopu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        initView();
        initListener();
        getPurchaseList();
    }
    private void initView() {
        initTitleLayout("全部供应商");
        mSearchEdit = findViewById(R.id.ed_search);
        mSupplierFilterBtn = findViewById(R.id.layout_supplier_filter);
        mKeySearchTypeText = findViewById(R.id.tv_key_search_type);
        mDateText = findViewById(R.id.tv_date);
        mArrowImg = findViewById(R.id.iv_arrow);
        mTitleText = findViewById(R.id.top_title);//标题区域
        mContentLayout=findViewById(R.id.layout_content);
        //初始化RecycleView
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PurchaseOrdersAdapter();
        // The adapter is bound to the RecyclerView before the empty layout and load-more listener
        // are set, because both of those work through the bound view.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);//填充空布局
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mTypeBtn = findViewById(R.id.layout_type);
        mDateBtn = findViewById(R.id.layout_date);
        mStatusGroup = findViewById(R.id.group_status);
    }

    private void initListener() {
        mTypeBtn.setOnClickListener(this);
        mDateBtn.setOnClickListener(this);
        mSupplierFilterBtn.setOnClickListener(this);
        //清除
        mSearchEdit.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doKeySearch("");
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searching only on the enter or action key avoids a request per keystroke.
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                if (isKeyEnter(actionId, event)) {
                    doKeySearch(mSearchEdit.getText().toString());
                }
                return false;
            }
        });
        mStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Status strings are sent to the server exactly as written; the finished tab sends
                // two statuses joined by a comma. An unrecognised id leaves the previous status in
                // place.
                if(checkedId==R.id.btn_confirmed){
                    mRequestModel.status="已确认";
                }else if(checkedId==R.id.btn_wait_confirm){
                    mRequestModel.status="待审核";
                }else if(checkedId==R.id.btn_over){
                    mRequestModel.status="已完成,作废";
                }
                // Region filtering is available only on the confirmed tab. There the arrow is
                // shown and the button is clickable; other tabs hide the arrow and block clicks.
                mArrowImg.setVisibility(checkedId==R.id.btn_confirmed?View.VISIBLE:View.GONE);
                mSupplierFilterBtn.setClickable(checkedId==R.id.btn_confirmed);
                // Regions were fetched for the previous status, so the title, the selected region
                // and the location filter are all reset before reloading.
                mTitleText.setText("全部供应商");
                mZoneSupplierModel=null;
                mRequestModel.page_index=1;
                mRequestModel.location="";
                getPurchaseList();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<OrderModel> orderModels = mAdapter.getData();
                // Rejects positions outside the current data, such as -1 for an item no longer in
                // the adapter.
                if (position > -1 && position < orderModels.size()) {
                    Intent intent = new Intent(PurchaseOrdersActivity.this, PurchaseOrderDetialActivity.class);
                    intent.putExtra("supplierName", orderModels.get(position).supplier_name);
                    intent.putExtra("po_id", orderModels.get(position).po_id);
                    // Request code 6. onActivityResult does not check it: any RESULT_OK return
                    // triggers a reload.
                    startActivityForResult(intent, 6);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1, so the response replaces the list instead of
                // appending to it.
                mRequestModel.page_index = 1;
                getPurchaseList();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request is sent. onFailure steps it back, so a
                // retry asks for the same page again.
                mRequestModel.page_index++;
                getPurchaseList();
            }
        },mRecyclerView);
    }

    @Override
    public void onClick(View v) {
        if(v==mTypeBtn){
            showSearchTypePopu();
        }else if(v==mDateBtn){
            showDateChoosePopu();
        }else if(v==mSupplierFilterBtn){
            // The region button does not open the popup directly. It fetches regions first, and
            // the popup appears only if that fetch returns at least one region.
            getPurchaseQtyListByLocation();
        }
    }

    //关键字搜索
    private void doKeySearch(String keyword) {
        mRequestModel.page_index=1;
        getPurchaseList();
    }
    //供应商筛选
    private void showSupplierFilterPopu(){
        // The selection listener is attached once. Picking a region turns its location into a
        // request filter and reloads from page 1.
        if(mSupplierFilterPopu==null) {
            mSupplierFilterPopu = new SuggestSupplierFilterPopu(this, new SuggestSupplierFilterPopu.OnSupplierSelectedListener() {
                @Override
                public void onSupplierSelected(ZoneSupplierModel supplierModel) {
                    mZoneSupplierModel = supplierModel;
                    mTitleText.setText(supplierModel.location);
                    mTitleText.setTextColor(Color.parseColor("#036dff"));
                    mSupplierFilterPopu.getmEasyPopup().dismiss();
                    mRequestModel.location=mZoneSupplierModel.location;
                    mRequestModel.page_index=1;
                    getPurchaseList();
                }
            });
            mSupplierFilterPopu.setDimView(mContentLayout);
        }
        // Data and the current selection are pushed on every show, so the reused popup reflects
        // the latest fetch.
        mSupplierFilterPopu.showAsDropDown(mSupplierFilterBtn);
        mSupplierFilterPopu.setData(mZoneSupplierModels);
        mSupplierFilterPopu.setSelectedSupplier(mZoneSupplierModel);
    }
    //日期下拉选择
    private void showDateChoosePopu() {
        if (mOrderDatePopu == null) {
            mOrderDatePopu = new MenuItemPopu(this, new String[]{"近三天", "近一周", "自定义"});
            mOrderDatePopu.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    doItemSearch(mOrderDatePopu, tv.getText().toString());
                }
            });
            mOrderDatePopu.setDimView(new LinearLayout(this));
        }
        mOrderDatePopu.showAsDropDown(mDateBtn);
        // The current date label is passed as the selected item. A custom range label such as
        // "MM.dd-MM.dd" names no menu entry.
        mOrderDatePopu.setSelectedItem(mDateText.getText().toString());
    }

    //搜索类型选择
    private void showSearchTypePopu() {
        if (mKeySearchTypePopu == null) {
            mKeySearchTypePopu = new MenuItemPopu(this, 3, new String[]{"供应商", "商品款号", "采购单号", "备注"});
            mKeySearchTypePopu.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = ((TextView) v).getText().toString();
                    doItemSearch(mKeySearchTypePopu, type);
                    mKeySearchTypeText.setText(type);
                    mSearchEdit.setHint("搜索" + type);
                    // Purchase order numbers get a numeric keyboard; every other search type uses
                    // a text keyboard.
                    if (type.equals("采购单号")) {
                        mSearchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    mSearchEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showIme(mSearchEdit);
                        }
                    }, 100);
                }
            });
            mKeySearchTypePopu.setDimView(new LinearLayout(this));
        }
        mKeySearchTypePopu.showAsDropDown(mTypeBtn);
        mKeySearchTypePopu.setSelectedItem(mKeySearchTypeText.getText().toString());
    }

    /**
     * 数据筛选
     */
    private void doItemSearch(MenuItemPopu menuItemPopu, String itemName) {
        // One handler serves both menus and dispatches on the tapped item's text. Date items set a
        // range and reload immediately. Keyword-type items only set the enum, which takes effect
        // on the next request. Text matching no case only dismisses the menu.
        menuItemPopu.dismiss();
        switch (itemName) {
            case "近三天":
                // Day offsets -2 through 0 give a three-day span ending today. The one-week case
                // uses -6 through 0 for seven days.
                mRequestModel.start_time = DateUtil.getNextDay(DateUtil.YMD, -2);
                mRequestModel.end_time = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.page_index = 1;
                getPurchaseList();
                mDateText.setSelected(false);
                mDateText.setText("近三天");
                break;
            case "近一周":
                mRequestModel.start_time = DateUtil.getNextDay(DateUtil.YMD, -6);
                mRequestModel.end_time = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.page_index = 1;
                getPurchaseList();
                mDateText.setSelected(true);
                mDateText.setText("近一周");
                break;
            // Custom ranges do not reload here; the reload happens in the date picker's callback.
            case "自定义":
                showDatePickerWindow();
                break;

            case "供应商":
                mRequestModel.keySearchTypeEnum = PurchaseOrderRequestModel.KeySearchTypeEnum.SUPPLIER;
                break;
            case "商品款号":
                mRequestModel.keySearchTypeEnum = PurchaseOrderRequestModel.KeySearchTypeEnum.IID;
                break;
            case "采购单号":
                mRequestModel.keySearchTypeEnum = PurchaseOrderRequestModel.KeySearchTypeEnum.POID;
                break;
            case "备注":
                mRequestModel.keySearchTypeEnum = PurchaseOrderRequestModel.KeySearchTypeEnum.REMARK;
                break;
        }
    }

    /**
     * 时间选择器
     */
    private void showDatePickerWindow() {
        // The picker is built once with the dates current at that moment. initDate after show
        // re-seeds it with the current range on each later opening.
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(PurchaseOrdersActivity.this, mRequestModel.start_time, mRequestModel.end_time, new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String beginDate, String endDate) {
                    mRequestModel.start_time = beginDate;
                    mRequestModel.end_time = endDate;
                    mRequestModel.page_index = 1;
                    getPurchaseList();
                    mDateText.setSelected(true);
                    // substring(5) drops the first five characters, so a yyyy-MM-dd value becomes
                    // MM.dd and the label reads MM.dd-MM.dd. The length checks keep substring in
                    // range; a shorter value leaves the label unchanged.
                    if (beginDate.length() > 5 && endDate.length() > 5) {
                        mDateText.setText(beginDate.substring(5, beginDate.length()).replace("-", ".") + "-" + endDate.substring(5, endDate.length()).replace("-", "."));
                    }
                }
            });
        }
        datePickerWindow.show();
        datePickerWindow.initDate(mRequestModel.start_time, mRequestModel.end_time);
    }

    /**
     * 获取采购列表
     */
    private void getPurchaseList() {
        // The keyword is read from the search box on every request, so paging, refresh and filter
        // changes all reuse the text currently typed.
        String keyWord = mSearchEdit.getText().toString();
        // Only the field matching the chosen type receives the keyword, and the other three are
        // cleared so text from an earlier type is not sent. If the type matches none of the four,
        // all are empty.
        mRequestModel.supplier_name = mRequestModel.keySearchTypeEnum == PurchaseOrderRequestModel.KeySearchTypeEnum.SUPPLIER ? keyWord : "";//供应商
        mRequestModel.i_id = mRequestModel.keySearchTypeEnum == PurchaseOrderRequestModel.KeySearchTypeEnum.IID ? keyWord : "";//商品款号
        mRequestModel.po_id = mRequestModel.keySearchTypeEnum == PurchaseOrderRequestModel.KeySearchTypeEnum.POID ? keyWord : "";//采购单号
        mRequestModel.remark = mRequestModel.keySearchTypeEnum == PurchaseOrderRequestModel.KeySearchTypeEnum.REMARK ? keyWord : "";//备注
        showProgress();
        List<Object> params = new ArrayList<>();
        // The whole model is sent as a single JSON string parameter.
        params.add(JSON.toJSONString(mRequestModel));
        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseList", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                dismissProgress();
                // The result is parsed as a raw JSON string. A response without a "list" key
                // leaves the adapter untouched.
                JSONObject resultJson = JSON.parseObject((String) result);
                if (resultJson != null && resultJson.containsKey("list")) {
                    ArrayList<OrderModel> list = (ArrayList<OrderModel>) JSON.parseArray(resultJson.getString("list"), OrderModel.class);
                    // Page 1 ends the refresh animation and replaces every row.
                    if (mRequestModel.page_index == 1) {
                        mRefreshLayout.finishRefresh();
                        mAdapter.setNewData(list);
                    } else {
                        mAdapter.addData(list);

                        // A full page means more rows may follow, so the adapter is told load-more
                        // succeeded.
                        if (list.size() == mRequestModel.page_size) {
                            mAdapter.loadMoreComplete();
                        }
                    }
                    // A short page marks the end. For example, if page_size were 20 and 7 rows
                    // came back, load-more stops and scrolling sends no further requests.
                    if (list.size() < mRequestModel.page_size) {
                        mAdapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrdersActivity.this, msg);
                // A failed load-more rolls the page back and lets the adapter offer a retry. A
                // failed first page stops the refresh and clears the list.
                if (mRequestModel.page_index > 1) {
                    mRequestModel.page_index--;
                    mAdapter.loadMoreFail();
                } else {
                    mRefreshLayout.finishRefresh();
                    // The list is set to null so the adapter shows its empty layout.
                    mAdapter.setNewData(null);
                }
            }
        });
    }

    /**
     * 获取地区供应商
     */
    private void getPurchaseQtyListByLocation() {
        showProgress();
        List<Object> params = new ArrayList<>();
        //去掉作废状态
        params.add(mRequestModel.status.replace(",作废",""));
        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "PurchaseQtyListByLocation", params, new RequestCallBack<ArrayList<ZoneSupplierModel>>() {
            @Override
            public void onSuccess(ArrayList<ZoneSupplierModel> zoneSupplierModels, String msg) {
                dismissProgress();
                mZoneSupplierModels = zoneSupplierModels;
                if(mZoneSupplierModels!=null&&mZoneSupplierModels.size()>0){
                    // The first region is preselected before the popup opens, replacing any
                    // earlier selection.
                    mZoneSupplierModel=mZoneSupplierModels.get(0);
                    showSupplierFilterPopu();
                }else{
                    // An empty or null region list shows a toast instead of the popup.
                    showToast("无可选择区域");
                }

            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrdersActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returning RESULT_OK reloads from page 1 so the list reflects its
        // changes. Other result codes leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            mRequestModel.page_index = 1;
            getPurchaseList();
        }
    }
}
