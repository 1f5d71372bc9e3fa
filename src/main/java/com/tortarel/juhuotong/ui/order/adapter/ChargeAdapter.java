/*
 * Binds each PaymentModel to an item_charge row that shows its name and an editable amount. The
 * amount field is tagged with its model so listeners can tell which payment an edit belongs to.
 * One shared text watcher, set through setTextWatcher, stays on a field only while that field has
 * focus, so only edits in the focused row are reported.
 */
package com.tortarel.juhuotong.ui.order.adapter;

import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;

/**
 * 充值支付方式列表
 */
public class ChargeAdapter extends BaseQuickAdapter<PaymentModel,BaseViewHolder> {

    public ChargeAdapter(){
        super(R.layout.item_charge);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModel item) {
        helper.setText(R.id.tv_payment,item.getName());
        helper.setText(R.id.ed_amount,item.amount);//不显示前缀符号
        EditText editText=helper.getView(R.id.ed_amount);
        editText.setTag(item);
        if(onFocusChangeListener!=null)
            editText.setOnFocusChangeListener(onFocusChangeListener);
        // With three items, only position 2 equals size - 1, so only the last row hides its
        // divider.
        helper.setVisible(R.id.line, helper.getAdapterPosition() != getData().size() - 1);//控制分割线
    }

    FloatTextWatcher textWatcher;
    View.OnFocusChangeListener onFocusChangeListener= new View.OnFocusChangeListener() {//输入框
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (textWatcher != null) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    // Without this removal the watcher would stay on every field that ever had
                    // focus, and it would fire when a rebind calls setText on those fields.
                    editText.removeTextChangedListener(textWatcher);
                } else {
                    //获得焦点时重新绑定textWatcher
                    editText.addTextChangedListener(textWatcher);
                }
            }
        }
    };

    public void setTextWatcher(FloatTextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }
}
