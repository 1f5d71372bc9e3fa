/*
 * Lists users loaded from the LoadUsers endpoint in a refreshable, searchable RecyclerView and
 * works in one of three modes chosen by intent extras, checked in this order: multi-select, which
 * returns the checked models under "userModels"; single choice, which returns one model; and
 * management, which opens an edit screen per user and gates adding a new one. onResume reloads the
 * list every time the screen comes to the front. The search box filters that loaded list in place.
 * Selection lives in each model's isSelected flag and is mirrored as ids in mSelectedIdArray.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.setting.widget.DFBuyAddUser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserListActivity extends MainBaseActivity {
    private RecyclerView mRecyclerView;
    private UserListAdapter mAdapter;
    SmartRefreshLayout refreshLayout;
    private View mAddBtn;
    /**
     * Full unfiltered result of the last successful load; search results are built from it and the
     * confirm button reads selections from it.
     */
    ArrayList<UserModel> mAllData;
    private EditText mSearchEdit;
    private String status;
    /**
     * Multi-select mode: shows checkboxes, hides the add button and turns the title's right text
     * into a confirm button.
     */
    private boolean mCheckUsers;
    private TextView mSaveText;
    /**
     * May arrive as null when the caller passes no "idArray"; notifyIdArray creates it on first
     * use.
     */
    ArrayList<String> mSelectedIdArray;//已选的员工userId数组
    private boolean mSingleChooseUser = false;

    /**
     * When set, a synthetic row is inserted at the top of every loaded list, and the seat count
     * check subtracts one row to make up for it.
     */
    boolean mChooseAllUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        // init must run before initListener, because the listeners are attached to views and the
        // adapter that init looks up and creates.
        init();
        initListener();
        // status is only read by getUserList, which first runs from onResume, so setting it here
        // after the views are ready is early enough.
        initData();
    }

    private void init() {
        initTitleLayout("员工管理");

        // The mode flags are read once and stay fixed for the life of the screen.
        mCheckUsers = getIntent().getBooleanExtra("checkUsers", false);
        mChooseAllUser = getIntent().getBooleanExtra("chooseAllUsers", false);
        mSingleChooseUser = getIntent().getBooleanExtra("singleChooseUser", false);
        mSelectedIdArray = getIntent().getStringArrayListExtra("idArray");
        mAdapter = new UserListAdapter(this);
        View footerView = getLayoutInflater().inflate(R.layout.footer_room, null);
        mAdapter.addFooterView(footerView);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The footer is added before binding, so it sits below the rows from the first layout on.
        mAdapter.bindToRecyclerView(mRecyclerView);

        isShowInputBtn = false;
        mAddBtn = findViewById(R.id.btn_add);
        mAddBtn.setVisibility(mCheckUsers ? View.GONE : View.VISIBLE);
        if (mCheckUsers) {
            mSaveText = findViewById(R.id.right_text_view);
            mSaveText.setText("确认");
        }

        refreshLayout = findViewById(R.id.refreshlayout);
        mSearchEdit = findViewById(R.id.ed_search);
    }

    /**
     * 刷新选择数组
     *
     * @param check
     */
    private void notifyIdArray(String userId, boolean check) {
        // Keeps the list free of duplicates: checking an id already present, or unchecking one
        // that is absent, changes nothing.
        if (mSelectedIdArray == null)
            mSelectedIdArray = new ArrayList<>();
        if (check && !mSelectedIdArray.contains(userId)) {
            mSelectedIdArray.add(userId);
        } else if (!check && mSelectedIdArray.contains(userId)) {
            mSelectedIdArray.remove(userId);
        }
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position is the index in the adapter's current data, which may be a filtered
                // list, not mAllData.
                UserModel model = mAdapter.getData().get(position);
                if (view.getId() == R.id.layout_content) {
                    if (mCheckUsers) {
                        // The filtered list holds the same model objects as mAllData, so a toggle
                        // made while searching is still seen by the confirm button.
                        model.isSelected = !model.isSelected;
                        mAdapter.notifyItemChanged(position);
                        notifyIdArray(model.u_id, model.isSelected);
                        return;
                    }

                    if (mSingleChooseUser) {
                        Intent intent = new Intent();
                        intent.putExtra("userModel", model);
                        // The chosen model goes back under "userModel".
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                    Intent intent = new Intent(UserListActivity.this, UserSetActivity.class);
                    intent.putExtra("userModel", model);
                    intent.setClass(UserListActivity.this, UserSetActivity.class);
                    startActivityForResult(intent, 10);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else {
                    model.isSelected = !model.isSelected;
                    mAdapter.notifyItemChanged(position);
                    notifyIdArray(model.u_id, model.isSelected);
                }
            }
        });

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserMaxNumber();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getUserList();
            }
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is filtered before the first load, or when the list is empty.
                if (mAllData == null || mAllData.isEmpty()) {
                    return;
                }
                doSearch();
            }
        });

        if (mCheckUsers) {
            mSaveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAllData == null) {
                        return;
                    }
                    // Built from mAllData rather than mSelectedIdArray, so ids preselected by the
                    // caller that are missing from the loaded list are not returned.
                    ArrayList<UserModel> checkList = new ArrayList<>();
                    for (UserModel model : mAllData) {
                        if (model.isSelected) {
                            checkList.add(model);
                        }
                    }
                    if (checkList.isEmpty()) {
                        showToast("请至少选择一位员工");
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("userModels", checkList);
                    setResult(RESULT_OK, intent);
                    finish();

                }
            });
        }
    }


    /**
     * 添加员工的时候主动判断是否达到上限
     */
    private void getUserMaxNumber() {
        //体验账号单独判断,不让操作
        boolean isTestLogin = mSp.getJustSettingBoolean("isTestLogin", false);
        // The checks run from the cheapest to the network call: test login, company creation date,
        // top version, free version, then the server's count of bought seats.
        if (isTestLogin) {
            showToast("体验账号不能操作该功能");
            return;
        }

        //根据账户创建时间判断，满足条件时不限制员工数量，直接进入添加员工页面
        String startTime = "2022-09-01";
        String companyCreated = SmallApp.instance().getGlobalConfig().companyCreated;
        // When DateUtil.compareDate returns true for the fixed start date and the account's
        // creation date, the seat limit is skipped entirely.
        boolean before = DateUtil.compareDate(startTime, companyCreated);
        if (before) {
            gotoAddUser();
            return;
        }

        if (VersionManager.isSupperVersion()) {
            //不限制员工数量,直接进入添加员工页面
            gotoAddUser();
            return;
        }

        if (VersionManager.isFreeVersion()) {
            JhtDialog.showError(this, "当前为免费版/体验版，不支持添加员工，请在【我的】页面按账户购买专业版。");
            return;
        }

        List<Object> params_ = new ArrayList<>();
        JSONObject object = new JSONObject();
        // The request carries one parameter, an empty JSON object.
        params_.add(object.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/admin.aspx", "GetBuyUserCountByCoId", params_, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                dismissProgress();

                int chooseAllUser = mChooseAllUser ? 1 : 0;
                // The result is taken as "limit reached" when compareTo gives zero or less. For
                // example, with 5 seats bought and 6 rows including the synthetic "all users" row,
                // 5 is compared with 6 minus 1, which is 5, so the buy dialog opens.
                boolean equals = NumberUtils.compareTo(result, (mAllData.size() - chooseAllUser)+"") <= 0;//当前购买的员工数量，小于等于当前员工数量，即为达到上限。
                if (equals) {
                    showDFBuyUser(result);
                } else {
                    gotoAddUser();
                }
            }

            @Override
            public void onFailure(int i, String msg) {
                dismissProgress();
                JhtDialog.showError(UserListActivity.this, msg);
            }
        });
    }

    private void showDFBuyUser(String result) {
        // Only the right button does anything: it opens the dialog for buying more seats. The left
        // button just closes the hint.
        DFIosStyleHint.showNow(this, "你购买的员工数为 " + result + "，员工已达到上限，无法添加新的员工，可点击【去购买】购买更多员工数。", "取消", "去购买",
                new DFIosStyleHint.Callback() {
                    @Override
                    public void rightClick() {
                        DFBuyAddUser.newInstance().showNow(getSupportFragmentManager(), "DFBuyAddUser");
                    }

                    @Override
                    public void leftClick() {

                    }
                });
    }

    private void gotoAddUser() {
        Intent intent = new Intent(UserListActivity.this, UserDetialActivity.class);
        // Uses the same request code 10 as the edit screen. The list is reloaded by onResume when
        // this screen returns, not by a result handler.
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private void initData() {
        status = getIntent().getStringExtra("status");
    }

    private void doSearch() {
        // The query is lowercased, and so is each name, so the match ignores case. An empty query
        // puts back the full list.
        String search = mSearchEdit.getText().toString().toLowerCase();
        if (StringUtil.isEmpty(search)) {
            //恢複数据
            mAdapter.setNewData(mAllData);
        } else {
            ArrayList<UserModel> filtered = new ArrayList<>();
            for (UserModel user : mAllData) {
                // Rows with an empty co_id never appear in a filtered result, only in the
                // unfiltered list.
                if (StringUtil.isEmpty(user.co_id)) {
                    continue;
                }
                // A row matches if its name, or the head characters PinYinCodeUtil builds from
                // that name, contain the query, so letters can find names written in other
                // scripts.
                if (user.name.toLowerCase().contains(search) ||
                        PinYinCodeUtil.getPinYinHeadChar(user.name).toLowerCase().contains(search))
                    filtered.add(user);
            }
            mAdapter.setNewData(filtered);
        }
    }

    private void getUserList() {
        showProgress();
        List<Object> params_ = new ArrayList<>();
        JSONObject params = new JSONObject();
        // status comes from the "status" extra and is sent as is, even when null.
        params.put("status", status);
        params_.add(params.toJSONString());
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx", "LoadUsers", params_,
                new RequestCallBack<ArrayList<UserModel>>() {
                    @Override
                    public void onSuccess(ArrayList<UserModel> result, String msg) {
                        dismissProgress();

                        if (mChooseAllUser) {
                            UserModel userModel = new UserModel();
                            userModel.name = "选择全部员工";
                            // Inserted before the selections are restored, so the synthetic row is
                            // also checked against mSelectedIdArray.
                            result.add(0, userModel);
                        }

                        //回显已经选择过的
                        if (mSelectedIdArray != null && !mSelectedIdArray.isEmpty()) {
                            // Each load returns fresh model objects, so checkmarks are rebuilt
                            // here from the saved ids. Each id marks only its first matching user.
                            for (String userId : mSelectedIdArray) {
                                for (UserModel userModel : result) {
                                    if (userId.equals(userModel.u_id)) {
                                        userModel.isSelected = true;
                                        break;
                                    }
                                }
                            }
                        }
                        mAllData = result;
                        mAdapter.setNewData(mAllData);
                        refreshLayout.finishRefresh();
                        // Reapplies any text already in the search box, so a refresh does not
                        // clear the current filter.
                        doSearch();
                    }

                    @Override
                    public void onFailure(int i, String msg) {
                        dismissProgress();
                        // The pull-to-refresh spinner is stopped on failure too, so it does not
                        // stay open.
                        refreshLayout.finishRefresh();
                        DialogJst.showError(UserListActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    class UserListAdapter extends BaseQuickAdapter<UserModel, BaseViewHolder> {
        public UserListAdapter(Context context) {
            super(R.layout.item_user_common);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserModel item) {
            helper.setVisible(R.id.box, mCheckUsers);
            helper.setText(R.id.tv_name, item.name);
            helper.setChecked(R.id.box, item.isSelected);

            if (!StringUtil.isEmpty(item.roles)) {
                // roles arrives either as comma-separated text or as a JSON array. For example,
                // "11,13" splits into ["11","13"], while text containing "[" is parsed as JSON.
                // The result is cached in roleArray on each bind.
                if (!item.roles.contains("[")) {
                    item.roleArray = new ArrayList<>(Arrays.asList(item.roles.split(",")));
                } else {
                    item.roleArray = (ArrayList) JSONArray.parseArray(item.roles, String.class);
                }
            }
            if (item.roleArray != null) {
                // Codes are tested in the order 11, 12, 13, so a user holding both "12" and "13"
                // gets the label for "12".
                if (item.roleArray.contains("11")) {
                    helper.setText(R.id.tv_roles, "管理员");
                } else if (item.roleArray.contains("12")) {
                    helper.setText(R.id.tv_roles, "维护员");
                } else if (item.roleArray.contains("13")) {
                    helper.setText(R.id.tv_roles, "开单员");
                } else {
                    if (StringUtil.isEmpty(item.co_id))
                        helper.setText(R.id.tv_roles, "");
                    else
                        helper.setText(R.id.tv_roles, "其他");
                }
            } else {
                if (StringUtil.isEmpty(item.u_id))
                    helper.setText(R.id.tv_roles, "");
                else
                    helper.setText(R.id.tv_roles, "其他");
            }

            // Both views route their clicks to the adapter's item child listener, which tells them
            // apart by view id.
            helper.addOnClickListener(R.id.layout_content);
            helper.addOnClickListener(R.id.box);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first display and the return from the edit and add screens.
        getUserList();
    }
}
