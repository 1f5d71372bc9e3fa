/*
 * Bottom sheet that lets the user choose WeChat Pay or Alipay and shows the amount to pay in two
 * places. The constructor inflates the layout and runs initView, which defaults to WeChat and
 * routes the two method buttons to this class's onClick. The choice travels on the pay button's
 * tag as a Boolean, true for WeChat, which the listener given to setOnClickListener can read from
 * the clicked view.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.juhuotong.R;

public class PayTypeChooseDialog extends BottomSheetDialog implements View.OnClickListener {

    private View mWxPay;
    private View mAliPay;
    private View mPayBtn;
    private TextView mTopAmountText;
    private TextView mBtnAmountText;
    private String amount;
    private boolean isWeChatPay = true;
    View.OnClickListener onClickListener;

    public PayTypeChooseDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_pay_type_choose);
        initView();
    }

    protected void initView() {
        mWxPay = findViewById(R.id.btn_wxpay);
        mAliPay = findViewById(R.id.btn_alipay);
        mPayBtn = findViewById(R.id.btn_pay);
        // Matches the WeChat default so the tag holds a valid choice before any method is tapped.
        mPayBtn.setTag(true);
        mWxPay.setSelected(true);
        mTopAmountText = (TextView) findViewById(R.id.tv_amount_1);
        mBtnAmountText = (TextView) findViewById(R.id.tv_amount_2);
        mWxPay.setOnClickListener(this);
        mAliPay.setOnClickListener(this);
        if(onClickListener != null){
            mPayBtn.setOnClickListener(onClickListener);
        }
        if(amount != null){
            mTopAmountText.setText(amount);
            mBtnAmountText.setText(amount);
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setAmount(String amount){
        this.amount = amount;
        if(mTopAmountText != null){
            mTopAmountText.setText(amount);
            mBtnAmountText.setText(amount);
        }
    }

    /**
     * The views exist from the constructor on, so the pay button gets the listener right away;
     * setAmount likewise updates both amount labels immediately.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
        if(mWxPay != null){
            mPayBtn.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two method buttons call this, so v is one of them and false here means Alipay.
        isWeChatPay = v == mWxPay;
        mWxPay.setSelected(v == mWxPay);
        mAliPay.setSelected(v == mAliPay);
        mPayBtn.setTag(isWeChatPay);
    }
}
