/*
 * Binds a mixed list of GroupItem rows to two layouts: type 0 rows show a plain string key, and
 * type 1 rows show a DistributorModel customer with its last trade time, level and balance.
 * convert reads the isDrpList and isFirstLoad flags each time it binds a row, so changing them
 * only affects rows bound afterwards. In distributor mode the balance comes from ar; otherwise it
 * comes from ap with its sign flipped. In both modes a positive value means the customer owes us.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

public class CustomerListAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    /**
     * While true, customer rows show "---" placeholders and a spinning loading icon instead of the
     * trade date and the balance.
     */
    private boolean isFirstLoad;

    private RotateAnimation refreshingAnimation;

    /**
     * Chooses ar or ap as the balance source, and controls whether the last trade time and the
     * level are visible.
     */
    boolean isDrpList;

    public void setDrpList(boolean isDrpList){
        this.isDrpList = isDrpList;
    }

    public CustomerListAdapter(boolean isDrp) {
        // Starts with no data; the two registered layouts map item type 0 to a key row and type 1
        // to a customer row.
        super(null);
        isDrpList = isDrp;
        addItemType(0, R.layout.item_key);
        addItemType(1, R.layout.item_customer);
    }
    public void setFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
    }
    public boolean getIsFirtsLoad() {
        return isFirstLoad;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        // Created on the first bind and then reused, so every spinning loading icon shares this
        // one animation instance.
        if (refreshingAnimation == null) {
            refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.rotating);
            refreshingAnimation.setInterpolator(new LinearInterpolator());
        }
        switch (item.getItemType()) {
            case 0:
                // Type 0 rows must carry a String, or the cast throws.
                helper.setText(R.id.tv_value,(String) item.getData());
                break;
            case 1:
                // Registers child clicks so the adapter's child-click listener receives taps on
                // the row body and on the pay button.
                helper.addOnClickListener(R.id.layout_content);
                helper.addOnClickListener(R.id.btn_pay);

                DistributorModel distributorModel = (DistributorModel) item.getData();
                helper.setText(R.id.tv_value, distributorModel.name);
                String dateText = distributorModel.last_order_date_text;
                if(isFirstLoad)dateText = "---";
                // Adds the "last trade time" prefix only to non-empty text without the "no
                // transaction" marker; empty text and that marker are shown as they are.
                helper.setText(R.id.tv_last_order_time, !StringUtil.isEmpty(dateText) &&  !dateText.contains("无交易") ? "上次交易时间:"+ dateText : dateText);
                helper.setVisible(R.id.tv_last_order_time, isDrpList);

                helper.setText(R.id.tv_level, "客户等级:"+distributorModel.level);
                helper.setVisible(R.id.tv_level, isDrpList);

                double large_amount = isDrpList ? StringUtil.toDouble(distributorModel.ar) : StringUtil.toDouble(distributorModel.ap);
                if(isDrpList == false) large_amount = large_amount * -1;//反方向

                if(isFirstLoad){
                    helper.setText(R.id.tv_paid, "---");
                    helper.getView(R.id.loading_icon).startAnimation(refreshingAnimation);
                }else {
                    helper.setVisible(R.id.loading_icon, false);
                    helper.setText(R.id.tv_paid, "已结清");
                    // Only an exact zero shows the settled label; any other value shows the amount
                    // block instead.
                    helper.setVisible(R.id.tv_paid, large_amount == 0);
                    helper.setVisible(R.id.layout_money, large_amount != 0);
                    if (large_amount != 0) {
                        helper.setText(R.id.tv_tip, large_amount > 0 ? "欠我" : "我欠");
                        helper.setBackgroundRes(R.id.tv_tip, large_amount > 0 ? R.drawable.shape_roundconer_redbg_10px : R.drawable.shape_roundconer_orangebg_10px);
                        // The sign is already shown by the tip text and its colour, so only the
                        // magnitude is formatted.
                        helper.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(Math.abs(large_amount)));
                        System.out.println(large_amount+"<==5===>"+isDrpList);
                        helper.setTextColor(R.id.tv_amount, Color.parseColor(large_amount > 0 ? "#FFE6544D" : "#FE892B"));
                    }
                }
                break;
        }
    }

}
