/*
 * Shows an order's payments grouped by pay date, followed by a grid of pictures. setPayModels
 * groups the raw payment list into one model per date and keeps the picture list. bindData turns
 * both into typed rows: type 0 for a date group and type 1 for a picture. Because setPayModels may
 * run before or after initView, both of them call bindData, and it only binds once the adapter and
 * the groups both exist.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.PayMulModel;
import com.tortarel.juhuotong.ui.home.adapter.PaysAdapter;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;

import java.util.ArrayList;
import java.util.List;

public class PayListFragment extends BaseFragment<BasePresenter> {
    private RecyclerView mRecyclerView;
    private PaysAdapter mAdapter;
    private ArrayList<PayMulModel> payModels;
    private ArrayList<String> pics;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        mAdapter = new PaysAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_no_data);
        // The grid has four columns. A type 0 row takes all 4 spans, so each payment group gets a
        // full row, while pictures sit four to a row.
        mAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                if(mAdapter.getData().get(position).getItemType() == 0){
                    return 4;
                }else{
                    return 1;
                }
            }
        });

        bindData();
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    /**
     * A null payment list returns at once and leaves any earlier pics and groups as they were.
     */
    public void setPayModels(ArrayList<OrderDetailModel.PaysBean> arrayList, ArrayList<String> pics) {
        if(arrayList == null){
            return;
        }
        this.pics = pics;

        // Collects distinct dates in first-seen order. Pays dated A, B, A give the dates [A, B].
        // Pays with a null pay_date are skipped here and in the grouping below.
        ArrayList<String> dates = new ArrayList<>();
        for(OrderDetailModel.PaysBean item : arrayList){
            if(item.pay_date != null){
                if(!dates.contains(item.pay_date)){
                    dates.add(item.pay_date);
                }
            }
        }

        payModels = new ArrayList<>();
        for(String date : dates){
            PayMulModel model = new PayMulModel();
            model.pay_date = date;
            model.paysBeans = new ArrayList<>();

            // Each date rescans the whole input, so every group keeps the pays in input order. The
            // example above gives A with two pays, then B with one.
            for(OrderDetailModel.PaysBean item : arrayList){
                if(item.pay_date != null && item.pay_date.equals(date)){
                    model.paysBeans.add(item);
                }
            }
            payModels.add(model);
        }

        bindData();
    }

    private void bindData(){
        // Whichever caller runs last finds both the adapter and the groups present, and does the
        // binding.
        if(mAdapter == null || payModels == null){
            return;
        }
        List<GroupItem> items = new ArrayList<>();
        for(PayMulModel model : payModels){
            GroupItem item = new GroupItem();
            item.setType(0);
            item.setData(model);
            items.add(item);
        }

        if(pics != null){
            for(String pic : pics){
                GroupItem item = new GroupItem();
                item.setType(1);
                // A picture not starting with "http" (which also covers https) is treated as a
                // path and gets a fixed host prefix.
                if(!pic.startsWith("http")){
                    pic = "https://static.cdn.example/"+pic;
                }
                item.setData(pic);
                items.add(item);
            }
        }

        // Date groups always come before the pictures in the bound list.
        mAdapter.setNewData(items);


    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.layout_recyclerview;
    }
}
