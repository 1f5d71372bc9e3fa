/*
 * Lists payment records in two row kinds chosen by the GroupItem item type. Type 0 carries a
 * PayMulModel and shows its date, one inflated line per payment with a signed amount, and the
 * payee. Any other type carries an image URL string that is displayed through the hosting
 * BaseActivity. Layouts are registered in the constructor, and the list itself is supplied later.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.PayMulModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;

public class PaysAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    public PaysAdapter() {
        super(null);
        addItemType(0, R.layout.item_pays);
        addItemType(1, R.layout.item_pic_upload);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {

        // Type 0 data must be a PayMulModel and other types a String, and the context must be a
        // BaseActivity, or these casts throw.
        if (item.getItemType() == 0) {
            bindData(helper, (PayMulModel) item.getData());
        } else {
            // Image rows are display-only, so the photo and delete buttons are hidden.
            helper.setVisible(R.id.btn_take_photo, false);
            helper.setVisible(R.id.iv_del, false);
            ((BaseActivity)mContext).gotoShowImgActUrl((String)item.getData(),(ImageView) helper.getView(R.id.img));
        }

    }



    protected void bindData(BaseViewHolder helper, PayMulModel item) {
        // Trims pay_date to 16 characters only when it starts with 20 and is longer than that. The
        // trim is written back to the model, so later binds see the short value.
        if(!StringUtil.isEmpty(item.pay_date)&& item.pay_date.startsWith("20") && item.pay_date.length() > 16){
            item.pay_date = item.pay_date.substring(0,16);
        }
        helper.setText(R.id.tv_date,item.pay_date);

        LinearLayout layout_content = helper.getView(R.id.layout_content);
        // Clears payment lines left by an earlier bind of this reused row before adding the
        // current ones.
        layout_content.removeAllViews();

        if(item.paysBeans != null){
            for (OrderDetailModel.PaysBean paysBean : item.paysBeans) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_pays_item,null);
                // Each line is full width and 50dp tall.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(mContext,50.0f));
                view.setLayoutParams(params);
                layout_content.addView(view);

                TextView tv_name_1 = (TextView) view.findViewById(R.id.tv_name_1);
                TextView tv_amount_1 = (TextView) view.findViewById(R.id.tv_amount_1);
                tv_name_1.setText(paysBean.payment);
                tv_amount_1.setText(getAmount(paysBean.amount));
            }

            // The payee comes from the first payment. An empty list leaves the label blank. A null
            // list also leaves the label blank.
            if(item.paysBeans.size()>0){
                helper.setText(R.id.tv_creater,"收款人："+item.paysBeans.get(0).creator_name);
            }else {
                helper.setText(R.id.tv_creater,"收款人：");
            }
        } else {
            helper.setText(R.id.tv_creater,"收款人：");
        }
    }

    /**
     * amount must be non-null. A value with a minus anywhere gets one leading minus plus the
     * formatted value with every minus removed; otherwise a plus is prefixed.
     */
    private String getAmount(String amount) {
        String str_amount ="";
        if(amount.contains("-")){
            str_amount="-"+CurrencyUtil.getCurrencyFormat(amount).replace("-","");
        }else{
            str_amount="+"+CurrencyUtil.getCurrencyFormat(amount);
        }
        return str_amount;
    }
}
