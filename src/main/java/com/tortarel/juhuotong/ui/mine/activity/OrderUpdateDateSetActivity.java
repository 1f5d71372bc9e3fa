/*
 * Edits the order-modification time limit: a number of hours and a set of users excluded from it.
 * On start, GetModifyOrderSetting fills the hours field and the user list. The add button opens
 * UserListActivity with the current ids, and its returned users replace the list. Tapping a row's
 * child view removes that user. Save posts the hours and users as one JSON string and closes the
 * screen on success.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.ui.mine.adapter.UserAdapter;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 订单修改时间设置
 */
public class OrderUpdateDateSetActivity extends BaseActivity {
    private EditText mHoursEdit;
    private View mAddUserBtn;
    private RecyclerView mRecyclerView;
    /**
     * Holds the excluded users. Its data is the source of the ids sent to the picker and of the
     * map that is saved.
     */
    private UserAdapter mAdapter;

    private View mUsersLayout, mHoursLayout;
    private TextView mSaveText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_update_date_set);

        init();
        getModifyOrderSetting();
    }

    private void init() {
        initTitleLayout("修改订单时间限制");
        mAddUserBtn = findViewById(R.id.btn_add_user);
        mHoursEdit = findViewById(R.id.ed_hours);
        mHoursLayout = findViewById(R.id.layout_hours);
        mUsersLayout = findViewById(R.id.layout_users);
        mAddUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderUpdateDateSetActivity.this, UserListActivity.class);
                // Passes the ids already chosen, when there are any, so the picker can start from
                // the current selection. Request code 10 marks this call.
                intent.putExtra("checkUsers", true);
                List<UserModel> userModels = mAdapter.getData();
                if (userModels != null && !userModels.isEmpty()) {
                    ArrayList<String> idArray = new ArrayList<>();
                    for (UserModel model : userModels) {
                        idArray.add(model.u_id);
                    }
                    intent.putExtra("idArray", idArray);
                }
                startActivityForResult(intent, 10);
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UserAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Checks the position against the current data size before removing, so a stale
                // position does not reach remove.
                if (mAdapter.getData() != null && position > -1 && position < mAdapter.getData().size()) {
                    mAdapter.remove(position);
                }
            }
        });
        mSaveText = findViewById(R.id.right_text_view);
        mSaveText.setText("保存");
        mSaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setModifyOrderSetting();
            }
        });

        mHoursEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Builds the text as it would look with source replacing dstart..dend, then parses it.
                // Returning "" drops the input and null accepts it. For example, typing "1" after
                // "72" gives 721, which is rejected; "72" itself is kept.
                StringBuilder builder = new StringBuilder(mHoursEdit.getText().toString());
                builder.replace(dstart, dend, source.subSequence(start, end).toString());
                // With this check, entries above 720 hours are blocked as they are typed, matching
                // the 1 to 720 range described in the tip dialog.
                int resultVal = StringUtil.toInt(builder.toString());
                if (resultVal > 720) {
                    showToast("时间不能大于720小时");
                    return "";
                }
                return null;
            }
        }});

        findViewById(R.id.iv_wenhao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JhtDialog.showTip(OrderUpdateDateSetActivity.this, "根据下单时间计算，填写1-720整数；0或空不做控制");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is handled without checking the request code. A non-null list
        // replaces the adapter data as a whole rather than being merged into it.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<UserModel> models = (ArrayList<UserModel>) data.getSerializableExtra("userModels");
            if (models != null) {
                mAdapter.setNewData(models);
            }
        }
    }

    private void getModifyOrderSetting() {
        showProgress();
        // The reply is read as a JSONObject with an optional hours field and an optional
        // exclude_uids object.
        NetHelper.post("/jht/webapi/user.aspx", "GetModifyOrderSetting", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                dismissProgress();
                String hours = "";
                if (result != null) {
                    if (result.containsKey("hours")) {
                        hours = result.getString("hours");
                    }
                    if (result.containsKey("exclude_uids")) {
                        // exclude_uids maps each user's name to their u_id. Each entry becomes one
                        // UserModel, for example {"Li":"12"} gives name "Li" and u_id "12".
                        JSONObject excludeUserJO = result.getJSONObject("exclude_uids");
                        if (excludeUserJO != null && !excludeUserJO.isEmpty()) {
                            Set<String> keys = excludeUserJO.keySet();
                            ArrayList<UserModel> models = new ArrayList<>();
                            for (String key : keys) {
                                UserModel model = new UserModel();
                                model.name = key;
                                model.u_id = excludeUserJO.getString(key);
                                models.add(model);
                            }
                            mAdapter.setNewData(models);
                        }
                    }
                }
                // Runs even when hours is missing, so the field is then set to "".
                mHoursEdit.setText(hours);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderUpdateDateSetActivity.this, msg);
            }
        });
    }

    private void setModifyOrderSetting() {
        String hours = mHoursEdit.getText().toString();
        JSONObject jsonObject = new JSONObject();
        List<UserModel> userModels = mAdapter.getData();
        if (userModels != null) {
            for (UserModel model : userModels) {
                // Users are keyed by name, the same shape that GetModifyOrderSetting returns. If
                // two users share a name, only the last one's u_id is kept.
                jsonObject.put(model.name, model.u_id);
            }
        }
        List<Object> params = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("hours", hours);
        jo.put("exclude_uids", jsonObject);
        // The whole setting is sent as one JSON string, for example
        // {"hours":"24","exclude_uids":{"Li":"12"}}. The hours value is sent as the raw field
        // text, so an empty field is sent as "".
        params.add(jo.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx", "SetModifyOrderSetting", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                dismissProgress();
                showToast("保存成功");
                // The screen closes only after a successful save. On failure it stays open and
                // shows the server message.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderUpdateDateSetActivity.this, msg);
            }
        });
    }
}
