/*
 * Fetches the company's size names once with GetItemSizes into allData and gives the adapter a
 * copy. It reuses the color screen's layout and adapter, changing only the title and search hint.
 * Searching rebuilds the adapter list from allData by raw substring or case-insensitive pinyin
 * match. An add is checked for separator characters and for a duplicate name, ignoring case and
 * surrounding spaces. Adds and deletes go through handleSize, which updates allData and the
 * adapter only after SaveCompanyItemSize succeeds.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;
import com.tortarel.juhuotong.ui.setting.adapter.BaseColorSetAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseSizeSetActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * The color adapter also renders size rows, since both screens show plain ItemModel names.
     */
    private BaseColorSetAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private TextView tv_save;
    private TextView tv_edit;
    private EditText mSearchEdit;
    private ImageView btn_add;

    /**
     * Master list read by the search filter. The adapter always holds a separate list, so adds and
     * deletes must update both.
     */
    private ArrayList<ItemModel> allData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle paramBundle) {
        this.barColor = "#ffffff";
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_goods_color_set);
        initView();
        isShowInputBtn = false;
        // Called after initView so that mAdapter exists when the response arrives.
        getSizes();
    }

    private void initView() {
        initTitleLayout("尺码");
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        btn_add = (ImageView) findViewById(R.id.btn_add);

        tv_save.setText("保存");
        tv_save.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseColorSetAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mSearchEdit = (EditText) findViewById(R.id.ed_search);
        mSearchEdit.setHint("搜索尺码");
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Returns without touching the adapter until there is data to filter.
                if (allData.isEmpty()) {
                    return;
                }
                String filterStr = mSearchEdit.getText().toString();
                ArrayList<ItemModel> newData = new ArrayList<>();
                if (StringUtil.isEmpty(filterStr)) {
                    newData.addAll(allData);
                } else {
                    for (ItemModel item : allData) {
                        // For example, typing "X" keeps "XL" through the first, case-sensitive
                        // test; typing "x" does not pass that test and depends only on the pinyin
                        // checks.
                        if (item.mName.contains(filterStr)
                                || PinYinCodeUtil.getPinYinHeadChar(item.mName).toLowerCase().contains(filterStr.toLowerCase())
                                || PinYinCodeUtil.getPinYin(item.mName).toLowerCase().contains(filterStr.toLowerCase())) {
                            newData.add(item);
                        }
                    }
                }
                // newData is always a new list, so the adapter never shares storage with allData.
                mAdapter.setNewData(newData);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position refers to the adapter's current, possibly filtered list. The size
                // check ignores a position that no longer exists.
                List<ItemModel> data = mAdapter.getData();
                if (data != null && position < data.size()) {
                    ItemModel sizeModel = data.get(position);
                    // Any child view click on the row sends a delete for that size.
                    handleSize(sizeModel.mName, false, position);
                }
            }
        });
    }

    private void getSizes() {
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "GetItemSizes", new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object respond, String sign) {
                DialogJst.stopLoading();
                JSONObject object = (JSONObject) respond;
                // A null response or a missing "sizes" key leaves both lists empty.
                if (object == null || !object.containsKey("sizes")) {
                    return;
                }
                JSONArray array = object.getJSONArray("sizes");
                // Appends without clearing allData first; onCreate calls this once, so no
                // duplicates arise.
                for (int i = 0; i < array.size(); i++) {
                    ItemModel sizeModel = new ItemModel(array.getString(i), false);
                    allData.add(sizeModel);
                }
                // Hands a copy of allData to the adapter, so the two lists never share storage.
                mAdapter.setNewData(new ArrayList<>(allData));
            }

            @Override
            public void onFailure(int errCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(BaseSizeSetActivity.this, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clearing the search before leaving edit mode restores the full list through
        // afterTextChanged.
        if (v.getId() == R.id.tv_save) {
            tv_save.setVisibility(View.INVISIBLE);
            tv_save.setClickable(false);
            tv_edit.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.VISIBLE);
            mSearchEdit.setText("");
            mAdapter.setEditStatus(false);
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.tv_edit) {
            tv_save.setVisibility(View.VISIBLE);
            tv_save.setClickable(true);
            tv_edit.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
            mSearchEdit.setText("");
            mAdapter.setEditStatus(true);
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.btn_add) {
            showAddSizeDialog();
        }
    }

    private void showAddSizeDialog() {
        JhtDialog.showInputText(this, "添加尺码", "请输入新的尺码名称", new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String input) {
                // An empty input closes without a request.
                if (StringUtil.isEmpty(input)) {
                    return;
                }
                // The separator check runs before the duplicate scan, so an input such as "S,M" is
                // refused with a tip and never reaches the server.
                if (input.contains(",") || input.contains("，") || input.contains("、")) {
                    //尺码里不能包含【，、】
                    JhtDialog.showTip(BaseSizeSetActivity.this, "尺码里不能包含【，,、】");
                    return;
                }
                for (ItemModel itemModel : allData) {
                    // Both sides are trimmed and compared ignoring case. So " xl " is rejected
                    // when "XL" already exists, which is stricter than the color screen's exact
                    // match.
                    if (itemModel.mName.trim().equalsIgnoreCase(input.trim())) {
                        showToast(input.trim() + "已存在");
                        return;
                    }
                }
                // Passes the untrimmed input; handleSize trims it both for the request and for the
                // stored model.
                handleSize(input, true, -1);
            }
        });
    }

    /**
     * Posts one size change as a single-element list holding a JSON string with "size" and "type"
     * ("add" or "delete"). A delete sends the stored name unchanged so it matches the server
     * entry.
     */
    private void handleSize(String originSize, boolean add, int adapterPos) {
        List<Object> reqJson = new ArrayList<>();
        JSONObject sizeJson = new JSONObject();
        sizeJson.put("size", add ? originSize.trim() : originSize);
        sizeJson.put("type", add ? "add" : "delete");
        reqJson.add(sizeJson.toJSONString());

        showProgress();
        NetHelper.post("/jht/webapi/item.aspx", "SaveCompanyItemSize", reqJson, new RequestCallBack() {
            @Override
            public void onSuccess(Object respond, String sign) {
                dismissProgress();
                if (!add) {
                    mAdapter.remove(adapterPos);
                    // After the row is removed by adapter position, only the first allData entry
                    // with the same name is removed. The break also ends the for-each loop before
                    // it could throw ConcurrentModificationException.
                    for (ItemModel itemModel : allData) {
                        if (itemModel.mName.equals(originSize)) {
                            allData.remove(itemModel);
                            break;
                        }
                    }
                    showToast("删除成功");
                } else {
                    // Resetting the search first shows the full list. The new size is then put at
                    // index 0 of both allData and the adapter, so it appears at the top.
                    mSearchEdit.setText("");
                    ItemModel itemModel = new ItemModel(originSize.trim(), false);
                    allData.add(0, itemModel);
                    mAdapter.addData(0, itemModel);

                    showToast("添加成功");
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(BaseSizeSetActivity.this, msg);
            }
        });
    }
}
