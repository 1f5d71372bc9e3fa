/*
 * Edits one rule that limits which products may be sold to which distribution levels: the screen
 * loads the stored rule, lets the user tick levels and pick products, then saves or deletes it
 * through the item web API. The title's right-hand text is the mode switch, its selected state
 * meaning edit mode. switchStatu flips that state and keeps the add and delete buttons, the
 * adapter's edit flag and the checkboxes' clickability in step with it. rule_id, filled by the
 * load, decides whether a save creates or updates and whether deletion is offered. Product ids
 * travel as a list to and from SelectProductsActivity, and as comma-joined strings to the server.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.goods.activity.SelectProductsActivity;
import com.tortarel.juhuotong.ui.setting.adapter.GoodsSaleLimitAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsSaleLimitActivity extends BaseActivity implements View.OnClickListener {

    private GridLayout drpLevelGridLayout;

    private RecyclerView mRecyclerView;
    private Button addBtn;
    private Button delBtn;
    private GoodsSaleLimitAdapter mAdapter;
    TextView rightText;

    /**
     * Holds the level checkboxes in grid order, filled from the grid's children in initView; each
     * box's tag is the level value that is sent to the server and matched against the loaded rule.
     */
    private CheckBox[] drpLevelCheckBoxArray = new CheckBox[5];
    /**
     * Stays empty until the load returns a rule id; while it is empty, a save creates a new rule
     * and the delete button stays hidden.
     */
    private String rule_id;
    /**
     * Once the user confirms one removal, later removals on this screen skip the dialog.
     */
    private boolean hasConfirmRemove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_limit);
        initView();
        // The title text stays hidden until this request succeeds, so edit mode cannot start
        // before the stored rule is on screen.
        loadDrpItemRule();
    }

    private void initView() {
        initTitleLayout("限定商品销售设置");
        rightText = findViewById(R.id.right_title_text_view);
        rightText.setVisibility(View.GONE);
        rightText.setText("编辑");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means edit mode, so a tap there saves; otherwise it enters edit mode.
                // The save's success handler then leaves edit mode for an existing rule or closes
                // the screen for a new one.
                if (rightText.isSelected()) {
                    saveDrpItemRule();

                } else {
                    switchStatu();
                }
            }
        });

        addBtn = findViewById(R.id.btn_add_goods);
        addBtn.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new GoodsSaleLimitAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);


        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Taps remove products only in edit mode; the first dialog listener is empty, so
                // cancelling keeps the item.
                if (rightText.isSelected()) {
                    if (!hasConfirmRemove) {
                        JhtDialog.showConfirm(GoodsSaleLimitActivity.this,
                                "确认移除" + mAdapter.getData().get(position) + "?",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hasConfirmRemove = true;
                                        mAdapter.remove(position);

                                    }
                                });
                    } else {
                        mAdapter.remove(position);
                    }
                }
            }
        });

        drpLevelGridLayout = findViewById(R.id.grid_drp);
        // Every child of the grid is cast to CheckBox, and its index decides its slot in the
        // array.
        for (int i = 0; i < drpLevelGridLayout.getChildCount(); i++) {
            drpLevelCheckBoxArray[i] = (CheckBox) drpLevelGridLayout.getChildAt(i);
        }

        delBtn = findViewById(R.id.btn_del);
        delBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if (v == addBtn) {

            Intent intent = new Intent(GoodsSaleLimitActivity.this, SelectProductsActivity.class);
            // The current ids go out as the iIdList extra, and the list the picker returns under
            // the same key replaces the whole adapter list in onActivityResult.
            ArrayList<String> currentStringList = (ArrayList<String>) mAdapter.getData();
            if (currentStringList != null) {
                intent.putExtra("iIdList", currentStringList);
            }

            // onActivityResult does not check this request code; any RESULT_OK result is read as a
            // product list.
            startActivityForResultAni(intent, 0X0A);

        } else if (v == delBtn) {

            JhtDialog.showConfirm(GoodsSaleLimitActivity.this, "确认删除该策略？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    deleteRule();
                }
            });
        }
    }

    private void switchStatu() {
        rightText.setSelected(!rightText.isSelected());
        rightText.setText(rightText.isSelected() ? "保存" : "编辑");
        addBtn.setVisibility(rightText.isSelected() ? View.VISIBLE : View.GONE);
        // Delete is shown only outside edit mode and only for a stored rule, so a rule that was
        // never saved cannot be deleted.
        delBtn.setVisibility((!rightText.isSelected() && !StringUtil.isEmpty(rule_id)) ? View.VISIBLE : View.GONE);

        // The adapter's edit flag changes how every item is drawn, so all items are redrawn.
        mAdapter.setEditStatu(rightText.isSelected());
        mAdapter.notifyDataSetChanged();

        for (int i = 0; i < drpLevelGridLayout.getChildCount(); i++) {
            // Checkboxes accept taps only in edit mode.
            drpLevelCheckBoxArray[i].setClickable(rightText.isSelected());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; any other result leaves the product list as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                ArrayList<String> stringList = data.getStringArrayListExtra("iIdList");
                mAdapter.setNewData(stringList);
                break;
        }
    }

    /**
     * Joins the adapter's ids with commas: ["A", "B"] builds "A,B," and the trailing comma is cut
     * to give "A,B". An empty list gives an empty string.
     */
    private String getIIds() {

        String iids = "";

        List<String> list = mAdapter.getData();
        if (list != null) {
            for (String iid : list) {
                iids += iid + ",";
            }
        }


        if (iids.endsWith(",")) {
            iids = iids.substring(0, iids.length() - 1);
        }

        return iids;
    }


    /**
     * Joins the tags of the ticked boxes the same way, in grid order; with no box ticked the
     * result is empty.
     */
    private String getDrlLevelStr() {

        String drl_level_list = "";

        for (CheckBox checkBox : drpLevelCheckBoxArray) {

            if (checkBox.isChecked()) {

                drl_level_list += (String) checkBox.getTag() + ",";
            }
        }

        if (drl_level_list.endsWith(",")) {
            drl_level_list = drl_level_list.substring(0, drl_level_list.length() - 1);
        }

        return drl_level_list;
    }

    /**
     * Sends the whole rule as one JSON string argument; enabled is always the string "true".
     */
    private void saveDrpItemRule() {

        List<Object> argvs = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("drp_level_list", getDrlLevelStr());
        jsonObject.put("enabled", "true");
        jsonObject.put("i_id_list", getIIds());

        // rule_id is added only when the load supplied one, which is the case in which success
        // keeps the screen open.
        if (!StringUtil.isEmpty(rule_id)) {
            jsonObject.put("rule_id", rule_id);
        }

        argvs.add(jsonObject.toJSONString());

        DialogJst.startLoading(this);

        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "SaveDrpItemRule", argvs, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String description) {
                DialogJst.stopLoading();

                // A new rule closes the screen once saved; an existing one returns to view mode,
                // which also shows the delete button again.
                if (StringUtil.isEmpty(rule_id)) {
                    showToast("添加成功");
                    finish();
                } else {
                    showToast("保存成功");
                    switchStatu();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSaleLimitActivity.this, msg);
            }
        });
    }

    /**
     * Fills the checkboxes, rule_id and product list from the stored rule; any key that is absent
     * leaves that part of the screen untouched.
     */
    private void loadDrpItemRule() {

        DialogJst.startLoading(this);

        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetDrpItemRule", new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String description) {

                DialogJst.stopLoading();

                // Shown after any successful reply, even one without data, so a user with no
                // stored rule can still create one.
                rightText.setVisibility(View.VISIBLE);

                if (data == null) return;

                // The reply is read as a JSON string; a null reply leaves the screen empty.
                JSONObject jsonObject = JSONObject.parseObject((String) data);
                if (jsonObject == null) return;

                if (jsonObject.containsKey("drp_level_list")) {

                    String drl_levels = jsonObject.getString("drp_level_list");

                    // Each checkbox whose tag equals any listed level is ticked, and none is
                    // unticked here: "1,3" ticks only the boxes tagged 1 and 3.
                    String[] drl_levelArrays = drl_levels.split(",");

                    if (drl_levelArrays.length > 0) {

                        for (int i = 0; i < drpLevelCheckBoxArray.length; i++) {

                            for (int j = 0; j < drl_levelArrays.length; j++) {

                                if (((String) drpLevelCheckBoxArray[i].getTag()).equals(drl_levelArrays[j])) {

                                    drpLevelCheckBoxArray[i].setChecked(true);
                                }

                            }
                        }

                    }

                }

                if (jsonObject.containsKey("rule_id")) {

                    rule_id = jsonObject.getString("rule_id");

                    if (!StringUtil.isEmpty(rule_id)) {
                        delBtn.setVisibility(View.VISIBLE);
                    }
                }

                if (jsonObject.containsKey("i_id_list")) {

                    String iid_list = jsonObject.getString("i_id_list");

                    // Returning here skips only the product list, because the levels and rule_id
                    // have already been handled.
                    if (StringUtil.isEmpty(iid_list)) return;


                    String[] iidArrays = iid_list.split(",");

                    if (iidArrays.length > 0) {

                        ArrayList<String> iids = new ArrayList<>();

                        for (int i = 0; i < iidArrays.length; i++) {

                            iids.add(iidArrays[i]);
                        }

                        mAdapter.setNewData(iids);

                    }
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSaleLimitActivity.this, msg);


            }
        });
    }


    private void deleteRule() {

        DialogJst.startLoading(this);


        // The rule id is passed in the query string, not as an argument; on success the screen
        // closes because the rule is gone.
        NetHelper.post("/jht/webapi/item.aspx?rule_id=" + rule_id + "#isAllowReturnValue=true", "RemoveDrpItemRule", new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String description) {
                DialogJst.stopLoading();
                showToast("删除成功");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSaleLimitActivity.this, msg);
            }
        });
    }
}
