/*
 * A bottom popup for building a size group from a 4-column grid of sizes, where tapping a cell
 * flips the check flag on that size's model. It can also send one new size name to the caller. The
 * caller answers with the full list through setItemBeans. "确定" gathers the checked models, refuses
 * an empty choice with a toast, hands them over and closes. The checks live on the models, not in
 * the popup, so they outlast dismiss and show until the caller clears them. The listener must be
 * set before any button is pressed, or those presses send nothing.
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
 * 新增尺码组弹窗：勾选尺码组成一个尺码组，或新增一个尺码
 * Sends "addSize" (the new size) and "addSizeGroup" (the checked sizes) to the listener.
 */
public class AddSizeGroupPopu extends BasePopu implements View.OnClickListener {

    private ChooseColorPopuAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText mAddEdit;
    private TextView mAddBtn;
    /**
     * The list currently shown; setItemBeans replaces it with the caller's refreshed list.
     */
    private ArrayList<ItemModel> itemBeans = new ArrayList<>();

    /**
     * Receives both results, told apart by the tag string.
     */
    OnCommitListener onCommitListener;

    @Override
    protected int getLayoutId() {
        return R.layout.popu_add_sizegroup;
    }

    /**
     * initView() runs inside super(activity), so the listeners and data are set after it.
     */
    public AddSizeGroupPopu(Activity activity, ArrayList<ItemModel> itemBeans) {
        super(activity);
        // The views and adapter from initView must exist before their listeners can be set here.
        initListener();
        this.itemBeans = itemBeans;
        mAdapter.setNewData(itemBeans);
    }

    @Override
    protected void initView() {
        mAddEdit = (EditText) findViewById(R.id.ed_add);
        mAddBtn = (TextView) findViewById(R.id.btn_add);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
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
                // Guards against a stale position, for example a tap landing while the list is
                // being replaced.
                if (datas != null && position > -1 && position < datas.size()) {
                    ItemModel model = datas.get(position);
                    // The model itself is flipped, so the checked state travels with the list the
                    // caller owns.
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
                // Only the blank check uses the trimmed text; the text sent keeps its spaces, so "
                // XL " is sent as " XL ".
                String addStr = mAddEdit.getText().toString();
                if (StringUtil.isEmpty(addStr.trim())) {
                    return;
                }
                // The caller checks for duplicates and saves the size.
                if (onCommitListener != null) {
                    onCommitListener.onCommit(addStr, "addSize");
                }
                break;

            case R.id.btn_commit:
                // The checked sizes, in list order, make the new group.
                ArrayList<ItemModel> models = new ArrayList<>();
                // Keeps the adapter's order, so sizes checked as M then S still go out as S, M if
                // S is listed first.
                for (ItemModel data : mAdapter.getData()) {
                    if (data.mIsChecked) {
                        models.add(data);
                    }
                }
                // With nothing checked, the popup stays open after the toast.
                if (models.isEmpty()) {
                    ToastUtil.getInstance().showToast("请选择尺码");
                    return;
                }
                if (onCommitListener != null) {
                    onCommitListener.onCommit(models, "addSizeGroup");
                }
                getmEasyPopup().dismiss();
                break;

            case R.id.btn_cancel:
            case R.id.view_top:
                // Cancel clears only the input; checked sizes stay checked for the next show.
                mAddEdit.setText("");
                getmEasyPopup().dismiss();
                break;
        }
    }

    /**
     * Called with the full size list after a size was added: the list is redrawn and the input
     * cleared.
     */
    public void setItemBeans(ArrayList<ItemModel> itemBeans) {
        this.itemBeans = itemBeans;
        // The null checks cover a call made before initView has set up the views.
        if (mAdapter != null) {
            mAdapter.setNewData(itemBeans);
        }
        if (mAddEdit != null) {
            mAddEdit.setText("");
            ((BaseActivity) activity).hideIme(mAddEdit.getWindowToken());
        }
    }

    public void show() {
        // Redraws the checks, which the caller clears after a group is saved.
        mAdapter.notifyDataSetChanged();
        // Anchored to the bottom of the screen, as BasePopu's show(int) is given here.
        show(Gravity.BOTTOM);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
