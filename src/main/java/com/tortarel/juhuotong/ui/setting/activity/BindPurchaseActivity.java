/*
 * Lists the purchasers that can be bound to one user account, lets a manager bind or unbind them
 * one at a time or in batches, and narrows the list by keyword and bind status. getDrpList loads
 * the full list once, sorts it and keeps it in mAllData. doSearch derives what the adapter shows
 * from mAllData, the search text and mStatuArray. Selection flags live on the shared
 * DistributorModel objects, so a batch acts on every selected purchaser in mAllData, including
 * ones the search hides. refreshBottomBtns keeps the bottom buttons and the adapter's batch mode
 * in step, and setBindPurchaser sends each change and then updates the local models.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.setting.adapter.BindPurchaseAdapter;
import com.tortarel.juhuotong.ui.setting.model.bean.BindPurchaserEnum;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BindPurchaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Account id of the user the purchasers are bound to. init replaces the default with the
     * userId intent extra, which is null if the extra is absent, and every request sends this
     * value.
     */
    public String mUserId = "0";

    private TextView mRightText;
    private RecyclerView mRecyclerView;
    private BindPurchaseAdapter mAdapter;
    private Button mCancelBindBtn, mBindBtn;
    private EasyPopup mCancelpopu;
    private EasyPopup mFilterPopu;
    private CheckBox mBindedBox, mUnBindedBox;
    /**
     * Adapter index of the row whose bound area was tapped last; the unbind popup reads it when
     * its button is pressed.
     */
    private int mClickedPosition;
    private EditText mSearchEdit;
    /**
     * Full sorted list from the server, null until the first load succeeds. The adapter may show a
     * filtered subset of these same objects.
     */
    private List<DistributorModel> mAllData;
    private View mFilterLayout, mAllBtnLayout;

    /**
     * Status filter set in the filter popup, holding "binded", "unbind", both or neither; both and
     * neither are treated alike as no status filter.
     */
    private ArrayList<String> mStatuArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_purchase);
        init();
        initListener();
        // Loading starts after init and initListener, so the adapter and mUserId are ready when
        // the response arrives.
        getDrpList();
    }


    private void init() {
        initTitleLayout("绑定采购商");

        mUserId = getIntent().getStringExtra("userId");

        mRightText = findViewById(R.id.right_text_view);
        mRightText.setText("批量操作");

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BindPurchaseAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.setHeaderFooterEmpty(false,true);
        mAdapter.setEmptyView(R.layout.layout_empty);

        mAdapter.setFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));

        mCancelBindBtn = findViewById(R.id.btn_cancel_bind);
        mBindBtn = findViewById(R.id.btn_bind);
        mSearchEdit = findViewById(R.id.ed_search);
        mFilterLayout = findViewById(R.id.layout_filter);
        mAllBtnLayout = findViewById(R.id.layout_all);
    }

    private void initListener() {
        // Re-filters on every change of the search text, always combined with the current status
        // filter.
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doSearch(mSearchEdit.getText().toString());
            }
        });

        mRightText.setOnClickListener(this);
        mCancelBindBtn.setOnClickListener(this);
        mBindBtn.setOnClickListener(this);
        mFilterLayout.setOnClickListener(this);
        mAllBtnLayout.setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every row action needs the manager role; other users get a toast and nothing
                // changes.
                if (!isManagerRoloe()) {
                    return;
                }
                int itemId = view.getId();
                // position indexes the adapter's shown list, which may be a filtered subset of
                // mAllData.
                DistributorModel model = mAdapter.getData().get(position);
                if (itemId == R.id.iv_statu) {
                    // Toggles the row's selection flag and its icon directly, without rebinding
                    // the row.
                    model.isSelected = !model.isSelected;
                    view.setSelected(model.isSelected);
                    List<DistributorModel> list = getSelectedItem();
                    // With nothing selected, the full list is shown again and batch mode ends. The
                    // first selection picks the mode from that purchaser: a bound one starts
                    // LOTS_CANCEL_BIND and an unbound one starts LOTS_BIND. Further selections
                    // leave the mode as it is.
                    if (list.size() == 0) {
                        mAdapter.setNewData(mAllData);
                        refreshBottomBtns(BindPurchaserEnum.NONE);
                    } else if (list.size() == 1) {
                        boolean isBinded = list.get(0).is_bind;
                        refreshBottomBtns(isBinded ? BindPurchaserEnum.LOTS_CANCEL_BIND : BindPurchaserEnum.LOTS_BIND);
                    }
                } else if (itemId == R.id.layout_binded) {
                    // Remembered for the unbind popup, which asks for confirmation before
                    // unbinding this row.
                    mClickedPosition = position;
                    showCancelPopu();
                } else if (itemId == R.id.btn_bind) {
                    // Binds this one purchaser at once, with no confirmation; passing the position
                    // makes the response update just this row.
                    setBindPurchaser(true, model.id, position);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mRightText) {
            if (!isManagerRoloe()) {
                return;
            }

            // Toggles batch edit mode; the label shows the action that leaves the current mode.
            boolean isEdit = !mAdapter.getIsEditStatu();
            mRightText.setText(isEdit ? "取消" : "批量操作");
            mAdapter.setEditStatu(isEdit);
            mAdapter.notifyDataSetChanged();

            // Leaving edit mode clears every selection in the full list and hides the batch
            // buttons.
            if (!isEdit) {
                if (mAllData != null) {
                    for (int i = 0; i < mAllData.size(); i++) {
                        DistributorModel model = mAllData.get(i);
                        model.isSelected = false;
                    }
                    refreshBottomBtns(BindPurchaserEnum.NONE);
                }
            }
        } else if (view == mCancelBindBtn || view == mBindBtn) {
            if (!isManagerRoloe()) {
                return;
            }

            // Read from mAllData, so selections hidden by the current search still count. The list
            // is taken now, before the user confirms.
            List<DistributorModel> mSelectedList = getSelectedItem();
            if (mSelectedList.isEmpty()) {
                showToast("请至少选择一个采购商");
                return;
            }

            JhtDialog.showConfirm(BindPurchaseActivity.this, view == mCancelBindBtn ? "确认批量解除绑定？" : "确认批量绑定？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins the ids with commas. For example, ids 12 and 15 give "12,15,", and the
                    // substring drops the last comma to leave "12,15". The empty check above
                    // guarantees at least one id, so the cut never goes out of range.
                    String drpIdList = "";
                    for (DistributorModel model : mSelectedList) {
                        drpIdList += model.id + ",";
                    }
                    drpIdList = drpIdList.substring(0, drpIdList.length() - 1);
                    // Position -1 marks a batch, so the response updates all selected models
                    // instead of one row.
                    setBindPurchaser(view == mBindBtn, drpIdList, -1);
                }
            });
        } else if (view == mFilterLayout) {
            showFilterPopu();
        } else if (view == mAllBtnLayout) {
            // Selects or deselects all rows currently shown, touching only those that match the
            // batch mode: unbound rows in LOTS_BIND and bound rows in LOTS_CANCEL_BIND. Rows
            // hidden by a search keep their flags.
            boolean isSeleted = !mAllBtnLayout.isSelected();
            List<DistributorModel> list = mAdapter.getData();
            BindPurchaserEnum bound = mAdapter.getmBindPurchaserEnum();
            for (DistributorModel model : list) {
                if ((bound == BindPurchaserEnum.LOTS_BIND && !model.is_bind)
                        || (bound == BindPurchaserEnum.LOTS_CANCEL_BIND && model.is_bind)) {
                    model.isSelected = isSeleted;
                }
            }
            // Deselecting ends batch mode through refreshBottomBtns, which hides the buttons and
            // resets the adapter's mode.
            if (isSeleted) {
                mAdapter.notifyDataSetChanged();
            } else {
                refreshBottomBtns(BindPurchaserEnum.NONE);
            }
            mAllBtnLayout.setSelected(isSeleted);
        }

    }

    /**
     * Shows a toast and returns false when BillingDataManager reports that the current user has no
     * manager role.
     */
    private boolean isManagerRoloe() {
        if (!BillingDataManager.getInstance().isManagerRole()) {
            showToast("非管理员，不能操作");
            return false;
        }
        return true;
    }

    /**
     * 绑定或取消绑定
     *
     * @param isBind
     * @param drpIds   多个id用逗号分隔
     * @param position
     */
    private void setBindPurchaser(final boolean isBind, final String drpIds, final int position) {
        // Sends one JSON string as the only argument to SetBindPurchaser, holding type "bind" or
        // "unbind", the comma-joined ids under drp, and mUserId.
        showProgress();
        List<Object> pars = new ArrayList<>();
        JSONObject params = new JSONObject();
        params.put("type", isBind ? "bind" : "unbind");
        params.put("drp", drpIds);//drp对象id
        params.put("userId", mUserId);//	用户账号id
        pars.add(params.toJSONString());

        NetHelper.post("/jht/webapi/user.aspx", "SetBindPurchaser", pars, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String message) {
                dismissProgress();
                // A single change sets is_bind on the model at that adapter index and redraws only
                // that row. A batch sets the new state on every selected model in mAllData, clears
                // its selection and ends batch mode.
                if (position > -1) {
                    DistributorModel model = mAdapter.getData().get(position);
                    model.is_bind = isBind;
                    mAdapter.notifyItemChanged(position);
                    showToast(isBind ? "绑定成功" : "解绑成功");
                } else {
                    for (DistributorModel model : mAllData) {
                        if (model.isSelected) {
                            model.is_bind = isBind;
                            model.isSelected = false;
                        }
                    }
                    refreshBottomBtns(BindPurchaserEnum.NONE);
                    showToast("批量" + (isBind ? "绑定成功" : "解绑成功"));
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                dismissProgress();
                // On failure no model changes, so selections and bind states stay as they were.
                JhtDialog.showError(BindPurchaseActivity.this, message);
            }
        });
    }

    /**
     * 展示与隐藏底部的取消绑定和绑定两个按钮
     */
    private void refreshBottomBtns(BindPurchaserEnum bindEnum) {
        // NONE hides both action buttons and the select-all control and unticks it. Each batch
        // mode shows only its own action button plus select-all.
        if (bindEnum == BindPurchaserEnum.NONE) {
            mCancelBindBtn.setVisibility(View.GONE);
            mBindBtn.setVisibility(View.GONE);
            mAllBtnLayout.setVisibility(View.GONE);
            mAllBtnLayout.setSelected(false);
        } else if (bindEnum == BindPurchaserEnum.LOTS_CANCEL_BIND) {
            mCancelBindBtn.setVisibility(View.VISIBLE);
            mAllBtnLayout.setVisibility(View.VISIBLE);
            mBindBtn.setVisibility(View.GONE);
        } else if (bindEnum == BindPurchaserEnum.LOTS_BIND) {
            mCancelBindBtn.setVisibility(View.GONE);
            mAllBtnLayout.setVisibility(View.VISIBLE);
            mBindBtn.setVisibility(View.VISIBLE);
        }
        // The adapter always receives the mode, and the select-all handler reads it back to decide
        // which rows it may select.
        mAdapter.setmBindPurchaserEnum(bindEnum);
    }

    private void showCancelPopu() {
        // Built once and reused. The listeners read mClickedPosition only when pressed, so they
        // act on the row tapped most recently.
        if (mCancelpopu == null) {
            mCancelpopu = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    .setDimValue(0.4f)
                    .setBackgroundDimEnable(true)
                    .setContext(this)
                    .setFocusAndOutsideEnable(true)
                    .setContentView(R.layout.popu_purchase_cancel_bind)
                    .apply();
            mCancelpopu.apply();

            mCancelpopu.findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DistributorModel model = mAdapter.getData().get(mClickedPosition);
                    // Unbinds only that row, then closes the popup while the request runs.
                    setBindPurchaser(false, model.id, mClickedPosition);
                    mCancelpopu.dismiss();
                }
            });

            mCancelpopu.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelpopu.dismiss();
                }
            });
        }
        mCancelpopu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showFilterPopu() {
        // Built once, so the checkboxes keep their state between openings; mStatuArray changes
        // only when the user confirms or cancels.
        if (mFilterPopu == null) {
            mFilterPopu = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    .setDimValue(0.4f)
                    .setBackgroundDimEnable(true)
                    .setContext(this)
                    .setDimView(mRecyclerView)
                    .setFocusAndOutsideEnable(true)
                    .setContentView(R.layout.popu_bind_purchaser_filter)
                    .apply();
            mFilterPopu.apply();

            mBindedBox = mFilterPopu.findViewById(R.id.box_binded);
            mUnBindedBox = mFilterPopu.findViewById(R.id.box_unbinded);

            mFilterPopu.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFilterPopu.dismiss();
                    // Rebuilds the status filter from the checkboxes, then re-runs the search with
                    // the current text.
                    mStatuArray.clear();
                    if (mBindedBox.isChecked()) {
                        mStatuArray.add("binded");
                    }

                    if (mUnBindedBox.isChecked()) {
                        mStatuArray.add("unbind");
                    }

                    doSearch(mSearchEdit.getText().toString());
                }
            });

            mFilterPopu.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFilterPopu.dismiss();
                    // Clears both boxes and the filter, so the list shows every status again for
                    // the current text.
                    mStatuArray.clear();
                    mBindedBox.setChecked(false);
                    mUnBindedBox.setChecked(false);
                    doSearch(mSearchEdit.getText().toString());
                }
            });
        }
        mFilterPopu.showAsDropDown(mFilterLayout);
    }

    /**
     * 获取采购商列表
     */
    private void getDrpList() {
        List<Object> pars = new ArrayList<>();
        JSONObject params = new JSONObject();

        // Requests the confirmed partner_a entries for the binduser operation of this user.
        params.put("status", "Confirmed");
        params.put("oper_type", "binduser");
        params.put("userId", mUserId);
        params.put("type", "partner_a");

        pars.add(params.toJSONString());

        showProgress();
        NetHelper.post("/jht/webapi/user.aspx", "CustomerList", pars, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String message) {
                JSONObject object = JSON.parseObject(result);
                // The list is read from the partner_a key. If that key is absent, mAllData stays
                // as it was and the adapter is not updated, but the progress is still dismissed.
                if (object.containsKey("partner_a")) {
                    List<DistributorModel> list = JSON.parseArray(object.getString("partner_a"), DistributorModel.class);
                    // Sorts by the upper-cased name so case does not change the order; for
                    // example, "apple" sorts before "Banana", where a plain compare would put it
                    // after.
                    Collections.sort(list, new Comparator<DistributorModel>() {
                        @Override
                        public int compare(DistributorModel o1, DistributorModel o2) {
                            return o1.name.toUpperCase().compareTo(o2.name.toUpperCase());
                        }
                    });
                    mAllData = list;
                    mAdapter.setNewData(list);
                }

                dismissProgress();
            }

            @Override
            public void onFailure(int errCode, String message) {
                dismissProgress();
                JhtDialog.showError(BindPurchaseActivity.this, message);
            }
        });
    }

    /**
     * 关键词搜索
     *
     * @param key
     */
    private void doSearch(String key) {
        // Does nothing before the first load, since every filter starts from mAllData.
        if (mAllData != null) {

            if (StringUtil.isEmpty(key)) {
                //空搜索
                if (mStatuArray.isEmpty() || mStatuArray.size() == 2) {
                    //无状态删选
                    mAdapter.setNewData(mAllData);
                    return;
                } else {
                    //有状态删选
                    ArrayList list = new ArrayList<DistributorModel>();
                    for (DistributorModel model : mAllData) {
                        if (mStatuArray.isEmpty()) {
                            list.add(model);
                        } else if (mStatuArray.contains("binded") && model.is_bind) {
                            list.add(model);
                        } else if (mStatuArray.contains("unbind") && !model.is_bind) {
                            list.add(model);
                        }
                    }
                    mAdapter.setNewData(list);
                }
            } else {
                //带关键字的搜索
                ArrayList list = new ArrayList<DistributorModel>();
                for (DistributorModel model : mAllData) {
                    // A row matches when its name contains the key exactly as typed, or when the
                    // string PinYinCodeUtil.getPinYinHeadChar returns for the name contains the
                    // key, with both sides lower-cased. For example, a result of "ZS" matches the
                    // key "zs".
                    if (!(model.name.contains(key)
                            || PinYinCodeUtil.getPinYinHeadChar(model.name).toLowerCase().contains(key.toLowerCase())
                    )) {
                        continue;
                    }

                    // The status filter then works as in the empty-key case: none or both boxes
                    // keep the row, and otherwise its is_bind must match the one state chosen.
                    if (mStatuArray.isEmpty() || mStatuArray.size() == 2) {
                        list.add(model);
                    } else if ((mStatuArray.contains("binded") && model.is_bind)
                            || (mStatuArray.contains("unbind") && !model.is_bind)
                    ) {
                        list.add(model);
                    }
                }
                mAdapter.setNewData(list);
            }
        }
    }

    /**
     * Collects the selected models from the full list, not only the shown rows; returns an empty
     * list before the first load.
     */
    private List<DistributorModel> getSelectedItem() {
        List<DistributorModel> list = new ArrayList<>();
        if (mAllData != null) {
            for (DistributorModel model : mAllData) {
                if (model.isSelected) {
                    list.add(model);
                }
            }
        }
        return list;
    }
}
