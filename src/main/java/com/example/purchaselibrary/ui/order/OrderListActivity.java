/*
 * Lists purchase take orders with paging, pull-to-refresh, keyword search, a take-type switch and
 * date-range filters. All filter and paging state lives in one request model: each control changes
 * its fields, resets page_index to 1 (load-more increments it instead) and calls getOrderList,
 * which serializes the whole model, including the current search text, into the TakeList request.
 * A reply for page 1 replaces the list, later pages are appended, and a page shorter than
 * page_size ends load-more. Tapping an order opens the detail screen, and a RESULT_OK coming back
 * reloads page 1.
 */
package com.example.purchaselibrary.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.OrdersAdapter;
import com.example.purchaselibrary.model.OrderModel;
import com.example.purchaselibrary.model.PurchaseOrderRequestModel;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.utils.Animator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private OrdersAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private View mDateBtn;
    private TextView mDateText;
    private View mSearchImgBtn;
    private View mSearchLayout;
    private ClearEditText mSearchEdit;
    private View mCancelSearchBtn;
    /**
     * Shared request state: take_type, start_time, end_time, key, page_index and page_size all
     * feed the next getOrderList call.
     */
    private PurchaseOrderRequestModel mRequestModel;
    private TextView mTitleText;
    private View mTypeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        initListener();
        getOrderList();
    }

    private void initView() {
        initTitleLayout("按采购建议");
        mRequestModel = new PurchaseOrderRequestModel();
        mTypeLayout = findViewById(R.id.layout_type);
        mTitleText = findViewById(R.id.top_title);
        mSearchImgBtn = findViewById(R.id.img_search);
        mSearchLayout = findViewById(R.id.layout_search);
        mSearchEdit = findViewById(R.id.ed_search);
        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        mDateBtn = findViewById(R.id.layout_date);
        mDateText = findViewById(R.id.tv_date);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OrdersAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);
        mRefreshLayout = findViewById(R.id.refreshlayout);

    }

    private void initListener() {
        mSearchImgBtn.setOnClickListener(this);
        mCancelSearchBtn.setOnClickListener(this);
        mTypeLayout.setOnClickListener(this);
        mDateBtn.setOnClickListener(this);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter starts the search over from page 1; returning false leaves the key event
                // unconsumed.
                if (isKeyEnter(actionId, event)) {
                    mRequestModel.page_index = 1;
                    getOrderList();
                }
                return false;
            }
        });
        // Clearing the box reloads page 1, and since getOrderList reads the text on each call, the
        // keyword filter is dropped.
        mSearchEdit.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestModel.page_index = 1;
                getOrderList();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mRequestModel.page_index = 1;
                getOrderList();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before the request; onFailure steps it back so the same page is asked
                // for again on the next load-more.
                mRequestModel.page_index++;
                getOrderList();
            }
        }, mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<OrderModel> list = mAdapter.getData();
                // Taps at a position past the end of the current data are ignored.
                if (list == null || position >= list.size()) {
                    return;
                }

                Intent i = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                i.putExtra("io_id", list.get(position).io_id);
                i.putExtra("status", list.get(position).status);
                i.putExtra("supplier", list.get(position).supplier_name);
                // Request code 10 is not checked on return; onActivityResult reloads on any
                // RESULT_OK.
                startActivityForResult(i, 10);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchImgBtn) {
            showSearchLayout();
        } else if (v == mCancelSearchBtn) {
            hideSearchLayout();
        } else if (v == mDateBtn) {
            showDateChoosePopu();
        } else if (v == mTypeLayout) {
            showTakeTypePopu();
        }
    }

    private void showSearchLayout() {
        mSearchLayout.setVisibility(View.VISIBLE);
        Animator.alpha(mSearchLayout, 0, 1, 300);
        showIme(mSearchEdit);
        // Type switching is disabled while the search bar is open and re-enabled in
        // hideSearchLayout.
        mTypeLayout.setClickable(false);
    }

    private void hideSearchLayout() {
        // Fades the bar out over 300 ms and sets it GONE only when the fade ends, so it stays on
        // screen while the animation runs.
        Animator.alpha(mSearchLayout, 1, 0, 300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
        // Clears the keyword without reloading; the next request of any kind then runs without it.
        mSearchEdit.setText("");
        mSearchEdit.clearFocus();
        mTypeLayout.setClickable(true);
    }

    MenuItemPopu mTakeTypePopu;

    /**
     * 按采购建议、按采购单选择
     */
    private void showTakeTypePopu() {
        // Built once and reused; the listener branches on the text of the tapped entry.
        if (mTakeTypePopu == null) {
            mTakeTypePopu = new MenuItemPopu(this, 1, new String[]{"按采购建议", "按采购单"});
            mTakeTypePopu.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v;
                    if (textView.getText().toString().equals("按采购建议")) {
                        // Any label other than 按采购建议 maps to the other take_type, so the two
                        // entries give the two values.
                        mRequestModel.take_type = "采购建议拿货";
                    } else {
                        mRequestModel.take_type = "采购单拿货";
                    }
                    mTitleText.setText(textView.getText().toString());
                    mRequestModel.page_index = 1;
                    getOrderList();
                    mTakeTypePopu.dismiss();
                }
            });
            mTakeTypePopu.setDimView(new LinearLayout(this));
        }
        mTakeTypePopu.showAsDropDown(mTypeLayout);
    }

    /**
     * 时间筛选
     */
    MenuItemPopu mOrderDatePopu;

    private void showDateChoosePopu() {
        if (mOrderDatePopu == null) {
            // Also created lazily once; only the two presets set dates here, while 自定义 hands over
            // to the picker window.
            mOrderDatePopu = new MenuItemPopu(this, new String[]{"近三天", "近一周", "自定义"});
            mOrderDatePopu.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv_date = (TextView) v;
                    mRequestModel.page_index = 1;
                    switch (tv_date.getText().toString()) {
                        case "近三天":
                            // Both presets end at offset 0 and start at one less than the span, -2
                            // for three days and -6 for seven, so today counts as one of the days
                            // if DateUtil offsets are days from today.
                            mRequestModel.start_time = DateUtil.getNextDay(DateUtil.YMD, -2);
                            mRequestModel.end_time = DateUtil.getNextDay(DateUtil.YMD, 0);
                            getOrderList();
                            // The label is left unselected for the three-day preset and selected
                            // for the week and custom ranges.
                            mDateText.setSelected(false);
                            mDateText.setText("近三天");
                            break;
                        case "近一周":
                            mRequestModel.start_time = DateUtil.getNextDay(DateUtil.YMD, -6);
                            mRequestModel.end_time = DateUtil.getNextDay(DateUtil.YMD, 0);
                            getOrderList();
                            mDateText.setSelected(true);
                            mDateText.setText("近一周");
                            break;
                        case "自定义":
                            showDatePickerWindow();
                            break;
                    }
                    mOrderDatePopu.dismiss();
                }
            });
            mOrderDatePopu.setDimView(new LinearLayout(this));
        }
        mOrderDatePopu.showAsDropDown(mDateBtn);
        // Called after showing, it highlights the entry whose text matches the label's current
        // text.
        mOrderDatePopu.setSelectedItem(mDateText.getText().toString());
    }


    DatePickerWindow datePickerWindow;

    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            // The constructor gets the range current at first use; initDate below resyncs it on
            // each show, since a preset may have changed the range in between.
            datePickerWindow = new DatePickerWindow(this, mRequestModel.start_time, mRequestModel.end_time, new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String start_date, String end_date) {
                    mRequestModel.start_time = start_date;
                    mRequestModel.end_time = end_date;
                    mRequestModel.page_index = 1;
                    getOrderList();
                    mDateText.setSelected(true);
                    mDateText.setText("自定义");
                    // Length over 5 keeps substring(5) from throwing; the label then shows each
                    // date minus its first five characters with dashes turned to dots, and
                    // otherwise stays 自定义.
                    if (start_date.length() > 5 && end_date.length() > 5) {
                        String startDate = start_date.substring(5, start_date.length());
                        String endDate = end_date.substring(5, end_date.length());
                        mDateText.setText(startDate.replace("-", ".") + "-" + endDate.replace("-", "."));
                    }
                }
            });
        }
        datePickerWindow.show();
        datePickerWindow.initDate(mRequestModel.start_time, mRequestModel.end_time);
    }

    private void getOrderList() {
        showProgress();
        // The keyword is read from the box on every call, so refresh, paging and filter changes
        // all keep the current search.
        mRequestModel.key = mSearchEdit.getText().toString();
        List<Object> objects = new ArrayList<>();
        // The whole model travels as one JSON string argument.
        objects.add(JSON.toJSONString(mRequestModel));

        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "TakeList", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                dismissProgress();
                String res = (String) response;
                JSONObject jsonObj = JSON.parseObject(res);
                // A reply that does not parse or lacks a list key leaves the adapter untouched.
                if (jsonObj != null && jsonObj.containsKey("list")) {
                    String list = jsonObj.getString("list");
                    ArrayList<OrderModel> orders = (ArrayList) JSON.parseArray(list, OrderModel.class);

                    // Page 1 replaces the data and ends pull-to-refresh; a later page is appended
                    // and load-more reopens only when that page is full.
                    if (mRequestModel.page_index == 1) {//第一页刷新下刷新控件状态
                        mRefreshLayout.finishRefresh();
                        mAdapter.setNewData(orders);
                    } else {
                        mAdapter.addData(orders);
                        if (orders.size() == mRequestModel.page_size) {
                            mAdapter.loadMoreComplete();
                        }
                    }
                    // A short page marks the end: with page_size 20, page 3 returning 7 rows
                    // appends them and stops further load-more, while exactly 20 keeps it going.
                    if (orders.size() < mRequestModel.page_size) { // 说明已经加载完了
                        mAdapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderListActivity.this, msg);
                // Taken before the decrement below, which would otherwise let a failed page 2 pass
                // as page 1.
                boolean isFirstPage = mRequestModel.page_index == 1;
                if (mRequestModel.page_index > 1) {
                    mRequestModel.page_index--;
                    // The page was already stepped back, so the adapter's retry asks for the same
                    // page again.
                    mAdapter.loadMoreFail();
                } else {
                    mRefreshLayout.finishRefresh();
                }

                // When the failed page was page 1, the list is cleared so the empty view shows.
                if(isFirstPage){
                    mAdapter.setNewData(null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets RESULT_OK after a quantity change or voiding; either reloads the
        // list from page 1.
        if (resultCode == RESULT_OK) {
            mRequestModel.page_index = 1;
            getOrderList();
        }
    }
}
