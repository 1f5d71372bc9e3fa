/*
 * Shows the records returned by DrpList and filters them on the device. The full reply is kept in
 * allDrpList. doSearch rebuilds the shown list from it whenever the search text changes, the
 * drawer filters are committed or reset, or the list reloads. The level and status filters come
 * from two radio groups in a right-hand drawer and are held as selectedLevel and selecedStatu,
 * where empty means no filter. The search text then matches against name, id or remark. Add, edit
 * and row screens are opened with request code 10, and any RESULT_OK reply reloads the list from
 * the server.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.adapter.DrpListAdapter;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

import java.io.Serializable;
import java.util.ArrayList;

public class DrpListActivity extends MainBaseActivity implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private RecyclerView mRecyclerView;
    private DrpListAdapter mAdapter;
    /**
     * Unfiltered server reply, and null until the first successful load. doSearch always filters
     * from this list, never from the adapter's data.
     */
    private ArrayList<DistributorModel> allDrpList;
    private EditText searchEdit;
    private ImageView menuImg;
    private RadioGroup levelGroup;
    private RadioGroup statuGroup;

    /**
     * "" means any level; otherwise "1" to "5", set by btn_commit.
     */
    private String selectedLevel = "";
    /**
     * "" means any status; otherwise "已启用" or "未启用", compared against each record's statusStr.
     */
    private String selecedStatu = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_list);
        initView();
        initListener();
        getDrpList();
    }

    private void initView() {
        initTitleLayout("分销商管理");
        isShowInputBtn = false;
        mAdapter = new DrpListAdapter(this);
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        searchEdit = findViewById(R.id.ed_search);
        drawerLayout = findViewById(R.id.drawer_layout);
        menuImg = findViewById(R.id.iv_menu);
        levelGroup = findViewById(R.id.group_level);
        statuGroup = findViewById(R.id.group_statu);
    }

    private void initListener() {
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        menuImg.setOnClickListener(this);
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Every text change reruns the full filter over allDrpList.
                doSearch();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_edit) {
                    Intent i = new Intent(DrpListActivity.this, DrpEditActivity.class);
                    // The whole row model is passed, and DrpEditActivity reads it back under
                    // "drpModel".
                    i.putExtra("drpModel", (Serializable) mAdapter.getData().get(position));
                    startActivityForResult(i, 10);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else if (view.getId() == R.id.btn_money_manage) {
                    Intent i = new Intent(DrpListActivity.this, MoneyManageActivity.class);
                    // Only the row's id is passed to MoneyManageActivity.
                    i.putExtra("id", mAdapter.getData().get(position).id);
                    startActivityForResult(i, 10);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else if (view.getId() == R.id.btn_liushui) {
                    // The page URL is MapiConfig.URL_ROOT plus the report path, with the row id as
                    // the drp_co_id query value.
                    String url = MapiConfig.URL_ROOT + "/mobile/h5/pos/storefront/report/salelist.aspx?drp_co_id=" + mAdapter.getData().get(position).id;
                    try {
                        Intent intent = new Intent();
                        intent.setClass(DrpListActivity.this,
                                Class.forName("com.tortarel.JustErp.app.webinfo.JstWebViewActivity"));
                        intent.putExtra("url", url);
                        intent.putExtra("title", "往来流水");
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void doSearch() {
        // Before the first successful load, or when the list is empty, the adapter keeps whatever
        // it already shows.
        if (allDrpList == null || allDrpList.size() <= 0) {
            return;
        }
        ArrayList<DistributorModel> filtered = new ArrayList<>();
        ArrayList<DistributorModel> matched = new ArrayList<>();
        for (DistributorModel model1 : allDrpList) {
            // statusStr is recomputed from status on every pass: exactly "Confirmed" gives "已启用",
            // and anything else gives "未启用". The status filter compares against this value.
            model1.statusStr = model1.status.equals("Confirmed") ? "已启用" : "未启用";
            // A record is kept when both filters pass. With selectedLevel "2" and selecedStatu "",
            // every level-"2" record stays whatever its status. Records with a null level are
            // dropped even when no level is selected.
            if (model1.statusStr != null && (selecedStatu.equals("") || model1.statusStr.equalsIgnoreCase(selecedStatu))
                    && model1.level != null && (selectedLevel.equals("") || model1.level.equalsIgnoreCase(selectedLevel))) {
                filtered.add(model1);
            }
        }
        String inputStr = searchEdit.getText().toString();
        // With no search text the filtered list is shown as is. Otherwise a record is kept if the
        // text occurs in its name, else its id, else its remark. The else-if chain adds each
        // record at most once.
        if (StringUtil.isEmpty(inputStr)) {
            mAdapter.setNewData(filtered);
        } else {
            for (DistributorModel model : filtered) {
                if (model.name != null && model.name.contains(inputStr)) {
                    matched.add(model);
                } else if (model.id != null && model.id.contains(inputStr)) {
                    matched.add(model);
                } else if (model.remark != null && model.remark.contains(inputStr)) {
                    matched.add(model);
                }
            }
            mAdapter.setNewData(matched);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            Intent i = new Intent(DrpListActivity.this, DrpDetialActivity.class);
            startActivityForResult(i, 10);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }else if (v.getId() == R.id.iv_menu) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else if (v.getId() == R.id.btn_reset) {
            // Reset clears both radio groups and both filter values, unhighlights the menu icon
            // and re-filters.
            levelGroup.clearCheck();
            statuGroup.clearCheck();
            drawerLayout.closeDrawers();
            selectedLevel = "";
            selecedStatu = "";
            menuImg.setSelected(false);
            doSearch();
        } else if (v.getId() == R.id.btn_commit) {
            // The checked child at index i becomes level i+1. If nothing is checked, selectedLevel
            // keeps its previous value; only btn_reset clears it.
            for (int i = 0; i < 5; i++) {
                RadioButton b = (RadioButton) levelGroup.getChildAt(i);
                if (b.isChecked()) {
                    selectedLevel = (i + 1) + "";
                    break;
                }
            }
            // The first status button maps to "已启用" and the second to "未启用", the same strings
            // doSearch writes into statusStr.
            for (int i = 0; i < 2; i++) {
                RadioButton b = (RadioButton) statuGroup.getChildAt(i);
                if (b.isChecked()) {
                    if (i == 0) {
                        selecedStatu = "已启用";
                    } else {
                        selecedStatu = "未启用";
                    }
                    break;
                }
            }
            drawerLayout.closeDrawers();
            doSearch();
            // The menu icon is marked selected after any commit.
            menuImg.setSelected(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All launches use request code 10, so a RESULT_OK from any of them reloads the list.
        if(resultCode == Activity.RESULT_OK){
            getDrpList();
        }
    }

    private void getDrpList() {
        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx", "DrpList", new RequestCallBack<ArrayList<DistributorModel>>() {
            @Override
            public void onSuccess(ArrayList<DistributorModel> data, String url) {
                // A null reply keeps the old list. A new list is shown with the current filters
                // and search text applied.
                if (data != null) {
                    allDrpList = data;
                    // The data is shown unfiltered first because doSearch returns early on an
                    // empty list, so an empty reply still clears the old rows.
                    mAdapter.setNewData(data);
                    doSearch();
                }
            }


            @Override
            public void onFailure(int code, String msg) {
                // On failure the current list and filters stay as they were.
                DialogJst.showError(DrpListActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
