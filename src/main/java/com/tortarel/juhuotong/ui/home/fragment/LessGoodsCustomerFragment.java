/*
 * Shows a paged, sortable list of per-customer settlement report rows, fetched by posting the
 * request model as JSON to a report endpoint. setmCustomerRequestModel must supply the request
 * model before onLazyLoad, because loading, refreshing, paging and sorting all change its
 * page_index or orderBy and then call getData. Pull-to-refresh and sorting go back to page 1, and
 * load-more moves to the next page. addData either replaces or appends adapter rows, depending on
 * the current page. Tapping a row child opens a detail screen with a copy of the request narrowed
 * to that row's customer.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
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

public class LessGoodsCustomerFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout mCustomerLessSortBtn;
    private LinearLayout mCustomerSentSortBtn;
    private RecyclerView mCustomerRecyclerView;
    private InoutReportAdapter mCustomerAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private InoutReportRequestModel mCustomerRequestModel;
    /**
     * Kept so initView can pass it to the adapter when the setter ran before the adapter existed.
     */
    private boolean isIoDateSort;

    /**
     * Installs a fresh OrderBy, dropping any earlier sort choice; the adapter is updated here only
     * if initView has already run.
     */
    public void setmCustomerRequestModel(InoutReportRequestModel mCustomerRequestModel,boolean isIoDateSort) {
        this.mCustomerRequestModel = mCustomerRequestModel;
        this.mCustomerRequestModel.orderBy = new InoutReportRequestModel.OrderBy();
        this.isIoDateSort = isIoDateSort;
        if(null!=mCustomerAdapter){
            mCustomerAdapter.setIoDateSort(isIoDateSort);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView(View root) {

        mCustomerLessSortBtn =  root.findViewById(R.id.btn_sort_less_customer);
        mCustomerSentSortBtn =  root.findViewById(R.id.btn_sort_sent_customer);
        root.findViewById(R.id.tv_dr_name_tip).setVisibility(View.VISIBLE);
        mRefreshLayout = (SmartRefreshLayout) root.findViewById(R.id.refreshlayout);

        mCustomerRecyclerView =  root.findViewById(R.id.rv_customer);
        mCustomerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCustomerAdapter = new InoutReportAdapter();
        mCustomerAdapter.bindToRecyclerView(mCustomerRecyclerView);
        // The empty layout appears when a page-1 response leaves the adapter with no rows.
        mCustomerAdapter.setEmptyView(R.layout.layout_empty);
        if(null!=mCustomerAdapter){
            mCustomerAdapter.setIoDateSort(isIoDateSort);
        }
    }

    @Override
    protected void initListener() {

        mCustomerLessSortBtn.setOnClickListener(this);
        mCustomerSentSortBtn.setOnClickListener(this);

        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 so addData replaces the list instead of appending.
                mCustomerRequestModel.page_index = 1;
                getData();
            }
        });
        //加载更多
        mCustomerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; onFailure steps it back if this page
                // fails.
                mCustomerRequestModel.page_index++;
                getData();
            }
        }, mCustomerRecyclerView);
        //详情
        mCustomerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows are the GroupItem wrappers built in addData, each holding one
                // InoutGoodsModel.
                GroupItem groupItem = (GroupItem) mCustomerAdapter.getData().get(position);
                InoutGoodsModel goodsModel = (InoutGoodsModel) groupItem.getData();
                gotoDetialActivty(goodsModel,InoutType.SKU_ID);
            }
        });
    }

    private void gotoDetialActivty(InoutGoodsModel goodsModel, InoutType groupType) {

        Intent intent = new Intent(getActivity(), InoutReportDetailActivity.class);
        intent.putExtra("inoutType",groupType);
        intent.putExtra("inoutGoodsModel",goodsModel);

        // The JSON round trip makes a separate copy, so narrowing the filter for the detail screen
        // leaves this fragment's page and sort untouched.
        InoutReportRequestModel requestModel = JSON.parseObject(JSON.toJSONString(mCustomerRequestModel),InoutReportRequestModel.class);
        requestModel.group_fld = groupType.tag;
        requestModel.drp_name = goodsModel.drp_co_name;
        // The customer filter becomes a single id, the one from the clicked row.
        requestModel.drp_co_ids = new ArrayList<>();
        requestModel.drp_co_ids.add(goodsModel.drp_co_id);

        intent.putExtra("requestModel",requestModel);
        startActivity(intent);
    }

    @Override
    protected void initData(View root, Bundle savedInstanceState) {

    }

    @Override
    public void onLazyLoad() {
        // The first visible load always starts from page 1.
        mCustomerRequestModel.page_index = 1;
        getData();
    }

    private void getData() {

        showProgress();
        List<Object> list = new ArrayList<>();
        // The request body is a one-element list holding the JSON of the whole model, page and
        // orderBy included.
        list.add(JSON.toJSONString(mCustomerRequestModel));
        NetHelper.post("/jht/webapi/report.aspx", "SettlCustomerReport", list, new RequestCallBack<InoutReportModel>() {
            @Override
            public void onSuccess(InoutReportModel model, String msg) {
                dismissProgress();
                addData(model.datas);
                // A page shorter than page_size is treated as the last one; with page_size 20, a
                // reply of 12 rows ends load-more, while exactly 20 rows allows one more request,
                // which ends it if it comes back short.
                if(model.datas.size()<mCustomerRequestModel.page_size){
                    mCustomerAdapter.loadMoreEnd();
                }else{
                    mCustomerAdapter.loadMoreComplete();
                }
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
                // After a failed later page, page_index is stepped back so the next load-more
                // retries that page; a failed first page only stops the refresh spinner.
                if(mCustomerRequestModel.page_index>1){
                    mCustomerRequestModel.page_index--;
                    mCustomerAdapter.loadMoreFail();
                }else{
                    mRefreshLayout.finishRefresh();
                }
            }
        });
    }

    private void addData(ArrayList<InoutGoodsModel> datas) {
        List<MultiItemEntity> items = new ArrayList<>();
        for(InoutGoodsModel data: datas){
            GroupItem item = new GroupItem();
            item.setType(2);
            item.setData(data);
            items.add(item);
        }
        // Page 1 (first load, refresh or re-sort) replaces all rows; later pages are appended.
        if(mCustomerRequestModel.page_index==1){
            mCustomerAdapter.setNewData(items);
        }else{
            mCustomerAdapter.addData(items);
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_less_goods_of_customer;
    }

    @Override
    public void onClick(View view) {

        // Each sort button's tag holds the field name that is sent as orderBy.field_name.
        String field = (String) view.getTag();
        ImageView ivClicked = null;
        ImageView ivOther = null;
        if(view==mCustomerLessSortBtn){

            // The second child of each button is its arrow icon; the other button's arrow is reset
            // to the neutral icon.
            ivClicked = (ImageView) mCustomerLessSortBtn.getChildAt(1);
            ivOther = (ImageView) mCustomerSentSortBtn.getChildAt(1);
        }else{

            ivClicked = (ImageView) mCustomerSentSortBtn.getChildAt(1);
            ivOther = (ImageView) mCustomerLessSortBtn.getChildAt(1);
        }

        ivOther.setImageResource(R.drawable.arrow_updown_gray);
        // This reads orderBy before sort() changes it and shows the direction sort() will set:
        // down when the field changes or the order is asc (sort makes it desc), up when the same
        // field is desc (sort makes it asc).
        ivClicked.setImageResource(mCustomerRequestModel.orderBy.sort_type.equals("asc")
                ||!field.equals(mCustomerRequestModel.orderBy.field_name)?
                R.drawable.arrow_long_down_blue:R.drawable.arrow_long_up_blue);

        sort(field);
    }

    private void sort(String field) {

        InoutReportRequestModel.OrderBy orderBy  = mCustomerRequestModel.orderBy;

        // Repeating the same field flips its direction, while a new field starts at desc; tapping
        // one field three times gives desc, asc, desc.
        if(orderBy.field_name.equals(field)){
            orderBy.sort_type = orderBy.sort_type.equals("asc")?"desc":"asc";
        }else{
            orderBy.field_name = field;
            orderBy.sort_type = "desc";
        }

        // A re-sort restarts at page 1 so the sorted results replace the list.
        mCustomerRequestModel.page_index = 1;
        getData();
    }
}
