/*
 * Lets the user pick one or more payees from a list loaded from the server, then hands the picked
 * ones back to the caller. The caller's earlier choice arrives in the "selectedModels" extra. When
 * the GetPayees request succeeds, every loaded payee whose creator matches one of those entries is
 * marked selected. The search box only changes which payees are shown. A tap flips isSelected on
 * the shared model object, and the selected set is rebuilt from mAllModels. Commit returns that
 * set with RESULT_OK, but only when it is not empty.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.PayeeAdapter;
import com.tortarel.juhuotong.ui.home.model.report.PayeeModel;

import java.util.ArrayList;
import java.util.List;

public class ChoosePayeeActivity extends BaseActivity {

    private TextView mQtyText, mCommitBtn;
    private RecyclerView mRecyclerView;
    private EditText mSearchEdit;

    private PayeeAdapter mAdapter;

    /**
     * Holds the caller's list until the payees load. From then on caculateQty rebuilds it from
     * mAllModels.
     */
    private ArrayList<PayeeModel> mSelectedModels = new ArrayList<>();
    private ArrayList<PayeeModel> mAllModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payee);

        initView();
        initListener();
        getData();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("选择收款人");
        // A missing extra yields null, which is replaced by an empty list so the later loops and
        // isEmpty checks have a list to work on.
        mSelectedModels = (ArrayList<PayeeModel>) getIntent().getSerializableExtra("selectedModels");
        if (mSelectedModels == null) {
            mSelectedModels = new ArrayList<>();
        }

        mQtyText = findViewById(R.id.tv_qty);
        mCommitBtn = findViewById(R.id.btn_commit);
        mSearchEdit = findViewById(R.id.ed_search);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new PayeeAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    private void initListener() {
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(100, 100) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // mAllModels becomes null when a successful response carries no list, so filtering
                // is skipped in that case.
                if (mAllModels == null) {
                    return;
                }

                // match by name, full pinyin or pinyin initials
                String key = mSearchEdit.getText().toString();
                ArrayList<PayeeModel> models = new ArrayList<>();
                if (!StringUtil.isEmpty(key)) {
                    for (PayeeModel model : mAllModels) {
                        // The name check uses the key as typed, while both pinyin checks compare
                        // against the lowercased key.
                        if (model.creator_name.contains(key) || PinYinCodeUtil.getPinYin(model.creator_name).contains(key.toLowerCase()) || PinYinCodeUtil.getPinYinHeadChar(model.creator_name).contains(key.toLowerCase())) {
                            models.add(model);
                        }
                    }
                } else {
                    // An empty key shows the full list again, using the same list object as
                    // mAllModels.
                    models = mAllModels;
                }
                mAdapter.setNewData(models);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the list currently shown, which may be filtered. Toggling
                // still changes the same object that mAllModels holds.
                List<PayeeModel> datas = mAdapter.getData();
                if (datas != null && position < datas.size()){
                    PayeeModel model = datas.get(position);
                    model.isSelected = !model.isSelected;
                }
                // The count walks mAllModels, not the filtered view, so selected payees that the
                // search hides still count.
                caculateQty();
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the payee list loads, this is still the list the caller passed in, so
                // committing at that point returns it unchanged.
                if (!mSelectedModels.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("selectedModels", mSelectedModels);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请至少选择一个收款人");
                }
            }
        });
    }

    private void caculateQty() {
        // Clearing first keeps entries from being added twice across toggles. The list is fully
        // rebuilt each time.
        mSelectedModels.clear();
        for (PayeeModel model : mAllModels) {
            if (model.isSelected) {
                mSelectedModels.add(model);
            }
        }
        mQtyText.setText("" + mSelectedModels.size());
    }

    private void getData() {
        showProgress();
        NetHelper.post("/jht/webapi/reportnew.aspx", "GetPayees", new RequestCallBack<ArrayList<PayeeModel>>() {
            @Override
            public void onSuccess(ArrayList<PayeeModel> payeeModels, String getMessage) {
                dismissProgress();
                mAllModels = payeeModels;
                if (payeeModels != null) {
                    // restore the selection passed in by the caller
                    for (PayeeModel model : payeeModels) {
                        for (PayeeModel selectModel : mSelectedModels) {
                            // A loaded payee is marked selected when any passed-in entry has the
                            // same creator. Identity of the objects does not matter.
                            if (selectModel.creator.equals(model.creator)) {
                                model.isSelected = true;
                            }
                        }
                    }
                    mAdapter.setNewData(payeeModels);
                    // Runs after the flags are restored, so mSelectedModels is replaced by the
                    // freshly loaded objects that carry those flags.
                    caculateQty();
                }
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                dismissProgress();
                // After a failure, mAllModels keeps its empty initial list and the caller's
                // selection is left untouched.
                JhtDialog.showError(ChoosePayeeActivity.this, errMessage);
            }
        });
    }

}
