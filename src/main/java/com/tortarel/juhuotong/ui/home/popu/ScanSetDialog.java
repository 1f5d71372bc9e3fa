package com.tortarel.juhuotong.ui.home.popu;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.fragment.billing.BillingBottomView;

/**
 * Bottom sheet for the scan quantity of the billing page: "固定数量" adds the fixed quantity on every
 * scan, "自选数量" asks for it each time. "确定" stores the choice under BillingBottomView.QTY_TYPE_KEY
 * and the fixed quantity under BillingBottomView.FIXED_QTY_KEY, then dismisses; the page re-reads
 * them in its dismiss listener.
 */
public class ScanSetDialog extends BottomSheetDialog {
    private RadioGroup mTypeGroup;
    private RadioButton mFixedBtn;
    private RadioButton mFreeBtn;
    private EditText mQtyEdit;
    private TextView mCommitBtn;

    public ScanSetDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_scan_set);
        initView();
        initListener();
    }

    private void initView() {
        mTypeGroup = findViewById(R.id.group);
        mFixedBtn = findViewById(R.id.rbtn_fixed);
        mFreeBtn = findViewById(R.id.rbtn_free);
        mQtyEdit = findViewById(R.id.ed_qty);
        mCommitBtn = findViewById(R.id.tv_commit);
    }

    private void initListener() {
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The quantity is only editable for the fixed type.
                mQtyEdit.setEnabled(checkedId == R.id.rbtn_fixed);
            }
        });
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
    }

    /**
     * Shows the stored choice each time: an empty type counts as "固定数量", and the fixed quantity
     * defaults to "1", as BillingBottomView reads them.
     */
    @Override
    public void show() {
        String qtyType = JustSP.getInstance().getJustSetting(BillingBottomView.QTY_TYPE_KEY);
        boolean fixed = StringUtil.isEmpty(qtyType) || qtyType.equals("固定数量");
        if (fixed) {
            mFixedBtn.setChecked(true);
        } else {
            mFreeBtn.setChecked(true);
        }
        mQtyEdit.setEnabled(fixed);
        mQtyEdit.setText(JustSP.getInstance().getJustSetting(BillingBottomView.FIXED_QTY_KEY, "1"));
        mQtyEdit.setSelection(mQtyEdit.getText().length());
        super.show();
    }

    private void doCommit() {
        if (mFixedBtn.isChecked()) {
            // A fixed quantity must be a whole number above 0; otherwise the dialog stays open.
            int qty = StringUtil.toInt(mQtyEdit.getText().toString());
            if (qty <= 0) {
                ToastUtil.getInstance().showToast("请输入数量");
                return;
            }
            JustSP.getInstance().addJustSetting(BillingBottomView.QTY_TYPE_KEY, "固定数量");
            JustSP.getInstance().addJustSetting(BillingBottomView.FIXED_QTY_KEY, String.valueOf(qty));
        } else {
            JustSP.getInstance().addJustSetting(BillingBottomView.QTY_TYPE_KEY, "自选数量");
        }
        dismiss();
    }
}
