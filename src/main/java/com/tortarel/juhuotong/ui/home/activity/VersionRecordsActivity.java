/*
 * Lists the company's version activation records. onCreate binds an adapter to the RecyclerView,
 * then getContractRecord posts GetContractRecord with the user's company id and hands the returned
 * list to the adapter. Progress is shown before the request and dismissed on both outcomes; a
 * failure also shows the error message in a dialog.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.VersionRecordsAdapter;
import com.tortarel.juhuotong.ui.home.model.VersionRecordModel;

import java.util.ArrayList;
import java.util.List;

public class VersionRecordsActivity extends BaseActivity {


    private RecyclerView mRecyclerView;
    private VersionRecordsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_records);
        initView();
        getContractRecord();
    }

    private void initView() {
        initTitleLayout("开通记录");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VersionRecordsAdapter();
        // Binding happens here, before the request, so that setNewData can later fill the list
        // without touching the RecyclerView again.
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    public void getContractRecord() {
        showProgress();

        List<Object> datas = new ArrayList<>();
        JSONObject dto = new JSONObject();
        // The payload is a one-element list that holds a JSON string with the current user's
        // co_id.
        dto.put("co_id", mSp.getUserCoID());
        datas.add(dto.toJSONString());

        NetHelper.post("/jht/webapi/customer.aspx#isAllowReturnValue=true", "GetContractRecord", datas,
                new RequestCallBack<ArrayList<VersionRecordModel>>() {
                    @Override
                    public void onSuccess(ArrayList<VersionRecordModel> models, String result) {
                        dismissProgress();
                        // Replaces the adapter's whole data set with the response.
                        mAdapter.setNewData(models);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        JhtDialog.showError(VersionRecordsActivity.this, errMsg);
                        dismissProgress();
                    }
                });
    }
}
