/*
 * Lets the user choose and order the tabs of the order list using two four-column grids: chosen
 * tabs on top, which can be reordered by long-press drag, and the remaining system tabs below.
 * GetListLabels fills both grids, and one shared child-click listener moves a tab between them.
 * The save button posts the chosen grid's current order through SetListLabels, then asks whether
 * to log in again, since the message says a new login is needed after saving.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.goods.helper.ItemDragHelperCallback;
import com.tortarel.juhuotong.ui.home.OrderTabManager;
import com.tortarel.juhuotong.ui.home.adapter.OrderTabAdapter;
import com.tortarel.juhuotong.ui.home.model.ListLabelsModel;
import com.tortarel.juhuotong.ui.home.model.OrderTabModel;
import com.tortarel.juhuotong.util.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class OrdersLabelsSetActivity extends BaseActivity {
    private RecyclerView mSelectedRecyclerView;
    private RecyclerView mWaitSelectRecycleView;
    private OrderTabAdapter mSelectedAdapter;
    private OrderTabAdapter mWaitSelectAdapter;

    /**
     * Chosen tabs from the last load: the server's user_data, or OrderTabManager's defaults when
     * user_data is null.
     */
    private ArrayList<OrderTabModel> mSelectedOrderTabModels = new ArrayList<>();
    private ArrayList<OrderTabModel> mUnSelectedOrderTabModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_labels_set);
        initTitleLayout("订单列表页签设置");
        init();
        getListLabels();
    }

    private void init(){
        mSelectedRecyclerView = findViewById(R.id.rv_selected);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mSelectedRecyclerView.setLayoutManager(layoutManager);
        ItemTouchHelper.Callback callback = new ItemDragHelperCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Dragging is always enabled for the chosen grid; the waiting grid has no drag
                // helper.
                return true;
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mSelectedRecyclerView);

        mSelectedAdapter = new OrderTabAdapter();
        mSelectedAdapter.bindToRecyclerView(mSelectedRecyclerView);
        // Both adapters share one listener, which tells them apart by object identity.
        mSelectedAdapter.setOnItemChildClickListener(mItemClickLitener);

        mWaitSelectRecycleView = findViewById(R.id.rv_wait_select);
        mWaitSelectRecycleView.setLayoutManager(new GridLayoutManager(this, 4));
        mWaitSelectAdapter = new OrderTabAdapter();
        mWaitSelectAdapter.bindToRecyclerView(mWaitSelectRecycleView);
        mWaitSelectAdapter.setOnItemChildClickListener(mItemClickLitener);
        mWaitSelectAdapter.setIsAdd(true);

        TextView rightTv = findViewById(R.id.right_title_text_view);
        rightTv.setText("保存");
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListLabels();
            }
        });
    }

    private void getListLabels(){
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx", "GetListLabels", new RequestCallBack<ListLabelsModel>() {
            @Override
            public void onSuccess(ListLabelsModel result, String msg) {
                dismissProgress();
                if(result.user_data != null){
                    mSelectedOrderTabModels = result.user_data;
                    OrderTabManager.setLabelsModelsTab(mSelectedOrderTabModels);
                }else{
                    mSelectedOrderTabModels = OrderTabManager.getDefaultOrderTabModels();
                }
                mSelectedAdapter.setNewData(mSelectedOrderTabModels);
                // Waiting tabs are the system tabs whose label matches no chosen tab: chosen A and
                // C checked against system A, B, C and D leave B and D. When sys_data is null or
                // empty, the waiting grid is left unchanged.
                if(result.sys_data != null && !result.sys_data.isEmpty()){
                    ArrayList<OrderTabModel> chosenSysTabs = new ArrayList<>();
                    for(OrderTabModel model : mSelectedOrderTabModels){
                        for(OrderTabModel model1 : result.sys_data){
                            // Labels are compared exactly, case included.
                            if(model.labels.equals(model1.labels)){
                                chosenSysTabs.add(model1);
                                break;
                            }
                        }
                    }
                    // chosenSysTabs holds the sys_data objects themselves, so removeAll finds them
                    // whether or not OrderTabModel overrides equals.
                    result.sys_data.removeAll(chosenSysTabs);
                    OrderTabManager.setLabelsModelsTab(result.sys_data);
                    mWaitSelectAdapter.setNewData(result.sys_data);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrdersLabelsSetActivity.this, msg);
            }
        });
    }

    /**
     * Sends the chosen grid's data in its current on-screen order, after any drags and moves, as
     * one JSON string of the form {"labels": [...]}.
     */
    private void setListLabels(){
        showProgress();
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("labels", mSelectedAdapter.getData());
        params.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webapi/saleorder.aspx", "SetListLabels", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String msg) {
                dismissProgress();
                // Only the second listener does anything: it logs the user out through LoginUtil.
                JhtDialog.showConfirm(OrdersLabelsSetActivity.this, "保存后需新登录，是否确认重新登录？",  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginUtil.loginOut(OrdersLabelsSetActivity.this);
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrdersLabelsSetActivity.this, msg);
            }
        });
    }


    BaseQuickAdapter.OnItemChildClickListener mItemClickLitener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Any child click moves the tab: it leaves its grid and is appended to the end of the
            // other grid.
            OrderTabModel orderTabModel = (OrderTabModel) adapter.getData().get(position);
            adapter.remove(position);
            if (adapter == mSelectedAdapter) {
                mWaitSelectAdapter.addData(orderTabModel);
            } else {
                mSelectedAdapter.addData(orderTabModel);
            }
        }
    };
}
