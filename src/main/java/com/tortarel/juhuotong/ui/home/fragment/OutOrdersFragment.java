/*
 * Shows a paged, pull-to-refresh list of confirmed outbound orders fetched from a web API. The
 * caller passes in a search model through setmRequestModel, which adds a fixed type filter and a
 * fixed status filter. That model is shared state, and its page_index drives every request: a
 * refresh resets it to 1, a load-more raises it, and a failed load-more lowers it again.
 * getOrderList posts the model as JSON, then on success replaces or appends rows. Tapping a row
 * either copies its l_id to the clipboard or opens its detail page in a web view.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.ui.home.adapter.DeliveryOrderAdapter;
import com.tortarel.juhuotong.ui.home.model.DeliveryOrderItemModel;
import com.tortarel.juhuotong.ui.home.model.InoutOrderTabEnum;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class OutOrdersFragment extends BaseFragment<BasePresenter> {

    private DeliveryOrderAdapter mAdapter;
    private RecyclerView mRecycleView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Shared search state that every request reads and changes. It must be set through
     * setmRequestModel before the first lazy load, refresh or load-more.
     */
    private OrderSearchRequestModel mRequestModel;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
    @Override
    protected void initView(View view) {
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mAdapter = new DeliveryOrderAdapter();
        mAdapter.setHideMoreView(true);
        mAdapter.bindToRecyclerView(mRecycleView);
        // Rows are drawn in their confirmed-tab form, which matches the status filter that
        // setmRequestModel adds.
        mAdapter.setmOrderTabEnum(InoutOrderTabEnum.CONFIRMED);
        mAdapter.setHideCheckBox(true);
        // The empty view is inflated without a parent, so its layout params are set by hand to
        // fill the list area.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty,null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);

        mAdapter.setEmptyView(emptyView);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
    }

    /**
     * Keeps the caller's model by reference and appends one type and one status to its lists.
     * Entries already in those lists stay.
     */
    public void setmRequestModel(OrderSearchRequestModel mRequestModel) {
        this.mRequestModel = mRequestModel;
        mRequestModel.types.add("销售出仓");
        mRequestModel.statuss.add("Confirmed");
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes onSuccess take its replace branch instead of
                // appending.
                mRequestModel.page_index = 1;
                getOrderList();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request is sent. onFailure lowers it again, so if page 3
                // fails, the next load-more asks for page 3 once more.
                mRequestModel.page_index++;
                getOrderList();
            }
        },mRecycleView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a position that is out of range for the current data. The row
                // model itself comes from the clicked view's tag, not from the position.
                if(mAdapter.getData() != null && position < mAdapter.getData().size()){
                    int id = view.getId();
                    DeliveryOrderItemModel model = (DeliveryOrderItemModel) view.getTag();
                    if(id == R.id.layout_express){
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the row's l_id goes to the clipboard, under a plain-text clip.
                        ClipData clipData = ClipData.newPlainText("Label", model.l_id);
                        cm.setPrimaryClip(clipData);
                        showToast("已复制取件码到剪切板");
                    }else if(id == R.id.layout_content){
                        // A relative path carrying the row's io_id. JstWebViewActivity receives it
                        // with a white color extra, under request code 10.
                        String url = "/jht/h5/inout/detail.html?io_id="+model.io_id;

                        Intent intent = new Intent(getActivity(), JstWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("color", "#ffffff");
                        startActivityForResult(intent, 10);
                    }

                }
            }
        });
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_out_orders;
    }

    @Override
    public void onLazyLoad() {
        // First load when the fragment is lazily shown. It relies on mRequestModel already being
        // set.
        getOrderList();
    }

    /**
     * Posts the search model as the only parameter of SearchInout. The callbacks choose between
     * replacing, appending and rolling back by reading page_index, so the page must be set before
     * this is called.
     */
    private void getOrderList(){
        showProgress();

        List<Object> params = new ArrayList<>();
        // Set on every request, so the date filter is forced whatever the caller put in the model.
        mRequestModel.force_filter_date = true;
        params.add(JSON.toJSONString(mRequestModel));
        NetHelper.post("/jht/webapi/inout.aspx", "SearchInout", params, new RequestCallBack<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onSuccess(ArrayList<DeliveryOrderItemModel> arrayList, String msg) {
                if(mRequestModel.page_index == 1){
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(arrayList);
                }else{
                    mRefreshLayout.finishLoadMore();
                    // A short page means there is nothing more to load. With page_size 20, a reply
                    // of 12 rows switches the footer to its end state, while a full 20 leaves
                    // load-more on.
                    if(arrayList.size() < mRequestModel.page_size){
                        mAdapter.loadMoreEnd();
                    }else{
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(arrayList);
                }
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                // Captured before the rollback below. If page 2 fails, page_index drops to 1, and
                // testing it afterwards would clear the rows already shown.
                boolean isFirstPage = mRequestModel.page_index == 1;
                if(mRequestModel.page_index > 1){
                    mRefreshLayout.finishLoadMore(false);
                    mAdapter.loadMoreFail();
                    mRequestModel.page_index--;
                }else{
                    mRefreshLayout.finishRefresh();
                }
                JhtDialog.showError(getActivity(), msg);

                if(isFirstPage) {
                    // Only a failed first page empties the list, which brings up the empty view.
                    mAdapter.setNewData(null);
                }
            }
        });
    }


}
