/*
 * Shows outbound orders passed in the "models" intent extra and lets the user tick them one by one
 * or all at once, with a running total of pieces. Tapping a row's body posts BeginPickInout for
 * that order's io_id, then opens PeidanActivity with the parsed order and its warehouse. The send
 * and cancel buttons join the selected io_ids with commas and post Sends or ReleaseSaleOuts. Sent
 * orders leave the list; released ones lose their confirm_name and tick. mSelectedModels is shared
 * state that every handler keeps in step with each model's isSelected flag, the select-all box and
 * the piece total.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.activity.PeidanActivity;
import com.tortarel.juhuotong.ui.home.adapter.DeliveryOrderOldAdapter;
import com.tortarel.juhuotong.ui.home.model.DeliveryOrderItemModel;
import com.tortarel.juhuotong.ui.order.model.bean.DeliverIntentModel;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.List;

public class DeliveryOrdersActivity extends BaseActivity {

    private RecyclerView mRecycleView;
    private DeliveryOrderOldAdapter mAdapter;
    private CheckBox mAllBox;
    private TextView mQtyText;
    /**
     * The list read from the serializable extra "models" and given to the adapter as its data.
     */
    ArrayList<DeliveryOrderItemModel> deliveryOrderItemModels;
    /**
     * The orders currently ticked, each with isSelected true. It feeds both the piece total and
     * the comma-joined io_id string for send and cancel.
     */
    private ArrayList<DeliveryOrderItemModel> mSelectedModels=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_orders);
        initView();
        initListener();
    }

    private void initView() {
        initTitleLayout("配发货");
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeliveryOrderOldAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        deliveryOrderItemModels = (ArrayList<DeliveryOrderItemModel>) getIntent().getSerializableExtra("models");
        mAdapter.setNewData(deliveryOrderItemModels);
        mAllBox=findViewById(R.id.box_all);
        ViewUtil.setLeftBtnImg(mAllBox,18);
        mQtyText=findViewById(R.id.tv_qty);
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A tick-box click takes the order from the box's tag and copies the checked state
                // into isSelected. The contains checks mean an order is added or removed only when
                // the list doesn't already match, so it never holds duplicates. Select-all turns
                // on only when every row is ticked: on at 3 of 3, off at 2 of 3.
                if(view.getId()==R.id.box){
                    CheckBox box=(CheckBox)view;
                    DeliveryOrderItemModel tag= (DeliveryOrderItemModel)box.getTag();
                    tag.isSelected=box.isChecked();
                    if(tag.isSelected&&!mSelectedModels.contains(tag)){
                        mSelectedModels.add(tag);
                    }else if(!tag.isSelected&&mSelectedModels.contains(tag)){
                        mSelectedModels.remove(tag);
                    }
                    mAllBox.setChecked(mSelectedModels.size()==mAdapter.getData().size());
                    caculateQty();
                }else if(view.getId()==R.id.layout_content){
                    String io_id=(String)view.getTag();
                    beginPickInout(io_id,position);
                }
            }
        });

        mAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all rebuilds the selection from scratch. Clearing first keeps rows from
                // appearing twice. Every row's isSelected is then set and the whole list redrawn,
                // so the row boxes follow the select-all box.
                boolean checked=mAllBox.isChecked();
                mSelectedModels.clear();
                if(checked) {
                    mSelectedModels.addAll(mAdapter.getData());
                }
                for (DeliveryOrderItemModel model:mAdapter.getData()){
                    model.isSelected=checked;
                }
                mAdapter.notifyDataSetChanged();
                caculateQty();
            }
        });

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sends();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPick();
            }
        });

    }

    /**
     * Sums qty over the selected orders only, converting each string with StringUtil.toInt. For
     * example, selected qty "3" and "5" show 总件数:8, and an empty selection shows 总件数:0.
     */
    private void caculateQty(){
        int qty=0;
        for(DeliveryOrderItemModel model:mSelectedModels){
            qty=qty+StringUtil.toInt(model.qty);
        }
        mQtyText.setText("总件数:"+qty);
    }

    /**
     * Posts BeginPickInout with a single io_id. A null reply ends the handler after hiding
     * progress, so no screen opens.
     */
    private void beginPickInout(String io_id,int pos){
        showProgress();
        List postdata=new ArrayList();
        postdata.add(io_id);
        NetHelper.post("/jht/webapi/inout.aspx", "BeginPickInout", postdata, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                if(o!=null) {
                    String json = (String) o;
                    // Renaming the "items" key to "skus" in the raw JSON lets fastjson fill
                    // DrpSkusModel.skus. o_id is copied into order_id only when it is non-empty,
                    // and each line starts with checked_qty equal to its qty.
                    json = json.replace("\"items\"", "\"skus\"");
                    DrpSkusModel skuModel = JSON.parseObject(json, DrpSkusModel.class);
                    if(!StringUtil.isEmpty(skuModel.o_id)){
                        skuModel.order_id=skuModel.o_id;
                    }
                    for (SkuCheckModel checkModel:skuModel.skus){
                        checkModel.checked_qty= StringUtil.toInt(checkModel.qty);
                    }
                    // The warehouse is built from the reply's wms_co_id and wms_co_name and
                    // travels with the order to PeidanActivity under the extra key
                    // "PeidanActivity".
                    WareHouseEntity warehouse=new WareHouseEntity();
                    warehouse.id=skuModel.wms_co_id;
                    warehouse.name=skuModel.wms_co_name;
                    DeliverIntentModel intentModel=new DeliverIntentModel(skuModel,warehouse);
                    startActivity(new Intent(DeliveryOrdersActivity.this,PeidanActivity.class).putExtra("PeidanActivity",intentModel));
                    // After launching, the clicked row gets the current user name as confirm_name
                    // only if it had none. Only that row is redrawn.
                    DeliveryOrderItemModel deliveryOrderItemModel= mAdapter.getData().get(pos);
                    if(StringUtil.isEmpty(deliveryOrderItemModel.confirm_name)){
                        deliveryOrderItemModel.confirm_name=mSp.getUserName();
                        mAdapter.notifyItemChanged(pos);
                    }
                }
            }

            @Override
            public void onFailure(int i, String msg) {
                dismissProgress();
                JhtDialog.showError(DeliveryOrdersActivity.this, msg);
            }
        });
    }

    /**
     * Sending needs at least one selected order. Each io_id is followed by a comma and the last
     * character is cut off, so ids 101 and 102 give "101,102". The empty check means the cut never
     * runs on an empty string.
     */
    private void sends(){
        if(mSelectedModels==null||mSelectedModels.isEmpty()){
            showToast("请先选择出库单");
            return;
        }
        String io_ids="";
        for(DeliveryOrderItemModel model:mSelectedModels){
            io_ids=io_ids+model.io_id+",";
        }
        io_ids=io_ids.substring(0,io_ids.length()-1);
        showProgress();
        List postdata=new ArrayList();
        postdata.add(io_ids);
        NetHelper.post("/jht/webapi/inout.aspx", "Sends", postdata, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                showToast("发货成功");
                // On success, the sent orders leave both the adapter data and the selection, and
                // the total drops to 0. On failure, the list stays as it was and the server
                // message is shown.
                mAdapter.getData().removeAll(mSelectedModels);
                mSelectedModels.clear();
                mAdapter.notifyDataSetChanged();
                caculateQty();
            }

            @Override
            public void onFailure(int i, String msg) {
                dismissProgress();
                JhtDialog.showError(DeliveryOrdersActivity.this, msg);
            }
        });
    }

    /**
     * Builds the same comma-joined io_ids as sends and posts ReleaseSaleOuts.
     */
    private void cancelPick(){
        if(mSelectedModels==null||mSelectedModels.isEmpty()){
            showToast("请先选择出库单");
            return;
        }
        String io_ids="";
        for(DeliveryOrderItemModel model:mSelectedModels){
            io_ids=io_ids+model.io_id+",";
        }
        io_ids=io_ids.substring(0,io_ids.length()-1);
        showProgress();
        List postdata=new ArrayList();
        postdata.add(io_ids);
        NetHelper.post("/jht/webapi/inout.aspx", "ReleaseSaleOuts", postdata, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                showToast("取消成功");
                // Released orders stay in the list but lose confirm_name and their tick.
                // Select-all is turned off because the selection is now empty.
                for(DeliveryOrderItemModel model:mSelectedModels){
                    model.confirm_name=null;
                    model.isSelected=false;
                }
                mSelectedModels.clear();
                mAllBox.setChecked(false);
                mAdapter.notifyDataSetChanged();
                caculateQty();
            }

            @Override
            public void onFailure(int i, String msg) {
                dismissProgress();
                JhtDialog.showError(DeliveryOrdersActivity.this, msg);
            }
        });
    }

}
