/*
 * Shows a paged, pull-to-refresh list of sale orders filtered by criteria from the starting
 * Intent. The criteria come either as a serialized OrderSearchRequestModel under "requestModel" or
 * as a JSON string under "searchJson". onCreate builds the request model and wires the list, then
 * fetches page 1. Refresh resets page_index to 1 and load-more increments it before calling
 * getOrderList, which posts the model as JSON to the SearchOrder endpoint. The single
 * mRequestModel is shared state: its page_index decides whether results replace or extend the
 * list, and it is rolled back when a later page fails.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderItemModel;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.ui.home.adapter.OrdersAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DrpHistoryOrderActivity extends BaseActivity {
    private OrderSearchRequestModel mRequestModel;
    private RecyclerView mRecycleView;
    private OrdersAdapter mOrdersAdapter;
    private SmartRefreshLayout mRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_history_order);
        init();
        getOrderList();
    }

    private void init() {
        initTitleLayout("订单列表");
        // A serialized model takes priority; the JSON extra is read only when none was passed.
        mRequestModel = (OrderSearchRequestModel) getIntent().getSerializableExtra("requestModel");
        if (mRequestModel == null) {
            mRequestModel = new OrderSearchRequestModel();
            String searchJson = getIntent().getStringExtra("searchJson");
            if (!StringUtil.isEmpty(searchJson)) {
                JSONObject searchObj = JSONObject.parseObject(searchJson);
                mRequestModel.begin_date = searchObj.getString("begin_date");
                mRequestModel.end_date = searchObj.getString("end_date");
                // A type of "creator" filters by creator. Any other type, or no type at all,
                // filters by drp_co_id. The date range is copied in both cases.
                if (searchObj.containsKey("type") && searchObj.getString("type").equals("creator")) {
                    mRequestModel.creator = searchObj.getString("creator");
                } else {
                    mRequestModel.drp_co_id = searchObj.getString("drp_co_id");
                }
            }
        }
        // Overwritten for every request, including a model passed in through the Intent.
        mRequestModel.bill = "isFromDrp";

        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(DrpHistoryOrderActivity.this));
        mOrdersAdapter = new OrdersAdapter();
        mOrdersAdapter.bindToRecyclerView(mRecycleView);
        // Sized to match the parent so it fills the list area when a search returns no orders.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mOrdersAdapter.setEmptyView(emptyView);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doRefresh();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                doLoadMore();
            }
        });
        mOrdersAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on layout_content open the order detail, and only for users holding
                // the detail permission.
                if (view.getId() == R.id.layout_content) {
                    Boolean isDetail = JustSP.getInstance().isShow("@单据-销售单-单据详情");
                    if (!isDetail) {
                        showToast("您没有该项权限，可以联系管理员开通");
                        return;
                    }
                    String o_id = mOrdersAdapter.getData().get(position).o_id;
                    Intent intent = new Intent(DrpHistoryOrderActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderId", o_id);
                    startActivity(intent);
                }
            }
        });
    }


    public void doRefresh() {
        mRequestModel.page_index = 1;
        getOrderList();
    }

    public void doLoadMore() {
        // Advances to the next page before fetching. If the fetch fails, onFailure steps
        // page_index back.
        mRequestModel.page_index++;
        getOrderList();
    }

    private void getOrderList() {
        List<Object> params = new ArrayList<>();
        showProgress();

        params.add(JSON.toJSONString(mRequestModel));

        NetHelper.post("/jht/webapi/saleorder.aspx", "SearchOrder", params, new RequestCallBack<ArrayList<OrderItemModel>>() {
            @Override
            public void onSuccess(ArrayList<OrderItemModel> data, String msg) {

                // Page 1 replaces the whole list, for both the first load and a refresh.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh();
                    mOrdersAdapter.setNewData(data);
                } else {
                    mRefreshLayout.finishLoadMore();
                    // A short page ends paging. Example: with a page_size of 20, a reply of 7
                    // orders disables further load-more.
                    if (data.size() < mRequestModel.page_size) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                    mOrdersAdapter.addData(data);
                }
                dismissProgress();
            }

            @Override
            public void onFailure(int errcode, String msg) {
                dismissProgress();
                // Rolling back keeps the page number in step with the data shown. Example: a
                // failure while at page 3 returns page_index to 2, so the next load-more asks for
                // page 3 again.
                if (mRequestModel.page_index > 1) {
                    mRefreshLayout.finishLoadMore(false);
                    mRequestModel.page_index--;
                } else {
                    mRefreshLayout.finishRefresh();
                }
                JhtDialog.showError(DrpHistoryOrderActivity.this, msg);
            }
        });

    }
}
