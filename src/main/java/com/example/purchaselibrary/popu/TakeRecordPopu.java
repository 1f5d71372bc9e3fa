/*
 * Shows take records in a popup as an expandable list of product groups with SKU children.
 * bindData flattens the records into one MultiItemEntity list: an optional header row per record,
 * then one GroupItem per product holding a ChildItem per SKU. Data can come from the constructor
 * or from setTakeRecordModels, and both rebuild the whole list. initView wires the cancel button
 * to dismiss the popup and sets up the adapter that bindData fills.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.TakeRecordModel;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TakeRecordPopu extends BasePopu {

    private PurchaseOrderDetialAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<TakeRecordModel> mTakeRecordModels;
    private TextView mTitleText;

    /**
     * Binds right after super returns, so mAdapter must already exist by then; passing null leaves
     * the list empty.
     */
    public TakeRecordPopu(Activity context, ArrayList<TakeRecordModel> takeRecordModels) {
        super(context);
        mTakeRecordModels = takeRecordModels;
        bindData();
    }

    public TakeRecordPopu(Activity context) {
        super(context);
    }

    /**
     * Rebuilds the whole list on each call; null leaves the rows already shown as they are.
     */
    public void setTakeRecordModels(ArrayList<TakeRecordModel> takeRecordModels) {
        mTakeRecordModels = takeRecordModels;
        bindData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_take_record;
    }

    @Override
    protected void initView() {
        mTitleText = findViewById(R.id.tv_title);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new PurchaseOrderDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setHideTopRoom(true);
    }

    /**
     * Does nothing until initView has found the title view.
     */
    public void setTitle(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    private void bindData() {
        if (mTakeRecordModels != null) {
            ArrayList<MultiItemEntity> datas = new ArrayList<>();
            for (TakeRecordModel model :
                    mTakeRecordModels) {
                // A record with a non-empty created value gets its own header row. One without it
                // adds no header and instead turns on the adapter's taken-quantity display, which
                // this class never turns back off.
                if (!StringUtil.isEmpty(model.created)) {
                    GroupItem group = new GroupItem();
                    group.setData(model);
                    group.setType(PurchaseOrderDetialAdapter.TYPE_LEVEL_t);
                    datas.add(group);
                }else {
                    mAdapter.setShowTakedQty(true);
                }
                if (model.items != null) {
                    for (ProductModel productModel :
                            model.items) {
                        // The record's status is copied onto each product and, below, each SKU,
                        // changing the caller's objects in place.
                        productModel.status = model.status;
                        GroupItem productGroup = new GroupItem();

                        productGroup.setData(productModel);
                        List<ChildItem> childItems = new ArrayList<>();
                        if (productModel.items != null) {
                            for (SkuModel skuModel :
                                    productModel.items) {
                                skuModel.status = model.status;
                                ChildItem childItem = new ChildItem();
                                childItem.setData(skuModel);
                                // Each SKU child keeps a link to its product group; a product with
                                // null items still gets a group, with an empty child list.
                                childItem.setParentItem(productGroup);
                                childItems.add(childItem);
                            }
                        }
                        productGroup.setSubItems(childItems);
                        datas.add(productGroup);
                    }
                }
            }
            // expandAll after setNewData shows every group's SKU children at once. Example: one
            // record with a created value and two products holding 3 and 0 SKUs gives datas of 3
            // entries (1 header plus 2 product groups), which expand to 6 rows.
            mAdapter.setNewData(datas);
            mAdapter.expandAll();
        }

    }
}
