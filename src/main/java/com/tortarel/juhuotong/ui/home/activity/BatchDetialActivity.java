/*
 * Shows the orders of one batch, split into two lists by whether each item's stall_status is
 * "Confirmed". onCreate builds the views, then reads gh_id and batch_no from the launching intent.
 * A LoadGoodsHand POST fetches the items and caches them in mAllModels, and the unconfirmed list
 * is shown first. The two radio buttons only re-filter that cached list and send no new request.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.LOrderModel;
import com.tortarel.juhuotong.ui.home.adapter.BacthDetialAdapter;

import java.util.ArrayList;
import java.util.List;

// 批次订单详情
public class BatchDetialActivity extends BaseActivity implements View.OnClickListener {

    private BacthDetialAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RadioButton mUnReceivedBtn;
    private RadioButton mReceivedBtn;
    /**
     * Holds the full list from the last successful load; it stays null until then, so filterModels
     * does nothing if a button is tapped before the data arrives.
     */
    ArrayList<LOrderModel> mAllModels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_detial);
        initView();
        String gh_id = getIntent().getStringExtra("gh_id");
        // When gh_id is missing or empty, no request is sent and the list stays empty, but the
        // batch number line is still set.
        if (!StringUtil.isEmpty(gh_id))
            loadGoodsHand(gh_id);
        // If the batch_no extra is absent, string concatenation displays the text "null" after the
        // label.
        setText(R.id.tv_batch_no, "批次号  "+getIntent().getStringExtra("batch_no"));
    }

    private void initView() {
        initTitleLayout("详情");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BacthDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mUnReceivedBtn = findViewById(R.id.btn_unreceived);
        mReceivedBtn = findViewById(R.id.btn_received);
        mUnReceivedBtn.setOnClickListener(this);
        mReceivedBtn.setOnClickListener(this);
    }

    private void loadGoodsHand(String gh_id) {
        List<Object> param = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("gh_id", gh_id);
        // The parameter list carries a single element: the JSON object serialized to a string, not
        // the object itself.
        param.add(object.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/goodshand.aspx",
                "LoadGoodsHand",
                param,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject o, String msg) {
                        dismissProgress();
                        // A response without "items" leaves the cached list and the shown rows
                        // unchanged; the progress indicator is still dismissed.
                        if (o.containsKey("items")) {
                            mAllModels = (ArrayList<LOrderModel>) JSON.parseArray(o.getString("items"), LOrderModel.class);
                            // The first view after loading is the not-yet-received side, meaning
                            // items whose status is not "Confirmed".
                            filterModels(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, final String error_msg) {
                        dismissProgress();
                        JhtDialog.showError(BatchDetialActivity.this, error_msg);
                    }
                });
    }

    /**
     * Each item lands on exactly one side: received keeps stall_status equal to "Confirmed"
     * ignoring case, and unreceived keeps the rest. For statuses Confirmed, confirmed and Waiting,
     * received shows 2 rows and unreceived shows 1.
     */
    private void filterModels(boolean isReceived) {
        if (mAllModels == null) return ;
        ArrayList<LOrderModel> shownModels = new ArrayList<>();
        for (LOrderModel item : mAllModels) {
            if (item.stall_status.equalsIgnoreCase("Confirmed") && isReceived)
                shownModels.add(item);
            else if (!item.stall_status.equalsIgnoreCase("Confirmed") && !isReceived)
                shownModels.add(item);
        }
        mAdapter.setNewData(shownModels);
    }

    @Override
    public void onClick(View v) {
        // Any click other than on the received button, which here means the unreceived button,
        // shows the unconfirmed items.
        filterModels(v == mReceivedBtn);
    }
}
