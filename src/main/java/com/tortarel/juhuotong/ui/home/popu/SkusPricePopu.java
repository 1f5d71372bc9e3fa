/*
 * Shows a list of an order's SKU items in a popup, using SkuPriceAdapter. setSkus hands the list
 * to the adapter. Tapping the top area or the close icon dismisses the popup.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.SkuPriceAdapter;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;

import java.util.ArrayList;

public class SkusPricePopu extends BasePopu {

    private RecyclerView mRecyclerView;
    private SkuPriceAdapter mAdapter;

    private ArrayList<OrderDetailModel.OrderSkuItem> skus;

    public SkusPricePopu(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new SkuPriceAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmEasyPopup().dismiss();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmEasyPopup().dismiss();
            }
        });
    }

    public void setSkus(ArrayList<OrderDetailModel.OrderSkuItem> skus) {
        // mAdapter is created in initView, so this needs initView to have run; the same list is
        // kept in the skus field.
        this.skus = skus;
        mAdapter.setNewData(skus);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_skus_price;
    }
}
