/*
 * Shows a list of supplier zones in a RecyclerView inside a popup and reports the one the user
 * taps. initView builds the adapter and fills it with five built-in entries; setData can replace
 * them later. A tap marks the row as selected in the adapter and passes the chosen model to the
 * OnSupplierSelectedListener given to the constructor.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SupplierFilterAdapter;
import com.example.purchaselibrary.model.ZoneSupplierModel;

import java.util.ArrayList;

public class SuggestSupplierFilterPopu extends BasePopu {

    private SupplierFilterAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<ZoneSupplierModel> models;
    private OnSupplierSelectedListener listener;

    public SuggestSupplierFilterPopu(Activity context) {
        super(context);
    }

    public SuggestSupplierFilterPopu(Activity context, OnSupplierSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Does nothing until initView has created the adapter, so a selection set before that is
     * dropped; it also does not redraw the list itself.
     */
    public void setSelectedSupplier(ZoneSupplierModel selectedSupplier) {
        if (mAdapter != null) {
            mAdapter.setSelectedSupplier(selectedSupplier);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_suggest_supplier_filter;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.rv_supplier_filter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new SupplierFilterAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        initData();
        // The list starts with the five entries from initData until setData replaces them.
        mAdapter.setNewData(models);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Selection and redraw happen only when a listener was given, so with the
                // one-argument constructor a tap changes nothing; notifyDataSetChanged redraws
                // every row after the selection moves.
                if (listener != null) {
                    mAdapter.setSelectedSupplier(mAdapter.getData().get(position));
                    mAdapter.notifyDataSetChanged();
                    listener.onSupplierSelected(mAdapter.getData().get(position));
                }
            }
        });
    }

    private void initData() {
        models = new ArrayList<>();
        models.add(new ZoneSupplierModel("全部供应商", 62, 102));
        models.add(new ZoneSupplierModel("广州东区", 10, 202));
        models.add(new ZoneSupplierModel("广州南区", 21, 142));
        models.add(new ZoneSupplierModel("广州西区", 12, 152));
        models.add(new ZoneSupplierModel("广州北区", 15, 502));
    }

    /**
     * Needs initView to have run, since mAdapter is used without a null check; the caller's list
     * is stored by reference.
     */
    public void setData(ArrayList<ZoneSupplierModel> models) {
        this.models = models;
        mAdapter.setNewData(models);
    }

    public interface OnSupplierSelectedListener{
        void onSupplierSelected(ZoneSupplierModel selectedSupplier);
    }
}
