/*
 * Binds delivery order rows, with the tab in mOrderTabEnum deciding which controls appear. Tapping
 * a row's checkbox writes its state back to the row's model through a shared listener that finds
 * the model in the checkbox tag. Orders on the confirmed tab also show their payment status and at
 * most one of three sign-off badges, picked by priority from the order's labels. The tab and
 * hideMoreView are read on each bind, so they should be set before rows are bound.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.DeliveryOrderItemModel;
import com.tortarel.juhuotong.ui.home.model.InoutOrderTabEnum;

public class DeliveryOrderAdapter extends BaseQuickAdapter<DeliveryOrderItemModel, BaseViewHolder> {
    /**
     * Until a tab is set, rows render as waiting for confirmation.
     */
    private InoutOrderTabEnum mOrderTabEnum = InoutOrderTabEnum.WAIT_CONFIRMED;
    public boolean hideCheckBox;
    private boolean hideMoreView;

    public void setmOrderTabEnum(InoutOrderTabEnum mOrderTab){
        this.mOrderTabEnum = mOrderTab;
    }

    public void setHideMoreView(boolean hide){
        this.hideMoreView = hide;
    }

    public DeliveryOrderAdapter() {
        super(R.layout.item_delivery_order);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeliveryOrderItemModel item) {
        CheckBox checkBox = (CheckBox) helper.getView(R.id.box);
        ViewUtil.setLeftBtnImg(checkBox, 18);
        // Restores the checked state from the model, because a recycled view may still hold the
        // previous row's state.
        checkBox.setChecked(item.isSelected);
        checkBox.setOnClickListener(onClickListener);

        helper.setText(R.id.tv_name, item.confirm_name);
        String date = item.io_date;
        // Keeps only the text before the first space, which drops any time part; io_date must not
        // be null.
        if(date.contains(" "))date = item.io_date.split(" ")[0];
        helper.setText(R.id.tv_date, date);
        helper.setText(R.id.tv_drp_name, item.drp_co_name);
        helper.setText(R.id.tv_io_id, item.io_id);
        helper.setText(R.id.tv_qty, item.qty + "件");
        helper.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(item.pay_amount));
        // Shows the warehouse name in parentheses, or nothing when it is empty.
        helper.setText(R.id.tv_wms, StringUtil.isEmpty(item.wms_co_name) ? "" : "(" + item.wms_co_name + ")");

        helper.setText(R.id.tv_express, "取件码:" + item.l_id);

        // The checkbox appears only on the waiting tab, the left view on every other tab, and the
        // menu only on the confirmed tab.
        helper.setVisible(R.id.box, mOrderTabEnum == InoutOrderTabEnum.WAIT_CONFIRMED);
        helper.setVisible(R.id.layout_express, !StringUtil.isEmpty(item.l_id) && mOrderTabEnum != InoutOrderTabEnum.CANCELLED);
        helper.setVisible(R.id.left,  mOrderTabEnum != InoutOrderTabEnum.WAIT_CONFIRMED);
        helper.setVisible(R.id.iv_menu,  mOrderTabEnum == InoutOrderTabEnum.CONFIRMED);
        helper.addOnClickListener(R.id.layout_express);
        helper.addOnClickListener(R.id.box);
        helper.addOnClickListener(R.id.layout_content);
        helper.addOnClickListener(R.id.iv_menu);
        // Tagging each clickable view with the model lets the click handlers get the order
        // directly, without looking up its position.
        checkBox.setTag(item);
        helper.setTag(R.id.layout_express, item);
        helper.setTag(R.id.layout_content, item);
        helper.setTag(R.id.iv_menu, item);

        //已确认 显示欠款信息
        helper.setVisible(R.id.tv_pay_statu, mOrderTabEnum == InoutOrderTabEnum.CONFIRMED);
        // Zero means settled, a positive value shows the amount owed, and a negative value shows a
        // pending refund.
        float wait_pay_fl = StringUtil.toFloat(item.wait_pay);
        if(wait_pay_fl == 0.0f){
            helper.setText(R.id.tv_pay_statu, "(已结清)");
            helper.setTextColor(R.id.tv_pay_statu, Color.parseColor("#FF00BCD4"));
        }else if(wait_pay_fl > 0.0f){
            helper.setText(R.id.tv_pay_statu, "(欠" + CurrencyUtil.getCurrencyFormat(item.wait_pay) + ")");
            helper.setTextColor(R.id.tv_pay_statu, Color.parseColor("#FFff6400"));
        }else if(wait_pay_fl < 0.0f){
            helper.setText(R.id.tv_pay_statu, "(待退" + CurrencyUtil.getCurrencyFormat(item.wait_pay) + ")");
            helper.setTextColor(R.id.tv_pay_statu, Color.parseColor("#FF6cbe7a"));
        }

        boolean isInoutShow = mOrderTabEnum == InoutOrderTabEnum.CONFIRMED;//只在已确认订单显示该标识

        boolean isClearSign = false;
        // Any of the four customer sign-off labels sets the customer badge, but only on the
        // confirmed tab.
        if(isInoutShow && (item.labels != null && item.labels.contains("结清签收") || (item.labels != null && (item.labels.contains("月结签收") || item.labels.contains("欠款签收") || item.labels.contains("放弃签收"))))){
            isClearSign = true;
        }

        boolean isArchiveSign = false;
        // The stall-receipt badge is considered only when no customer badge applies, and the
        // freight-handover badge only when neither applies. For example, labels holding both the
        // settled sign-off and the freight handover show only the customer badge.
        if(isInoutShow && !isClearSign && item.labels != null && item.labels.contains("档口收货")){
            isArchiveSign = true;
        }

        boolean isHyjjSign = false;
        if(isInoutShow && !isClearSign && !isArchiveSign && item.labels != null && item.labels.contains("货运交接")){
            isHyjjSign = true;
        }

        helper.setVisible(R.id.hyjj_sign_img, isHyjjSign);
        helper.setVisible(R.id.storer_sign_img, isArchiveSign);
        helper.setVisible(R.id.khqs_sign_img, isClearSign);

        // The badge image follows the first matching label in this order, whatever the tab; the
        // fallback reuses the settled image, and visibility is already decided above.
        if(item.labels != null && item.labels.contains("结清签收")){
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.jqqs_img);
        }else if(item.labels != null && item.labels.contains("月结签收")){
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.yjqs_img2);
        }else if(item.labels != null && item.labels.contains("欠款签收")){
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.qkqh_img2);
        }else if(item.labels != null && item.labels.contains("放弃签收")){
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.fqqs_img2);
        }else {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.jqqs_img);
        }

        // Must run after the tab-based menu visibility, because it overrides that setting.
        if (hideMoreView)
            helper.setVisible(R.id.iv_menu, false);
    }

    /**
     * One listener serves all rows; it reads the model from the tag and copies the checked state
     * into isSelected.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            DeliveryOrderItemModel item = (DeliveryOrderItemModel) checkBox.getTag();
            item.isSelected = checkBox.isChecked();
        }
    };

    public void setHideCheckBox(boolean hide){
        hideCheckBox = hide;
    }
}
