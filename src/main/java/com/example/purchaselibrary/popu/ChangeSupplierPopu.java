/*
 * Shows a popup for picking one supplier, with a left list of groups, a right list of the
 * suppliers in the chosen group, and a search mode that filters every supplier by name. The
 * constructor builds a group-to-suppliers map from the given list and loads both adapters. Tapping
 * a group swaps the right list, tapping a supplier makes it the single selection, and the commit
 * button hands that SupplierModel to the OnCommitListener. Selection is held in two places that
 * must agree: each model's isSelected flag and the supplier adapter's last selected position,
 * where -1 means none. Focusing the search box hides the group list and shows search results, and
 * losing focus restores the selected group.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SupplierAdapter;
import com.example.purchaselibrary.adapter.ZoneAdapter;
import com.example.purchaselibrary.model.OnCommitListener;
import com.example.purchaselibrary.model.SupplierModel;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeSupplierPopu extends BasePopu implements View.OnClickListener {

    private ZoneAdapter mZoneAdapter;
    private SupplierAdapter mSupplierAdapter;

    private View mEmptyView;

    /**
     * The list passed to the constructor, also used as the first group's list; every group list
     * holds these same model objects, so clearing flags here clears them in all groups.
     */
    List<SupplierModel> mAllSuppliers;
    /**
     * Maps each group name to its suppliers; the key at mAllGroup index 0 maps to mAllSuppliers
     * itself.
     */
    private Map<String, List<SupplierModel>> mAllGroupSuppliers;
    private ArrayList<String> mAllGroup;
    private RecyclerView mLeftRecyclerView, mRightRecyclerView;
    private View mSearchBtn, mClosePopuBtn, mCancelSearchBtn;
    private EditText mSearchEdit;
    private TextView mTitleText;
    private View mSearchLayout;

    public ChangeSupplierPopu(Activity activity, int softInputMode, List<SupplierModel> suppliers) {
        super(activity, softInputMode);
        this.mAllSuppliers = suppliers;
        initDatas();
    }

    /**
     * Example: suppliers A(group "x"), B(group ""), C(group "x") give groups [first, "x"], with
     * the first group holding [A, B, C] and "x" holding [A, C]; group order follows first
     * appearance.
     */
    private void initDatas() {
        mAllGroup = new ArrayList<>();
        String group0 = "全部供应商";
        mAllGroup.add(group0);
        mAllGroupSuppliers = new HashMap<>();
        mAllGroupSuppliers.put(group0, mAllSuppliers);
        for (SupplierModel suppliermodel : mAllSuppliers) {
            String group = suppliermodel.group;
            // A supplier with an empty group is listed only under the first group.
            if (!StringUtil.isEmpty(group)) {
                List<SupplierModel> models = null;
                if (!mAllGroup.contains(group)) {
                    mAllGroup.add(group);
                    models = new ArrayList<>();
                    mAllGroupSuppliers.put(group, models);
                } else {
                    models = mAllGroupSuppliers.get(group);
                }
                models.add(suppliermodel);
            }
        }

        // Needs mZoneAdapter and mSupplierAdapter, which initView creates, to exist already.
        mZoneAdapter.setNewData(mAllGroup);
        mSupplierAdapter.setNewData(mAllSuppliers);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_change_supplier;
    }

    @Override
    protected void initView() {
        mLeftRecyclerView = (RecyclerView) findViewById(R.id.rv_left);
        mLeftRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mZoneAdapter = new ZoneAdapter();
        mZoneAdapter.bindToRecyclerView(mLeftRecyclerView);

        mTitleText = (TextView) findViewById(R.id.tv_title);

        mRightRecyclerView = (RecyclerView) findViewById(R.id.rv_right);
        mRightRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mSupplierAdapter = new SupplierAdapter();
        mSupplierAdapter.bindToRecyclerView(mRightRecyclerView);

        // The empty view starts invisible so an empty list shows no "no results" view until a
        // search actually matches nothing.
        mEmptyView = LayoutInflater.from(activity).inflate(R.layout.layout_search_empty, null);
        mEmptyView.setVisibility(View.INVISIBLE);
        mSupplierAdapter.setEmptyView(mEmptyView);
        mSearchBtn = findViewById(R.id.btn_search);
        mClosePopuBtn = findViewById(R.id.btn_close);
        mCancelSearchBtn = findViewById(R.id.btn_cancel_search);
        mSearchLayout = findViewById(R.id.layout_search);
        mSearchEdit = (EditText) findViewById(R.id.ed_search);
        initListener();
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    private void initListener() {
        mSearchBtn.setOnClickListener(this);
        mClosePopuBtn.setOnClickListener(this);
        mCancelSearchBtn.setOnClickListener(this);
        mZoneAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the group that is already selected does nothing, which keeps the current
                // supplier selection.
                int currentSelectedPosition = mZoneAdapter.getLastSelectedPosition();
                if (currentSelectedPosition == position) {
                    return;
                }
                mZoneAdapter.setLastSelectedPosition(position);
                mZoneAdapter.notifyItemChanged(currentSelectedPosition);
                mZoneAdapter.notifyItemChanged(position);
                // Clears the old selection flag before the data is replaced, because afterwards
                // getData returns the new group's list and the old index would point into it.
                int lastSelectedPosition = mSupplierAdapter.getLastSelectedPosition();
                if (lastSelectedPosition > -1) {
                    mSupplierAdapter.getData().get(lastSelectedPosition).isSelected = false;
                }
                mSupplierAdapter.setNewData(mAllGroupSuppliers.get(mZoneAdapter.getData().get(position)));
                // Position -1 marks that no supplier is selected in the newly shown group.
                mSupplierAdapter.setLastSelectedPosition(-1);
                mRightRecyclerView.scrollToPosition(0);
            }
        });
        mSupplierAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears every flag first so at most one supplier is marked, even across groups.
                clearSupplierSelected();
                mSupplierAdapter.getData().get(position).isSelected = true;
                mSupplierAdapter.notifyItemChanged(position);
                mSupplierAdapter.setLastSelectedPosition(position);
                hideSoft(mSearchEdit);
            }
        });
        getmEasyPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideSearchLayout();
            }
        });
        mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change drops the current selection, because the list under it is about
                // to change.
                clearSupplierSelected();
                mLeftRecyclerView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                if (hasFocus) {
                    // With an empty box, focusing shows no suppliers until the user types.
                    if (mSearchEdit.getText().toString().equals("")) {
                        mSupplierAdapter.setNewData(null);
                    }
                } else {
                    // Clearing the text fires afterTextChanged and doSearch(""), which empties the
                    // list; the next line must come after it to restore the selected group's
                    // suppliers.
                    mSearchEdit.setText("");
                    mSupplierAdapter.setNewData(mAllGroupSuppliers.get(mZoneAdapter.getData().get(mZoneAdapter.getLastSelectedPosition())));
                }
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the search over all suppliers, not only the selected group.
                doSearch(mSearchEdit.getText().toString());
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSupplierSelected();
                dismiss();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection (-1) the commit only shows a toast.
                int lastSelectedPosition = mSupplierAdapter.getLastSelectedPosition();
                if (lastSelectedPosition > -1) {
                    SupplierModel model = mSupplierAdapter.getData().get(lastSelectedPosition);
                    if (onCommitListener != null) {
                        onCommitListener.onCommit(model);
                        // The selection is cleared only when a listener received it; the popup
                        // stays open here.
                        clearSupplierSelected();
                    }
                } else {
                    ToastUtil.getInstance().showToast("请选择供应商");
                }
            }
        });
        mRightRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoft(mSearchEdit);
                // Returning false leaves the touch to the RecyclerView, so scrolling and item
                // clicks still work while the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Resets the flags on all suppliers, not just the shown list, then redraws and sets the
     * position to -1.
     */
    private void clearSupplierSelected() {
        for (SupplierModel supplierModel : mAllSuppliers) {
            supplierModel.isSelected = false;
        }
        mSupplierAdapter.notifyDataSetChanged();
        mSupplierAdapter.setLastSelectedPosition(-1);
    }

    /**
     * An empty keyword clears the list and hides the empty view; otherwise it collects suppliers
     * whose name contains the keyword, case-sensitively, so "Ste" matches "Steel Co" but not
     * "steel co".
     */
    private void doSearch(String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            mSupplierAdapter.setNewData(null);
            mEmptyView.setVisibility(View.INVISIBLE);
            return;
        }
        ArrayList<SupplierModel> models = new ArrayList<>();
        for (SupplierModel model : mAllSuppliers) {
            if (model.name.contains(keyword)) {
                models.add(model);
            }
        }
        // Clears the selection before the new results replace the list, so a stale position never
        // indexes the filtered list.
        clearSupplierSelected();
        mSupplierAdapter.setNewData(models);
        // The empty view is shown only when nothing matched.
        if (models.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Closing through this button also clears the selection before dismissing.
        if (view == mClosePopuBtn) {
            clearSupplierSelected();
            getmEasyPopup().dismiss();
        } else if (view == mSearchBtn) {
            showSearchLayout();
        } else if (view == mCancelSearchBtn) {
            hideSearchLayout();
        }
    }

    private void showSearchLayout() {
        mSearchLayout.setVisibility(View.VISIBLE);
        // Fades the search bar in over 300 ms and opens the keyboard on the search box.
        Animator.alpha(mSearchLayout, 0, 1, 300);
        ((BaseActivity) activity).showIme(mSearchEdit);
    }

    private void hideSearchLayout() {
        // The bar is hidden and the keyboard closed only after the 300 ms fade-out ends, so the
        // fade stays visible.
        Animator.alpha(mSearchLayout, 1, 0, 300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchLayout.setVisibility(View.GONE);
                ((BaseActivity) activity).hideIme2();
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
    }

    OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * Closes the soft keyboard for the window that holds the given view.
     */
    private void hideSoft(View view) {
        ((InputMethodManager) activity
                .getSystemService(activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
