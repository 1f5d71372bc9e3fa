/*
 * Shows a sort-order popup of seven mutually exclusive buttons and reports the chosen
 * CustomerSortEnum to a listener. initView looks up the buttons, marks the default one selected
 * and wires their clicks through initBtns, which also fills the boxes list that check walks to
 * keep a single button highlighted. setOrderBy restores an order chosen elsewhere, and it or
 * setIsDrpList shows the two trade-date buttons only when isDrpList is true. A click updates
 * mSortEnum and highlights the button at once. After a 100 ms delay it hands the order and the
 * button label to the listener and dismisses the popup.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.CustomerSortEnum;

import java.util.ArrayList;

public class CustomerSortPopu extends BasePopu implements View.OnClickListener {

    private Button mDefaultBtn, dateDownBtn, dateUpBtn, amountDownBtn, amoutUpBtn, mTradeDateUpBtn, mTradeDateDownBtn;

    /**
     * Current order. bindData switches on it, so it must be non-null whenever bindData runs.
     */
    private CustomerSortEnum mSortEnum;
    private ArrayList<Button> boxes = new ArrayList<>();
    OnSortCheckedListener onSortCheckedListener;
    /**
     * Listener callback still waiting to run, or null once it has run. onClick cancels it before
     * posting a new one.
     */
    private Runnable mPendingSort;

    public CustomerSortPopu(Activity activity) {
        super(activity);
    }

    /**
     * Uses the button fields, so it must run after initView. The list is rebuilt with the same
     * seven buttons in the same order as initBtns. A null sortEnum makes the switch in bindData
     * throw NullPointerException.
     */
    public void setOrderBy(CustomerSortEnum sortEnum, boolean isDrpList) {
        mSortEnum = sortEnum;
        boxes = new ArrayList<>();
        boxes.add(mDefaultBtn);
        boxes.add(dateDownBtn);
        boxes.add(dateUpBtn);
        boxes.add(amountDownBtn);
        boxes.add(amoutUpBtn);
        boxes.add(mTradeDateUpBtn);
        boxes.add(mTradeDateDownBtn);
        mTradeDateUpBtn.setVisibility(isDrpList ? View.VISIBLE : View.GONE);
        mTradeDateDownBtn.setVisibility(isDrpList ? View.VISIBLE : View.GONE);
        bindData();
    }

    /**
     * Same visibility toggle as setOrderBy, but it leaves the selected order alone.
     */
    public void setIsDrpList(boolean isDrpList) {
        mTradeDateUpBtn.setVisibility(isDrpList ? View.VISIBLE : View.GONE);
        mTradeDateDownBtn.setVisibility(isDrpList ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView() {
        mDefaultBtn = findViewById(R.id.btn_default);
        // The default order starts highlighted until setOrderBy or a click picks another one.
        mDefaultBtn.setSelected(true);

        dateDownBtn = findViewById(R.id.btn_date_down);
        dateUpBtn = findViewById(R.id.btn_date_up);

        amountDownBtn = findViewById(R.id.btn_amount_down);
        amoutUpBtn = findViewById(R.id.btn_amount_up);
        mTradeDateUpBtn = findViewById(R.id.btn_trade_date_up);
        mTradeDateDownBtn = findViewById(R.id.btn_trade_date_down);

        initBtns();
    }

    private void initBtns() {
        mDefaultBtn.setOnClickListener(this);

        dateDownBtn.setOnClickListener(this);
        dateUpBtn.setOnClickListener(this);

        amountDownBtn.setOnClickListener(this);
        amoutUpBtn.setOnClickListener(this);
        mTradeDateUpBtn.setOnClickListener(this);
        mTradeDateDownBtn.setOnClickListener(this);

        boxes = new ArrayList<>();
        boxes.add(mDefaultBtn);
        boxes.add(dateDownBtn);
        boxes.add(dateUpBtn);
        boxes.add(amountDownBtn);
        boxes.add(amoutUpBtn);
        boxes.add(mTradeDateUpBtn);
        boxes.add(mTradeDateDownBtn);
    }

    private void bindData() {
        // Each case maps one constant to its button, and check then deselects the other six.
        switch (mSortEnum) {
            case DEFAULT:
                check(mDefaultBtn);
                break;
            case AMOUNT_UP:
                check(amoutUpBtn);
                break;
            case AMOUNT_DOWN:
                check(amountDownBtn);
                break;
            case DATE_UP:
                check(dateUpBtn);
                break;
            case DATE_DOWN:
                check(dateDownBtn);
                break;
            case DATE_TRADE_DOWN:
                check(mTradeDateDownBtn);
                break;
            case DATE_TRADE_UP:
                check(mTradeDateUpBtn);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_customer_sort;
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (view == mDefaultBtn) {
            mSortEnum = CustomerSortEnum.DEFAULT;
        }
        else if (view == dateDownBtn) {
            mSortEnum = CustomerSortEnum.DATE_DOWN;
        }
        else if (view == dateUpBtn) {
            mSortEnum = CustomerSortEnum.DATE_UP;
        }
        else if (view == amountDownBtn) {
            mSortEnum = CustomerSortEnum.AMOUNT_DOWN;
        }
        else if (view == amoutUpBtn) {
            mSortEnum = CustomerSortEnum.AMOUNT_UP;
        }
        else if (view == mTradeDateDownBtn) {
            mSortEnum = CustomerSortEnum.DATE_TRADE_DOWN;
        }
        else if (view == mTradeDateUpBtn) {
            mSortEnum = CustomerSortEnum.DATE_TRADE_UP;
        }
        check((Button) view);
        if (onSortCheckedListener != null) {
            // Cancelling the earlier post means several taps within 100 ms produce one callback,
            // for the last tap. The posts go through dateDownBtn's message queue.
            dateDownBtn.removeCallbacks(mPendingSort);
            // The order is copied now, so the delayed callback reports the tap that scheduled it
            // even if mSortEnum changes in the meantime.
            final CustomerSortEnum sortEnum = mSortEnum;
            mPendingSort = new Runnable() {
                @Override
                public void run() {
                    mPendingSort = null;
                    // The label is reported with the full-width "（默认）" suffix removed, so a button
                    // whose text ends with it is reported by its text alone.
                    onSortCheckedListener.onSortCheck(sortEnum, ((Button) view).getText().toString().replace("（默认）", ""));
                    getmEasyPopup().dismiss();
                }
            };
            dateDownBtn.postDelayed(mPendingSort, 100);
        }
    }

    public void setOnSortCheckedListener(OnSortCheckedListener onSortCheckedListener) {
        this.onSortCheckedListener = onSortCheckedListener;
    }

    /**
     * Sets box selected and every other list entry unselected. A button that is not in the list
     * leaves all of them unselected.
     */
    private void check(Button box) {
        for (int i = 0; i < boxes.size(); i++) {
            if (box == boxes.get(i)) {
                boxes.get(i).setSelected(true);
            }
            else {
                boxes.get(i).setSelected(false);
            }
        }
    }

    public interface OnSortCheckedListener {
        void onSortCheck(CustomerSortEnum sortEnum, String text);
    }
}
