/*
 * Lets the user sort client labels into a selected grid and an unselected grid, save that
 * arrangement, and delete labels on the server. getListLabels loads every label through NetHelper
 * and splits them by their enable flag into two lists given to two ClientTabAdapters. A tap moves
 * a label to the other adapter and sets enable to match; a long press asks for confirmation and
 * then asks the server to remove that label. Taps only change local state: nothing reaches the
 * server until the save button sends every label from both adapters as one JSON array string.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.ClientTabAdapter;
import com.tortarel.juhuotong.ui.mine.bean.ClientLabelModel;

import java.util.ArrayList;
import java.util.List;

public class ClientLabelsSetActivity extends BaseActivity {

    private RecyclerView mSelectedRecyclerView;
    private RecyclerView mWaitSelectRecycleView;
    private ClientTabAdapter mSelectedAdapter;
    private ClientTabAdapter mWaitSelectAdapter;

    /**
     * Buckets filled by getListLabels, which appends each loaded label to one of them before
     * handing them to the adapters.
     */
    private ArrayList <ClientLabelModel> mSelectedOrderTabModels = new ArrayList<>();
    private ArrayList <ClientLabelModel> mUnSelectedOrderTabModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_labels_set);
        initTitleLayout("客户标签设置");
        init();
        // Labels are requested only after init has created the adapters, because the success
        // callback fills them.
        getListLabels();
    }


    /**
     * Shared by both grids, so the label name for the prompt is read from whichever adapter was
     * long-pressed. Returning true consumes the long press.
     */
    BaseQuickAdapter.OnItemChildLongClickListener mLongItemClickListener = new BaseQuickAdapter.OnItemChildLongClickListener() {
        @Override
        public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
            JhtDialog.showConfirm(ClientLabelsSetActivity.this ,
                    "确认删除标签【" + ((ClientTabAdapter)adapter).getData().get(position).name + "】？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion runs only when the dialog's confirm button is pressed,
                            // using the adapter and position captured at the long press.
                            removeUserQueryDrpFromPool((ClientTabAdapter)adapter,position);
                        }
                    });
            return true;
        }
    };

    private void init() {
        setText(R.id.tv_selected, "已选标签");
        setText(R.id.tv_unselected, "未选标签");
        mSelectedRecyclerView = findViewById(R.id.rv_selected);
        // Both grids use four columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mSelectedRecyclerView.setLayoutManager(layoutManager);
        mSelectedAdapter = new ClientTabAdapter();
        mSelectedAdapter.bindToRecyclerView(mSelectedRecyclerView);
        mSelectedAdapter.setOnItemChildClickListener(mItemClickLitener);

        mWaitSelectRecycleView = findViewById(R.id.rv_wait_select);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 4);
        mWaitSelectRecycleView.setLayoutManager(layoutManager2);
        mWaitSelectAdapter = new ClientTabAdapter();
        mWaitSelectAdapter.bindToRecyclerView(mWaitSelectRecycleView);
        mWaitSelectAdapter.setOnItemChildClickListener(mItemClickLitener);
        // Only the unselected adapter gets setIsAdd(true); the selected one keeps its default.
        mWaitSelectAdapter.setIsAdd(true);

        TextView view = (TextView) findViewById(R.id.right_title_text_view);
        view.setText("保存");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever both adapters hold at the moment of the tap.
                setListLabels();
            }
        });

        mSelectedAdapter.setOnItemChildLongClickListener(mLongItemClickListener);
        mWaitSelectAdapter.setOnItemChildLongClickListener(mLongItemClickListener);

    }

    /*
     * 点击item 操作
     */
    BaseQuickAdapter.OnItemChildClickListener mItemClickLitener = new BaseQuickAdapter.OnItemChildClickListener() {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            // Reads the model before removing it, then appends it to the end of the other adapter.
            // For example, tapping the third selected label removes index 2 there and adds it
            // after the last unselected label, with enable set to false.
            ClientLabelModel model = (ClientLabelModel) adapter.getData().get(position);
            adapter.remove(position);

            if (adapter ==mSelectedAdapter){ // 点击删除，添加到未选
                model.enable = false;
                mWaitSelectAdapter.addData(model);

            }else {// 点击添加，添加到已选
                model.enable = true;
                mSelectedAdapter.addData(model);

            }
        }
    };

    private void getListLabels() {
        showProgress();
        // Sends no parameters; the callback receives the full label list, selected and unselected
        // together.
        NetHelper.post("/jht/webapi/user.aspx", "GetUserQueryDrpFromPool", new RequestCallBack<ArrayList<ClientLabelModel>>() {
            @Override
            public void onSuccess(ArrayList<ClientLabelModel> clientLabelModels, String msg) {
                dismissProgress();

                // Each label goes into exactly one bucket, decided by its enable value from the
                // server.
                for (ClientLabelModel model : clientLabelModels) {
                    if (model.enable) {
                        mSelectedOrderTabModels.add(model);
                    } else {
                        mUnSelectedOrderTabModels.add(model);
                    }

                }
                mSelectedAdapter.setNewData(mSelectedOrderTabModels);
                mWaitSelectAdapter.setNewData(mUnSelectedOrderTabModels);

            }


            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(ClientLabelsSetActivity.this, msg);
            }
        });
    }

    /**
     * Selected labels go first in the array, then unselected ones. Each model carries its current
     * enable value, which the tap handler keeps in step with the grid the label is in.
     */
    private void setListLabels() {
        showProgress();
        JSONArray jsonArray = new JSONArray();
        List<ClientLabelModel> selectDatas = mSelectedAdapter.getData();
        // Each adapter list is checked for null before it is iterated.
        if (selectDatas != null) {
            for (ClientLabelModel Model : selectDatas) {
                jsonArray.add(Model);
            }
        }
        List<ClientLabelModel> unSelectDatas = mWaitSelectAdapter.getData();
        if (unSelectDatas != null) {
            for (ClientLabelModel Model : unSelectDatas) {
                jsonArray.add(Model);
            }
        }
        List<Object> param = new ArrayList<>();
        // The whole array travels as a single string parameter, not as a nested JSON value.
        param.add(jsonArray.toJSONString());

        NetHelper.post("/jht/webapi/user.aspx", "SetUserQueryDrpFromEnable", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                showToast("保存成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(ClientLabelsSetActivity.this, msg);
            }
        });
    }

    /**
     * Sends only the label's name, wrapped in a JSON object string. The row is removed from the
     * adapter only when the server reports success, so a failed call leaves both grids as they
     * were.
     */
    private void removeUserQueryDrpFromPool(ClientTabAdapter adapter , int position)  {
        showProgress();
        List<Object> param = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("name", adapter.getData().get(position).name);
        param.add(json.toJSONString());
        NetHelper.post("/jht/webapi/user.aspx", "RemoveUserQueryDrpFromPool", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                showToast("删除成功");
                adapter.remove(position);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(ClientLabelsSetActivity.this, msg);
            }
        });
    }
}
