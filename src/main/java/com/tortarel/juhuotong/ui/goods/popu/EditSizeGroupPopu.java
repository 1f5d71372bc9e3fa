/*
 * Lets the user edit a list of size names in a popup: rows can be removed by tapping a child view,
 * reordered by dragging them up or down, and new names typed in at the top. The adapter holds the
 * working list throughout. A typed name is checked against the current rows for duplicates and
 * then only handed to OnCommitListener tagged "addSize"; addSize is the separate entry point that
 * actually inserts the row. Commit hands the adapter's current list out tagged "editSizeGroup" and
 * closes the popup.
 */
package com.tortarel.juhuotong.ui.goods.popu;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.goods.adapter.EditSizeGroupPopuAdapter;
import com.tortarel.juhuotong.ui.home.popu.BasePopu;

import java.util.ArrayList;
import java.util.List;

public class EditSizeGroupPopu extends BasePopu implements View.OnClickListener {

    private EditSizeGroupPopuAdapter mAdapter;
    private TextView mCommitBtn;
    private EditText mAddEdit;
    private TextView mAddSizeBtn;
    private RecyclerView mRecyclerView;
    /**
     * Only used to give a short buzz from onSwiped.
     */
    private Vibrator mVibrator;

    OnCommitListener onCommitListener;

    @Override
    protected int getLayoutId() {
        return R.layout.popu_edit_sizegroup;
    }

    /**
     * Starts empty and is replaced by the constructor or setItemBeans; the same list is passed to
     * the adapter.
     */
    private ArrayList<ItemModel> itemBeans = new ArrayList<>();

    public EditSizeGroupPopu(Activity activity,ArrayList<ItemModel> itemBeans) {
        super(activity);
        // initListener dereferences mAdapter and the views found in initView, so those must
        // already exist when the constructor reaches this call.
        initListener();
        this.itemBeans = itemBeans;
        mAdapter.setNewData(itemBeans);
    }

    @Override
    protected void initView() {
        mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        mCommitBtn = (TextView) findViewById(R.id.btn_commit);
        mAddEdit = (EditText) findViewById(R.id.ed_add);
        mAddSizeBtn = (TextView) findViewById(R.id.btn_add);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new EditSizeGroupPopuAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    private void initListener() {
        findViewById(R.id.view_top).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mAddSizeBtn.setOnClickListener(this);
        // The add button is dimmed to 0.4 alpha while the field is empty and restored to 1
        // otherwise; this is only visual, since onClick checks for empty text again.
        mAddEdit.addTextChangedListener(new FloatTextWatcher(40, 40) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mAddSizeBtn.setAlpha(StringUtil.isEmpty(mAddEdit.getText().toString()) ? 0.4f : 1f);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> itemBeans = mAdapter.getData();
                // Guards against a stale position, such as -1 or an index past the end after rows
                // were removed, so only a row that still exists is removed.
                if (itemBeans != null && position < itemBeans.size() && position > -1) {
                    mAdapter.remove(position);
                }
            }
        });
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows may be dragged up or down only; the zero swipe flags disable swiping.
                return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                if (mAdapter != null) {
                    // Reordering is delegated to the adapter using the two current adapter
                    // positions; returning true tells ItemTouchHelper the move was accepted so
                    // dragging continues.
                    mAdapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                mVibrator.vibrate(50);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Slightly fades the picked-up row for as long as a drag is active.
                    viewHolder.itemView.setAlpha(0.9F);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Undoes the fade from onSelectedChanged, then rebinds every row so the list
                // reflects the order left by the drag.
                viewHolder.itemView.setAlpha(1F);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }


    /**
     * Inserts the new name as the first row, clears the input and hides the keyboard; it does no
     * duplicate check itself, and the cast requires the host activity to be a BaseActivity.
     */
    public void addSize(String value){
        ItemModel itemModel = new ItemModel(value,false);
        mAdapter.addData(0, itemModel);
        mAddEdit.setText("");
        ((BaseActivity)activity).hideIme(mAddEdit.getWindowToken());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                String addStr = mAddEdit.getText().toString();
                if (StringUtil.isEmpty(addStr)) {
                    return;
                }

                List<ItemModel> datas = mAdapter.getData();
                // Names are compared trimmed and case-insensitively, so typing " m " when "M"
                // exists shows a toast and adds nothing.
                for (ItemModel data : datas) {
                    if (data.mName.trim()
                            .equalsIgnoreCase(addStr.trim())) {
                        ToastUtil.getInstance()
                                .showToast("\u3010" + addStr.trim() + "\u3011\u5df2\u5b58\u5728");
                        return;
                    }
                }

                // The add button never inserts the row; the untrimmed text goes to the listener,
                // and nothing happens if no listener is set.
                if (onCommitListener != null) {
                    onCommitListener.onCommit(addStr,"addSize");
                }

                break;

            case R.id.btn_commit:
                if (onCommitListener != null) {
                    // Hands out the adapter's live list in its current order; without a listener
                    // the popup stays open.
                    onCommitListener.onCommit(mAdapter.getData(),"editSizeGroup");
                    getmEasyPopup().dismiss();
                }
                break;

            case R.id.btn_cancel:
            case R.id.view_top:
                // Clears only the typed text; removals and reorders already made to the list are
                // not undone.
                mAddEdit.setText("");
                getmEasyPopup().dismiss();
                break;


        }
    }

    public void setItemBeans(ArrayList<ItemModel> itemBeans) {
        this.itemBeans = itemBeans;
        // mAdapter can be null here only if initView has not run yet, in which case the list is
        // stored but not shown.
        if (mAdapter != null) {
            mAdapter.setNewData(itemBeans);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
