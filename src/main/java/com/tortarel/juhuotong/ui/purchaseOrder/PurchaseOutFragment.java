/*
 * Shows a paged list of purchase-return stock orders from the server's SearchInout call, with
 * pull-to-refresh, load-more, a detail screen and a filter screen. Initial lazy load, refresh and
 * returning results all reset pageIndex to 1 and call getList, while load-more increments it
 * first. getList builds one JSON request from outRequestModel, and its callbacks either replace
 * the adapter data (page 1) or append to it (later pages). pageIndex is shared between the
 * listeners and callbacks, and a failed later page steps it back. Request codes 10 (detail) and 11
 * (filter) link the launched screens to the reload in onActivityResult.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.PurchaseRequestParamsModel;
import com.tortarel.juhuotong.model.StockOrderModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购退货列表
 */
public class PurchaseOutFragment extends BaseFragment {

    /**
     * Last status handed to getList, reused by the refresh, load-more and result handlers; the
     * request itself sends outRequestModel.status.
     */
    String curStatus = "";
    private RecyclerView mRecyclerView;
    private RukuListAdapter mAdapter;
    private PurchaseRequestParamsModel outRequestModel = null;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number sent as page_index; pageSize also decides when paging stops, because a
     * later page with fewer than 20 rows ends load-more.
     */
    int pageIndex = 1;
    int pageSize = 20;
    /**
     * When true, item clicks add the forBidBtns extra to the detail intent, so it must be set
     * before the user taps a row.
     */
    private boolean forbidDetailBtns;
    public void setForbidDetailBtns(boolean forbidDetailBtns) {
        this.forbidDetailBtns = forbidDetailBtns;
    }

    /**
     * Filter criteria sent with every request; if still null at the first getList, a default model
     * with only the return type is created there.
     */
    public void setRequestModel(PurchaseRequestParamsModel outRequestModel) {
        this.outRequestModel = outRequestModel;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_ruku_order_list;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RukuListAdapter();
        // The adapter is bound to the RecyclerView before the empty layout is set by resource id,
        // and before load-more is attached to that same view.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                pageIndex = 1;
                getList(curStatus);
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener(){

            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request; onFailure decrements it again so a retry asks
                // for the same page.
                pageIndex++;
                getList(curStatus);
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(getActivity(), StockOrderDetialActivity.class);
                // position indexes the adapter's current data, and io_id tells the detail screen
                // which order to load.
                intent.putExtra("io_id", mAdapter.getData().get(position).io_id);
                intent.putExtra("requestModel", outRequestModel);
                intent.putExtra("inOutType", InOutEnum.OUT);
                if(forbidDetailBtns){
                    intent.putExtra("forBidBtns", true);
                }


                // Code 10 is matched in onActivityResult to reload page 1 after the detail screen
                // reports a change.
                startActivityForResult(intent,10);
            }
        });
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {


    }

    @Override
    public void initListener() {

    }
    @Override
    public void onLazyLoad() {
        // The first visible load behaves like a refresh.
        pageIndex = 1;
        getList(curStatus);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10 && resultCode == Activity.RESULT_OK){ //detail页面操作单据后，刷新列表
            pageIndex = 1;
            getList(curStatus);

        }
        if(requestCode == 11 && resultCode == Activity.RESULT_OK){ //过滤要求页面操作，筛选后，刷新列表
            // The filter screen must return the edited model in its result intent; it replaces the
            // criteria for all later requests.
            outRequestModel =(PurchaseRequestParamsModel) data.getSerializableExtra("requestModel");
            mAdapter.setInOutEnum(InOutEnum.OUT);
            pageIndex =1;
            getList(curStatus);


        }

    }

    /**
     * Sends one page request for the current criteria and pageIndex; the callbacks decide between
     * replace, append and end-of-data from pageIndex and the row count.
     */
    private void getList(String status) {

        if(outRequestModel == null){
            outRequestModel = new PurchaseRequestParamsModel();
            // The default type is the purchase-return label, so an unfiltered list shows returns
            // only.
            outRequestModel.type = "采购退货";
        }

        curStatus = status;
        // The server call takes a list whose single element is the whole query serialized as a
        // JSON string.
        List parameters = new ArrayList();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", outRequestModel.type);
        jsonObject.put("page_index", pageIndex);
        jsonObject.put("page_size", pageSize);
        jsonObject.put("status", outRequestModel.status);
        jsonObject.put("begin_date", outRequestModel.begin_io_date);
        jsonObject.put("end_date", outRequestModel.end_io_date);
        jsonObject.put("receiver_name_en", outRequestModel.receiver_name_en);
        jsonObject.put("seller_id", outRequestModel.seller_id);
        jsonObject.put("io_id", outRequestModel.io_id);
        jsonObject.put("sku_id", outRequestModel.sku_id);
        jsonObject.put("i_id", outRequestModel.i_id);
        jsonObject.put("wms_co_id", outRequestModel.wms_co_id);
        jsonObject.put("creator", outRequestModel.creator);
        parameters.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webapi/purchaseorder.aspx", "SearchInout", parameters, new RequestCallBack<ArrayList<StockOrderModel>>() {
            @Override
            public void onSuccess(ArrayList<StockOrderModel> data, String message) {
                // Set on every success so the adapter renders statuses with return wording rather
                // than stock-in wording.
                mAdapter.setInOutEnum(InOutEnum.OUT);
                // Only a page-1 request was started by a refresh, so only then is the refresh
                // spinner stopped.
                if(pageIndex ==1){
                    refreshLayout.finishRefresh(true);
                }


                if(data!= null){
                    if(pageIndex ==1) {
                        mAdapter.setNewData(data);

                    }else{
                        mAdapter.addData(data);
                        // With pageSize 20, a later page of 20 rows keeps load-more enabled, while
                        // a page of 7 rows calls loadMoreEnd and stops further requests.
                        if(data.size() >=pageSize){
                            mAdapter.loadMoreComplete();

                        }else{
                            mAdapter.loadMoreEnd();
                        }


                    }
                }else if(pageIndex > 1){
                    mAdapter.loadMoreEnd();
                }




            }

            @Override
            public void onFailure(int code, String message) {
                // A failed first page just stops the refresh; a failed later page steps the page
                // back and marks load-more failed so it can be retried.
                if(pageIndex ==1) {
                    refreshLayout.finishRefresh(false);

                }else if(pageIndex > 1) {
                    pageIndex--;
                    mAdapter.loadMoreFail();
                }


                // Runs on every failure, after the refresh or load-more state has been settled.
                JhtDialog.showError(getActivity(), message);
            }
        });
    }
    /**
     * Public entry for the hosting screen; does nothing while the fragment is detached, and code
     * 11 routes the result back to onActivityResult.
     */
    public void enterFiliterActivity(){
        if(getActivity() != null){
            Intent intent = new Intent(getActivity(), PurchaseOrderFilterActivity.class);
            intent.putExtra("requestModel", outRequestModel);
            intent.putExtra("inOutEnum", InOutEnum.OUT);
            startActivityForResult(intent, 11);

        }

    }
}
