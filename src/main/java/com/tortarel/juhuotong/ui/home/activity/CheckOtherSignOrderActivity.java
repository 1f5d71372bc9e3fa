/*
 * Lists a customer's unsettled documents, fetched by getOrders from the LoadSettle call for the
 * drp_id in the intent, and lets the user tick rows and act on them. Each successful load rebuilds
 * mAllData and derives mUnSignData from it. A check box switches the adapter between those two
 * lists, the search box filters the chosen list by l_id, and the sort box reorders them by
 * order_date. The ticked rows of the chosen list feed the selected count and amount, the
 * SetCustomerStatus call and the CreateTransfer call, which opens a web page. A status success, a
 * return from that page or a refresh broadcast reloads the list, and finish hands back the rows
 * whose l_id the caller passed in.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.SignAdapter;
import com.tortarel.juhuotong.ui.home.model.bean.SignSaleOutModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 看其他单据
 */
public class CheckOtherSignOrderActivity extends BaseActivity implements View.OnClickListener {
    private String drp_id;
    private TextView mTotalQtyText;
    private TextView mSelectedQtyText;
    private CheckBox mAllCheckBox;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManger;
    private SignAdapter mAdapter;
    private EditText mSearchEdit;
    private CheckBox mCheckBox;
    /**
     * Holds the model objects parsed from the last successful load; mUnSignData holds some of the
     * same objects, so a tick set through either list shows in both.
     */
    private ArrayList<SignSaleOutModel> mAllData = new ArrayList<>();          //全部单据
    private ArrayList<SignSaleOutModel> mUnSignData = new ArrayList<>();        //未签收单据
    /**
     * l_ids passed by the caller; they pick which rows are pre-ticked on the first load and which
     * rows finish returns.
     */
    private ArrayList<String> lIdArray;
    private boolean is_inout_settle;
    /**
     * Cleared after the first successful load, so later reloads do not pre-tick the caller's rows
     * again.
     */
    private boolean isFirst = true;
    private CheckBox mSortCheckBox;     //排序
    /**
     * True means descending order; it is stored under SORT_KEY, and the sort box shows its
     * negation, so checked means ascending.
     */
    private boolean isDateDownSort = false;
    private String SORT_KEY = "customer_sort_key";

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_check_other_sign_order;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setWhiteBarColor();
        drp_id = getIntent().getStringExtra("drp_id");
        lIdArray = getIntent().getStringArrayListExtra("lIds");
        is_inout_settle = getIntent().getBooleanExtra("is_inout_settle", false);
        getOrders();
        initTitleLayout("客户未结清单据");
        mAllCheckBox = findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(mAllCheckBox, 18);
        mTotalQtyText = findViewById(R.id.tv_qty_total);
        mSelectedQtyText = findViewById(R.id.tv_qty_selected);
        mRecyclerView = findViewById(R.id.recyclerView);
        mLayoutManger = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManger);
        // Reads the stored order before the sort box is set from it below.
        isDateDownSort = mSp.getJustSettingBoolean(SORT_KEY,false);
        mAdapter = new SignAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNeedCheck(true);
        mSearchEdit = findViewById(R.id.ed_search);
        mCheckBox = findViewById(R.id.check);
        ViewUtil.setRightBtnImg(mCheckBox, 0, 0, 20, 20);
        mSortCheckBox = findViewById(R.id.check_sort);
        ViewUtil.setRightBtnImg(mSortCheckBox, 0, 0, 18, 18);
        mSortCheckBox.setChecked(!isDateDownSort);
    }

    /**
     * Sorts in place by comparing the order_date strings. The full, unsigned and shown lists are
     * sorted, so the order survives when the adapter shows a filtered list.
     */
    private void sortData() {
        if (mAllData != null) {
            Comparator<SignSaleOutModel> byDate = new Comparator<SignSaleOutModel>() {
                @Override
                public int compare(SignSaleOutModel signSaleOutModel, SignSaleOutModel t1) {
                    // Rows without a date sort after all dated rows.
                    if (signSaleOutModel.order_date == null || t1.order_date == null) {
                        // Tracing the ternary: a null first date with a dated second gives 1, a
                        // dated first with a null second gives -1, and two nulls give 0.
                        return signSaleOutModel.order_date == null ? (t1.order_date == null ? 0 : 1) : -1;
                    }
                    // Plain string comparison, so the order matches date order only while every
                    // date string has the same layout; for example "9" sorts after "10".
                    if (!isDateDownSort) {
                        return signSaleOutModel.order_date.compareTo(t1.order_date);
                    }
                    return t1.order_date.compareTo(signSaleOutModel.order_date);
                }
            };
            Collections.sort(mAllData, byDate);
            if (mUnSignData != null) {
                Collections.sort(mUnSignData, byDate);
            }
            // The adapter may show mAllData, mUnSignData or a search result, so its own list is
            // sorted too and set again to redraw.
            List<SignSaleOutModel> list = mAdapter.getData();
            if (list != null) {
                Collections.sort(list, byDate);
                mAdapter.setNewData(list);
            }
        }
    }

    @Override
    public void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's list, which may be a filtered result; because
                // it holds the same objects, the toggled tick is also seen by caculateSelectedQty,
                // which reads the whole tab list.
                List<SignSaleOutModel> list = mAdapter.getData();
                SignSaleOutModel model = list.get(position);
                model.isChecked = !model.isChecked;
                mAdapter.notifyItemChanged(position);
                caculateSelectedQty();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // All rows arrive in one LoadSettle response, so a load-more request ends at once.
                mAdapter.loadMoreEnd();
            }
        }, mRecyclerView);
        mAllCheckBox.setOnClickListener(this);
        findViewById(R.id.go_pay_btn).setOnClickListener(this);
        findViewById(R.id.debt_btn).setOnClickListener(this);
        findViewById(R.id.month_sign_btn).setOnClickListener(this);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Matching is a substring test on l_id within the list for the current tab; rows
                // with an empty l_id never match a non-empty key.
                String key = mSearchEdit.getText().toString();
                if (mAllData != null) {
                    if (StringUtil.isEmpty(key)) {
                        // An empty key hands the tab list itself to the adapter, so a later sort
                        // of the adapter data sorts that list directly.
                        mAdapter.setNewData(mCheckBox.isChecked() ? mUnSignData : mAllData);
                    } else {
                        ArrayList<SignSaleOutModel> result = new ArrayList<>();
                        List<SignSaleOutModel> list = mCheckBox.isChecked() ? mUnSignData : mAllData;
                        for (SignSaleOutModel model : list) {
                            if (!StringUtil.isEmpty(model.l_id) && model.l_id.contains(key)) {
                                result.add(model);
                            }
                        }
                        mAdapter.setNewData(result);
                    }
                }
            }
        });
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the key makes the search show the whole tab, and the total then counts
                // the tab just chosen.
                mSearchEdit.setText("");
                mAdapter.setNewData(mCheckBox.isChecked() ? mUnSignData : mAllData);
                ArrayList<SignSaleOutModel> list = mCheckBox.isChecked() ? mUnSignData : mAllData;
                mTotalQtyText.setText(list.size() + "单");
                caculateSelectedQty();
            }
        });
        mSortCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box being checked means ascending; the choice is saved so the next opening
                // uses it.
                isDateDownSort = !mSortCheckBox.isChecked();
                mSp.addJustSettingBoolean(SORT_KEY,isDateDownSort);
                sortData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes the select-all box and the three action buttons registered in initListener.
        switch (v.getId()) {
            case R.id.check_all:        //全选
                checkAll(mAllCheckBox.isChecked());
                break;
            case R.id.go_pay_btn:       //收款
                gotoGetMoney();
                break;
            case R.id.debt_btn:         //欠款签收
                setCustomerStatus("欠款签收");
                break;
            case R.id.month_sign_btn:   //月结签收
                setCustomerStatus("月结签收");
                break;
        }
    }

    private void setCustomerStatus(String status) {
        List<Object> p = new ArrayList<>();
        JSONObject js = new JSONObject();
        // Ticks are read from the whole tab list, so ticked rows hidden by the current search are
        // also sent.
        List<SignSaleOutModel> list = mCheckBox.isChecked() ? mUnSignData : mAllData;
        ArrayList<String> lIds = new ArrayList<>();
        for (SignSaleOutModel model : list) {
            if (model.isChecked) {
                lIds.add(model.l_id);
            }
        }
        if (lIds.isEmpty()) {
            showToast("请至少选择一条单据");
            return;
        }
        js.put("l_ids", lIds);
        js.put("customer_status", status);
        // The request carries one parameter: the JSON text with l_ids and customer_status.
        p.add(js.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/goodshand.aspx", "SetCustomerStatus", p,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data, String msg) {
                        dismissProgress();
                        // Marks the result as OK, though finish replaces it with an intent
                        // carrying the models when lIdArray is set.
                        setResult(RESULT_OK);
                        showToast("签收成功");
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                        // Reloads so the signed rows leave the unsigned tab and their labels are
                        // refreshed.
                        getOrders();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgress();
                        JhtDialog.showError(CheckOtherSignOrderActivity.this, msg);
                    }
                });
    }

    private void gotoGetMoney() {
        List<Object> p = new ArrayList<>();
        JSONObject js = new JSONObject();
        List<SignSaleOutModel> list = mCheckBox.isChecked() ? mUnSignData : mAllData;
        ArrayList<String> oIds = new ArrayList<>();
        for (SignSaleOutModel model : list) {
            if (model.isChecked) {
                // is_inout_settle chooses every part of the request together: io_id with io_ids
                // and type ClearAccountByInout, or o_id with o_ids and type ReceivePay.
                oIds.add(is_inout_settle ? model.io_id : model.o_id);
            }
        }
        if (oIds.isEmpty()) {
            showToast("请至少选择一条单据");
            return;
        }
        js.put(is_inout_settle ? "io_ids" : "o_ids", oIds);
        js.put("drp_co_id", drp_id);
        js.put("type", is_inout_settle ? "ClearAccountByInout" : "ReceivePay");
        p.add(js.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/transfer.aspx", "CreateTransfer", p,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, String msg) {
                        dismissProgress();
                        // Without a url in the reply, the progress is closed and nothing else
                        // happens.
                        if (data.containsKey("url")) {
                            String url = data.getString("url");
                            Intent intent = WebViewUtil.getWebIntent(CheckOtherSignOrderActivity.this, MapiConfig.URL_ROOT + url);
                            intent.putExtra("color", "#ffffff");
                            // Request code 99 is the one onActivityResult watches for a reload.
                            startActivityForResultAni(intent, 99);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgress();
                        JhtDialog.showError(CheckOtherSignOrderActivity.this, msg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            // Reloads whatever the result code, since the payment page may have changed the
            // documents.
            getOrders();
        }
    }

    private void checkAll(boolean b) {
        // Only the rows the adapter shows are changed, so rows hidden by a search keep their
        // ticks.
        List<SignSaleOutModel> list = mAdapter.getData();
        if (list != null) {
            for (SignSaleOutModel model : list) {
                model.isChecked = b;
            }
            mAdapter.notifyDataSetChanged();
            // caculateSelectedQty then replaces this text with the count and amount taken from the
            // whole tab list.
            mSelectedQtyText.setText((b ? list.size() : 0) + "单");
        }
        caculateSelectedQty();
    }

    /**
     * 计算选中单据的数量,总金额
     */
    private void caculateSelectedQty() {
        // Counts over the whole tab list, not just the rows the search shows.
        List<SignSaleOutModel> list = mCheckBox.isChecked() ? mUnSignData : mAllData;

        if (list != null) {
            int count = 0;
            String amount = "0";
            for (SignSaleOutModel model : list) {
                if (model.isChecked) {
                    count++;
                    // The sum is kept as a string through CurrencyUtil.addBigDecimal, starting
                    // from "0"; with two ticked rows whose ar is "12.5" and "7.25", count becomes
                    // 2 and the amount is the sum of those values.
                    amount = CurrencyUtil.addBigDecimal(amount, model.ar);
                }
            }
            // The sum is turned into a float only here, for display.
            mSelectedQtyText.setText(count + "单," + "欠款金额:" + CurrencyUtil.getCurrencyFormat(StringUtil.toFloat(amount)));
        }
    }

    /**
     * 获取订单
     */
    private void getOrders() {
        showProgress();
        List<Object> p = new ArrayList<>();
        JSONObject js = new JSONObject();
        js.put("drp_co_id", drp_id);
        p.add(js.toJSONString());
        NetHelper.post("/jht/webapi/goodshand.aspx", "LoadSettle", p, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                dismissProgress();
                if (data.containsKey("items")) {
                    // The reload builds new model objects; the code carries no ticks over from the
                    // old ones.
                    mAllData = (ArrayList<SignSaleOutModel>) JSON.parseArray(data.getString("items"), SignSaleOutModel.class);
                    mUnSignData = new ArrayList<>();
                    for (SignSaleOutModel model : mAllData) {
                        // wait_pay is copied into ar, the field caculateSelectedQty sums, so the
                        // selected amount is the amount still owed.
                        model.out_qty = model.total_qty;
                        model.ar = model.wait_pay;
                        // A row is unsigned when its labels lack "签收", or when they contain
                        // "放弃签收", which also contains "签收" and so needs its own test.
                        if (!model.labels.contains("签收") || model.labels.contains("放弃签收")) {
                            mUnSignData.add(model);
                        }
                        // Pre-ticks the caller's rows on the first load only.
                        if (isFirst && lIdArray != null && lIdArray.contains(model.l_id)) {
                            model.isChecked = true;
                        }
                    }
                    isFirst = false;
                    // sortData runs here only for descending order; otherwise the rows keep the
                    // order the response gave them.
                    if(isDateDownSort){
                        sortData();
                    }
                    // Re-applying the search text shows the current tab's list, filtered by the key.
                    mSearchEdit.setText(mSearchEdit.getText().toString());
                    // Moves the cursor back to the end, since setting the text resets it.
                    mSearchEdit.setSelection(mSearchEdit.length());
                    // The total counts all rows as loaded, whichever tab is showing.
                    mTotalQtyText.setText(mAllData.size() + "单");
                    caculateSelectedQty();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(CheckOtherSignOrderActivity.this, msg);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected String[] provideBroadcastActions() {
        // Keeps the base class's actions and adds the refresh action this screen handles.
        String[] actions = super.provideBroadcastActions();
        List<String> list = new ArrayList<>();
        if (actions != null && actions.length > 0) {
            Collections.addAll(list, actions);
        }
        list.add(ActionConstant.ACTION_QKQS_REFRESH);
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        // Another screen can send this action to make this list reload.
        if (action.equals(ActionConstant.ACTION_QKQS_REFRESH)) {
            getOrders();
        }
    }

    @Override
    public void finish() {
        // The result is set only after a load has filled mAllData and only when the caller passed
        // l_ids, so a plain back press still returns the latest data of those rows.
        if (mAllData != null && lIdArray != null) {
            ArrayList<SignSaleOutModel> list = new ArrayList<>();
            for (SignSaleOutModel model : mAllData) {
                if (lIdArray.contains(model.l_id)) {
                    list.add(model);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("models", list);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
