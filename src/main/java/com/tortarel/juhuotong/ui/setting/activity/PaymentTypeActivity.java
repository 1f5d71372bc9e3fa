/*
 * Lets an admin choose which company payment methods are bound to a user, given by the "userId"
 * extra, and set an "only use arrears" flag. GetCompanyPayment loads the methods and the flag;
 * keys of methods already bound seed mSelectedKey, and the flag is copied into the checkbox and
 * into SmallApp. Tapping an item's child view toggles its binding and keeps mSelectedKey in step.
 * Commit posts the key list, the user id and the checkbox state with BindPayment, and on success
 * stores the flag again and closes the screen.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.ui.home.model.PaymentListModel;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.setting.adapter.PaymentTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeActivity extends MainBaseActivity {

    private CheckBox mUnBindCheckBox;
    private RecyclerView mRecyclerView;
    private PaymentTypeAdapter mPaymentTypeAdapter;
    private String userId;
    /**
     * Keys of the methods currently marked as bound; the click handler's contains checks keep a
     * key from being added twice.
     */
    private List<String> mSelectedKey = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_type);
        initView();
        initData();
    }

    private void initView() {
        initTitleLayout("绑定支付方式");
        mUnBindCheckBox = findViewById(R.id.box_unbind);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_commit).setOnClickListener(v -> submitData());
    }

    private void initData() {
        userId = getIntent().getStringExtra("userId");
        mPaymentTypeAdapter = new PaymentTypeAdapter(this);
        mPaymentTypeAdapter.bindToRecyclerView(mRecyclerView);
        mPaymentTypeAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            PaymentModel model = mPaymentTypeAdapter.getData().get(position);
            // Flips the model's own has_bind flag; the adapter is not notified here.
            model.setHas_bind(!model.isHas_bind());

            // For example, tapping a bound item with key K clears has_bind and removes K, and
            // tapping it again sets has_bind and adds K back.
            if (model.isHas_bind() && !mSelectedKey.contains(model.getKey())) {
                mSelectedKey.add(model.getKey());
            } else if (!model.isHas_bind() && mSelectedKey.contains(model.getKey())) {
                mSelectedKey.remove(model.getKey());
            }

        });
        getDataList();
    }

    private void getDataList() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", userId);
        List<Object> list = new ArrayList<>();
        list.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "GetCompanyPayment", list, new RequestCallBack<PaymentListModel>() {
            @Override
            public void onSuccess(PaymentListModel paymentListModel, String s) {
                dismissProgress();
                // The server value is mirrored into SmallApp on load, before the user changes
                // anything.
                mUnBindCheckBox.setChecked(paymentListModel.is_only_use_arrears);
                SmallApp.instance().setIsOnlyUseArrears(mUnBindCheckBox.isChecked());
                final List<PaymentModel> items = paymentListModel.items;
                // When items is null, no keys are seeded and the adapter keeps its empty list, so
                // commit would send an empty key list.
                if (items != null) {
                    for (PaymentModel item : items) {
                        if (item.isHas_bind()) {
                            mSelectedKey.add(item.getKey());
                        }
                    }
                    mPaymentTypeAdapter.setNewData(items);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                DialogJst.showError(PaymentTypeActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void submitData() {
        JSONObject jsonObject = new JSONObject();
        // The key list is serialized as a JSON array inside the object, and the whole object is
        // then sent as one string argument.
        jsonObject.put("key", mSelectedKey);
        jsonObject.put("uid", userId);
        jsonObject.put("is_only_use_arrears", mUnBindCheckBox.isChecked());
        List<Object> list = new ArrayList<>();
        list.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "BindPayment", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String s) {
                dismissProgress();
                ToastUtil.show(mBaseContext, "绑定成功!");
                // The app-wide flag is updated only after the server accepts the binding, so a
                // failed request leaves the value from the load in place.
                SmallApp.instance().setIsOnlyUseArrears(mUnBindCheckBox.isChecked());
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                DialogJst.showError(PaymentTypeActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
