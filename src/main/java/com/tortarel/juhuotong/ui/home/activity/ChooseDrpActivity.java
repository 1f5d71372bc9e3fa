/*
 * Lets the user pick buyers from a grouped, letter-indexed list, either returning one buyer at
 * once or collecting several through a bottom bar when started with from equal to
 * "GoodsSaleFiliterActivity". Data comes from a DrpsHelper: initData shows its cached mDrpList if
 * that holds anything, otherwise fetches it, and the search box, pull-to-refresh and new-buyer
 * paths all rebuild the list from that same mDrpList through showAllDrps. showAllDrps flattens
 * buyers into GroupItem rows, with type 0 as letter headers and type 1 as buyers, after optional
 * "all" and walk-in rows. A buyer created from here comes back through request code 10 or an
 * EventBus AddDrpEvent, and when opened from the billing page the screen returns that buyer and
 * closes. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.LetterIndexView;
import com.tortarel.JustErp.lib.style.view.TopLayoutManager;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.model.AddDrpEvent;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.adapter.ChooseDrpAdapter;
import com.tortarel.juhuotong.ui.home.fragment.DrpsHelper;
import com.tortarel.juhuotong.ui.setting.activity.DrpDetialActivity;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.ex.DbException;

public class ChooseDrpActivity extends BaseActivity {
    private ChooseDrpAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private LetterIndexView mLetterIndexView;
    private TextView qtyText;
    /**
     * Null or empty means single-pick mode, where a tap returns the buyer;
     * "GoodsSaleFiliterActivity" means multi-select; any other value makes taps do nothing.
     */
    private String from;
    /**
     * Buyer ids passed in by the caller; showAllDrps marks matching rows as selected each time it
     * rebuilds, and the initial count label uses their size. Null when the extra is absent.
     */
    public ArrayList<String> drp_co_ids;
    private EditText searchEdit;
    /**
     * When true, showAllDrps puts an "all buyers" row with an empty id on top, but only while the
     * search box is empty.
     */
    private boolean needAllDrpItem;
    private boolean mIsFromBillingPage;//是否记单据进入的

    /**
     * Holds mDrpList, the full buyer list that initData, the search watcher and refresh all read;
     * it is created in initView, so initView must run before initListener and initData.
     */
    private DrpsHelper mDrpsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when the base onCreate runs.
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        // Needed for onEventMainThread to receive AddDrpEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_choose_drp);
        initTitleBar();
        // Order matters: initView creates the adapter, refresh layout, search box and helper that
        // initListener and initData use.
        initView();
        initListener();
        initData();
        // Posted so the keyboard is requested after the search box is attached and laid out.
        searchEdit.post(new Runnable() {
            @Override
            public void run() {
                showIme(searchEdit);
            }
        });
    }


    private void initData() {
        // Dismissed by showAllDrps on its UI runnable or by either getDrpList callback.
        showProgress();
        mDrpsHelper.init(new OnCommitListener() {
            @Override
            public void onCommit(Object o, String msg) {
                // The Thread below is never started; runOnUiThread only runs its run() on the main
                // thread.
                runOnUiThread(thread);
            }
        });
    }

    /**
     * Shows the helper's cached list when it is non-empty; otherwise falls back to a network
     * fetch.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (mDrpsHelper.mDrpList != null && mDrpsHelper.mDrpList.size() > 0) {
                showAllDrps((ArrayList<DistributorModel>) mDrpsHelper.mDrpList);
            } else {
                getDrpList();
            }
        }
    });

    private ImageView mAddImgView;

    private void initTitleBar() {
        initTitleLayout("选择采购商");
        mIsFromBillingPage = getIntent().getBooleanExtra("isFromBillingPage", false);
        boolean allStatus = getIntent().getBooleanExtra("allStatus", false); //allStatus为true代表“全部”状态，不显示“新建采购商”按钮
        if (!allStatus) {
            mAddImgView = findViewById(R.id.top_right_btn);
            mAddImgView.setBackgroundResource(R.drawable.add);
            mAddImgView.setVisibility(View.VISIBLE);
            int padding = ViewUtil.dp2px(this, 5);
            mAddImgView.setPadding(padding, padding, padding, padding);
            ((TextView) findViewById(R.id.right_text_view)).setText("添加采购商");
        }
        View rightView = findViewById(R.id.right_group);
        // Without the customer-management permission the button is dimmed to 40% alpha but still
        // clickable, so the click can explain the refusal.
        boolean isShowCustom = JustSP.getInstance().isShow("@更多-客户管理");
        needAllDrpItem = getIntent().getBooleanExtra("needAllDrpItem", false);
        rightView.setAlpha(isShowCustom ? 1 : 0.4f);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowCustom) {
                    // A second, narrower permission is needed to actually create a buyer.
                    if (!JustSP.getInstance().isShow("@更多-客户管理-新建采购商")) {
                        showToast("您没有添加采购商的权限，可以联系管理员开通");
                        return;
                    }
                    Intent intent = new Intent(ChooseDrpActivity.this, AddDrpsActivity.class);
                    intent.putExtra("isDefaultAddress", true);
                    // Request code 10 is the case handled in onActivityResult.
                    startActivityForResult(intent, 10);
                } else {
                    showToast("无权限操作");
                }
            }
        });
    }

    private TextView hintText;

    private void initView() {
        mDrpsHelper = new DrpsHelper();
        // Passed on so the helper knows whether pending and disabled buyers are kept.
        mDrpsHelper.showAllStatus = getIntent().getBooleanExtra("allStatus", false);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new TopLayoutManager(this));
        // Starts with no data, so the empty view shows until setNewData supplies rows.
        mAdapter = new ChooseDrpAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_pill_refresh);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        from = getIntent().getStringExtra("from");
        drp_co_ids = getIntent().getStringArrayListExtra("drp_co_ids");
        qtyText = findViewById(R.id.tv_qty);
        searchEdit = findViewById(R.id.ed_search);
        // The bottom reset/commit bar only exists in multi-select mode.
        if (!StringUtil.isEmpty(from) && from.equals("GoodsSaleFiliterActivity")) {
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the flag on every row, headers included; getDrpArray ignores header
                    // rows, so the count is 0 afterwards.
                    List<GroupItem> list = mAdapter.getData();
                    if (list != null) {
                        for (GroupItem item : list) {
                            item.isSelected = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        qtyText.setText("已选数量 0  ");
                    }

                }
            });
            findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Returns every selected buyer row as a list of DrpModel under "drpModels".
                    intent.putExtra("drpModels", getDrpArray());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        if (drp_co_ids != null) {
            // Initial count comes from the ids passed in; later taps recount from the rows
            // themselves.
            qtyText.setText("已选数量  " + drp_co_ids.size());
        }
        hintText = findViewById(R.id.tv_hint);
        mLetterIndexView = findViewById(R.id.letter);
    }

    private void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // getDrpList also empties the search box before fetching.
                getDrpList();
            }
        });
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The key is lowercased and always searched against the full mDrpList, so
                // narrowing and widening a query both work from the complete list rather than the
                // previous result.
                ArrayList<DistributorModel> distributorModels = mDrpsHelper.getKeySearchList(searchEdit.getText().toString().toLowerCase(), (ArrayList<DistributorModel>) mDrpsHelper.mDrpList);
                showAllDrps(distributorModels);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a click position past the current data, for example after the
                // list was replaced.
                if (position >= mAdapter.getData().size()) {
                    return;
                }
                GroupItem item = mAdapter.getData().get(position);
                if (StringUtil.isEmpty(from)) {
                    Intent intent = new Intent();
                    DistributorModel model = (DistributorModel) item.getData();
                    // The "all buyers" row yields a DrpModel with an empty id, so the caller
                    // receives id "" for that choice.
                    DrpModel drpModel = new DrpModel(model.id, model.name);
                    intent.putExtra("drpModel", drpModel);
                    JSONObject json = new JSONObject();
                    json.put("id", drpModel.value);
                    json.put("name", drpModel.text);
                    // The same buyer is returned twice: as a DrpModel extra and as a JSON string
                    // such as {"id":"12","name":"Li"}.
                    intent.putExtra("drpStr", json.toJSONString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (from.equals("GoodsSaleFiliterActivity")) {
                        // Toggles the row and recounts by scanning all rows through getDrpArray.
                        item.isSelected = !item.isSelected;
                        mAdapter.notifyItemChanged(position);
                        qtyText.setText("已选数量 " + getDrpArray().size() + "  ");
                    }
                }
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseDrpActivity.this, DrpDetialActivity.class);
                // Started without a result request, so it never reaches onActivityResult.
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        mLetterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                // The hint bubble shows the touched letter and is hidden again in onCancel.
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(letter);
                List<GroupItem> dataList = mAdapter.getData();
                for (GroupItem groupItem : dataList) {
                    // Only header rows (type 0) hold letter strings; the first header equal to the
                    // letter ignoring case is scrolled to the top with zero offset, and a letter
                    // with no header leaves the list where it is.
                    if (groupItem.getItemType() == 0) {
                        if (letter.equalsIgnoreCase((String) groupItem.getData())) {
                            int position = dataList.indexOf(groupItem);
                            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(position, 0);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                hintText.setVisibility(View.INVISIBLE);
            }
        });
    }

    private ArrayList<DrpModel> getDrpArray() {
        ArrayList<DrpModel> drpModelList = new ArrayList<>();
        List<GroupItem> dataList = mAdapter.getData();
        if (dataList != null) {
            for (GroupItem item : dataList) {
                // Only buyer rows count, so selection flags left on header rows never produce a
                // result.
                if (item.getItemType() == 1 && item.isSelected) {
                    DistributorModel model = (DistributorModel) item.getData();
                    DrpModel drpModel = new DrpModel(model.id, model.name);
                    drpModelList.add(drpModel);
                }
            }
        }
        return drpModelList;
    }

    private void getDrpList() {
        // Clearing the search first means the refreshed list is shown unfiltered and the walk-in
        // and "all" rows can reappear.
        searchEdit.setText("");
        mDrpsHelper.getDrpList(new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                // On success the list is rebuilt from the helper's mDrpList.
                showAllDrps((ArrayList<DistributorModel>) mDrpsHelper.mDrpList);
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // On failure the rows already shown stay as they are.
                dismissProgress();
                mRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Builds the index letters: each non-empty flag is uppercased and kept once, so flags "a",
     * "A", "b" give ["A", "B"]; the walk-in flag "散客" is never indexed.
     */
    private ArrayList<String> getFlagList(List<DistributorModel> modelList) {
        ArrayList<String> flagList = new ArrayList<>();
        ArrayList<DistributorModel> list = new ArrayList<>();
        boolean isALL = getIntent().getBooleanExtra("allStatus", false);
        for (DistributorModel model : modelList) {
            // This can only be true when allStatus is false, and such buyers get no index letter
            // and are dropped from modelList.
            boolean pendingOrDisabled = !isALL && (!model.status.equalsIgnoreCase("Confirmed") || model.enabled.equalsIgnoreCase("false"));
            if (!StringUtil.isEmpty(model.flag) && !flagList.contains(model.flag.toUpperCase())
                    && !pendingOrDisabled
                    && !model.flag.equals("散客")) {
                flagList.add(model.flag.toUpperCase());
            }
            if (pendingOrDisabled) {
                list.add(model);//代表是待审核或者是停用账号，需要添加到列表里
            }
        }
        //非全部状态时，移除待审核或停用的采购商
        if (!isALL) {
            // Removes from the caller's own list, not a copy, so the caller sees pending and
            // disabled buyers gone.
            modelList.removeAll(list);
        }
        // Copied into a final array so the UI runnable can capture it.
        final String[] letters = new String[flagList.size()];
        for (int i = 0; i < flagList.size(); i++) {
            letters[i] = flagList.get(i);
        }
        // Posted to the main thread, so this view update can be made from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLetterIndexView.setVisibility(View.VISIBLE);
                mLetterIndexView.setLetters(letters);
                mLetterIndexView.invalidate();
            }
        });
        return flagList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and request code 10 is the only case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10://新建采购商
                    if (searchEdit != null) {
                        searchEdit.setText("");
                    }
                    // Runs before the billing check, so it happens whether or not the screen then
                    // closes.
                    BillingDataManager.getInstance().initSankeDrp(null);
                    String id = data.getStringExtra("id");
                    String name = data.getStringExtra("name");
                    // When not opened from billing, the screen stays open with the search box
                    // cleared.
                    if (mIsFromBillingPage && !StringUtil.isEmpty(id)) {//从记单据进来的，新建采购商后，直接返回该采购商
                        Intent intent = new Intent();
                        // Built from the returned id and name plus pinyin forms of the name; the
                        // local DistributorModel below copies its text, value, pinyin and
                        // pinyinHeader.
                        DrpModel drpModel = new DrpModel(id, name, PinYinCodeUtil.getPinYin(name).substring(0, 1), "", PinYinCodeUtil.getPinYin(name).toUpperCase(), PinYinCodeUtil.getPinYinHeadChar(name).toUpperCase());
                        DistributorModel model = new DistributorModel();
                        model.name = drpModel.text;
                        model.id = drpModel.value;
                        model.py = drpModel.pinyin;
                        model.mnemonic = drpModel.pinyinHeader;
                        if (!StringUtil.isEmpty(model.mnemonic)) {
                            // The flag is the first letter of the head-letter mnemonic, so a
                            // mnemonic of "ZS" files the buyer under "Z".
                            model.flag = model.mnemonic.substring(0, 1);
                        }
                        // With status "Confirmed" and enabled "True", the pendingOrDisabled test
                        // in getFlagList is false for this buyer.
                        model.status = "Confirmed";
                        model.enabled = "True";
                        try {
                            DbHelper.getDb().saveBindingId(model);
                        } catch (DbException e) {
                            // A database failure is only printed; the buyer is still returned to
                            // the caller.
                            e.printStackTrace();
                        }
                        intent.putExtra("drpModel", drpModel);
                        JSONObject json = new JSONObject();
                        json.put("id", drpModel.value);
                        json.put("name", drpModel.text);
                        intent.putExtra("drpStr", json.toJSONString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Delivered on the main thread; follows the same path as request code 10 but carries only id
     * and name and saves nothing locally.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddDrpEvent event) {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        BillingDataManager.getInstance().initSankeDrp(null);
        if (mIsFromBillingPage && !StringUtil.isEmpty(event.id)) {//从记单据进来的，新建采购商后，直接返回该采购商
            Intent intent = new Intent();
            DrpModel model = new DrpModel(event.id, event.name);
            intent.putExtra("drpModel", model);
            JSONObject json = new JSONObject();
            json.put("id", model.value);
            json.put("name", model.text);
            intent.putExtra("drpStr", json.toJSONString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void showAllDrps(ArrayList<DistributorModel> list) {
        // An empty or null source clears the adapter and returns before the walk-in and "all" rows
        // are added, so they disappear too.
        if (list == null || list.isEmpty()) {
            mAdapter.setNewData(null);
            return;
        }
        ArrayList<DistributorModel> drpList = new ArrayList<>();
        // Works on a copy, so changes made through drpList while building do not reach the passed
        // list.
        drpList.addAll(list);
        final List<GroupItem> dataList = new ArrayList<>();
        if (needAllDrpItem && StringUtil.isEmpty(searchEdit.getText().toString())) {//未搜索时置顶“全部采购商”选项
            DistributorModel model = new DistributorModel();
            model.name = "全部采购商";
            // The empty id is what the caller receives when "all buyers" is picked.
            model.id = "";
            model.status = "Confirmed";
            GroupItem item = new GroupItem();
            item.setData(model);
            item.setType(1);
            item.isTop = true;
            item.isBottom = true;
            dataList.add(item);
        }

        //散客不参与排序，永远放在顶部
        DrpModel model = BillingDataManager.getInstance().getSankeModel();
        if (model != null) {
            GroupItem flag = new GroupItem();
            flag.setData("散客");
            flag.setType(0);
            GroupItem item = new GroupItem();
            DistributorModel drpModel = new DistributorModel();
            drpModel.id = model.value;
            drpModel.name = "散客";
            drpModel.flag = "散客";
            drpModel.py = "sanke";
            drpModel.mnemonic = "SK";

            drpModel.status = "Confirmed";
            item.setData(drpModel);
            item.setType(1);
            item.isTop = true;
            item.isBottom = true;
            //判断是否包含
            String key = searchEdit.getText().toString();
            boolean isContain = false;
            if (!StringUtil.isEmpty(key)) {
                if (mDrpsHelper.contains("散客", key) || mDrpsHelper.contains("sanke", key)
                        || mDrpsHelper.contains("SK", key)) {
                    isContain = true;//包含
                }
            } else {
                isContain = true;
            }
            if (isContain) {
                dataList.add(flag);
                dataList.add(item);
            }
            // Preselection is applied even when the row is hidden by the search.
            if (drp_co_ids != null && drp_co_ids.contains(drpModel.id)) {
                item.isSelected = true;
            }
        }
        // Each returned flag becomes a header, followed by every buyer whose flag equals it
        // ignoring case.
        ArrayList<String> flags = mDrpsHelper.getFlagList(drpList, this, mLetterIndexView);
        for (String flag : flags) {
            GroupItem flagItem = new GroupItem();
            flagItem.setData(flag);
            flagItem.setType(0);
            dataList.add(flagItem);
            ArrayList<DistributorModel> modelList = new ArrayList<>();
            for (DistributorModel model1 : drpList) {
                if (model1.flag.equalsIgnoreCase(flag)) {
                    modelList.add(model1);
                }
            }
            // Sorted by pinyin when both buyers have one, so "li" comes before "wang"; otherwise
            // names are compared directly.
            Collections.sort(modelList, new Comparator<DistributorModel>() {
                @Override
                public int compare(DistributorModel o1, DistributorModel o2) {
                    if (o1.py != null && o2.py != null) {
                        return o1.py.compareTo(o2.py);
                    } else {
                        return o1.name.compareTo(o2.name);
                    }
                }
            });
            for (int i = 0; i < modelList.size(); i++) {
                DistributorModel drpModel = modelList.get(i);
                GroupItem item = new GroupItem();
                item.setData(drpModel);
                item.setType(1);
                dataList.add(item);
                // For a group of three, the first row gets isTop, the last isBottom and the middle
                // neither; a group of one gets both.
                if (i == 0) {//第一条数据，头部的圆角
                    item.isTop = true;
                    if (modelList.size() == 1) {//只有一条数据,都是圆角
                        item.isBottom = true;
                    }
                    if (i < modelList.size() - 1 && !modelList.get(i + 1).flag.equalsIgnoreCase(flag) && modelList.get(i).flag.equalsIgnoreCase(flag)) {
                        item.isBottom = true;
                    }
                } else if (i == modelList.size() - 1) {//最后一条数据，底部的圆角
                    if (!modelList.get(i - 1).flag.equalsIgnoreCase(flag) && modelList.get(i).flag.equalsIgnoreCase(flag)) {
                        //上一条不是当前首字母，是当前首字母则顶部圆角
                        item.isTop = true;
                    }
                    item.isBottom = true;
                } else {
                    if (!modelList.get(i - 1).flag.equalsIgnoreCase(flag)
                            && modelList.get(i).flag.equalsIgnoreCase(flag)) {
                        item.isTop = true;
                    }
                    if (i < modelList.size() - 1) {
                        if (!modelList.get(i + 1).flag.equalsIgnoreCase(flag) && modelList.get(i).flag.equalsIgnoreCase(flag)) {
                            item.isBottom = true;
                        }
                    }
                }
                // Marks buyers the caller passed in as already chosen.
                if (drp_co_ids != null && drp_co_ids.contains(drpModel.id)) {
                    item.isSelected = true;
                }
            }
        }
        // A trailing type 0 row with empty text; onHit never matches it, since it only compares
        // against touched letters.
        GroupItem footer = new GroupItem();
        footer.setData("");
        footer.setType(0);
        dataList.add(footer);
        // The adapter is updated on the main thread so showAllDrps can run from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh();
                dismissProgress();
                mAdapter.setNewData(dataList);
            }
        });
    }
}
