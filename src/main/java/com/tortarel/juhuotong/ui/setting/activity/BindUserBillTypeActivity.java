/*
 * Loads the checkout types for one user, lets the user tick or untick them in a list, and saves
 * the ticked ones when the title's save text is tapped. getUserCheckoutTypeSetting fills the
 * adapter from the server. Each tap flips is_checked on the shared model, and setUserCheckoutType
 * reads those flags back to build its request.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.adapter.BindUserBillTypeAdapter;
import com.tortarel.juhuotong.ui.setting.model.bean.CheckOutTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 绑定用户的开单方式
 */
public class BindUserBillTypeActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private BindUserBillTypeAdapter mAdapter;
    /**
     * Account id taken from the userId intent extra; it is sent as a plain string to the load call
     * and as uId to the save call.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_user_bill_type);
        initView();
        // Loading starts after initView, so the adapter and userId are set when the response
        // arrives.
        getUserCheckoutTypeSetting();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("绑定开单方式");
        userId = getIntent().getStringExtra("userId");

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new BindUserBillTypeAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Saving always sends the whole ticked set, not only the changes since loading.
        setRightTextAndClick("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserCheckoutType();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CheckOutTypeModel model = mAdapter.getData().get(position);
                // Only the model flag flips here; setUserCheckoutType reads these flags when
                // saving.
                model.is_checked = !model.is_checked;
            }
        });
    }

    /**
     * 获取绑定开单方式列表
     */
    public void getUserCheckoutTypeSetting() {
        showProgress();
        List<Object> pars = new ArrayList<>();
        // The user id is the only argument and is sent as a plain string, not JSON. The response
        // is parsed into CheckOutTypeModel objects that replace the adapter data.
        pars.add(userId);

        NetHelper.post("/jht/webapi/user.aspx", "LoadUserCheckoutTypeSetting", pars
                , new RequestCallBack<ArrayList<CheckOutTypeModel>>() {
                    @Override
                    public void onSuccess(ArrayList<CheckOutTypeModel> result, String message) {
                        dismissProgress();
                        mAdapter.setNewData(result);
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        dismissProgress();
                        JhtDialog.showError(BindUserBillTypeActivity.this, message);
                    }
                });
    }

    /**
     * 设置绑定开单方式
     */
    public void setUserCheckoutType() {
        List<CheckOutTypeModel> list = mAdapter.getData();
        // With no types loaded, no request is sent.
        if (list == null || list.isEmpty()) {
            return;
        }

        // Collects the names of ticked types in list order. If none is ticked, an empty names
        // array is still sent, which makes the save a clear-all.
        ArrayList<String> nameList = new ArrayList<>();
        for (CheckOutTypeModel model : list) {
            if (model.is_checked) {
                nameList.add(model.name);
            }
        }
        showProgress();
        List<Object> pars = new ArrayList<>();

        JSONObject param = new JSONObject();
        param.put("uId", userId);
        param.put("names", nameList);

        pars.add(param.toJSONString());

        NetHelper.post("/jht/webapi/user.aspx", "SetUserCheckoutType", pars
                , new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String message) {
                        dismissProgress();
                        // Success only shows a toast, because the local flags already hold the
                        // state that was saved.
                        showToast("设置成功");
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        dismissProgress();
                        JhtDialog.showError(BindUserBillTypeActivity.this, message);
                    }
                });
    }
}
