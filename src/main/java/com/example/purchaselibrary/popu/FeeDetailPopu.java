/*
 * Shows a popup for editing the freight and the remark next to a read-only total amount. Closing
 * it in any way, through the close button, the Enter key in the remark or another dismiss, passes
 * the current freight and remark text to OnCommitListener, so dismissing acts as committing. show
 * opens the keyboard on the freight field shortly after the popup appears.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class FeeDetailPopu extends BasePopu {

    private EditText mFreightEdit ;//运费

    private TextView mTotalAmountText;//总金额

    private EditText mRemarkEdit;//备注


    public FeeDetailPopu(Activity activity) {
        super(activity);
    }

    public FeeDetailPopu(Activity activity, int softInputMode) {
        super(activity, softInputMode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_fee_detial;
    }

    @Override
    protected void initView() {
        mTotalAmountText = (TextView) findViewById(R.id.ed_total);
        mFreightEdit = (EditText) findViewById(R.id.ed_freight);
        mRemarkEdit = (EditText) findViewById(R.id.ed_remark);
        // FloatTextWatcher(8, 2) limits how the freight can be typed as a number.
        mFreightEdit.addTextChangedListener(new FloatTextWatcher(8, 2));
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmEasyPopup().dismiss();
            }
        });

        // The commit lives in the dismiss listener, so the values are reported however the popup
        // is closed.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onCommitListener != null) {
                    onCommitListener.onCommit(mFreightEdit.getText().toString(), mRemarkEdit.getText().toString());
                }
            }
        });

        mRemarkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter in the remark closes the popup, which in turn commits; returning false
                // still lets the default editor action run.
                if (((BaseActivity)activity)
                        .isKeyEnter(actionId, event)) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Does nothing until initView has created the views; the total is parsed as a float and shown
     * in currency format, while freight and remarks are put in as given.
     */
    public void setTotalAmountText(String totalAmountText, String freightStr, String remarks) {
        if (mTotalAmountText != null) {
            mTotalAmountText.setText(CurrencyUtil.getCurrencyFormat(StringUtil.toFloat(totalAmountText)));
            mFreightEdit.setText(freightStr);
            mRemarkEdit.setText(remarks);
        }
    }

    @Override
    public void show(int gravity) {
        super.show(gravity);
        // The 30 ms delay lets the popup appear before the keyboard is opened on the freight
        // field.
        mFreightEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) activity).showIme(mFreightEdit);
            }
        },30);
    }


    OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public interface OnCommitListener {
        void onCommit(String freight,String remark);
    }

}
