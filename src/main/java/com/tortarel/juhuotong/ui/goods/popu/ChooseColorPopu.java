/*
 * A bottom popup that lists company colors in a 3-column grid for multi-choice, and lets the user
 * add a new color name. Tapping a cell flips the check flag on that color's model.
 * setSelectedModels marks which colors the caller already holds, and setItemBeans reloads the list
 * after an add. On "确定" each checked color is resolved through getSelected, so a color the caller
 * already had comes back as its own earlier model. That list goes to the listener, even when it is
 * empty, and the popup closes. Cancel or a tap above the panel closes it without sending anything.
 */
package com.tortarel.juhuotong.ui.goods.popu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.goods.adapter.ChooseColorPopuAdapter;
import com.tortarel.juhuotong.ui.home.popu.BasePopu;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择颜色弹窗：勾选公司颜色，或新增一个颜色
 * Sends "addColor" (the new color name) and "commit" (the checked colors) to the listener.
 */
public class ChooseColorPopu extends BasePopu implements View.OnClickListener {

    private ChooseColorPopuAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText mAddEdit;
    private TextView mAddBtn;
    private ArrayList<ItemModel> itemBeans = new ArrayList<>();
    /**
     * The caller's current colors, matched by exact name; both the check marks and the models that
     * commit returns come from this list.
     */
    private ArrayList<ItemModel> selectedModels = new ArrayList<>();

    OnCommitListener onCommitListener;

    @Override
    protected int getLayoutId() {
        return R.layout.popu_choose_color;
    }

    /**
     * initView() runs inside super(activity), so the listeners and data are set after it.
     */
    public ChooseColorPopu(Activity activity, ArrayList<ItemModel> itemBeans) {
        super(activity);
        initListener();
        this.itemBeans = itemBeans;
        mAdapter.setNewData(itemBeans);
    }

    @Override
    protected void initView() {
        mAddEdit = (EditText) findViewById(R.id.ed_add);
        mAddBtn = (TextView) findViewById(R.id.btn_add);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Three columns here, against the size popup's four.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        mAdapter = new ChooseColorPopuAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    private void initListener() {
        findViewById(R.id.view_top).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> datas = mAdapter.getData();
                // A tap whose position is out of range is ignored.
                if (datas != null && position > -1 && position < datas.size()) {
                    ItemModel model = datas.get(position);
                    model.mIsChecked = !model.mIsChecked;
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // Unlike the size popup, the trimmed text is both checked and sent.
                String addStr = mAddEdit.getText().toString().trim();
                if (StringUtil.isEmpty(addStr)) {
                    return;
                }
                // A duplicate is a case-insensitive match after trimming: typing "red" when " Red"
                // exists shows the toast and sends nothing.
                for (ItemModel data : mAdapter.getData()) {
                    if (data.mName != null && data.mName.trim().equalsIgnoreCase(addStr)) {
                        ToastUtil.getInstance().showToast("【" + addStr + "】已存在");
                        return;
                    }
                }
                if (onCommitListener != null) {
                    onCommitListener.onCommit(addStr, "addColor");
                }
                break;

            case R.id.btn_commit:
                // Checked colors in list order. A color that was already selected keeps its own
                // model, so its picture stays.
                ArrayList<ItemModel> models = new ArrayList<>();
                for (ItemModel data : mAdapter.getData()) {
                    if (data.mIsChecked) {
                        models.add(getSelected(data.mName, data));
                    }
                }
                // No empty check: committing with nothing checked sends an empty list, which lets
                // the caller drop every color.
                if (onCommitListener != null) {
                    onCommitListener.onCommit(models, "commit");
                }
                getmEasyPopup().dismiss();
                break;

            case R.id.btn_cancel:
            case R.id.view_top:
                mAddEdit.setText("");
                getmEasyPopup().dismiss();
                break;
        }
    }

    /**
     * Returns the caller's earlier model with the same name (case-sensitive), marking it checked.
     * If the caller had no color of that name, or the name is null, the list's own model is
     * returned. For example, if "红" was selected before with a picture, that same model is
     * returned rather than the grid's bare one.
     */
    private ItemModel getSelected(String name, ItemModel defModel) {
        if (selectedModels != null) {
            for (ItemModel model : selectedModels) {
                if (model.mName != null && model.mName.equals(name)) {
                    model.mIsChecked = true;
                    return model;
                }
            }
        }
        return defModel;
    }

    /**
     * Called with the full color list after a color was added: the list is redrawn and the input
     * cleared.
     */
    public void setItemBeans(ArrayList<ItemModel> itemBeans) {
        this.itemBeans = itemBeans;
        if (mAdapter != null) {
            mAdapter.setNewData(itemBeans);
        }
        if (mAddEdit != null) {
            mAddEdit.setText("");
            ((BaseActivity) activity).hideIme(mAddEdit.getWindowToken());
        }
    }

    /**
     * Checks exactly the colors whose names are in the list.
     */
    public void setSelectedModels(ArrayList<ItemModel> models) {
        // Uses mAdapter, so it only works after construction, and it checks only the grid's
        // current list.
        this.selectedModels = models;
        for (ItemModel data : mAdapter.getData()) {
            // Every flag is cleared first, so colors missing from the new list lose their check; a
            // null list leaves all of them unchecked.
            data.mIsChecked = false;
            if (models != null) {
                for (ItemModel model : models) {
                    // Exact, case-sensitive match on the name, and it stops at the first hit.
                    if (model.mName != null && model.mName.equals(data.mName)) {
                        data.mIsChecked = true;
                        break;
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void show() {
        // No redraw here; setSelectedModels and setItemBeans already refresh the grid.
        show(Gravity.BOTTOM);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
