/*
 * Bottom sheet for picking a category from a three-level tree shown in left, center and right
 * lists. Choosing a row in one level loads that row's children into the next level and selects
 * their first item, so the selection cascades down to the right list. Commit reports the selected
 * item of the deepest level that has data, then the sheet closes. bindData fills only the left
 * list. The lower lists are filled by a selection or by resetSelectPosition.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpCategoryModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.adapter.DrpCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The three adapters form a fixed chain, left to center to right, as resolved by
 * getNextLevelAdapter.
 */
public class ChooseDrpCategoryDialog extends BottomSheetDialog {

    private RecyclerView mLeftRecyclerView;
    private RecyclerView mCenterRecyclerView;
    private RecyclerView mRightRecyclerView;
    private DrpCategoryAdapter mLeftAdapter;
    private DrpCategoryAdapter mCenterAdapter;
    private DrpCategoryAdapter mRightAdapter;
    public OnCommitListener onCommitListener;
    private ArrayList<DrpCategoryModel> drpCategoryModels;

    public ChooseDrpCategoryDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_drp_category);
        initView();
    }

    private void initView() {
        mLeftAdapter = new DrpCategoryAdapter();
        mCenterAdapter = new DrpCategoryAdapter();
        mRightAdapter = new DrpCategoryAdapter();

        initRv(R.id.rv_left, mLeftAdapter);

        initRv(R.id.rv_center, mCenterAdapter);

        initRv(R.id.rv_right, mRightAdapter);

        findViewById(R.id.iv_cancel).setOnClickListener(onClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);
        findViewById(R.id.btn_commit).setOnClickListener(onClickListener);
    }

    /**
     * Puts every level back to its first row and re-runs the cascade from the left list. The
     * center and right lists are then refilled from the left list's first item.
     */
    public void resetSelectPosition() {
        if (mLeftAdapter != null) {
            mLeftAdapter.setSelectedPosition(0);
            mLeftAdapter.notifyDataSetChanged();
            if (mLeftAdapter.getData() != null && mLeftAdapter.getData().size() > 0) {
                onItemSelect(mLeftAdapter, 0);
            }
        }

        if (mCenterAdapter != null) {
            mCenterAdapter.setSelectedPosition(0);
        }

        if (mRightAdapter != null) {
            mRightAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Gives the list a vertical layout. A click on a row only acts when it differs from the
     * current selection, so tapping the selected row does nothing.
     */
    private void initRv(int RV_ID, DrpCategoryAdapter adapter) {

        RecyclerView mRecyclerView = findViewById(RV_ID);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.bindToRecyclerView(mRecyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DrpCategoryAdapter lvl_adapter = (DrpCategoryAdapter) adapter;
                if (position != lvl_adapter.getSelectedPosition()) {
                    onItemSelect(lvl_adapter, position);
                }

            }
        });

    }

    /**
     * Selects position in the given level, redraws the old and new rows, then recurses into the
     * next level with position 0. The right level has no next adapter, so the recursion stops
     * there.
     */
    private void onItemSelect(DrpCategoryAdapter curr_adapter, int position) {
        int pre_selectPosition = curr_adapter.getSelectedPosition();

        List<DrpCategoryModel> datas = curr_adapter.getData();
        DrpCategoryAdapter next_Adapter = getNextLevelAdapter(curr_adapter);
        // This fails when the level is empty, for example when a parent had no children. In that
        // case the levels below are cleared instead.
        if (datas != null && position > -1 && position < datas.size()) {

            curr_adapter.setSelectedPosition(position);
            curr_adapter.notifyItemChanged(pre_selectPosition);
            curr_adapter.notifyItemChanged(position);

            if (next_Adapter != null) {
                next_Adapter.setSelectedPosition(0);
                // The next level gets the chosen item's children and is then selected at 0. If the
                // children are empty, that recursive call takes the clearing branch for the levels
                // below it.
                next_Adapter.setNewData(datas.get(position).children);
                onItemSelect(next_Adapter, 0);
            }
        } else {
            if (next_Adapter != null) {
                next_Adapter.setNewData(null);
                DrpCategoryAdapter next_next_Adapter = getNextLevelAdapter(next_Adapter);
                if (next_next_Adapter != null) {
                    next_next_Adapter.setNewData(null);
                }
            }

        }


    }

    /**
     * Returns null for the right adapter or any other adapter, which marks the deepest level.
     */
    private DrpCategoryAdapter getNextLevelAdapter(DrpCategoryAdapter curr_adapter) {
        if (curr_adapter == mLeftAdapter) {
            return mCenterAdapter;
        } else if (curr_adapter == mCenterAdapter) {
            return mRightAdapter;
        }
        return null;
    }

    /**
     * Only the left list is replaced here. The center and right lists keep their old contents
     * until a selection or resetSelectPosition runs.
     */
    public void bindData(ArrayList<DrpCategoryModel> drpCategoryModels) {
        this.drpCategoryModels = drpCategoryModels;
        mLeftAdapter.setNewData(this.drpCategoryModels);

    }

    /**
     * Used for the close icon and both buttons. Every click dismisses the sheet, and only commit
     * reports a selection.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_commit) {
                DrpCategoryModel checkedSortModel = null;
                List<DrpCategoryModel> arr_right = mRightAdapter.getData();

                // Searches from the deepest level upward, so a category without children can still
                // be committed from the center or left list. If all three lists are empty, nothing
                // is reported.
                if (arr_right != null && arr_right.size() > 0) {
                    checkedSortModel = arr_right.get(mRightAdapter.getSelectedPosition());
                } else {
                    List<DrpCategoryModel> arr_center = mCenterAdapter.getData();
                    if (arr_center != null && arr_center.size() > 0) {
                        checkedSortModel = arr_center.get(mCenterAdapter.getSelectedPosition());
                    } else {
                        List<DrpCategoryModel> arr_left = mLeftAdapter.getData();
                        if (arr_left != null && arr_left.size() > 0) {
                            checkedSortModel = arr_left.get(mLeftAdapter.getSelectedPosition());
                        }
                    }
                }
                if (checkedSortModel != null) {
                    if (onCommitListener != null) {
                        onCommitListener.onCommit(checkedSortModel, "");
                    }
                }
            }
            dismiss();
        }
    };

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }


}
