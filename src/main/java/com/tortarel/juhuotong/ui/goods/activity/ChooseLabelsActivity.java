/*
 * Lets the user pick goods labels from the server list, add, rename or delete labels there, and
 * then returns the checked names. getLabel builds ItemModel rows from the LoadItemLabels reply and
 * checks each row whose name is in selectedLabels, which arrives with the intent. Adding and
 * renaming go through addLabel and SaveItemLabel, and deleting goes through RemoveItemLabel. After
 * a save, selectedLabels is rebuilt from the current checks and the list is reloaded, so the
 * checks survive the reload. An edit toggle switches the rows between picking and editing, and the
 * commit button returns the checked names as the "labels" extra with RESULT_OK.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;
import com.tortarel.juhuotong.ui.goods.adapter.GoodsLabelsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品标签
 */
public class ChooseLabelsActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private GoodsLabelsAdapter mAdapter;
    private TextView mRightText;
    private ImageView mAddImg;
    /**
     * Names to show checked after each load. They come from the "selectedLabels" intent extra, so
     * this is null when the caller passed none. addLabel replaces the list after every successful
     * save.
     */
    private ArrayList<String> selectedLabels;
    private View mBottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_labels);

        // The views and adapter must exist before initListener attaches to them. getLabel runs
        // last and fills the list asynchronously.
        initView();
        initListener();

        getLabel();
    }

    private void initView() {
        setWhiteBarColor();

        initTitleLayout("商品标签");

        mBottomLayout = findViewById(R.id.layout_bottom);

        selectedLabels = getIntent().getStringArrayListExtra("selectedLabels");

        mRightText = (TextView) findViewById(R.id.right_text_view2);
        mRightText.setText("编辑    ");
        mAddImg = (ImageView) findViewById(R.id.btn_add);
        mAddImg.setVisibility(View.VISIBLE);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsLabelsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // With no labels the list shows this layout, and its add button opens the same dialog as
        // the title-bar icon.
        mAdapter.setEmptyView(R.layout.layout_labels_empty_add);
        mAdapter.getEmptyView().findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLabelDialog();
            }
        });
    }

    private void initListener() {
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap flips between edit mode and pick mode. In edit mode the bottom bar with
                // reset and commit is GONE, and the add icon is INVISIBLE, so it keeps its space
                // in the title bar. notifyDataSetChanged rebinds every row under the new mode.
                boolean flag = mAdapter.getIsEditStatus();

                mAdapter.setEditStatus(!flag);
                mRightText.setText(mAdapter.getIsEditStatus() ? "完成    " : "编辑    ");
                mAdapter.notifyDataSetChanged();

                mBottomLayout.setVisibility(mAdapter.getIsEditStatus()?View.GONE:View.VISIBLE);
                mAddImg.setVisibility(mAdapter.getIsEditStatus()?View.INVISIBLE:View.VISIBLE);
            }
        });

        mAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the icon is visible, which is outside edit mode.
                if(mAddImg.getVisibility() == View.VISIBLE) {
                    showAddLabelDialog();
                }
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> itemModelList = mAdapter.getData();

                // Checking is ignored in edit mode. The bounds test drops any position outside the
                // current data.
                if(mAdapter.getIsEditStatus() || itemModelList == null || position < 0 || position >= itemModelList.size()) {
                    return;
                }

                // Only the tapped row is toggled and rebound. The selection lives in each
                // ItemModel's mIsChecked until commit.
                ItemModel itemModel = itemModelList.get(position);
                itemModel.mIsChecked = !itemModel.mIsChecked;
                mAdapter.notifyItemChanged(position);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> itemModelList = mAdapter.getData();

                if(itemModelList == null || position < 0 || position >= itemModelList.size()) {
                    return;
                }

                // Only the delete and edit icons act; any other child id is ignored.
                if(view.getId() == R.id.iv_delete) {
                    deleteItem(position, itemModelList.get(position));
                } else if(view.getId() == R.id.iv_edit) {
                    showEditDialog(position, itemModelList.get(position));
                }
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit needs at least one row and at least one checked row. Names are collected
                // in list order, so checked rows 1 and 3 of [A, B, C] give ["A", "C"].
                List<ItemModel> itemModelList = mAdapter.getData();

                if(itemModelList == null || itemModelList.size() == 0) {
                    showToast("请先添加标签，再进行选择");
                    return;
                }

                ArrayList<String> labels = new ArrayList<>();
                for(ItemModel itemModel:itemModelList) {
                    if(itemModel.mIsChecked) {
                        labels.add(itemModel.mName);
                    }
                }

                if(labels.isEmpty()) {
                    showToast("请至少选择一个标签");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("labels", labels);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void showAddLabelDialog() {
        JhtDialog dialog = new JhtDialog(this);
        dialog.setType(JhtDialog.TYPE.INPUT_TEXT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sure button's tag holds the dialog's input field. A non-empty entry is
                // trimmed and sent with an empty id, which addLabel treats as a new label.
                EditText editText = (EditText) v.getTag();
                String string = editText.getText().toString();
                hideInputSoft(editText);
                if(!StringUtil.isEmpty(string)) {
                    addLabel("", string.trim());
                }
            }
        }).setTitle("添加标签").setHint("请输入标签名称");

        // Input is capped at 64 characters.
        dialog.getInputEdit().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        dialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    /**
     * Duplicate test with no row excluded, used when adding a label.
     */
    private boolean hasSameLabel(String labelName) {
        return hasSameLabel(labelName, null);
    }

    /**
     * Names are compared ignoring case, so "Red" clashes with "red". except is matched by
     * reference, so a row being renamed does not clash with itself. On a clash this also shows the
     * "already exists" toast, so callers simply return.
     */
    private boolean hasSameLabel(String labelName, ItemModel except) {
        List<ItemModel> itemModelList = mAdapter.getData();
        if (itemModelList != null && itemModelList.size() > 0) {
            for (ItemModel itemModel : itemModelList) {
                if (itemModel != except && itemModel.mName.equalsIgnoreCase(labelName)) {
                    showToast("标签已存在");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends a one-element ids array to RemoveItemLabel. On success it removes the row at the
     * position captured when the icon was tapped, without reloading the list.
     */
    private void deleteItem(final int position, ItemModel itemModel) {
        List<Object> params = new ArrayList<Object>();
        ArrayList<String> idArr = new ArrayList<>();
        idArr.add(itemModel.id);

        JSONObject json = new JSONObject();
        json.put("ids", idArr);

        params.add(json.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx", "RemoveItemLabel", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                mAdapter.remove(position);
                showToast("删除成功");
                dismissProgress();
            }

            @Override
            public void onFailure(int errCode, String desc) {
                dismissProgress();
                JhtDialog.showError(ChooseLabelsActivity.this, desc);
            }
        });
    }

    /**
     * Prefills the dialog with the current name; the entered text is not trimmed. An empty or
     * clashing name returns without calling dismiss, so the dialog is not closed here. A valid
     * name is saved under the row's id, and the dialog is then dismissed.
     */
    private void showEditDialog(final int position, final ItemModel itemModel) {
        final JhtDialog jhtDialog = new JhtDialog(this);
        jhtDialog.setType(JhtDialog.TYPE.INPUT_TEXT);
        jhtDialog.setTitle("编辑标签").setText(itemModel.mName);

        jhtDialog.setOnSureClickListener2(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              String newLabel = ((EditText)v.getTag()).getText().toString();
              if(StringUtil.isEmpty(newLabel) || hasSameLabel(newLabel, itemModel)) {
                  return;
              }

              addLabel(itemModel.id, newLabel);
              jhtDialog.dismiss();
          }
        });

        jhtDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    /**
     * Clears every check. The redraw and toast happen only if at least one row was checked.
     */
    private void doReset() {
        List<ItemModel> itemModelList = mAdapter.getData();
        boolean hasChanged = false;
        if (itemModelList != null && itemModelList.size() > 0) {
            for (ItemModel itemModel : itemModelList) {
                if(itemModel.mIsChecked) {
                    itemModel.mIsChecked = false;
                    hasChanged = true;
                }
            }
        }

        if(hasChanged) {
            mAdapter.notifyDataSetChanged();
            showToast("重置成功");
        }
    }

    /**
     * An empty id means create and a non-empty id means rename. Only creation is checked for
     * duplicates here, because the rename path has already checked in showEditDialog with the row
     * itself excluded.
     */
    private void addLabel(final String id, final String label) {
        if (StringUtil.isEmpty(id) && hasSameLabel(label)) {
            return;
        }

        List<Object> params = new ArrayList<Object>();

        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("label", label);

        params.add(json.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx", "SaveItemLabel", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                // A new label is appended already checked, so it is collected into selectedLabels
                // below and stays checked after the reload.
                if(StringUtil.isEmpty(id)) {
                    ItemModel itemModel = new ItemModel(label, true);
                    mAdapter.addData(itemModel);
                    showToast("添加成功");

                    if(selectedLabels == null) {
                        selectedLabels = new ArrayList<>();
                    }
                    selectedLabels.add(label);
                } else {
                    showToast("修改成功成功");
                }

                // Rebuilds the checked names and substitutes the new name for the renamed row,
                // whose mName still holds the old one. For example, renaming checked row id 7 from
                // "A" to "B" records "B", so the reloaded row 7 stays checked.
                ArrayList<String> checkedLabels = new ArrayList<>();
                for (ItemModel itemModel : mAdapter.getData()) {
                    if (itemModel.mIsChecked) {
                        checkedLabels.add(!StringUtil.isEmpty(id) && id.equals(itemModel.id) ? label : itemModel.mName);
                    }
                }
                selectedLabels = checkedLabels;

                // The reload replaces every row with server data and rebuilds each checked flag
                // from selectedLabels, refreshed above from the current checks.
                getLabel();
                dismissProgress();
            }

            @Override
            public void onFailure(int errCode, String desc) {
                dismissProgress();
                JhtDialog.showError(ChooseLabelsActivity.this, desc);
            }
        });
    }

    /**
     * Posts LoadItemLabels and replaces all adapter data with rows built from the reply.
     */
    private void getLabel() {
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx", "LoadItemLabels",  new RequestCallBack<ArrayList<LabelModel>>() {
            @Override
            public void onSuccess(ArrayList<LabelModel> data, String desc) {
                dismissProgress();

                List<ItemModel> itemModelList = new ArrayList<>();

                for(LabelModel labelModel:data) {
                    boolean isChecked = false;

                    // Matching is List.contains, which is exact and case-sensitive. With
                    // selectedLabels ["A"], server labels "A" and "a" give one checked row and one
                    // unchecked row.
                    if(selectedLabels != null && selectedLabels.contains(labelModel.label)) {
                        isChecked = true;
                    }

                    itemModelList.add(new ItemModel(labelModel.id, labelModel.label, isChecked));
                }

                mAdapter.setNewData(itemModelList);
            }

            @Override
            public void onFailure(int errCode, String desc) {
                dismissProgress();

                JhtDialog.showError(ChooseLabelsActivity.this, desc);
            }
        });
    }

    /**
     * Shape of one LoadItemLabels entry, as the request callback parses it.
     */
    public static class LabelModel {
        public String id;
        public String label;
    }
}
