/*
 * Collects a sale price and a cost price for a bulk price change and passes both out as a string
 * map through OnCommitListener. Both fields are limited by FloatTextWatcher, and the cost row is
 * visible only when BillingDataManager's showCostPrice flag is set. Committing happens from the
 * button or the Enter key on the cost field, and show requests the keyboard on the sale field
 * shortly after the popup opens.
 */
package com.tortarel.juhuotong.ui.goods.popu;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.popu.BasePopu;

import java.util.HashMap;
import java.util.Map;

public class MulSetGoodsPricePopu extends BasePopu {

    private EditText mSalePriceEdit;

    private EditText mCostPriceEdit;

    OnCommitListener onCommitListener;

    @Override
    protected int getLayoutId() {
        return R.layout.popu_goods_mul_set_price;
    }

    public MulSetGoodsPricePopu(Activity activity, int inputMode) {
        super(activity, inputMode);
    }

    @Override
    protected void initView() {
        mSalePriceEdit = (EditText) findViewById(R.id.ed_sale_price);
        mCostPriceEdit = (EditText) findViewById(R.id.ed_cost_price);

        mSalePriceEdit.addTextChangedListener(new FloatTextWatcher(6, 2));

        mCostPriceEdit.addTextChangedListener(new FloatTextWatcher(6, 2));

        // Hiding the row does not stop doCommit from reading the cost field, so the map still
        // carries whatever text it holds.
        findViewById(R.id.layout_cost).setVisibility(
                BillingDataManager.getInstance().showCostPrice ? View.VISIBLE : View.GONE);

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });



        mCostPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // BaseActivity decides whether the action counts as Enter; returning true consumes
                // it so the editor does not also handle it.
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

            String salePriceStr = mSalePriceEdit.getText().toString();
            String costPriceStr = mCostPriceEdit.getText().toString();

            Map<String, String> params = new HashMap<>();
            // Raw text is sent unparsed and may be empty; the tag argument is null.
            params.put("salePrice", salePriceStr);
            params.put("costPrice", costPriceStr);

            onCommitListener.onCommit(params, null);
            getmEasyPopup().dismiss();
        }
    }

    /**
     * Kept as a field so the same runnable is posted on every show.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ((BaseActivity) activity).showIme(mSalePriceEdit);
        }
    };

    @Override
    public void show(int gravity) {
        super.show(gravity);
        if (mSalePriceEdit != null) {
            // The keyboard request waits 100 ms after the popup is shown; the fields are not
            // cleared here, so values from a previous showing remain.
            mSalePriceEdit.postDelayed(runnable, 100);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

}
