/*
 * Runs a live search across three sections, for suppliers, style ids and users, each with its own
 * layout, RecyclerView, adapter and expand button. Every edit of the search field runs doSerach.
 * It filters hard-coded sample arrays by substring, shows only the sections that have matches,
 * gives the keyword to the adapters and replaces their data. By default only the first three
 * entries of each array are searched. Tapping a section's expand button sets its show-all flag,
 * reruns the search over the whole array and hides that button. Cancel dismisses the underlying
 * popup directly.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.KeySearchAdapter;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 建议采购关键词搜索
 */

public class SuggestKeySearchPopu extends BasePopu implements View.OnClickListener {
    public SuggestKeySearchPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_suggest_key_search;
    }

    private View mCancelBtn;
    private View mExpandedSupplierBtn;
    private View mExpandIIdBtn;
    private View mExpandedUserBtn;
    private EditText mSearchEdit;
    private View mSupplierLayout;
    private View mIIdLayout;
    private View mUserLayout;
    private RecyclerView mSupplierRecyclerView;
    private RecyclerView mIIdRecyclerView;
    private RecyclerView mUserRecyclerView;
    private List<String> mSupplierList = new ArrayList<>();
    private List<String> mIIdList = new ArrayList<>();
    private List<String> mUserList = new ArrayList<>();
    private KeySearchAdapter mSupplierAdapter;
    private KeySearchAdapter mIIdAdapter;
    private KeySearchAdapter mUserAdapter;

    @Override
    protected void initView() {
        // All views are found before any adapter is bound or listener is attached, since
        // initListener and doSerach use these references.
        mCancelBtn = findViewById(R.id.btn_cancel);
        mSearchEdit = findViewById(R.id.ed_search);
        mSupplierLayout = findViewById(R.id.layout_supplier);
        mIIdLayout = findViewById(R.id.layout_i_id);
        mUserLayout = findViewById(R.id.layout_user);
        mExpandedSupplierBtn = findViewById(R.id.layout_expand_supplier);
        mExpandIIdBtn = findViewById(R.id.layout_expand_i_id);
        mExpandedUserBtn = findViewById(R.id.layout_expand_user);
        mSupplierRecyclerView = findViewById(R.id.rv_supplier);
        mIIdRecyclerView = findViewById(R.id.rv_i_id);
        mUserRecyclerView = findViewById(R.id.rv_user);
        // Each section gets its own vertical LinearLayoutManager and its own adapter bound to its
        // RecyclerView, so the three lists are filled independently.
        mSupplierRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mIIdRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mUserRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mSupplierAdapter = new KeySearchAdapter();
        mIIdAdapter = new KeySearchAdapter();
        mUserAdapter = new KeySearchAdapter();
        mSupplierAdapter.bindToRecyclerView(mSupplierRecyclerView);
        mIIdAdapter.bindToRecyclerView(mIIdRecyclerView);
        mUserAdapter.bindToRecyclerView(mUserRecyclerView);
        initListener();
    }

    /**
     * One onClick in this class serves the cancel button and all three expand buttons; of the
     * text-watcher callbacks, only afterTextChanged acts.
     */
    private void initListener() {
        mCancelBtn.setOnClickListener(this);
        mExpandedSupplierBtn.setOnClickListener(this);
        mExpandIIdBtn.setOnClickListener(this);
        mExpandedUserBtn.setOnClickListener(this);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change, including deleting the text down to empty, reruns the search on the
                // field's full text.
                doSerach(mSearchEdit.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicked views are told apart by identity against the stored references.
        if (view == mCancelBtn) {
            mEasyPopup.dismiss();
        } else if (view == mExpandedSupplierBtn) {
            // The show-all flags are only ever set to true in this class, so once a section is
            // expanded it stays fully searched for the rest of the popup's life.
            mShowAllSupplier = true;
            doSerach(mSearchEdit.getText().toString());
            mExpandedSupplierBtn.setVisibility(View.GONE);
        } else if (view == mExpandIIdBtn) {
            mShowAllIId = true;
            doSerach(mSearchEdit.getText().toString());
            mExpandIIdBtn.setVisibility(View.GONE);
        } else if (view == mExpandedUserBtn) {
            mShowAllUser = true;
            doSerach(mSearchEdit.getText().toString());
            mExpandedUserBtn.setVisibility(View.GONE);
        }
    }

    public interface OnSortCheckedListener {

    }

    OnSortCheckedListener onSortCheckedListener;

    public void setOnSortCheckedListener(OnSortCheckedListener onSortCheckedListener) {
        this.onSortCheckedListener = onSortCheckedListener;
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    private void bindData() {
        final String supplierArray[] = {"第一公司", "第二公司", "第三公司", "第四公司", "第五公司", "第6公司", "第7公司", "第8公司"};
        final String iidArray[] = {"款号1", "款号2", "款号3", "款号4", "款号5", "款号6", "款号7"};
        final String userArray[] = {"员工1", "员工2", "员工3", "员工4", "员工5", "员工6", "员工7"};
        mSupplierList = new ArrayList<>();
        mIIdList = new ArrayList<>();
        mUserList = new ArrayList<>();
        final int defaultCount = 3;
        int count = mShowAllSupplier ? supplierArray.length : defaultCount;
        for (int i = 0; i < count; i++) {
            mSupplierList.add(supplierArray[i]);
        }
        count = mShowAllIId ? iidArray.length : defaultCount;
        for (int i = 0; i < count; i++) {
            mIIdList.add(iidArray[i]);
        }
        count = mShowAllUser ? userArray.length : defaultCount;
        for (int i = 0; i < count; i++) {
            mUserList.add(userArray[i]);
        }
        mSupplierAdapter.setNewData(mSupplierList);
        mIIdAdapter.setNewData(mIIdList);
        mUserAdapter.setNewData(mUserList);
    }

    /**
     * False until the matching expand button is tapped. They decide whether doSerach tests only
     * the first defaultCount entries or the whole array.
     */
    private boolean mShowAllSupplier;
    private boolean mShowAllIId;
    private boolean mShowAllUser;

    private void doSerach(String keyWord) {
        // A null or empty keyword clears all three adapters and hides the expand buttons, but
        // leaves the section layouts' visibility as it was.
        if (StringUtil.isEmpty(keyWord)) {
            mSupplierAdapter.setNewData(null);
            mIIdAdapter.setNewData(null);
            mUserAdapter.setNewData(null);
            mExpandedSupplierBtn.setVisibility(View.GONE);
            mExpandIIdBtn.setVisibility(View.GONE);
            mExpandedUserBtn.setVisibility(View.GONE);
            return;
        }
        final String supplierArray[] = {"第一公司", "第二公司", "第三公司", "第四公司", "第五公司", "第6公司", "第7公司", "第8公司"};
        final String iidArray[] = {"款号1", "款号2", "款号3", "款号4", "款号5", "款号6", "款号7"};
        final String userArray[] = {"员工1", "员工2", "员工3", "员工4", "员工5", "员工6", "员工7"};
        // Fresh lists are built on each run, so the adapters receive new instances rather than
        // edited old ones.
        mSupplierList = new ArrayList<>();
        mIIdList = new ArrayList<>();
        mUserList = new ArrayList<>();
        final int defaultCount = 3;
        // With the flag false, only indices 0 to 2 are tested, so a match at index 5 appears only
        // after that section's expand button is tapped.
        int count = mShowAllSupplier ? supplierArray.length : defaultCount;
        for (int i = 0; i < count; i++) {
            String supplier = supplierArray[i];
            // A plain, case-sensitive substring test; the keyword may occur anywhere in the entry.
            if (supplier.contains(keyWord)) {
                mSupplierList.add(supplier);
            }
        }
        count = mShowAllIId ? iidArray.length : defaultCount;
        for (int i = 0; i < count; i++) {
            String iid = iidArray[i];
            if (iid.contains(keyWord)) {
                mIIdList.add(iid);
            }
        }
        count = mShowAllUser ? userArray.length : defaultCount;
        for (int i = 0; i < count; i++) {
            String user = userArray[i];
            if (user.contains(keyWord)) {
                mUserList.add(user);
            }
        }
        // A section is shown only when it has at least one match after filtering.
        mSupplierLayout.setVisibility(mSupplierList.size() > 0 ? View.VISIBLE : View.GONE);
        mIIdLayout.setVisibility(mIIdList.size() > 0 ? View.VISIBLE : View.GONE);
        mUserLayout.setVisibility(mUserList.size() > 0 ? View.VISIBLE : View.GONE);
        if (!mShowAllSupplier && mSupplierList.size() < defaultCount) {
            mExpandedSupplierBtn.setVisibility(View.VISIBLE);
        }
        if (!mShowAllIId && mIIdList.size() < defaultCount) {
            mExpandIIdBtn.setVisibility(View.VISIBLE);
        }
        if (!mShowAllUser && mUserList.size() < defaultCount) {
            mExpandedUserBtn.setVisibility(View.VISIBLE);
        }
        mSupplierAdapter.setKeyWord(keyWord);
        mIIdAdapter.setKeyWord(keyWord);
        mUserAdapter.setKeyWord(keyWord);
        mSupplierAdapter.setNewData(mSupplierList);
        mIIdAdapter.setNewData(mIIdList);
        mUserAdapter.setNewData(mUserList);
    }

}
