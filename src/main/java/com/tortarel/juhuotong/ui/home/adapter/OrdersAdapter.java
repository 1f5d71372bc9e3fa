/*
 * Binds order rows for a list that runs in a normal mode or one of two print-selection modes, and
 * keeps the list free of orders that share an o_id. The mode field decides which controls convert
 * shows: the selection check box and right spacer appear only in the two print modes, and the
 * handle button only in NORMAL. convert reads each OrderItemModel's label collections and status
 * string to choose badges, one sign-off stamp, the unsent-quantity block and the amount block.
 * addData and setNewData both pass the resulting data through getRepeatModels and filter, which
 * drop later duplicates and report them with a toast and an analytics event.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.OrderItemModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.activity.OrdersPrintActivity;
import com.tortarel.juhuotong.util.UMengEvent;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends BaseQuickAdapter<OrderItemModel, BaseViewHolder> {
    /**
     * Starts as NORMAL. The setter only stores the value, so rows already on screen keep their old
     * look until the adapter rebinds them.
     */
    ShowTypeEnum mShowTypeEnum = ShowTypeEnum.NORMAL;

    public OrdersAdapter() {
        super(R.layout.item_order_new);
    }

    public void setmShowTypeEnum(ShowTypeEnum mShowTypeEnum){
        this.mShowTypeEnum = mShowTypeEnum;
    }

    public ShowTypeEnum getShowTypeEnum() {
        return mShowTypeEnum;
    }

    /**
     * Holders are reused, so almost every view is set in every branch below. A branch that hides a
     * bar leaves that bar's size and background as they were, which has no effect while it is
     * invisible.
     */
    @Override
    protected void convert(BaseViewHolder holder, OrderItemModel item) {
        // The check box mirrors item.isSelected, which is set further down. It is visible only in
        // the two print modes.
        holder.setVisible(R.id.check_item,mShowTypeEnum == ShowTypeEnum.PRINT_LOT || mShowTypeEnum == ShowTypeEnum.PRINT_MERGE);
        // Clicks on the handle button and on the content area are reported as child clicks to
        // whatever listener the owner sets on the adapter.
        holder.addOnClickListener(R.id.iv_handle_order);
        holder.addOnClickListener(R.id.layout_content);

        // Voided orders are dimmed to 0.8 and every other row is reset to 1. This also clears
        // dimming left over from a reused holder.
        holder.setAlpha(R.id.layout_content,TextUtils.equals(item.status,"已作废")? 0.8f : 1);
        holder.setText(R.id.tv_drp_name,item.drp_co_name);
        holder.setText(R.id.tv_o_id,"订单号 "+item.o_id);
        holder.setChecked(R.id.check_item,item.isSelected);
        holder.setVisible(R.id.iv_handle_order,mShowTypeEnum == ShowTypeEnum.NORMAL);
        holder.setVisible(R.id.view_right_room,mShowTypeEnum == ShowTypeEnum.PRINT_LOT || mShowTypeEnum == ShowTypeEnum.PRINT_MERGE);
        // In the print modes an unconfirmed order is also dimmed, but only when the app-wide flag
        // from SmallApp is false and the adapter runs inside OrdersPrintActivity. This overrides
        // the 1 set above.
        if ((mShowTypeEnum == ShowTypeEnum.PRINT_LOT || mShowTypeEnum == ShowTypeEnum.PRINT_MERGE) &&
                !SmallApp.instance().getIsPurchasePushCalcAr()  && item.labels_map != null && item.labels_map.contains("订单未确认") && mContext instanceof OrdersPrintActivity){
            holder.setAlpha(R.id.layout_content,0.8f);
        }
        MRelativeLayout mRelativeLayout = holder.getView(R.id.layout_content);
        // Double-click control on the content area is on only in NORMAL mode.
        mRelativeLayout.setDoubleClickControl(mShowTypeEnum == ShowTypeEnum.NORMAL);

        String date = item.order_date;
        // Keeps only the first 16 characters of order_date. A null or shorter value is shown
        // unchanged.
        if (date!= null && date.length()>16) {
            date = date.substring(0, 16);
        }
        holder.setText(R.id.tv_date,date);
        // The handle icon stays at full opacity only when labelsBtn has at least one entry. A null
        // or empty list fades it to 0.2, but it stays visible.
        holder.getView(R.id.iv_handle_order).setAlpha(item.labelsBtn != null &&  item.labelsBtn.size() != 0 ?  1 : 0.2f);

        // Each badge shows when labels_map contains its text and is set to GONE otherwise, so a
        // null labels_map hides them all.
        holder.getView(R.id.tv_single).setVisibility(item.labels_map != null && item.labels_map.contains("单件")? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_mul).setVisibility(item.labels_map != null && item.labels_map.contains("多件")? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_push).setVisibility(item.labels_map != null && item.labels_map.contains("推单")? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_self).setVisibility(item.labels_map != null && item.labels_map.contains("自助")? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_print).setVisibility(item.labels_map != null && item.labels_map.contains("印")? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_gxplus).setVisibility(item.labels_map != null && item.labels_map.contains("供销+")? View.VISIBLE : View.GONE);
        // The unconfirmed mark is suppressed for voided orders.
        holder.getView(R.id.ddwqr_sign_img).setVisibility(item.labels_map != null && item.labels_map.contains("订单未确认") && !item.labels_map.contains("已作废") ? View.VISIBLE : View.GONE);
        boolean isVoided = item.labels_map!= null && item.labels_map.contains("已作废");
        // Because && binds tighter than ||, this reads as: not voided, and either labels_map has
        // 客户已签收 or labels has one of the three sign-off kinds.
        boolean isCustomerSigned = !isVoided && (item.labels_map!= null && item.labels_map.contains("客户已签收") || item.labels != null && (item.labels.contains("月结签收") || item.labels.contains("欠款签收") || item.labels.contains("放弃签收")));
        boolean isStorerArchived = !isVoided && !isCustomerSigned && item.labels_map!= null && item.labels_map.contains("档口收货");
        // The stamps form a priority chain, so at most one of the freight-handover, storer and
        // customer stamps shows. Voided hides all three, customer sign-off beats storer receipt,
        // and storer receipt beats freight handover.
        holder.setVisible(R.id.hyjj_sign_img,!isVoided && !isCustomerSigned && !isStorerArchived && item.labels != null && item.labels.contains("货运交接"));
        holder.setVisible(R.id.storer_sign_img, isStorerArchived);
        holder.setVisible(R.id.khqs_sign_img, isCustomerSigned );
        // Picks the customer stamp image from labels, checked in this order, with the generic
        // image as the fallback. The image is set even while the stamp is hidden. 结清签收 only
        // changes the image, because visibility comes from isCustomerSigned, which does not test
        // for it.
        if(item.labels != null && item.labels.contains("结清签收")){
            holder.setBackgroundRes(R.id.khqs_sign_img,R.drawable.jqqs_img);
        } else if(item.labels != null && item.labels.contains("月结签收")){
            holder.setBackgroundRes(R.id.khqs_sign_img,R.drawable.yjqs_img2);
        } else if(item.labels != null && item.labels.contains("欠款签收")){
            holder.setBackgroundRes(R.id.khqs_sign_img,R.drawable.qkqh_img2);
        } else if(item.labels != null && item.labels.contains("放弃签收")){
            holder.setBackgroundRes(R.id.khqs_sign_img,R.drawable.fqqs_img2);
        } else {
            holder.setBackgroundRes(R.id.khqs_sign_img,R.drawable.khqs_img2);
        }

        holder.getView(R.id.tv_merge).setVisibility(item.labels != null && item.labels.contains("被合并")? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_split).setVisibility(item.labels != null && item.labels.contains("被拆分")? View.VISIBLE : View.GONE);

        // The claim badge needs a non-empty confirm_name and a status of 未发货 or 部分发货. Status must
        // not be null once confirm_name is set, because equals is called on it.
        boolean tolingle = !StringUtil.isEmpty(item.confirm_name) && (item.status.equals("未发货") || item.status.equals("部分发货"));
        // tv_ling shows when the confirmer matches the user name stored in JustSP, and
        // tv_ling_other when it is someone else. Both stay hidden when tolingle is false.
        holder.getView(R.id.tv_ling).setVisibility(tolingle && item.confirm_name.equals(JustSP.getInstance().getUserName()) ? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_ling_other).setVisibility(tolingle && !item.confirm_name.equals(JustSP.getInstance().getUserName()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_qty,getAllQtyStr(item));

        // The image strip's right margin is set in both branches: -12dp for voided orders, which
        // also show the voided stamp, and 20dp otherwise. This way a reused row never keeps the
        // other margin.
        if(TextUtils.equals(item.status,"已作废")){
            LinearLayout iv_image = holder.getView(R.id.iv_image_ll);
            ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) iv_image.getLayoutParams();
            itemLayoutParams.rightMargin = IntEKt.dp2px(-12);
            iv_image.setLayoutParams(itemLayoutParams);
            ViewEKt.setNewVisibility(holder.getView(R.id.iv_voided),View.VISIBLE);
        }else {
            LinearLayout iv_image = holder.getView(R.id.iv_image_ll);
            ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) iv_image.getLayoutParams();
            itemLayoutParams.rightMargin = IntEKt.dp2px(20);
            iv_image.setLayoutParams(itemLayoutParams);
            ViewEKt.setNewVisibility(holder.getView(R.id.iv_voided),View.GONE);
        }

        // The unsent block depends on status. 未发货 gets a full-height blue bar and 未发 N 件, 部分发货
        // gets a 20dp bar with the same text, 已发货 shows only 全部发货, and any other status shows 未发 N
        // 件 in dark grey with no bar. N is arrears_qty.
        if(TextUtils.equals(item.status,"未发货")){
            View v_qty = holder.getView(R.id.v_qty);
            ViewGroup.LayoutParams itemLayoutParams = v_qty.getLayoutParams();
            itemLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            v_qty.setLayoutParams(itemLayoutParams);
            v_qty.setBackgroundResource(R.drawable.rectangle_507cf7_2d0d0d2dr);
            ViewEKt.setNewVisibility(v_qty,View.VISIBLE);
            TextViewEKt.setMoreStyle((TextView) holder.getView(R.id.tv_qty_unsent),
                    TextMoreStyle.builder("未发")
                            .setTextSize(IntEKt.dp2px(13))
                            .setTextColor(Color.parseColor("#507CF7"))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextGravity(Gravity.CENTER)
                            .build(),
                    TextMoreStyle.builder(StringEKt.formatNumber(item.arrears_qty + ""))
                            .setTextSize(IntEKt.dp2px(18))
                            .setTextStyle(Typeface.BOLD)
                            .build(),
                    TextMoreStyle.builder("件")
                            .setTextSize(IntEKt.dp2px(13))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextGravity(Gravity.CENTER)
                            .build()
            );

        }else if(TextUtils.equals(item.status,"已发货")) {
            // INVISIBLE keeps the bar's space in the layout, unlike GONE.
            ViewEKt.setNewVisibility(holder.getView(R.id.v_qty), View.INVISIBLE);
            TextViewEKt.setMoreStyle((TextView) holder.getView(R.id.tv_qty_unsent),
                    TextMoreStyle.builder("全部发货")
                            .setTextSize(IntEKt.dp2px(13))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextColor(Color.parseColor("#262A2E"))
                            .build()
            );

        }else if (TextUtils.equals(item.status,"部分发货")){
            View v_qty = holder.getView(R.id.v_qty);
            ViewGroup.LayoutParams itemLayoutParams = v_qty.getLayoutParams();
            // A partly shipped order gets a shorter 20dp bar in place of the full-height one.
            itemLayoutParams.height = IntEKt.dp2px(20);
            v_qty.setLayoutParams(itemLayoutParams);
            v_qty.setBackgroundResource(R.drawable.rectangle_507cf7_0d0d0d2dr);
            ViewEKt.setNewVisibility(v_qty,View.VISIBLE);
            TextViewEKt.setMoreStyle((TextView) holder.getView(R.id.tv_qty_unsent),
                    TextMoreStyle.builder("未发")
                            .setTextSize(IntEKt.dp2px(13))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextGravity(Gravity.CENTER)
                            .setTextColor(Color.parseColor("#507CF7"))
                            .build(),
                    TextMoreStyle.builder(StringEKt.formatNumber(item.arrears_qty + ""))
                            .setTextSize(IntEKt.dp2px(18))
                            .setTextStyle(Typeface.BOLD)
                            .build(),
                    TextMoreStyle.builder("件")
                            .setTextSize(IntEKt.dp2px(13))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextGravity(Gravity.CENTER)
                            .build()
            );
        }else {
            ViewEKt.setNewVisibility(holder.getView(R.id.v_qty), View.INVISIBLE);
            TextViewEKt.setMoreStyle((TextView) holder.getView(R.id.tv_qty_unsent),
                    TextMoreStyle.builder("未发")
                            .setTextSize(IntEKt.dp2px(13))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextGravity(Gravity.CENTER)
                            .setTextColor(Color.parseColor("#262A2E"))
                            .build(),
                    TextMoreStyle.builder(StringEKt.formatNumber(item.arrears_qty + ""))
                            .setTextSize(IntEKt.dp2px(18))
                            .setTextStyle(Typeface.BOLD)
                            .setTextColor(Color.parseColor("#262A2E"))
                            .build(),
                    TextMoreStyle.builder("件")
                            .setTextSize(IntEKt.dp2px(13))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextGravity(Gravity.CENTER)
                            .setTextColor(Color.parseColor("#262A2E"))
                            .build()
            );
        }

        // An empty pay_amount is shown as 0.00. Otherwise it is formatted to two decimals.
        String pay_amount = item.pay_amount;
        if(!StringUtil.isEmpty(pay_amount)){
            pay_amount = StringEKt.formatNumber(pay_amount,2,true);
        }else {
            pay_amount = "0.00";
        }
        // When BillingDataManager says sale prices are hidden, the total reads 共 *** in place of
        // the amount.
        holder.setText(R.id.tv_amount,"共"+(BillingDataManager.getInstance().showSalePrice?pay_amount:" ***"));

        // Voided, split and merged orders, and any order with 已结清 in labels_map, show 已结清 with no
        // bar. All other orders show an amount still to be collected or refunded.
        if ((TextUtils.equals(item.status, "已作废")||TextUtils.equals(item.status, "被拆分")||TextUtils.equals(item.status, "被合并")||(item.labels_map != null && (item.labels_map.contains("已结清"))))){
            ViewEKt.setNewVisibility(holder.getView(R.id.v_amount), View.INVISIBLE);
            TextViewEKt.setMoreStyle((TextView) holder.getView(R.id.tv_money),
                    TextMoreStyle.builder("已结清")
                            .setTextSize(IntEKt.dp2px(13))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextColor(Color.parseColor("#262A2E"))
                            .build()
            );

        }else {
            View v_amount = holder.getView(R.id.v_amount);
            // The two amounts are compared through NumberUtils.abs. When they compare equal the
            // red bar fills the height; otherwise it is 20dp tall.
            if(NumberUtils.compareTo(NumberUtils.abs(item.pay_amount),NumberUtils.abs(item.wait_amount)) == 0){
                ViewGroup.LayoutParams itemLayoutParams = v_amount.getLayoutParams();
                itemLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                v_amount.setLayoutParams(itemLayoutParams);
                v_amount.setBackgroundResource(R.drawable.rectangle_f95757_2d0d0d2dr);
            }else {
                ViewGroup.LayoutParams itemLayoutParams = v_amount.getLayoutParams();
                itemLayoutParams.height = IntEKt.dp2px(20);
                v_amount.setLayoutParams(itemLayoutParams);
                v_amount.setBackgroundResource(R.drawable.rectangle_f95757_0d0d0d2dr);
            }
            ViewEKt.setNewVisibility(holder.getView(R.id.v_amount), View.VISIBLE);

            String title = "待退";
            // The title defaults to 待退 and becomes 待收 when labels_map contains 欠.
            if (item.labels_map != null && item.labels_map.contains("欠"))title = "待收";

            TextViewEKt.setMoreStyle((TextView) holder.getView(R.id.tv_money),
                    TextMoreStyle.builder(title)
                            .setTextSize(IntEKt.dp2px(13))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextGravity(Gravity.CENTER)
                            .setTextColor(Color.parseColor("#F95757"))
                            .build(),
                    TextMoreStyle.builder(BillingDataManager.getInstance().showSalePrice?(StringEKt.formatNumber(item.wait_amount + "",2,true)):"***")
                            .setTextSize(IntEKt.dp2px(18))
                            .setTextStyle(Typeface.BOLD)
                            .build()
            );
        }
    }

    /**
     * Builds the quantity text from sale_qty and back_qty. Sales only gives 共S件, returns only
     * gives 共-R件 with R the absolute value of back_qty, and any other case, both zero included,
     * gives 共S/-R件. Counts that print as 3 and -2 give 共3/-2件; 0 and 0 give 共0/-0件.
     */
    private String getAllQtyStr(OrderItemModel item) {
        String str="";
        if(item.sale_qty!=0&&item.back_qty==0){
            str = "共"+item.sale_qty+"件";
        }else if(item.sale_qty==0&&item.back_qty!=0){
            str = "共-"+Math.abs(item.back_qty)+"件";
        }else {
            str = "共"+item.sale_qty+"/-"+Math.abs(item.back_qty)+"件";
        }
        return str;
    }

    /**
     * Appends first, then searches the whole list, old rows included. An added order whose o_id is
     * already on screen is therefore the one removed, because the earlier copy comes first.
     */
    @Override
    public void addData(List<OrderItemModel> newData) {
        super.addData(newData);
        List<OrderItemModel> models = getData();
        if (models != null) {
            ArrayList<OrderItemModel> repeatModels = getRepeatModels(models);
            filter(models,repeatModels,false);
            // Repeats are dropped after their insert was announced, so the list is announced anew.
            if (repeatModels != null && !repeatModels.isEmpty()) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the data and then removes repeats from the list that was passed in. No further
     * notify follows here.
     */
    @Override
    public void setNewData(List<OrderItemModel> newData) {
        super.setNewData(newData);
        if (newData != null) {
            ArrayList<OrderItemModel> repeatModels = getRepeatModels(newData);
            filter(newData,repeatModels,true);
        }
    }

    /**
     * Does nothing for a null repeat list. A non-empty list triggers a toast and an analytics
     * event whose text is new or add followed by each repeated o_id and two spaces; repeats A and
     * B on add give addA  B  . The repeats are then removed from models.
     */
    public void filter(List<OrderItemModel> models, ArrayList<OrderItemModel> repeatModels,boolean isNew) {
        if (repeatModels != null) {
            if (repeatModels.size() > 0) {
                ToastUtil.getInstance().showToast(isNew?"new重复":"add重复");
                String oIdLsit = "";
                for (OrderItemModel repeatModel : repeatModels) {
                    oIdLsit += repeatModel.o_id + "  ";
                }
                UMengEvent.addOrderRepeatShowEvent(mContext,true,(isNew?"new":"add")+oIdLsit);
            }
            models.removeAll(repeatModels);
        }
    }


    /**
     * Walks the list once and collects each item whose o_id was already seen, so the first
     * occurrence is never collected: o_ids A, B, A, A yield the second and third A. The result is
     * null only for an empty input, because the list is created at the first item. It is empty
     * when nothing repeats.
     */
    public ArrayList<OrderItemModel> getRepeatModels(List<OrderItemModel> newData) {
        ArrayList<OrderItemModel> repeatModels = null;
        ArrayList<String> oIds = new ArrayList<>();
        for (OrderItemModel orderItemModel : newData) {

            if (oIds.contains(orderItemModel.o_id)) {
                repeatModels.add(orderItemModel);
            } else {
                if (repeatModels == null) {
                    repeatModels = new ArrayList<>();
                }
                oIds.add(orderItemModel.o_id);
            }
        }
        return repeatModels;
    }


    /**
     * NORMAL shows the handle button. PRINT_LOT and PRINT_MERGE show the selection check box
     * instead and turn off double-click control.
     */
    public enum ShowTypeEnum{
        NORMAL, PRINT_LOT,PRINT_MERGE
    }
}
