/*
 * Shows a paged list of inbound stock orders for one search model, loaded by a lazy first load,
 * pull-to-refresh and load-more. Every load goes through getList, which sends the filter fields of
 * inRequestModel and then either replaces or appends rows depending on pageIndex. Tapping a row
 * opens its detail under request code 10, and the filter screen returns a new model under code 11.
 * An OK result from either screen resets to page 1 and reloads.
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

public class PurchaseInFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private RukuListAdapter mAdapter;
    /**
     * getList stores the status argument here, but the request reads status from inRequestModel.
     */
    String curStatus = "";
    private PurchaseRequestParamsModel inRequestModel = null;
    /**
     * pageIndex is 1-based. Pages after 1 are appended, and a page shorter than pageSize ends
     * load-more.
     */
    int pageIndex = 1, pageSize = 20;
    /**
     * When true, detail screens receive the forBidBtns extra.
     */
    private boolean forbidDetailBtns;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_ruku_order_list;
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    public void setRequestModel(PurchaseRequestParamsModel requestModel) {
        this.inRequestModel = requestModel;
    }

    public void setForbidDetailBtns(boolean forbidDetailBtns) {
        this.forbidDetailBtns = forbidDetailBtns;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RukuListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1, so the adapter's rows are replaced rather than
                // appended.
                pageIndex = 1;
                getList(curStatus);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request. onFailure steps it back, so the next
                // attempt asks for the same page.
                pageIndex++;
                getList(curStatus);
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The detail screen receives the order's io_id, the current search model and the
                // IN direction. Its OK result comes back as request code 10.
                Intent intent = new Intent(getActivity(), StockOrderDetialActivity.class);
                intent.putExtra("io_id", mAdapter.getData().get(position).io_id);
                intent.putExtra("requestModel", inRequestModel);
                intent.putExtra("inOutType", InOutEnum.IN);
                if (forbidDetailBtns) {
                    intent.putExtra("forBidBtns", true);
                }
                startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public void onLazyLoad() {
        pageIndex = 1;
        getList(curStatus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 reloads after a detail screen returns OK. Code 11 takes the filtered model from
        // the result extras, then reloads from page 1.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            pageIndex = 1;
            getList(curStatus);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            inRequestModel = (PurchaseRequestParamsModel) data.getSerializableExtra("requestModel");
            mAdapter.setInOutEnum(InOutEnum.IN);
            pageIndex = 1;
            getList(curStatus);
        }
    }

    private void getList(String status) {
        // If no model has been set yet, a default one is created so that a type is sent.
        if (inRequestModel == null) {
            inRequestModel = new PurchaseRequestParamsModel();
            inRequestModel.type = "采购进仓";
        }
        curStatus = status;
        // The server call takes its parameters as a list whose single entry is the filter's JSON
        // text.
        List<Object> list = new ArrayList<>();
        JSONObject requestJson = new JSONObject();
        requestJson.put("type", inRequestModel.type);
        requestJson.put("page_index", pageIndex);
        requestJson.put("page_size", pageSize);
        requestJson.put("status", inRequestModel.status);
        requestJson.put("begin_date", inRequestModel.begin_io_date);
        requestJson.put("end_date", inRequestModel.end_io_date);
        requestJson.put("seller_id", inRequestModel.seller_id);
        requestJson.put("io_id", inRequestModel.io_id);
        requestJson.put("sku_id", inRequestModel.sku_id);
        requestJson.put("i_id", inRequestModel.i_id);
        requestJson.put("wms_co_id", inRequestModel.wms_co_id);
        requestJson.put("creator", inRequestModel.creator);
        list.add(requestJson.toJSONString());
        NetHelper.post("/jht/webapi/purchaseorder.aspx", "SearchInout", list, new RequestCallBack<ArrayList<StockOrderModel>>() {
            @Override
            public void onSuccess(ArrayList<StockOrderModel> data, String message) {
                mAdapter.setInOutEnum(InOutEnum.IN);
                // Page 1 ends the pull-to-refresh animation and replaces the rows. Later pages
                // append, then call loadMoreComplete when a full page of 20 arrives or loadMoreEnd
                // when fewer do; for example, 7 rows end paging.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh(true);
                }

                if (data != null) {
                    if (pageIndex == 1) {
                        mAdapter.setNewData(data);
                    } else {
                        mAdapter.addData(data);
                        if (data.size() >= pageSize) {
                            mAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }
                } else if (pageIndex > 1) {
                    mAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure on page 1 ends the refresh as failed. On a later page the index is
                // rolled back, say from 3 to 2, so the next load-more asks for page 3 again. Both
                // cases show an error dialog.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh(false);
                } else if (pageIndex > 1) {
                    pageIndex--;
                    mAdapter.loadMoreFail();
                }
                JhtDialog.showError(getActivity(), message);
            }
        });
    }

    /**
     * Does nothing when the fragment is not attached to an activity. The filter screen receives
     * the current model, which is still null before the first load, and returns its result under
     * request code 11.
     */
    public void enterFiliterActivity() {
        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), PurchaseOrderFilterActivity.class);
            i.putExtra("requestModel", inRequestModel);
            i.putExtra("inOutEnum", InOutEnum.IN);
            startActivityForResult(i, 11);
        }
    }

    @Override
    public void initListener() {

    }
}
