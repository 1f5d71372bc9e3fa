/*
 * Lists storage bins fetched from the server and lets the user create a bin through a dialog, or
 * delete bins one at a time or in a checked batch. Every server call goes through NetHelper.post
 * to the same SetBins.aspx path with a different method name (GetBins, Save, Deletes), and each
 * starts a loading indicator that both of its callbacks stop. Selection lives in each BinModel's
 * isChecked flag, which the row checkboxes, the select-all box and the batch-delete button all
 * read or write, so the adapter's data list is the shared state. A successful save reloads the
 * whole list from the server, while a successful delete edits the adapter's list in place.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.adapter.BinAdapter;
import com.tortarel.juhuotong.ui.setting.model.bean.BinModel;
import com.tortarel.juhuotong.ui.setting.model.bean.SaveBinArgModel;
import com.tortarel.juhuotong.ui.setting.widget.CreateBinDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class BinSettingActivity extends BaseActivity {

    /**
     * Created lazily on the first tap of the title button and reused afterwards, so its sure-click
     * listener is attached only once.
     */
    private CreateBinDialog binDialog;
    private RecyclerView mRecyclerView;
    private BinAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Select-all box, kept in step with the rows so that it is checked when every row is checked.
     */
    private CheckBox allBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bin_setting);
        initView();
        // Loads the list once at start-up; later reloads come from pull-to-refresh or a successful
        // save.
        getBins();
    }

    private void initView() {
        initTitleLayout("设置仓位");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mAdapter = new BinAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        allBox = findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 18);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reuses the same load, and both callbacks of getBins call
                // finishRefresh, so the refresh indicator ends on success or failure.
                getBins();
            }
        });
        TextView create = findViewById(R.id.right_title_text_view);
        create.setText("新建");
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateBinDialog();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped child view carries its row's BinModel in its tag, and any child other
                // than the delete view is treated as the row's checkbox.
                BinModel item = (BinModel) view.getTag();
                if (view.getId() != R.id.view_delete) {
                    item.isChecked = ((CheckBox) view).isChecked();
                    List<BinModel> data = mAdapter.getData();
                    // Select-all is recomputed from all rows after each toggle, e.g. rows
                    // [checked, checked, unchecked] break at the third row and leave select-all
                    // unchecked.
                    boolean checkAll = true;
                    for (BinModel d : data) {
                        if (!d.isChecked) {
                            checkAll = false;
                            break;
                        }
                    }
                    allBox.setChecked(checkAll);
                } else {
                    JhtDialog.showConfirm(BinSettingActivity.this, "确认删除?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A single-row delete passes its adapter position, so the success path
                            // can remove just that one row.
                            ArrayList<BinModel> mutiDelete = new ArrayList<>();
                            mutiDelete.add(item);
                            deletes(mutiDelete, position);
                        }
                    });
                }
            }
        });
        findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<BinModel> datas = mAdapter.getData();
                // Nothing happens when the list is empty.
                if (datas == null || datas.size() <= 0) {
                    return;
                }
                // Only checked rows are collected; if none are checked the user is prompted
                // instead of a request being sent.
                ArrayList<BinModel> chooses = new ArrayList<>();
                for (BinModel d : datas) {
                    if (d.isChecked) {
                        chooses.add(d);
                    }
                }
                if (chooses.size() > 0) {
                    JhtDialog.showConfirm(BinSettingActivity.this, "确认删除？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position -1 tells deletes to remove the collected models from the
                            // data list rather than a single row by index.
                            deletes(chooses, -1);
                        }
                    });
                } else {
                    showToast("请勾选需要删除的仓位");
                }
            }
        });
        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the select-all state to every row's flag, then redraws all rows so their
                // checkboxes show the new flags.
                for (BinModel d : mAdapter.getData()) {
                    d.isChecked = allBox.isChecked();
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showCreateBinDialog() {
        if (binDialog == null) {
            binDialog = new CreateBinDialog(this);
            binDialog.setOnSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog hands back the create arguments through the clicked view's tag.
                    SaveBinArgModel model = (SaveBinArgModel) v.getTag();
                    saveBin(model);
                }
            });
        }
        binDialog.show();
    }

    private void getBins() {
        // The request body is a single JSON string argument carrying the wh_id value.
        List<Object> datas = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("wh_id", "1");
        datas.add(json.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/mobile/service/wms/SetBins.aspx", "GetBins", datas, new RequestCallBack<ArrayList<BinModel>>() {
            @Override
            public void onSuccess(ArrayList<BinModel> response, String des) {
                DialogJst.stopLoading();
                mAdapter.setNewData(response);
                // The header and the delete button are revealed only when at least one bin comes
                // back.
                if (response.size() > 0) {
                    findViewById(R.id.layout_head).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
                }
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int errorId, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(BinSettingActivity.this, msg);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    private void saveBin(SaveBinArgModel model) {
        List<Object> datas = new ArrayList<>();
        datas.add(JSONObject.toJSONString(model));
        DialogJst.startLoading(this);
        NetHelper.post("/mobile/service/wms/SetBins.aspx", "Save", datas, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String response, String des) {
                DialogJst.stopLoading();
                showToast("新建成功");
                // After a save the list is reloaded from the server rather than patched locally,
                // then the dialog's inputs are cleared and it is closed so the next create starts
                // empty.
                getBins();
                binDialog.clear();
                binDialog.dismiss();
            }

            @Override
            public void onFailure(int errorId, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(BinSettingActivity.this, msg);
            }
        });
    }

    private void deletes(final ArrayList<BinModel> deletes, final int position) {
        // Joins the bin names with commas and trims the trailing comma, e.g. names A and B give
        // "A,B"; this one string is all the server receives to identify the bins.
        String name = "";
        for (BinModel m : deletes) {
            name += (m.name + ",");
        }
        if (name.endsWith(",")) {
            name = name.substring(0, name.length() - 1);
        }

        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("bin", name);
        list.add(object.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/mobile/service/wms/SetBins.aspx", "Deletes", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String des) {
                DialogJst.stopLoading();
                showToast("删除成功");
                // A non-negative position removes that one row; otherwise the collected models are
                // removed from the adapter's backing list with removeAll, which matches by equals,
                // and the whole list is redrawn.
                if (position > -1) {
                    mAdapter.remove(position);
                } else {
                    mAdapter.getData().removeAll(deletes);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorId, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(BinSettingActivity.this, msg);
            }
        });
    }
}
