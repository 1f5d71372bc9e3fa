/*
 * Shows a paged, sortable in-and-out goods report as expandable rows. Each goods row can be opened
 * to list its SKUs, and tapping an SKU row opens a detail screen. setmGoodsRequestModel has to be
 * called before the lazy load, since getData and the listeners use mGoodsRequestModel directly.
 * getData posts SettlProductReport and, by the request's group_fld, either fills the goods list
 * (i_id or drp_co_id) or attaches SKU children under one row (sku_id). Refresh, load-more and the
 * sort buttons all reset or move page_index on the goods request before fetching again.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.InoutGoodsModel;
import com.tortarel.juhuotong.model.InoutReportModel;
import com.tortarel.juhuotong.model.InoutReportRequestModel;
import com.tortarel.juhuotong.model.InoutType;
import com.tortarel.juhuotong.ui.home.activity.InoutReportDetailActivity;
import com.tortarel.juhuotong.ui.home.adapter.InoutReportAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class InoutGoodsFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mSortingArrowImg;
    private LinearLayout mLessSortBtn;
    private LinearLayout mStockSortBtn;
    private LinearLayout mSentSortBtn;
    private RecyclerView mGoodsRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private InoutReportAdapter mGoodsAdapter;

    /**
     * Goods-level request; refresh, load-more and sorting change its page_index and orderBy in
     * place.
     */
    private InoutReportRequestModel mGoodsRequestModel;
    /**
     * Separate request used only to expand a goods row into SKUs, so setting its i_id never
     * touches the goods request.
     */
    private InoutReportRequestModel mSkuRequestModel;
    private boolean isIoDateSort;

    public void setmGoodsRequestModel(InoutReportRequestModel mGoodsRequestModel, boolean isIoDateSort) {
        // The caller's orderBy is replaced first, so the SKU copy made next carries the same new
        // OrderBy.
        mGoodsRequestModel.orderBy = new InoutReportRequestModel.OrderBy();
        this.mGoodsRequestModel = mGoodsRequestModel;
        // A JSON round trip gives an independent copy, switched to sku_id grouping with page size
        // 10000 so one request returns up to 10000 SKUs without paging.
        mSkuRequestModel = JSON.parseObject(JSON.toJSONString(mGoodsRequestModel), InoutReportRequestModel.class);
        mSkuRequestModel.group_fld = "sku_id";
        mSkuRequestModel.page_size = 10000;
        this.isIoDateSort = isIoDateSort;

        // The adapter exists only after initView, so this may run before the view is built;
        // initView then applies the flag itself.
        if (mGoodsAdapter != null) {
            mGoodsAdapter.setIoDateSort(isIoDateSort);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onLazyLoad() {
        getData(mGoodsRequestModel, -1);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_less_goods_of_customer;
    }

    @Override
    protected void initData(View v, Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View v) {
        mSortingArrowImg = v.findViewById(R.id.iv_arrow_less);
        mLessSortBtn = v.findViewById(R.id.btn_sort_less);
        mStockSortBtn = v.findViewById(R.id.btn_sort_stock);
        mSentSortBtn = v.findViewById(R.id.btn_sort_sent);

        // The shared layout is reused: the first tip is shown, and the second tip and the drp sort
        // button are hidden.
        v.findViewById(R.id.layout_tip1).setVisibility(View.VISIBLE);
        v.findViewById(R.id.layout_tip2).setVisibility(View.GONE);
        v.findViewById(R.id.btn_sort_drp).setVisibility(View.GONE);

        mRefreshLayout = v.findViewById(R.id.refreshlayout);
        mGoodsRecyclerView = v.findViewById(R.id.rv_customer);
        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mGoodsAdapter = new InoutReportAdapter();
        mGoodsAdapter.bindToRecyclerView(mGoodsRecyclerView);
        mGoodsAdapter.setEmptyView(R.layout.layout_empty);
        mGoodsAdapter.setHideDrpQty(true);
        if (mSkuRequestModel != null) {
            mGoodsAdapter.setIoDateSort(isIoDateSort);
        }

    }

    @Override
    protected void initListener() {
        mLessSortBtn.setOnClickListener(this);
        mStockSortBtn.setOnClickListener(this);
        mSentSortBtn.setOnClickListener(this);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page one makes addData replace the adapter's rows instead of
                // appending.
                mGoodsRequestModel.page_index = 1;
                getData(mGoodsRequestModel, -1);
            }
        });

        mGoodsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page_index is raised before the request; onFailure steps it back so the next
                // load-more retries the same page.
                mGoodsRequestModel.page_index++;
                getData(mGoodsRequestModel, -1);
            }
        }, mGoodsRecyclerView);

        //点击明细
        mGoodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.layout_item:
                        // A goods row without children fetches its SKUs first; once they are
                        // attached, later taps only collapse or expand it.
                        GroupItem groupItem = (GroupItem) mGoodsAdapter.getData().get(position);
                        List<ChildItem> lessItems = groupItem.getSubItems();
                        InoutGoodsModel lessGoodsModel = (InoutGoodsModel) groupItem.getData();

                        if (lessItems == null || lessItems.isEmpty()) {
                            // Only i_id changes on the shared SKU request, so every expansion
                            // reuses the filters copied in setmGoodsRequestModel.
                            mSkuRequestModel.i_id = lessGoodsModel.i_id;
                            getData(mSkuRequestModel, position);
                        } else {
                            if (groupItem.isExpanded()) {
                                mGoodsAdapter.collapse(position);
                            } else {
                                mGoodsAdapter.expand(position);
                            }
                        }
                        break;
                    case R.id.layout_sku:
                        ChildItem mChildItem = (ChildItem) mGoodsAdapter.getData().get(position);
                        InoutGoodsModel skuModel = (InoutGoodsModel) mChildItem.getData();
                        gotoDetialActivty(skuModel, InoutType.SKU_ID);
                        break;
                }
            }
        });
    }

    /**
     * Passes the chosen SKU and a copy of the goods request regrouped by the type's tag and
     * narrowed to that SKU; the copy keeps the current filters and sort.
     */
    private void gotoDetialActivty(InoutGoodsModel m, InoutType type) {
        Intent intent = new Intent(getActivity(), InoutReportDetailActivity.class);
        intent.putExtra("inoutType", type);
        intent.putExtra("inoutGoodsModel", m);
        //不能直接使用mGoodsRequestModel，否则会修改该对象
        InoutReportRequestModel requestModel = JSON.parseObject(JSON.toJSONString(mGoodsRequestModel), InoutReportRequestModel.class);
        requestModel.group_fld = type.tag;
        requestModel.sku_id = m.sku_id;
        intent.putExtra("requestModel", requestModel);
        startActivity(intent);
    }

    /**
     * Sends the given request and routes the reply by group_fld. position is -1 for the goods list
     * and the adapter row for an SKU expansion. The progress indicator is dismissed on both
     * success and failure.
     */
    private void getData(final InoutReportRequestModel mCurRequestModel, final int position) {
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(JSON.toJSONString(mCurRequestModel));
        NetHelper.post("/jht/webapi/report.aspx", "SettlProductReport", params, new RequestCallBack<InoutReportModel>() {
            @Override
            public void onSuccess(InoutReportModel reportModel, String message) {
                dismissProgress();

                // A goods-level page shorter than page_size ends load-more (for example 15 rows at
                // page_size 20), while a full page leaves it open.
                if (mCurRequestModel.group_fld.equals("i_id") || mCurRequestModel.group_fld.equals("drp_co_id")) {
                    addData(reportModel.datas);
                    if (reportModel.datas.size() < mCurRequestModel.page_size) {
                        mGoodsAdapter.loadMoreEnd();
                    } else {
                        mGoodsAdapter.loadMoreComplete();
                    }
                } else if (mCurRequestModel.group_fld.equals("sku_id")) {
                    addChildData(reportModel.datas, position);
                }

                if (position == -1) {
                    if (reportModel.datas.size() < mGoodsRequestModel.page_size) {
                        mGoodsAdapter.loadMoreEnd();
                    } else {
                        mGoodsAdapter.loadMoreComplete();
                    }
                }
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissProgress();
                JhtDialog.showError(getActivity(), message);
                // A failed load-more (page above 1) steps page_index back and marks load-more
                // failed so it can be retried; a failed first page or SKU fetch just ends the
                // refresh.
                if (position == -1 && mGoodsRequestModel.page_index > 1) {
                    mGoodsRequestModel.page_index--;
                    mGoodsAdapter.loadMoreFail();
                } else {
                    mRefreshLayout.finishRefresh();
                }
            }
        });
    }

    private void addData(ArrayList<InoutGoodsModel> models) {
        List<MultiItemEntity> mDataList = new ArrayList<>();
        for (InoutGoodsModel model : models) {
            GroupItem item = new GroupItem();
            item.setType(0);
            item.setData(model);
            mDataList.add(item);
        }
        // Page one replaces the adapter data, so a refresh or new sort drops the old rows; later
        // pages append.
        if (mGoodsRequestModel.page_index == 1) {
            mGoodsAdapter.setNewData(mDataList);
        } else {
            mGoodsAdapter.addData(mDataList);
        }
    }

    private void addChildData(ArrayList<InoutGoodsModel> models, int position) {
        // Children are attached to the group at the tapped position, and that group is expanded
        // right away.
        GroupItem groupItem = (GroupItem) mGoodsAdapter.getData().get(position);
        List<ChildItem> mDataList = new ArrayList<>();
        for (InoutGoodsModel model : models) {
            ChildItem item = new ChildItem();
            item.setType(1);
            item.setParentItem(groupItem);
            item.setData(model);
            mDataList.add(item);
        }
        groupItem.setSubItems(mDataList);
        mGoodsAdapter.expand(position);
    }

    @Override
    public void onClick(View v) {
        // Each sort button holds its field name as its tag and its arrow as child 1. Tapping the
        // active field flips that arrow to the coming direction. Tapping another field greys the
        // previous arrow, points the new one down for descending and remembers it.
        String tag = (String) v.getTag();
        ImageView imgview = (ImageView) ((ViewGroup) v).getChildAt(1);
        if (mGoodsRequestModel.orderBy.field_name.equals(tag)) {
            boolean isDesc = mGoodsRequestModel.orderBy.sort_type.equals("desc");
            imgview.setImageResource(isDesc ? R.drawable.arrow_long_up_blue : R.drawable.arrow_long_down_blue);
        } else {
            mSortingArrowImg.setImageResource(R.drawable.arrow_updown_gray);
            imgview.setImageResource(R.drawable.arrow_long_down_blue);
            mSortingArrowImg = imgview;
        }
        sort(tag);
    }

    private void sort(String field_name) {
        InoutReportRequestModel.OrderBy orderBy = mGoodsRequestModel.orderBy;
        // Tapping stock twice sorts it desc, then asc.
        if (orderBy.field_name.equals(field_name)) {
            orderBy.sort_type = orderBy.sort_type.equals("asc") ? "desc" : "asc";
        } else {
            orderBy.field_name = field_name;
            orderBy.sort_type = "desc"; //第一次默认降序
        }
        // Sorting restarts at page one, so the list is replaced with the re-ordered results.
        mGoodsRequestModel.page_index = 1;
        getData(mGoodsRequestModel, -1);
    }
}
