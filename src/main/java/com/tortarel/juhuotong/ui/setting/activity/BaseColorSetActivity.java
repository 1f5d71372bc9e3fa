/*
 * Fetches the company's color names once with GetItemColors, fills allData and gives the adapter
 * its own copy. Every change to the search text rebuilds the adapter list from allData. A name is
 * kept if it contains the text as typed, or if its pinyin or pinyin initials contain it with case
 * ignored. The edit and save buttons switch the adapter's edit mode and clear the search. A row
 * child click and the add dialog both go through handleColor, which posts SaveCompanyItemColor and
 * changes allData and the adapter together only after the server reports success.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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

/**
 * Lists, adds and deletes company item colors. allData is the full list from the server, and the
 * adapter shows either a copy of that list or a filtered copy.
 */
public class BaseColorSetActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * The same adapter class serves the size screen; rows are plain ItemModel names.
     */
    private BaseColorSetAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private TextView tv_save;
    private TextView tv_edit;
    private EditText mSearchEdit;
    private ImageView btn_add;

    /**
     * Master list that the search filter reads from. Adds and deletes change both this list and
     * the adapter's list, which is always a separate copy.
     */
    private ArrayList<ItemModel> allData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle paramBundle) {
        this.barColor = "#ffffff";
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_goods_color_set);
        initView();
        isShowInputBtn = false;
        // Must run after initView, because the success callback writes into mAdapter, which
        // initView creates.
        getColors();
    }

    private void initView() {
        initTitleLayout("颜色");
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
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Nothing to filter before the list has loaded, or after a failed load or once
                // every color is deleted; the adapter is left as it is.
                if (allData.isEmpty()) {
                    return;
                }
                String filterStr = mSearchEdit.getText().toString();
                ArrayList<ItemModel> newData = new ArrayList<>();
                // An empty search restores the full list, again as a fresh copy, so the adapter
                // still never holds allData itself.
                if (StringUtil.isEmpty(filterStr)) {
                    newData.addAll(allData);
                } else {
                    for (ItemModel item : allData) {
                        // The raw comparison is case-sensitive, while the two pinyin checks
                        // lower-case both sides. For example, typing "红" keeps "红色" through the
                        // first test alone.
                        if (item.mName.contains(filterStr)
                            || PinYinCodeUtil.getPinYinHeadChar(item.mName).toLowerCase().contains(filterStr.toLowerCase())
                            || PinYinCodeUtil.getPinYin(item.mName).toLowerCase().contains(filterStr.toLowerCase())) {
                            newData.add(item);
                        }
                    }
                }
                mAdapter.setNewData(newData);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current list, which may be filtered, so the model
                // is read from there and not from allData. The size check drops a position that no
                // longer exists.
                List<ItemModel> data = mAdapter.getData();
                if (data != null && position < data.size()) {
                    ItemModel colorModel = data.get(position);
                    // Any child view click on a row sends a delete for that row's name. The
                    // position is passed along so the success callback can remove that exact
                    // adapter row.
                    handleColor(colorModel.mName, false, position);
                }
            }
        });
    }

    private void getColors() {
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "GetItemColors", new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object respond, String sign) {
                DialogJst.stopLoading();
                JSONObject object = (JSONObject) respond;
                // A null response or one without "colors" leaves both lists empty; the loading
                // dialog has already been stopped above.
                if (object == null || !object.containsKey("colors")) {
                    return;
                }
                JSONArray array = object.getJSONArray("colors");
                // Each entry becomes an unchecked ItemModel appended to allData. allData is not
                // cleared first, so a second call would add duplicates; onCreate calls this method
                // once.
                for (int i = 0; i < array.size(); i++) {
                    ItemModel colorModel = new ItemModel(array.getString(i), false);
                    allData.add(colorModel);
                }
                // Hands a copy of allData to the adapter, so the two never share one list.
                mAdapter.setNewData(new ArrayList<>(allData));
            }

            @Override
            public void onFailure(int errCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(BaseColorSetActivity.this, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Leaving edit mode shows the edit and add buttons again. Clearing the search fires
        // afterTextChanged, which resets the adapter to the full list before the rows are redrawn
        // with edit mode off.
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
            showAddColorDialog();
        }
    }

    private void showAddColorDialog() {
        JhtDialog dialog = new JhtDialog(this).setType(JhtDialog.TYPE.INPUT_TEXT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog passes its input EditText as the tag of the clicked view.
                EditText inputEdit = (EditText) v.getTag();
                String colorName = inputEdit.getText().toString();
                hideInputSoft(inputEdit);
                if (StringUtil.isEmpty(colorName)) {
                    return;
                }
                // Checks the whole master list and not only the filtered rows. An exact,
                // case-sensitive match stops the add before any request is sent.
                for (ItemModel itemModel : allData) {
                    // Rejects the input when an existing name is exactly the same.
                    if (itemModel.mName.equals(colorName)) {
                        showToast(colorName + "已存在");
                        return;
                    }
                }
                handleColor(colorName, true, -1);
            }
        }).setTitle("添加颜色").setHint("请输入新的颜色名称");
        // Limits a new color name to 32 characters as it is typed.
        dialog.getInputEdit().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        dialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    /**
     * Sends one change as a single-element list holding a JSON string such as
     * {"color":"红","type":"add"}. An add sends the trimmed name; a delete sends the name exactly
     * as stored, so it matches the server's entry. adapterPos is only read on delete; add passes
     * -1.
     */
    private void handleColor(String originColor, boolean add, int adapterPos) {
        List<Object> reqJson = new ArrayList<>();
        JSONObject colorJson = new JSONObject();
        colorJson.put("color", add ? originColor.trim() : originColor);
        colorJson.put("type", add ? "add" : "delete");
        reqJson.add(colorJson.toJSONString());

        showProgress();
        NetHelper.post("/jht/webapi/item.aspx", "SaveCompanyItemColor", reqJson, new RequestCallBack() {
            @Override
            public void onSuccess(Object respond, String sign) {
                dismissProgress();
                if (!add) {
                    // Removes the row by its adapter position, then the first allData entry with
                    // the same name. The break matters: continuing the for-each loop after remove
                    // would throw ConcurrentModificationException.
                    mAdapter.remove(adapterPos);
                    for (ItemModel itemModel : allData) {
                        if (itemModel.mName.equals(originColor)) {
                            allData.remove(itemModel);
                            break;
                        }
                    }
                    showToast("删除成功");
                } else {
                    // Clearing the search first makes afterTextChanged reset the adapter to the
                    // full list, which does not yet hold the new color. The same object is then
                    // put at index 0 of both lists, so it shows at the top of the unfiltered list
                    // and not inside an old filtered view.
                    mSearchEdit.setText("");
                    ItemModel itemModel = new ItemModel(originColor.trim(), false);
                    allData.add(0, itemModel);
                    mAdapter.addData(0, itemModel);

                    showToast("添加成功");
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(BaseColorSetActivity.this, msg);
            }
        });
    }
}
