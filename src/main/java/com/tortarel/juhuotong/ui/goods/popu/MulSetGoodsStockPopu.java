/*
 * Collects one stock value for a bulk stock change and passes it out as a string map under the key
 * "stock" through OnCommitListener. Committing happens from the button or the Enter key on the
 * field. Each show clears the field and then requests the keyboard on it after a short delay.
 */
package com.tortarel.juhuotong.ui.goods.popu;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.popu.BasePopu;

import java.util.HashMap;
import java.util.Map;

public class MulSetGoodsStockPopu extends BasePopu {

    private EditText mStockEdit;

    OnCommitListener onCommitListener;

    @Override
    protected int getLayoutId() {
        return R.layout.popu_goods_mul_set_stock;
    }

    public MulSetGoodsStockPopu(Activity activity, int inputMode) {
        super(activity, inputMode);
    }

    @Override
    protected void initView() {
        mStockEdit = (EditText) findViewById(R.id.ed_stock);


        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });

        // BaseActivity decides whether the action counts as Enter; returning true consumes it.
        mStockEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((BaseActivity) activity).isKeyEnter(actionId, event)) {
                    doCommit();
                    return true;
                }
                return false;
            }
        });
    }

    private void doCommit() {
        // With no listener set nothing is sent and the popup stays open.
        if (onCommitListener != null) {
            String stockStr = mStockEdit.getText().toString();

            Map<String, String> params = new HashMap<>();
            // Raw text is sent unparsed and may be empty; the tag argument is null.
            params.put("stock", stockStr);

            onCommitListener.onCommit(params, null);
            getmEasyPopup().dismiss();
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ((BaseActivity) activity).showIme(mStockEdit);
        }
    };

    @Override
    public void show(int gravity) {
        super.show(gravity);
        if (mStockEdit != null) {
            // Clearing before each showing means a previous entry is never resubmitted by
            // accident; the keyboard request follows 100 ms later.
            mStockEdit.setText("");
            mStockEdit.postDelayed(runnable, 100);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

}
