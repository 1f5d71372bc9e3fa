/*
 * Lets the user pick one size group (配码) from the company's list and returns it as the "sizeGroup"
 * result extra, with its sizes joined by "、". On creation it sends two independent requests. One
 * loads every individual size into itemBeans, which feeds the add popup. The other loads the saved
 * groups into the adapter and pre-checks the group passed in through the intent. An edit toggle
 * switches the list between single selection and editing, and the add and edit popups report back
 * through OnCommitListener with a method string that routes into addSize, doAddSizeGroup or
 * editSizeGroup.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.goods.adapter.ChooseSizeGroupAdapter;
import com.tortarel.juhuotong.ui.goods.popu.AddSizeGroupPopu;
import com.tortarel.juhuotong.ui.goods.popu.EditSizeGroupPopu;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择尺码页面
 */
public class ChooseSizeActivity extends BaseActivity {
    private ChooseSizeGroupAdapter mAdapter;
    private TextView mRightText;
    private RecyclerView mRecyclerView;
    /**
     * Size group passed in through the intent, compared by splitting on "、"; getSizeGroup clears
     * it to "" once a loaded group matches it, and otherwise inserts it as a local row.
     */
    private String mSizeGroup;
    private ImageView mAddImg;
    /**
     * Every distinct individual size from the last GetItemSizes response, rebuilt by
     * initSizeArray.
     */
    private ArrayList<String> mSizeArray = new ArrayList<>();
    private AddSizeGroupPopu mAddSizeGroupPopu;
    private EditSizeGroupPopu mEditSizeGroupPopu;
    /**
     * Adapter position of the group being edited or deleted; it is set before a popup opens or a
     * request starts and read again in the commit or request callback, so that row must stay at
     * the same position in between.
     */
    private int mEditPosition = -1;
    /**
     * Group name before an edit was applied locally, put back into the model if the UPDATE request
     * fails.
     */
    private String mEditOldName;
    /**
     * Action values sent as "type" to SaveCompanyItemSizeGroup and compared with equals in its
     * callbacks.
     */
    public String ADD = "add";
    public String UPDATE = "update";
    public String DELETE = "delete";
    /**
     * One ItemModel per individual size; the add popup is built with this list, and addSize checks
     * it for duplicates and prepends new sizes to it.
     */
    private ArrayList<ItemModel> itemBeans = new ArrayList<>();
    /**
     * Raw size strings from the server, each of which may hold several sizes separated by commas.
     */
    private ArrayList<String> mSizeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pic);

        // initView must run first, because it reads mSizeGroup and creates mAdapter, which
        // initListener and both request callbacks use.
        initView();
        initListener();
        // The two requests run independently and each starts the loading dialog; getSizeGroup
        // relies only on mSizeGroup, not on the sizes loaded by getSize.
        getSize();
        getSizeGroup();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("尺码");
        mSizeGroup = getIntent().getStringExtra("sizeGroup");

        mRightText = findViewById(R.id.right_text_view2);
        mRightText.setText("编辑    ");

        mAddImg = findViewById(R.id.btn_add);
        mAddImg.setVisibility(View.VISIBLE);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChooseSizeGroupAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        // getSize itself opens the add popup only if the reload still yields no sizes.
        mAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no sizes have been loaded, the sizes are loaded again first.
                if (itemBeans == null || itemBeans.isEmpty()) {
                    getSize();
                } else {
                    showAddSizeGroupPopu();
                }
            }
        });
    }

    private void initListener() {
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode shows "完成" and hides and disables the add button, while
                // leaving it restores "编辑" and the button; the full refresh redraws every row in
                // the new mode.
                boolean isEditStatus = mAdapter.getIsEditStatus();
                mRightText.setText(!isEditStatus ? "完成    " : "编辑    ");
                mAddImg.setVisibility(!isEditStatus ? View.INVISIBLE : View.VISIBLE);
                mAddImg.setClickable(isEditStatus);
                mAdapter.setEditStatus(!isEditStatus);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Whole-row clicks do nothing; selection goes through the child click on layout_content
        // below.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                List data = mAdapter.getData();

                // Ignores a position beyond the current data.
                if (position < data.size()) {
                    ItemModel model = (ItemModel) data.get(position);

                    // Selection is single choice and only allowed outside edit mode: every row is
                    // unchecked before this one is checked.
                    if (id == R.id.layout_content && !mAdapter.getIsEditStatus()) {
                        if (position < data.size()) {
                            clearFocus((ArrayList<ItemModel>) data);
                            model.mIsChecked = true;
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (id == R.id.iv_edit) {
                        mEditPosition = position;

                        // The shown name joins sizes with "、", so splitting it rebuilds the list
                        // for the edit popup, e.g. "S、M、L" gives unchecked models S, M and L.
                        String[] sizeNames = model.mName.split("、");
                        ArrayList<ItemModel> selectedList = new ArrayList<>();
                        for (String s : sizeNames) {
                            selectedList.add(new ItemModel(s, false));
                        }
                        showEditSizePopu(selectedList);
                    } else if (id == R.id.iv_cancel) {
                        // Clears the row's pic field and redraws only that row.
                        model.pic = "";
                        mAdapter.notifyItemChanged(position);
                    } else if (id == R.id.btn_del) {// 删除尺码组
                        // Stored because editSizeGroup removes the row by mEditPosition, either at
                        // once for a local group or in the request callback.
                        mEditPosition = position;
                        editSizeGroup(model, DELETE);
                    } else if (id == R.id.iv_delete) {
                        // Removes the row from the adapter only; no request is sent.
                        model.mIsChecked = false;
                        mAdapter.remove(position);
                    }
                }
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Succeeds only when some row is checked; the result is that row's name, which
                // keeps the "、" separators used in the list.
                ArrayList<ItemModel> data = (ArrayList<ItemModel>) mAdapter.getData();
                ItemModel model = getCheckedModel((ArrayList<ItemModel>) mAdapter.getData());
                if (data == null || data.isEmpty() || model == null) {
                    showToast("请选择尺码组");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("sizeGroup", model.mName);
                setResult(RESULT_OK, intent);
                finish();
            }

        });
    }

    /**
     * 清除list的所有选中状态
     */
    public void clearFocus(ArrayList<ItemModel> dataList) {
        // Changes the models in place; callers refresh the adapter afterwards. A null list is
        // ignored.
        if (dataList != null) {
            for (ItemModel temp : dataList) {
                temp.mIsChecked = false;
            }
        }
    }

    /**
     * 获取选中状态
     */
    private ItemModel getCheckedModel(ArrayList<ItemModel> dataList) {
        // Returns the first checked model, or null when the list is null, empty or has nothing
        // checked.
        if (dataList != null) {
            for (ItemModel temp : dataList) {
                if (temp.mIsChecked) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**************************************************************
     * 网络请求
     ***************************************************************/

    /**
     * 获取全部尺码
     */
    private void getSize() {
        // A successful response appends to itemBeans without clearing it; the add button calls
        // this again only while itemBeans is empty.
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "GetItemSizes", new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String message) {
                DialogJst.stopLoading();
                JSONObject object = (JSONObject) result;
                if (object != null) {
                    if (object.containsKey("sizes")) {
                        JSONArray sizes = object.getJSONArray("sizes");
                        // Each entry may bundle several comma-separated sizes; initSizeArray
                        // splits and deduplicates them, then one unchecked ItemModel is made per
                        // size.
                        mSizeList = (ArrayList<String>) JSONObject.parseArray(sizes.toJSONString(), String.class);

                        initSizeArray(mSizeList);
                        for (String str : mSizeArray) {
                            ItemModel model = new ItemModel(str, false);
                            itemBeans.add(model);
                        }
                    }

                    // When the server has no sizes, the add popup opens at once, and sizes can be
                    // created through its "addSize" commit.
                    if (itemBeans == null || itemBeans.isEmpty()) {
                        showAddSizeGroupPopu();
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseSizeActivity.this, error);
            }
        });
    }

    /**
     * 获取已有配码
     */
    private void getSizeGroup() {
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "GetCompanyItemSizeGroup", new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String message) {
                DialogJst.stopLoading();
                JSONObject object = (JSONObject) result;
                // A null response or one without "size_group" leaves the adapter untouched, so the
                // incoming mSizeGroup is not shown either.
                if (object == null || !object.containsKey("size_group")) {
                    return;
                }

                JSONArray data = object.getJSONArray("size_group");
                ItemModel model;
                List<ItemModel> dataList = new ArrayList<>();

                for (int i = 0; i < data.size(); i++) {
                    JSONObject group = data.getJSONObject(i);
                    String sizes = group.getString("item");

                    // The server joins a group's sizes with commas, and the list shows them with
                    // "、", e.g. "S,M,L" becomes "S、M、L".
                    model = new ItemModel(group.getString("id"), sizes.replace(",", "、"), false);
                    // Matching ignores order, case and surrounding spaces. Clearing mSizeGroup
                    // after a match means later groups are compared against an empty name, and it
                    // stops the local row below from being added.
                    if (isSameSizeGroup(null, mSizeGroup, model)) {
                        model.mIsChecked = true;
                        mSizeGroup = "";
                    }
                    dataList.add(model);
                }

                // If nothing matched, the incoming group still appears first and checked, with id
                // "-999". That id contains "-", so editSizeGroup treats the row as not yet saved
                // on the server.
                if (!StringUtil.isEmpty(mSizeGroup)) {
                    dataList.add(0, new ItemModel("-999", mSizeGroup, true));
                }

                mAdapter.setNewData(dataList);
            }

            @Override
            public void onFailure(int code, String error) {
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseSizeActivity.this, error);
            }
        });
    }

    /**
     * 添加尺码
     */
    private void addSize(final String size, final boolean checked) {
        // The duplicate check compares trimmed sizes without regard to case against the loaded
        // sizes.
        if (itemBeans != null) {
            boolean hasSize = false;
            for (ItemModel model : itemBeans) {
                if (model.mName.trim().equalsIgnoreCase(size.trim())) {
                    hasSize = true;
                    break;
                }
            }
            // The checked flag tells the callers apart. The edit popup passes false and gets an
            // existing size added straight into it, while the add popup passes true and only sees
            // a toast.
            if (hasSize) {
                if (!checked) {
                    if (mEditSizeGroupPopu != null) {
                        mEditSizeGroupPopu.addSize(size.trim());
                    }
                } else {
                    showToast("尺码【" + size.trim() + "】已存在");
                }
                return;
            }
        }

        // Only new sizes reach the server, sent as one JSON string with type "add".
        DialogJst.startLoading(this);
        List<Object> params = new ArrayList<>();

        JSONObject json = new JSONObject();
        json.put("size", size.trim());
        json.put("type", "add");
        params.add(json.toJSONString());

        NetHelper.post("/jht/webapi/item.aspx", "SaveCompanyItemSize", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String message) {
                DialogJst.stopLoading();
                // The new size goes to the front of itemBeans with the caller's checked flag. It
                // is added to any edit popup already created, and the add popup is handed the
                // updated list.
                ItemModel model = new ItemModel("", size.trim(), checked);
                itemBeans.add(0, model);

                if (mEditSizeGroupPopu != null) {
                    mEditSizeGroupPopu.addSize(size.trim());
                }
                if (mAddSizeGroupPopu != null) {
                    mAddSizeGroupPopu.setItemBeans(itemBeans);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseSizeActivity.this, error);
            }
        });
    }

    /**
     * 更改配码
     */
    private void editSizeGroup(final ItemModel itemModel, final String type) {
        String actionType = type;
        // An id containing "-" marks a row that exists only locally, such as the "-999" row from
        // getSizeGroup. An update is sent as an add, and a delete only removes the row at
        // mEditPosition, with no request.
        if (!StringUtil.isEmpty(itemModel.id) && itemModel.id.contains("-")) {
            if (type.equals(UPDATE)) {
                actionType = ADD;
            } else if (type.equals(DELETE)) {//本地删除
                mAdapter.remove(mEditPosition);
                showToast("删除成功");
                return;
            }
        }

        DialogJst.startLoading(this);
        List<Object> params = new ArrayList<>();

        JSONObject json = new JSONObject();
        json.put("id", itemModel.id);
        // The server expects comma-separated sizes, so "S、M" is sent as "S,M".
        json.put("size_group", itemModel.mName.replace("、", ",").trim());
        json.put("type", actionType);
        params.add(json.toJSONString());

        NetHelper.post("/jht/webapi/item.aspx", "SaveCompanyItemSizeGroup", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String message) {
                DialogJst.stopLoading();
                // Branching uses the original type, not actionType, so a local group sent as an
                // add still follows the UPDATE branch here.
                if (type.equals(ADD)) {
                    // A new group takes the server's id when the response has one, becomes the
                    // only checked row and is inserted at the top; all individual sizes in
                    // itemBeans are unchecked.
                    JSONObject object = (JSONObject) result;
                    if (object.containsKey("id")) {
                        itemModel.id = object.getString("id");
                    }
                    List<ItemModel> dataList = mAdapter.getData();
                    clearFocus((ArrayList<ItemModel>) dataList);
                    itemModel.mIsChecked = true;
                    for (ItemModel temp : itemBeans) {
                        temp.mIsChecked = false;
                    }
                    mAdapter.addData(0, itemModel);
                    mAdapter.notifyDataSetChanged();

                    showToast("新增成功");
                } else if (type.equals(UPDATE)) {
                    // Only a local group picks up the id returned by the add it was sent as, and a
                    // saved group keeps its id. The name was already changed before the request,
                    // so redrawing the row is enough.
                    if (!StringUtil.isEmpty(itemModel.id) && itemModel.id.contains("-")) {
                        JSONObject object = (JSONObject) result;
                        if (object.containsKey("id")) {
                            itemModel.id = object.getString("id");
                        }
                    }
                    mAdapter.notifyItemChanged(mEditPosition);
                    showToast("更新成功");
                } else if (type.equals(DELETE)) {
                    mAdapter.remove(mEditPosition);
                    showToast("删除成功");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                DialogJst.stopLoading();
                // A failed update puts the name from before the edit back into the model.
                if (type.equals(UPDATE)) {
                    itemModel.mName = mEditOldName;
                }
                JhtDialog.showError(ChooseSizeActivity.this, error);
            }
        });
    }

    /**
     * 初始化尺码数据源
     */
    private void initSizeArray(ArrayList<String> sizeList) {
        // Example: ["S,M", "M,L"] becomes [S, M, L]. The contains check is exact, so "m", "M" and
        // " M" stay separate entries.
        mSizeArray.clear();
        String[] sizeStrings;
        for (String size : sizeList) {
            sizeStrings = size.split(",");
            for (String str : sizeStrings) {
                if (!mSizeArray.contains(str)) {
                    mSizeArray.add(str);
                }
            }
        }
    }

    /**************************************************************
     * 弹窗
     ***************************************************************/

    /**
     * 新增尺码组
     */
    private void showAddSizeGroupPopu() {
        // The popup is built once and reused. It is constructed with itemBeans, and addSize later
        // passes the updated list through setItemBeans.
        if (mAddSizeGroupPopu == null) {
            mAddSizeGroupPopu = new AddSizeGroupPopu(this, itemBeans);
            mAddSizeGroupPopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object object, String method) {
                    // Commits are routed by the method string; other values are ignored.
                    if (method.equals("addSize")) {//添加尺码
                        addSize((String) object, true);
                    } else if (method.equals("addSizeGroup")) {//新增
                        doAddSizeGroup((ArrayList<ItemModel>) object);
                    }
                }
            });
        }
        mAddSizeGroupPopu.show();
    }

    /**
     * 新增尺码组，已存在时直接勾选
     */
    private void doAddSizeGroup(ArrayList<ItemModel> sizeGroup) {
        // Builds the display name, e.g. models S, M and L give "S、M、L", along with a plain list of
        // names for the duplicate check.
        ArrayList<String> tempList = new ArrayList<>();
        String sizeStr = "";
        for (ItemModel model : sizeGroup) {
            sizeStr += model.mName + "、";
            tempList.add(model.mName);
        }
        if (sizeStr.endsWith("、")) {
            sizeStr = sizeStr.substring(0, sizeStr.length() - 1);
        }

        // No id is passed, so every row, local ones included, is compared. A matching group is
        // checked and scrolled to instead of being created again.
        int index = getSameSizeGroupIndex(null, tempList, null);
        if (index > -1) {
            List<ItemModel> dataList = mAdapter.getData();
            clearFocus((ArrayList<ItemModel>) dataList);
            dataList.get(index).mIsChecked = true;
            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(index);

            JhtDialog.showTip(ChooseSizeActivity.this, "尺码组【" + sizeStr + "】已存在，已为您勾选");
            return;
        }

        // editSizeGroup's ADD callback sets this model's id from the response when the response
        // has one, then inserts it at the top.
        editSizeGroup(new ItemModel(sizeStr,false), ADD);
    }

    /**
     * 判断配码是否已存在 data[]
     */
    private int getSameSizeGroupIndex(String id, ArrayList<String> data, String name) {
        // Returns the index of the first row holding the same set of sizes, or -1. A row carrying
        // the given id is skipped, so an edited group is not reported as a duplicate of itself.
        List<ItemModel> dataList = mAdapter.getData();
        for (int i = 0; i < dataList.size(); i++) {
            ItemModel model = dataList.get(i);

            if (id != null && model.id != null && id.equals(model.id)) {// 尺码组id不同的时候才可以判重否则，不做比较
                continue;
            }

            if (isSameSizeGroup(data, name, model)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 尺码组是否相同
     */
    private boolean isSameSizeGroup(ArrayList<String> data, String name, ItemModel model) {
        // Callers pass either the list or the name; a name alone is split on "、" into the list to
        // compare.
        if (data == null && name != null) {
            String[] names = name.split("、");
            data = new ArrayList<>();
            for (String str : names) {
                data.add(str);
            }
        }

        String[] modelSizes = model.mName.split("、");

        // Groups of different length never match. Otherwise each model size counts once if any
        // entry equals it, trimmed and ignoring case. For example, model "S、M、L" against [" l",
        // "m", "S"] counts 3 and matches, so order does not matter.
        if (modelSizes.length != data.size()) {
            return false;
        }

        int count = 0;
        for (String origin : modelSizes) {
            for (String tar : data) {
                if (tar.trim().equalsIgnoreCase(origin.trim())) {
                    count++;
                    break;
                }
            }
        }
        if (count == data.size()) {
            return true;
        }
        return false;
    }

    /**
     * 编辑尺码组
     */
    private void showEditSizePopu(ArrayList<ItemModel> model) {
        // A new popup is built for every edit. mEditSizeGroupPopu keeps the latest one so that
        // addSize can push new sizes into it.
        mEditSizeGroupPopu = new EditSizeGroupPopu(this, model);
        mEditSizeGroupPopu.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object object, String method) {
                // The group under edit is read through mEditPosition, which was set just before
                // the popup opened.
                ItemModel cModel = mAdapter.getData().get(mEditPosition);
                if (method.equals("addSize")) {
                    addSize((String) object, false);
                } else if (method.equals("editSizeGroup")) {//更新配码
                    ArrayList<ItemModel> dataList = (ArrayList<ItemModel>) object;
                    // Removing every size from a group in the popup deletes the group.
                    if (dataList == null || dataList.isEmpty()) {
                        editSizeGroup(cModel, DELETE);//删除配码
                        return;
                    }

                    String sizes = "";
                    for (ItemModel model : dataList) {
                        sizes += model.mName + "、";
                    }
                    if (sizes.endsWith("、")) {
                        sizes = sizes.substring(0, sizes.length() - 1);
                    }
                    // 检查是否已存在
                    int index = getSameSizeGroupIndex(cModel.id, null, sizes);
                    // The edited row's own id is skipped, so saving the same sizes again is not
                    // reported as a duplicate.
                    if (index > -1) {
                        JhtDialog.showError(ChooseSizeActivity.this, "尺码组【" + sizes + "】已存在");
                        return;
                    }

                    // The name is changed locally before the request, and mEditOldName keeps the
                    // previous one so a failed update can restore it.
                    mEditOldName = cModel.mName;
                    cModel.mName = sizes;
                    editSizeGroup(cModel, UPDATE);
                }
            }
        });
        mEditSizeGroupPopu.show(Gravity.BOTTOM);
    }

}
