/*
 * Lets the user pick a purchaser (采购商). The pick is either a single row returned on tap or, when
 * opened from GoodsSaleFiliterActivity, a multi-selection returned on commit. Rows are read first
 * from a local xUtils table of DistributorModel. If that table is empty, or on pull-to-refresh,
 * they are fetched from the CustomerList web call, shown, and written back to the table on a
 * background thread. Lists shorter than pageSize are rendered by showAllDrps as letter-grouped
 * sections that also drive the LetterIndexView; larger or searched lists go through showSomeDrps
 * as a flat list. When opened from the billing page, a new-purchaser result (request code 10) or
 * an AddDrpEvent ends the screen with that purchaser.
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
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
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
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.adapter.ChooseDrpAdapter;
import com.tortarel.juhuotong.ui.setting.activity.DrpDetialActivity;
import com.tortarel.juhuotong.ui.setting.model.bean.CustomerModel;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.ex.DbException;

/**
 * 选分销商
 */
public class ChooseDrp2Activity extends BaseActivity {
    private TextView hintText;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LetterIndexView mLetterIndexView;
    private ChooseDrpAdapter mAdapter;
    private TextView qtyText;
    private EditText searchEdit;
    /**
     * Caller tag from the "from" extra. Empty means a tap returns one row;
     * "GoodsSaleFiliterActivity" switches to multi-select with reset and commit buttons; any other
     * value makes item taps do nothing.
     */
    private String from;
    /**
     * Ids chosen by the caller. Any row whose id is in this list starts selected when showAllDrps
     * builds the list, and its size is the initial selected count.
     */
    public ArrayList<String> drp_co_ids;
    private ImageView mAddImgView;
    private ArrayList<String> letterArrayList = new ArrayList<>();
    /**
     * Serves both as the row limit for an unfiltered database query and as the threshold between
     * grouped and flat display. A full query that returns exactly 2000 rows is shown flat.
     */
    private int pageSize = 2000;
    /**
     * True when the "isFromBillingPage" extra is set; only then does a newly added purchaser
     * immediately become this screen's result.
     */
    private boolean mIsFromBillingPage;
    private boolean needAllDrpItem;//是否需要显示“全部采购商”

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        barColor = "#ffffff";

        super.onCreate(savedInstanceState);

        // Registered here so onEventMainThread receives AddDrpEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_choose_drp);

        initTitleBar();

        initView();
        
        // The indicator is dismissed later by showAllDrps, showSomeDrps, showEmptyDrps or the
        // network failure branch.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs off the main thread, and an empty key matches every row up to
                // pageSize. For example, 150 cached rows give the grouped view, 2000 give the flat
                // view, and none triggers getDrpList.
                List<DistributorModel> models = getDrpModels("");
                if (models != null && !models.isEmpty()) {
                    if (models.size() < pageSize)
                        showAllDrps((ArrayList<DistributorModel>) models);
                    else
                        showSomeDrps((ArrayList<DistributorModel>) models);
                } else
                    // 本地无数据时从网络拉取，需在主线程操作界面
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDrpList();
                        }
                    });
            }
        }).start();

    }

    /**
     * Sets up the title and the add-purchaser button, and reads the isFromBillingPage and
     * needAllDrpItem extras that later steps depend on.
     */
    void initTitleBar() {
        initTitleLayout("选择采购商");
        mIsFromBillingPage = getIntent().getBooleanExtra("isFromBillingPage", false);
        mAddImgView = (ImageView) findViewById(R.id.top_right_btn);
        mAddImgView.setBackgroundResource(R.drawable.add);
        mAddImgView.setVisibility(View.VISIBLE);
        int padding = ViewUtil.dp2px(this, 5);
        mAddImgView.setPadding(padding, padding, padding, padding);
        TextView textView = (TextView) findViewById(R.id.right_text_view);
        textView.setText("添加采购商");
        View rightGroupView = findViewById(R.id.right_group);
        // The customer-management permission is read once here. Without it the button is dimmed to
        // 40% opacity and a tap only shows a toast.
        boolean isShowCustom = JustSP.getInstance().isShow("@更多-客户管理");

        needAllDrpItem = getIntent().getBooleanExtra("needAllDrpItem", false);

        rightGroupView.setAlpha(isShowCustom ? 1 : 0.4f);
        rightGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isShowCustom) {
                    showToast("无权限操作");
                    return;
                }

                // A second, narrower permission for creating purchasers is checked at tap time.
                if (!JustSP.getInstance().isShow("@更多-客户管理-新建采购商")) {
                    showToast("您没有添加采购商的权限，可以联系管理员开通");
                    return;
                }

                Intent intent = new Intent(ChooseDrp2Activity.this, AddDrpsActivity.class);
                intent.putExtra("isDefaultAddress", true);
                // Request code 10 is the one onActivityResult looks for to take the newly created
                // purchaser.
                startActivityForResult(intent, 10);
            }
        });
    }

    /**
     * Builds the list, search box, tap handling, bottom buttons and letter index. It reads the
     * from and drp_co_ids extras, which the tap handlers and showAllDrps rely on.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new TopLayoutManager(this));
        mAdapter = new ChooseDrpAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The adapter shows this view whenever setNewData gets an empty list, as showEmptyDrps
        // does.
        mAdapter.setEmptyView(R.layout.layout_empty_pill_refresh);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        // Pull-to-refresh always goes to the network, which also replaces the local cache on
        // success.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getDrpList();
            }
        });
        from = getIntent().getStringExtra("from");
        drp_co_ids = getIntent().getStringArrayListExtra("drp_co_ids");
        qtyText = (TextView) findViewById(R.id.tv_qty);
        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Each change re-queries the local table. The text is lowercased here and
                // uppercased again in getDrpModels.
                doSearch(searchEdit.getText().toString().toLowerCase());
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a tap that arrives after the data was replaced with a shorter
                // list.
                if (position >= mAdapter.getData().size()) return;
                GroupItem groupItem = mAdapter.getData().get(position);
                // Single-choice mode returns the tapped row both as a DrpModel and as a JSON
                // string of id and name, e.g. {"id":"12","name":"abc"}.
                if (StringUtil.isEmpty(from)) {
                    Intent intent = new Intent();
                    DistributorModel drpModel = (DistributorModel) groupItem.getData();
                    DrpModel model = new DrpModel(drpModel.id, drpModel.name);
                    intent.putExtra("drpModel", model);
                    JSONObject obj = new JSONObject();
                    obj.put("id", model.value);
                    obj.put("name", model.text);
                    intent.putExtra("drpStr", obj.toJSONString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (from.equals("GoodsSaleFiliterActivity")) {
                    // Multi-select mode toggles the row and recounts every selected item row
                    // through getDrpArray.
                    groupItem.isSelected = !groupItem.isSelected;
                    mAdapter.notifyItemChanged(position);
                    qtyText.setText("已选数量 " + getDrpArray().size() + "  ");
                }
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseDrp2Activity.this, DrpDetialActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        // The bottom bar with reset and commit exists only in multi-select mode.
        if (!StringUtil.isEmpty(from) && from.equals("GoodsSaleFiliterActivity")) {
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Reset clears the flag on every row and redraws the whole list at once.
                    List<GroupItem> list = mAdapter.getData();
                    if (list != null) {
                        Iterator<GroupItem> it = list.iterator();
                        while (it.hasNext()) {
                            it.next().isSelected = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        qtyText.setText("已选数量 0  ");
                    }
                }
            });
            findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Commit returns the selected rows as an ArrayList of DrpModel under
                    // "drpModels".
                    Intent intent = new Intent();
                    intent.putExtra("drpModels", getDrpArray());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // The initial count comes from the preselected ids, before any list is loaded.
        if (drp_co_ids != null)
            qtyText.setText("已选数量  " + drp_co_ids.size());

        hintText = (TextView) findViewById(R.id.tv_hint);
        mLetterIndexView = (LetterIndexView) findViewById(R.id.letter);
        // Touching a letter shows it in the hint and scrolls until the matching section title sits
        // at the top. A letter with no title row leaves the scroll position unchanged.
        mLetterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String s) {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(s);
                List<GroupItem> list = mAdapter.getData();
                for (GroupItem groupItem : list) {
                    // Only title rows (type 0) carry a String as data, so the cast comes after the
                    // type check, and the first match wins.
                    if (groupItem.getItemType() == 0) {
                        if (s.equalsIgnoreCase((String) groupItem.getData())) {
                            int index = list.indexOf(groupItem);
                            LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                            manager.scrollToPositionWithOffset(index, 0);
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

    /**
     * Finds cached rows whose name, co_name, py or mnemonic contains the uppercased key, e.g. "sk"
     * becomes the pattern "%SK%". An empty key returns up to pageSize rows and any other key at
     * most 100. If the query throws, it returns null, and callers treat null as no result.
     */
    public List<DistributorModel> getDrpModels(String searchKey) {
        searchKey = searchKey.toUpperCase();
        List<DistributorModel> list = null;
        try {
            list = DbHelper.getDb().selector(DistributorModel.class)
                    .where("name", "like", "%" + searchKey + "%")
                    .or("co_name", "like", "%" + searchKey + "%")
                    .or("py", "like", "%" + searchKey + "%")
                    .or("mnemonic", "like", "%" + searchKey + "%")
                    .limit(StringUtil.isEmpty(searchKey) ? pageSize : 100)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Collects selected item rows (type 1) in list order and turns each into a DrpModel that
     * carries only id and name.
     */
    private ArrayList<DrpModel> getDrpArray() {
        ArrayList<DrpModel> drpModels = new ArrayList<>();
        List<GroupItem> list = mAdapter.getData();
        if (list != null) {
            for (GroupItem groupItem : list) {
                if (groupItem.getItemType() == 1 && groupItem.isSelected) {
                    DistributorModel drpModel = (DistributorModel) groupItem.getData();
                    drpModels.add(new DrpModel(drpModel.id, drpModel.name));
                }
            }
        }
        return drpModels;
    }

    /**
     * 网络请求数据
     */
    private void getDrpList() {
        // The search box is cleared before the request, so showAllDrps, which checks the box, can
        // add the 全部采购商 row.
        searchEdit.setText("");
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        getIntent().getBooleanExtra("allStatus", false);
        // The request sends one JSON string parameter with an empty status and type partner_a.
        jsonObject.put("status", "");
        jsonObject.put("type", "partner_a");
        params.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx", "CustomerList", params, new RequestCallBack<CustomerModel>() {
            @Override
            public void onSuccess(final CustomerModel model, String desc) {
                // A missing partner_a list becomes an empty list, so the 散客 row below can still be
                // added and the list shown.
                final ArrayList<DistributorModel> partners = model.partner_a != null ? model.partner_a : new ArrayList<DistributorModel>();

                // When the response names a guest company, a synthetic 散客 row with status
                // Confirmed is put at index 0, where showAllDrps looks for it.
                if (!StringUtil.isEmpty(model.guest_co_id)) {
                    DistributorModel drpModel = new DistributorModel();
                    drpModel.id = model.guest_co_id;
                    drpModel.name = "散客";
                    drpModel.flag = "散客";
                    drpModel.py = "sanke";
                    drpModel.mnemonic = "SK";
                    drpModel.status = "Confirmed";
                    partners.add(0, drpModel);

                    DrpModel sankeDrp = new DrpModel(model.guest_co_id, "散客", "散客", "", "sanke", "sk");

                    // The guest record is stored in BillingDataManager only if none is stored yet;
                    // an existing one is kept.
                    if (BillingDataManager.getInstance().getSankeModel() == null)
                        BillingDataManager.getInstance().setSankeModel(sankeDrp);
                }

                // showAllDrps runs on this thread before the save thread below starts. It removes
                // the leading 散客 row and, unless allStatus is set, every hidden row from the list
                // it gets, so it is given a copy and the cache stores the full list. showSomeDrps
                // leaves the list as it is.
                if (partners.size() < pageSize)
                    showAllDrps(new ArrayList<DistributorModel>(partners));
                else
                    showSomeDrps(partners);
                // Only a real server list replaces the cache, and the saved list includes the 散客
                // row when one was added.
                if (model.partner_a != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // All cached rows are deleted before saving, so the table holds
                                // the latest response instead of accumulating rows.
                                DbHelper.getDb().delete(DistributorModel.class);
                                DbHelper.getDb().save(partners);
                            } catch (DbException e) {
                                try {
                                    // If the delete or save fails, the table is dropped and the
                                    // save tried once more; a second failure is only logged.
                                    DbHelper.getDb().dropTable(DistributorModel.class);
                                    DbHelper.getDb().save(partners);
                                } catch (DbException dbException) {
                                    dbException.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                // On failure the current list stays as it was. The progress and refresh indicators
                // are stopped and an error dialog is shown.
                dismissProgress();
                JhtDialog.showError(ChooseDrp2Activity.this, desc);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 把数据按首字母分组
     */
    private ArrayList<String> getFlagList(List<DistributorModel> models) {
        // Returns the distinct uppercased flags of visible models in order of first appearance, so
        // flags a, B, A give [A, B]; letters are not sorted. Unless allStatus is true, it also
        // removes from the given list each model whose status is not Confirmed or whose enabled is
        // "false", so the caller's list shrinks. The letter bar is updated on the main thread
        // because this can run on a worker thread.
        ArrayList<String> letterList = new ArrayList<>();
        ArrayList<DistributorModel> hideList = new ArrayList<>();
        boolean isAll = getIntent().getBooleanExtra("allStatus", false);
        for (DistributorModel model : models) {
            boolean needHidden = false;
            if (!isAll)//非全部状态时，只显示已启用的
                needHidden = !model.status.equalsIgnoreCase("Confirmed") || model.enabled.equalsIgnoreCase("false");
            // A model with an empty flag adds no letter and so gets no section in showAllDrps.
            if (!StringUtil.isEmpty(model.flag) && !letterList.contains(model.flag.toUpperCase()) && !needHidden)
                letterList.add(model.flag.toUpperCase());
            if (needHidden) hideList.add(model);
        }
        if (!isAll)
            models.removeAll(hideList);
        final String[] letters = new String[letterList.size()];
        for (int i = 0; i < letterList.size(); i++) {
            letters[i] = letterList.get(i);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLetterIndexView.setVisibility(View.VISIBLE);
                mLetterIndexView.setLetters(letters);
                mLetterIndexView.invalidate();
            }
        });
        return letterList;
    }

    /**
     * 把数据按首字母分组
     */
    private ArrayList<String> getFlagList2(List<DrpModel> models) {
        // Does the same grouping for DrpModel. Here a model is hidden when allStatus is false and
        // its statu text contains 停用, and hidden entries are removed from the given list.
        ArrayList<String> letterList = new ArrayList<>();
        ArrayList<DrpModel> hideList = new ArrayList<>();
        boolean isAll = getIntent().getBooleanExtra("allStatus", false);
        for (DrpModel model : models) {
            boolean needHidden = false;
            if (!isAll)//非全部状态时，只显示已启用的
                needHidden = model.statu.contains("停用");
            if (!StringUtil.isEmpty(model.flag) && !letterList.contains(model.flag.toUpperCase()) && !needHidden)
                letterList.add(model.flag.toUpperCase());
            if (needHidden) hideList.add(model);
        }
        if (!isAll)
            models.removeAll(hideList);
        final String[] letters = new String[letterList.size()];
        for (int i = 0; i < letterList.size(); i++) {
            letters[i] = letterList.get(i);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLetterIndexView.setVisibility(View.VISIBLE);
                mLetterIndexView.setLetters(letters);
                mLetterIndexView.invalidate();
            }
        });
        return letterList;
    }

    /**
     * Uses the grouped view only for an empty key with fewer than pageSize rows; any non-empty key
     * gives the flat list of at most 100 matches. A null result leaves the current list unchanged.
     */
    private void doSearch(String keyWord) {
        List<DistributorModel> models = getDrpModels(keyWord);
        if (models == null) return;
        if (models.size() < pageSize && StringUtil.isEmpty(keyWord))
            showAllDrps((ArrayList<DistributorModel>) models);
        else
            showSomeDrps((ArrayList<DistributorModel>) models);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10) {
            if (searchEdit != null)
                searchEdit.setText("");
            // The search is cleared and BillingDataManager's guest record is reset whenever a
            // purchaser was created, whether or not this screen then returns it.
            BillingDataManager.getInstance().initSankeDrp(null);
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");

            if (mIsFromBillingPage && !StringUtil.isEmpty(id)) {
                Intent intent = new Intent();
                // Pinyin fields come from the name: the first letter of the full pinyin, the
                // uppercased full pinyin, and the uppercased initials.
                DrpModel drpModel = new DrpModel(id, name, PinYinCodeUtil.getPinYin(name).substring(0, 1), "", PinYinCodeUtil.getPinYin(name).toUpperCase(), PinYinCodeUtil.getPinYinHeadChar(name).toUpperCase());

                DistributorModel distributorModel = new DistributorModel();
                distributorModel.name = drpModel.text;
                distributorModel.id = drpModel.value;
                distributorModel.py = drpModel.pinyin;
                distributorModel.mnemonic = drpModel.pinyinHeader;
                // The cached row's flag is its first initial, matching how showAllDrps groups by
                // flag. Status Confirmed and enabled True keep it visible under the default
                // filters.
                if (!StringUtil.isEmpty(distributorModel.mnemonic))
                    distributorModel.flag = distributorModel.mnemonic.substring(0, 1);
                distributorModel.status = "Confirmed";
                distributorModel.enabled = "True";

                try {
                    // Saving to the local table lets later local searches find the new purchaser
                    // without a network refresh. A failed save is only logged, and the result is
                    // still returned.
                    DbHelper.getDb().saveBindingId(distributorModel);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                intent.putExtra("drpModel", drpModel);
                JSONObject obj = new JSONObject();
                obj.put("id", drpModel.value);
                obj.put("name", drpModel.text);
                intent.putExtra("drpStr", obj.toJSONString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 添加采购商事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddDrpEvent event) {
        // Ends the screen the same way as onActivityResult, but from an EventBus post on the main
        // thread, and without writing the purchaser to the local table.
        if (searchEdit != null)
            searchEdit.setText("");

        BillingDataManager.getInstance().initSankeDrp(null);

        if (mIsFromBillingPage && !StringUtil.isEmpty(event.id)) {
            Intent intent = new Intent();
            DrpModel model = new DrpModel(event.id, event.name);
            intent.putExtra("drpModel", model);
            JSONObject obj = new JSONObject();
            obj.put("id", model.value);
            obj.put("name", model.text);
            intent.putExtra("drpStr", obj.toJSONString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no event reaches this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void showAllDrps(final ArrayList<DistributorModel> models) {
        // A null or empty list clears the adapter and stops the progress and refresh indicators.
        if (models == null || models.isEmpty()) {
            showEmptyDrps();
            return;
        }

        // Rows are built in display order: an optional 全部采购商 row, an optional 散客 section, one
        // titled section per letter, then an empty trailing title row. Title rows are type 0 with
        // a String; item rows are type 1 with a DistributorModel.
        final List<GroupItem> allDatas = new ArrayList<>();
        // 加入全部采购商
        if (needAllDrpItem && StringUtil.isEmpty(searchEdit.getText().toString())) {
            // The 全部采购商 row has an empty id and forms a one-row group. It appears only when
            // needAllDrpItem is set and the search box is empty.
            DistributorModel model = new DistributorModel();
            model.name = "全部采购商";
            model.id = "";
            model.status = "Confirmed";

            GroupItem allDrp = new GroupItem();
            allDrp.setData(model);
            allDrp.setType(1);
            allDrp.isTop = true;
            allDrp.isBottom = true;

            allDatas.add(allDrp);
        }

        // The 散客 row is recognised only at index 0, where getDrpList puts it. It is then removed
        // from the list so it does not also appear under a letter, which is why getDrpList passes
        // a copy.
        if (models.get(0).name.equals("散客")) {
            GroupItem titleItem = new GroupItem();
            titleItem.setData("散客");
            titleItem.setType(0);
            allDatas.add(titleItem);

            GroupItem groupItem = new GroupItem();
            groupItem.setData(models.get(0));
            groupItem.setType(1);
            groupItem.isTop = true;
            groupItem.isBottom = true;
            allDatas.add(groupItem);

            if (drp_co_ids != null && drp_co_ids.contains(models.get(0).id)) {
                groupItem.isSelected = true;
            }

            models.remove(0);
        }

        // getFlagList also drops hidden models from this list, so the neighbour checks below see
        // only visible rows.
        letterArrayList = getFlagList(models);
        for (String letter : letterArrayList) {
            GroupItem titleItem = new GroupItem();
            titleItem.setData(letter);
            titleItem.setType(0);
            allDatas.add(titleItem);
            // Every model is scanned for each letter, so a letter's rows keep their list order,
            // and the work grows with letters times models.
            for (int i = 0; i < models.size(); i++) {
                DistributorModel jhtModel = models.get(i);
                if (jhtModel.flag.equalsIgnoreCase(letter)) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(jhtModel);
                    groupItem.setType(1);
                    allDatas.add(groupItem);

                    //判断组类型是否只有一个
                    if (i == 0) {//首个
                        // isTop and isBottom compare a row with its neighbouring models, so group
                        // edges come out right only when models sharing a flag are adjacent. With
                        // flags A, A, B, index 0 is top only, index 1 is bottom only, and index 2
                        // is both.
                        groupItem.isTop = true;
                        if (models.size() == 1)
                            groupItem.isBottom = true;
                        if (i < models.size() - 1 && !models.get(i + 1).flag.equalsIgnoreCase(letter) && models.get(i).flag.equalsIgnoreCase(letter)) {
                            groupItem.isBottom = true;
                        }
                    } else if (i == models.size() - 1) {//最后一个
                        if (!models.get(i - 1).flag.equalsIgnoreCase(letter) && models.get(i).flag.equalsIgnoreCase(letter)) {
                            groupItem.isTop = true;
                        }
                        groupItem.isBottom = true;
                    } else {//处于首和尾中间
                        if (!models.get(i - 1).flag.equalsIgnoreCase(letter) && models.get(i).flag.equalsIgnoreCase(letter)) {
                            groupItem.isTop = true;
                        }

                        if (i < models.size() - 1 && !models.get(i + 1).flag.equalsIgnoreCase(letter) && models.get(i).flag.equalsIgnoreCase(letter)) {
                            groupItem.isBottom = true;
                        }
                    }

                    // Preselection from drp_co_ids applies to letter rows just as it does to the
                    // 散客 row.
                    if (drp_co_ids != null && drp_co_ids.contains(jhtModel.id)) {
                        groupItem.isSelected = true;
                    }
                }
            }
        }

        // An empty title row is appended after the last section in every grouped list.
        GroupItem titleItem = new GroupItem();
        titleItem.setData("");
        titleItem.setType(0);
        allDatas.add(titleItem);

        // The list may be built on a worker thread, so it is handed to the adapter on the main
        // thread, where the indicators are also stopped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh();
                dismissProgress();
                mAdapter.setNewData(allDatas);
            }
        });
    }

    /**
     * 显示部分数据展示，不分界
     */
    private void showSomeDrps(ArrayList<DistributorModel> models) {
        // Flat mode has no titles, no 散客 section, no letter-bar update and no preselection from
        // drp_co_ids.
        if (models == null || models.isEmpty()) {
            showEmptyDrps();
            return;
        }
        final List<GroupItem> allDatas = new ArrayList<>();
        // 加入全部采购商
        if (needAllDrpItem && StringUtil.isEmpty(searchEdit.getText().toString())) {
            DistributorModel model = new DistributorModel();
            model.name = "全部采购商";
            model.id = "";
            model.status = "Confirmed";

            GroupItem allDrp = new GroupItem();
            allDrp.setData(model);
            allDrp.setType(1);
            allDrp.isTop = true;
            allDrp.isBottom = true;

            allDatas.add(allDrp);
        }

        // Hidden rows are skipped by the same rule as in getFlagList, but the passed list itself
        // is left unchanged.
        boolean isShowAll = getIntent().getBooleanExtra("allStatus", false);
        for (DistributorModel model : models) {
            boolean needHidden = false;
            if (!isShowAll) {//非全部状态时，只显示已启用的
                needHidden = !model.status.equalsIgnoreCase("Confirmed") || model.enabled.equalsIgnoreCase("false");
            }

            if (needHidden) continue;
            GroupItem groupItem = new GroupItem();
            groupItem.setData(model);
            groupItem.setType(1);
            allDatas.add(groupItem);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh();
                dismissProgress();
                mAdapter.setNewData(allDatas);
            }
        });
    }

    /**
     * Replaces the data with an empty list on the main thread, which shows the empty view set in
     * initView.
     */
    private void showEmptyDrps() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh();
                dismissProgress();
                mAdapter.setNewData(new ArrayList<GroupItem>());
            }
        });
    }

}
