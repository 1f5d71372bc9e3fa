/*
 * Binds each PaymentModel to an item_payment row with its name and an editable amount tagged with
 * the model. A charge button appears only for payments whose string starts with 余额. Taps on the
 * charge button and the amount field go to the child-click listener. The focus listener from
 * setOnFocusChangeListener is attached only when rows are bound, so it must be set before the list
 * is shown.
 */
package com.tortarel.juhuotong.ui.order.adapter;

import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;

/**
 * 支付方式列表
 */
public class PaymentAdapter extends BaseQuickAdapter<PaymentModel,BaseViewHolder> {

    public PaymentAdapter(){
        super(R.layout.item_payment);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModel item) {
        helper.setText(R.id.tv_payment,item.getName());
        helper.setText(R.id.ed_amount,item.amount);//不显示前缀符号
        helper.setVisible(R.id.btn_charge,item.getPayment().startsWith("余额"));//余额才可充值
        helper.addOnClickListener(R.id.btn_charge);//充值
        EditText editText=helper.getView(R.id.ed_amount);
        editText.setTag(item);
        if(onFocusChangeListener!=null)
             editText.setOnFocusChangeListener(onFocusChangeListener);
        helper.addOnClickListener(R.id.ed_amount); // editText
        // The row at position size - 1, the last one, hides its divider.
        helper.setVisible(R.id.line, helper.getAdapterPosition() != getData().size() - 1);//控制分割线
    }

    View.OnFocusChangeListener onFocusChangeListener;// 供外界设置
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener ){
        this.onFocusChangeListener=onFocusChangeListener;
    }

}
